package com.taltavik.debug;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Swing helper that cycles a text field through a fixed word list in a popup window.
 */
public class AutoSuggestor {
    public final JTextField textField;
    public final Color foreground;
    public final Window owner;
    /**
     * Holds its own copy of the dictionary strings, so later changes to the caller's list are not
     * seen.
     */
    public final ArrayList suggestions = new ArrayList();
    public final Color highlight;
    /**
     * Registered on the field's document, but every callback is empty, so typing does not filter
     * suggestions.
     */
    public DocumentListener documentListener = new DocumentListener() {
        public void changedUpdate(DocumentEvent de) {
        }

        public void insertUpdate(DocumentEvent de) {
        }

        public void removeUpdate(DocumentEvent de) {
        }
    };
    public String query;
    public int startIndex;
    public int endIndex;
    public JWindow popup;
    public JPanel suggestionPanel;
    public int selectedIndex;

    /**
     * Creates a new instance of <code>AutoSuggestor</code>.
     *
     * @param textField     the <code>JTextField</code> to monitor
     * @param window        the owner window of the popup
     * @param dictionary    the list of candidate words for autosuggestion
     * @param background    the background color of the popup list
     * @param foreground    the foreground color of the popup list
     * @param highlight     the highlight color of the popup list
     * @param opaqueness    float value from <code>0.0</code> (totally transparent) and <code>1.0</code> (totally opaque) to
     *                      indicate the opaqueness of the popup list
     */
    public AutoSuggestor(
            final JTextField textField,
            Window window,
            ArrayList dictionary,
            Color background,
            Color foreground,
            Color highlight,
            float opaqueness) {
        this.textField = textField;
        this.foreground = foreground;
        this.owner = window;
        this.highlight = highlight;

        textField.getDocument().addDocumentListener(documentListener);
        setSuggestions(dictionary);

        query = "";

        selectedIndex = 0;

        startIndex = 0;
        endIndex = 0;

        popup = new JWindow(window);
        // Requested before the popup is ever shown; opacity also needs window translucency support
        // or setOpacity throws.
        popup.requestFocus();
        popup.setName("Find");
        popup.setOpacity(opaqueness);

        suggestionPanel = new JPanel();
        // Zero rows with one column stacks any added entries vertically.
        suggestionPanel.setLayout(new GridLayout(0, 1));
        suggestionPanel.setBackground(background);


        installKeyBindings();
    }

    // Binds the release of the down arrow key on the text field and the suggestion panel
    public final void installKeyBindings() {

        final Action selectNextAction = new AbstractAction() {
            // Cycle position kept per action, not reset by setSuggestions; if the list shrinks it
            // can point past the end before the modulo runs.
            public int index = 0;

            public void actionPerformed(ActionEvent ce) {
                if (suggestions.size() > 0) {
                    if (popup.isVisible() == false) {
                        popup.setVisible(true);
                    }

                    textField.setText((String) suggestions.get(index));
                    // Wraps to 0 after the last entry, so with three suggestions the order is 0,
                    // 1, 2, 0.
                    index = (index + 1) % suggestions.size();
                }
            }
        };

        // The true flag binds the key release, not the press.
        textField.getInputMap(JComponent.WHEN_FOCUSED).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "Down released");

        // The text field's own binding forwards to the action that advances the selection.
        textField.getActionMap().put("Down released", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                selectNextAction.actionPerformed(ae);
            }
        });


        suggestionPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "Down released");


        suggestionPanel.getActionMap().put("Down released", selectNextAction);
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setSuggestions(ArrayList al) {
        suggestions.clear();

        if (al == null) {
            return;
        }

        Iterator it = al.iterator();
        while (it.hasNext()) {
            // Every element must be a String or this throws ClassCastException.
            suggestions.add((String) it.next());
        }
    }
}
