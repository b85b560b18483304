/*
 * Lets a subclass run its actionPerformed when a keystroke (Enter by default) is pressed in a
 * JList or an item is double-clicked. attachToJList binds the keystroke through the list's input
 * and action maps and adds one shared mouse listener; the list field holds the single list
 * currently attached.
 */
package de.valvalin.swing.misc;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.KeyStroke;

public abstract class ListAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private static final KeyStroke DEFAULT_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);

	private JList list;
	private final KeyStroke keyStroke;
	private final MouseAdapter mouseAdapter = new MouseAdapter() {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				// The event's source is the attached list and its command string is empty.
				ActionEvent event = new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "");

				ListAction.this.actionPerformed(event);
			}
		};

	};

	public ListAction() {
		this(DEFAULT_KEYSTROKE);
	}

	public ListAction(KeyStroke keyStroke) {
		this.keyStroke = keyStroke;
	}

	public void attachToJList(JList list) {
		// Detaching first keeps the action on one list at a time; passing null only detaches.
		removeFromJList();
		if (list == null) return;
		this.list = list;
		InputMap inputMap = list.getInputMap();
		// The keystroke doubles as the action-map key that links the input binding to this action.
		inputMap.put(keyStroke, this.keyStroke);
		list.getActionMap().put(this.keyStroke, this);

		list.addMouseListener(mouseAdapter);
	}

	private void removeFromJList() {
		if (list  == null) return;

		InputMap inputMap = list.getInputMap();
		// Putting null removes the entry from each map.
		inputMap.put(this.keyStroke, null);
		list.getActionMap().put(this.keyStroke, null);

		list.removeMouseListener(mouseAdapter);
		list = null;
	}

	@Override
	public abstract void actionPerformed(ActionEvent e);

}
