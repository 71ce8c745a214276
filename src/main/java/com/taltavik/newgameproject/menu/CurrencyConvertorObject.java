/*
 * Runs a currency exchange panel drawn from a Spine skeleton. A touch picks a bounding-box
 * attachment and starts that button's press animation, and only when the animation completes does
 * animationStateComplete change exchangeCount, perform the exchange, or start the closing
 * animation. initialize must run before update or paintOnGUI, because it creates the skeleton,
 * collision shape and bones they use. exchangeCount units of currency 0 become exchangeCount ×
 * exchangeRate units of currency 1, and paintOnGUI previews both resulting balances from the same
 * count. The font is static and shared by all instances: initialize loads it when it is null, and
 * deallocate disposes it.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class CurrencyConvertorObject extends Entity {

    /**
     * Animation ids are hashes of the animation names, and animationStateComplete compares the
     * completed animation index against them.
     */
    public static final int exchangePressId = PlatformService.hashString("exchange_press");
    public static final int crossPressId = PlatformService.hashString("cross_press");
    public static final int minusPressId = PlatformService.hashString("minus_press");
    public static final int panelIdleId = PlatformService.hashString("panel_idle");
    public static final int panelInId = PlatformService.hashString("panel_in");
    public static final int panelOutId = PlatformService.hashString("panel_out");
    public static final int plusPressId = PlatformService.hashString("plus_press");
    public CollisionSpine collisionSpine;
    public Bone totalBone;
    public Bone countBone;
    public Bone remainingBone;
    public Bone resultBone;
    public Bone messageBone;
    public GUIGameView gameView;
    public Bitmap background;
    public SpineSkeleton skeleton;
    /**
     * Number of currency-0 units queued for exchange; the plus and minus handlers keep it between
     * 0 and the currency-0 balance.
     */
    public int exchangeCount;
    public String message = "AFTER EXCHANGE YOU WILL HAVE:";
    public static GameFont font;
    /**
     * Currency-1 units credited for each currency-0 unit spent.
     */
    public int exchangeRate = 250;

    /**
     * Disposes the shared font once for all instances; the null check makes repeated calls
     * harmless.
     */
    public static void _deallocateStatic() {
        if (font != null)
            font.dispose();
        font = null;
    }

    public static void _initStatic() {
        font = null;
    }

    public final void exchange() {
        SoundManager.playSoundSimple(153, false);

        // Spends currency 0 and credits currency 1 at the exchange rate
        PlayerWallet.spendCurrency(exchangeCount, 0);
        // This must run before the reset below, because getTotalCost reads exchangeCount: with a
        // count of 3 and a rate of 250, 3 units are spent and 750 credited, then the count returns
        // to 0.
        PlayerWallet.addCurrency(getTotalCost(), 1);
        exchangeCount = 0;
    }

    public final int getTotalCost() {
        return exchangeCount * exchangeRate;
    }

    public void initialize(GUIGameView gameView) {
        // A new skeleton is built on each initialize, so every showing starts with fresh animation
        // state.
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/currencyConvertor", 0.7f));

        try {
            // Loads the shared font only when none is loaded; if loading fails, the error is
            // printed and font stays null.
            if (font == null)
                font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        exchangeCount = 0;

        // The collision shape is built from the skeleton's bounding-box attachments, which
        // handleTouchDown tests by name.
        collisionSpine = new CollisionSpine(skeleton.skeleton);

        // These bones anchor the text that paintOnGUI draws: the count, the total, the remaining
        // and resulting balances, and the message.
        countBone = skeleton.skeleton.findBone("bone7");
        totalBone = skeleton.skeleton.findBone("bone6");
        resultBone = skeleton.skeleton.findBone("bone13");
        remainingBone = skeleton.skeleton.findBone("bone14");
        messageBone = skeleton.skeleton.findBone("bone12");

        background = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");

        this.gameView = gameView;

        // Starts the opening animation; when it completes, animationStateComplete switches to the
        // idle animation.
        skeleton.playAnimation(panelInId, 1);

        // Three update steps advance the opening animation before anything is painted.
        skeleton.update();
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void animationEvent(int animationIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationIndex) {
        // Each button's effect runs here, after its press animation finishes, not at touch time.
        if (animationIndex == panelInId) {
            skeleton.playAnimation(panelIdleId, -1);
        } else if (animationIndex == plusPressId) {
            // Caps the count at the currency-0 balance: with a balance of 2 and a count of 2, 3 >
            // 2, so the count stays the same and the other sound plays.
            if (exchangeCount + 1 <= PlayerWallet.getBalance(0)) {
                SoundManager.playSoundSimple(157, false);
                exchangeCount++;
            } else {
                SoundManager.playSoundSimple(152, false);
            }
        } else if (animationIndex == minusPressId) {
            // The count never goes below 0; pressing minus at 0 only plays a sound.
            if (exchangeCount != 0) {
                SoundManager.playSoundSimple(157, false);
                exchangeCount--;
            } else {
                SoundManager.playSoundSimple(152, false);
            }
        } else if (animationIndex == exchangePressId) {
            // A count of zero gives a total of 0, so nothing is exchanged.
            if (getTotalCost() != 0) {
                exchange();
            } else {
                SoundManager.playSoundSimple(152, false);
            }
        } else if (animationIndex == crossPressId) {
            // Closing takes two stages: the cross press starts panel_out, and the completion of
            // panel_out returns to the base screen.
            skeleton.playAnimation(panelOutId, 1);
        } else if (animationIndex == panelOutId) {
            gameView.switchToBaseScreen();
        }
    }

    @Override
    public void deallocate() {
        // background serves as the loaded flag; it is nulled here, so a second call does nothing.
        if (background != null) {
            background.dispose();
            skeleton.skeletonResources.dispose();
            skeleton.atlas.dispose();
            skeleton = null;
            collisionSpine = null;
            background = null;

            // The static font is disposed as well, so the next initialize loads it again.
            font.dispose();
            font = null;
        }
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraTopLeft) {
    }

    public float textScale = 0.7f;

    @Override
    public void paintOnGUI(PolygonSpriteBatch polyBatch) {
        // Draws a full-screen overlay behind the panel.
        Bitmap.drawBitmapRotated(polyBatch, background, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);

        SpineSkeleton.drawSkeleton(polyBatch, skeleton.skeleton);

        // The count and the total are centred on their bones by subtracting half of the measured
        // width.
        font.drawSnapped(" " + exchangeCount, polyBatch, countBone.getWorldX() - font.measureWidth(exchangeCount + "") / 2,
                countBone.getWorldY() - font.getLineHeight() / 2);

        font.drawSnapped(" " + getTotalCost(), polyBatch, totalBone.getWorldX() - font.measureWidth(getTotalCost() + "") / 2,
                countBone.getWorldY() - font.getLineHeight() / 2);

        // Remaining currency 0 is right-aligned so it ends at its bone, while the resulting
        // currency-1 balance starts at its bone. For example, a balance of 10 with a count of 3
        // shows 7, and a balance of 100 with a total of 750 shows 850.
        font.drawSnapped(" " + (int) (PlayerWallet.getBalance(0) - exchangeCount), polyBatch, remainingBone.getWorldX() - font.measureWidth(" " + (int) (PlayerWallet.getBalance(0) - exchangeCount)),
                remainingBone.getWorldY() - font.getLineHeight() / 2);

        font.drawSnapped(" " + (int) (PlayerWallet.getBalance(1) + getTotalCost()), polyBatch, resultBone.getWorldX(),
                resultBone.getWorldY() - font.getLineHeight() / 2);


        // The message is drawn at textScale, so its centring offsets are scaled by the same
        // factor.
        font.draw(polyBatch, message, messageBone.getWorldX() - textScale * font.measureWidth(message) / 2, messageBone.getWorldY() - textScale * font.getLineHeight() / 2, textScale);

        collisionSpine.debugDraw(polyBatch, Point.ZERO);
    }

    public boolean disposed = false;

    /**
     * The disposed flag blocks re-entry while teardown is running, and it is cleared at the end so
     * a later call tears down again.
     */
    @Override
    public void _deallocateClass() {
        if (disposed)
            return;

        disposed = true;

        if (background != null)
            background.dispose();
        background = null;

        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;

        if (collisionSpine != null)
            collisionSpine.release();
        collisionSpine = null;

        totalBone = null;
        countBone = null;
        remainingBone = null;
        resultBone = null;
        messageBone = null;

        if (gameView != null)
            gameView.clearSubViews();
        gameView = null;

        super._deallocateClass();

        disposed = false;
    }

    @Override
    public void update() {
        // Centres the skeleton on the screen.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        // Advances the animations, including the press animations whose completion triggers the
        // button actions.
        skeleton.update();

        // The bounds follow the animated skeleton, so touch tests match what is drawn.
        if (collisionSpine != null)
            collisionSpine.updateBounds();
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Names are compared whole, ignoring case, so boundingBox1 never reaches the plain boundingBox
     * branch; a touch on any other attachment does nothing.
     */
    public void handleTouchDown(int x, int y) {
        String attachmentName = collisionSpine.getAttachmentNameAt(x, y);

        if (attachmentName.equalsIgnoreCase("boundingBox1")) {
            skeleton.playAnimation(plusPressId, 1);
        } else if (attachmentName.equalsIgnoreCase("boundingBox2")) {
            skeleton.playAnimation(minusPressId, 1);
        } else if (attachmentName.equalsIgnoreCase("boundingBox3")) {
            skeleton.playAnimation(crossPressId, 1);
        } else if (attachmentName.equalsIgnoreCase("boundingBox")) {
            skeleton.playAnimation(exchangePressId, 1);
        }
    }

    public void handleTouchUp(int x, int y) {
    }
}
