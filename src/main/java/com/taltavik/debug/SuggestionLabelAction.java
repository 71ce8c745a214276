/*
 * A Swing action whose actionPerformed does nothing when triggered.
 */
package com.taltavik.debug;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SuggestionLabelAction extends AbstractAction {

	public void actionPerformed(ActionEvent e) {
	}
}
