/*
 * Parses a screen position from text such as 100,200 or 100+offset,200,1.5: the first two
 * comma-separated fields are x and y, and an optional third is a scale. A coordinate tagged with
 * offset is shifted by the viewport offset when read through getX or getY, added when it lies
 * before the screen's midpoint and subtracted otherwise.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

public class ScreenPoint {
    public float x,y;
    public boolean xOffset,yOffset;
    public float scale=1.0f;

    /**
     * Fewer than two fields throw ArrayIndexOutOfBoundsException, and non-numeric text throws
     * NumberFormatException.
     */
    public ScreenPoint(String defferedPoint) {
        String points[] =defferedPoint.split(",");
        parseX(points[0]);
        parseY(points[1]);
        if(points.length >2){
            setScale(points[2]);
        }
    }

    public float getX(){
        if(xOffset){
            if(x< GameManager.screenWidth/2.0f){
                return x+ GameGDX.viewportOffsetX;
            }else {
                return x- GameGDX.viewportOffsetX;
            }
        }
        return x;
    }

    public float getY(){
        if(yOffset){
            if(y< GameManager.screenHeight/2.0f){
                return y+ GameGDX.viewportOffsetX;
            }else {
                return y- GameGDX.viewportOffsetX;
            }
        }
        return y;
    }

    public final void setScale(String s){
        this.scale = Float.parseFloat(s);
    }

    public final void parseX(String x){
        // The flag is set for any text containing offset, but only the exact +offset suffix is
        // removed before parsing.
        if(x.contains("offset")){
            xOffset = true;
            x = x.replace("+offset","");
        }
        this.x = Float.parseFloat(x);
    }
    public final void parseY(String y){
        if(y.contains("offset")){
            yOffset = true;
            y = y.replace("+offset","");
        }
        this.y = Float.parseFloat(y);
    }
}
