/*
 * Bundles one row's X/Y text fields and sliders with two Vector2 values parsed from the field text
 * at construction. For a bone-relative spot the fields become textPosition and defaultPosition is
 * the screen centre; for an absolute spot the fields become defaultPosition and textPosition is
 * 0,0.
 */
package com.jalnelia.packcreatortool;

import com.badlogic.gdx.math.Vector2;

import javax.swing.JSlider;
import javax.swing.JTextField;

public class PositionMetaData {
    public int scale = 1;
    public Vector2 textPosition;
    public Vector2 defaultPosition;
    public JTextField xField;
    public JTextField yField;
    public JSlider xSlider;
    public JSlider ySlider;

    public PositionMetaData(JTextField xFiled, JTextField yField, JSlider xSlider, JSlider ySlider, final String bone){

        this.xField = xFiled;
        this.yField = yField;
        this.xSlider = xSlider;
        this.ySlider = ySlider;

        // A non-null bone means the fields hold an offset from that bone, not screen coordinates.
        if(bone != null){

            textPosition = new Vector2(Integer.parseInt(xFiled.getText()), Integer.parseInt(yField.getText()));
            defaultPosition = new Vector2(PanelCreatorTool.screenWidth / 2, PanelCreatorTool.screenHeight / 2);

        }else{
            defaultPosition = new Vector2(Integer.parseInt(xFiled.getText()), Integer.parseInt(yField.getText()));
            textPosition = new Vector2(0, 0);
        }

    }



}
