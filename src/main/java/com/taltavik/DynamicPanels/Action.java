/*
 * Turns one JSON rule of a panel into conditions and action tokens, then tests and runs them. The
 * constructor splits the condition string on semicolons and each action entry on commas. While
 * doing so it hands referenced assets to the panel and asks the panel to fetch product prices.
 * tryClick and tryTrigger require every condition to pass (tryClick also matches collision rects)
 * and then call execute. execute walks the name:value tokens and dispatches each to a Panel
 * method, PanelManager, analytics, promo or confetti code. Tokens marked @onAnimComplete are
 * skipped by execute and registered by prepareAnimCallbacks instead, while @onWatchAdComplete
 * tokens are queued on the panel's pendingActions.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import e.b.a.c_2;
import e.b.a.i;
import e.g.b.b;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action {

    
    /**
     * Trigger names passed to execute: tryClick passes clickName, and tryTrigger compares its
     * argument with triggerName to decide whether an expired panel blocks the run.
     */
    public static String triggerName = "trigger";
    public static String startName = "start";
    public static String idleName = "idle";
    public static String exitName = "exit";
    public static String clickName = "click";
    public static String expireName = "expire";
    public static String watchAdCompleteName = "onWatchAdComplete";
    public static String animCompleteName = "onAnimComplete";

    public static String initName = "init";
    public static String cleanupName = "cleanup";


    /**
     * The four-argument constructor sets this; prepareAnimCallbacks uses that constructor to link
     * each callback action back to the action that declared it.
     */
    public Action parent;
    /**
     * Each entry must pass for the action to run; entries are stored with spaces removed and
     * evaluated one by one by Conditions.evaluateCondition.
     */
    public String[] conditions;
    /**
     * One row per JSON action entry, each row holding that entry's comma-separated tokens in
     * order; execute reads every token as name:value.
     */
    public String[][] actions;

    /**
     * The JSON constructor leaves this null, so execute falls back to the panel it is given; when
     * the other constructors set it, it takes precedence over that argument.
     */
    public Panel panel;


    /**
     * Reads condition as a semicolon-separated string and actions as an array of strings; a
     * missing key throws JSONException to the caller.
     */
    public Action(Panel panel, JSONObject data) throws JSONException {

        String[] _conditions = data.getString("condition").split(";");
        conditions = new String[_conditions.length];
        for (int i = 0; i < _conditions.length; i++) {
            // Spaces are removed so that a condition written as "a == b" is stored and evaluated
            // as "a==b".
            String condition = _conditions[i].replace(" ", "");
            conditions[i] = condition;
        }

        JSONArray _actions = data.getJSONArray("actions");
        actions = new String[_actions.length()][];

        for (int i = 0; i < _actions.length(); i++) {

            String _d = _actions.getString(i);
            // Spaces are removed unless the entry mentions showMessage or attachLabel, whose text
            // may need them; for those the replace is a no-op. Because the entry is then split on
            // commas, a single token can't contain a comma.
            String[] str = _d.replace(" ", needSpaceAction(_d) ? " " : "").split(",");
            actions[i] = str;

            // A parsing failure is logged and stops the scan of this entry's remaining tokens, but
            // the row is already stored above, so the action still loads.
            try {
                for (int a = 0; a < str.length; a++) {
                    boolean attachLabel = str[a].contains("attachLabel") && str[a].contains("|asset=");
                    boolean showMessageQueue = str[a].contains("showMessageQueue") && str[a].contains("|asset=");

                    if (attachLabel || showMessageQueue) {

                        // The asset id is the value of the last pipe-separated field:
                        // "attachLabel:text=Hi|asset=font1" gives "font1", which is looked up in
                        // PanelManager.jsonCache.
                        String[] fonts = str[a].split("\\|");
                        String assetId = fonts[fonts.length - 1].split("=")[1];
                        Asset asset = PanelManager.jsonCache.getValue(assetId);
                        panel.setAsset(asset);
                    }

                    //Add price key
                    if(str[a].contains("$price$")){
                        // For "attachLabel:product=coins|text=$price$" the replace gives
                        // "...text=$", the part after the first colon is "product=coins|text=$",
                        // and its first field yields the id "coins". The product field must
                        // therefore come first.
                        String[] products = str[a].replace("$price$", "$").split(":")[1].split("\\|");
                        String key = products[0];
                        String[] data2 = key.split("=");
                        // A malformed price field only skips that price, because this inner catch
                        // lets the token loop go on.
                        try {
                            panel.fetchPrice(data2[1]);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Action(Action parent, Panel parentPanel, String[] conditions, String[][] actions) {
        this.parent = parent;
        this.panel = parentPanel;
        this.conditions = conditions;
        this.actions = actions;
    }

    public Action(Panel parentPanel, String[] conditions, String[][] actions) {
        this.panel = parentPanel;
        this.conditions = conditions;
        this.actions = actions;
    }


    /**
     * Conditions are checked in order and evaluation stops at the first false one; an action with
     * no conditions always passes.
     */
    public final boolean checkConditions(Panel panel) {
        for (int i = 0; i < conditions.length; i++) {
            if (!Conditions.evaluateCondition(panel, conditions[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * A collisionRect condition must also match the clicked rect. In addition, every iteration
     * runs checkConditions over the whole list, so collisionRect conditions must pass
     * evaluateCondition too. With no conditions the result is true.
     */
    public final boolean checkConditionsWithRect(Panel panel, String rect){
        for (int i = 0; i < conditions.length; i++) {
            if( conditions[i].contains("collisionRect") ){
                if(!Conditions.matchesCollisionRect(conditions[i], rect))
                    return false;
            }

            if (!checkConditions(panel)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the action with the click trigger name when conditions and rect match, and returns
     * whether it ran.
     */
    public boolean tryClick(Panel panel, String rect) {
        if (checkConditionsWithRect(panel, rect)) {
            execute(panel, clickName);
            return true;
        }
        return false;
    }

    /**
     * The parameter shadows the static triggerName. An expired panel blocks only the plain
     * "trigger" event, and other names run regardless. Exceptions from execute are swallowed and
     * still return true.
     */
    public boolean tryTrigger(Panel panel, String triggerName) {
        boolean conditionsMatch = checkConditions(panel);
        boolean isExpired = triggerName.equals(Action.triggerName) && panel.isExpired();
        if (conditionsMatch && !isExpired) {
            try {
                execute(panel, triggerName);
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    public void prepareAnimCallbacks(Panel panel) {

        Panel p = panel;
        String anim = null;
        //Register Anim callback actions
        for (int j = 0; j < actions.length; j++) {

            for (int x = 0; x < actions[j].length; x++) {
                String action = actions[j][x];
                if (actions[j][x].contains("@" + animCompleteName)) {
                    String a = action.replace("@" + animCompleteName, "");
                    if (anim == null)
                        ExtensionGDX.platform.showDialog("Anim not set", "Anim not set for callback", false, new DialogBoxButtonInfo("Ok"));
                    if (p.animCompleteActions.c(this) == null)
                        p.animCompleteActions.f(this, new b());
                    // This local list named actions shadows the field only inside this block, so
                    // the loop bounds still use the field.
                    ArrayList<Action> actions = p.animCompleteActions.c(this).c(PlatformService.getId(anim));
                    if (actions == null) {
                        actions = new ArrayList<Action>();
                    }
                    String[][] act = new String[][]{{a}};
                    Action _action = new Action(this, panel, new String[0], act);
                    actions.add(_action);
                    p.animCompleteActions.c(this).f(PlatformService.getId(anim), actions);
                }

                // "anim:panelB@open" points later callbacks at animation open of panel panelB from
                // PanelManager.panelsById, while "anim:open" targets this panel. The check is
                // case-sensitive, so the marker onAnimComplete alone does not match.
                if (actions[j][x].contains("anim") && !(actions[j][x].contains("animLooped"))) {
                    String s = actions[j][x].replace("@" + animCompleteName, "");
                    if (!s.contains("@")) {
                        anim = s.split(":")[1];
                        p = panel;
                    } else {
                        String[] values2 = s.split(":")[1].split("@");
                        String panelId = values2[0];
                        anim = values2[1];
                        p = PanelManager.panelsById.getValue(panelId);
                    }
                }

            }
        }

    }

    /**
     * Tokens run row by row, left to right. A token without a colon gets an empty value, and names
     * not handled below are ignored because the switch has no default.
     */
    public final void execute(Panel panel, String triggerName) {
        Panel p = panel;
        if (this.panel != null)
            p = this.panel;
        for (int row = 0; row < actions.length; row++) {

            for (int x = 0; x < actions[row].length; x++) {
                String[] actionData = actions[row][x].split(":");
                String actionName = actionData[0];
                String action = "";
                if (actionData.length > 1)
                    action = actionData[1];

                // These tokens are registered by prepareAnimCallbacks rather than run now. Only
                // the part between the first and second colon is tested here, while the watch-ad
                // check below tests the whole token.
                if (action.contains("@" + animCompleteName)) {
                    continue;
                } else if (actions[row][x].contains("@" + watchAdCompleteName)) {
                    // The marker is stripped and the rest becomes a condition-less one-token
                    // Action; "playSound:coin@onWatchAdComplete" queues playSound:coin.
                    String a = actions[row][x].replace("@" + watchAdCompleteName, "");
                    String[][] act = new String[][]{{a}};
                    Action _action = new Action(p, new String[0], act);
                    p.pendingActions.add(_action);
                } else if (actionName.contains("#"))
                    p.runTaggedAction(actionName);
                else {
                    switch (actionName) {
                        case "fulfill":
                            p.setSharedValues(action);
                            break;
                        case "attachLabel":
                            p.addLabel(action);
                            break;
                        case "fulfillRemote":
                            p.clearPanels(action);
                            break;
                        case "pullPack":
                            p.setDictionaryValues(action);
                            break;
                        case "iap":
                            p.purchaseProduct(action);
                            break;
                        case "iapConsumable":
                            p.buy(action);
                            break;
                        case "watchAd":
                            p.watchAd();
                            break;
                        case "start":
                            p.start(action);
                            break;
                        case "stop":
                            p.dispatchTrigger(action);
                            break;
                        // updateAll has no body of its own and runs the same setShiftStep call as
                        // shift.
                        case "updateAll":
                        case "shift":
                            p.setShiftStep(action);
                            break;
                        case "hideOtherPanels":
                            // Boolean.parseBoolean is true only for "true" in any letter case, so
                            // any other value, including an empty one, passes false.
                            boolean show = Boolean.parseBoolean(action);
                            PanelManager.setOtherPanelsEnabled(p, show);
                            break;
                        case "anim":
                            // This is the only case that passes the trigger name on.
                            p.setAnimation(this, action, triggerName);
                            break;
                        case "animLooped":
                            p.playAnim(action);
                            break;
                        case "showMessage":
                            p.showNotice(action);
                            break;
                        case "showMessageQueue":
                            // The value is pipe-separated key-value fields joined by a dash, plus
                            // an asset=id field naming the font. A value of posX or posY is
                            // replaced by the panel's current position.
                            try {
                                b params = new b();
                                String[] elements = action.split("\\|");
                                String assetId = "";
                                for (int j = 0; j < elements.length; j++) {
                                    String[] value = elements[j].split("-");
                                    if (value.length < 2) {
                                        if (value[0].contains("asset")) {
                                            assetId = value[0].split("=")[1];
                                        }
                                    } else {
                                        if ((value[1].equals("posX"))) {
                                            value[1] = p.getPositionX() + "";
                                        } else if ((value[1].equals("posY"))) {
                                            value[1] = p.getPositionY() + "";
                                        }

                                        // With a third piece, "x-40-posX" becomes "posX-40",
                                        // keeping the position name in the value. Any other third
                                        // piece replaces the value with its negative, so
                                        // "speedY--5" splits to speedY, empty, 5 and becomes "-5".
                                        if (value.length > 2) {
                                            if (value[2].equals("posX") || value[2].equals("posY")) {
                                                value[1] = value[2] + "-" + value[1];
                                            } else {
                                                value[1] = "-" + value[2];
                                            }
                                        }
                                        params.f(value[0], value[1]);
                                    }
                                }

                                // A missing asset, or a non-numeric time, speed, scale or lerp
                                // field, throws here; the catch below logs it and no message is
                                // drawn.
                                Asset asset = PanelManager.assetCache.getValue(assetId);
                                GameFont font = asset.font;
                                String text = (String) params.d("message", "Message missing");
                                int time = Integer.parseInt((String) params.d("time", "2800"));
                                String startX = (String) params.c("x");
                                String startY = (String) params.c("y");
                                // speedY is negated, so a positive speed gives a negative
                                // moveDistance.
                                float moveDistance = -1 * Float.parseFloat((String) params.c("speedY"));
                                float scale = Float.parseFloat((String) params.d("scale", "1"));
                                int lerpDist = Integer.parseInt((String) params.c("lerpDist"));

                                p.drawText(font, text, time, startX, startY, moveDistance, scale, lerpDist);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "logEvent":
                            // Fields are key=value separated by pipes, and a value containing $
                            // names a panel value to read. For "level=$str_level-1" the $ is
                            // dropped, the dash splits off the fallback, and
                            // p.getValue("str_level", "1") supplies the logged value; without the
                            // str_ form the fallback is "NA".
                            try {
                                b parameters = new b();
                                String[] parts = action.split("\\|");

                                for (int j = 0; j < parts.length; j++) {
                                    String[] keys = parts[j].split("=");
                                    String pKey = keys[0];
                                    String defaultVal = "NA";
                                    // A field without = throws here, and the catch drops the whole
                                    // event.
                                    String _value = keys[1];

                                    if (_value.contains("$")) {
                                        _value = _value.replace("$", "");
                                        if (_value.contains("str_") && _value.contains("-")) {
                                            String[] values_array = _value.split("-");
                                            _value = values_array[0];
                                            defaultVal = values_array[1];
                                        }
                                        _value = p.getValue(_value, defaultVal);
                                    }
                                    parameters.f(pKey, _value);
                                }

                                String eventName = (String) parameters.c("eventName");
                                parameters.g("eventName");
                                if (eventName != null) {
                                    DictionaryKeyValue eventParams = new DictionaryKeyValue();
                                    Object[] keys = parameters.e();
                                    for (int j = 0; j < keys.length; j++) {
                                        eventParams.put(keys[j], parameters.c(((String)keys[j])));
                                    }
                                    // With PanelManager.debugLogging on, the event is also
                                    // printed, and on types other than Desktop it is shown as a
                                    // toast.
                                    if(PanelManager.debugLogging){
                                        System.out.println("LogEvent :" + eventName + "Params :" + parameters.toString());
                                        if (i.a.getType() != c_2.a_2.Desktop) {
                                            Utility.showToast("Logging Event: "+eventName+", Params: " + parameters.toString(), 6000);
                                        }
                                    }

                                    AnalyticsManager.logEvent(eventName, eventParams, false);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case "playSound":
                            p.playSound(action);
                            break;
                        case "finish":
                            p.openStore(action);
                            break;
                        case "showPromo":
                            boolean show2 = Boolean.parseBoolean(action);
                            // Showing promos means unhiding them, hence the negation.
                            PromoAnimationManager.setHidden(!show2);
                            break;
                        case "saveStorage":
                            p.setOrClearValue(action);
                            break;
                        case "notifyClient":
                            p.setSharedMap(action);
                            break;
                        case "playConfetti":
                            try {
                                b parameters = new b();
                                String[] elements = action.split("\\|");

                                for (int j = 0; j < elements.length; j++) {
                                    // Each field is key-value with a single dash, as in
                                    // "topLeftCount-8|scale-1.5"; a field without a dash throws
                                    // and skips the whole burst.
                                    String[] value = elements[j].split("-");
                                    parameters.f(value[0], value[1]);
                                }

                                int topLeftCount = Integer.parseInt((String) parameters.d("topLeftCount", "5"));
                                int topRightCount = Integer.parseInt((String) parameters.d("topRightCount", "5"));
                                int bottomLeftCount = Integer.parseInt((String) parameters.d("bottomLeftCount", "5"));
                                int bottomRightCount = Integer.parseInt((String) parameters.d("bottomRightCount", "5"));
                                float scale = Float.parseFloat((String) parameters.d("scale", "1"));

                                // configure runs before start so that the burst uses these counts
                                // and scale.
                                BurstingConfettiGeneratorTimeBased.getInstance().configure(topLeftCount, topRightCount, bottomLeftCount, bottomRightCount, scale);
                                BurstingConfettiGeneratorTimeBased.getInstance().start(true, 3);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                    }
                }
            }
        }

    }

    /**
     * Matching is by substring, so showMessageQueue entries also keep their spaces.
     */
    private boolean needSpaceAction(String str) {
        return ((str.contains("showMessage") || str.contains("attachLabel")));
    }


}
