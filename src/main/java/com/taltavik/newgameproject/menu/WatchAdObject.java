/*
 * Holds a double-cash ad button and its three images, records at construction whether any of three
 * video ad slots has a ready ad, and keeps the caller's listener and a 0.5 timer; the animation
 * callbacks do nothing.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;

public class WatchAdObject implements AnimationEventListener
{
	public Timer waitTimer;
	public GUIObject adButton;
	public Bitmap doubleCashImage;
	public Bitmap playAdImage;
	public Bitmap waitAdImage;
	public AdEventListener listener;
	public boolean adLoaded;
	public boolean isWatching = false;
	public boolean noVideoAvailable;
	public float buttonScale = 0.8f;

	public WatchAdObject(AdEventListener listener, float y)
	{
		doubleCashImage = new Bitmap("Images/GUI/watchAd/doubleCash.png");
		playAdImage = new Bitmap("Images/GUI/watchAd/playAd.png");
		waitAdImage = new Bitmap("Images/GUI/watchAd/WaitAd.png");

		// x is GameManager.screenWidth scaled by 0.675, and y is supplied by the caller.
		adButton = GUIObject.createFromBitmap(500, GameManager.screenWidth*0.675f,y, doubleCashImage);
		// Scaled to buttonScale, 0.8 by default.
		adButton.scale = buttonScale;

		// Checked once: noVideoAvailable is true only when video1, video2 and video3 all lack a
		// ready ad, and nothing in this class updates it later.
		if(AdManager.hasReadyAd("video1")||AdManager.hasReadyAd("video2")||AdManager.hasReadyAd("video3"))
		{
			noVideoAvailable = false;
		}
		else
		{
			noVideoAvailable = true;
		}
		this.listener = listener;
		adLoaded = false;
		waitTimer = new Timer(0.5f);
	}
	
	public void deallocate()
	{
		// Disposes and nulls the wait and double-cash images.
		waitAdImage.dispose();
		waitAdImage = null;
		doubleCashImage.dispose();
		doubleCashImage = null;
	}

	
	@Override
	public void animationEventOfSkeleton(int trackIndex, float totalDuration, String eventName) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int trackIndex) {

	}

	@Override
	public void animationInterruptedOfSkeleton(int trackIndex,
											   int loopCount) {
		
	}
}
