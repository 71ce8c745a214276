/*
 * Holds one decoration set's parameters, read from a settings JSON, and the spawn positions
 * computed from terrain. Rotation, scale, amount and draw order are read as "min_max" ranges, and
 * one random value is drawn from each when the object is built. Because each parser catches its
 * own exceptions, a missing or malformed key leaves that field at its default. placeAlongTerrain
 * or placeAlongWalls fills positions in screen space. createEntities then uses up those positions
 * and writes the current spawn point into position.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

class DecoratorSettings {

    /**
     * Set by createEntities before each spawn and read by the entity builders.
     */
    public Point position;

    public String[] ignoredColliders;

    public float rotation = 0;
    public float rotationMin;
    public float rotationMax;

    public boolean aboveTerrain;
    public boolean attachFromBottom;
    public boolean ignoreTerrainRotation;

    public float attachInGroupsMin;
    public float attachInGroupsMax;

    public float halfDistance;
    public float distance;

    /**
     * Stored as fractions of the decoration's width and height, read from percentages.
     */
    public float offsetX;
    public float offsetY;

    public float amount;

    public float drawOrderMin;
    public float drawOrderMax;
    public float drawOrder;

    public float scale = 1f;
    public float scaleMin;
    public float scaleMax;

    //Boss Level
    public boolean bossLevel;
    public boolean encapsulate;
    public boolean topLeft;
    public boolean topRight;
    public Color tint;
    /**
     * A raw list of Points in screen space, rebuilt by each placement call and emptied by
     * createEntities.
     */
    public ArrayList positions;


    /**
     * settingText is accepted but not read. Missing aboveTerrain or attachFromBottom throws into
     * the outer catch, which also skips the ignoreTerrainRotation and boss-level parsing after it.
     */
    public DecoratorSettings(String settingText, JsonValue settingsValue) {
        try {
            parseRotation(settingsValue);
            parseTintColor(settingsValue);
            parseIgnoredColliders(settingsValue);
            parsePositionOffset(settingsValue);
            parseScale(settingsValue);
            parseAmount(settingsValue);
            parseDistance(settingsValue);
            parseAttachInGroups(settingsValue);
            parseDrawOrder(settingsValue);

            aboveTerrain = Boolean.parseBoolean(settingsValue.get("aboveTerrain").asString());
            attachFromBottom = Boolean.parseBoolean(settingsValue.get("attachFromBottom").asString());

            if (settingsValue.get("ignoreTerrainRotation") != null) {
                ignoreTerrainRotation = Boolean.parseBoolean(settingsValue.get("ignoreTerrainRotation").asString());
            }

            parseBossLevel(settingsValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every edge of each terrain polygon in screen space, closing the last vertex back to
     * the first. A polygon whose layer name contains any ignored entry is skipped. Roughly
     * horizontal edges get evenly spaced candidates, kept only when a probe point next to them
     * falls outside the polygon.
     */
    public void placeAlongTerrain(ArrayList<CollisionPoly> terrainPolys) {
        positions = new ArrayList();

        for (int i = 0; i < terrainPolys.size(); i++) {
            CollisionPoly terrain = terrainPolys.get(i);

            //Check if collision tag allowed
            boolean valid = false;
            for (String name : ignoredColliders)
                if (terrain.layerName.contains(name)) valid = true;

            if (valid) continue;

            // All candidates from one polygon share its matching entity's depth as their z value.
            float z = getEntityDepth(terrain);

            for (int k = 0; k < terrain.vertices.length; k++) {
                Point first = new Point(
                        Utility.worldToScreenX(terrain.position[0] + terrain.vertices[k].x),
                        Utility.worldToScreenY(terrain.position[1] + terrain.vertices[k].y),
                        terrain.position[2]
                );

                Point second;
                if (k == terrain.vertices.length - 1)
                    second = new Point(
                            Utility.worldToScreenX(terrain.position[0] + terrain.vertices[0].x),
                            Utility.worldToScreenY(terrain.position[1] + terrain.vertices[0].y),
                            terrain.position[2]
                    );
                else
                    second = new Point(
                            Utility.worldToScreenX(terrain.position[0] + terrain.vertices[k + 1].x),
                            Utility.worldToScreenY(terrain.position[1] + terrain.vertices[k + 1].y),
                            terrain.position[2]
                    );


                // The angle is negated because the edge is measured in screen coordinates.
                float maxAngle = -(float) (Math.atan2(second.y - first.y, second.x - first.x) * 180.0 / Math.PI);

                // Edges steeper than 45 degrees up or down are skipped, so only near-horizontal
                // edges carry decorations.
                if (maxAngle > 45 && maxAngle < 135) continue;
                if (maxAngle > 225 && maxAngle < 315) continue;
                if (maxAngle < -45 && maxAngle > -135) continue;
                if (maxAngle > -225 && maxAngle < -315) continue;

                float distance = (float) (Math.sqrt(Math.pow(second.x - first.x, 2) + Math.pow(second.y - first.y, 2)));

                float dx =  second.x - first.x;
                float dy =  second.y - first.y;

                // one candidate every 40 units along the edge
                float segments = (int) (distance / 40);

                for (int j = 1; j <= segments; j++) {
                    float xPosition = dx / segments * j;
                    float yPosition = dy / segments * j;

                    float newPositionX = Utility.screenToWorldX(first.x + xPosition);
                    // The probe is shifted by 15 screen units in y before the inside test. The
                    // stored candidate is the unshifted point.
                    float newPositionY = Utility.screenToWorldY(first.y + (yPosition) - 15);

                    if (!Utility.isPointInPolygon(newPositionX, newPositionY, terrain.vertices, terrain.position[0], terrain.position[1])) {
                        positions.add(new Point(
                                first.x + xPosition,
                                first.y + yPosition,
                                z)
                        );
                    }
                }
            }
        }
    }

    /**
     * For each polygon not matched by an ignored name, points are added down the left and then the
     * right bound, every 500 units from the top. Each step moves down before adding, so maxY 1200
     * and minY 0 give y values 700, 200 and -300. These points carry no depth value.
     */
    public void placeAlongWalls(ArrayList<CollisionPoly> terrainPolys) {
        positions = new ArrayList();

        for (int i = 0; i < terrainPolys.size(); i++) {
            CollisionPoly terrain = terrainPolys.get(i);

            //Check if collision tag allowed
            boolean valid = false;
            for (String name : ignoredColliders)
                if (terrain.layerName.contains(name)) valid = true;

            if (valid) continue;

            //Cast top Ray
            Point origin = new Point(terrain.boundsMinX, terrain.boundsMaxY);

            while (origin.y > terrain.boundsMinY) {
                origin.y -= 500;

                positions.add(
                        new Point(
                                Utility.worldToScreenX(origin.x),
                                Utility.worldToScreenY(origin.y)
                        )
                );
            }

            //Cast top Ray from the right bound
            origin = new Point(terrain.boundsMaxX, terrain.boundsMaxY);

            while (origin.y > terrain.boundsMinY) {
                origin.y -= 500;

                positions.add(
                        new Point(
                                Utility.worldToScreenX(origin.x),
                                Utility.worldToScreenY(origin.y)
                        )
                );
            }
        }
    }

    /**
     * The map name is the layer name before "_collider", and the first static entity whose name
     * contains it supplies the depth. With no match the depth is 0, and a layer name without
     * "_collider" makes the substring call throw.
     */
    public final float getEntityDepth(CollisionPoly polygon) {
        ArrayList<Entity> entities = PolygonMap.getInstance().staticEntities;

        String mapName = polygon.layerName.substring(0, polygon.layerName.indexOf("_collider"));

        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).name.contains(mapName))
                return entities.get(i).position.z;
        }
        return 0;
    }

    public final void parseAmount(JsonValue settingsValue) {
        try {
            // A value such as "3_6" gives a random amount between 3 and 6.
            String[] split = settingsValue.get("amount").asString().split("_");
            amount = PlatformService.randomFloat(Float.parseFloat(split[0]), Float.parseFloat(split[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseAttachInGroups(JsonValue settingsValue) {
        try {
            if (settingsValue.get("attachInGroups") != null) {
                // Unlike the other ranges, this one is split on a hyphen, as in "2-4". Without the
                // key, both bounds are 1, which gives single spawns.
                String[] split = settingsValue.get("attachInGroups").asString().split("-");
                attachInGroupsMin = Float.parseFloat(split[0]);
                attachInGroupsMax = Float.parseFloat(split[1]);
            } else {
                attachInGroupsMin = attachInGroupsMax = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseBossLevel(JsonValue settingsValue) {
        try {
            // Any "BossLevel" object sets bossLevel; each of its three flags is read only when
            // present.
            JsonValue bossLevelValue = settingsValue.get("BossLevel");
            if (bossLevelValue != null) {
                bossLevel = true;
                if (bossLevelValue.get("encapsulate") != null) {
                    encapsulate = Boolean.parseBoolean(bossLevelValue.get("encapsulate").asString());
                }
                if (bossLevelValue.get("topLeft") != null) {
                    topLeft = Boolean.parseBoolean(bossLevelValue.get("topLeft").asString());
                }
                if (bossLevelValue.get("topRight") != null) {
                    topRight = Boolean.parseBoolean(bossLevelValue.get("topRight").asString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseDistance(JsonValue settingsValue) {
        try {
            // Only the second number is used; "0_300" gives a distance of 300 and a halfDistance
            // of 150.
            String[] split = settingsValue.get("Distance").asString().split("_");
            halfDistance = Float.parseFloat(split[1]) / 2;
            distance = Float.parseFloat(split[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseDrawOrder(JsonValue settingsValue) {
        try {
            if (settingsValue.get("drawOrder") != null) {
                String[] split = settingsValue.get("drawOrder").asString().split("_");
                drawOrderMin = Float.parseFloat(split[0]);
                drawOrderMax = Float.parseFloat(split[1]);
                drawOrder = PlatformService.randomFloat(drawOrderMin, drawOrderMax);
            } else {
                // Without the key, the draw order and both of its bounds are 0.
                drawOrder = drawOrderMin = drawOrderMax = 0f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseIgnoredColliders(JsonValue settingsValue) {
        try {
            if (settingsValue.get("ignoredCollider") != null) {
                // A comma-separated list is matched by substring against layer names. Without the
                // key the array is empty, so the ignore loops run zero times.
                ignoredColliders = settingsValue.get("ignoredCollider").asString().split(",");
            } else {
                ignoredColliders = new String[]{};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parsePositionOffset(JsonValue settingsValue) {
        try {
            // Percentages separated by a comma; "10,-20" becomes offsets of 0.1 and -0.2.
            String[] split = settingsValue.get("positionOffset").asString().split(",");
            offsetX = Float.parseFloat(split[0]) / 100;
            offsetY = Float.parseFloat(split[1]) / 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseRotation(JsonValue settingsValue) {
        try {
            // If this key is missing or malformed, rotation stays 0.
            String[] split = settingsValue.get("rotation").asString().split("_");
            rotationMin = Float.parseFloat(split[0]);
            rotationMax = Float.parseFloat(split[1]);
            rotation = PlatformService.randomFloat(rotationMin, rotationMax);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseScale(JsonValue settingsValue) {
        try {
            String[] split = settingsValue.get("scale").asString().split("_");
            scaleMin = Float.parseFloat(split[0]);
            scaleMax = Float.parseFloat(split[1]);
            // Read as percentages; "80_120" gives a scale between 0.8 and 1.2, and the scale stays
            // 1 if the key is missing.
            scale = PlatformService.randomFloat(scaleMin, scaleMax) / 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void parseTintColor(JsonValue settingsValue) {
        try {
            if (settingsValue.get("tintColor") != null) {
                // Four comma-separated floats set the tint as red, green, blue and alpha.
                String[] split = settingsValue.get("tintColor").asString().split(",");
                tint = new Color(Float.parseFloat(split[0]), Float.parseFloat(split[1]), Float.parseFloat(split[2]), Float.parseFloat(split[3]));
            } else {
                tint = new Color(255, 255, 255, 255);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
