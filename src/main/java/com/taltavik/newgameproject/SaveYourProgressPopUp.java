/*
 * Runs a cloud-save popup in which the player signs in to or out of Google or Facebook, with every
 * visual step played as a Spine animation on one skeleton. The value of screenState (login,
 * logout, confirm, success, failure, disconnected) decides which set of animation ids
 * applyStateAnimations copies into the enter, idle, exit, close and press fields. A touch only
 * starts a press animation, and the real work happens when onAnimationStateComplete sees that
 * animation end. Sign-in and sign-out listeners write signInResult and pendingAction from outside
 * the frame loop, and updateScreen reads those fields and a timeout Timer on each frame to move to
 * the next state.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.SignInListener;
import com.taltavik.riextensions.cloudsync2.SignOutListener;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;

/**
 * The popup is inactive until load() runs and again after reset(), and while inactive it ignores
 * updates, draws, touches and messages.
 */
public class SaveYourProgressPopUp extends Screen {
    /**
     * Names of collision attachments in the skeleton, matched against what CollisionSpine reports
     * under a touch point.
     */
    private static final String ATTACHMENT_LOGOUT = "logout";
    private static final String ATTACHMENT_TRY_AGAIN_BOX = "tryAgain_box";
    private static final String ATTACHMENT_NO_BOX = "no_box";
    private static final String ATTACHMENT_YES_BOX = "yes_box";
    private static final String ATTACHMENT_CLOSE_BOX = "close_box";
    private static final String ATTACHMENT_GOOGLE_BOX = "google_box";
    private static final String ATTACHMENT_FACEBOOK_BOX = "facebook_box";
    private static final String ATTACHMENT_CONTINUE_BOX = "continue_box";

    /**
     * The screen the popup was opened from, kept as given to the constructor.
     */
    public Screen previousScreen;

    // Sign-out progress: 1 in progress, 8 succeeded, 9 failed, 7 handled
    public int pendingAction;
    /**
     * Counts down while a sign-in or sign-out request is in flight, and while it runs, touches,
     * back presses and onResume do nothing.
     */
    public Timer timer;
    // Sign-in progress: 0 idle, 1 in progress, 2 succeeded, 3 failed
    public int signInResult;

    public CollisionSpine collision;
    public SpineSkeleton skeleton;

    /**
     * The login* fields hold the login layout chosen by selectLoginButtons, and
     * applyStateAnimations copies them into the active fields below when the state is LogIn.
     */
    public int loginEnterAnim;
    public int loginIdleAnim;
    public int loginExitAnim;
    public int loginCloseAnim;
    public int googleLoginAnim;
    public int fbLoginAnim;
    /**
     * The animation ids for the current screenState, as set by applyStateAnimations and compared
     * against the ids that finish in onAnimationStateComplete.
     */
    public int enterAnim;
    public int idleAnim;
    public int exitAnim;
    public int closeAnim;
    public int pressAnim;

    public ScreenState screenState;
    public LogInType logInType;
    /**
     * The *Pending flags are read once when the exit animation finishes, and each one picks the
     * state the popup enters next instead of closing.
     */
    public boolean logOutPending;
    public boolean signInFailPending;
    public boolean signOutFailPending;
    public boolean disconnectPending;
    public boolean active;

    /**
     * Cached result of getLoginProvider, refreshed on load, reset and pause.
     */
    public String provider;
    /**
     * textKey and textVariant are the slot and attachment names that drawForeground applies to the
     * skeleton so the popup shows the right message.
     */
    public String textKey;
    public String textVariant;

    /**
     * Checks Google, then Facebook, then Amazon storage, and a stored value of "---" counts as not
     * signed in. For example, Google "---" with Facebook set returns "facebook", and if none is
     * set it returns "saveYourProgress".
     */
    public final String getLoginProvider() {
        String gp = CloudSyncManager.getGoogleStorage();
        if (gp != null && !gp.equals("---")) return "google";
        String fp = CloudSyncManager.getFacebookStorage();
        if (fp != null && !fp.equals("---")) return "facebook";
        String ap = CloudSyncManager.getAmazonStorage();
        if (ap != null && !ap.equals("---")) return "amazon";
        return "saveYourProgress";
    }

    public enum ScreenState {
        LogIn,
        LogOut,
        Successful,
        SignInFail,
        SignOutFail,
        AreYouSure,
        Disconnected
    }

    public enum LogInType {
        Google,
        Facebook
    }

    /**
     * Hashed animation names, compared with skeleton.currentAnimationId and passed to
     * setAnimation, so each id must match the animation's name in the skeleton data exactly.
     */
    public static int loginEnterId = PlatformService.hashString("login_enter");
    public static int loginIdleId = PlatformService.hashString("login_idle");
    public static int loginExitId = PlatformService.hashString("login_exit");
    public static int loginClosePressId = PlatformService.hashString("login_close_press");
    public static int loginGooglePressId = PlatformService.hashString("login_google_press");
    public static int loginFbPressId = PlatformService.hashString("login_fb_press");

    public static int loginFbEnterId = PlatformService.hashString("login_fb_enter");
    public static int loginFbIdleId = PlatformService.hashString("login_fb_idle");
    public static int loginFbExitId = PlatformService.hashString("login_fb_exit");
    public static int loginFbClosePressId = PlatformService.hashString("login_fb_close_press");
    public static int loginFbLoginPressId = PlatformService.hashString("login_fb_login_press");

    public static int loginGoogleEnterId = PlatformService.hashString("login_google_enter");
    public static int loginGoogleIdleId = PlatformService.hashString("login_google_idle");
    public static int loginGoogleExitId = PlatformService.hashString("login_google_exit");
    public static int loginGoogleClosePressId = PlatformService.hashString("login_google_close_press");
    public static int loginGoogleLoginPressId = PlatformService.hashString("login_google_login_press");

    public static int logoutGoogleEnterId = PlatformService.hashString("logout_google_enter");
    public static int logoutGoogleIdleId = PlatformService.hashString("logout_google_idle");
    public static int logoutGoogleExitId = PlatformService.hashString("logout_google_exit");
    public static int logoutGoogleClosePressId = PlatformService.hashString("logout_google_close_press");
    public static int logoutGoogleLogoutPressId = PlatformService.hashString("logout_google_logout_press");

    public static int logoutFbEnterId = PlatformService.hashString("logout_fb_enter");
    public static int logoutFbIdleId = PlatformService.hashString("logout_fb_idle");
    public static int logoutFbExitId = PlatformService.hashString("logout_fb_exit");
    public static int logoutFbClosePressId = PlatformService.hashString("logout_fb_close_press");
    public static int logoutFbLogoutPressId = PlatformService.hashString("logout_fb_logout_press");

    public static int successfulEnterId = PlatformService.hashString("successful_enter");
    public static int successfulIdleId = PlatformService.hashString("successful_idle");
    public static int successfulExitId = PlatformService.hashString("successful_exit");
    public static int successfulClosePressId = PlatformService.hashString("successful_close_press");
    public static int successfulContinuePressId = PlatformService.hashString("successful_continue_press");

    public static int failEnterId = PlatformService.hashString("fail_enter");
    public static int failIdleId = PlatformService.hashString("fail_idle");
    public static int failExitId = PlatformService.hashString("fail_exit");
    public static int failClosePressId = PlatformService.hashString("fail_close_press");
    public static int failTryAgainPressId = PlatformService.hashString("fail_try_again_press");

    public static int logOutFailEnterId = PlatformService.hashString("log_out_fail_enter");
    public static int logOutFailIdleId = PlatformService.hashString("log_out_fail_idle");
    public static int logOutFailExitId = PlatformService.hashString("log_out_fail_exit");
    public static int logOutFailClosePressId = PlatformService.hashString("log_out_fail_close_press");
    public static int logOutFailTryAgainPressId = PlatformService.hashString("log_out_fail_try_again_press");

    public static int areYouSureEnterId = PlatformService.hashString("areyousure_enter");
    public static int areYouSureIdleId = PlatformService.hashString("areyousure_idle");
    public static int areYouSureExitId = PlatformService.hashString("areyousure_exit");
    public static int areYouSureClosePressId = PlatformService.hashString("areyousure_close_press");
    public static int areYouSureYesPressId = PlatformService.hashString("areyousure_yes_press");
    public static int areYouSureNoPressId = PlatformService.hashString("areyousure_no_press");

    public static int disconnectedEnterId = PlatformService.hashString("disconnected_enter");
    public static int disconnectedIdleId = PlatformService.hashString("disconnected_idle");
    public static int disconnectedExitId = PlatformService.hashString("disconnected_exit");
    public static int disconnectedClosePressId = PlatformService.hashString("disconnected_close_press");
    public static int disconnectedContinuePressId = PlatformService.hashString("disconnected_continue_press");

    /**
     * Logs the button click with the current level label and the balance from
     * PlayerWallet.getBalance(1), and any exception is printed and dropped so analytics can't
     * break the popup.
     */
    public static void logSaveProgressClicked() {
        try {
            DictionaryKeyValue<String, String> eventParams = new DictionaryKeyValue<String, String>();
            eventParams.put("level", Level.getCurrentLabel());
            eventParams.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("Save_Progress_Button_Clicked", eventParams, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logSaveProgressImpression() {
        try {
            DictionaryKeyValue<String, String> eventParams = new DictionaryKeyValue<String, String>();
            eventParams.put("level", Level.getCurrentLabel());
            eventParams.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("Save_Progress_Button_Impression", eventParams, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the screen name, level and current state, and adds loginType only once a provider
     * has been chosen. Errors are logged rather than thrown.
     */
    public void logScreenView() {
        try {
            DictionaryKeyValue<String, String> eventParams = new DictionaryKeyValue<String, String>();
            eventParams.put("ScreenName", name);
            eventParams.put("level", "" + Level.getCurrentLabel());
            eventParams.put("screenState", "" + screenState);             if (logInType != null) {
                eventParams.put("loginType", "" + logInType);
            }
            AnalyticsManager.logEvent("game_view_screen", eventParams, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * pause() builds the skeleton and collision here, so they exist before load() and before any
     * animation is set.
     */
    public SaveYourProgressPopUp(int id, GameView parentView, String name, Screen previousScreen) {
        super(id, parentView, name);
        this.pause();
        this.previousScreen = previousScreen;
    }

    @Override
    public void load() {
        // Each load counts as a click on the save-progress button.
        logSaveProgressClicked();
        logScreenView();

        // The provider map must be turned into login animations first, because
        // applyStateAnimations copies the login* fields when the state is LogIn.
        com.taltavik.platform.DictionaryKeyValue enabledProviders = buildProviderMap();
        selectLoginButtons(enabledProviders);

        // Clears any earlier session's timer, sign-in result, message text and pending transitions
        // so a reopened popup starts from a clean state.
        this.timer = new Timer(15.0f);
        this.signInResult = 0;
        this.textKey = null;
        this.textVariant = null;
        this.signInFailPending = false;
        this.signOutFailPending = false;
        this.logOutPending = false;
        this.disconnectPending = false;

        // Being signed in to Google opens the logout screen for Google, and if not, Facebook is
        // checked next. Amazon storage is never checked here, so an Amazon-only sign-in still
        // opens the login screen.
        String gStorage = CloudSyncManager.getGoogleStorage();
        if (gStorage != null && !gStorage.equals("---")) {
            this.screenState = ScreenState.LogOut;
            this.logInType = LogInType.Google;
            applyStateAnimations();
        } else {
            String fbStorage = CloudSyncManager.getFacebookStorage();
            if (fbStorage != null && !fbStorage.equals("---")) {
                this.screenState = ScreenState.LogOut;
                this.logInType = LogInType.Facebook;
                applyStateAnimations();
            } else {
                this.screenState = ScreenState.LogIn;
                this.logInType = null;
                applyStateAnimations();
            }
        }

        // The popup starts by playing the enter animation for the chosen state, and when it ends
        // onAnimationStateComplete switches to the idle loop.
        this.skeleton.setAnimation(enterAnim, false);
        this.provider = getLoginProvider();
        this.active = true;
    }

    /**
     * Returns the providers offered on the login screen. These are the configured label list
     * (defaulting to "fb,google") plus every provider named in the previously-signed-in list. For
     * example, the config "google" plus a previous "fb" gives both keys, so selectLoginButtons
     * picks the combined layout.
     */
    public final com.taltavik.platform.DictionaryKeyValue buildProviderMap() {
        String labelList = Game.cloudSyncSignInLabel != null ? Game.cloudSyncSignInLabel : "fb,google";
        com.taltavik.platform.DictionaryKeyValue providers = Utility.splitToSet(labelList, ",");

        String previous = CloudSyncManager.getPreviouslySignedInProviders();
        if (previous != null) {
            String[] entries = previous.split(",");
            for (int i = 0; i < entries.length; i++) {
                // Only the presence of each key matters to selectLoginButtons, and the value 1 is
                // a placeholder.
                providers.put(entries[i], 1);
            }
        }

        return providers;
    }

    /**
     * Each sign-in attempt gets a new listener, and it writes into this popup's fields. onProgress
     * replaces the timer with one using the provider's timeout. A cancelled completion leaves
     * signInResult unchanged, so the attempt stays at 1 until the timer expires and updateScreen marks
     * it failed.
     */
    public final SignInListener createSignInListener() {
        return new SignInListener() {
            @Override
            public void onProgress(float timeout) {
                timer = new Timer(timeout);
                timer.start();
                signInResult = 1;
            }

            @Override
            public void onUserInfo(HashMap userInfo, Texture texture) {
            }

            @Override
            public void onComplete(boolean succeeded, boolean cancelled) {
                if (!cancelled) {
                    if (succeeded) {
                        signInResult = 2;
                    } else {
                        signInResult = 3;
                    }
                }
            }
        };
    }

    @Override
    public void reset() {
        // Turning active off hides the popup and stops it from handling updates, input and
        // messages until load() runs again.
        this.active = false;
        this.provider = getLoginProvider();
    }

    /**
     * Rebuilds the skeleton and collision from the cached skeleton data, centred on half of
     * GameManager.screenWidth and GameManager.screenHeight. The constructor calls this, so the popup has a
     * skeleton before load(). The two updates apply the new position before the first draw.
     */
    @Override
    public void pause() {
        // Makes sure the cloud-sync skeleton data is cached before a new SpineSkeleton is built
        // from it.
        BitmapCacher.loadCloudSync();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.cloudSyncSkeleton);
        this.collision = new CollisionSpine(this.skeleton.skeleton);
        this.skeleton.skeleton.setX((float) GameManager.screenWidth / 2.0f);
        this.skeleton.skeleton.setY((float) GameManager.screenHeight / 2.0f);
        this.skeleton.update();
        this.skeleton.update();

        // A fresh timer drops any countdown that was in progress.
        this.timer = new Timer(15.0f);
        this.provider = getLoginProvider();
    }

    /**
     * Frees the skeleton and drops the collision, so the popup needs pause() again before it can
     * be drawn or updated.
     */
    @Override
    public void deallocate() {
        if (this.skeleton != null) {
            this.skeleton.deallocate();
        }
        this.skeleton = null;
        this.collision = null;
    }

    @Override
    public void drawBackground(PolygonSpriteBatch PSBatch) {
    }

    /**
     * Draws a fill that covers the screen with a 500-pixel margin on every side, from -500 to
     * width+500 and the same for height, so the game behind the popup is dimmed.
     */
    public void drawBackground2(PolygonSpriteBatch PSBatch) {
        Bitmap.drawPixelInt(PSBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 210);
    }

    /**
     * Returning to the app while the popup is idle plays the close animation, which then leads to
     * dismissFailure just as tapping the close box would.
     */
    @Override
    public void onResume() {
        if (!this.active) {
            return;
        }
        if (this.timer.isRunning()) {
            return;
        }
        if (this.skeleton.currentAnimationId == this.idleAnim) {
            this.skeleton.setAnimation(closeAnim, false);
        }
    }

    /**
     * The three guards accept a tap only when the popup is showing, no request is waiting and the
     * idle loop is playing, which keeps taps out during transitions.
     */
    @Override
    public void onTouchDown(int pointer, int x, int y) {
        if (!this.active) {
            return;
        }
        if (this.timer.isRunning()) {
            return;
        }

        if (this.skeleton.currentAnimationId != this.idleAnim) {
            return;
        }

        // A tap only starts an animation, and its action runs in onAnimationStateComplete when
        // that animation ends.
        String attachment = collision.getAttachmentNameAt(x, y);

        // Continue, try-again and logout all play the state's press animation, and onConfirm later
        // decides from screenState what the press means.
        if (attachment.equals(ATTACHMENT_CONTINUE_BOX) || attachment.equals(ATTACHMENT_TRY_AGAIN_BOX)) {
            skeleton.setAnimation(pressAnim, false);
        } else if (attachment.equals(ATTACHMENT_CLOSE_BOX)) {
            skeleton.setAnimation(closeAnim, false);
        } else if (attachment.equals(ATTACHMENT_LOGOUT)) {
            skeleton.setAnimation(pressAnim, false);
        } else if (attachment.equals(ATTACHMENT_FACEBOOK_BOX)) {
            // On the login screen a provider box records which provider was chosen and plays that
            // provider's press. On the logout screen the same box acts as the logout press.
            if (this.screenState == ScreenState.LogIn) {
                this.logInType = LogInType.Facebook;
                skeleton.setAnimation(fbLoginAnim, false);
            } else if (this.screenState == ScreenState.LogOut) {
                skeleton.setAnimation(pressAnim, false);
            }
        } else if (attachment.equals(ATTACHMENT_GOOGLE_BOX)) {
            if (this.screenState == ScreenState.LogIn) {
                this.logInType = LogInType.Google;
                skeleton.setAnimation(googleLoginAnim, false);
            } else if (this.screenState == ScreenState.LogOut) {
                skeleton.setAnimation(pressAnim, false);
            }
        } else if (attachment.equals(ATTACHMENT_YES_BOX)) {
            // The yes and no boxes use the confirm screen's own press ids, because
            // applyStateAnimations leaves pressAnim unchanged for AreYouSure.
            skeleton.setAnimation(areYouSureYesPressId, false);
        } else if (attachment.equals(ATTACHMENT_NO_BOX)) {
            skeleton.setAnimation(areYouSureNoPressId, false);
        }
    }

    // The back key acts as the close box, once the popup is idle.
    public void onBackPressed() {
        if (this.active && !this.timer.isRunning() && this.skeleton.currentAnimationId == this.idleAnim) {
            skeleton.setAnimation(closeAnim, false);
        }
    }

    @Override
    public void onTouchDrag(int x, int y, int index) {
    }

    @Override
    public void onTouchUp(int x, int y, int index) {
    }

    @Override
    public void onKey(int keyCode) {
    }

    @Override
    public void onKeyRelease(int key) {
    }

    /**
     * Routes each finished animation to the next step: enter goes to the idle loop, exit either
     * opens a pending state or closes the popup, and the press animations carry out the button's
     * action.
     */
    @Override
    public void onAnimationStateComplete(int animId) {
        if (animId == enterAnim) {
            this.skeleton.setAnimation(idleAnim, true);
            return;
        }

        if (animId == exitAnim) {
            // The pending flags are checked in a fixed order, and each is cleared before use so it
            // fires only once. Each one sets a new state, reloads the animation ids, then plays
            // the new enter animation.
            if (this.signOutFailPending) {
                this.signOutFailPending = false;
                this.screenState = ScreenState.LogOut;
                applyStateAnimations();
                this.skeleton.setAnimation(enterAnim, false);
            } else if (this.signInFailPending) {
                this.signInFailPending = false;
                this.screenState = ScreenState.LogIn;
                this.logInType = null;
                applyStateAnimations();
                this.skeleton.setAnimation(enterAnim, false);
            } else if (this.logOutPending) {
                this.logOutPending = false;
                this.screenState = ScreenState.AreYouSure;
                applyStateAnimations();
                this.skeleton.setAnimation(enterAnim, false);
            } else if (this.disconnectPending) {
                this.disconnectPending = false;
                this.screenState = ScreenState.Disconnected;
                applyStateAnimations();
                this.skeleton.setAnimation(enterAnim, false);
            } else if (this.screenState == ScreenState.AreYouSure) {
                this.screenState = ScreenState.LogOut;
                applyStateAnimations();
                this.skeleton.setAnimation(enterAnim, false);
            } else {
                // An exit with nothing pending closes the popup.
                this.reset();
            }
            return;
        }

        if (animId == closeAnim) {
            dismissFailure();
        } else if (animId == pressAnim) {
            onConfirm();
        } else if (animId == fbLoginAnim) {
            this.skeleton.setAnimation(idleAnim, true);
            this.signInResult = 1;
            this.timer.start();
            startFacebookSignIn();
        } else if (animId == googleLoginAnim) {
            this.skeleton.setAnimation(idleAnim, true);
            this.signInResult = 1;
            this.timer.start();
            startGoogleSignIn();
        } else if (animId == areYouSureYesPressId) {
            onConfirm();
        } else if (animId == areYouSureNoPressId) {
            dismissFailure();
        }
    }

    /**
     * Plays the exit animation, and from a failure screen it also sets a flag so the exit returns
     * to login or logout instead of closing. From any other state the exit closes the popup, or
     * from AreYouSure it returns to logout.
     */
    public final void dismissFailure() {
        this.skeleton.setAnimation(exitAnim, false);
        if (this.screenState == ScreenState.SignInFail) {
            this.signInFailPending = true;
        } else if (this.screenState == ScreenState.SignOutFail) {
            this.signOutFailPending = true;
        }
    }

    /**
     * Carries out the current state's main button. Example sequence: on the Google logout screen,
     * logout then exit then AreYouSure, then yes starts startGoogleSignOut, and a successful
     * completion sets pendingAction to 8. After that updateScreen plays exit with
     * disconnectPending set, and the Disconnected screen follows.
     */
    public final void onConfirm() {
        if (this.screenState == ScreenState.LogOut) {
            this.skeleton.setAnimation(exitAnim, false);
            this.logOutPending = true;
        } else if (this.screenState == ScreenState.AreYouSure) {
            // Any type other than Facebook, including null, goes to Google.
            if (this.logInType == LogInType.Facebook) {
                startFacebookSignOut();
            } else {
                startGoogleSignOut();
            }
        } else if (this.screenState == ScreenState.SignInFail) {
            // Retrying after a failed sign-in sets the same in-progress value as the first
            // attempt, so a timeout can mark the retry failed again.
            this.signInResult = 1;
            this.timer.start();
            if (this.logInType == LogInType.Facebook) {
                startFacebookSignIn();
            } else {
                startGoogleSignIn();
            }
        } else if (this.screenState == ScreenState.SignOutFail) {
            // The retry is marked as in progress before the request is made. That way a timeout in
            // updateScreen can turn it into a failure (9) even if onProgress never fires.
            this.pendingAction = 1;
            this.timer.start();
            if (this.logInType == LogInType.Facebook) {
                startFacebookSignOut();
            } else {
                startGoogleSignOut();
            }
        } else {
            // Successful, Disconnected and LogIn states simply exit, and with no pending flag set
            // the exit closes the popup.
            this.skeleton.setAnimation(exitAnim, false);
        }
    }

    /**
     * On non-Android platforms the listener is told at once that Facebook sign-in succeeded, so
     * updateScreen moves to Successful on the next frame.
     */
    public final void startFacebookSignIn() {
        SignInListener callback = createSignInListener();
        if (!PlatformService.isAndroid()) {
            callback.onComplete(true, false);
        } else {
            CloudSyncManager.signInWithFacebook(callback);
        }
    }

    /**
     * On non-Android platforms the listener is told at once that Google sign-in failed, so the
     * popup moves to SignInFail on the next frame.
     */
    public final void startGoogleSignIn() {
        SignInListener callback = createSignInListener();
        if (!PlatformService.isAndroid()) {
            callback.onComplete(false, false);
        } else {
            CloudSyncManager.signInWithGoogle(callback);
        }
    }

    /**
     * A sign-out's progress is reported through pendingAction: 1 while running, then 8 on success
     * or 9 on failure. updateScreen reads that value. A completion that arrives after a timeout has
     * already set 9 and been handled writes a new value, and updateScreen handles it again.
     */
    public final void startFacebookSignOut() {
        CloudSyncManager.signOutFacebook(new SignOutListener() {
            @Override
            public void onProgress(float timeout) {
                timer = new Timer(timeout);
                timer.start();
                pendingAction = 1;
            }

            @Override
            public void onComplete(boolean succeeded) {
                pendingAction = succeeded ? 8 : 9;
            }
        });
    }

    /**
     * Same reporting through pendingAction as the Facebook sign-out above, using the Google
     * sign-out request.
     */
    public final void startGoogleSignOut() {
        CloudSyncManager.signOutGoogle(new SignOutListener() {
            @Override
            public void onProgress(float timeout) {
                timer = new Timer(timeout);
                timer.start();
                pendingAction = 1;
            }

            @Override
            public void onComplete(boolean succeeded) {
                pendingAction = succeeded ? 8 : 9;
            }
        });
    }

    /**
     * Copies the animation ids and message text for screenState into the active fields, and must
     * be called after each state change and before the new enter animation is set. LogIn and
     * AreYouSure leave pressAnim as it was, and any type other than Facebook uses the Google ids
     * and text.
     */
    public final void applyStateAnimations() {
        this.textKey = "text";
        // textVariant is null unless a case below sets it, so the login and logout screens pass a
        // null attachment name for the text slot.
        this.textVariant = null;

        switch (this.screenState) {
            case LogIn:
                this.enterAnim = loginEnterAnim;
                this.idleAnim = loginIdleAnim;
                this.exitAnim = loginExitAnim;
                this.closeAnim = loginCloseAnim;
                break;
            case LogOut:
                if (this.logInType == LogInType.Facebook) {
                    this.enterAnim = logoutFbEnterId;
                    this.idleAnim = logoutFbIdleId;
                    this.exitAnim = logoutFbExitId;
                    this.closeAnim = logoutFbClosePressId;
                    this.pressAnim = logoutFbLogoutPressId;
                } else {
                    this.enterAnim = logoutGoogleEnterId;
                    this.idleAnim = logoutGoogleIdleId;
                    this.exitAnim = logoutGoogleExitId;
                    this.closeAnim = logoutGoogleClosePressId;
                    this.pressAnim = logoutGoogleLogoutPressId;
                }
                break;
            case Successful:
                this.enterAnim = successfulEnterId;
                this.idleAnim = successfulIdleId;
                this.exitAnim = successfulExitId;
                this.closeAnim = successfulClosePressId;
                this.pressAnim = successfulContinuePressId;
                this.textVariant = (this.logInType == LogInType.Facebook) ? "facebook_successful" : "google_successful";
                break;
            case SignInFail:
                this.enterAnim = failEnterId;
                this.idleAnim = failIdleId;
                this.exitAnim = failExitId;
                this.closeAnim = failClosePressId;
                this.pressAnim = failTryAgainPressId;
                this.textVariant = (this.logInType == LogInType.Facebook) ? "facebook_fail" : "google_fail";
                break;
            case SignOutFail:
                this.enterAnim = logOutFailEnterId;
                this.idleAnim = logOutFailIdleId;
                this.exitAnim = logOutFailExitId;
                this.closeAnim = logOutFailClosePressId;
                this.pressAnim = logOutFailTryAgainPressId;
                this.textVariant = (this.logInType == LogInType.Facebook) ? "facebook_signout_fail" : "google_signout_fail";
                break;
            case AreYouSure:
                this.enterAnim = areYouSureEnterId;
                this.idleAnim = areYouSureIdleId;
                this.exitAnim = areYouSureExitId;
                this.closeAnim = areYouSureClosePressId;
                this.textVariant = (this.logInType == LogInType.Facebook) ? "facebook_signout_text" : "google_signout_text";
                break;
            case Disconnected:
                this.enterAnim = disconnectedEnterId;
                this.idleAnim = disconnectedIdleId;
                this.exitAnim = disconnectedExitId;
                this.closeAnim = disconnectedClosePressId;
                this.pressAnim = disconnectedContinuePressId;
                this.textVariant = (this.logInType == LogInType.Facebook) ? "facebook_disconnect" : "google_disconnect";
                break;
        }
    }

    /**
     * Both or neither provider gives the combined layout with both login presses. Only one
     * provider gives that provider's single-button layout, which sets only its own login press
     * field and leaves the other provider's field unchanged.
     */
    public final void selectLoginButtons(com.taltavik.platform.DictionaryKeyValue enabled) {
        if (enabled.containsKey("fb") && enabled.containsKey("google")) {
            this.loginEnterAnim = loginEnterId;
            this.loginIdleAnim = loginIdleId;
            this.loginExitAnim = loginExitId;
            this.loginCloseAnim = loginClosePressId;
            this.googleLoginAnim = loginGooglePressId;
            this.fbLoginAnim = loginFbPressId;
        } else {
            if (enabled.containsKey("fb")) {
                this.loginEnterAnim = loginFbEnterId;
                this.loginIdleAnim = loginFbIdleId;
                this.loginExitAnim = loginFbExitId;
                this.loginCloseAnim = loginFbClosePressId;
                this.fbLoginAnim = loginFbLoginPressId;
            } else if (enabled.containsKey("google")) {
                this.loginEnterAnim = loginGoogleEnterId;
                this.loginIdleAnim = loginGoogleIdleId;
                this.loginExitAnim = loginGoogleExitId;
                this.loginCloseAnim = loginGoogleClosePressId;
                this.googleLoginAnim = loginGoogleLoginPressId;
            } else {
                this.loginEnterAnim = loginEnterId;
                this.loginIdleAnim = loginIdleId;
                this.loginExitAnim = loginExitId;
                this.loginCloseAnim = loginClosePressId;
                this.googleLoginAnim = loginGooglePressId;
                this.fbLoginAnim = loginFbPressId;
            }
        }
    }

    @Override
    public void updateScreen() {
        if (!this.active) {
            return;
        }
        // When the countdown reports that it has ended, the cloud-sync client is told about the
        // timeout and whichever request is still marked as in progress is treated as failed. A
        // pending sign-in takes priority over a pending sign-out.
        if (this.timer.advanceFrame()) {
            CloudSyncManager.onClientTimeOut();
            this.timer.stop();

            if (this.signInResult == 1) {
                this.signInResult = 3;
            } else if (this.pendingAction == 1) {
                this.pendingAction = 9;
            }
        }

        // 7 marks a sign-out result as handled so it isn't run again on later frames. A successful
        // sign-out plays exit, and disconnectPending then opens the Disconnected screen.
        if (this.pendingAction == 8) {
            this.timer.stop();
            this.pendingAction = 7;
            this.skeleton.setAnimation(exitAnim, false);
            this.disconnectPending = true;
        } else if (this.pendingAction == 9) {
            this.timer.stop();
            this.pendingAction = 7;
            this.skeleton.setAnimation(exitAnim, false);
            this.screenState = ScreenState.SignOutFail;
            applyStateAnimations();
            this.skeleton.setAnimation(enterAnim, false);
            this.skeleton.update();
            this.skeleton.update();
        }

        // signInResult returns to 0 so the result is handled only once. On success the popup shows
        // Successful with the new pose applied right away, and on failure it shows SignInFail.
        if (this.signInResult == 2) {
            this.timer.stop();
            this.signInResult = 0;
            this.screenState = ScreenState.Successful;
            applyStateAnimations();
            this.skeleton.setAnimation(enterAnim, false);
            this.skeleton.update();
            this.skeleton.update();
        } else if (this.signInResult == 3) {
            this.timer.stop();
            this.signInResult = 0;
            this.screenState = ScreenState.SignInFail;
            applyStateAnimations();
            this.skeleton.setAnimation(enterAnim, false);
        }

        // Runs on every active frame so the hit areas match the current pose before the next touch
        // is tested.
        this.skeleton.update();
        this.collision.updateBounds();
    }

    @Override
    public void drawForeground(PolygonSpriteBatch PSBatch) {
        if (!this.active) {
            return;
        }

        // Order matters: dimming overlay first, then the skeleton on top, then the debug collision
        // outline.
        drawBackground2(PSBatch);
        SpineSkeleton.drawSkeleton(PSBatch, skeleton.skeleton);
        // The text attachment is set after drawing, so a change to textVariant shows from the next
        // frame.
        skeleton.skeleton.setAttachment(textKey, textVariant);

        collision.debugDraw(PSBatch, Point.ZERO);

        // Debug-only readout of the current animation name, state, provider type, last server
        // response and cloud-sync server URL.
        if (Debug.topLevelDebug) {
            Bitmap.drawTextScaled(PSBatch, "anim: " + PlatformService.getStringByHash(skeleton.currentAnimationId), 0, GameManager.screenHeight * 0.7f, 0.8f);
            Bitmap.drawTextScaled(PSBatch, "screenState: " + this.screenState.name(), 0, GameManager.screenHeight * 0.74f, 0.8f);
            Bitmap.drawTextScaled(PSBatch, "logInType: " + (this.logInType == null ? "null" : this.logInType.name()), 0, GameManager.screenHeight * 0.78f, 0.8f);
            Bitmap.drawTextScaled(PSBatch, "serverResponse: " + CloudSyncManager.lastResponse, 0, GameManager.screenHeight * 0.82f, 0.8f);
            Bitmap.drawTextScaled(PSBatch, "CLOUD_SYNC_URL: " + CloudSyncUtils.serverUrl, 0, GameManager.screenHeight * 0.86f, 0.8f);
        }
    }

    /**
     * While the popup is showing, incoming messages go to CloudSyncManager.retrieveRealUserData,
     * and any exception it throws is printed rather than passed on.
     */
    @Override
    public void onMessage(String message) {
        try {
            if (!this.active) {
                return;
            }
            CloudSyncManager.retrieveRealUserData(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommand(int keyCode, int keyState, String[] args) {
    }
}
