/*
 * Loads the throw-cooldown HUD bitmaps. updateCooldown fetches the current player and turns the
 * elapsed share of that player's throw cooldown into a sweep angle in degrees. The angle is kept
 * in a static field shared by all instances.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HUDThrowCoolDown {

    public Bitmap cooldownCircle;
    public Bitmap throwIconImage;
    public Bitmap throwFrameImage;
    public Player player;
    public static float cooldownAngle;

    public HUDThrowCoolDown(){
        cooldownCircle                = new Bitmap("Images/GUI/GamePlayView/HUD/circle.png");
        throwIconImage                = new Bitmap("Images/GUI/GamePlayView/HUD/throwIcon.png");
        throwFrameImage               = new Bitmap("Images/GUI/GamePlayView/HUD/throwFrame.png");
    }

    public void updateCooldown(){
        player = ViewGameplay.playerQuery.getPlayer();
       float coolDown = player.throwCoolDown.getDuration();
       // This reduces to time / duration × 360. Example: a duration of 2 and a time of 0.5 give (1
       // − 1.5 / 2) × 360 = 90. A zero duration divides by zero.
       cooldownAngle = (1 - (player.throwCoolDown.getDuration() - player.throwCoolDown.time)/coolDown) * 360f;
    }

}
