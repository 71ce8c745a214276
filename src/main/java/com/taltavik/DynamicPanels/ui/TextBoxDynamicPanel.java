/*
 * Lays out a block of wrapped text as line boxes positioned relative to a centre point. The full
 * constructor calls TextLineDynamicPanel.layoutLines to build lineBoxes and derives totalHeight
 * from the line count. setScale rebuilds the boxes at baseScale times a factor inside the same
 * width and height. draw renders every box offset from the given point, using highlight ranges
 * where a line has one. splitIntoLines separately fills lines and maxLineCount by greedy word
 * wrapping against maxWidth.
 */
package com.taltavik.DynamicPanels.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.Debug;

public class TextBoxDynamicPanel {
   public TextLineDynamicPanel[] lineBoxes;
   public float baseScale;
   public float currentScale;
   public String[] highlightWords;
   public Color[] highlightColors;
   public GameFont font;
   public ArrayList<String> lines;
   public String text;
   public int maxWidth;
   public int totalHeight;
   public int maxLineCount;
   public float fontScale;
   public int offsetX;
   public int offsetY;
   public float lineSpacing;
   public final int horizontalAlign;
   public final int verticalAlign;
   public final int lineGap;
   public Point position;

   /**
    * Leaves alignment and gap at 0, which layoutLines treats as flush right, top aligned and no
    * gap.
    */
   public TextBoxDynamicPanel() {
      this.horizontalAlign = 0;
      this.verticalAlign = 0;
      this.lineGap = 0;
   }

   @Override
   public TextBoxDynamicPanel clone() {
      // The copy comes from the no-argument constructor, so its alignment and gap are 0 and it has
      // no highlight words or colours. lines, lineBoxes, position and font are shared references
      // with this panel.
      TextBoxDynamicPanel textBoxDynamicPanel = new TextBoxDynamicPanel();
      textBoxDynamicPanel.text = this.text;
      textBoxDynamicPanel.font = this.font;
      textBoxDynamicPanel.lines = this.lines;
      textBoxDynamicPanel.lineSpacing = this.lineSpacing;
      textBoxDynamicPanel.fontScale = this.fontScale;
      textBoxDynamicPanel.maxWidth = this.maxWidth;
      textBoxDynamicPanel.totalHeight = this.totalHeight;
      textBoxDynamicPanel.maxLineCount = this.maxLineCount;
      textBoxDynamicPanel.offsetX = this.offsetX;
      textBoxDynamicPanel.offsetY = this.offsetY;
      textBoxDynamicPanel.position = this.position;
      textBoxDynamicPanel.lineBoxes = this.lineBoxes;
      textBoxDynamicPanel.baseScale = this.baseScale;
      textBoxDynamicPanel.currentScale = this.currentScale;
      return textBoxDynamicPanel;
   }

   public void draw(PolygonSpriteBatch batch, float x, float y, float scale, int red, int green, int blue, int alpha) {
      int length = this.lineBoxes.length;
      for (int i = 0; i < length; i++) {
         // Plain lines take the given colour and alpha; highlighted lines get their colours from
         // the range array instead.
         if (this.lineBoxes[i].highlightRange == null) {
            this.font.drawWithColor(this.lineBoxes[i].text, batch, x + (this.lineBoxes[i].x), y + (this.lineBoxes[i].y), red, green, blue, alpha, scale * this.currentScale);
         } else {
            GameFont gameFont = this.font;
            String lineText = this.lineBoxes[i].text;
            float lineX = this.lineBoxes[i].x;
            float lineY = this.lineBoxes[i].y;
            int[] highlightRange = this.lineBoxes[i].highlightRange;
            float lineScale = this.currentScale;
            gameFont.drawColorRanges(lineText, batch, x + lineX, y + lineY, highlightRange, scale * lineScale, scale * lineScale);
         }
      }
      // In debug builds a translucent grey rectangle of the scaled box size is drawn centred on x,
      // y, plus a marker at the centre.
      if (Debug.enabled) {
         float halfWidth = (this.maxWidth * this.currentScale) / 2.0f;
         float halfHeight = (this.totalHeight * this.currentScale) / 2.0f;
         float width = this.maxWidth * this.currentScale;
         float height = this.totalHeight * this.currentScale;
         Bitmap.drawQuad(batch, x - halfWidth, y - halfHeight, width, height, 195, 195, 195, 150);
         Bitmap.drawPoint(batch, x, y);
      }
   }

   public void splitIntoLines() {
      // Words are added greedily; a word that would push the scaled width past maxWidth closes the
      // current line and starts a new one.
      String[] words = this.text.split(" ");
      this.lines = new ArrayList<>();
      String line = "";
      for (String word : words) {
         String candidate = line + " " + word;
         GameFont gameFont = this.font;
         float scale = this.fontScale;
         if (gameFont.measureWidth(candidate) * scale <= this.maxWidth) {
            line = line + " " + word;
         } else {
            // A closed line is split again at embedded newlines, and each piece is trimmed of the
            // leading space every appended word brings.
            for (String part : line.split("\n")) {
               this.lines.add(part.trim());
            }
            line = word;
         }
      }
      for (String part : line.split("\n")) {
         this.lines.add(part.trim());
      }
      // When the first word alone is too wide, the empty starting line is flushed first; it is
      // dropped unless the text really begins with a newline.
      if (this.lines.get(0).equals("") && !this.text.startsWith("\n")) {
         this.lines.removeAt(0);
      }
      // Lines that fit the height are counted with lineHeight plus 3 pixels per line times
      // lineSpacing, then capped at the number of lines.
      this.maxLineCount = (int) (this.totalHeight / ((this.font.lineHeight + 3) * this.lineSpacing));
      // Example: totalHeight 200, lineHeight 30 and lineSpacing 1 give 200 / 33 = 6 lines, then
      // reduced to the line count if smaller.
      this.maxLineCount = this.maxLineCount > this.lines.size() ? this.lines.size() : this.maxLineCount;
   }

   public void setScale(float factor) {
      // Scale is always derived from baseScale, so repeated calls do not compound.
      this.currentScale = this.baseScale * factor;
      int width = this.maxWidth;
      int height = this.totalHeight;
      this.lineBoxes = TextLineDynamicPanel.layoutLines(this.text, this.font, width, height, this.horizontalAlign, this.verticalAlign, this.lineGap, this.currentScale, this.highlightWords, this.highlightColors);
      this.totalHeight = (int) (this.lineBoxes.length * (this.font.getLineHeight() + this.lineGap) * this.currentScale);
      this.maxWidth = width;
      // maxWidth and totalHeight end as they were before the call, so the box keeps its size while
      // the text inside scales.
      this.totalHeight = height;
   }

   /**
    * Only stores the text; lineBoxes stay as they are until setScale runs, and lines until
    * splitIntoLines runs.
    */
   public void setText(String str) {
      this.text = str;
   }

   public TextBoxDynamicPanel(GameFont font, int maxWidth, String text, int horizontalAlign, int verticalAlign, float scale, int lineGap, String[] highlightWords, Color[] highlightColors) {
      this.font = font;
      this.maxWidth = maxWidth;
      this.text = text;
      this.baseScale = scale;
      this.currentScale = scale;
      this.highlightWords = highlightWords;
      this.highlightColors = highlightColors;
      // totalHeight is still 0 here, so the first layout uses height 0. The parameters are passed
      // directly because the final alignment fields are assigned only below.
      this.lineBoxes = TextLineDynamicPanel.layoutLines(text, font, maxWidth, this.totalHeight, horizontalAlign, verticalAlign, lineGap, scale, highlightWords, highlightColors);
      // Example: 3 lines, line height 20, gap 4 and scale 1 give a totalHeight of 72.
      this.totalHeight = (int) (this.lineBoxes.length * (font.getLineHeight() + lineGap) * this.baseScale);
      this.horizontalAlign = horizontalAlign;
      this.verticalAlign = verticalAlign;
      this.lineGap = lineGap;
   }
}
