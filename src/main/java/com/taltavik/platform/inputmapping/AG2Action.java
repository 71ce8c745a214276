/*
 * Lists the game actions that keyboard and controller inputs can be bound to. It also has a helper
 * that returns all of them and a parser that turns stored or typed names into constants.
 */
package com.taltavik.platform.inputmapping;

public enum AG2Action {
    RIGHT,
    LEFT,
    UP,
    DOWN,
    SHOOT,
    JUMP,
    THROW,
    STOP_PLAYER,
    CHARGE_GUN,
    SELECT_GUN_1,
    SELECT_GUN_2,
    SELECT_GUN_3,
    CYCLE_GUNS,
    PAUSE;

    /**
     * Builds a new array in declaration order on every call, so a caller may change the result
     * without affecting later calls.
     */
    public static AG2Action[] getAll() {
        return new AG2Action[]{
                RIGHT,
                LEFT, UP, DOWN, SHOOT, JUMP, THROW, STOP_PLAYER,
                CHARGE_GUN, SELECT_GUN_1, SELECT_GUN_2, SELECT_GUN_3, CYCLE_GUNS, PAUSE
        };
    }

    /**
     * Matching ignores case, and s must not be null. When the text contains AG2ACTION_, the first
     * ten characters are dropped, so ag2action_jump becomes JUMP and returns JUMP. Any name that
     * matches no case returns null.
     */
    public static AG2Action parseAction(String s) {
        s = s.toUpperCase();
        if(s.contains("AG2ACTION_")) {
            s = s.substring("AG2ACTION_".length());
        }

        switch (s) {
            case "RIGHT":
                return RIGHT;
            case "LEFT":
                return LEFT;
            case "UP":
                return UP;
            case "DOWN":
                return DOWN;
            case "SHOOT":
                return SHOOT;
            case "JUMP":
                return JUMP;
            case "THROW":
                return THROW;
            case "STOP_PLAYER":
                return STOP_PLAYER;
            case "CHARGE_GUN":
                return CHARGE_GUN;
            case "SELECT_GUN_1":
                return SELECT_GUN_1;
            case "SELECT_GUN_2":
                return SELECT_GUN_2;
            case "SELECT_GUN_3":
                return SELECT_GUN_3;
            case "CYCLE_GUNS":
                return CYCLE_GUNS;
            case "PAUSE":
                return PAUSE;
            default:
                return null;
        }
    }

}
