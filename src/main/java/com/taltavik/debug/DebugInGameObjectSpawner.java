/*
 * Creates a game object at runtime from a name, placed at the world point converted from the game
 * width and height, plus the given offsets.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.platform.PlatformService;

public class DebugInGameObjectSpawner {


    public static void spawnObject(int offsetX, int offsetY, String name){

        float x = Debug.toWorldX(GameManager.getGameWidth());
        float y = Debug.toWorldY(GameManager.getGameHeight());
        String time = PlatformService.getCurrentTime()+"";

        // five digits from the middle of the current time make the new object's name unique
        String timeDigits = time.substring(time.length()/2 , time.length()/2 + 5);

        // The last four characters of the name are replaced by the time digits, so the name needs
        // at least four characters and the time string at least ten.
        new EntityCreatorAlphaGuns2().createGameObjectOnRuntime(PolygonMap.getInstance(),name.substring(0,name.length()-4)+ timeDigits,  x+offsetX ,  y+offsetY);

    }
}
