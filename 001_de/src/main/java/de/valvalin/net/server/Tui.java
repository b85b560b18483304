package de.valvalin.net.server;

public class Tui {

	/**
	 * Converts a 7bit ASCII-chars into escape combination according to ANSI X3.64.
	 * Prepends ASCII 033.
	 * Examples:
	 * For BELL use esc("g");
	 * For setting background color of upcoming text to blue use esc("[44m");
	 *
	 * @param s A control sequence, e.g. 'G'.
	 * @return A terminal escape sequence, e.g. ESC 'G'.
	 */
	public static String esc(String s) {
		// The leading char makes the whole expression a String starting with ESC.
		return '\u001b' + s;
	}

	/**
	 * Creates a TUI (Terminal User Interface), i.e. a terminal escape sequence
	 * to have a fixed status line in last line (25).
	 */
	public static String statusBar(String s) {
		// Assumes a 25-line terminal.
		return statusBar(s, 25);
	}

	/**
	 * Creates a TUI (Terminal User Interface), i.e. a terminal escape sequence
	 * to have a fixed status line in a specified row. The background color of
	 * the status line will be set to white. Cursor position before and after sending
	 * the statusbar-escape chars will be restored.
	 */
	public static String statusBar(String s, int row) {
		// Save cursor, go to row, column 1, black on white, text, clear to line end so the bar
		// fills the width, restore cursor, then white on black.
		return esc("7") + esc("[" + row + ";1H") + esc("[0;30;47m") + s + esc("[K") + esc("8") + esc("[0;37;40m");
	}//statusbar

}//class Tui
