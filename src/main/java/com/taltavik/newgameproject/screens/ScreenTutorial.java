/*
 * Runs a tutorial as a screen using the static tutorialPanel and tutorialScene, which are shared
 * by all instances. Each frame both are updated and then painted over the level map at the map's
 * camera position, so both must be set before the screen updates or draws. Once the scene's
 * animation reports loopCount -1, a key press or touch release sends event 12 to the scene and
 * switches the gameplay view to no screen.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class ScreenTutorial extends Screen {
	
	public static TutorialPanel tutorialPanel;
	public static TutorialScene tutorialScene;
    public boolean disposing = false;
    public ScreenTutorial(int id, GameView view)
    {
    	super(id,view);
    }
    
	
	@Override
	public void onTouchDown(int x, int y, int pointerIndex) {
		
	}

	/**
	 * Deallocates both objects before dropping them; clearTutorialReferences drops the references
	 * without deallocating.
	 */
	public static void disposeTutorialObjects() {
        if (tutorialPanel != null) {
            tutorialPanel._deallocateClass();
        }
        tutorialPanel = null;
        if (tutorialScene != null) {
            tutorialScene._deallocateClass();
        }
        tutorialScene = null;
	}

    public static void clearTutorialReferences() {
        tutorialPanel = null;
        tutorialScene = null;
    }
	
	@Override
	public void updateScreen() {
		tutorialPanel.update();
		tutorialScene.update();
	}

	@Override
	public void onMessage(String mName) {
		
	}

	@Override
	public void onCommand(int commandId, int value, String[] args) {

	}
	
	@Override
	public void deallocate() {
        Deallocator.deallocate(this,null,false);
	}

    @Override
    public void releaseResources() {
        // Re-entry guard, cleared afterwards so the screen can be released again later.
        if (disposing) return;
        disposing = true;
        super.releaseResources();
        disposing = false;
    }

    @Override
	public void load() {
		ControllerManager.resetAll();
		SoundManager.updateSounds();
	}

	@Override
	public void reset() {
        ControllerManager.resetAll();
        SoundManager.pauseAll();
        // The drone scene is matched by hashing its name; a drone is added only if the player owns
        // none.
        if(tutorialScene.sceneId == PlatformService.hashString("drone"))
        {
            if(PlayerInventory.getGadgetCountByName("machineGunDrone", null) == 0)
            {
                PlayerInventory.addMachineGunDrone(1, true, null);
            }
        }

	}
	
	@Override
	public void pause() {
		
	}

	@Override
	public void onKey(int eventType)
	{
		if(tutorialScene.animation.loopCount == -1)
		{
			tutorialScene.onExternalEvent(12,null);
			ViewGameplay.switchScreen(null);
		}
	}
	
	@Override
	public void onKeyRelease(int eventType) {
		
	}
	
	@Override
	public void onResume() {
		
	}
	
	@Override
	public void drawBackground(PolygonSpriteBatch polyBatch) {
		PolygonMap.getInstance().paint(polyBatch);
		tutorialPanel.paint(polyBatch, PolygonMap.getInstance().cameraPosition);
		tutorialScene.paint(polyBatch, PolygonMap.getInstance().cameraPosition);
	}
	
	@Override
	public void drawForeground(PolygonSpriteBatch polyBatch) {
		
	}
	
	@Override
	public void onTouchDrag(int x, int y, int pointerIndex) {
		
	}
	
	@Override
	public void onTouchUp(int x, int y, int pointerIndex) {
		// Unlike onKey, a touch release also resets the controllers after leaving.
		if(tutorialScene.animation.loopCount == -1)
		{
			tutorialScene.onExternalEvent(12,null);
			ViewGameplay.switchScreen(null);
			ControllerManager.resetAll();
		}
	}
}
