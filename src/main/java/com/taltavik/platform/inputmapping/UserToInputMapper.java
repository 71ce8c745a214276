package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.screens.InputDevice;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;

/** UserToInputMapper routes input device events to input mappers. It also
 * stores which slot each controller is assigned to.
 */
public class UserToInputMapper
{
    /** Maps each controller to its slot number. */
    public DictionaryKeyValue controllerSlots;
    /** Routes events from slot number to appropriate InputToGameMapper. */
    public DictionaryKeyValue mappers;
    /** slot number of keyboard (i.e. keyboard events should get sent to this mapper). */
    public int activeSlot;


     
    public UserToInputMapper(GameManager gm)
    {
        // Controller-to-slot and slot-to-mapper are kept apart so a mapper, and its bindings, can
        // outlive the controller that was in its slot.
        controllerSlots = new DictionaryKeyValue<>();
        mappers = new DictionaryKeyValue<>();
        InputToGameMapper keyboardMapping = new InputToGameMapper();
        keyboardMapping.setGameManager(gm);
        // Slot 1 gets a mapper here and nothing shown removes it. Every keyboard, label and
        // rebinding method reads mappers.get(1) with no null check.
        mappers.put(1, keyboardMapping);
        
        // -1 means no keyboard slot has been assigned yet, so key events go to slot 1.
        activeSlot = -1;
    }
    
    /** Passes along joystick axis movement to appropriate channel. */
     
    public void onControllerAxis(Controller controller, int axisCode, float value)
    {
        // A controller that has never been registered gives null here, and its axis movement is
        // dropped.
        Integer slot = (Integer)controllerSlots.get(controller);
                
        if (slot != null)
        {
            // A registered slot is expected to have a mapper, because every path that registers a
            // slot also creates one.
            InputToGameMapper mapping = (InputToGameMapper)mappers.get(slot);
            mapping.onControllerAxis(controller, axisCode, value, slot);
        }
    }
    
    /** Passes along button press to appropriate channel. */
     
    public void onControllerButtonDown(Controller controller, int buttonCode)
    {
        Integer slot = (Integer)controllerSlots.get(controller);
        
        if (slot != null)
        {
            InputToGameMapper mapping = (InputToGameMapper)mappers.get(slot);
            mapping.onControllerButtonDown(controller, buttonCode, slot);
        }
        else
        {
            // The first button press from an unknown controller registers it. Slots count from 1,
            // and the new one gets the lowest slot that no registered controller holds.
            slot = 1;
            while (isSlotHeld(slot))
                ++slot;
            controllerSlots.put(controller, slot);
            InputToGameMapper mapping = (InputToGameMapper)mappers.get(slot);

            // A mapper left over from an earlier assignment of this slot is reused, so its
            // bindings carry over.
            if (mapping == null)
            {
                mappers.put(slot, new InputToGameMapper());
                mapping = (InputToGameMapper)mappers.get(slot);
                // New mappers take the global game manager, not the one passed to the constructor.
                mapping.setGameManager(GameGDX.instance.gameManager);
            }
            // The press that registered the controller is still delivered, so the first input is
            // not lost.
            mapping.onControllerButtonDown(controller, buttonCode, slot);
        }
    }
    
    /** Returns whether a registered controller already holds the given slot. */
    private boolean isSlotHeld(int slot)
    {
        Iterator k = controllerSlots.keyIterator();
        
        while( k.advance() )
        {
            if (((Integer)controllerSlots.get(k.getCurrent())).intValue() == slot)
                return true;
        }
        return false;
    }
    
    /** Passes along button release to appropriate channel. */
     
    public void onControllerButtonUp(Controller controller, int buttonCode)
    {
        Integer slot = (Integer)controllerSlots.get(controller);
        
        if (slot != null)
        {
            InputToGameMapper mapping = (InputToGameMapper)mappers.get(slot);
            // Releases from unregistered controllers are dropped, unlike presses, which register
            // the controller.
            mapping.onControllerButtonUp(controller, buttonCode, slot);
        }
    }
    
    /** set keyboard mapping. */
     
    public void setKeyMapping(DictionaryKeyValue mapping)
    {
        ((InputToGameMapper)mappers.get(1)).onKeyMappingsChanged(mapping);
    }
    
    /** set controller mapping. */
     
    public void setSecondaryKeyMapping(DictionaryKeyValue mapping)
    {
        ((InputToGameMapper)mappers.get(1)).onControllerMappingsChanged(mapping);
    }
    
    /** get key mapping for action. */
     
    public String getKeyString(AG2Action actionType)
    {
        return ((InputToGameMapper)mappers.get(1)).getControllerLabel(actionType);
    }
    
    /** get all controller key mappings. */
     
    public DictionaryKeyValue getKeyMapping()
    {
        return ((InputToGameMapper)mappers.get(1)).getControllerMappings();
    }
    
    /** get key name for action (i.e. englishish translation of key codes). */
     
    public String getKeyNames(AG2Action action)
    {
        return ((InputToGameMapper)mappers.get(1)).getKeyboardLabel(action);
    }
    
    /** get all keyboard mappings. */
     
    public DictionaryKeyValue getSecondaryKeyMapping()
    {
        return ((InputToGameMapper)mappers.get(1)).getKeyboardMappings();
    }
    
    /** return whether or not keyboard mapper is listening for user input. */
     
    public boolean isListening()
    {
        // This is true while slot 1's mapper is waiting for an input to rebind.
        InputToGameMapper mapping = ((InputToGameMapper)mappers.get(1));
        return mapping.isAnyMappingActive();
    }
    
    /** Takes key down event, and passes it onto keyboard mapper. */
     
    public void onKeyDown(int keyCode)
    {
        // send to first mapper if no keyboard slot is assigned
        int slot = activeSlot != -1 ? activeSlot : 1;

        // The mapper for activeSlot is expected to exist, since assignDevices creates one for
        // every slot it assigns.
        InputToGameMapper mapping = (InputToGameMapper)mappers.get(slot);
        mapping.onKeyDown(keyCode, slot);
    }
    
    /** Takes key up event, and passes it onto keyboard mapper. */
     
    public void onKeyUp(int keyCode)
    {
        // send to first mapper if no keyboard slot is assigned
        int slot = activeSlot != -1 ? activeSlot : 1;

        InputToGameMapper mapping = (InputToGameMapper)mappers.get(slot);
        mapping.onKeyUp(keyCode, slot);
    }
    
    /** reset the key mappings. */
     
    public void clearKeyMapping()
    {
        ((InputToGameMapper)mappers.get(1)).refreshControllerMappings();
    }
    
    /** reset the secondary key mappings. */
     
    public void clearSecondaryMapping()
    {
        ((InputToGameMapper)mappers.get(1)).refreshKeyboardMappings();
    }
    
    /** save the key mappings. */
     
    public void resetKeyMapping()
    {
        ((InputToGameMapper)mappers.get(1)).saveControllerMappings();
    }
    
    /** save the secondary key mappings. */
     
    public void resetSecondaryMapping()
    {
        ((InputToGameMapper)mappers.get(1)).saveKeyboardMappings();
    }
    
    /** Assign the input devices. */
     
    public void assignDevices(InputDevice[] devices)
    {
        // Reassigning drops every earlier controller registration, but the existing mappers are
        // kept.
        controllerSlots.clear();
        activeSlot = -1;

        for (int i=0; i<devices.length; ++i)
        {
            InputDevice dev = devices[i];
            
            if (dev != null)
            {
                // Array index 0 becomes slot 1, so the first device shares the mapper created in
                // the constructor.
                int slot = i + 1;
                Controller controller = dev.controller;
                
                // A device with a controller is routed as a controller even if isKeyboard is also
                // set.
                if (controller != null)
                {
                    // map physical controller to slot
                    controllerSlots.put(controller, slot);
                }
                else if (dev.keyboard)
                {
                    // keyboard activeSlot
                    activeSlot = i + 1;
                }
                // Make sure we have an InputToGameMapper for this slot.
                if (mappers.get(slot) == null)
                {
                    // A slot with no device gets no mapper, so null entries in the array leave
                    // gaps in the slot numbers.
                    mappers.put(slot, new InputToGameMapper());
                    InputToGameMapper mapper = (InputToGameMapper)mappers.get(slot);
                    mapper.setGameManager(GameGDX.instance.gameManager);
                }
            }
        }
        
        // if no keyboard slot, then set it to 1
        if (activeSlot == -1)
            activeSlot = 1;
    }

    /** Start rebinding of keyboard mapping. */
     
    public void startListening(AG2Action action, GUIButtonToggle toggle)
    {
        ((InputToGameMapper)mappers.get(1)).startKeyboardRebind(action, toggle);
    }
    
    /** Stop rebinding keyboard mapping. */
     
    public void stopListening()
    {
        ((InputToGameMapper)mappers.get(1)).stopAllRebinding();
    }
    
    /** Calls tick on the mapper of every slot. */
    public void saveAllMappings()
    {
        // This visits every slot that has ever had a mapper, not only the currently assigned ones.
        Iterator k = mappers.keyIterator();
        
        while( k.advance() )
        {
            // The keys of mappers are always Integer slot numbers.
            Integer slot = (Integer)k.getCurrent();
            InputToGameMapper m = ((InputToGameMapper)mappers.get(slot));
            m.tick();
        }
    }
    
}
