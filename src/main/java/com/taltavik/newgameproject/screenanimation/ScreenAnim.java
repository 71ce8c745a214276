/*
 * Base for frame-driven screen transitions: the owner calls update() and render() each frame, and
 * these forward to the subclass hooks only until dispose() has run release() and set disposed. A
 * subclass works as a small state machine over the integer state, which it changes through
 * setState.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class ScreenAnim {
    public int state;
    public boolean disposed;
    public boolean ready = false;
    public void reset(){
        if(ready){
            return;
        }
        ready = false;
    }
    public int getState(){
        return state;
    }
    public abstract void onStateChanged(int state);
    public abstract void onUpdate();
    public abstract void onRender(PolygonSpriteBatch polygonSpriteBatch);
    public abstract void onStart();
    public abstract void release();
    public void start(){
        onStart();
    }
    public void dispose() {
        release();
        disposed = true;
    }
    public void render(PolygonSpriteBatch polygonSpriteBatch){
        if(disposed){
            return;
        }
        onRender(polygonSpriteBatch);
    }
    /**
     * The field is assigned before the hook runs, so getState() inside onStateChanged already
     * returns the new phase.
     */
    public void setState(int state){
        this.state  = state;
        onStateChanged(state);
    }
    public void update(){
        if(disposed){
            return;
        }
        onUpdate();
    }
}
