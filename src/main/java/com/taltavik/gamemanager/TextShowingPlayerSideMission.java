/*
 * Draws a mission goal line for the selected level area and toggles the visibility of its child
 * entities. Each paint decides from the current game mode and the selected area's mission whether
 * to show anything; when shown it passes a goal string to textBox, refreshes the two reward texts,
 * unhides children and draws the laid-out rows, otherwise it hides every child. The reward texts
 * are resolved in onCreatedAllObjects, so paint relies on that having run.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.shop.Time;

import java.io.IOException;

public class TextShowingPlayerSideMission extends DecorationImage {



    public GameFont font;
    public TextBox textBox;

    public boolean deallocating = false;

    public DecorationText valueText;
    public DecorationText secondValueText;

    public TextShowingPlayerSideMission(EntityMapInfo eme) {
        super(eme);
        try {
            font = new GameFont("fonts/dialogueBoxFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Uses the layout constructor with modes 1 and 1, scale 0.8, a width of 1.3 times the
        // texture width and row spacing of 20% of the font's line height.
        textBox = new TextBox(font, (int)(texture.getWidth()*1.3f),("Goal: Compelete 30 waves \n in 5 mins").toUpperCase(), 1, 1, 0.8f, (int)(font.lineHeight*0.2f), null, null);
    }

    @Override
    public void update() {

    }

    public final void hideChildren() {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                childrenList.get(i).hide = true;
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // The deallocating flag makes a re-entrant call return at once while this teardown is in
        // progress; it is cleared at the end.
        if (deallocating) {
            return;
        }
        deallocating = true;
        if(font != null){
            font.dispose();
        }
        font = null;

        if(textBox != null) {
            textBox.deallocate();
        }
        textBox = null;

        if (valueText != null) {
            valueText._deallocateClass();
        }
        valueText = null;

        if (secondValueText != null) {
            secondValueText._deallocateClass();
        }
        secondValueText = null;

        super._deallocateClass();
        deallocating = false;
    }

    public final void updateValueTexts() {
        // Rewards are shown as whole numbers truncated by the int cast; both DecorationText fields
        // must already be set.
        valueText.setText("" + (int) AreaInfo.selectedLevelArea.missionInfo.cashReward);
        secondValueText.setText("" + (int) AreaInfo.selectedLevelArea.missionInfo.goldReward);
    }


    public final void showChildren() {

        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                // Children are unhidden only when premium is unlocked, and a child carrying a
                // hideCondition attribute is left as it is.
                if(Game.premiumUnlocked) {
                    if (!(childrenList.get(i).entityMapInfo.attributes.containsKey("hideCondition") )) {
                        childrenList.get(i).hide = false;
                    }
                }
            }
        }
    }

    @Override
    public boolean isPositionInsideRect(Rect rect) {
        // Returns true for any rect, so this object counts as inside every rect it is tested
        // against.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Resolves the two reward texts by their fixed entity names once all map objects have been
        // created.
        valueText = (DecorationText)PolygonMap.entitiesByName.get("s_DecorationText.60489");
        secondValueText = (DecorationText)PolygonMap.entitiesByName.get("s_DecorationText.60492");
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraCenter) {
        // update is overridden to do nothing, so the parent's per-frame update runs from here
        // instead.
        super.update();
        GameMode currentGameMode = LevelInfo.currentGameMode;
        if(currentGameMode == null){
            hide = true;
        } else if(!currentGameMode.bossMode){
            hide = true;
        } else {
            LevelSelectArea currentArea = AreaInfo.selectedLevelArea;

            if (currentArea == null) {
                hide = true;
            } else if(!currentArea.area.selectedMissions.contains(currentArea.missionInfo)) {
                hide = true;
            } else if(AreaInfo.selectedLevelArea.missionInfo.selectedWave == -999) {
                // no mission selected
                hide = true;
            } else {
                int currentGameModeID = LevelInfo.currentGameMode.modeId;
                if (currentGameModeID == 1007) {
                    // waves within a time limit
                    textBox.setText(("Goal: Complete " + (int) (AreaInfo.selectedLevelArea.missionInfo.waves[AreaInfo.selectedLevelArea.missionInfo.selectedWave]) + " waves \n within " +Time.formatMinutes( (int)AreaInfo.selectedLevelArea.missionInfo.timers[AreaInfo.selectedLevelArea.missionInfo.selectedWave])).toUpperCase());
                    updateValueTexts();
                    hide = false;
                } else if (currentGameModeID == 1006) {
                    // waves only
                    textBox.setText(("Goal: Complete  " + (int) (AreaInfo.selectedLevelArea.missionInfo.waves[AreaInfo.selectedLevelArea.missionInfo.selectedWave]) + " waves").toUpperCase());
                    updateValueTexts();
                    hide = false;
                } else {
                    textBox.setText("Goal: Defeat Boss".toUpperCase());
                    updateValueTexts();
                    hide = false;
                }
            }
        }

        if(hide){
            hideChildren();
            return;
        }

        showChildren();
        // Draws at the entity's position relative to the camera, offset by 10 on y, in a fixed
        // opaque RGB colour at scale 1.
        textBox.drawTextLines(polygonSpriteBatch, position.x - cameraCenter.x, position.y - cameraCenter.y + 10, 1, 255, 165,0, 255);



    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }
}
