/*
 * Presents a fixed-size list whose strings are computed on each request instead of being stored,
 * so its contents never change after construction.
 */
package de.valvalin.swing;

import javax.swing.AbstractListModel;

public class IndexListModel extends AbstractListModel<String>{

	private final int size;
	private final String prefix;
	private final String suffix;
	private final int offset;

	public IndexListModel(int size, String prefix, String suffix, int offset) {
		this.size = size;
		this.prefix = prefix;
		this.suffix = suffix;
		this.offset = offset;
	}

	public IndexListModel(int size, String prefix, String suffix) {
		this(size, prefix, suffix, 0);
	}

	@Override
	public int getSize() {
		return size;
	}

    @Override
	public String getElementAt(int index) {
		// Example: prefix "Row ", suffix ":" and offset 1 turn index 0 into "Row 1:".
		return prefix + (index+offset) + suffix;
	}

}
