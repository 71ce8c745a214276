/*
 * Abstract GameView that declares pointer move, pointer down, pointer up, key down and key up
 * handlers for subclasses to implement.
 */
package com.taltavik.gamemanager;

public abstract class GuiSubGameView extends GameView {
    public abstract void onPointerMoved2(int x, int y);

    public abstract boolean onPointerDown(int button, int x, int y);

    public abstract boolean onPointerUp(int button, int x, int y);

    public abstract boolean handleKeyDown(int keyCode);

    public abstract boolean handleKeyUp(int keyCode);
}
