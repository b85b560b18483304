package de.valvalin.swing.text;

import de.valvalin.swing.SwingUtils;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * JTextArea mit Überschreibmodus (INSERT-Taste), Block-Caret im
 * Überschreibmodus sowie Undo/Redo (Strg+Z / Strg+Y).
 */
public class JTextArea extends javax.swing.JTextArea {

	public static final String UNDO_TEXT = "Undo";
	public static final String REDO_TEXT = "Redo";


	private static final long serialVersionUID = 1L;

	private final transient DocumentFilter theOverwriteDocFilter;
	private final transient UndoableEditListener myUndoableEditListener;
	private final transient UndoManager  undoManager;

	private final UndoAction undoAction;
	private final RedoAction redoAction;
	private final InsertModeAction insertModeAction;


	/**
	 * @param doc
	 * @param text
	 * @param rows
	 * @param columns
	 * 
	 * @see javax.swing.JTextArea#JTextArea(javax.swing.text.Document, java.lang.String, int, int)
	 */
	public JTextArea(final Document doc, final String text,
			final int rows, final int columns) {

		super(doc, text, rows, columns);

		theOverwriteDocFilter = new OverwriteDocFilter();
		myUndoableEditListener = new MyUndoableEditListener();
		undoManager = new UndoManager();

		undoAction = new UndoAction();
		redoAction = new RedoAction();
		insertModeAction = new InsertModeAction();


		// init runs last because it needs the filter, listener and actions, which are still null
		// during super(...).
		init();
	}


	/**
	 * @param doc
	 * 
	 * @see javax.swing.JTextArea#JTextArea(javax.swing.text.Document)
	 */
	public JTextArea(final Document doc) {

		super(doc);

		theOverwriteDocFilter = new OverwriteDocFilter();
		myUndoableEditListener = new MyUndoableEditListener();
		undoManager = new UndoManager();

		undoAction = new UndoAction();
		redoAction = new RedoAction();
		insertModeAction = new InsertModeAction();


		init();
	}


	/**
	 * @param text
	 * @param rows
	 * @param columns
	 * 
	 * @see javax.swing.JTextArea#JTextArea(java.lang.String, int, int)
	 */
	public JTextArea(final String text, final int rows, final int columns) {

		super(text, rows, columns);

		theOverwriteDocFilter = new OverwriteDocFilter();
		myUndoableEditListener = new MyUndoableEditListener();
		undoManager = new UndoManager();

		undoAction = new UndoAction();
		redoAction = new RedoAction();
		insertModeAction = new InsertModeAction();


		init();
	}


	/**
	 * @param rows
	 * @param columns
	 * 
	 * @see javax.swing.JTextArea#JTextArea(int, int)
	 */
	public JTextArea(final int rows, final int columns) {

		super(rows, columns);

		theOverwriteDocFilter = new OverwriteDocFilter();
		myUndoableEditListener = new MyUndoableEditListener();
		undoManager = new UndoManager();

		undoAction = new UndoAction();
		redoAction = new RedoAction();
		insertModeAction = new InsertModeAction();


		init();
	}


	/**
	 * @param text
	 * 
	 * @see javax.swing.JTextArea#JTextArea(java.lang.String)
	 */
	public JTextArea(final String text) {

		super(text);

		theOverwriteDocFilter = new OverwriteDocFilter();
		myUndoableEditListener = new MyUndoableEditListener();
		undoManager = new UndoManager();

		undoAction = new UndoAction();
		redoAction = new RedoAction();
		insertModeAction = new InsertModeAction();


		init();
	}


	/**
	 * @see javax.swing.JTextArea#JTextArea()
	 */
	public JTextArea() {

		super();

		theOverwriteDocFilter = new OverwriteDocFilter();
		myUndoableEditListener = new MyUndoableEditListener();
		undoManager = new UndoManager();

		undoAction = new UndoAction();
		redoAction = new RedoAction();
		insertModeAction = new InsertModeAction();


		init();
	}


	/**
	 * @see javax.swing.text.JTextComponent#setDocument(javax.swing.text.Document)
	 */
	@Override
	public void setDocument(final Document doc) {

		// Felder sind während des Super-Konstruktors noch nicht gesetzt
		if ((myUndoableEditListener != null) && (theOverwriteDocFilter != null)) {

			// The document must be an AbstractDocument, otherwise these casts throw
			// ClassCastException. The filter and undo listener move from the old document to the
			// new one.
			final AbstractDocument oldDoc = (AbstractDocument) getDocument();

			if (oldDoc != null) {

				oldDoc.setDocumentFilter(null);
				oldDoc.removeUndoableEditListener(myUndoableEditListener);
			}

			if (doc != null) {

				((AbstractDocument) doc).setDocumentFilter(theOverwriteDocFilter);
				doc.addUndoableEditListener(myUndoableEditListener);
			}
		}

		super.setDocument(doc);
	}


	private void init() {

		// Font setzen
		setFont(new Font("Monospaced", Font.PLAIN, 12));

		// Für Undo-Manager registrieren
		final AbstractDocument doc = (AbstractDocument) getDocument();
		// setDocument skipped registration during the super constructor because the fields were
		// null, so the first document is registered here.
		doc.setDocumentFilter(theOverwriteDocFilter);
		doc.addUndoableEditListener(myUndoableEditListener);

		// Caret-Breite
		putClientProperty("caretWidth", 2);

		// Neuer Caret
		setCaret(new BlockCaret());

		// KeyListener
		addKeyListener(new KeyAdapter() {

			// Einfügemodus ändern
			// Undo/Redo

			@Override
			public void keyPressed(final KeyEvent e) {

				// Insert toggles the mode with or without modifiers. Z and Y act only with Ctrl
				// held.
				final int keyCode = e.getKeyCode();

				// Einfügemodus ändern
				if (keyCode == KeyEvent.VK_INSERT) {

					insertModeAction.actionPerformed(null);
					return;
				}

				if (!e.isControlDown()) {

					return;
				}

				// Undo/Redo
				switch (keyCode) {

				case KeyEvent.VK_Z:
					undoAction.actionPerformed(null);
					break;

				case KeyEvent.VK_Y:
					redoAction.actionPerformed(null);
					break;

				default:
					break;
				}
			}
		});

		SwingUtils.useTabForFocusTraversel(this);
	}


	/**
	 * @param text
	 * 
	 * @see javax.swing.text.JTextComponent#setText(java.lang.String)
	 */
	@Override
	public void setText(final String text) {

		super.setText(text);

		// The fields are null when the super constructor calls setText. Edits recorded by the text
		// replacement are dropped, so setting text cannot be undone.
		if (undoManager != null) {

			undoManager.discardAllEdits();
		}

		if (undoAction != null) {

			undoAction.updateUndoState();
		}

		if (redoAction != null) {

			redoAction.updateRedoState();
		}
	}


	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------


	/**
	 * Wenn der Insert-Modus nicht aktiv ist, tausche das Zeichen rechts neben
	 * dem Cursor aus.
	 */
	private class OverwriteDocFilter extends DocumentFilter {

		/**
		 * @see javax.swing.text.DocumentFilter#replace(javax.swing.text.DocumentFilter.FilterBypass, int, int, java.lang.String, javax.swing.text.AttributeSet)
		 */
		@Override
		public void replace(final DocumentFilter.FilterBypass fb, final int offset, 
				int length, final String text, final AttributeSet attrs) throws BadLocationException {

			// If the line lookup fails, the length passed in is kept and the text is inserted or
			// replaced as requested.
			try {

				length = hook(fb, offset, length, text, attrs);
			} catch (final BadLocationException e) {
			}

			super.replace(fb, offset, length, text, attrs);
		}


		/**
		 * Ermittelt die Länge des zu ersetzenden Textes; im Überschreibmodus
		 * wird ein einzelnes Zeichen ersetzt.
		 * 
		 * @param fb
		 * @param offset
		 * @param length
		 * @param text
		 * @param attrs
		 * 
		 * @return Länge des zu ersetzenden Textes
		 * 
		 * @throws BadLocationException 
		 */
		private int hook(final DocumentFilter.FilterBypass fb, final int offset,
				final int length, final String text, final AttributeSet attrs)
				throws BadLocationException {

			// Nur ein einzelnes Zeichen, weil auch ein "\n" als Textinput möglich ist.
			final boolean overwrite = (length == 0)
					&& !insertModeAction.insertMode
					&& (text != null) && !"\n".equals(text)
					&& (text.length() == 1);

			// Text is overwritten only in overwrite mode, with no selection, by a single typed
			// character other than a newline. Pastes and deletions pass unchanged.
			if (overwrite) {

				// The end position lies after the document's implied trailing newline, so
				// documentEndOffset - 2 is the last character of the text.
				final int documentEndOffset = fb.getDocument()
						.getEndPosition().getOffset();

				final int currentLine = getLineOfOffset(offset);
				final int currentLineEndOffset = getLineEndOffset(currentLine);
				final int lineCount = getLineCount();

				// getLineEndOffset counts the newline, hence the -1. Example: for line "abc\n" at
				// offset 0, typing at 0 to 2 replaces a character, while typing at 3, before the
				// newline, inserts.
				if ((offset < (currentLineEndOffset - 1)) // Mitte / Tab
						|| ((offset == (documentEndOffset - 2)) // Rand
						&& (currentLine != (lineCount-2)))) { // ... bei \n hinter Text nur Einfügen und nicht Überschreiben.
					// Replaces exactly the one character right of the caret.
					return 1;
				}
			}

			return length;
		}
	}


	/**
	 * Caret, der im Überschreibmodus als Block mit der Breite des Zeichens
	 * unter dem Cursor gezeichnet wird.
	 */
	private class BlockCaret extends DefaultCaret {

		/**
		 * Initialisierung der Blinkrate entweder mit den Systemeinstellungen oder
		 * einem festen Wert.
		 */
		public BlockCaret() {

			// Used when the look and feel has no caret blink rate.
			int blinkRate = 300;

			// Blinkrate aus dem Look&Feel nutzen, falls vorhanden.
			final Object o = UIManager.get("TextArea.caretBlinkRate");

			if ((o != null) && (o instanceof Integer)) {

				final Integer rate = (Integer) o;
				blinkRate = rate.intValue();
			}

			super.setBlinkRate(blinkRate);
		}


		/**
		 * Beim Einfügemodus Standard-Caret zeichnen.
		 * Beim Überschreibmodus Block-Caret zeichnen.
		 * 
		 * @see javax.swing.text.DefaultCaret#paint(java.awt.Graphics)
		 */
		@Override
		public void paint(final Graphics g) {

			// Insert: Standard-Caret
			if (insertModeAction.insertMode) {

				super.paint(g);

				return;
			}

			// In overwrite mode the caret is a filled block as wide as the character under it.
			final JTextComponent comp = getComponent();
			final int dot = getDot();

			// Blockbreite --- adaptive
			final Rectangle r;
			final char c;

			// At the end of the text getText throws, and no block is painted.
			try {

				// Text-zu-View-Position
				r = comp.modelToView(dot);

				if (r == null) {

					return;
				}

				// Zeichen unter dem Caret
				c= comp.getText(dot, 1).charAt(0);
			} catch (final BadLocationException e) {

				return;
			}

			// Position geändert?
			if((x != r.x) || (y != r.y)) {

				// alten Bereich neu zeichnen
				repaint();
				// repaint() clears the old bounds before x, y and height move to the new spot.
				// These fields also decide the damaged area.
				x = r.x;
				y = r.y;
				height = r.height;
			}

			// Caret-Farbe
			g.setColor(comp.getCaretColor());
			// XOR mode inverts the text under the block, and painting it twice erases it again.
			g.setXORMode(comp.getBackground()); // invertieren

			width = (g.getFontMetrics()).charWidth(c);

			// Bei Tab und Zeilenende die Breite eines Leerzeichens verwenden.
			if ((c == '\t') || (c == '\n')) {
				width = (g.getFontMetrics()).charWidth(' ');
			}

			// Ränder, +1 Position
			width--;

			// Caret zeichnen
			if(isVisible()) {
				g.fillRect(r.x, r.y, width, r.height);
			}
		}


		protected synchronized void damage(final Rectangle r) {

			super.damage(r);
		}
	}


	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------


	/**
	 * Merkt sich, wenn sich das Document geändert hat.
	 */
	protected class MyUndoableEditListener implements UndoableEditListener {

		/**
		 * @param e
		 * 
		 * @see javax.swing.event.UndoableEditListener#undoableEditHappened(javax.swing.event.UndoableEditEvent)
		 */
		public void undoableEditHappened(final UndoableEditEvent e) {

			// Send Edit and inform actions.
			undoManager.addEdit(e.getEdit());
			// Every edit goes to the undo manager. Both actions refresh so that their enabled
			// state and name follow the history.
			undoAction.updateUndoState();
			redoAction.updateRedoState();
		}
	}


	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------


	/**
	 * Undo neben redo.
	 */
	class UndoAction extends AbstractAction {

		public UndoAction() {

			super(JTextArea.UNDO_TEXT);
			super.setEnabled(false);
		}


		/**
		 * @param e
		 * 
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent e) {

			try	{

				// A failed undo is ignored, and the states are refreshed anyway.
				if (undoManager.canUndo()) {

					undoManager.undo();
				}
			} catch (final CannotUndoException e1) { /*NOP*/ }

			// Undo may make redo available, so both actions are updated.
			updateUndoState();
			redoAction.updateRedoState();
		}


		protected void updateUndoState() {

			if (undoManager.canUndo()) {

				setEnabled(true);
				// The name shows what would be undone. Without history it falls back to UNDO_TEXT.
				putValue(Action.NAME, undoManager.getUndoPresentationName());
			} else	{

				setEnabled(false);
				putValue(Action.NAME, JTextArea.UNDO_TEXT);
			}
		}		
	}


	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------


	/**
	 * Redo neben undo.
	 */
	class RedoAction extends AbstractAction {

		public RedoAction() {

			super(JTextArea.REDO_TEXT);
			super.setEnabled(false);
		}


		/**
		 * @param e
		 * 
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent e) {

			try {

				if (undoManager.canRedo()) {

					undoManager.redo();
				}
			} catch (final CannotRedoException e1) { /*NOP*/ }

			updateRedoState();
			undoAction.updateUndoState();
		}


		protected void updateRedoState() {

			if (undoManager.canRedo()) {

				setEnabled(true);
				putValue(Action.NAME, undoManager.getRedoPresentationName());
			} else {

				setEnabled(false);
				putValue(Action.NAME, JTextArea.REDO_TEXT);
			}
		}
	}


	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------


	/**
	 * Aktion für die INSERT-Taste zum Wechsel des internen Modus und der Anzeige
	 * im Caret.
	 * 
	 */
	class InsertModeAction extends AbstractAction {

		private boolean insertMode;


		public InsertModeAction() {

			// Default is insert mode.
			super();
			// NAME stays unset until the first toggle sets "INS" or "OVR".
			insertMode = true;
		}


		/**
		 * Wechselt zwischen Einfüge- und Überschreibmodus.
		 * 
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent e) {

			// Caret ausblenden, damit er neu gezeichnet wird.
			getCaret().setVisible(false);
			insertMode = !insertMode;
			// Neuer Text
			final String name = (insertMode == true) ? "INS" : "OVR";
			putValue(Action.NAME, name);
			// Caret wieder einblenden.
			getCaret().setVisible(true);
		}
	}


	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------


	/**
	 * @return This {@link #undoAction}.
	 */
	public Action getUndoAction() {

		return undoAction;
	}


	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------


	/**
	 * @return This {@link #redoAction}.
	 */
	public Action getRedoAction() {

		return redoAction;
	}


	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------


	/**
	 * @return This {@link #insertModeAction}.
	 */
	public Action getInsetModeAction() {

		return insertModeAction;
	}
}
