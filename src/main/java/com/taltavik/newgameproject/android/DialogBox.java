/*
 * Builds a borderless dialog with a title, a message and one button per label, and reports which
 * button was tapped. The full constructor loads the font, fills both text views, then calls
 * createButtons, which gives each button its index as view id. onClick maps that id back to the
 * index, forwards it with dialogId and payloads to GameGDX.instance.handleMessageWithArgs, and
 * dismisses the dialog shortly after. The context-only constructor sets up the window, font and
 * text views but leaves the text, buttons and click animation unset.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.platform.GameGDX;
import com.taltavik.skyforce1945.R;

public class DialogBox extends Dialog implements View.OnClickListener {
	public TextView titleView;
	public TextView messageView;
	public Button[] buttons;
	public Typeface font;
	public String[] labels;
	public Context context;
	public String[] payloads;
	public Animation clickAnimation;
	public int dialogId;

	public DialogBox(Context context) {
		super(context);
		this.context = context;
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialogLayoutId);
		// Colour 0 is fully transparent, so only the layout's own drawable shows around the
		// dialog.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		font = Typeface.createFromAsset(context.getAssets(),
				"donotdelete/dialog_font.ttf");
		// The view with id closeButtonId serves as the title, and pauseButtonId as the message.
		titleView = (TextView) findViewById(R.id.closeButtonId);
		messageView = (TextView) findViewById(R.id.pauseButtonId);
		titleView.setTypeface(font, Typeface.BOLD);
		messageView.setTypeface(font);
	}

	public DialogBox(int dialogId, Context context, String title, String message, String[] labels, String[] payloads) {
		super(context);
		this.dialogId = dialogId;
		this.context = context;
		this.payloads = payloads;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialogLayoutId);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());

		// When the boolean resource boolId is false, the window spans the full width and wraps its
		// height; when it is true, the default dialog size is kept.
		boolean isTablet = context.getResources().getBoolean(R.bool.boolId);
		if (!isTablet) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		font = Typeface.createFromAsset(context.getAssets(),
				"donotdelete/dialog_font.ttf");
		titleView = (TextView) findViewById(R.id.closeButtonId);
		messageView = (TextView) findViewById(R.id.pauseButtonId);
		titleView.setTypeface(font, Typeface.BOLD);
		messageView.setTypeface(font);

		titleView.setText(title);
		messageView.setText(message);

		clickAnimation = AnimationUtils.loadAnimation(context, R.anim.animId);
		buttons = new Button[labels.length];
		this.labels = labels;
		// Runs last because it reads the labels, font and context set above.
		createButtons();
	}

	public DialogBox(DialogBox box) {
		// Only the source's context is reused; its text, labels and payloads are not copied.
		this(box.context);
	}

	public final void createButtons() {
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.touchAreaId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.setMargins(10, 10, 10, 10);
		// One params object is shared by all buttons, and equal weights share the row's spare
		// space evenly among them.
		lp.weight=.5f;
		buttons = new Button[this.labels.length];
		for (int i = 0; i < this.labels.length; i++) {
			buttons[i] = (Button) View
					.inflate(this.context, R.layout.hudLayoutId, null);
			// The id equals the array index, e.g. labels {"Yes","No"} give ids 0 and 1, which
			// onClick relies on.
			buttons[i].setId(i);
			buttons[i].setTypeface(font);
			buttons[i].setText(this.labels[i]);
			buttons[i].setLayoutParams(lp);
			buttons[i].setOnClickListener(this);
			buttonLayout.addView(buttons[i]);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Matches the clicked view's id against each button; the index found is that button's
		// position in labels.
		for (int i = 0; i < this.buttons.length; i++) {
			if (id == buttons[i].getId()) {
				v.startAnimation(clickAnimation);
				GameGDX.instance.handleMessageWithArgs(dialogId ,i, payloads);
				// Dismissal waits about 100 ms on a separate thread, so the dialog stays up while
				// the click animation starts.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {

						}
						dismiss();
					}
				}).start();
				// Stops at the first match, so one tap sends one message.
				return;
			}

		}
	}
}
