package com.taltavik.riextensions.pushmessage.mockStore;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Loads the item image and, on devices with enough RAM, the header image, but only while the item
 * still has a GUI object.
 */
class GameInfo$1 implements Runnable {

    public JsonValue jsonValue;
    public GameInfo gameInfo;

    @Override
    public void run() {
        if (gameInfo.guiObject != null) {
            try {
                gameInfo.image = new Bitmap(jsonValue.getString("image"));
                gameInfo.guiObject.bitmaps[0] = this.gameInfo.image;
                // Below the RAM threshold the header is left for loadHeaderImage to fetch on
                // demand.
                if (Utility.getTotalRam() >= GameInfo.imageQualityThreshold)
                    gameInfo.headerImage = new Bitmap(jsonValue.getString("headerImg"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
