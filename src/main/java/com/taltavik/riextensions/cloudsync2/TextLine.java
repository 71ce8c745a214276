/*
 * Holds one wrapped line of text, its offset from the text box centre, and an optional highlight
 * range. layoutLines wraps the text to the box width and gives each line an x offset from the
 * horizontal alignment and a y offset from the vertical alignment. It also records where any
 * highlight text appears in the line.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.ext_gamemanager.GameFont;

class TextLine {
    public String text;
    public int x, y;
    public int[] highlightRange; //[start_index, end_index, r, g, b, a]
    public final boolean enabled = true;

    public static TextLine[] layoutLines(String text, GameFont font, int width, int height, int hAlign, int vAlign, int lineSpacing, float scale, String[] highlightTexts, Color[] highlightColors) {
        String[] splits = GameFont.wrapText(text, width, font, ' ', scale);
        TextLine[] textLines = new TextLine[splits.length];

        for (int i = 0; i < splits.length; i++) {
            textLines[i] = new TextLine();
            textLines[i].text = splits[i];

            // Each line keeps at most one range: a later matching entry in highlightTexts
            // overwrites an earlier one, and only the first occurrence in the line is marked.
            // highlightColors needs an entry at each matching index, and colour parts from 0 to 1
            // become 0 to 255, so 1.0 becomes 255.
            if (highlightTexts != null) {
                for (int j = 0; j < highlightTexts.length; j++) {
                    if (textLines[i].text.contains(highlightTexts[j])) {
                        int startIndex = textLines[i].text.indexOf(highlightTexts[j]);
                        int endIndex = startIndex + highlightTexts[j].length();
                        textLines[i].highlightRange = new int[]{startIndex, endIndex, (int) (highlightColors[j].r * 255.0F), (int) (highlightColors[j].g * 255.0F), (int) (highlightColors[j].b * 255.0F), (int) (highlightColors[j].a * 255.0F)};
                    }
                }
            }

            switch (hAlign) {
                case TextBox.ALIGN_CENTER:
                    // Centres the line on the box centre. For example, text 100 wide at scale 1
                    // gets x = -50.
                    textLines[i].x = -(int) (font.measureWidth(textLines[i].text) / 2 * scale);
                    break;
                case TextBox.ALIGN_RIGHT:
                    // Puts the line's right edge at the box's right edge. For example, width 200
                    // and text 80 wide give x = 100 - 80 = 20.
                    textLines[i].x = width / 2 - (int) (font.measureWidth(textLines[i].text) * scale);
                    break;
                case TextBox.ALIGN_LEFT:
                    textLines[i].x = -width / 2;
                    break;
            }
            switch (vAlign) {
                case TextBox.ALIGN_MIDDLE:
                    // Spreads the lines evenly around the centre using a step of the scaled line
                    // height plus spacing. For example, 3 lines with a step of 24 get y = -36, -12
                    // and 12.
                    textLines[i].y = (-textLines.length * ((int) (font.getLineHeight() * scale) + lineSpacing) / 2) + ((int) (font.getLineHeight() * scale) + lineSpacing) * i;
                    break;
                case TextBox.ALIGN_BOTTOM:
                    // Stacks the lines upward from the bottom edge, so the last line ends at
                    // height / 2.
                    textLines[i].y = (height / 2 - (textLines.length - i) * ((int) (font.getLineHeight() * scale) + lineSpacing));
                    break;
                case TextBox.ALIGN_TOP:
                    textLines[i].y = (-height / 2 + ((int) (font.getLineHeight() * scale) + lineSpacing) * i);
                    break;
            }
        }

        return textLines;
    }

}
