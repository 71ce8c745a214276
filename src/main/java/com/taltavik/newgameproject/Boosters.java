/*
 * Builds one booster of a named type at the player's current position and keeps it in the static
 * current field. activateCurrent later triggers it. Map info is synthesized in code rather than
 * read from a map file.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class Boosters {
    public static BoosterParent current;
    public static BoosterParent createBooster(String type)
    {
        // Reset first, so an unrecognised type leaves current null and returns null.
        current = null;
        EntityMapInfo eI= new EntityMapInfo();
        Point pos= ViewGameplay.playerQuery.getPlayer().position;
        float x=pos.x,y=pos.y;
        DictionaryKeyValue values=new DictionaryKeyValue();
        // A random number is appended to the name, so repeated boosters of the same type get
        // different names.
        values.put("name", "BoosterVariant_" + type +"_"+  PlatformService.randomInt() );
        // Position string in the form "(x, y , 9.0)", with a fixed z of 9.
        values.put("position", "(" + x + ", " +y+" , 9.0)");
        values.put("type", "gameObject");
        values.put("mapPath", eI.lastMapPath );
        values.put("scale", "(" + 1.0f + ", " + 1.0f + ", " + 1.0f + ")");
        values.put("rotation", "(0, 0, 270)");
        eI.loadBasic( PolygonMap.getInstance(), values);
        // After loadBasic, the attributes are replaced by a dictionary holding only enableButton.
        // Boosters that look up other keys, such as AirStrikeVelocityY, therefore fall back to
        // their config.
        values = new DictionaryKeyValue();
        values.put("enableButton", "true");
        eI.attributes = values;

        // Matching ignores case. drone1 and drone2 build the same class with different IDs, and
        // any other string yields null.
        switch(type.toLowerCase()){
            case "airstrike": {
                current = new AirstrikeBooster(101010, eI);
                break;
            }
            case "magnet": {
                current = new MagnetBooster(202020, eI);
                break;
            }
            case "shield": {
                current = new ShieldBooster(303030, eI);
                break;
            }
            case "drone1": {
            current = new DroneBooster(505050, eI);
                break;
            }
            case "drone2": {
                current = new DroneBooster(606060, eI);
                break;
            }
            case "laser":
                current = new LaserBooster(404040, eI);
                break;
        }
        return current;

    }

    public static void activateCurrent()
    {
        if(current!=null)
        {
            current.activate();
        }

    }
}
