package de.valvalin.swing.combobox;

/**
 * Eintrag einer ComboBox: ein angezeigter Text (label) und der zugehörige Wert.
 *
 * @param <T> Typ des Wertes
 */
public class ComboBoxPairItem<T> {

	/** leerer Eintrag ohne Wert */
	public static final ComboBoxPairItem<Object> EMPTY_ITEM = new ComboBoxPairItem<>("", null);

	private final String label;
	private final T value;

	/**
	 * Neither argument is checked; EMPTY_ITEM itself has an empty label and a null value, so
	 * callers must allow a null value.
	 */
	public ComboBoxPairItem(String label, T value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public T getValue() {
		return value;
	}

	/** Die ComboBox zeigt das label an. */
	@Override
	public String toString() {
		return label;
	}

}//class ComboBoxPairItem
