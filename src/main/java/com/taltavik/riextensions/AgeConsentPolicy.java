/*
 * Presents a full-screen age picker as a singleton overlay and records the chosen age band. show
 * loads a font and then, inside a Runnable given to runOnUiThreadIfNeeded, inflates the
 * age_consent layout, wires the picker, focus and key handlers, and attaches the view through
 * toggleVisibility. onValueChange enables the button only for a real band and stores its label in
 * selectedValue. The button click turns that label into an age, passes it to GDPR.setUserAge,
 * detaches the overlay and sets consentGiven. getUserAge and hasStoredConsent read the stored
 * userAge and userAgeConsent strings through Utility.
 */
package com.taltavik.riextensions;

import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.utilities.Utility;

public class AgeConsentPolicy implements NumberPicker.OnValueChangeListener
{
    /**
     * Set only by getOrCreateInstance; getInstance returns null until then, and show registers
     * whatever getInstance returns as the picker's value listener.
     */
    public static AgeConsentPolicy      instance        = null; // A static instance of our singleton class

    public RelativeLayout               container;
    public RelativeLayout               parentLayout;
    /**
     * Sized to the screen once, when the singleton is built, and reused every time
     * toggleVisibility adds the container.
     */
    public final RelativeLayout.LayoutParams layoutParams;
    public TextView                     titleView;
    public NumberPicker                 picker;
    public Button                       button;

    /**
     * Written by onValueChange for any label other than "--"; the click handler parses it into
     * selectedAge.
     */
    public String                       selectedValue;
    /**
     * Keeps its previous value when the click handler finds no usable label, which is 0 on a fresh
     * instance.
     */
    public int                          selectedAge;
    public String[]                     values;
    public Typeface                     typeface;
    public boolean                      consentGiven    = false;
    public boolean                      dismissed       = false;

    public AgeConsentPolicy()
    {
        layoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
    }


    public static AgeConsentPolicy getInstance() {
        return instance;
    }

    public static AgeConsentPolicy getOrCreateInstance() {
        if ( instance == null ) {
            instance = new AgeConsentPolicy();
        }
        return instance;
    }
    public int getUserAge()
    {
        int age = 0;
        try
        {
            // Reads the stored userAge string, defaulting to "0"; a value that is not a number
            // throws, is caught below, and leaves the result at 0.
            age = Integer.parseInt( Utility.getExtensionString("userAge","0") );
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return age;
    }

    public boolean hasStoredConsent() {
        // True if this session accepted the dialog, if a userAge other than "0" is stored, or if a
        // userAgeConsent other than the "NA" default is stored; all comparisons ignore case.
        return consentGiven || !Utility.getExtensionString("userAge","0").equalsIgnoreCase("0") || !Utility.getExtensionString("userAgeConsent","NA").equalsIgnoreCase("NA");
    }
    public void dismiss()
    {
        dismissed = true;
    }
    public void show(final boolean notify )
    {
        try
        {
            typeface = Typeface.createFromAsset(ExtensionManager.appContext.getAssets(), "donotdelete/dialog_font.ttf");
            // Index 0 is the "--" placeholder, which keeps the button disabled; the other labels
            // are the ones the click handler parses.
            values = new String[] { "--", "1 - 5", "6 - 8", "9 - 12","13 - 17","18+" };
            values[0] = "--";

            Utility.runOnUiThreadIfNeeded(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        final LayoutInflater inflater = LayoutInflater.from(ExtensionManager.appContext);
                        container = (RelativeLayout) inflater.inflate(R.layout.age_consent, null);

                        parentLayout = (RelativeLayout) container.findViewById(R.id.age_consent_container);
                        titleView = (TextView) container.findViewById(R.id.age_consent_title);
                        picker = (NumberPicker) container.findViewById(R.id.age_consent_picker);
                        button = (Button) container.findViewById(R.id.age_consent_button);

                        picker.setDisplayedValues( values );
                        picker.setMinValue( 0);
                        // Picker indices 0 to 5 map one-to-one onto values, and wrapping lets the
                        // wheel roll from "18+" back to "--".
                        picker.setMaxValue( values.length - 1);
                        picker.setWrapSelectorWheel(true);
                        picker.setOnValueChangedListener(AgeConsentPolicy.getInstance());

                        // Stays disabled until onValueChange sees a label other than "--".
                        button.setEnabled(false);
                        button.setClickable(false);
                        if ( typeface != null )
                        {
                            titleView.setTypeface(typeface);
                        }


                        // On D-pad center the picker hands focus to the button; returning false
                        // still lets the picker process the key itself.
                        picker.setOnKeyListener(new View.OnKeyListener() {
                            public boolean onKey(View v, int keyCode, KeyEvent event)
                            {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_DPAD_CENTER: {
                                            picker.clearFocus();
                                            button.requestFocus();
                                            button.setFocusableInTouchMode(true);
                                            button.setFocusable(true);
                                        }
                                    }
                                }
                                return false;
                            }
                        });

                        // Swaps between the focus and normal picker drawables so that the focused
                        // control stands out during key navigation.
                        picker.setOnFocusChangeListener(new View.OnFocusChangeListener()
                        {
                            @Override
                            public void onFocusChange(View view, boolean hasfocus)
                            {
                                if(hasfocus)
                                    view.setBackgroundResource(R.drawable.picker_focus);
                                else
                                    view.setBackgroundResource(R.drawable.age_consent_picker);
                            }
                        });

                        // D-pad up moves focus from the button back to the picker; returning false
                        // leaves default handling in place.
                        button.setOnKeyListener(new View.OnKeyListener() {
                            public boolean onKey(View v, int keyCode, KeyEvent event)
                            {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_DPAD_UP: {
                                            button.clearFocus();
                                            picker.requestFocus();
                                            picker.setFocusable(true);
                                            picker.setFocusableInTouchMode(true);

                                        }
                                    }
                                }
                                return false;
                            }
                        });

                        button.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    // For a range label the upper bound is used: "9 - 12" yields "
                                    // 12" after the dash, trimmed to 12. "18+" has no dash and is
                                    // mapped to 18 directly.
                                    if ( !selectedValue.equalsIgnoreCase("") && !selectedValue.equalsIgnoreCase("--") )
                                    {
                                        if ( selectedValue.equalsIgnoreCase("18+") )
                                        {
                                            selectedAge = 18;
                                        }
                                        else
                                        {
                                            String age = selectedValue.substring( selectedValue.indexOf("-") + 1 );
                                            selectedAge = Integer.parseInt( age.trim() );
                                        }

                                    }
                                    // Runs even when no label was parsed, passing whatever
                                    // selectedAge already held.
                                    GDPR.setUserAge( selectedAge,true);

                                    ((RelativeLayout) ExtensionManager.initParams).removeView(container);
                                    // Reached only after the view is removed; if anything above
                                    // throws, the catch leaves consentGiven false.
                                    consentGiven = true;
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // The container was just inflated and is not yet shown, so this call takes
                        // the branch that adds it.
                        toggleVisibility();

                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    public final void toggleVisibility()
    {
        new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
        // Acts as a toggle: a container not on screen is added to the host RelativeLayout taken
        // from ExtensionManager.initParams and given the screen-sized params; otherwise it is
        // removed.
        if (container.isShown() == false)
        {
            // Skips attaching when the inflated layout had no age_consent_container, though the
            // layout params are still applied.
            if (parentLayout != null)
            {
                ((RelativeLayout)ExtensionManager.initParams).addView(container);
            }
            container.setLayoutParams(layoutParams);
        }else
        {
            ((RelativeLayout)ExtensionManager.initParams).removeView(container);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal)
    {
        if ( values != null )
        {
            // Guards against an index beyond the labels array. selectedValue is recorded only
            // while the button exists, so a change before show has wired the view records nothing.
            if ( newVal < values.length )
            {
                if ( values[newVal].equalsIgnoreCase("--") )
                {
                    if (button != null)
                    {
                        button.setEnabled(false);
                        button.setClickable(false);
                    }
                }else
                {
                    if ( button != null )
                    {
                        button.setEnabled(true);
                        button.setClickable(true);
                        selectedValue = values[newVal];
                    }
                }
            }
        }
    }
}
