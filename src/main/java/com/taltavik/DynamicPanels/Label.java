/*
 * Shows a text box at a Spine bone's world position; its text holds $-tokens that are swapped for
 * values read from a Panel. The constructor collects every space-separated token starting with "$"
 * as a key. resolveText must then run to look each key up, add a currency symbol to prices when
 * the font can draw it, and refresh the box's text and scale. Keys starting with "$strikeprice$"
 * also switch on a red line that draw puts through the text.
 */
package com.taltavik.DynamicPanels;

import androidx.annotation.NonNull;

import com.taltavik.DynamicPanels.ui.TextBoxDynamicPanel;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.FontSprite;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.PriceUtils;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import e.b.a.u.s.e_2;

public class Label {
    public TextBoxDynamicPanel textBox;
    public String text;
    public DictionaryKeyValueTyped<String, String> priceValues;
    public Panel panel;
    public BoneRI bone;
    public float scale;
    public boolean strikethrough = false;

    /**
     * CONSTRUCTOR OF THE LABEL CLASS
     *
     * @param gameFont    - THE FONT FOR THE LABEL
     * @param panel       - THE PANEL THE VALUES ARE READ FROM
     * @param text        - THE TEXT OF THE LABEL
     * @param bone        - THE POSITIONAL BONE FOR THE LABEL
     * @param scale       - THE SCALE FOR THE TEXT OF LABEL
     */
    public Label(GameFont gameFont, Panel panel, String text, BoneRI bone, int lineH, int widthOfText, float scale) {
        this.panel = panel;
        this.text = text;
        this.bone = bone;
        this.priceValues = new DictionaryKeyValueTyped<>();


        // A null font falls back to ExtensionGDX.defaultFont, and the box first shows the raw text
        // with its tokens unresolved.
        this.textBox = new TextBoxDynamicPanel((gameFont == null) ? ExtensionGDX.defaultFont : gameFont, lineH, text, 1, 1, 1, widthOfText, null, null);

        // Splitting only on spaces keeps punctuation attached to a token, so "$coins," becomes the
        // key "$coins," and looks up "coins,"; a repeated token shares one key.
        String[] parts = text.split(" ");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("$")) {
                priceValues.put(parts[i], "not_set");
            }
        }
        this.scale = scale;
    }

    /**
     * DRAWS THE LABEL ON THE SCREEN
     *
     * @param gLES2RI - THE GRAPHICS OBJECT
     */
    public void draw(e_2 gLES2RI) {
        textBox.draw(gLES2RI, bone.getWorldX(), bone.getWorldY(), 1, 255, 255, 255, 255);
        if (strikethrough) {
            // The stroke is 1.1 times the width of the first line and is centred on the bone's x,
            // so a 100-pixel line gives a stroke from x-55 to x+55.
            float scaledWidth = (textBox.font.getStringWidth(textBox.lines.get(0))) * 1.1f;
            Bitmap.drawLine(gLES2RI, bone.getWorldX() - (scaledWidth/2f), bone.getWorldY(), bone.getWorldX() + (scaledWidth/2f) , bone.getWorldY(), 5, 255, 0, 0, 255);
        }
    }



    /**
     * RESOLVES THE TEXT OF THE LABEL
     */
    public void resolveText() {
        Object[] keys = priceValues.getAllKeys();
        String resolved = text;
        // Shared by every key, so when several prices run past eight characters, the multiplier
        // from the last one processed is the one applied.
        float priceMultiplier = 1;
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            if (key.startsWith("$price$")) {
                String key3 = key.replace("$price$", "");
                String default2Value = "Buy";
                // For "$price$gems-Free", key3 is "gems-Free" and the default becomes "Free"; the
                // lookup below still uses the whole "gems-Free" as its key.
                if (key3.contains("-")) {
                String[] splt=key3.split("-");
                    default2Value = splt[1];
                }
                String value = panel.getValue(key3, default2Value);

                // TO ADD THE CURRENCY FORMAT
                if (value.contains("@")) {
                    String[] test = value.split("@");
                    String prefix = ExtensionManager.getCurrencySymbol(test[0]);

                    if (prefix != null) {
                        FontSprite[] fontSprites = textBox.font.getFontSprites(prefix);
                        if (fontSprites != null && !PriceUtils.hasMissingSprites(fontSprites)) {
                            value = prefix + test[1];
                        } else {
                            value = value.replace("@", "");
                        }
                    } else {
                        value = value.replace("@", "");
                    }

                    // Values longer than eight characters get a multiplier from
                    // PriceUtils.getFitScale, which the final setScale applies to the whole box.
                    if (value.length() > 8) {
                        priceMultiplier = PriceUtils.getFitScale(textBox.font, value, 8);
                    }
                }

                priceValues.put(key, value);
            } else if (key.startsWith("$strikeprice$")) {
                // Once set, strikethrough stays true for every later draw, even if the text is
                // resolved again.
                strikethrough = true;
                String key3 = key.replace("$strikeprice$", "");
                String default2Value = "Buy";

                float scale = 1;
                // A "*" suffix scales the price: "$strikeprice$gems*2" reads key "gems" with scale
                // 2. Float.parseFloat throws if the part after "*" is not a number, and this local
                // scale hides the field of the same name.
                if (key3.contains("*")) {
                    String[] parts = key3.split("\\*");
                    key3 = parts[0];
                    scale = Float.parseFloat(parts[1]);
                }
                // Taken before the "-" split, so the micros lookup is built from the key with only
                // the "*" factor removed, such as "gems_micros".
                String usePrice = key3;

                if (key3.contains("-")) {
                    String[] sp = key3.split("-");
                    default2Value = sp[1];
                }

                String value = panel.getValue(key3, default2Value);


                // TO ADD THE CURRENCY FORMAT
                if (value.contains("@")) {
                    String[] test = value.split("@");
                    String prefix = ExtensionManager.getCurrencySymbol(test[0]);

                    if (prefix != null) {
                        FontSprite[] fontSprites = textBox.font.getFontSprites(prefix);
                        if (fontSprites != null && !PriceUtils.hasMissingSprites(fontSprites)) {
                            String suffix = test[1];
                            // With a scale, the suffix is rebuilt from the "_micros" value:
                            // 4990000 micros times 2 gives 9980000, which PriceUtils.formatMicros
                            // turns into the suffix. A zero or missing micros value keeps the
                            // original suffix.
                            if(scale != 1) {
                                long microValue = Long.parseLong(panel.getValue(usePrice + "_micros", "0"));
                                if (microValue != 0) {
                                    suffix = PriceUtils.formatMicros((long) (microValue * scale)) + "";
                                }
                            }
                            value = prefix + suffix;
                        } else {
                            value = formatPrice(usePrice, scale, value, prefix);
                        }
                    } else {
                        // With no symbol, the currency code itself becomes the prefix for a scaled
                        // micros price.
                        value = formatPrice(usePrice, scale, value, test[0]);
                    }

                    if (value.length() > 8) {
                        priceMultiplier = PriceUtils.getFitScale(textBox.font, value, 8);
                    }
                }

                priceValues.put(key, value);
            } else {
                // Every "$" is removed, then an optional "|" supplies a default: "$coins|0" looks
                // up "coins" with default "0", while "$coins" defaults to "not_set".
                String value = key.replace("$", "");
                String[] split = value.split("\\|");
                String value2 = split[0];
                String dV = (split.length > 1) ? split[1] : "not_set";

                priceValues.put(key, panel.getValue(value2, dV));
            }
            // String.replace swaps every occurrence of the token in the text, so duplicate tokens
            // all resolve at once.
            resolved = resolved.replace(key, priceValues.get(key));
        }
        textBox.setText(resolved);
        // The final size is the bone's scale times the label scale times any price-fit multiplier.
        textBox.setScale(bone.getScale() * scale * priceMultiplier);
        textBox.refresh();
    }

    @NonNull
    public final String formatPrice(String usePrice, float scale, String value, String prefix) {
        // The result becomes the prefix plus the scaled, formatted micros only when scale is not 1
        // and a nonzero micros value exists; otherwise it is the value with "@" removed.
        String suffix = value.replace("@", "");
        if(scale != 1) {
            long microValue = Long.parseLong(panel.getValue(usePrice + "_micros", "0"));
            if (microValue != 0) {
                suffix = prefix + PriceUtils.formatMicros((long) (microValue * scale));
            }
        }
        return suffix;
    }
}
