/*
 * Builds a scrollable Swing grid with one row per spot, where row 0 is always "default" and the
 * rest come from SpotManager. Each row holds a check box and label, X/Y text fields, X/Y sliders,
 * a bone combo box and an aspect-ratio radio button. loadPositions reads saved position strings
 * from a JSON object, and addSpotRow parses each one into coordinates, an optional bone and a
 * flag, storing the row's controls in arrays indexed by row number. toJSON writes the selected
 * rows back in the same string formats. refreshBoneSelectors fills the bone combo boxes, which
 * start empty, so it must run after loadPositions.
 */
package com.jalnelia.packcreatortool;

import com.jalnelia.gamemanager.DictionaryKeyValue;
import com.jalnelia.packcreatortool.utils.SpotManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The array fields and checkBoxes share one index per row, matching spotNames, so index 0 is
 * always the default spot.
 */
public class PositionEditor extends JPanel implements ItemListener, ActionListener, ChangeListener {
    public final AssetEditor assetEditor;
    public JTextField[] xFields;
    public JTextField[] yFields;
    public JComboBox[] boneSelectors;
    public JRadioButton[] aspectRatioToggles;
    public JSlider[] xSliders;
    public JSlider[] ySliders;
    public ArrayList checkBoxes;
    public DictionaryKeyValue rowsByCheckBox;//key=checkbox, value = ArrayList containing JComonent objects
    public DictionaryKeyValue metaByBoneSelector;//key=boneselector, value = PositionMetaData object
    /**
     * Maps spot name to bone name, filled while parsing saved strings; refreshBoneSelectors uses
     * it to preselect each row's bone.
     */
    public DictionaryKeyValue boneBySpot;//if the spot uses a position relative to a bone instead of absolute values.
    /**
     * Bone names used for the last combo rebuild; null until the first refresh, which forces a
     * rebuild.
     */
    public String[] lastBoneNames;
    public String[] spotNames;

    /**
     * Builds the whole grid at once; oldState may be null, in which case every row starts at the
     * screen centre.
     */
    public PositionEditor(AssetEditor editor, JSONObject oldState){
        assetEditor = editor;
        loadPositions(oldState);

    }

    /**
     * Creates all rows, enables only row 0 and the rows whose spot had a saved string, and adds
     * the grid inside a scroll pane to this panel.
     */
    public final void loadPositions(JSONObject bankForward){

        JPanel panel = new JPanel();

        final List<String> spots = Arrays.asList(SpotManager.getAllSpots());
        // One extra slot lets "default" sit at index 0, so three spots give four rows.
        spotNames = new String[spots.size() + 1];
        //move 'DEFAULT' to index 0 and place the other spots there.
        for(int i=0; i<spotNames.length; i++){

            if(i == 0)
                spotNames[i] = "default";
            else
                spotNames[i] = spots.get(i-1);

        }

        // With a non-zero row count, GridLayout ignores the column count of 4 and derives columns
        // from the component count: each row adds five panels, so four rows of 20 panels lay out
        // as five columns.
        GridLayout layout = new GridLayout(spotNames.length, 4, 0, 0);

        layout.setVgap(10);
        layout.setHgap(5);
        panel.setLayout(layout);

        final JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(729,388));

        checkBoxes = new ArrayList();
        xFields = new JTextField[spotNames.length];
        yFields = new JTextField[spotNames.length];
        aspectRatioToggles = new JRadioButton[spotNames.length];
        boneSelectors = new JComboBox[spotNames.length];
        xSliders = new JSlider[spotNames.length];
        ySliders = new JSlider[spotNames.length];

        boneBySpot = new DictionaryKeyValue();
        rowsByCheckBox = new DictionaryKeyValue();//key=checkbox, value = ArrayList containing JComonent objects
        metaByBoneSelector = new DictionaryKeyValue();//key=boneselector

        boolean[] isPositionSet = new boolean[spotNames.length];
        // Maps spot name to its raw saved string; the "default" entry is the fallback for spots
        // without their own.
        DictionaryKeyValue spotPositions = new DictionaryKeyValue();

        if(bankForward != null){

            try {
                // The top-level "position" value is stored under the "default" key.
                if(bankForward.has("position")) spotPositions.put("default", "" + bankForward.getString("position"));
                if(bankForward.has("spotPositions")){

                    JSONObject old = bankForward.getJSONObject("spotPositions");

                    Iterator<String> keys = old.keys();
                    while (keys.hasNext()) {

                        String key = keys.next();
                        spotPositions.put(key, old.getString(key));

                    }
                }

            }catch (Exception ex){
                // An error stops reading at that point; entries read so far are kept and the grid
                // is still built.
                ex.printStackTrace();
            }

        }

        for(int i=0; i<spotNames.length; i++){

            //default spot can not be de-selected
            if(i == 0 || spotPositions.containsKey(spotNames[i])){
                isPositionSet[i] = true;
            }

            addSpotRow(panel, spotPositions, i);

        }

        //Disable all components except the check boxes
        for(Component componet : collectComponents(panel)){
            if(! (componet instanceof JCheckBox))
                componet.setEnabled(false);
        }

        // Ticks and re-enables each set row; the disabling pass skipped check boxes, so every box
        // stays clickable.
        for(int i=0; i<isPositionSet.length; i++){

            if(isPositionSet[i]){
                ((JCheckBox)checkBoxes.get(i)).setEnabled(true);
                ((JCheckBox)checkBoxes.get(i)).setSelected(true);

                //enable all rows who use this checkbox as the toggle
                for(Component component : (List<Component>)rowsByCheckBox.get(checkBoxes.get(i))){
                    if(! ( component instanceof JCheckBox))
                        component.setEnabled(true);
                }

            }

        }

        this.add(scrollPane);

    }

    /**
     * Accepts "x,y", "x,y:flag", "bone:name", "bone:name:x,y" and "bone:name:x,y:flag". For
     * example, "bone:arm:5,-3:true" gives bone "arm", x "5", y "-3" and a selected aspect-ratio
     * button, while "40,60" gives absolute x 40 and y 60 with the flag off.
     */
    public final void addSpotRow(JPanel panel, DictionaryKeyValue originalPosition1, final int rowIndex){

        // A spot with no entry of its own takes the default spot's string; when neither exists,
        // the screen-centre values below are kept.
        String positionNext = (String)originalPosition1.getOrDefault(spotNames[rowIndex], originalPosition1.get("default"));

        String x = "" + PanelCreatorTool.screenWidth / 2;
        String y = "" + PanelCreatorTool.screenHeight / 2;
        boolean isAspectRatioOffsetSet = false;

        if(positionNext != null){

            // Any string containing "bone" is treated as bone-relative, with the bone name in the
            // second ':' section.
            if(positionNext.contains("bone")){

                if(positionNext.contains(":")){

                    String[] sections = positionNext.split(":");
                    String boneName = sections[1];
                    String[] positionSection;
                    if(sections.length > 2){
                        positionSection = sections[2].split(",");

                        x = positionSection[0];
                        y = positionSection[1];

                        if(sections.length > 3){
                            isAspectRatioOffsetSet = Boolean.parseBoolean(sections[3]);
                        }


                    }else{
                        // A bone reference without an offset starts at 0,0 relative to the bone.
                        x = "0";
                        y = "0";
                    }

                    boneBySpot.put(spotNames[rowIndex], boneName);

                }else{
                    String boneName = positionNext.split(":")[1];

                    boneBySpot.put(spotNames[rowIndex], boneName);

                    x = "0";
                    y = "0";

                }


            }else{

                if(positionNext.contains(":")){

                    String[] sections = positionNext.split(":");
                    String[] positionSection = sections[0].split(",");
                    x = positionSection[0];
                    y = positionSection[1];

                    // Boolean.parseBoolean yields true only for "true", ignoring case, so any
                    // other flag text leaves the button off.
                    isAspectRatioOffsetSet = Boolean.parseBoolean(sections[1]);

                }else{
                    String[] positionSection = positionNext.split(",");
                    x = positionSection[0];
                    y = positionSection[1];
                }

            }

        }

        //create and add editor controls
        JCheckBox toggle = new JCheckBox("");
        toggle.addItemListener(this);
        checkBoxes.add(toggle);

        JPanel columb1 = new JPanel();
        columb1.add(toggle);
        columb1.add(new JLabel("" + spotNames[rowIndex]));

        // Row 0 is always on, so its box is hidden; every box is also hidden while the asset
        // editor has a linked asset, the same rule refreshBoneSelectors reapplies.
        if(assetEditor.linkedAsset != null || rowIndex == 0) toggle.setVisible(false);

        JPanel columb2 = new JPanel();

        JTextField xEdit = new JTextField(x);
        // The name encodes axis and row, such as "X:2" for row 2; the matching slider gets the
        // same name.
        xEdit.setName("X:" + rowIndex);

        xEdit.setColumns(4);
        xFields[rowIndex] = xEdit;
        xEdit.addActionListener(this);
        JTextField yEdit = new JTextField(y);
        yEdit.setColumns(4);
        yEdit.setName("Y:" + rowIndex);
        yFields[rowIndex] = yEdit;
        yEdit.addActionListener(this);

        columb2.add(new JLabel("X:"));
        columb2.add(xEdit);
        columb2.add(new JLabel("Y:"));
        columb2.add(yEdit);

        JPanel columb3 = new JPanel();
        JComboBox boneCombo = new JComboBox();

        columb3.add(new JLabel("Bone:"));
        columb3.add(boneCombo);
        boneCombo.setPrototypeDisplayValue("Select Bone");

        boneSelectors[rowIndex] = boneCombo;
        boneCombo.addActionListener(this);


        JPanel columb4 = new JPanel();
        columb4.setPreferredSize(new Dimension(100,40));
        //range of sliders depends on whether the position is relative to a bone or not.


        String bone = (String)boneBySpot.get(spotNames[rowIndex]);

        // Bone-relative rows slide over -100..100, absolute rows over 0 up to the screen size.
        int minX = bone != null ? -100 : 0;
        int maxX = bone != null ? 100 : PanelCreatorTool.screenWidth;

        int minY = bone != null ? -100 : 0;
        int maxY = bone != null ? 100 : PanelCreatorTool.screenHeight;

        // x and y may be saved with decimals, so they are rounded to ints here. A value outside
        // the range is clamped by JSlider.
        JSlider xSlider = new JSlider(minX,maxX, (int)Math.round(Double.parseDouble(x)));

        xSlider.setPreferredSize(new Dimension(100, 15));
        xSlider.setName("X:" + rowIndex);
        JSlider ySlider = new JSlider(minY,maxY, (int)Math.round(Double.parseDouble(y)));

        ySlider.setPreferredSize(new Dimension(100, 15));
        ySlider.setName("Y:" + rowIndex);

        columb4.add(xSlider);
        columb4.add(ySlider);

        xSlider.addChangeListener(this);
        ySlider.addChangeListener(this);

        xSliders[rowIndex] = xSlider;
        ySliders[rowIndex] = ySlider;

        JPanel columbPlus = new JPanel();
        aspectRatioToggles[rowIndex] = new JRadioButton("AspectRatioOffset?");
        aspectRatioToggles[rowIndex].addChangeListener(this);
        if(isAspectRatioOffsetSet){
            aspectRatioToggles[rowIndex].setSelected(true);
        }
        columbPlus.add(aspectRatioToggles[rowIndex]);

        //add all columbs to the panel
        panel.add(columb1);
        panel.add(columb2);
        panel.add(columb4);
        panel.add(columb3);
        panel.add(columbPlus);

        //Calculate the comonents that the check box toggles on/off
        ArrayList collectedComponets = new ArrayList();
        collectedComponets.addAll(collectComponents(columb2));
        collectedComponets.addAll(collectComponents(columb3));
        collectedComponets.addAll(collectComponents(columb4));
        collectedComponets.addAll(collectComponents(columb1));
        collectedComponets.addAll(collectComponents(columbPlus));

        rowsByCheckBox.put(toggle, collectedComponets);

        //Create meta data
        metaByBoneSelector.put(boneSelectors[rowIndex], new PositionMetaData(xFields[rowIndex],
                        yFields[rowIndex],
                        xSliders[rowIndex],
                        ySliders[rowIndex],
                        (String)boneBySpot.get(spotNames[rowIndex])));
    }

    /**
     * Returns a depth-first list of every descendant, each parent before its children; Swing
     * controls such as combo boxes are containers too, so their inner parts are included.
     */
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
     * Writes each selected row, and always row 0, as "x,y:flag" from the slider values. If a real
     * bone is chosen, the entry is replaced by "bone:name:x,y:flag" built from the text fields,
     * for example "bone:arm:4,-2:false". Unselected rows are omitted, and a JSONException returns
     * null.
     */
    public JSONObject  toJSON(){

        try {

            JSONObject positionsForAllSpots = new JSONObject();

            for (int x = 0; x < checkBoxes.size(); x++) {

                if (((JCheckBox) checkBoxes.get(x)).isSelected() || x == 0) {

                    String xPos = "" + xSliders[x].getValue();
                    String yPos = "" + ySliders[x].getValue();

                    if (xPos.length() > 0 && yPos.length() > 0) {
                        positionsForAllSpots.put(spotNames[x], xPos + "," + yPos + ":" + aspectRatioToggles[x].isSelected());
                    }

                    // The string "null" is the no-bone entry added by refreshBoneSelectors.
                    if(boneSelectors[x].getSelectedItem() != null && !boneSelectors[x].getSelectedItem().toString().equals("null")){

                        PositionMetaData meta = (PositionMetaData)metaByBoneSelector.get(boneSelectors[x]);//the JTextfields for this spot
                        positionsForAllSpots.put(spotNames[x], "bone:" + boneSelectors[x].getSelectedItem().toString() + ":" + meta.xField.getText() + "," + meta.yField.getText() +  ":" + aspectRatioToggles[x].isSelected());

                    }

                }

            }

            return positionsForAllSpots;
        } catch (JSONException jsone) {
            jsone.printStackTrace();

            return null;
        }

    }

    /**
     * Sets the visibility of every check box. It rebuilds the bone lists only when the bone names
     * differ from the last rebuild, so unchanged names keep the current choices.
     */
    public void refreshBoneSelectors(){

        for (int x = 0; x < checkBoxes.size(); x++) {

            if (assetEditor.linkedAsset == null && !(x == 0)) {
                ((JCheckBox) checkBoxes.get(x)).setVisible(true);
            } else {
                ((JCheckBox) checkBoxes.get(x)).setVisible(false);
            }

        }

        if(lastBoneNames == null || !Arrays.equals(lastBoneNames, assetEditor.getBoneNames())){

            for(int spot=0; spot<boneSelectors.length; spot++){

                boolean wasChoiceMade = false;
                boneSelectors[spot].removeAllItems();

                for(int x=0; x<assetEditor.getBoneNames().length; x++){

                    boneSelectors[spot].addItem(assetEditor.getBoneNames()[x]);

                    //Match choice
                    if(assetEditor.getBoneNames()[x].equals(boneBySpot.getOrDefault(spotNames[spot], ""))){
                        boneSelectors[spot].setSelectedItem(assetEditor.getBoneNames()[x]);
                        wasChoiceMade = true;
                    }

                }

                // The "null" entry always goes last and is selected when no bone matched.
                boneSelectors[spot].addItem("null");
                if(!wasChoiceMade){
                    boneSelectors[spot].setSelectedItem("null");
                }

            }

            lastBoneNames = assetEditor.getBoneNames();

            this.revalidate();
            this.repaint();

        }

    }
}
