/*
 * Holds Xbox controller button and axis indices in static fields, set once by the static
 * initializer when the class loads, according to which libGDX SharedLibraryLoader OS flag is set.
 * A value of -1 marks a button or axis the chosen table does not provide. getButtonIndex turns an
 * on-screen label into the current platform's index and getButtonName does the reverse, so both
 * read whatever the initializer chose. XboxMapping uses these indices as keys for its default
 * bindings and to exclude Back and Start while rebinding.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.utils.SharedLibraryLoader;

/** XboxConstants holds button and axis indices of an Xbox controller.
 * Some constants are defined based on the operating system.
  */
public class XboxConstants
{
    /* (A, B, X, Y) button indices */
    public static int BUTTON_A;
    public static int BUTTON_B;
    public static int BUTTON_X;
    public static int BUTTON_Y;
    
    /* Top row button indices */
    public static int BUTTON_GUIDE;
    public static int BUTTON_LB;
    public static int BUTTON_RB;
    /**
     * When XboxMapping finishes a rebind on a button release, it skips Back and Start, so these
     * two indices never become user bindings; Start only gets its default pause binding.
     */
    public static int BUTTON_BACK;
    public static int BUTTON_START;
    
    /* Thumb buttons. */
    public static int BUTTON_LS;
    public static int BUTTON_RS;
    
    /* Button indices for dpad buttons. */
    public static int DPAD_UP_INDEX;
    /**
     * Only the Mac table reports the d-pad as buttons, 0 to 3; the other tables leave all four at
     * -1.
     */
    public static int DPAD_DOWN_INDEX;
    public static int DPAD_LEFT_INDEX;
    public static int DPAD_RIGHT_INDEX;
    
    /* axis indices. */
    public static int LEFT_STICK_X_AXIS;
    public static int LEFT_STICK_Y_AXIS;
    public static int RIGHT_STICK_X_AXIS;
    public static int RIGHT_STICK_Y_AXIS;
    public static int LEFT_TRIGGER_AXIS;
    public static int RIGHT_TRIGGER_AXIS;
    
    /** static constructor to set constants. */
    static
    {
        // The flags are tested in a fixed order, Windows, then Linux, then Mac, and the first one
        // set wins; with none set, every field is -1.
        if (SharedLibraryLoader.isWindows)
        {
            BUTTON_A = 0;
            BUTTON_B = 1;
            BUTTON_X = 2;
            BUTTON_Y = 3;
            BUTTON_GUIDE = -1;
            BUTTON_LB = 4;
            BUTTON_RB = 5;
            BUTTON_BACK = 6;
            BUTTON_START = 7;
            
            DPAD_UP_INDEX = -1;
            DPAD_DOWN_INDEX = -1;
            DPAD_LEFT_INDEX = -1;
            DPAD_RIGHT_INDEX = -1;
            
            // The Windows table gives no axis indices, so every stick and trigger field is -1
            // here.
            LEFT_STICK_X_AXIS = -1;
            LEFT_STICK_Y_AXIS = -1;
            RIGHT_STICK_X_AXIS = -1;
            RIGHT_STICK_Y_AXIS = -1;
            LEFT_TRIGGER_AXIS = -1;
            RIGHT_TRIGGER_AXIS = -1;
            
            BUTTON_LS = 8;
            BUTTON_RS = 9;
        }
        else if (SharedLibraryLoader.isLinux)
        {
            BUTTON_A = 0;
            BUTTON_B = 1;
            BUTTON_X = 2;
            BUTTON_Y = 3;
            BUTTON_GUIDE = 8;
            BUTTON_LB = 4;
            BUTTON_RB = 5;
            BUTTON_BACK = 6;
            BUTTON_START = 7;
            
            DPAD_UP_INDEX = -1;
            DPAD_DOWN_INDEX = -1;
            DPAD_LEFT_INDEX = -1;
            DPAD_RIGHT_INDEX = -1;
            
            // On Linux the axes are not in stick order: left stick x is 2 and y is 5, the right
            // stick uses 1 and 0, and the triggers use 4 and 3.
            LEFT_STICK_X_AXIS = 2;
            LEFT_STICK_Y_AXIS = 5;
            RIGHT_STICK_X_AXIS = 1;
            RIGHT_STICK_Y_AXIS = 0;
            LEFT_TRIGGER_AXIS = 4;
            RIGHT_TRIGGER_AXIS = 3;
            
            BUTTON_LS = 9;
            BUTTON_RS = 10;
        }
        else if (SharedLibraryLoader.isMac)
        {        
            BUTTON_A = 11;
            BUTTON_B = 12;
            BUTTON_X = 13;
            BUTTON_Y = 14;
            BUTTON_GUIDE = 10;
            BUTTON_LB = 8;
            BUTTON_RB = 9;
            BUTTON_BACK = 5;
            BUTTON_START = 4;
            
            DPAD_UP_INDEX = 0;
            DPAD_DOWN_INDEX = 1;
            DPAD_LEFT_INDEX = 2;
            DPAD_RIGHT_INDEX = 3;
            
            LEFT_STICK_X_AXIS = 0;
            LEFT_STICK_Y_AXIS = 1;
            RIGHT_STICK_X_AXIS = 3;
            RIGHT_STICK_Y_AXIS = 2;
            LEFT_TRIGGER_AXIS = 5;
            RIGHT_TRIGGER_AXIS = 4;
            
            // Mac has no thumb-button indices, so getButtonIndex returns -1 for "LS" and "RS" on
            // this platform.
            BUTTON_LS = -1;
            BUTTON_RS = -1;
        }
        else
        {
            BUTTON_A = -1;
            BUTTON_B = -1;
            BUTTON_X = -1;
            BUTTON_Y = -1;
            BUTTON_GUIDE = -1;
            BUTTON_LB = -1;
            BUTTON_RB = -1;
            LEFT_STICK_X_AXIS = -1;
            LEFT_STICK_Y_AXIS = -1;
            
            BUTTON_BACK = -1;
            BUTTON_START = -1;
            
            DPAD_UP_INDEX = -1;
            DPAD_DOWN_INDEX = -1;
            DPAD_LEFT_INDEX = -1;
            DPAD_RIGHT_INDEX = -1;
            
            RIGHT_STICK_X_AXIS = -1;
            RIGHT_STICK_Y_AXIS = -1;
            
            BUTTON_LS = -1;
            BUTTON_RS = -1;
            LEFT_TRIGGER_AXIS = -1;
            RIGHT_TRIGGER_AXIS = -1;
        }
    }
    
    /** return button index for any button that has a label displayed in game.
     * ie. non-dpad buttons. */
     
    public static int getButtonIndex(String buttonName)
    {
        // Matching is exact and case-sensitive, and a label outside the eight listed, such as
        // "Start" or "D-Up", falls through to -1, the same value used for a button the platform
        // lacks. A null label throws NullPointerException from the string switch.
        switch (buttonName)
        {
            case "A":
                return BUTTON_A;
            case "B":
                return BUTTON_B;
            case "X":
                return BUTTON_X;
            case "Y":
                return BUTTON_Y;
            case "LB":
                return BUTTON_LB;
            case "RB":
                return BUTTON_RB;
            case "LS":
                return BUTTON_LS;
            case "RS":
                return BUTTON_RS;
        }
        return -1;
    }
    
    /** get the displayed button name from a button index. */
     
    public static String getButtonName(int buttonIndex)
    {
        // Checks run in the order A, B, X, Y, LB, RB, LS, RS, and the first field equal to the
        // index gives the label; Back, Start, Guide and d-pad indices get no label here.
        if (buttonIndex == BUTTON_A)
            return "A";
        else if (buttonIndex == BUTTON_B)
            return "B";
        else if (buttonIndex == BUTTON_X)
            return "X";
        else if (buttonIndex == BUTTON_Y)
            return "Y";
        else if (buttonIndex == BUTTON_LB)
            return "LB";
        else if (buttonIndex == BUTTON_RB)
            return "RB";
        else if (buttonIndex == BUTTON_LS)
            return "LS";
        else if (buttonIndex == BUTTON_RS)
            return "RS";
        
        // A null result makes XboxMapping.getMappingText look the id up among its axis inputs
        // instead.
        return null;
    }
}
