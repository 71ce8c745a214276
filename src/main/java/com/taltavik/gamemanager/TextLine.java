/*
 * Turns a string into positioned rows for TextBox: layout wraps it with GameFont.wrapText, then
 * for each row records an optional highlight range and x and y offsets chosen by xMode and yMode,
 * relative to the point the caller later draws at.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

public class TextLine {
   public  String text; //in case of lines[i], the value would be the whole line itself
    public  int offsetX, offsetY; //to be added to the text's static x,y values
    public  int[] highlightRange;


    public static TextLine[] layout(String text, GameFont font, int width, int height, int xMode, int yMode,
                                    int spaceVertical, float scale, String[] cut, Color[] color) {
        TextLine[] tLine;
        String[] lines = GameFont.wrapText(text, width, font,
                ' ', scale);

        tLine = new TextLine[lines.length];
        for (int i = 0; i < lines.length; ++i) {
            tLine[i] = new TextLine();
            tLine[i].text = lines[i];

            //check the range of the highlighted colour
            if (cut != null) {
                for (int j = 0; j < cut.length; j++) {
                    // Each cut found in the row overwrites range, so only the last matching cut in
                    // the array is kept, and indexOf marks only its first occurrence; color needs
                    // an entry for every cut index. For the row GOAL: DEFEAT BOSS and cut BOSS,
                    // range[0] is 13 and range[1] is 17.
                    if (tLine[i].text.contains(cut[j])) {
                        int[] range = new int[6];
                        range[0] = tLine[i].text.indexOf(cut[j]);
                        range[1] = range[0] + cut[j].length();

                        Color c = color[j];
                        // Colour channels are stored as 0 to 255 integers, truncated by the cast,
                        // so 0.5 becomes 127.
                        range[2] = (int) (c.r * 255);
                        range[3] = (int) (c.g * 255);
                        range[4] = (int) (c.b * 255);
                        range[5] = (int) (c.a * 255);
                        tLine[i].highlightRange = range;
                    }
                }
            }

            switch (xMode) {
                case 0:
                    tLine[i].offsetX = width / 2 - (int) (font.measureWidth(tLine[i].text) * scale);
                    break;
                case 2:
                    tLine[i].offsetX = -width / 2;
                    break;
                case 1:
                    // Centres the row on the draw point: a measured width of 100 at scale 0.8
                    // gives -40.
                    tLine[i].offsetX = (int) ((-font.measureWidth(tLine[i].text) / 2) * scale);
                    break;
                default:
                    break;
            }

            switch (yMode) {
                case 0:
                    tLine[i].offsetY = -height / 2 + ((int) (font.getLineHeight() * scale) + spaceVertical) * i;
                    break;
                case 1:

                    // Centres the whole block on the draw point: with 3 rows and a step of 20, the
                    // offsets are -30, -10 and 10.
                    tLine[i].offsetY = -((lines.length) * ((int) (font.getLineHeight() * scale) + spaceVertical) / 2)
                            + ((int) (font.getLineHeight() * scale) + spaceVertical) * i;
                    break;
                case 2:
                    tLine[i].offsetY = (height / 2 - ((lines.length - i) * ((int) (font.getLineHeight() * scale) + spaceVertical)));
                    break;
                default:
                    break;
            }
        }

        return tLine;
    }
}
