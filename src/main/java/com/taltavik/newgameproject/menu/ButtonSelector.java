/*
 * Moves a single keyboard focus across a list of selectable buttons. Keycodes 114 to 117 act as
 * direction keys that move the selection to the nearest eligible on-screen button in that
 * direction, and keycode 118 presses and then releases it. Buttons come in through several add
 * methods into a lazily created list. priorityButtons, filled by addButtonsFromList, limits which
 * buttons qualify while any of them is on screen. update drives the pulse drawn around the
 * selection and advances inputTimer, and onIdleUpdate drops the selection once that timer has
 * stopped. Input, update and render are skipped while paused or while GameManager.active is true.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

import java.util.ListIterator;

public class ButtonSelector {
    /**
     * Static, so the selection is shared by every ButtonSelector. clearSelected drops the
     * reference without calling setSelected(false) on the button.
     */
    public static SelectableButton selected;
    public boolean inactive;
    public boolean disposing = false;
    /**
     * Started on each direction key release and by forceSelect. While it runs, onIdleUpdate keeps
     * the selection.
     */
    public Timer inputTimer = new Timer(0.1f);
    /**
     * Sine of pulseAngle, so it stays within -1 to 1; render scales the corners by 1 + 0.1 × this
     * value.
     */
    public float pulseScale;

    public static void clearSelected() {
        selected = null;
    }

    public void onKeyPressed(int keycode) {
        if (!inactive && selected != null && !GameManager.active) {
            // Only the press happens here; release is sent from onKeyReleased for the same
            // keycode.
            if (keycode == 118) {
                selected.press();
            }
        }
    }

    public void onKeyReleased(int keycode) {
        if (!inactive) {
            if (!GameManager.active) {
                switch (keycode) {
                    case 117:
                    case 116:
                    case 114:
                    case 115:
                        // The timer starts before the move so that the next idle update does not
                        // clear the new selection.
                        inputTimer.start();
                        selectNearest(keycode);
                        if (selected != null) {
                            // The position of the new selection is passed to
                            // GameManager.onScreenResize.
                            GameManager.onScreenResize(selected.getX(), selected.getY());
                        }
                        break;
                    case 118:
                        if (selected != null) {
                            selected.release();
                            return;
                        }
                        break;
                    default:
                        return;
                }
            }
        }
    }

    public void onIdleUpdate(int x, int y) {
        if (!inactive) {
            if (!GameManager.active) {
                if (!inputTimer.isRunning()) {
                    deselect();
                }
            }
        }
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (!inactive && !GameManager.active) {
            if (selected != null) {
                // The corners pulse between 0.9× and 1.1× the button size, e.g. pulseScale 1 gives
                // 1.1× height and width.
                Bitmap.drawSelectionCorners(polygonSpriteBatch, selected.getX(), selected.getY(), selected.getHeight() * (pulseScale * 0.1f + 1.0f), selected.getWidth() * (pulseScale * 0.1f + 1.0f));
            }
        }
    }

    public void removeButton(SelectableButton bb) {
        if (buttons == null) {
            return;
        }
        buttons.remove(bb);
    }

    public void removeButtons(ArrayList toRemove) {
        if (buttons == null) {
            return;
        }
        for (int i = 0; i < toRemove.size(); i++) {
            removeButtonByName(((String)toRemove.get(i)));
        }
    }

    public void removeButtonByName(String name) {
        // Does nothing when no button has been added yet, or after dispose.
        if (buttons == null) {
            return;
        }
        ArrayList buttonList = getButtons();
        if (buttonList == null) {
            return;
        }
        for (Iterator iterator = buttonList.iterator(); iterator.advance(); ) {
            SelectableButton temp = (SelectableButton) iterator.getCurrent();
            String tempName;
            // Names come from Entity.name or BoundingBoxButton.getName(); other types never match.
            // Every match is removed, and name must not be null.
            if (temp instanceof Entity) {
                tempName = ((Entity) temp).name;
            } else if (temp instanceof BoundingBoxButton) {
                tempName = ((BoundingBoxButton) temp).getName();
            } else {
                tempName = null;
            }
            if (name.equals(tempName)) {
                iterator.remove();
            }
        }
    }

    public final void setSelected(SelectableButton next) {
        // Deselecting first keeps only one button flagged as selected. Passing null just clears
        // the selection, and resetting pulseAngle restarts the pulse.
        deselect();
        if (next != null) {
            selected = next;
            selected.setSelected(true);
            selected.setAlpha(1.0f);
            pulseAngle = 0.0f;
        }
    }

    public void update() {
        if (!inactive) {
            if (!GameManager.active) {
                if (selected != null) {
                    // Adds 5 degrees per update and wraps to 1 after passing 360, so one cycle
                    // takes about 72 updates.
                    pulseAngle += 5.0f;
                    if (pulseAngle > 360.0f) {
                        pulseAngle = 1.0f;
                    }
                    pulseScale = Utility.sinDegrees(pulseAngle);
                }
                // The timer stops once advanceFrame reports that it has finished.
                if (inputTimer.advanceFrame()) {
                    inputTimer.stop();
                }
            }
        }
    }

    public void dispose() {
        // The flag stops a nested call from running the teardown twice. Afterwards buttons is
        // null, and any add method creates a fresh list.
        if (disposing) {
            return;
        }
        disposing = true;
        if (priorityButtons != null) {
            priorityButtons = null;
        }
        if (buttons != null) {
            buttons.clear();
        }
        buttons = null;
        if (inputTimer != null) {
            inputTimer.clearDead();
        }
        inputTimer = null;
        disposing = false;
    }

    public void addGuiObject(GUIObject o) {
        if (buttons == null) {
            buttons = new ArrayList();
        }
        buttons.add(o);
    }

    public void addBoundingBoxes(CollisionSpine cs, boolean preferFirst) {
        if (buttons == null) {
            buttons = new ArrayList();
        }
        for (Object a : BoundingBoxButton.listBoxes(cs).list) {

            if (a instanceof BoundingBoxButton) {
                BoundingBoxButton ba = (BoundingBoxButton) a;
                buttons.add(ba);

                // Every on-screen box that is not yet selected is selected in turn, so the last
                // such box in list order ends up selected.
                if (preferFirst && !ba.isSelected() && isOnScreen(ba)) {
                    setSelected(ba);
                }
            }
        }
    }

    public void addSelectableButton(SelectableButton bb, boolean preferFirst) {
        if (buttons == null) {
            buttons = new ArrayList();
        }

        buttons.add(bb);

        if (preferFirst) {
            setSelected(bb);
        }
    }

    public void addGuiButton(GUIButtonAbstract button) {
        if (buttons == null) {
            buttons = new ArrayList();
        }

        buttons.add(button);
    }

    public void addButtons(ArrayList bbs) {
        if (buttons == null) {
            buttons = new ArrayList();
        }
        for (int i = 0; i < bbs.size(); i++) {
            buttons.add(bbs.get(i));
        }
    }

    public void addButtonsFromList(LinkedList l) {
        if (buttons == null) {
            buttons = new ArrayList();
        }

        ListIterator iterator = l.listIterator();
        while (iterator.hasNext()) {
            GUIButtonAbstract gb = (GUIButtonAbstract) iterator.next();
            // Buttons marked for removal are not added to buttons, but the selection and priority
            // steps below still run for them.
            if (!gb.shouldRemove()) {
                buttons.add(gb);
            }
            // Each on-screen button is selected in turn, so the last one on screen ends up
            // selected.
            if (isOnScreen(gb)) {
                setSelected(gb);
            }
            // A button that reports itself selected here joins priorityButtons, which isEligible
            // then uses to limit later moves.
            if (gb.isSelected()) {
                if (priorityButtons == null) {
                    priorityButtons = new ArrayList();
                }
                priorityButtons.add(gb);
            }
        }
    }

    public void addDialogButtons(DialogBoxButton[] bb) {
        if (buttons == null) {
            buttons = new ArrayList();
        }

        for (int i = 0; i < bb.length; i++) {
            buttons.add(bb[i]);

        }

        // bb must be non-empty; the first dialog button takes the selection.
        setSelected(bb[0]);
    }

    public void enableBoundingBoxes(CollisionSpine cs) {
        if (buttons == null) {
            buttons = new ArrayList();
        }

        for (Object a : BoundingBoxButton.listBoxes(cs).list) {

            if (a instanceof BoundingBoxButton) {
                BoundingBoxButton ba = (BoundingBoxButton) a;
                // Enables and registers the boxes without changing the selection.
                ba.enabled = true;
                buttons.add(ba);
            }
        }
    }

    public static boolean isOnScreen(SelectableButton button) {
        if (button.isVisible()) {
            return false;
        }
        // The bounds are checked with strict comparisons, e.g. x = -5 passes and x = -10 fails.
        float x = button.getX();
        float y = button.getY();
        // Screen bounds, with a 10-unit margin on each side.
        return x > -10 && x < ((float) GameManager.screenWidth + 10)
                && y > -10 && y < ((float) GameManager.screenHeight + 10);
    }

    public final boolean allButtonsHidden() {
        // Needs a non-null priorityButtons; the result is true only if every priority button
        // reports isVisible().
        for (int i = 0; i < priorityButtons.size(); i++) {
            if (!((SelectableButton) priorityButtons.get(i)).isVisible()) {
                return false;
            }
        }

        return true;
    }

    public final double getFirstVisibleOffset() {
        // Returns the scale of the first on-screen priority button, or 0 when none is on screen.
        for (int i = 0; i < priorityButtons.size(); i++) {
            if (isOnScreen((SelectableButton) priorityButtons.get(i))) {
                return ((SelectableButton) priorityButtons.get(i)).getScale();
            }
        }
        return 0;
    }

    public void selectNearest(int keycode) {
        SelectableButton next;
        if (buttons == null) {
            buttons = new ArrayList();
        }

        // If no candidate turns up, next stays as the current selection, and setSelected
        // re-selects it, which restarts the pulse.
        next = selected;
        boolean found = false;
        int widenStep = 0;
        // Each pass widens the direction cone until a candidate is found
        while (!found) {
            Iterator a = buttons.iterator();

            Point current = new Point();
            Point candidate = new Point();
            float lowest = Float.MAX_VALUE;

            // Among the candidates in a pass, the one closest to the current selection wins, or
            // the one closest to the screen centre when nothing is selected.
            while (a.advance()) {
                SelectableButton ba = (SelectableButton) a.getCurrent();
                if (isInKeyDirection(ba, selected, keycode, widenStep)
                        && isOnScreen(ba)
                        && isEligible(ba)
                        && !ba.isSelected()) {
                    if (selected != null) {
                        current.x = selected.getX();
                        current.y = selected.getY();
                    } else {
                        current.x = GameManager.screenWidth / 2;
                        current.y = GameManager.screenHeight / 2;
                    }
                    candidate.x = ba.getX();
                    candidate.y = ba.getY();

                    float temp = Utility.distanceBetween(candidate, current);
                    if (temp < lowest) {
                        lowest = temp;
                        next = ba;
                        found = true;
                    }
                }

            }
            // Passes run for widenStep 0 through 5, six at most. By the last pass each side of a
            // 70-degree sector has grown by 50 degrees, making it 170 degrees.
            if (widenStep > 4) {
                break;
            }
            widenStep++;
        }

        setSelected(next);
    }

    public final boolean isEligible(SelectableButton ba) {
        // With no priority buttons, none hidden, or none on screen, every button qualifies.
        // Otherwise a button must be enabled and have a larger scale than the first on-screen
        // priority button.
        if (priorityButtons == null) {
            return true;
        }
        if (allButtonsHidden()) {
            return true;
        }
        if (!anyOnScreen(priorityButtons)) {
            return true;
        }
        if (ba.isEnabled()) {
            if (ba.getScale() > getFirstVisibleOffset()) {
                return true;
            }
        }
        return false;
    }

    public static boolean anyOnScreen(ArrayList buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            if (isOnScreen((SelectableButton) buttons.get(i))) {
                return true;
            }
        }
        return false;
    }

    // Checks whether ba lies in the angular sector of the pressed direction key, widened by widenStep
    public static boolean isInKeyDirection(SelectableButton ba, SelectableButton selected, int keycode, int widenStep) {
        float fromX;
        float fromY;
        if (selected != null) {
            fromX = selected.getX();
            fromY = selected.getY();
        } else {
            fromX = (float) (GameManager.screenWidth / 2);
            fromY = (float) (GameManager.screenHeight / 2);
        }
        float angle;

        // The current selection is never its own candidate.
        if (selected == ba) {
            return false;
        }

        // Angles come from Utility.negatedAngle between the origin and the button, normalized.
        // Keycodes other than 114 to 117 match nothing.
        switch (keycode) {
            case 115:
                angle = Utility.normalizeAngle((float) Utility.negatedAngle(fromX, fromY, ba.getX(), ba.getY()));
                // Base sectors are 70 degrees wide, e.g. 235 to 305. At widenStep 2 this becomes
                // 215 to 325.
                return angle >= 235.0f - (((float) widenStep) * 10.0f) && angle < 305.0f + (((float) widenStep) * 10.0f);
            case 116:
                angle = Utility.normalizeAngle((float) Utility.negatedAngle(fromX, fromY, ba.getX(), ba.getY()));
                return angle >= 145.0f - (((float) widenStep) * 10.0f) && angle < 215.0f + (((float) widenStep) * 10.0f);
            case 117:
                angle = Utility.normalizeAngle((float) Utility.negatedAngle(fromX, fromY, ba.getX(), ba.getY()));
                // This sector wraps around 0 degrees, e.g. at widenStep 1 it accepts angles below
                // 45 or above 315.
                return angle < 35.0f + (((float) widenStep) * 10.0f) || angle > 325.0f - (((float) widenStep) * 10.0f);
            case 114:
                angle = Utility.normalizeAngle((float) Utility.negatedAngle(fromX, fromY, ba.getX(), ba.getY()));
                return angle >= 55.0f - (((float) widenStep) * 10.0f) && angle < 125.0f + (((float) widenStep) * 10.0f);
        }
        return false;
    }

    public void deselect() {
        // Clears the button's own selected flag as well as the shared reference.
        if (selected != null) {
            selected.setSelected(false);
            selected = null;
        }
    }

    public void pause() {
        inactive = true;
    }

    public void resume() {
        inactive = false;
    }

    public void forceSelect(SelectableButton button) {
        setSelected(button);
        if (button != null) {
            // A non-null button has its position sent to GameManager.onScreenResize, and the timer
            // starts so that idle updates keep it selected.
            GameManager.onScreenResize(selected.getX(), selected.getY());
            inputTimer.start();
        } else {
            Debug.logInfo("forceSetSelectableButton null");
        }
    }

    public void selectByName(String name) {
        // Fails quietly when no button matches: forceSelect(null) only clears the selection and
        // logs.
        forceSelect(getButtonByName(name));
    }

    public ArrayList getPriorityButtons() {
        return priorityButtons;
    }

    public SelectableButton getButtonByName(String name) {
        String tempName;
        ArrayList buttonList = getButtons();
        if (buttonList == null) {
            return null;
        }
        Iterator iterator = buttonList.iterator();
        while (iterator.advance()) {
            SelectableButton temp = (SelectableButton) iterator.getCurrent();
            // A LevelSelectArea is named by its toString(), even if it is also an Entity, because
            // this branch is checked first. The first match is returned.
            if(temp instanceof LevelSelectArea) {
                tempName = temp.toString();
            } else if (temp instanceof Entity) {
                tempName = ((Entity) temp).name;
            } else if (temp instanceof BoundingBoxButton) {
                tempName = ((BoundingBoxButton) temp).getName();
            } else {
                tempName = null;
            }
            if (name.equals(tempName)) {
                return temp;
            }
        }
        return null;
    }

    public ArrayList getButtons() {
        return buttons;
    }

    public SelectableButton getSelectedButton() {
        // Returns null while paused, even if a button is still selected.
        if (!inactive) {
            return selected;
        }
        return null;
    }

    /**
     * Null until addButtonsFromList finds a selected button, and dispose sets it back to null;
     * isEligible treats null as no restriction.
     */
    public ArrayList priorityButtons;
    public ArrayList buttons;
    public float pulseAngle;
}
