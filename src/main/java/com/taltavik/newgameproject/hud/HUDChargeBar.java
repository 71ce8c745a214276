/*
 * Draws a HUD fill bar and a frame whose width argument is scaled by the player's HP ratio. Both
 * images use displayedCharge as their alpha-like value, and that value eases toward maxCharge on
 * each update. update also eases smoothedCharge toward the player's charge, choosing a faster step
 * for large gaps. chargeTimer and maxCharge are static and reset by every constructor.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class HUDChargeBar
{
    public float smoothedCharge = 0f;
    public static Timer chargeTimer;
    public static int maxCharge;
    public Bitmap fillBar;
    public Bitmap frame;
    public GameFont font;
    public int displayedCharge;
    public Player player;

    public HUDChargeBar()
    {
            smoothedCharge = 100;

        fillBar = new Bitmap("Images/GUI/GamePlayView/HUD/fillBar.png");
        frame = new Bitmap("Images/GUI/GamePlayView/HUD/frame.png");

        font = HUDManager.boosterFont;

        maxCharge = 100;
        chargeTimer = new Timer(2);
    }

    public void release()
    {
        player=null;
        smoothedCharge = 0;
        fillBar = null;
        frame = null;
        font = null;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch)
    {

            drawBars(polygonSpriteBatch);

    }

    public final void drawBars(PolygonSpriteBatch polygonSpriteBatch)
    {
        // When this check holds, both images shift vertically by GameManager.offsetY.
        boolean onLowerEdge = Utility.isInsideCamera(9f, GameGDX.viewportOffsetX + 14.5f, fillBar.getWidth(), fillBar.getHeight());
        // The frame's width argument scales by this ratio. For example, 50 of 100 HP gives half
        // the frame width.
        final float health = (ViewGameplay.playerQuery.getPlayer().currentHP / ViewGameplay.playerQuery.getPlayer().maxHP);
        Bitmap.drawImage(polygonSpriteBatch, fillBar, 0, GameGDX.viewportOffsetX + 14.5f + (onLowerEdge ? GameManager.offsetY : 0), 0, 0, fillBar.getWidth(), fillBar.getHeight(), 255, 255, 255, displayedCharge, fillBar.getWidth() / 2, fillBar.getHeight() / 2, 0, 1, 1);

        Bitmap.drawImage(polygonSpriteBatch, frame, 9, GameGDX.viewportOffsetX + 14.5f + (fillBar.getHeight() - frame.getHeight()) / 2f + (onLowerEdge ? GameManager.offsetY : 0), 0, 0, frame.getWidth() * health, frame.getHeight(), 255, 255, 255, displayedCharge, frame.getWidth() / 2, frame.getHeight() / 2, 0, 1, 1);
    }

    public void update()
    {
        player= ViewGameplay.playerQuery.getPlayer();
        float charge = player.getCharge();
        // The step is 5 when the gap exceeds 20 and 0.5 otherwise. For example, smoothed 100 and
        // charge 40 give a gap of 60, so the value moves to 95.
        smoothedCharge = Utility.moveTowards(smoothedCharge, charge, Math.abs(charge - smoothedCharge) > 20f ? 5f : 0.5f);

            // When a running chargeTimer reports completion, maxCharge is set back to 100.
            if (chargeTimer.isRunning() && chargeTimer.advanceFrame())
            {
                maxCharge = 100;
            }
            // The lerp moves 5% of the gap per call and truncates to int. For example, from 0
            // toward 100 it goes to 5, then to 9.
            displayedCharge = (int) MathUtils.lerp(displayedCharge, maxCharge, 0.05f);
    }


}
