/*
 * Replays recorded frames by drawing each object's name, a coloured square and its Spine skeleton
 * at the stored position and scale. Each renderGame call advances frameIndex and picks a frame by
 * dividing it by 60 / playbackSpeed. Once frameIndex is past the last frame, it puts previousView
 * back as the current view. Skins come from skinsByName, looked up by a name taken from the
 * skeleton path, with RecordedObjectSkin.defaultSkin as the fallback.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import java.util.Map;

public class GameplayRecordingPlayerView extends GameView {
    public ArrayList frames;

    @Override
    public void initialize() {
    }

    public int frameIndex;
    public int playbackSpeed;

    @Override
    public void renderGame(PolygonSpriteBatch spriteBatch, float alpha) {
        Bitmap.clearColorBuffer();

        frameIndex++;

        // playbackSpeed must be 1 to 60, or the integer divisor 60 / playbackSpeed is zero and
        // this line throws. With a speed of 10 the divisor is 6, so frameIndex 1 to 5 shows frame
        // 0 and frameIndex 6 to 11 shows frame 1.
        if (frameIndex / (60 / playbackSpeed) >= frames.size()) {
            restorePreviousView();
            return;
        }

        FrameData frame = (FrameData) frames.get(frameIndex / (60 / playbackSpeed));
        for (int i = 0; i < frame.objects.size(); ++i) {
            ObjectFrameData objData = (ObjectFrameData) frame.objects.get(i);
            Point position = objData.position;
            Point scale = objData.scale;
            String skeletonPath = objData.header.skeletonPath;
            // The name is the last path segment once "/skeleton.skel" is removed:
            // "chars/P1/skeleton.skel" gives "P1", the key PlayerSkinMap fills.
            skeletonPath = skeletonPath.replace("/skeleton.skel", "");
            String name =skeletonPath.substring(skeletonPath.lastIndexOf("/")+1 );
            RecordedObjectSkin skin = RecordedObjectSkin.defaultSkin;
            if (skinsByName.get(name) != null) {
                skin = (RecordedObjectSkin) skinsByName.get(name);
            }
            final boolean drawName = skin.showName;
            if (drawName) {
                Bitmap.drawTextScaledWithColor(spriteBatch, name, position.x, position.y, skin.textColor, skin.textScale);
            }
            int size = skin.size;
            Bitmap.drawPixelColored(spriteBatch, position.x, position.y, size, size, skin.color);

            // The header's skeleton is moved and scaled to this object's record before update and
            // drawing, so each frame overwrites the pose of the previous one.
            objData.header.skeleton.skeleton.setX(position.x);
            objData.header.skeleton.skeleton.setY(position.y);
            objData.header.skeleton.skeleton.getRootBone().setScale(scale.x, scale.y);
            objData.header.skeleton.update();
            SpineSkeleton.drawSkeleton(spriteBatch, objData.header.skeleton.skeleton);
        }
    }

    @Override
    public void render3D(ModelBatch batch) {
    }

    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void deallocate() {
    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onTouchDown(int pX, int pY, int pointer) {

    }

    @Override
    public void onTouchDragged(int pX, int pY, int pointer) {

    }

    @Override
    public void onTouchUp(int pX, int pY, int pointer) {

    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTextInput(int controllerInstanceId, String eventName) {

    }

    @Override
    public void onCommand(int commandInstanceId, int commandId, String[] arguments) {

    }

    @Override
    public void onPointerDown(int pX, int pY) {

    }

    @Override
    public void onPointerUp(int pX, int pY) {

    }

    @Override
    public void onPointerMoved(int pX, int pY) {

    }

    public Map skinsByName;

    public GameView previousView;

    public void restorePreviousView() {
        // Writes the static current view directly.
        GameManager.currentView = previousView;
    }
}
