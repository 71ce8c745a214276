/*
 * Describes one wrapped line of text with its offset from the centre of its box and an optional
 * highlight range. layoutLines wraps the text with GameFont, creates one such object per line,
 * finds highlight words, and places each line by the horizontal and vertical alignment codes.
 * TextBoxDynamicPanel draws each line at its centre plus these offsets.
 */
package com.taltavik.DynamicPanels.ui;

import com.taltavik.ext_gamemanager.GameFont;

import com.badlogic.gdx.graphics.Color;

public class TextLineDynamicPanel {
   public String text;
   public int[] highlightRange;
   public int x;
   public int y;

   /**
    * Wraps text to width and returns one box per line with offsets from the box center; horizontal
    * align 0, 1 and 2 put the lines flush right, centered or flush left, as the engine's other
    * TextLine layouts do.
    */
   public static TextLineDynamicPanel[] layoutLines(String text, GameFont font, int width, int height, int horizontalAlign, int verticalAlign, int lineGap, float scale, String[] highlightWords, Color[] highlightColors) {
      String[] wrappedLines = GameFont.wrapText(text, width, font, ' ', scale);
      TextLineDynamicPanel[] lineBoxes = new TextLineDynamicPanel[wrappedLines.length];
      // A single line gets no gap, so centred layouts treat it as exactly one scaled line high.
      if (wrappedLines.length == 1) {
         lineGap = 0;
      }
      for (int i = 0; i < wrappedLines.length; i++) {
         lineBoxes[i] = new TextLineDynamicPanel();
         lineBoxes[i].text = wrappedLines[i];
         if (highlightWords != null) {
            // the last matching word determines the highlight
            for (int j = 0; j < highlightWords.length; j++) {
               if (lineBoxes[i].text.contains(highlightWords[j])) {
                  int start = lineBoxes[i].text.indexOf(highlightWords[j]);
                  // The range holds start and exclusive end of the first occurrence, then RGBA
                  // converted from 0..1 floats to 0..255; highlightColors needs an entry for every
                  // highlight word.
                  lineBoxes[i].highlightRange = new int[]{start, start + highlightWords[j].length(), (int) (highlightColors[j].r * 255.0f), (int) (highlightColors[j].g * 255.0f), (int) (highlightColors[j].b * 255.0f), (int) (highlightColors[j].a * 255.0f)};
               }
            }
         }
         if (horizontalAlign == 0) {
            // Other alignment codes leave x at 0.
            lineBoxes[i].x = (width / 2) - ((int) (font.measureWidth(lineBoxes[i].text) * scale));
         } else if (horizontalAlign == 1) {
            lineBoxes[i].x = (int) (-font.measureWidth(lineBoxes[i].text) * scale / 2.0f);
         } else if (horizontalAlign == 2) {
            lineBoxes[i].x = (-width) / 2;
         }
         if (verticalAlign == 0) {
            // Example: height 100, scaled line height 20 and gap 4 put lines at -50, -26 and -2.
            lineBoxes[i].y = ((-height) / 2) + (((int) (font.getLineHeight() * scale)) + lineGap) * i;
         } else if (verticalAlign == 1) {
            // Centres the block on 0, for example 3 lines of 24 give -36, -12 and 12.
            lineBoxes[i].y = -wrappedLines.length * (((int) (font.getLineHeight() * scale)) + lineGap) / 2 + (((int) (font.getLineHeight() * scale)) + lineGap) * i;
         } else if (verticalAlign == 2) {
            // Stacks lines up from height / 2, for example height 100 and 3 lines of 24 give -22,
            // 2 and 26.
            lineBoxes[i].y = (height / 2) - (wrappedLines.length - i) * (((int) (font.getLineHeight() * scale)) + lineGap);
         }
      }
      return lineBoxes;
   }
}
