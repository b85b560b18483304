package de.valvalin.swing.misc;

import de.valvalin.ArrayUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A JList whose items are shown as checkboxes.
 */
public class JCheckBoxList extends JList
{
	public interface CheckStateListener extends ActionListener {};


	/**
	 * Checked state is kept by row index, not by value, so it must be shifted whenever rows are
	 * added or removed.
	 */
	private final HashSet<Integer> checkedSet = new HashSet<Integer>();

	private final HashSet<CheckStateListener> checkedListeners = new HashSet<CheckStateListener>();

	/** keeps the checks on their items when items are added to or removed from the model */
	private final ListDataListener modelListener = new ListDataListener() {
		public void intervalAdded(ListDataEvent e) {
			shiftChecked(e.getIndex0(), e.getIndex1(), true);
		}
		public void intervalRemoved(ListDataEvent e) {
			shiftChecked(e.getIndex0(), e.getIndex1(), false);
		}
		public void contentsChanged(ListDataEvent e) {
		}
	};


	public JCheckBoxList() {
		// Only the model present at construction is watched here. setModel moves the listener to
		// each new model.
		getModel().addListDataListener(modelListener);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new CheckBoxCellRenderer());
		super.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// locationToIndex gives -1 when there is no cell.
				int index = locationToIndex(e.getPoint());
				if (index > -1) {
					toggleChecked(index);
				}
			}
		});

		super.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int index = getSelectedIndex();
				if (index < 0) {
					return;
				}
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					toggleChecked(index);
				}
				// The index is read before the selection moves, so Insert checks the current row
				// and then steps to the next one. On the last row it only toggles.
				if (e.getKeyCode() == KeyEvent.VK_INSERT) {
					if (index < getModel().getSize()-1) {
						setSelectedValue(getModel().getElementAt(index + 1), true);
					}
					toggleChecked(index);
				}
			}
		});
	}

	/**
	 * add a CheckStateListener which will be called whenever a checkbox changed
	 * @param listener
	 */
	public void addCheckStateListener(CheckStateListener listener) {
		this.checkedListeners.add(listener);
	}

	/**
	 * remove a CheckStateListener which was added before
	 * @param listener
	 */
	public void removeCheckStateListener(CheckStateListener listener) {
		this.checkedListeners.remove(listener);
	}

	/**
	 * remove all checks
	 */
	public void clearChecked() {
		this.checkedSet.clear();
		repaint();
		fireCheckStateChanged();
	}

	/**
	 * set the checked state of an item
	 * @param index the index of the checkbox
	 * @param checked 
	 */
	public void setChecked(int index, boolean checked) {
		// Indexes at or past the end of the model are ignored and fire nothing.
		if (index>=getModel().getSize()) {
			return;
		}
		if(checked) {
			this.checkedSet.add(index);
		}
		else {
			this.checkedSet.remove(index);
		}
		repaint();
		fireCheckStateChanged();
	}  

	/**
	 * toggle the checked state of an item
	 * @param index the index of the checkbox to be toggled 
	 */
	private void toggleChecked(int index) {
		setChecked(index, ! this.checkedSet.contains(index));
	}

	/**
	 * move the checks behind the items index0..index1 that were added or removed
	 */
	private void shiftChecked(int index0, int index1, boolean added) {
		// Example: with checks {1, 4, 6}, adding rows 2..3 (n = 2) gives {1, 6, 8}. Removing rows
		// 3..4 instead gives {1, 4}, since the check on 4 goes with its row and 6 moves down to 4.
		final int n = index1 - index0 + 1;
		ArrayList<Integer> shifted = new ArrayList<Integer>();
		for (int i : this.checkedSet) {
			if (i < index0) shifted.add(i);
			else if (added) shifted.add(i + n);
			else if (i > index1) shifted.add(i - n);
		}
		this.checkedSet.clear();
		this.checkedSet.addAll(shifted);
		repaint();
		fireCheckStateChanged();
	}

	/**
	 * inform all registered CheckStateListeners that a checkbox state changed
	 */
	protected void fireCheckStateChanged() {
		// Each listener gets its own event with command "checkStateChanged". Call order follows
		// the HashSet and is not fixed.
		for (CheckStateListener l : this.checkedListeners) {
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "checkStateChanged"));
		}
	}

	/**
	 * check whether a checkbox on a given index is checked
	 * @param index
	 * @return
	 */
	public boolean isCheckedIndex(int index) {
		return checkedSet.contains(index);
	}

	/**
	 * get a sorted list of indexes of all checkboxes which are checked
	 * @return sorted array of indexes
	 */
	public int[] getCheckedIndices() {
		// The set has no order, so the result is sorted, e.g. {5, 2} becomes [2, 5].
		Integer[] arr = this.checkedSet.toArray(new Integer[0]);
		int[] result = new int[arr.length];
		for (int i=0; i<result.length; i++) {
			result[i] = arr[i];
		}
		Arrays.sort(result);
		return result;
	}

	/**
	 * get checked values
	 * @return Object[] containing the values of all items where checkboxes are checked
	 */
	public Object[] getCheckedValues() {
		int[] indices = getCheckedIndices();
		Object[] values = new Object[indices.length];
		for (int i=0; i<indices.length; i++) {
			values[i] = getModel().getElementAt(indices[i]);
		}
		return values;
	}

	/**
	 * check certain checkboxes
	 * @param indices all checkboxes that are checked after this method
	 */
	public void setCheckedIndices(ArrayList<Integer> indices) {
		setCheckedIndices(ArrayUtil.toPrimitiveInt(indices));
	}

	/**
	 * @param indices all checkboxes that are checked after this method
	 */
	public void setCheckedIndices(Integer[] indices) {
		setCheckedIndices(ArrayUtil.toPrimitiveInt(indices));
	}

	/**
	 * check certain checkboxes
	 * @param indices all checkboxes that are checked after this method
	 */
	public void setCheckedIndices(int[] indices) {
		int size = getModel().getSize();
		// Replaces all checks. Indexes at or past the model size are dropped.
		checkedSet.clear();
		for (int i : indices) {
			if (i < size) {
				checkedSet.add(i);
			}
		}
		repaint();
		fireCheckStateChanged();
	}
	
	/**
	 * One checkbox is reused for every cell, so colors, check state and text are reset on each
	 * call. The value must not be null.
	 */
	private class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer {
		public Component getListCellRendererComponent(JList list,
				Object value, int index, 
				boolean isSelected, boolean cellHasFocus) {
			
			Color bg, fg;
			if (isSelected) {
				bg = list.getSelectionBackground();
				fg = list.getSelectionForeground();
			}
			else {  
				bg = list.getBackground();
				fg = list.getForeground();
			}
			setBackground(bg);
			setForeground(fg);

			setSelected(checkedSet.contains(index));
			setText(value.toString());
			return this;
		}
	}

	
	
	/** {@inheritDoc} - custom implementation for Checkbox */
	@Override
	public void setModel(ListModel model) {
		// Checks refer to rows of the old model, so they are cleared, and listeners told, before
		// the model is swapped.
		getModel().removeListDataListener(modelListener);
		clearChecked();
		super.setModel(model);
		model.addListDataListener(modelListener);
	}
}
