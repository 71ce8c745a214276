/*
 * Presents a run of received items one GunUnlockCard at a time, with a "Press To Claim" prompt
 * under the current card. loadCards must run before the screen is updated or drawn, because
 * updateScreen and drawForeground index cards[currentIndex] without a null check. A claim timer
 * started in the constructor blocks taps until it finishes; updateScreen advances and then stops
 * it, and nothing restarts it, so only the first card is delayed. Each later tap shows the next
 * card, and a tap on the last card closes the crate.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.SoundManager;

public class GunUnlockedByPartsScreen extends Screen {
    
    public boolean deallocating = false;
    
    /**
     * Null until loadCards fills it; currentIndex is kept inside its bounds from then on.
     */
    public GunUnlockCard cards[];

    public Timer claimTimer;
    public String claimText;
    public float claimTextScale;
    public float claimTextWidth;

    public int currentIndex;
    
    public final ViewOpenCrate crate;
    public GunUnlockedByPartsScreen(int arg0, ViewOpenCrate arg1) {
        super(arg0, arg1);
        crate = arg1;
        claimText = "Press To Claim";
        claimTextScale = 1f;
        // Measured once at scale 1 so drawForeground can centre the prompt with half this width.
        claimTextWidth = crate.font.measureWidth("Press To Claim")*claimTextScale;
        claimTimer = new Timer(0.5f);
        claimTimer.start();
    }

    @Override
    public void deallocate() {
        
    }
    
    @Override
    public void releaseResources() {
        // A nested call during release returns at once, so the timer is cleared and the superclass
        // release runs a single time per outer call.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        this.cards = null;
        if (this.claimTimer != null) {
            this.claimTimer.clearDead();
        }
        this.claimTimer = null;
        super.releaseResources();
        this.deallocating = false;
    }
    
    @Override
    public void onTouchDown(int arg0, int arg1, int arg2) {
        // Taps are ignored while the timer still runs, so an early tap cannot skip past the first
        // card.
        if(claimTimer.isRunning()){return;}
        // With three cards, taps move the index 0 to 1 to 2; the next tap reaches 3, is stepped
        // back to 2 and closes the crate instead of playing the sound.
        currentIndex++;

        // Past the last card, step back so cards[currentIndex] stays in range for updateScreen and
        // drawForeground while the crate closes.
        if(currentIndex >= cards.length)
        {
            currentIndex--;
            crate.closeCrate();
        }
        else
        {
            SoundManager.playSoundSimple(154, false);
        }
    }

    @Override
    public void updateScreen() {
        // When advanceFrame reports the timer done, stopping it here is what lets onTouchDown
        // accept taps.
        if(claimTimer.advanceFrame())
        {
            claimTimer.stop();
        }

        // Only the card on screen is animated; the others stay where they were until shown.
        cards[currentIndex].update();
    }
    @Override
    public void onMessage(String arg0) {
        
    }
    @Override
    public void onCommand(int arg0, int arg1, String[] arg2) {
        
    }

    public void loadCards(String items[],ViewOpenCrate crate)
    {
        // Replaces any earlier cards and restarts at the first one; the sound marks the first
        // card, as onTouchDown does for each following one.
        cards = new GunUnlockCard[items.length];
        for (int i = 0; i < items.length; i++) {
            cards[i] = new GunUnlockCard(items[i], crate);
        }
        currentIndex = 0;
        SoundManager.playSoundSimple(154, false);
    }

    @Override
    public void load() {
        
    }
    @Override
    public void reset() {
        
    }
    @Override
    public void pause() {
        
    }
    @Override
    public void onKey(int arg0) {
        
    }
    @Override
    public void onKeyRelease(int arg0) {
        // Releasing key code 118 acts as a tap, going through the same timer check and card
        // advance.
        if(arg0 == 118)
        {
            onTouchDown(0, 0, 0);
        }
    }
    @Override
    public void onResume() {
        
    }
    @Override
    public void drawBackground(PolygonSpriteBatch arg0) {
        
    }
    @Override
    public void drawForeground(PolygonSpriteBatch spriteBatch) {
        cards[currentIndex].paint(spriteBatch, PolygonMap.getInstance().cameraPosition);
        float x = CameraController.getCenterX() - PolygonMap.getInstance().cameraPosition.x;
        // The claim prompt sits 0.4 of GameManager.screenHeight below centre, under the item name at 0.3.
        float y = CameraController.getCenterY() + GameManager.screenHeight*0.4f - PolygonMap.getInstance().cameraPosition.y;
        // Drawn after the card so the prompt sits over it, centred the same way as the card's own
        // text.
        crate.font.drawWithColor(claimText, spriteBatch, x-claimTextWidth/2, y-crate.font.getLineHeight()/2, 255, 255, 255, 255,claimTextScale);


    }
    @Override
    public void onTouchDrag(int arg0, int arg1, int arg2) {
        
    }
    @Override
    public void onTouchUp(int arg0, int arg1, int arg2) {
        
    }
    
}
