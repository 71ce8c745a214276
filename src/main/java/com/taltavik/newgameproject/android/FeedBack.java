/*
 * Shows a feedback form with email, name and message fields and two buttons. Send URL-encodes the
 * three fields as a query string, hands the full request URL to
 * PlatformService.getStringFromServer, closes the form, calls ScreenLevelClear.placeholderHook and
 * shows a thank-you dialog. Close only calls the hook and dismisses. On phones, marked by the
 * boolean resource boolId being false, the window is widened to full width.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.PlatformService;
import com.taltavik.skyforce1945.R;

public class FeedBack extends Dialog implements View.OnClickListener {
    public EditText emailInput;
    public EditText nameInput;
    public EditText messageInput;
    public Button closeButton;
    public Button sendButton;
    public Typeface font;
    public Context context;

    public FeedBack(Context context) {

        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to precede setContentView, and the transparent ColorDrawable
        // leaves only the layout's own background visible.
        setContentView(R.layout.mainLayoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());

        boolean isTablet = context.getResources().getBoolean(R.bool.boolId);
        if (!isTablet) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        font = Typeface.createFromAsset(context.getAssets(),
                "donotdelete/dialog_font.ttf");

        // Layout ids do not follow the field roles: hudId is the email field, titleId the name,
        // menuId the message, scoreLabelId the send button and backButtonId the close button.
        emailInput = (EditText) findViewById(R.id.hudId);
        nameInput = (EditText) findViewById(R.id.titleId);
        messageInput = (EditText) findViewById(R.id.menuId);
        sendButton = (Button) findViewById(R.id.scoreLabelId);
        closeButton = (Button) findViewById(R.id.backButtonId);

        sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = messageInput.getText().toString();
				String name = nameInput.getText().toString();
				String email = emailInput.getText().toString();

	        	
				String uri = "https://mail.example/misc/sendmail.php?";
	        	// appendQueryParameter percent-encodes each value, e.g. a message "hi there"
	        	// becomes message=hi%20there. Empty fields are still sent, as name= and so on.
	        	Uri.Builder parameters = new Uri.Builder();
	        	parameters.appendQueryParameter("name", name);
	        	parameters.appendQueryParameter("email", email);
	        	parameters.appendQueryParameter("message", message);
	        	
	        	// getEncodedQuery yields name=...&email=...&message=... without a leading '?',
	        	// which the base string already ends with.
	        	String query = parameters.build().getEncodedQuery();
	        	uri += query;
	        	// The server's reply is not used here.
	        	PlatformService.getStringFromServer(uri);
	        	dismiss();
				ScreenLevelClear.placeholderHook();
				PlatformService.showInfoDialog("Alpha Guns 2",
						"Thank you for your feedback :) ");
			}
		});
        closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenLevelClear.placeholderHook();
				dismiss();
			}
        });
    }
    
    @Override
    public void onClick(View v) {
    }




}
