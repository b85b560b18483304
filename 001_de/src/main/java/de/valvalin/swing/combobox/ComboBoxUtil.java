package de.valvalin.swing.combobox;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Die Klasse ComboBoxUtil ist als Utilityklasse für JComboBox gedacht und
 * sammelt entsprechende Methoden.
 * 
 */
public class ComboBoxUtil {

	/**
	 * find and select an item in a ComboBoxModel
	 * 
	 * @param model ComboBoxModel with default items which values have toString() method
	 * @param itemValue value to look for
	 * @return true if found and selected
	 */
	public static boolean findAndSelectItem(ComboBoxModel<ComboBoxPairItem> model, Object itemValue) {
		// The first matching item wins and is selected, and null elements are skipped. Without a
		// match the selection is left as it was and false is returned.
		int N = model.getSize();
		for (int i = 0; i < N; i++) {
			ComboBoxPairItem item = model.getElementAt(i);
			if (item != null) {
				// A null search value matches only an item whose value is null, such as the
				// caption item of an enum model.
				if (item.getValue()==null && itemValue == null) {
					model.setSelectedItem(item); // select empty item
					return true;
				} else if ((item.getValue()!=null) && (item.getValue().equals(itemValue))) {
					model.setSelectedItem(item); 
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * find and select an item in a JComboBox
	 * 
	 * @param box
	 * @param item
	 * @return true if found and selected
	 */
	public static boolean findAndSelectItem(JComboBox box, Object item) {
		return findAndSelectItem(box.getModel(), item);
	}

	/**
	 * find and select an item in a ComboBoxModel
	 * 
	 * @param model ComboBoxModel with default items which values have toString() method
	 * @param itemLabel label to look for
	 * @return true if found and selected
	 */
	public static boolean findAndSelectItemByLabel(ComboBoxModel<ComboBoxPairItem> model, String itemLabel) {
		// Same search as findAndSelectItem, but by label. A null label matches only an item
		// without a label.
		int N = model.getSize();
		for (int i = 0; i < N; i++) {
			ComboBoxPairItem item = model.getElementAt(i);
			if (item != null) {
				if (item.getLabel()==null && itemLabel == null) {
					model.setSelectedItem(item); // select empty item
					return true;
				} else if ((item.getLabel()!=null) && (item.getLabel().equals(itemLabel))) {
					model.setSelectedItem(item);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * find and select an item in a JComboBox
	 * 
	 * @param box
	 * @param itemLabel
	 * @return true if found and selected
	 */
	public static boolean findAndSelectItemByLabel(JComboBox box, String itemLabel) {
		return findAndSelectItemByLabel(box.getModel(), itemLabel);
	}

}
