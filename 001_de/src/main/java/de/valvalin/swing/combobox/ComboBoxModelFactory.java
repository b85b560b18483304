package de.valvalin.swing.combobox;

import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class ComboBoxModelFactory<T> {

	/**
	 * Generisches Model aus einer LinkedHashMap generieren.
	 * 
	 * @param values
	 * @return  ein ComboBoxModel
	 */
	public ComboBoxModel<ComboBoxPairItem <T> > makeComboBoxModel(LinkedHashMap<String, T> values) {
		// Items follow the map's insertion order, one per key, with the key as the label.
		Vector<ComboBoxPairItem<T>> items = new Vector<>();
		for (String l: values.keySet()) {
			items.add(new ComboBoxPairItem<T>(l, values.get(l)));
		}
		// This model selects the first item when the list is not empty, so an empty map gives a
		// model with no selection.
		return new DefaultComboBoxModel<ComboBoxPairItem<T>>(items);
	}

	/**
	 * generate ComboBoxModel from an array of Enums
	 * 
	 * @param arrEnum array of Enums, e.g. Example.values()
	 * @return ComboBoxModel
	 */
	public static ComboBoxModel<ComboBoxPairItem<Enum>> makeComboBoxModel(Enum[] arrEnum) {
		return makeComboBoxModel(arrEnum, null);
	}

	/**
	 * generate ComboBoxModel from an array of Enums
	 * 
	 * @param arrEnum array of Enums, e.g. Example.values()
	 * @param emptyItemCaption a name of Item to be the first in list OR null in order to leave it out
	 * @return ComboBoxModel
	 */
	public static ComboBoxModel<ComboBoxPairItem<Enum>> makeComboBoxModel(Enum[] arrEnum, String emptyItemCaption) {
		Vector<ComboBoxPairItem<Enum>> items = new Vector<>();

		// The caption item carries a null value and comes first, so findAndSelectItem with null
		// selects it.
		if (emptyItemCaption != null) {
			items.add(new ComboBoxPairItem<Enum>(emptyItemCaption, null));
		}

		for (Enum e : arrEnum) {
			items.add(new ComboBoxPairItem<Enum>(e.toString(), e));
		}
		return new DefaultComboBoxModel<ComboBoxPairItem<Enum>>(items);
	}

	/**
	 * generate an empty ComboBoxModel
	 * 
	 * @return ComboBoxModel
	 */
	public static DefaultComboBoxModel<ComboBoxPairItem<Object>> makeEmptyModel() {
		DefaultComboBoxModel<ComboBoxPairItem<Object>> model = new DefaultComboBoxModel<>();
		// Adding to an empty model makes this item the selection.
		model.addElement(ComboBoxPairItem.EMPTY_ITEM);
		return model;
	}

}
