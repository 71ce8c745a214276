package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/** XboxMapping handles button mappings from an xbox 360 controller
 * to generic actions values. Mappings are saved using storage values
 * (specific to this class), and may be reset to the default mappings.
 */
public class XboxMapping extends InputDeviceMappingAbstract
{
    // A DictionaryKeyValue that maps input button Id's to app actions.
    // The button list is based off of XboxConstants.
    public DictionaryKeyValue mapping;
    /**
     * defaultMapping is filled once in the constructor, and resetMapping copies from it.
     */
    public final DictionaryKeyValue defaultMapping;
    
    // Mapping mode: true - currently listening to rebind an action with user input.
    public boolean listening;
    public AG2Action pendingAction;
    public GUIButtonToggle pendingToggle;

    public boolean ignoreInput = false;

    /** 
     * An enum for handling axis input, including dpad buttons
     *  and triggers.
     */
    public enum AxisInput
    {
        /**
         * Axis IDs start at 8000, above every button index in XboxConstants, so buttons and axis
         * inputs can share one mapping dictionary without their keys colliding.
         */
        LEFT_STICK_LEFT(8000, "LS-Left"),
        LEFT_STICK_RIGHT(8001, "LS-Right"),
        LEFT_STICK_UP(8002, "LS-Up"),
        LEFT_STICK_DOWN(8003, "LS-Down"),
        /**
         * Inputs flagged ignoreMapping cannot be bound during a rebind. They still release their
         * opposite inputs.
         */
        LEFT_STICK_HORIZ_CENTER(8004,true, "LS-Center1"),
        LEFT_STICK_VERT_CENTER(8005,true, "LS-Center2"),
        
        RIGHT_STICK_LEFT(8006, "RS-Left"),
        RIGHT_STICK_RIGHT(8007, "RS-Right"),
        RIGHT_STICK_UP(8008, "RS-Up"),
        RIGHT_STICK_DOWN(8009, "RS-Down"),
        RIGHT_STICK_HORIZ_CENTER(8010,true, "RS-Center1"),
        RIGHT_STICK_VERT_CENTER(8011,true, "RS-Center2"),
        
        DPAD_RIGHT(8012, "D-Right"),
        DPAD_LEFT(8013, "D-Left"),
        DPAD_UP(8014, "D-Up"),
        DPAD_DOWN(8015, "D-Down"),
        DPAD_CENTER(8016,true, "D-Center"),
        
        LEFT_TRIGGER_PRESSED(8017, "LT"),
        RIGHT_TRIGGER_PRESSED(8018, "RT"),
        RIGHT_TRIGGER_RELEASED(8019,true, "RT-Release"),
        LEFT_TRIGGER_RELEASED(8020,true, "LT-Release");
        
        /**
         * Enum constants are single shared instances, so pressed and oppositeInputs are shared by
         * every XboxMapping and every controller.
         */
        boolean pressed;
        int ID;
        ArrayList<AxisInput> oppositeInputs;
        boolean ignoreMapping;
        String keyString;
        
        /** gets a list of all Axis Inputs. */
        public static AxisInput[] getAll()
        {
            return new AxisInput[] {
                LEFT_STICK_LEFT,
                LEFT_STICK_RIGHT,
                LEFT_STICK_UP,
                LEFT_STICK_DOWN,
                LEFT_STICK_HORIZ_CENTER,
                LEFT_STICK_VERT_CENTER,
                RIGHT_STICK_LEFT,
                RIGHT_STICK_RIGHT,
                RIGHT_STICK_UP,
                RIGHT_STICK_DOWN,
                RIGHT_STICK_HORIZ_CENTER,
                RIGHT_STICK_VERT_CENTER,
                DPAD_RIGHT,
                DPAD_LEFT,
                DPAD_UP,
                DPAD_DOWN,
                DPAD_CENTER,
                LEFT_TRIGGER_PRESSED,
                RIGHT_TRIGGER_PRESSED,
                RIGHT_TRIGGER_RELEASED,
                LEFT_TRIGGER_RELEASED
            };
        }
        
        /** enum constructor. Note that an ID is an arbitrary int value
         * that is unique to each mapping.
         */
        AxisInput(int iD,boolean ignoreMapping ,String keyString )
        {
            this.ID = iD;
            // Each constant gets its own list, which is filled later by setOpposites.
            oppositeInputs = new ArrayList<AxisInput>();
            this.ignoreMapping = ignoreMapping;
            this.keyString = keyString;
        }

        /** enum constructor for inputs that can be mapped. */
        AxisInput(int iD, String keyString)
        {
            this(iD, false, keyString);
        }

        public void setOpposites(ArrayList<AxisInput> oppositeInputs)
        {
            for (int i=0; i < oppositeInputs.size(); ++i)
                setOpposites(oppositeInputs.get(i));
        }
        
        /** set opposite input items. */
        public void setOpposites(AxisInput... oppositeItems)
        {
            for (int i=0; i < oppositeItems.length; ++i)
                setOpposites(oppositeItems[i]);
        }
        
        /**
         * Links are made in both directions, and duplicates are skipped, so repeating a call adds
         * nothing.
         */
        public void setOpposites(AxisInput opposite)
        {
            if (!oppositeInputs.contains(opposite))
            {
                oppositeInputs.add(opposite);
            }
            if (!opposite.oppositeInputs.contains(this))
            {
                 opposite.oppositeInputs.add(this);
            }
        }
        
        /** return the key string of the input. */
         
        @Override
        public String toString()
        {
            return keyString;
        }
        
        /** returns the ID of the axis input with the given key string, or -1. */
        
        public static int getID(String keyString)
        {
            AxisInput[] values = AxisInput.values();
            
            for (int i=0; i<values.length; ++i)
            {
                AxisInput axisItem = values[i];
                // The match is exact and case-sensitive, and the first matching constant wins.
                if (axisItem.keyString.equals(keyString))
                    return axisItem.ID;
            }
            return -1;
        }
    }
    
    
    /**
     * Constructor for XboxMapping. This constructor creates dictionaries to
     * hold controller mappings, sets up the default mappings, and loads
     * them as the current mappings.
     */
    public XboxMapping()
    {
        deviceType  = 2;
        mapping = new DictionaryKeyValue<>();
        defaultMapping = new DictionaryKeyValue<>();
        
        // The defaults must be filled before loadDefaultMapping copies them into mapping.
        setupDefaultMapping();
        loadDefaultMapping();
        
        // Setup opposite inputs (input events that cancel out in different directions
        // on the same axis).
        
        AxisInput.DPAD_LEFT.setOpposites(AxisInput.DPAD_RIGHT);
        AxisInput.DPAD_UP.setOpposites(AxisInput.DPAD_DOWN);
        AxisInput.DPAD_CENTER.setOpposites(AxisInput.DPAD_RIGHT, AxisInput.DPAD_DOWN, AxisInput.DPAD_LEFT, AxisInput.DPAD_UP);
        
        AxisInput.LEFT_STICK_LEFT.setOpposites(AxisInput.LEFT_STICK_RIGHT);
        AxisInput.LEFT_STICK_UP.setOpposites(AxisInput.LEFT_STICK_DOWN);
        AxisInput.LEFT_STICK_HORIZ_CENTER.setOpposites(AxisInput.LEFT_STICK_LEFT,AxisInput.LEFT_STICK_RIGHT);
        AxisInput.LEFT_STICK_VERT_CENTER.setOpposites(AxisInput.LEFT_STICK_UP,AxisInput.LEFT_STICK_DOWN);
        
        AxisInput.RIGHT_STICK_RIGHT.setOpposites(AxisInput.RIGHT_STICK_LEFT);
        AxisInput.RIGHT_STICK_UP.setOpposites(AxisInput.RIGHT_STICK_DOWN);
        AxisInput.RIGHT_STICK_HORIZ_CENTER.setOpposites(AxisInput.RIGHT_STICK_LEFT,AxisInput.RIGHT_STICK_RIGHT);
        AxisInput.RIGHT_STICK_VERT_CENTER.setOpposites(AxisInput.RIGHT_STICK_UP,AxisInput.RIGHT_STICK_DOWN);
        
        AxisInput.LEFT_TRIGGER_PRESSED.setOpposites(AxisInput.LEFT_TRIGGER_RELEASED);
        AxisInput.RIGHT_TRIGGER_RELEASED.setOpposites(AxisInput.RIGHT_TRIGGER_PRESSED);
    }
    
    /** check if a dictionary contains an AG2 Action.
     * @param action The AG2Action to query for.
     * @param dictionary The dictionary to query from.
     * @return Returns whether or not the key value exists.
     */
    
    private boolean containsAction(DictionaryKeyValue dictionary, AG2Action action)
    {
        // This is a linear scan over all keys, and it is called once per action.
        Object[] keys = dictionary.keys();
        for (int i=0; i<keys.length; ++i)
        {
            Integer key = (Integer)keys[i];
            if ((AG2Action)dictionary.get(key) == action)
                return true;
        }
        return false;
    }
    
    /** get all keys for a give action. 
     * @param action The action to query keys for.
     * @param dictionary The dictionary to query for.
     * @return ArrayList of Integer keys.*/
    
    private ArrayList getKeysForAction(DictionaryKeyValue dictionary, AG2Action action)
    {
        ArrayList k = new ArrayList<>();
        Object[] keys = dictionary.keys();
        
        for (int i=0; i<keys.length; ++i)
        {
            Integer key = (Integer)keys[i];
            if ((AG2Action)dictionary.get(key) == action)
                k.add(key);
        }
        return k;
    }
    
    /**
     * Load default controller mapping. This is default mapping
     * that is used. Keys are mapped to buttons, and a button can only
     * map to one AG2Action.
     */
    private void loadDefaultMapping()
    {
        // This goes through the actions rather than the keys, so inputs are copied grouped by
        // action.
        AG2Action[] actions = AG2Action.values();
        
        for (int i=0; i<actions.length;++i)
        {
            AG2Action action = actions[i];
            if (containsAction(defaultMapping, action))
            {
                ArrayList keyStrings = getKeysForAction(defaultMapping, action);
                
                for (int k=0; k<keyStrings.size(); ++k)
                {
                    Integer keyString = (Integer)keyStrings.get(k);
                    mapping.put(keyString, action);
                }
            }
        }
    }
    
    /** Save controller mapping to storage. */
    private void saveMapping()
    {
        AG2Action[] actions = AG2Action.values();
        
        for (int i=0; i<actions.length;++i)
        {
            AG2Action action = actions[i];
            if (containsAction(mapping, action))
            {
                ArrayList keyStrings = getKeysForAction(mapping, action);
                // Inputs for one action are joined with commas. For example, JUMP on button 0 and
                // axis input 8017 is saved as "0,8017".
                String buttonSetString = "";
                
                for (int k=0; k<keyStrings.size(); ++k)
                {
                    if (k > 0)
                        buttonSetString += ",";
                    
                    buttonSetString += keyStrings.get(k);
                }
                // The storage key is "xboxMap_" followed by the action's toString value.
                Storage.putString("xboxMap_" + actions[i], buttonSetString);
            }
            else
            {
                // An action with no inputs is saved as the literal string "null".
                Storage.putString("xboxMap_" + actions[i], "null");
            }
        }
    }
    
    /** Listen for over axis to see if it is being pressed. */
     
    @Override
    public void onAxisMoved(Controller controller, int axisCode, float value, Integer slot)
    {
        AxisInput input = getAxisInput(controller, axisCode, value);

        // axis codes without an axis input are not handled
        if (input == null)
            return;

        // While rebinding, the first axis input that is not ignored binds the pending action and
        // ends rebinding. No action events fire in this mode.
        if (listening)
        {
            if (!input.ignoreMapping)
            {
                mapInput(input.ID, pendingAction);
                stopRebinding();
            }
            return;
        }
        input.pressed = true;
        
        // This fires again on every axis event that maps to the same input, not only when the
        // input changes.
        if (mapping.containsKey(input.ID))
        {
            AG2Action action = (AG2Action)mapping.get(input.ID);
            listener.onActionPressed(action, slot);
        }
        
        // release all opposite inputs, and send released events for them.
        ArrayList<AxisInput> opposites = input.oppositeInputs;
        // This is how a stick release becomes an action release. For example, returning the stick
        // to horizontal center sends releases for the actions on both LEFT and RIGHT.
        for (int oppositeIndex = 0; oppositeIndex < opposites.size(); ++oppositeIndex)
        {
            opposites.get(oppositeIndex).pressed = false;
            
            if (mapping.containsKey(opposites.get(oppositeIndex).ID))
            {
                AG2Action action = (AG2Action)mapping.get(opposites.get(oppositeIndex).ID);
                listener.onActionReleased(action, slot);
            }
        }
    }
    /** Passes along button press to appropriate callback event. */
     
    @Override
    public void onButtonPressed(Controller controller, int buttonCode, Integer slot)
    {
        // Presses are ignored while rebinding because the binding happens on release, so the press
        // does not also trigger an action.
        if (listening)
            return;
        
        if (mapping.containsKey(buttonCode))
        {
            AG2Action action = (AG2Action)mapping.get(buttonCode);
            listener.onActionPressed(action, slot);
        }
    }

    /** Passes along button release to appropriate callback event. */
     
    @Override
    public void onButtonReleased(Controller controller, int buttonCode, Integer slot)
    {
        if (listening)
        {
            // Back and Start end rebinding without binding anything, so they act as cancel.
            if (buttonCode != XboxConstants.BUTTON_BACK && buttonCode != XboxConstants.BUTTON_START)
                mapInput(buttonCode,pendingAction);
            
            stopRebinding();
            return;
        }
               
        if (mapping.containsKey(buttonCode))
        {
            AG2Action action = (AG2Action)mapping.get(buttonCode);
            listener.onActionReleased(action, slot);
        }
    }
    
    /** get button name(s) for action from key mapping. 
     * @return The button labels as a string, seperated with a comma ','.
     */
    @Override
    public String getMappingText(AG2Action action)
    {
        String labelString = "";
        
        // Labels are joined with commas, for example button X plus the left trigger gives "X,LT".
        if (containsAction(mapping, action))
        {
            ArrayList keyStrings = getKeysForAction(mapping, action);

            for (int i=0; i<keyStrings.size(); ++i)
            {
                if (i > 0)
                    labelString += ",";
                
                Integer id = (Integer)keyStrings.get(i);
                
                String labelFromID = XboxConstants.getButtonName(id);

                if (labelFromID != null)
                    labelString += labelFromID;
                else
                {
                    // search axis input if button id does not exist.
                    
                    AxisInput[] values = AxisInput.values();
                    for (int k=0; k < values.length; ++k)
                    {
                        // id is unboxed here, so this compares values rather than Integer
                        // references.
                        if (id == values[k].ID)
                            labelString += values[k].keyString;
                    }
                }
            }
        }
        return labelString;
    }
    
    /** get the key mapping. */
     
    @Override
    public DictionaryKeyValue getMappings()
    {
        return mapping;
    }
    
    /** return true if mapping is being listened to. */
     
    @Override
    public boolean isListening()
    {
        return listening;
    }
    
    /** Handler for key down events. */
     
    @Override
    public void onKeyDown(int keyCode, int slot)
    {
        // Any keyboard key cancels a controller rebind.
        if (listening)
            stopRebinding();
    }
    
    /** Handler for key up events. */
     
    @Override
    public void onKeyUp(int keyCode, int slot)
    {
        if (listening)
            stopRebinding();
    }
    
    /** reset the mappings to the default mappings. */
     
    @Override
    public void refreshMappings()
    {
        // This changes mappings in memory only. save must be called to persist them.
        mapping.clear();
        
        AG2Action[] actions = AG2Action.values();
        for (int i=0; i<actions.length;++i)
        {
            AG2Action action = actions[i];
            if (containsAction(defaultMapping, action))
            {
                ArrayList keyStrings = getKeysForAction(defaultMapping, action);
                
                for (int k=0; k<keyStrings.size(); ++k)
                {
                    Integer keyString = (Integer)keyStrings.get(k);
                    mapping.put(keyString, action);
                }
            }
        }
    }
    
    /** save key mappings to internal storage. */
     
    @Override
    public void saveMappings()
    {
        saveMapping();
    }
    
    /** set mapping to rebind mode. */
     
    @Override
    public void startRebinding(AG2Action action, GUIButtonToggle toggle)
    {
        listening = true;
        pendingAction = action;
        // pendingToggle is not cleared by stopRebinding, so it still holds the last toggle.
        pendingToggle = toggle;
    }
    
    /** stop mapping to rebind mode. */
     
    @Override
    public void stopRebinding()
    {
        listening = false;
        pendingAction = null;
    }
    
    /** Helper method to map input key to an AG2Action. */
    
    public void mapInput(int inputKey, AG2Action action)
    {
        // if the key is already mapped, its old action loses it to the new action
        
        Debug.logInfo("Mapping " + action + " to " + inputKey);
        
        // Each input maps to exactly one action, but one action may have several inputs.
        mapping.put(inputKey, action);
    }
    
    /** Sets up the default keys for xbox mapping. */
    public void setupDefaultMapping()
    {
        // Movement
        defaultMapping.put(AxisInput.LEFT_STICK_DOWN.ID, AG2Action.DOWN);
        defaultMapping.put(AxisInput.LEFT_STICK_UP.ID, AG2Action.UP);
        defaultMapping.put(AxisInput.LEFT_STICK_LEFT.ID, AG2Action.LEFT);
        defaultMapping.put(AxisInput.LEFT_STICK_RIGHT.ID, AG2Action.RIGHT);
        
        // Gun actions
        defaultMapping.put(XboxConstants.BUTTON_X, AG2Action.SHOOT);
        defaultMapping.put(XboxConstants.BUTTON_A, AG2Action.JUMP);
        
        defaultMapping.put(XboxConstants.BUTTON_B, AG2Action.CYCLE_GUNS);
        defaultMapping.put(XboxConstants.BUTTON_Y, AG2Action.THROW);
        defaultMapping.put(XboxConstants.BUTTON_RB, AG2Action.STOP_PLAYER);
        defaultMapping.put(XboxConstants.BUTTON_LB, AG2Action.CHARGE_GUN);
        
        defaultMapping.put(AxisInput.LEFT_TRIGGER_PRESSED.ID, AG2Action.CHARGE_GUN);
        defaultMapping.put(AxisInput.RIGHT_TRIGGER_PRESSED.ID, AG2Action.STOP_PLAYER);
        
        defaultMapping.put(XboxConstants.BUTTON_START, AG2Action.PAUSE);
    }
    
    /** Get input item from current axis value. Axis codes are fixed:
     * 0/1 left stick x/y, 2/3 right stick x/y, 4/5 left/right trigger. */
     
    public AxisInput getAxisInput(Controller controller, int axisCode, float value)
    {
        // The threshold is 0.5 on each side. For example, 0.3 counts as center, and on this axis
        // positive values count as up.
        if (axisCode == 1)
        {
            if (value > 0.5f)
                return AxisInput.LEFT_STICK_UP;
            else if (value < -0.5f)
                return AxisInput.LEFT_STICK_DOWN;
            return AxisInput.LEFT_STICK_VERT_CENTER;
        }
        else if (axisCode == 0)
        {
            if (value > 0.5f)
                return AxisInput.LEFT_STICK_RIGHT;
            else if (value < -0.5f)
                return AxisInput.LEFT_STICK_LEFT;
            return AxisInput.LEFT_STICK_HORIZ_CENTER;
        }
        else if (axisCode == 3)
        {
            if (value > 0.5f)
                return AxisInput.RIGHT_STICK_UP;
            else if (value < -0.5f)
                return AxisInput.RIGHT_STICK_DOWN;
            return AxisInput.RIGHT_STICK_VERT_CENTER;
        }
        else if (axisCode == 2)
        {
            if (value > 0.5f)
                return AxisInput.RIGHT_STICK_RIGHT;
            else if (value < -0.5f)
                return AxisInput.RIGHT_STICK_LEFT;
            return AxisInput.RIGHT_STICK_HORIZ_CENTER;
        }
        else if (axisCode == 4)
        {
            // A trigger has no negative side, so anything up to 0.5 counts as released.
            if (value > 0.5f)
                return AxisInput.LEFT_TRIGGER_PRESSED;
            return AxisInput.LEFT_TRIGGER_RELEASED;
        }
        else if (axisCode == 5)
        {
            if (value > 0.5f)
                return AxisInput.RIGHT_TRIGGER_PRESSED;
            return AxisInput.RIGHT_TRIGGER_RELEASED;
        }
        
        // Any other axis code returns null, and onControllerAxis ignores it.
        return null;
    }
}
