/*
 * Story view that plays pages of a Spine skeleton and lets the player advance with a next button
 * or leave with an exit button, by touch or through a ButtonSelector. Skeleton animation events
 * reveal the buttons, taps on next step through pageSequence, and leaving pushes view 500. The
 * game render, 3D render and game update hooks are empty; UI rendering, logic updates, touch
 * release and key input need the skeleton, buttons, selector and page sequence to be set.
 * clearSubViews disposes those resources, and deallocate runs it after stopping the skeleton's
 * sounds.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

public class ViewStory extends GameView implements AnimationEventListener {

	public Bitmap background;
	public Bitmap overlay;
	public GUIObject exitButton;
	public GUIObject nextButton;
	public DictionaryKeyValue<String, Sound> sounds;
	public ButtonSelector buttonSelector;
	public SpineSkeleton storySkeleton;
	public SkeletonResources skeletonResources;
	public int[] pageSequence;
	public int pageIndex;
	public boolean isDeallocating;


	public ViewStory() {
		
	}

	/**
	 * Resets the static story index to 0 and returns a new gameplay view.
	 */
	public static GameView createGameplayView() {
		storyIndex = 0;
		return new ViewGameplay();
	}
	
	public static int storyIndex;

	public static void clearStatics() {
	}

	@Override
	public void initialize() {
	}



	@Override
	public void renderGame(PolygonSpriteBatch spriteBatch, float dt) {
	}

	@Override
	public void render3D(ModelBatch modelBatch) {
	}

	@Override
	public void renderUI(PolygonSpriteBatch spriteBatch) {
		// The skeleton is drawn under the next and exit buttons, and the selector is drawn last.
		SpineSkeleton.drawSkeleton(spriteBatch, storySkeleton.skeleton);
		nextButton.draw(spriteBatch);
		exitButton.draw(spriteBatch);
		buttonSelector.render(spriteBatch);
	}

	@Override
	public void updateGame() {
	}

	@Override
	public void onTouchDown(int pointer, int x, int y) {
	}

	@Override
	public void onTouchDragged(int pointer, int x, int y) {
	}

	@Override
	public void onTouchUp(int pointer, int x, int y) {
		if (nextButton.contains(x, y)) {
			Game.playButtonSound();
			// On the last page the next button exits instead: with three pages, pageIndex 2 exits
			// while pageIndex 1 advances to page 2.
			if(pageIndex >= pageSequence.length - 1){
				exitToMenu();
				return;
			}
			// The next button stays hidden until an animation event on track 19 shows it again,
			// and focus moves to exit meanwhile.
			nextButton.visible = false;
			storySkeleton.playAnimation(pageSequence[++pageIndex], 1);
			buttonSelector.forceSelect(exitButton);
		} else if (exitButton.contains(x, y)) {
			Game.playButtonSound();
			exitToMenu();
		}
	}


	@Override
	public void unloadResources() {
	}

	@Override
	public void updateLogic() {
		buttonSelector.update();
		storySkeleton.update();
		// If the selection lands on the next button while it is hidden, the selection is forced
		// onto it again.
		SelectableButton currentButton = buttonSelector.getSelectedButton();
		if(currentButton == nextButton && !nextButton.visible){
			buttonSelector.forceSelect(nextButton);
		}
	}

	@Override
	public void onTextInput(int pointer, String text) {

	}

	@Override
	public void onCommand(int pointer, int value, String[] keys) {

	}

	public final void exitToMenu() {
		Game.pushView(500);
	}
	
	@Override
	public void animationEventOfSkeleton(int trackIndex, float totalDuration, String eventName) {
		// Track 19 reveals and focuses the next button and track 2 the exit button; other tracks
		// are ignored.
		if (trackIndex == 19) {
			nextButton.visible = true;
			buttonSelector.forceSelect(nextButton);
		} else if(trackIndex == 2){
			exitButton.visible  = true;
			buttonSelector.forceSelect(exitButton);
		}
	}

	@Override
	public void deallocate() {
		// Sounds are stopped first because clearSubViews disposes and nulls the skeleton.
		storySkeleton.stopAllSounds();
		clearSubViews();
		DeallocateStatic.deallocateAll();
		Deallocator.deallocate(this, null, false);
	}




	@Override
	public void clearSubViews() {
		// Guards against re-entry; each resource is disposed if present and then nulled, so a
		// second call finds nothing to release.
		if (isDeallocating) {
			return;
		}
		isDeallocating = true;
		if (storySkeleton != null) {
			storySkeleton.dispose();

		}
		storySkeleton = null;
		pageSequence = null;
		if(skeletonResources != null) {
			skeletonResources.dispose();
		}
		skeletonResources = null;
		if (background != null) {
			background.dispose();
		}
		background = null;

		if (overlay != null) {
			overlay.dispose();
		}
		overlay = null;

		if (exitButton != null) {
			exitButton.deallocate();
		}
		exitButton = null;
		if (nextButton != null) {
			nextButton.deallocate();
		}
		nextButton = null;
		if (sounds != null) {
			// Every non-null sound is unloaded before the map is cleared.
			Iterator<String> iterator = sounds.keyIterator();
			while (iterator.advance()) {
				if (sounds.get(iterator.getCurrent()) != null) {
					sounds.get(iterator.getCurrent()).unload();
				}
			}
			sounds.clear();
		}
		sounds = null;
		isDeallocating = false;
	}


	@Override
	public void onNamedEvent(String namedEvent) {

	}

	@Override
	public void onNamedAction(String label) {

	}

	@Override
	public void onPointerDown(int pointer, int altPointer) {

	}

	@Override
	public void onPointerUp(int keyCode, int state) {
		// Key input is forwarded to the selector; key code 118 also sends a drag at the selected
		// button's screen position, which this view ignores.
		if (buttonSelector != null) {
			buttonSelector.onKeyPressed(keyCode);
			if (keyCode == 118) {
				if (buttonSelector.getSelectedButton() != null) {
					onTouchDragged(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
				}
			}
		}
	}

	@Override
	public void onPointerMoved(int keyCode, int state) {
		// On release, key code 118 acts as a touch release at the selected button's position, so
		// it triggers next or exit the same way a tap does.
		if (buttonSelector != null) {
			buttonSelector.onKeyReleased(keyCode);
			if (keyCode == 118) {
				if (buttonSelector.getSelectedButton() != null) {
					onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
				}
			}
		}
	}

	@Override
	public void animationStateCompleteOfSkeleton(int trackIndex) {

	}

	@Override
	public void animationInterruptedOfSkeleton(int trackIndex,
											   int loopCount) {
		
	}

}
