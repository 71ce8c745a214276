/*
 * Shows a Spine-animated feedback screen and collects an issue category, plus free text for the
 * "other" category. Ratings of 2 or lower get the issue picker; higher ratings send the rating at
 * once and jump to the thank-you animation. Choices arrive by touch, through onTouchUp hit-testing
 * attachment names, or by ButtonScanner selection polled in updateView; both routes call the same
 * select methods, which set issue and switch the looping idle animation. For "other", a nearly
 * invisible Android EditText is laid over the activity, its text is mirrored into feedbackText and
 * textBox, and renderView draws it. Sending logs the issue and plays a click animation; its
 * completion sends the rating, and the thank-you sequence then starts thankYouTimer, which
 * disposes the view.
 */
package com.taltavik.riextensions.ui.rateme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.Timer;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.TextBox;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.IOException;

public class FeedbackView extends GameView implements AnimationEventListener {
    public SpineSkeletonRI skeleton;
    /**
     * Static, so changing it affects every FeedbackView created afterwards, because it is passed
     * to the skeleton resources in the constructor.
     */
    public static float skeletonScale = 0.5f;
    public static float textScale = 0.5f;
    public CollisionSpineRI collision;
    public Timer blinkTimer;
    public BoneRI textBone;
    public TextBox textBox;
    public BoneRI anchorBone;
    /**
     * Latest text from the input overlay; null until the player types. It decides what renderView
     * draws and whether sendFeedback posts anything.
     */
    public String feedbackText;
    public Timer thankYouTimer;
    public boolean touchDown;
    public boolean enabled = true;
    public boolean cursorVisible;
    /**
     * Category key set by the select methods and logged on send; a null value at send time is
     * replaced by "nothingSelected".
     */
    public String issue;
    public String placeholderText = "Please write your feedback";
    /**
     * Last ButtonScanner selection that updateView acted on, so each new selection triggers its
     * select method only once.
     */
    public String lastSelectedButton;

    public FeedbackView() {
        super("FeedbackView", 18, null);

        skeleton = new SpineSkeletonRI(this, new SkeletonResourcesRI("extensionRequiredAssets/feedback", skeletonScale));
        collision = new CollisionSpineRI(skeleton.skeletonRI);

        skeleton.setAnimationByName("entry", false);
        // Places the skeleton at half the getDifficulty() value horizontally and at 40% of the
        // screen height vertically.
        skeleton.skeletonRI.setPosition(ExtensionGDX.gameClient.getDifficulty() / 2f, ExtensionGDX.gameClient.getScreenHeight() * 0.4f);
        skeleton.setTimeScale(0);
        active = true;
        blinkTimer =  new Timer(0.6f);
        blinkTimer.startUnlessInfinite();
        thankYouTimer = new Timer(3f);
        // Scanning is stopped while this view is open; deallocate sets the speed back to 60.
        ButtonScanner.setScanSpeed(0f);
        trackImpression();
        // Low ratings keep the entry animation, whose completion preselects game stuck. Otherwise
        // the rating is sent here and the three updates step the thank-you animation forward
        // before the first frame.
        if (RateMe.lastRating <= 2) {
            skeleton.setAnimationByName("entry", false);
        } else {
            RateMeTvController.sendRating(RateMe.lastRating);
            skeleton.setAnimationByName("thankYou_entryTab", false);
            skeleton.update();
            skeleton.update();
            skeleton.update();
        }
        try{
            // A current Bitmap is set only when none exists, and deallocate clears it again with
            // setCurrent(null).
            if(!Bitmap.hasCurrent())
                Bitmap.setCurrent(new Bitmap("extensionRequiredAssets/feedback/selectionCorner.png"));
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each select method pairs an issue key with a looping idle animation that shows the choice;
     * they are reached from touch, from scanner polling and from the entry animation completing.
     */
    public final void selectGameStuck(){
            issue = "Game_Stuck";
            skeleton.setAnimationByName("idle_gamestuck", true);
        }
    public final void selectPaymentFailed(){
            issue = "Payment_Failed";
            skeleton.setAnimationByName("idle_paymentfailed_S", true);
        }
    public final void selectControlsBug(){
            issue = "Controls_Bug";
            skeleton.setAnimationByName("idle_controlsbug", true);
        }
    public final void selectUnexpectedExit(){
            issue = "Unexpected_Exit";
            skeleton.setAnimationByName("idle_unexpectedexit", true);
        }
    public final void selectPurchaseProblem(){
            issue = "Purchase_Problem";
            skeleton.setAnimationByName("idle_purchaseproblem", true);
        }
    /**
     * Registered id of the "idle_other" animation; renderView compares the current animation
     * against it, so the text area is drawn only in that state.
     */
    public int otherIdleAnimation = PlatformService.registerString("idle_other");

    public final void selectOtherIssue() {
        issue = "other_Issue";

        skeleton.setAnimationByName("idle_other", true);
        skeleton.update();
        skeleton.update();
        // The bones are read right after this, so the skeleton must be stepped first so their
        // world positions match the new animation.
        skeleton.update(); // updated so the bone positions are current
        // The text box is built lazily on the first choice of "other"; later choices reuse it and
        // keep its text.
        if (textBone == null) {
            textBone = skeleton.skeletonRI.findBone("text");
            anchorBone = skeleton.skeletonRI.findBone("bone7");

            try {
                // Width is twice the horizontal distance between the anchor and text bones, e.g.
                // an anchor at x 300 and text at x 200 give a width of 200.
                textBox = new TextBox(new GameFont("extensionRequiredAssets/feedback/font/fonts"), (int) ((anchorBone.getWorldX() - textBone.getWorldX()) * 2), placeholderText, 2, 3, textScale, 5, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            textBox.visibleLineCount = 5;
        }
    }

    /**
     * Logs an impression with the last unlocked level; any exception is swallowed, so analytics
     * cannot stop the view from opening.
     */
    private void trackImpression() {
        try {
            DictionaryKeyValue extraInfo = new DictionaryKeyValue<>();
            extraInfo.put("lastLevelUnlocked", "" + ExtensionGDX.gameClient.getLastLevelUnlocked());
            AnalyticsManager.logRIEvent("feedbackImpression", extraInfo, false);
        } catch (Exception e) {
            // analytics failures are ignored
        }
    }
    /**
     * Focus is requested first because the soft keyboard attaches to the focused view; SHOW_FORCED
     * asks for it even without a user touch on the field.
     */
    public static void showKeyboard(EditText view) {
        view.requestFocus();
        view.performClick();
        // Show input via InputMethodManager
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
    public static void focusText(EditText android_editText) {
        showKeyboard(android_editText);
    }

    /**
     * Skipped on desktop. The overlay is built inside runOnUiThread because Android views must be
     * created on the UI thread. Its callback writes the final text, or the placeholder when empty,
     * into textBox and moves the scanner selection to sendBox.
     */
    public void showFeedbackInput(int defaultText, String hint) {
        if (!PlatformService.isDesktop()) {
            ((Activity) ExtensionManager.activityContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    transparentBox = createInputBox((Activity) ExtensionManager.getActivityContext(), "Enter your feedback", new StringCallback() {
                        @Override
                        public void onResult(String userInput) {
                            feedbackText = userInput;
                            if (userInput == null || userInput.isEmpty())
                                textBox.setText(placeholderText);
                            else
                                textBox.setText(feedbackText);
                            ButtonScanner.selectObject("sendBox");
                        }
                    });
                    focusText(transparentBox.editText);
                }
            });
        }
    }

    /**
     * Holds the overlay that is currently open; closeInput nulls its fields once the overlay is
     * removed.
     */
    public TransparentTextBox transparentBox;
    /**
     * Non-null only while an overlay is open; the send button runs it on the UI thread to close
     * the overlay without submitting.
     */
    public Runnable dismissCallback;
    /**
     * Set when send is pressed; it blocks reopening the input and stops scanner-driven selection
     * in updateView.
     */
    public boolean                  submitted;

    /**
     * Must run on the UI thread. It builds a full-screen transparent layer holding one EditText
     * and adds it to the activity; Done, Previous and Back all end in closeInput, which removes
     * the layer and hands the text to callback.
     */
    public TransparentTextBox createInputBox(Activity context, String hintText, final StringCallback callback) {
        TransparentTextBox transparentTextBox = new TransparentTextBox();
        dismissCallback =() -> {
            cancelInput(transparentTextBox, callback);
        };
        FrameLayout            layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.TRANSPARENT);

        final EditText editText = new EditText(context);
        editText.setHint(hintText);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("before text chage...." + s.toString());

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("before text chage ........ ");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is copied straight into feedbackText and textBox, so the game view
                // shows typing live rather than only when the input closes.
                setFeedbackText(( s.toString()));
                textBox.setText(getFeedbackText());
            }
        });

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setBackground(null); // removes underline
        // Fully transparent colors plus alpha 0.01 hide the field while it stays focusable and
        // still receives keyboard input.
        editText.setTextColor(0x00FFFFFF); // text color
        editText.setHintTextColor(0x00FFFFFF); // text color
        editText.setCursorVisible(true);
        // nearly invisible; the text is drawn by the game view
        editText.setAlpha(0.01f);
        // Reopening the input starts from the earlier text, so the player keeps editing it instead
        // of starting over.
        if (feedbackText != null && !feedbackText.isEmpty()) {
            editText.setText(feedbackText);
        }
        // Caps the feedback at 250 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});

        // The listener is bound to this box and callback, so a key press closes the right overlay.
        editText.setOnKeyListener((v, keyCode, event) -> onBackKey(transparentTextBox, callback, v, keyCode, event));

        FrameLayout.LayoutParams inputParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixel values.
        inputParams.leftMargin = 100;
        inputParams.rightMargin = 100;
        inputParams.topMargin = 200;

        layout.addView(editText, inputParams);

        // addContentView layers the overlay above the existing content; closeInput later removes
        // it through its parent.
        context.addContentView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        transparentTextBox.layout = layout;
        transparentTextBox.editText = editText;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(transparentTextBox, callback, v, actionId, event));

        return transparentTextBox;
    }

    public final void cancelInput(TransparentTextBox transparentTextBox, StringCallback callback) {
        closeInput(transparentTextBox, false, callback);
    }

    /**
     * Only the release of Back closes the input and is consumed; every other key returns false and
     * passes on.
     */
    public final boolean onBackKey(TransparentTextBox transparentTextBox, StringCallback callback, View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            closeInput(transparentTextBox, false, callback);
            return true;
        }
        return false;
    }

    /**
     * Done submits and Previous cancels; both close the overlay, and any other action is left to
     * the default handling.
     */
    public final boolean onEditorAction(TransparentTextBox transparentTextBox, StringCallback callback, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
            closeInput(transparentTextBox, actionId == EditorInfo.IME_ACTION_DONE, callback);
            return true;
        }
        return false;
    }

    /**
     * Nulling editText and layout makes a second call return at the guard, so closing twice does
     * no harm. The text is read before the view is removed, and callback receives it on both
     * submit and cancel.
     */
    public final void closeInput(TransparentTextBox transparentTextBox, boolean submit, StringCallback callback) {
        if (transparentTextBox == null || transparentTextBox.editText == null) return;

        dismissCallback = null;
        // Assumes the EditText was created from an Activity context, as createInputBox does.
        InputMethodManager imm = (InputMethodManager) ((Activity) transparentTextBox.editText.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(transparentTextBox.editText.getWindowToken(), 0);

        String text = transparentTextBox.editText.getText().toString();

        ViewParent parent = transparentTextBox.layout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(transparentTextBox.layout);
        }

        transparentTextBox.editText = null;
        transparentTextBox.layout = null;

        if (callback != null) callback.onResult(text);
        // Tells the game client the input is closed, after the callback has already updated
        // textBox.
        ExtensionGDX.gameClient.onInputClosed();
    }

    public interface StringCallback {
        void onResult(String result);
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public String setFeedbackText(String text) {
        return feedbackText = text;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public static class TransparentTextBox {
        public FrameLayout layout;
        public EditText editText;
    }

    @Override
    public void animationEventOfSkeleton(int eventName, float time, String data) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int eventName) {
        // Entry completion preselects game stuck; click or click2 completion sends the rating and
        // plays the thank-you entry; thank-you entry completion idles and starts thankYouTimer,
        // which updateView polls to dispose.
        if (eventName == PlatformService.registerString("entry")) {
            selectGameStuck();
        } else if (eventName == PlatformService.registerString("click") || eventName == PlatformService.registerString("click2")) {
            RateMeTvController.sendRating(RateMe.lastRating);
            skeleton.setAnimationByName("thankYou_entryTab", false);
        } else if (eventName == PlatformService.registerString("thankYou_entry") || eventName == PlatformService.registerString("thankYou_entryTab")) {
            skeleton.setAnimationByName("thankYou_idle", false);
            thankYouTimer.startUnlessInfinite();
        }
    }
    @Override
    public void animationInterruptedOfSkeleton(int eventName, int loop) {

    }

    @Override
    public void deallocate() {
        // Undoes the constructor's scan-speed and current-Bitmap changes along with freeing the
        // skeleton and collision.
        ButtonScanner.setScanSpeed(60f);
        skeleton.deallocate();
        collision.deallocate();
        try{
            Bitmap.setCurrent(null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchDown(int id, float x, float y) {
        // Marks the press so onTouchUp acts only on a release that follows a press received by
        // this view.
        touchDown = true;
        return true;
    }

    @Override
    public boolean onTouchUp(int id, float x, float y) {
        if (!touchDown) return true;
        touchDown = false;
        // Attachment names are matched by substring, top to bottom, so the first branch that
        // matches wins.
        String objectName = collision.getAttachmentAt(x, y);
        if (objectName.contains("gamestuck")){
            ExtensionGDX.gameClient.onButtonClick();
            selectGameStuck();
            ButtonScanner.selectObject("sendBox");
        } else if (objectName.contains("paymentfailedBox")){
            ExtensionGDX.gameClient.onButtonClick();

            selectPaymentFailed();
            ButtonScanner.selectObject("sendBox");
        } else if (objectName.contains("controlsbugBox")){
            ExtensionGDX.gameClient.onButtonClick();
            selectControlsBug();
            ButtonScanner.selectObject("sendBox");
        } else if (objectName.contains("unexpectedexitBox")){
            ExtensionGDX.gameClient.onButtonClick();
            selectUnexpectedExit();
            ButtonScanner.selectObject("sendBox");
        } else if (objectName.contains("purchaseproblemBox")){
            ExtensionGDX.gameClient.onButtonClick();
            selectPurchaseProblem();
            ButtonScanner.selectObject("sendBox");
        }else if (objectName.contains("OtherBox")){
            ExtensionGDX.gameClient.onButtonClick();
            selectOtherIssue();
            // With ExtensionManager.isFireTv set, the input opens as soon as "other" is chosen;
            // otherwise the player taps the text area.
            if (ExtensionManager.isFireTv)
                showFeedbackInput(101, "Enter your feedback");
        }else if (issue != null && issue.contains("other") && objectName.contains("textBox")) {
            if (submitted) return true;
            ExtensionGDX.gameClient.onButtonClick();
            showFeedbackInput(101, "Enter your feedback");
        } else if (objectName.contains("sendBox")){
            ExtensionGDX.gameClient.onButtonClick();
            submitted = true;
            DictionaryKeyValue extraInfo = new DictionaryKeyValue<>();
            if (issue == null) {
                issue = "nothingSelected";
            }
            extraInfo.put("issue", issue);
            AnalyticsManager.logRIEvent("feedback", extraInfo, false);
            if(issue.contains("other_Issue")){
                new Thread(this::sendFeedback).start();
                skeleton.setAnimationByName("click",false);
            } else {
                skeleton.setAnimationByName("click2",false);
            }
            skeleton.update();
            skeleton.update();

            // An overlay still open at send time is closed on the UI thread.
            if(dismissCallback!=null){
                ((Activity) ExtensionManager.activityContext).runOnUiThread(dismissCallback);
            }
        }
        return true;
    }

    /**
     * Runs on a background thread because getServerResponse does network I/O; empty or null text
     * posts nothing. The target comes from remote config, with a fixed fallback.
     */
    public final void sendFeedback() {
        if (feedbackText != null && !feedbackText.isEmpty()) {
            DictionaryKeyValue parms = Utility.getPostParamsWithFlag(true);
            parms.put("message", feedbackText);
            String params = Utility.encodeParams(parms);
            String s = Utility.getServerResponse(RemoteConfigManager.getStringOrDefault("feedbackMailLink", "https://mail.example/feedback_email/sendMail.php"), params, "POST");
            System.out.println(" SUBMITTED TEXT: " + s);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public void updateView() {
        // Each blinkTimer tick flips the cursor, so it shows for one interval and hides for the
        // next.
        if (blinkTimer.tick()) {
            cursorVisible = !cursorVisible;
        }
        // While the entry animation plays, only the skeleton advances; scanner polling, collision
        // and the thank-you timer wait until it finishes.
        if (PlatformService.registerString("entry") == skeleton.getEventCount()) {
            skeleton.update();
            return;
        }
        // Scanner polling runs only for low ratings before sending, and reacts only when the
        // selection differs from lastSelectedButton.
        if (RateMe.lastRating <= 2 && !submitted) {
            if (lastSelectedButton == null || (lastSelectedButton != null && !lastSelectedButton.equals(ButtonScanner.getSelectedObject()))) {
                if (ButtonScanner.getSelectedObject() instanceof String){
                    lastSelectedButton = (String) ButtonScanner.getSelectedObject();
                    if (lastSelectedButton.contains("gamestuck")){
                        // Each matching scanner selection calls ExtensionGDX.onBackPressed before
                        // switching the issue.
                        ExtensionGDX.onBackPressed();
                        selectGameStuck();
                    } else if (lastSelectedButton.contains("paymentfailedBox")){
                        ExtensionGDX.onBackPressed();
                        selectPaymentFailed();
                    } else if (lastSelectedButton.contains("controlsbugBox")){
                        ExtensionGDX.onBackPressed();
                        selectControlsBug();
                    } else if (lastSelectedButton.contains("unexpectedexitBox")){
                        ExtensionGDX.onBackPressed();
                        selectUnexpectedExit();
                    } else if (lastSelectedButton.contains("purchaseproblemBox")){
                        ExtensionGDX.onBackPressed();
                        selectPurchaseProblem();
                    }else if (lastSelectedButton.contains("OtherBox")){
                        ExtensionGDX.onBackPressed();
                        selectOtherIssue();
                    }else if (lastSelectedButton.contains("textBox")) {
                    } else if (lastSelectedButton.contains("sendBox")){
                    }
                }
            }
        }

        skeleton.update();
        collision.update();

        // Stopping the timer before disposing keeps later ticks from disposing the view again.
        if (thankYouTimer.tick()) {
            thankYouTimer.stop();
            ExtensionGDX.disposeView();
        }
    }

    @Override
    public boolean isComplete() {
        // Always returns false. Each call while the current animation name lacks "thank" calls
        // showRateMe.
        if (!PlatformService.getString(skeleton.getEventCount()).toLowerCase().contains("thank")) {
            ExtensionGDX.showRateMe();
        }
        return false;
    }

    @Override
    public void renderView(PolygonSpriteBatch g) {
        // The backdrop quad reaches 500 units past each edge, with its width taken from
        // getStatusCode() plus 1000 and its alpha from the client's overlay alpha.
        Bitmap.drawQuad(g, -500, -500, ExtensionGDX.getStatusCode() + 1000, ExtensionGDX.getScreenHeight() + 1000, 0, 0, 0, ExtensionGDX.gameClient.getOverlayAlpha());
        SpineSkeletonRI.draw(g, skeleton.skeletonRI);

        if (skeleton.getEventCount() == otherIdleAnimation) {
            if (textBox != null && textBone != null) {
                // Typed text is drawn with the blinking cursor, raised by half a scaled line.
                // Otherwise the placeholder is drawn at alpha 100, with a separate "|" cursor at
                // the text bone.
                if (feedbackText != null && !feedbackText.isEmpty()) {
                    textBox.renderWithCursor(g, anchorBone.getWorldX(), textBone.getWorldY() + textBox.font.lineHeight * textBox.scale /2, 1, 255, 255, 255, 255, cursorVisible);
                } else {
                    textBox.render(g, anchorBone.getWorldX(), textBone.getWorldY(), 1, 255, 255, 255, 100);
                    if (cursorVisible) {
                        textBox.font.drawColored(g, "|", textBone.getWorldX(), textBone.getWorldY(), 1 * textBox.scale, 255, 255, 255, 255);
                    }
                }
            }
        }
    }

}
