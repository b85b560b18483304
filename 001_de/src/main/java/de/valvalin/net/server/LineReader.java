package de.valvalin.net.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Internal class of {@link AbstractWorker}.
 * Handles line meassages from clients. Blocks until a complete message line was sent
 * or connection closed. A message line must be terminated with CRLF, LF or CR.
 */
public class LineReader {

	/**
	 * Set by another thread through cancel(). The read loop polls it at least every socket
	 * timeout.
	 */
	private volatile boolean shouldCancel;
	private final BufferedReader in;

	public LineReader(BufferedReader in, int maxLineLength) {
		this.in = in;
		this.maxLineLength = maxLineLength;
	}//constructor LineReader

	public void cancel() {
		shouldCancel = true;
	}//cancel()


	private final int maxLineLength;
	private final StringBuilder linebuf = new StringBuilder(); // line of text read
	private int cnt = 0; // current number of chars read
	private boolean lineAvailable = false; // at least one complete line was read from stream

	/**
	 * Checks, if there is a line of text that can be read immediately or
	 * whether the reader is not ready.
	 *
	 * @return <tt>true</tt> as long as there is at least one complete line of text left that
	 * has been send to the reader. I.e. CRLF, LF or CR has been written to the stream.
	 */
	public boolean isLineAvailable() throws ServerException {
		return isLineAvailable(false);
	}//isLineAvailable()

	/**
	 * Kept across calls, so a CR and LF split over two reads still count as one terminator.
	 */
	private boolean flagCR = false; // previous sign read was CR?
	/**
	 * @param blockingAllowed True enables blocking, i.e. isLineAvailable() (probably) returns
	 * <tt>false</tt> only when client left.
	 */
	private boolean isLineAvailable(boolean blockingAllowed) throws ServerException {
		boolean ready;
		try {
			// In non-blocking mode, reading continues only while chars are already buffered.
			ready = in.ready();
		} catch (IOException ex) {
			throw new ServerException("IOException while reading from client.", ex);
		}

		readLoop:
		while (!lineAvailable && (blockingAllowed || ready) && !shouldCancel) {
			try {
				// Assuming read() is blocking if not ready (on random basis).
				int ch = in.read();
				// cnt resets at every terminator. With a limit of 80, the 81st content char
				// throws.
				if (ch != '\r' && ch != '\n' && ch != -1 && ++cnt > maxLineLength) { // terminators don't count
					System.err.println("***" + linebuf.length() + ", " + linebuf.toString());
					throw new ServerException("client's message exceeded max. line length = " + maxLineLength + ".");
				}
				switch (ch) {
					case '\r': // CR
						lineAvailable = true;
						cnt = 0;
						flagCR = true;
						break;
					case '\n': // LF
						// LF right after CR belongs to the same terminator. A lone LF ends a line.
						if (!flagCR) { // was NOT part of CRLF
							lineAvailable = true;
						}//if
						cnt = 0;
						flagCR = false;
						break;
					case -1: // end of stream, client disconnected
						// A partial line is dropped on end of stream, and lineAvailable stays
						// false, so readline() returns null.
						linebuf.setLength(0); // delete buffer as in readline()
						break readLoop;
					default:
						linebuf.append((char) ch);
						flagCR = false;
				}//switch
				ready = in.ready();
			} catch (SocketTimeoutException ex) {
				// do nothing
			} catch (IOException ex) {
				throw new ServerException("IOException while reading from client.", ex);
			}
		}//while

		return lineAvailable;
	}//isLineAvailable()

	/**
	 * Reads a single line of text. Blocks until a complete line was read or the client has left.
	 *
	 * @return A String containing a complete line of text, or <tt>null</tt> if the client has left.
	 */
	public String readline() throws ServerException {
		String result;

		// First takes a line that is already buffered without blocking, then blocks until a line,
		// end of stream or cancel.
		if (isLineAvailable(false)) {
			result = linebuf.toString();
			linebuf.setLength(0);
			lineAvailable = false;
		} else if (isLineAvailable(true)) { // blocking on client's socket as designed
			result = linebuf.toString();
			linebuf.setLength(0);
			lineAvailable = false;
		} else {
			result = null; // that's it
		}

		return result;
	}//readline()

}//class LineReader
