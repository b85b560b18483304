/*
 * Exercises custom Swing controls directly, without showing a window: a key-value table editor, a
 * checkable list bound to a live model, a text area with overwrite mode and undo, a background
 * blink, and combo box models of labelled values. Most checks run inside onEdt, which the dialog
 * tests share as well. Blink is checked across a timed wait between two EDT calls.
 */
package de.valvalin.swing;

import static org.junit.jupiter.api.Assertions.*;

import de.valvalin.swing.combobox.ComboBoxModelFactory;
import de.valvalin.swing.combobox.ComboBoxPairItem;
import de.valvalin.swing.combobox.ComboBoxUtil;
import de.valvalin.swing.misc.JCheckBoxList;
import de.valvalin.swing.misc.ListAction;
import de.valvalin.swing.text.Blink;
import de.valvalin.swing.text.JTextArea;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** Swing controls. Runs on the EDT as the controls expect. */
class SwingControlsTest {

	/**
	 * Runs r with invokeAndWait and unwraps InvocationTargetException, so a failed assertion
	 * inside surfaces as the test's own AssertionError; any other cause, checked or runtime, is
	 * rethrown as an Exception.
	 */
	static void onEdt(Runnable r) throws Exception {
		try {
			EventQueue.invokeAndWait(r);
		} catch (InvocationTargetException ex) {
			if (ex.getCause() instanceof Error) throw (Error) ex.getCause();
			throw (Exception) ex.getCause();
		}
	}

	@Test
	void keyValueListRejectsWrongValuesAndFlagsUpdates() throws Exception {
		onEdt(() -> {
			JKeyValueList list = new JKeyValueList();
			ArrayList<Boolean> flags = new ArrayList<>();
			// Every change of the updates flag is recorded, so the order of true and false can be
			// checked at the end.
			list.addUpdatesListener(flags::add);
			LinkedHashMap<String, Double> data = new LinkedHashMap<>();
			data.put("E", 1000.0);
			data.put("nu", 0.35);
			// Double.class gives the value type against which edited text is checked.
			list.setData(data, Double.class);
			assertFalse(list.hasUpdates());

			// The table sits in a scroll pane that is the first child of the list.
			JTable table = (JTable) ((JScrollPane) list.getComponent(0)).getViewport().getView();
			assertFalse(table.isCellEditable(0, 0), "keys are not editable");
			table.editCellAt(1, 1);
			((JTextComponent) table.getEditorComponent()).setText("viel");
			// stopCellEditing returns false on invalid text and leaves the editor open, so
			// cancelCellEditing is needed to discard the text.
			assertFalse(table.getCellEditor().stopCellEditing(), "a non-number is refused");
			table.getCellEditor().cancelCellEditing();
			assertEquals(0.35, list.getData().get("nu"));
			assertFalse(list.hasUpdates());

			table.editCellAt(1, 1);
			((JTextComponent) table.getEditorComponent()).setText("0.25");
			assertTrue(table.getCellEditor().stopCellEditing());
			assertEquals(0.25, list.getData().get("nu"));
			assertTrue(list.hasUpdates());
			list.clearUpdatesFlag();
			assertFalse(list.hasUpdates());
			// The last three entries are false, then true from the accepted edit, then false from
			// clearUpdatesFlag; only these are compared because earlier entries come from setData.
			assertEquals(java.util.List.of(false, true, false), flags.subList(flags.size() - 3, flags.size()));
		});
	}

	@Test
	void checkBoxListAndListAction() throws Exception {
		onEdt(() -> {
			JCheckBoxList list = new JCheckBoxList();
			// Four entries numbered from 1 with a prefix and a suffix, so index 0 shows Kanal 1!
			// and index 3 shows Kanal 4!.
			list.setModel(new IndexListModel(4, "Kanal ", "!", 1));
			assertEquals("Kanal 1!", list.getModel().getElementAt(0));
			AtomicInteger events = new AtomicInteger();
			list.addCheckStateListener(e -> events.incrementAndGet());
			list.setCheckedIndices(new int[] {1, 3});
			assertArrayEquals(new int[] {1, 3}, list.getCheckedIndices());
			assertArrayEquals(new Object[] {"Kanal 2!", "Kanal 4!"}, list.getCheckedValues());
			list.setChecked(7, true); // out of range: ignored
			list.setChecked(1, false);
			assertFalse(list.isCheckedIndex(1));
			// Checking and unchecking notify the check state listener; the exact count is not
			// fixed here.
			assertTrue(events.get() > 0);
			list.clearChecked();
			assertEquals(0, list.getCheckedIndices().length);
			DefaultListModel<String> live = new DefaultListModel<>();
			java.util.List.of("a", "b", "c", "d").forEach(live::addElement);
			// With a DefaultListModel the checks follow model changes: removing index 0 moves the
			// checked items b and d to indices 0 and 2, and inserting x at 0 moves them back to 1
			// and 3.
			list.setModel(live);
			list.setCheckedIndices(new int[] {1, 3});
			live.remove(0);
			assertArrayEquals(new Object[] {"b", "d"}, list.getCheckedValues(), "the checks stay on their items");
			live.add(0, "x");
			assertArrayEquals(new int[] {1, 3}, list.getCheckedIndices());

			AtomicInteger actions = new AtomicInteger();
			ListAction action = new ListAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					actions.incrementAndGet();
				}
			};
			action.attachToJList(list);
			// attachToJList puts the action into the list's action map under the Enter key stroke;
			// it is called here directly with a null event, which the action ignores.
			list.getActionMap().get(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0)).actionPerformed(null);
			// A MOUSE_CLICKED event at (1, 1) with click count 2 counts as the double click.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
			assertEquals(2, actions.get(), "Enter and a double click run the action");
		});
	}

	@Test
	void textAreaOverwriteModeAndUndoRedo() throws Exception {
		onEdt(() -> {
			JTextArea area = new JTextArea("abcd");
			area.setCaretPosition(1);
			area.replaceSelection("X");
			assertEquals("aXbcd", area.getText(), "insert mode is the default");
			area.getInsetModeAction().actionPerformed(null);
			assertEquals("OVR", area.getInsetModeAction().getValue(javax.swing.Action.NAME));
			// In overwrite mode Y replaces b, the character after the caret, so the text keeps its
			// length.
			area.replaceSelection("Y");
			assertEquals("aXYcd", area.getText(), "overwrite mode replaces the next character");
			area.getUndoAction().actionPerformed(null); // the insertion
			area.getUndoAction().actionPerformed(null); // the removal of the overwritten character
			assertEquals("aXbcd", area.getText());
			area.getRedoAction().actionPerformed(null);
			area.getRedoAction().actionPerformed(null);
			assertEquals("aXYcd", area.getText());
			area.setText("neu");
			assertFalse(area.getUndoAction().isEnabled(), "setText discards the undo history");
		});
	}

	@Test
	void blinkTurnsRedAndBack() throws Exception {
		JTextField field = new JTextField();
		Color orig = field.getBackground();
		// blink turns the background red at once and restores the original colour after a delay
		// shorter than the 500 ms waited below.
		onEdt(() -> new Blink().blink(field));
		assertEquals(Color.RED, field.getBackground());
		Thread.sleep(500);
		// An empty EDT call returns only after the events queued before it, among them the
		// restoring one, have run.
		onEdt(() -> {});
		assertEquals(orig, field.getBackground());
	}

	private enum Schicht { Asphalt, Beton }

	@Test
	@SuppressWarnings({"unchecked", "rawtypes"})
	void comboBoxModelsFindItemsByValueAndLabel() {
		// Each enum constant is wrapped in a ComboBoxPairItem and an item labelled (keine) comes
		// first, so there are 1 + 2 = 3 entries.
		ComboBoxModel model = ComboBoxModelFactory.makeComboBoxModel(Schicht.values(), "(keine)");
		assertEquals(3, model.getSize());
		assertEquals("(keine)", model.getElementAt(0).toString());
		assertTrue(ComboBoxUtil.findAndSelectItem(model, Schicht.Beton));
		assertEquals(Schicht.Beton, ((ComboBoxPairItem) model.getSelectedItem()).getValue());
		assertTrue(ComboBoxUtil.findAndSelectItem(model, null), "null selects the empty item");
		assertEquals("(keine)", model.getSelectedItem().toString());
		assertTrue(ComboBoxUtil.findAndSelectItemByLabel(model, "Asphalt"));
		assertFalse(ComboBoxUtil.findAndSelectItemByLabel(model, "Kies"));

		LinkedHashMap<String, Integer> values = new LinkedHashMap<>();
		values.put("eins", 1);
		values.put("zwei", 2);
		// The map variant takes the labels from the keys and the values from the map values, so
		// selecting the value 2 shows zwei.
		ComboBoxModel m2 = new ComboBoxModelFactory<Integer>().makeComboBoxModel(values);
		assertTrue(ComboBoxUtil.findAndSelectItem(m2, 2));
		assertEquals("zwei", m2.getSelectedItem().toString());
		// makeEmptyModel holds the shared EMPTY_ITEM instance itself, so identity is checked.
		assertSame(ComboBoxPairItem.EMPTY_ITEM, ComboBoxModelFactory.makeEmptyModel().getElementAt(0));
	}
}
