/*
 * Translates integer key codes into AG2Action press and release calls on the controller's
 * listener, and draws two help prompts at fixed fractions of the screen. onButtonPressed and
 * onButtonReleased each switch on the code, and every branch that calls the listener checks it for
 * null first. Code 150 is handed to the inherited tapToHold instead of the listener. Codes 176 and
 * 150 also reset the second and third HUD prompts when pressed. reset only forwards onReset, and
 * the update and deallocate hooks do nothing.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.platform.inputmapping.AG2Action;

public class KeyboardController extends Controller {
    public final Point leftButtonPosition;
    public final Point rightButtonPosition;

    public KeyboardController() {
        controllerId = 1;
        // Prompt anchors scale the screen size, so the left point sits at 0.318 and the right at
        // 0.718 of screenWidth; with a screenWidth of 1000 the x positions are 318 and 718.
        leftButtonPosition = new Point(GameManager.screenWidth * 0.318f, GameManager.screenHeight * 1.1f);
        // Both anchors share one y at 1.1 times screenHeight, so a screenHeight of 800 puts each
        // at 880.
        rightButtonPosition = new Point(GameManager.screenWidth * 0.718f, GameManager.screenHeight * 1.1f);
    }

    @Override
    public void onButtonPressed(int button) {
        // Codes with no case fall to default and are ignored, and with no listener attached every
        // listener branch silently drops its input.
        switch (button) {
            case 114:
                if (listener != null)
                    listener.onActionPressed(AG2Action.UP);
                break;
            case 116:
                if (listener != null)
                    listener.onActionPressed(AG2Action.LEFT);
                break;
            case 104:
                if (listener != null)
                    listener.onActionPressed(AG2Action.SELECT_GUN_1);
                break;
            case 105:
                if (listener != null)
                    listener.onActionPressed(AG2Action.SELECT_GUN_2);
                break;
            case 106:
                if (listener != null)
                    listener.onActionPressed(AG2Action.SELECT_GUN_3);
                break;
            case 175:
                if (listener != null)
                    listener.onActionPressed(AG2Action.CYCLE_GUNS);
                break;
            case 115:
                if (listener != null)
                    listener.onActionPressed(AG2Action.DOWN);
                break;
            case 117:
                if (listener != null)
                    listener.onActionPressed(AG2Action.RIGHT);
                break;
            case 176:
                // The second HUD prompt is reset before the jump is forwarded, and this happens
                // even when no listener is attached.
                HUDHelpPrompts.resetSecondPrompt();
                if (listener != null)
                    listener.onActionPressed(AG2Action.JUMP);
                break;
            case 150:
                // Code 150 never reaches the listener from here; it resets the third prompt and
                // then goes to tapToHold.tap.
                HUDHelpPrompts.resetThirdPrompt();
                tapToHold.tap();
                break;

            case 155:
                if (listener != null)
                    listener.onActionPressed(AG2Action.THROW);
                break;

            case 179:
                if (listener != null)
                    listener.onActionPressed(AG2Action.STOP_PLAYER);
                break;

            case 131:
                if (listener != null)
                    listener.onActionPressed(AG2Action.PAUSE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onButtonReleased(int button) {
        switch (button) {
            case 114:
                if (listener != null)
                    listener.onActionReleased(AG2Action.UP);
                break;
            case 116:
                if (listener != null)
                    listener.onActionReleased(AG2Action.LEFT);
                break;
            case 104:
                if (listener != null)
                    listener.onActionReleased(AG2Action.SELECT_GUN_1);
            case 105:
                if (listener != null)
                    listener.onActionReleased(AG2Action.SELECT_GUN_2);
            case 106:
                if (listener != null)
                    listener.onActionReleased(AG2Action.SELECT_GUN_3);
                break;
            case 175:
                if (listener != null)
                    listener.onActionReleased(AG2Action.CYCLE_GUNS);
                break;
            case 115:
                if (listener != null)
                    listener.onActionReleased(AG2Action.DOWN);
                break;
            case 117:
                if (listener != null)
                    listener.onActionReleased(AG2Action.RIGHT);
                break;
            case 176:
                if (listener != null)
                    listener.onActionReleased(AG2Action.JUMP);
                break;
            case 150:
                // Code 150 release goes to tapToHold as well, which pairs with the tap call made
                // on press.
                tapToHold.release();
                break;

            case 155:
                if (listener != null)
                    listener.onActionReleased(AG2Action.THROW);
                break;
            // Code 125 appears only in the release switch, so this class sends a CHARGE_GUN
            // release but never a CHARGE_GUN press.
            case 125:
                if (listener != null)
                    listener.onActionReleased(AG2Action.CHARGE_GUN);
                break;

            case 179:
                if (listener != null)
                    listener.onActionReleased(AG2Action.STOP_PLAYER);
                break;
            default:
                break;
        }
        // Pause release is tested after the switch, where 131 falls to default, so it runs
        // whatever the switch did; on the press side, 131 is handled inside the switch.
        if (button == 131) {
            if (listener != null)
                listener.onActionReleased(AG2Action.PAUSE);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch ex) {
        // The first prompt sits at the left anchor and the third at the right, and this controller
        // never draws the second prompt.
        HUDHelpPrompts.drawFirstPrompt(ex, leftButtonPosition);
        HUDHelpPrompts.drawThirdPrompt(ex, rightButtonPosition);
    }


    @Override
    public void deallocate() {
    }

    @Override
    public void reset() {
        // Only the listener is told, because this class keeps no pressed state of its own to
        // clear.
        if (listener != null)
            listener.onReset();
    }

    @Override
    public void onUpdate() {
    }
}
