/*
 * Evaluates text conditions attached to panels and returns whether they hold. evaluateCondition
 * picks one branch by the first keyword it finds, in the order spot, event, isExpired, then @ or
 * anim, then random; a condition with none of these holds. Operands starting with @ or str_ are
 * read as panel values through parseIntOrLookup or resolveString, and screen tests map the current
 * spot index to a name with getScreenName. matchesCollisionRect separately checks collision-rect
 * filters.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.ext_gamemanager.PlatformService;

public class Conditions {
    public static int parseIntOrLookup(Panel panel, String s) {
        boolean lookup = false;
        if (s.startsWith("@str_") || s.startsWith("str_") || s.startsWith("@")) {
            s = s.replace("@", "");
            lookup = true;
        }
        try {
            if (lookup) {
                int index = Integer.parseInt(panel.getValue(s, "0"));
                return index;
            }
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Returns the screen as a condition name
     **/
    public static String getScreenName(int index) {
        // Indices 0 to 11 have fixed names; any other index asks the platform and falls back to an
        // empty string when it gets null.
        switch (index) {
            case 0:
                return "menu";
            case 1:
                return "level_select";
            case 2:
                return "character_select";
            case 3:
                return "level_loading";
            case 4:
                return "level_pause";
            case 5:
                return "level_complete";
            case 6:
                return "level_over";
            case 7:
                return "help";
            case 8:
                return "credits";
            case 9:
                return "gameplay";
            case 10:
                return "shop";
            case 11:
                return "save_me";
            default:
                return PlatformService.getSpotName(index) != null ? PlatformService.getSpotName(index) : "";
        }
    }

    /**
     * Follows the same prefix rule as parseIntOrLookup but returns the raw panel value, with "" as
     * the fallback, or the operand unchanged.
     */
    public static String resolveString(Panel panel, String s) {
        boolean lookup = false;
        if (s.startsWith("@str_") || s.startsWith("str_") || s.startsWith("@")) {
            s = s.replace("@", "");
            lookup = true;
        }
        if (lookup) {
            return panel.getValue(s, "");
        }
        return s;
    }

    public static String afterSplit(String s, String o) {
        // o is a regular expression for String.split, and a string without it has no second piece,
        // so index 1 throws.
        return s.split(o)[1];
    }

    public static boolean evaluateCondition(Panel panel, String cond) {

        // The branch is chosen by substring, so any condition containing spot anywhere is read as
        // a screen test.
        if (cond.contains("spot")) {
            String splitValue = "=";
            boolean retVal = false;
            // "spot!=menu|shop" holds unless the current screen is menu or shop; "spot=menu|shop"
            // holds only if it is one of them.
            if (cond.contains("!=")) {
                splitValue = "!=";
                retVal = true;
            }
            // check if the current spot matches
            String spotVal = cond.split(splitValue)[1];
            String[] choices = spotVal.split("\\|");
            for (int i = 0; i < choices.length; i++) {
                String _screen = getScreenName(PanelManager.instance.getCurrentSpot());
                if (retVal) {
                    if (choices[i].equals(_screen)) {
                        return false;
                    }
                } else {
                    if (choices[i].equals(_screen)) {
                        return true;
                    }
                }
            }
            return retVal;

        } else if (cond.contains("event")) {
            // Expects event=name|key|value; fewer than three pieces throw.
            String[] val = cond.split("=")[1].split("\\|");
            String name = val[0];
            String key = val[1];
            String value = val[2];
            return PanelManager.getInstance().matchesAnimEvent(name, key, value);
        } else if (cond.contains("isExpired")) {
            float time = -1;
            // An optional -millis suffix sets the minimum expired time, and without it -1 lets any
            // expired panel pass; "isExpired@popup-500" checks panel popup for more than 500.
            if (cond.contains("-")) {
                String[] arr = cond.split("-");
                time = Float.parseFloat(arr[1]);
                cond = arr[0];
            }

            if (cond.contains("@")) {
                String _panel = cond.split("@")[1];
                Panel p = PanelManager.panels.get(_panel);
                if (p != null) {
                    if (p.isExpired() && p.getExpiredMillis() > time)
                        return true;
                } else {
                    // A named panel that is not registered counts as expired.
                    return true;
                }
            } else {
                if (panel.isExpired() && panel.getExpiredMillis() > time)
                    return true;
            }
            return false;

        } else if (cond.contains("@") || cond.contains("anim")) {

            // !% is tested before %, and each two-character operator before its one-character
            // form, since the shorter operator is contained in the longer one.
            if (cond.contains("!%")) {
                String[] vals = cond.split("!%");
                String key = vals[0].replace("@", "");
                int denom = parseIntOrLookup(panel, vals[1]);
                int possibleVal = Integer.parseInt(panel.getValue(key, "0"));

                // Both sides must be positive: "@level%5" holds for level 10 but not for 0 or 7.
                if (denom > 0 && possibleVal > 0) {
                    if (possibleVal % denom != 0) {
                        return true;
                    }
                }
                return false;
            } else if (cond.contains("%")) {
                String[] vals = cond.split("%");
                String key = vals[0].replace("@", "");
                int denom = parseIntOrLookup(panel, vals[1]);
                int possibleVal = Integer.parseInt(panel.getValue(key, "0"));

                if (denom > 0 && possibleVal > 0) {
                    if (possibleVal % denom == 0) {
                        return true;
                    }
                }
                return false;
            } else if (cond.contains(">") && cond.contains("=")) {
                // "@coins>=@str_price" compares the panel value coins against the value stored
                // under str_price.
                String[] vals = cond.split(">=");
                String key = vals[0].replace("@", "");
                int possibleVal = parseIntOrLookup(panel, vals[1]);

                if (Integer.parseInt(panel.getValue(key, "0")) >= possibleVal)
                    return true;
                return false;
            } else if (cond.contains("<") && cond.contains("=")) {
                String[] vals = cond.split("<=");
                String key = vals[0].replace("@", "");
                int possibleVal = parseIntOrLookup(panel, vals[1]);
                if (Integer.parseInt(panel.getValue(key, "0")) <= possibleVal) {
                    return true;
                }
                return false;

            } else if (cond.contains(">") && !cond.contains("=")) {
                String[] vals = cond.split(">");
                String key = vals[0].replace("@", "");
                int possibleVal = parseIntOrLookup(panel, vals[1]);
                if (Integer.parseInt(panel.getValue(key, "0")) > possibleVal) {
                    return true;
                }
                return false;
            } else if (cond.contains("<") && !cond.contains("=")) {
                String[] vals = cond.split("<");
                String key = vals[0].replace("@", "");
                int possibleVal = parseIntOrLookup(panel, vals[1]);
                if (Integer.parseInt(panel.getValue(key, "0")) < possibleVal) {
                    return true;
                }
                return false;
            } else if (cond.contains("=") && !cond.contains("!")) {
                String[] vals = cond.split("=");
                String key = vals[0].replace("@", "");
                String possibleVal = resolveString(panel, vals[1]);
                String val = panel.getValue(key, "");
                // For the anim key the expected animation name is turned into its id so it matches
                // the stored id string.
                if (key.equals("anim")) {
                    possibleVal = "" + PlatformService.getAnimationId(possibleVal);
                }
                if (val.equals(possibleVal))
                    return true;
                return false;
            } else if (cond.contains("!=")) {
                String[] vals = cond.split("!=");
                String key = vals[0].replace("@", "");
                String possibleVal = resolveString(panel, vals[1]);
                String val = panel.getValue(key, "");
                if (key.equals("anim")) {
                    possibleVal = "" + PlatformService.getAnimationId(possibleVal);
                    return !val.equals(possibleVal);
                }
                if (!val.equals(possibleVal))
                    return true;
                return false;
            }
        } else if (cond.contains("random")) {
            int val = PlatformService.getRandomRange(1, 101); // generate intergers between 1 and 100
            // The number after the operator sits on the left of the comparison, so "random>=30"
            // holds for rolls 1 to 30 and "random<=30" for rolls 30 to 100.
            if (cond.contains(">") && cond.contains("=")) {
                int probability = Integer.parseInt(afterSplit(cond, ">="));

                if (probability >= val)
                    return true;
                return false;
            } else if (cond.contains("<") && cond.contains("=")) {
                int probability = Integer.parseInt(afterSplit(cond, "<="));

                if (probability <= val)
                    return true;
                return false;
            } else if (cond.contains(">") && !cond.contains("=")) {
                int probability = Integer.parseInt(afterSplit(cond, ">"));

                if (probability > val)
                    return true;
                return false;
            } else if (cond.contains("<") && !cond.contains("=")) {
                int probability = Integer.parseInt(afterSplit(cond, "<"));

                if (probability < val)
                    return true;
                return false;
            } else if (cond.contains("=")) {
                int probability = Integer.parseInt(afterSplit(cond, "="));

                if (probability == val)
                    return true;
                return false;
            }
        } else {
            return true; // If no condition found, return true
        }

        // Reached when an @, anim or random condition has no recognised operator, so such a
        // condition holds.
        return true;
    }

    /**
     * A bare collisionRect matches any name, collisionRect:door matches only door, and a condition
     * without the keyword never matches.
     */
    public static boolean matchesCollisionRect(String cond, String name) {
        if (cond.contains("collisionRect")) {
            String[] split = cond.split(":");
            if (split.length == 1) return true;

            return cond.split(":")[1].equals(name);
        }
        return false;
    }
}
