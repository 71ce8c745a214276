/*
 * Lays out and draws text in a box by two separate routes. The first constructor localizes the
 * text, wrapText splits it into lines by measured width and caps lineCount at the rows that fit
 * the height, and drawText places each row by hAlign and vAlign. The second constructor passes the
 * localized text to TextLine.layout, keeps the resulting rows in textLines, derives height from
 * their count, and drawTextLines draws them.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.ArrayList;

public class TextBox {

    public String text;
    public GameFont font;

    public int width;
    public int height;
    public float fontScale;
    public float scale;

    public int hAlign;
    public int vAlign;
    public final int alignXMode, alignYMode;
    public Point offset;

    public ArrayList lines;
    public int lineCount;
    public final int lineSpacing;

    public TextBox() {
        alignXMode = 0;
        alignYMode = 0;
        lineSpacing = 0;
    }

    public void deallocate(){

    }

    @Override
    public TextBox clone() {
        TextBox clonedTextBox = new TextBox();

        clonedTextBox.text = text;
        clonedTextBox.font = font;
        clonedTextBox.lines = lines;
        clonedTextBox.fontScale = fontScale;

        clonedTextBox.scale = scale;
        clonedTextBox.width = width;
        clonedTextBox.height = height;
        clonedTextBox.lineCount = lineCount;
        clonedTextBox.hAlign = hAlign;
        clonedTextBox.vAlign = vAlign;
        clonedTextBox.offset = offset;
        return clonedTextBox;
    }

    /**
     * Draws only the first lineCount entries of lines, in opaque white at size fontScale * scale,
     * so wrapText must have filled lines first.
     */
    public void drawText(PolygonSpriteBatch polygonSpriteBatch, float x, float y) {
        String line = "";
        float lineSpaceY = (font.lineHeight + 3) * scale;
        // This local height, used only for vAlign 3, shadows the field; the cases below reach the
        // box height through this.height.
        float height = lines.size() * font.getLineHeight() * 1.5f * scale * fontScale;
        if (vAlign == 3) {
            y -= height / 2;
        }

        for (int i = 0; i < lineCount; i++) {
            line = (String) lines.get(i);
            float lineX = x;
            float lineY = y;

            switch (hAlign) {
                case 0:
                    break;
                case 1:
                    // Centres the line in the box: width 200 and a measured line of 80 at
                    // fontScale and scale 1 give lineX = x + 100 - 40 = x + 60. width / 2 is
                    // integer division.
                    lineX = x + width / 2 - (font.measureWidth(line) * fontScale * scale) * 0.5f;
                    break;
                case 2:
                    lineX = x + width - (font.measureWidth(line) * fontScale * scale);
                    break;
                case 3: //HALIGN_MIDDLE_OF_POINT
                    lineX = x - font.measureWidth(line) * fontScale * scale * 0.5f;
                    break;
            }

            switch (vAlign) {
                case 0: // VALIGN_TOP
                    lineY = y + lineSpaceY * i;
                    break;
                case 1: // VALIGN_MIDDLE
                    // Centres the lineCount rows on the box's vertical middle by subtracting half
                    // the block height and adding half the box height.
                    lineY = y + lineSpaceY * i - lineCount * lineSpaceY * 0.5f + this.height / 2;
                    break;
                case 2: // VALIGN_BOTTOM
                    lineY = i * lineSpaceY + y + this.height - font.getLineHeight() * fontScale * scale;
                    break;
                case 3: // VALIGN_MIDDLE_OF_POINT
                    lineY = font.getLineHeight() * i * 1 * scale * fontScale + y;
                    break;
            }
            font.drawWithColor(line, polygonSpriteBatch, lineX, lineY, 255, 255, 255, 255, fontScale * scale);
        }
    }



    public  TextLine[] textLines;
    public  float lineScale;
    public  String[] highlightWords;
    public  Color[] highlightColors;

    public void setText(String text) {

    }
    /**
     * Draws each TextLine at x, y plus its offsets, at size scale * lineScale; rows without a
     * highlight range use the r, g1, b, a colour and the others are drawn multicoloured from their
     * range.
     */
    public void drawTextLines(PolygonSpriteBatch g, float x, float y, float scale, int r, int g1, int b, int a) {
        for (int i = 0; i < this.textLines.length; i++) {
            TextLine textLine = textLines[i];
            int[] rgbaRangeForTextLine = textLine.highlightRange;
            if (rgbaRangeForTextLine == null) {
                this.font.drawWithColor(textLine.text, g, x + textLine.offsetX, y + textLine.offsetY, r, g1, b, a,
                        scale * this.lineScale);

            } else {
                this.font.drawMultiColored(textLine.text, g, x + textLine.offsetX, y + textLine.offsetY,rgbaRangeForTextLine,
                        scale * this.lineScale ,scale * this.lineScale   );

            }
        }

    }


    /**
     * Greedy word wrap: words split on single spaces are appended while the candidate's width
     * times scale stays within width, and fontScale is not applied here. On overflow the pending
     * line is flushed, split at embedded newlines so each part becomes its own trimmed row, and
     * the overflowing word starts the next line.
     */
    public void wrapText() {
        String tmpLine = "";
        String[] lineListTemp = text.split(" ");

        lines = new ArrayList();
        int i;
        for (i = 0; i < lineListTemp.length; i++) {


            // tmpLine starts empty, so the first candidate has a leading space; trim removes it
            // when rows are stored.
            String sText = tmpLine + " " + lineListTemp[i];


            if (font.measureWidth(sText) * scale <= width) {
                tmpLine += " " + lineListTemp[i];
            } else {
                String[] stringList = tmpLine.split("\n");
                for (int j = 0; j < stringList.length; j++) {

                    lines.add(stringList[j].trim());
                }

                tmpLine = lineListTemp[i];

            }
        }
        String[] stringList = tmpLine.split("\n");
        for (int j = 0; j < stringList.length; j++) {

            lines.add(stringList[j].trim());
        }

        // If the very first word did not fit, the empty starting line was flushed as row 0; it is
        // dropped unless the text deliberately starts with a newline.
        if (((String) lines.get(0)).equals("") && !text.startsWith("\n")) {
            lines.removeAt(0);
        }

        // Rows that fit: height / ((lineHeight + 3) * scale), the same step drawText uses. For example,
        // height 100 with lineHeight 17 and scale 1 gives 5. This then caps at the number of wrapped lines.
        lineCount = (int) (height / ((font.lineHeight + 3) * scale));

        lineCount = lineCount > lines.size() ? lines.size() : lineCount;
    }

    public void setHAlign(int i) {
        hAlign = i;

    }

    public void setVAlign(int i) {
        vAlign = i;

    }

    public TextBox(GameFont font, int width, int height, String text, float scale) {

        this.text = LocalizationManager.localize(text);
        this.font = font;
        this.width = width;
        this.height = height;
        this.scale = scale;

        fontScale = 1;
        offset = new Point();

        setHAlign(0);
        setVAlign(0);
        // wrapText runs last because it reads the text, font, width, height and scale set above.
        wrapText();

        alignXMode = 0;
        alignYMode = 0;
        lineSpacing = 0;
    }

    public TextBox(GameFont font, int maxWidth, String sName, int alignmentXMode, int alignmentYMode, float scale, int lineSpacing,
                   String[] cuts, Color[] rgbaForCutText) {

        sName = LocalizationManager.localize(sName);
        this.font = font;
        this.width = maxWidth;
        this.lineScale = scale;
        this.highlightWords = cuts;
        this.highlightColors = rgbaForCutText;
        this.textLines = TextLine.layout(sName, font, maxWidth, height, alignmentXMode, alignmentYMode, lineSpacing,
                scale, cuts, rgbaForCutText);
        // Height covers every laid-out row: 3 lines, lineHeight 20, lineSpacing 4 and scale 0.8
        // give (int)(3 * 24 * 0.8) = 57.
        this.height = (int) (this.textLines.length * (font.getLineHeight() + lineSpacing) * scale);

        this.alignXMode = alignmentXMode;
        this.alignYMode = alignmentYMode;
        this.lineSpacing = lineSpacing;

    }

}
