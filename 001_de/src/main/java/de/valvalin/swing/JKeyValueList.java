package de.valvalin.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Display a list of (key, value) pairs in a table. The key is not an editable
 * String and the type of the values can be set (i.e. Double or String). The
 * integrated TableModel checks if the entered text fulfils the requirements on
 * the value type.
 *
 */
public class JKeyValueList extends JPanel {

	/**
	 * Both headers are a single space, so the columns show blank titles. The array is shared by
	 * setData and the MyTableModel constructor.
	 */
	private static final String[] colIdentifiers = new String[]{" "," "};

	private final MyTableModel tableModel = new MyTableModel();
	private final MyJTable jTable = new MyJTable();
	private final JScrollPane jScrollPane = new JScrollPane();

	private final HashSet<UpdatesListener> listener = new HashSet<UpdatesListener>();

	private boolean hasUpdates = false;

	public interface UpdatesListener {void updatesStatus(boolean updatesFlag);}

	public JKeyValueList() {
		initComponents();
		super.setLayout(new BorderLayout());

		jTable.setModel(tableModel);
		jTable.setFillsViewportHeight(true);
		jTable.setSurrendersFocusOnKeystroke(true);
		jTable.getTableHeader().setReorderingAllowed(false);
		// Typing does not open the editor. Editing starts with Enter, which MyJTable maps to
		// startEditing.
		jTable.putClientProperty ("JTable.autoStartsEdit", Boolean.FALSE);

		MyFloatCellRenderer myCellRenderer = new MyFloatCellRenderer();
		// Used only when setValueClass makes column 1 Double or Float, because column 0 is always
		// String.
		jTable.setDefaultRenderer(Double.class, myCellRenderer);
		jTable.setDefaultRenderer(Float.class, myCellRenderer);

		jScrollPane.setViewportView(jTable);
		
		super.add(jScrollPane, BorderLayout.CENTER);

		// listen for key changes and select the next cell if it was "Enter"
		final Action moveNextAct = jTable.getActionMap().get("selectNextRowCell");
		// One event is reused for every Enter press. It only carries the table as its source.
		final ActionEvent actionEvent = new ActionEvent(jTable, ActionEvent.ACTION_PERFORMED, "");
		KeyAdapter keyAdapt = new KeyAdapter() {
			@Override public void keyPressed(java.awt.event.KeyEvent e) {
				// A text field editor stops editing on Enter through its own action listener. The
				// delayed move runs after that, once the value is committed.
				if(e.getKeyCode() == KeyEvent.VK_ENTER){
					// action should be delayed to fix selection -> multiple actions in 1 action
					EventQueue.invokeLater(new Runnable() {
						@Override public void run() {
							moveNextAct.actionPerformed(actionEvent);
						}
					});
				}
			}
		};

		// In JTable's defaults, Double, Float, Integer and Long all resolve to the shared Number
		// editor, and String resolves to the Object editor. Removing the listener before adding it
		// keeps one listener per editor component.
		for(Class nextClass : new Class[]{Double.class, Float.class, String.class, Integer.class, Long.class}){
			TableCellEditor ed = jTable.getDefaultEditor(nextClass);
			if(ed instanceof DefaultCellEditor){
				// .. ensure only one keyListener
				((DefaultCellEditor)ed).getComponent().removeKeyListener(keyAdapt);
				((DefaultCellEditor)ed).getComponent().addKeyListener(keyAdapt);
			}
		}

		// listen for updates of value-changes
		tableModel.addTableModelListener(new TableModelListener() {
			@Override public void tableChanged(TableModelEvent e) {
				// Only single-cell edits mark the list dirty. setDataVector fires a structure
				// change on the header row, so loading data never raises the flag.
				if(e.getType() == TableModelEvent.UPDATE
					&& e.getColumn() != TableModelEvent.ALL_COLUMNS
					&& e.getFirstRow() != TableModelEvent.HEADER_ROW
				){
					raiseUpdatesFlag();
				}
			}
		});

		// initialize with contents
		setData(null, Object.class);
	}

	private void initComponents() {
		setLayout(new BorderLayout());
	}
	
	/**
	 * Rebuilds all rows from the map in its iteration order. A null map gives an empty table.
	 * valueClass decides the renderer and editor for column 1, and the dirty flag is reset.
	 */
	public final void setData(LinkedHashMap<String, ? extends Object> map, Class valueClass){
		if(null == map) map = new LinkedHashMap<String, Object>();
		int N = map.size();
		Object[][] data = new Object[N][2];
		String[] keys = map.keySet().toArray(new String[N]);
		for(int i=0; i<keys.length; i++){
			data[i][0] = keys[i];
			data[i][1] = map.get(keys[i]);
		}
		
		tableModel.setValueClass(valueClass);
		tableModel.setDataVector(data, colIdentifiers);
		clearUpdatesFlag();
	}

	/**
	 * Returns a new map in row order. It holds the current cell values, including user edits. Keys
	 * cannot collide because column 0 is not editable.
	 */
	public LinkedHashMap<String, Object> getData(){
		LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();

		int N = tableModel.getRowCount();
		for(int i=0; i<N; i++){
			result.put((String) tableModel.getValueAt(i, 0), 
					   tableModel.getValueAt(i, 1));
		}

		return result;
	}

	/**
	 * Return true if any value of the map has changed.
	 */
	public boolean hasUpdates(){
		return hasUpdates;
	}

	/**
	 * Reset the update status to "clean".
	 */
	public void clearUpdatesFlag(){
		hasUpdates = false;
		notifyUpdatesListener(false);
	}

	/**
	 * Set the update status to "dirty".
	 */
	private void raiseUpdatesFlag(){
		hasUpdates = true;
		notifyUpdatesListener(true);
	}

	private void notifyUpdatesListener(boolean updatesFlag){
		// Listeners sit in a HashSet, so notification order is unspecified and adding the same
		// listener twice registers it once.
		for(UpdatesListener L : listener){
			L.updatesStatus(updatesFlag);
		}
	}
	
	/**
	 * Do something if any value has been changed.
	 * @param listener
	 */
	public void addUpdatesListener(UpdatesListener listener){
		this.listener.add(listener);
	}

	public boolean removeUpdatesListener(UpdatesListener listener){
		return this.listener.remove(listener);
	}

	/**
	 * Draw Double and Float values right aligned using String.format("%g", ..).
	 * Any other type is drawn left aligned by the DefaultTableCellRenderer.
	 */
	static class MyFloatCellRenderer extends DefaultTableCellRenderer{
		@Override
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
		
			if(value instanceof Double || value instanceof Float) {
				// Locale.US forces a dot as the decimal separator. %g gives six significant
				// digits: 1234.5 becomes "1234.50" and 0.00001 becomes "1.00000e-05".
				value = String.format(Locale.US, "%g", value);
				// The renderer is one shared label. Alignment is set on both branches so a right
				// alignment never carries over into other cells.
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else {
				setHorizontalAlignment(SwingConstants.LEFT);
			}

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	static class MyTableModel extends DefaultTableModel {

		public MyTableModel(){
			// Placeholder rows. The JKeyValueList constructor replaces them right away through
			// setData.
			super(new Object[][]{{null,null},{null,null}}, colIdentifiers);
		}

		/**
		 * Per-instance array. setValueClass overwrites index 1.
		 */
		Class[] types = new Class [] {
			java.lang.String.class, java.lang.Object.class
		};
		boolean[] canEdit = new boolean [] {
			false, true
		};

		@Override
		public Class getColumnClass(int columnIndex) {
			return types [columnIndex];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the value column is editable, so keys stay fixed.
			return canEdit [columnIndex];
		}

		void setValueClass(Class aClass){
			types[1] = aClass;
		}
		Class getValueClass(){
			return types[1];
		}
	}

	/**
	 * A derived JTable which causes the first column to be not selectable and
	 * editable.
	 */
	public static class MyJTable extends javax.swing.JTable {

		public MyJTable() {
			// Enter, pressed while the table or its editor has focus, starts editing instead of
			// moving the selection. The move is done by the editor's key listener.
			InputMap map = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			map.put(enter, "startEditing");
		}

		@Override
		public void changeSelection(
			int rowIndex,
			int columnIndex,
			boolean toggle,
			boolean extend
		) {
			// Selection aimed at the key column is redirected to the value column whenever both
			// columns exist.
			if(getColumnCount() > 1 && columnIndex == 0) {
				columnIndex = 1;
			}
			super.changeSelection(rowIndex, columnIndex, toggle, extend);
		}

		@Override
		public Component prepareEditor(
			TableCellEditor editor, int row, int column
		) {
			// Selecting all text makes typed input replace the old value.
			final Component field = super.prepareEditor(editor, row, column);
			if(field instanceof JTextComponent) {
				// selection should be delayed to fix selection -> multiple selections in 1 action
				EventQueue.invokeLater(new Runnable() {
					@Override public void run() {((JTextComponent)field).selectAll();}
				});
			}
			return field;
		}
	}
	
}
