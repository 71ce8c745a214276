package com.taltavik.platform;

/**
 * This defines a list of actions across the game. Actions are user inputs
 * that control logic in the game.
 */
public enum Action {
    /**
     * Each constant carries a fixed key code; NO_ACTION uses -999 so it can never equal a real key
     * code.
     */
    MOVE_FORWARD(22),
    MOVE_BACKWARD(21),
    LOOK_UPWARD(19),
    JUMP(62),
    FIRE(29),
    DUCK(20),
    SELECT(37),
    SWITCHGUN(54),
    HUDMISSILE1(41),
    HUDMISSILE2(42),
    GRENADE(34),
    NO_ACTION(-999);

    public int keycode = 0;

    private Action(int keycode) {
        this.keycode = keycode;
    }

    /**
     * Returns a new array on each call, listing every constant including NO_ACTION.
     */
    public static Action[] allActions() {
        return new Action[]{
                MOVE_FORWARD,
                MOVE_BACKWARD,
                LOOK_UPWARD,
                JUMP,
                FIRE,
                DUCK,
                SELECT,
                SWITCHGUN,
                HUDMISSILE1,
                HUDMISSILE2,
                GRENADE,
                NO_ACTION
        };
    }
}
