/*
 * Test screen that shows four Spine skeletons side by side with their collision shapes and a label
 * of each skeleton's resource version, plus a set of spine buttons. updateView pins the skeletons
 * to x 1100, 700, 100 and 400 at y 300 every frame, updates each skeleton before its collision,
 * then runs setup on every button; renderView draws the same objects in the same order. All eight
 * skeleton and collision fields and buttons must be assigned before the first update or render,
 * since neither method checks them.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.gamemanager.Point;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;

public class SpineVersionTestView extends GameView implements AnimationEventListener
{
    public CollisionSpineRI firstCollision;
    public SpineSkeletonRI firstSkeleton;

    public CollisionSpineRI secondCollision;
    public SpineSkeletonRI secondSkeleton;

    public CollisionSpineRI thirdCollision;
    public SpineSkeletonRI thirdSkeleton;

    public CollisionSpineRI fourthCollision;
    public SpineSkeletonRI fourthSkeleton;

    public ButtonSpine[] buttons;

    @Override
    public boolean onKeyDown(int i)
    {
        return false;
    }

    @Override
    public boolean onKeyUp(int i)
    {
        return false;
    }

    @Override
    public boolean isComplete()
    {
        return false;
    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void renderView(PolygonSpriteBatch polygonSpriteBatch)
    {
        SpineSkeletonRI.draw(polygonSpriteBatch,firstSkeleton.skeletonRI);
        // Collisions are drawn with a zero offset, so shapes appear at their own coordinates.
        firstCollision.draw(polygonSpriteBatch,Point.ZERO);
        BoneRI bone=firstSkeleton.skeletonRI.getRootBone();
        // The version label sits 100 units above the root bone's world position.
        Bitmap.drawText(polygonSpriteBatch,firstSkeleton.resources.version+"",bone.getWorldX(), bone.getWorldY() + 100);

        SpineSkeletonRI.draw(polygonSpriteBatch,secondSkeleton.skeletonRI);
        secondCollision.draw(polygonSpriteBatch,Point.ZERO);
        BoneRI bone2=secondSkeleton.skeletonRI.getRootBone();
        Bitmap.drawText(polygonSpriteBatch,secondSkeleton.resources.version+"",bone2.getWorldX(), bone2.getWorldY() + 100);

        SpineSkeletonRI.draw(polygonSpriteBatch,thirdSkeleton.skeletonRI);
        thirdCollision.draw(polygonSpriteBatch,Point.ZERO);
        BoneRI bone3=thirdSkeleton.skeletonRI.getRootBone();
        Bitmap.drawText(polygonSpriteBatch,thirdSkeleton.resources.version+"",bone3.getWorldX(), bone3.getWorldY() + 100);

        SpineSkeletonRI.draw(polygonSpriteBatch,fourthSkeleton.skeletonRI);
        fourthCollision.draw(polygonSpriteBatch,Point.ZERO);
        BoneRI bone4=fourthSkeleton.skeletonRI.getRootBone();
        Bitmap.drawText(polygonSpriteBatch,fourthSkeleton.resources.version+"",bone4.getWorldX(), bone4.getWorldY() + 100);

        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].draw(polygonSpriteBatch);
        }
    }

    @Override
    public boolean onTouchDown(int i, float v, float v1)
    {
        // Only the first button whose hit test passes plays its press animation and consumes the
        // touch; a null buttons array means no touch is handled.
        for (int j = 0; buttons!=null && j < buttons.length; j++)
        {
            ButtonSpine button=buttons[j];

            if(button.hitTest(v,v1))
            {
                button.playPressAnimation();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchUp(int i, float v, float v1)
    {
        return false;
    }

    @Override
    public void updateView()
    {
        // Positions are reapplied before each update, so anything that moves a skeleton is
        // overwritten on the next frame.
        firstSkeleton.skeletonRI.setX(1100);
        firstSkeleton.skeletonRI.setY(300);
        firstSkeleton.update();
        firstCollision.update();

        secondSkeleton.skeletonRI.setX(700);
        secondSkeleton.skeletonRI.setY(300);
        secondSkeleton.update();
        secondCollision.update();

        thirdSkeleton.skeletonRI.setX(100);
        thirdSkeleton.skeletonRI.setY(300);
        thirdSkeleton.update();
        thirdCollision.update();

        fourthSkeleton.skeletonRI.setX(400);
        fourthSkeleton.skeletonRI.setY(300);
        fourthSkeleton.update();
        fourthCollision.update();

        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].setup();
        }
    }

    /**
     * Passes nulls and 0 to GameView; being protected, the constructor is reachable only from this
     * package or subclasses.
     */
    protected SpineVersionTestView()
    {
        super(null,0,null);
    }


	@Override
	public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

	}

	@Override
	public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int trackIndex)
	{

	}
}
