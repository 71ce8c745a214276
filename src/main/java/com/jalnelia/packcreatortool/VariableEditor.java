/*
 * Builds a scrollable two-column grid with one row per stored variable key, each holding a check
 * box with label and a value control. The value control is a spot combo box for "currentSpot" and
 * a text field otherwise. Rows start disabled; ticking a box enables its row and recollects
 * values. collectValues reads the selected rows into the shared values dictionary, matching rows
 * to keys by list index. reload rebuilds the rows while the refreshing flag keeps listener events
 * from collecting midway.
 */
package com.jalnelia.packcreatortool;

import com.jalnelia.gamemanager.DictionaryKeyValue;
import com.jalnelia.packcreatortool.toolinterfaces.IVariableEditor;
import com.jalnelia.packcreatortool.utils.SpotManager;
import com.jalnelia.packcreatortool.utils.VariableManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class VariableEditor extends JPanel implements ItemListener, ActionListener, IVariableEditor {
    public DictionaryKeyValue rowsByCheckBox;
    public ArrayList checkBoxes;
    /**
     * Parallel to checkBoxes and to the key array, so index x in collectValues must refer to the
     * same variable in all three.
     */
    public ArrayList valueComponents;
    public JPanel panel;
    public JScrollPane scrollPane;
    /**
     * While true, item and action events skip collectValues.
     */
    public boolean refreshing;
    public final DictionaryKeyValue values;
    /**
     * Used only when addRows is called with refresh false, to skip names already added.
     */
    public final ArrayList knownNames;

    public VariableEditor(){

        VariableManager.initVariables();

        values = new DictionaryKeyValue();
        knownNames = new ArrayList();

        buildForm();
    }

    /**
     * Sizes the grid with one row per stored key, then adds the rows and the scroll pane to this
     * panel.
     */
    public final void buildForm(){

        String[] variables = VariableManager.getStoredVariableKeys();
        panel = new JPanel();
        GridLayout layout = new GridLayout( variables.length, 2, 0, 0);
        layout.setVgap(10);
        layout.setHgap(5);
        panel.setLayout(layout);

        scrollPane = new JScrollPane(panel);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(737,414));

        addRows(variables, panel, true);

        this.add(scrollPane);

    }

    /**
     * With refresh true, the row lists are reset so indices restart at 0. With refresh false, rows
     * are appended and names already in knownNames are skipped.
     */
    public final void addRows(String[] rows, JPanel panel, boolean refresh){

        if(refresh){

            valueComponents = new ArrayList();
            checkBoxes = new ArrayList();
            rowsByCheckBox = new DictionaryKeyValue();

        }

        for(int x=0; x<rows.length; x++){

            if(!refresh){
                if(knownNames.contains(rows[x])){

                    continue;
                }

                knownNames.add(rows[x]);
            }

            JPanel columb1 = new JPanel();

            JCheckBox toggle = new JCheckBox("");
            toggle.addItemListener(this);
            checkBoxes.add(toggle);

            columb1.add(toggle);
            columb1.add(new JLabel("" + rows[x] ));

            JPanel columb2 = new JPanel();

            JComponent valueComp;

            // Shows spot names; collectValues converts the chosen name to a spot id.
            if(rows[x].equals("currentSpot")){
                valueComp = new JComboBox(SpotManager.getAllSpots());
                ((JComboBox)valueComp).addActionListener(this);

                columb2.add(valueComp);

            }else{
                valueComp = new JTextField();
                ((JTextField)valueComp).addActionListener(this);

                // The date key starts at the current time in a day/month/two-digit-year, 24-hour
                // pattern, so its field is wider.
                if(rows[x].contains("Date-24Hr(dd/MM/yy HH:mm:ss)")){
                    DateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
                    ((JTextField)valueComp).setText(df.format(Calendar.getInstance().getTime()));
                    ((JTextField)valueComp).setColumns(20);
                }else{
                    ((JTextField)valueComp).setText(PanelCreatorTool.storedVariables.getOrDefault(rows[x], "not_set"));
                    ((JTextField)valueComp).setColumns(5);
                }

                columb2.add(valueComp);

            }

            valueComponents.add(valueComp);

            panel.add(columb1);
            panel.add(columb2);

            ArrayList collectedComponets = new ArrayList();
            collectedComponets.addAll(collectComponents(columb1));
            collectedComponets.addAll(collectComponents(columb2));

            //Disable the row while its check box is not selected
            for(Component componet : collectComponents(columb1)){
                // A newly created box is unselected, so each new row starts with everything but
                // its box disabled.
                if ( !( componet instanceof JCheckBox ) && !((JCheckBox)checkBoxes.get(x)).isSelected() ){
                    componet.setEnabled(false);
                }
            }

            for(Component componet : collectComponents(columb2)){
                if (!( componet instanceof JCheckBox ) && !((JCheckBox)checkBoxes.get(x)).isSelected() ){
                    componet.setEnabled(false);
                }
            }

            rowsByCheckBox.put(toggle, collectedComponets);

        }

    }

    public List<Component> collectComponents(Container container) {

        Component[] components = container.getComponents();

        List<Component> list = new ArrayList<>();

        for (Component component : components) {
            list.add(component);

            if (component instanceof Container) {
                list.addAll(collectComponents((Container) component));
            }
        }

        return list;
    }

    /**
     * Parses the stored date string. If it is missing or malformed, the current time is returned,
     * so a bad date silently becomes now.
     */
    public long getDateMillis(){

        DateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        Date date;
        try {
            date =  df.parse((String)values.get("Date-24Hr(dd/MM/yy HH:mm:ss)"));
        }catch (Exception ex){

            ex.printStackTrace();
            return System.currentTimeMillis();
        }

       return date.getTime();

    }

    /**
     * Clears values, then puts keys[x] for each selected row: text for fields, the chosen item for
     * combos, and for "currentSpot" the spot id from PanelCreatorTool. Keys are fetched again and
     * must keep the order the rows were built in. Any exception is swallowed, leaving values
     * partly filled, and the dictionary's hashMap field is returned.
     */
    public HashMap collectValues(){

        try {
            String[] keys = VariableManager.getStoredVariableKeys();
            values.clear();

            for (int x = 0; x < valueComponents.size(); x++) {

                final Component component = (Component)valueComponents.get(x);

                if (((JCheckBox)checkBoxes.get(x)).isSelected()) {

                    if(component instanceof JTextField){

                        values.put(keys[x], ((JTextField) component).getText());
                    }else if(component instanceof JComboBox){

                        if(keys[x].equals("currentSpot")){
                            values.put(keys[x], "" +
                                    PanelCreatorTool.getSpotId(((JComboBox) component).getSelectedItem().toString()));
                        }else{
                            values.put(keys[x], "" + ((JComboBox) component).getSelectedItem().toString());
                        }
                    }

                }
            }

            // A selected date row also yields "dateMillis" as epoch milliseconds.
            if(values.get("Date-24Hr(dd/MM/yy HH:mm:ss)") != null){

                values.put("dateMillis", "" + getDateMillis());

            }

        }catch(Exception ex){

        }

        return values.hashMap;

    }
    /**
     * Rebuilds every row from the current keys, then collects once at the end, since events during
     * the rebuild are suppressed. Revalidate and repaint are needed because the components changed
     * after display.
     */
    public void reload(){

        refreshing = true;

        String[] keys = VariableManager.getStoredVariableKeys();

        GridLayout layout = new GridLayout(keys.length, 2, 0, 0);

        layout.setVgap(10);
        layout.setHgap(5);

        panel.removeAll();

        panel.setLayout(layout);

        addRows(keys, panel, true);

        panel.revalidate();
        panel.repaint();

        scrollPane.revalidate();
        scrollPane.repaint();

        //initialize the values dictionary
        collectValues();

        refreshing = false;

    }

    @Override
    public void itemStateChanged(ItemEvent e){

        // Events from components other than the row check boxes give -1 and are ignored.
        int x = checkBoxes.indexOf(e.getSource());
        if(x < 0){
            return;
        }

        JCheckBox toggle = (JCheckBox)checkBoxes.get(x);
        // The box's parent holds only the label, so the value control in the second column is
        // enabled separately below.
        for(Component componet : collectComponents(toggle.getParent())){
            if(!(componet instanceof JCheckBox)){
                componet.setEnabled(toggle.isSelected());
            }
        }
        ((Component)valueComponents.get(x)).setEnabled(toggle.isSelected());

        if(!refreshing){
            collectValues();
        }
    }

    /**
     * Enter in a text field or a new combo choice recollects all values.
     */
    @Override
    public void actionPerformed(ActionEvent e){

        if(!refreshing){
            collectValues();
        }
    }

}
