/*
 * Builds a row with a variable combo box, an operator combo box offering "+=", "-=" and "=", and
 * an eight-column value field. The variable list is read from VariableManager after it is
 * initialised and ends with a "New Variable" entry; this card listens for item changes on that
 * box.
 */
package com.jalnelia.packcreatortool;

import com.jalnelia.packcreatortool.actioncards.ActionCard;
import com.jalnelia.packcreatortool.utils.VariableManager;

import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VariableActionCard extends ActionCard implements ItemListener {
    public final JComboBox operatorBox;
    public final JComboBox variableBox;

    public JTextField valueField;

    public VariableActionCard(){

        // Runs before getCustomVariables is read, so the combo box is built from initialised data.
        VariableManager.initVariables();

        operatorBox = new JComboBox(new String[]{"+=", "-=" , "="});
        variableBox = new JComboBox(VariableManager.getCustomVariables());
        variableBox.addItem("New Variable");
        variableBox.addItemListener(this);

        this.add(variableBox);

        valueField = new JTextField();
        valueField.setColumns(8);

        this.add(operatorBox);
        this.add(new JLabel("value:"));
        this.add(valueField);
    }

}
