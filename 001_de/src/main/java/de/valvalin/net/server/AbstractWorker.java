package de.valvalin.net.server;

import de.zenvarix.isbs.util.io.print.Loggable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * Represents the worker that communicates with and handles the current client over
 * a socket connection.
 */
public abstract class AbstractWorker extends Thread {

	/**
	 * Read timeout on the client socket. Blocking reads wake every 100 ms, so LineReader can check
	 * its cancel flag.
	 */
	public static final int SOCKET_TIMEOUT = 100; // [ms]
	public static final String CRLF = "\r\n";


	protected final Loggable logger;
	private final Socket socket;
	/**
	 * Volatile because cancel() runs on another thread and reads this reference.
	 */
	private volatile LineReader in;
	private BufferedWriter out;
	private volatile boolean shouldCancel = false;


	public AbstractWorker(Socket socket, Loggable logger) {
		Objects.requireNonNull(socket);
		Objects.requireNonNull(logger);

		this.socket = socket;
		this.logger = logger;
	}//constructor AbstractWorker


	@Override
	public final void run() {
		try {
			runServerThread();
		} catch (ServerException ex) {
			Throwable cause = ex.getCause();
			String c = cause != null ? "; " + cause.toString() : "";
			err("worker thread ended: " + ex.toString() + c);
			return;
		} finally {
			// Runs after a normal end, a ServerException or any other exception.
			onThreadHasEnded();
		}
	}//run()

	private void runServerThread() throws ServerException {
		try { // setting up the streams
			in = new LineReader(new BufferedReader(new InputStreamReader(socket.getInputStream())), maxLineLength());
			// cancel() may have run before the reader existed and could only set the flag. The
			// flag is passed on here.
			if (shouldCancel) {
				in.cancel();
			}

			// One byte per char. Chars outside ISO-8859-1 cannot be sent as-is.
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),
					StandardCharsets.ISO_8859_1));

			// Set after the streams exist. It still applies to every later read on the input
			// stream.
			socket.setSoTimeout(SOCKET_TIMEOUT);

			//send welcome message if any
			String s = welcomeMessage();
			if (s != null) {
				sendln(s);
			}

			// Once session() returns or throws, the finally block closes the socket.
			session();

		} catch (IOException ex) {
			throw new ServerException("setting up I/O-streams failed.", ex);
		} finally {
			try {
				socket.close();
			} catch (IOException ex) {
				err("socket.close() failed.", ex);
			}
		}
		// Reached only when no exception left the session.
		log("finished.");
	}//runServerThread


	/**
	 * Returns a message to be send to the client after connection is established.
	 *
	 * @return A message or <tt>null</tt>.
	 */
	public abstract String welcomeMessage();

	/**
	 * Returns the declared maximum message (line) length.
	 * Used to prevent from client sending an endless amount of bytes before LF or CR/LF.
	 */
	public abstract int maxLineLength();

	/**
	 * The main session(). Called when socket streams have been established
	 * after {@link Server#run()}.
	 */
	protected abstract void session() throws ServerException;

	/**
	 * Called finally, every time {@link #run()} ends.
	 */
	protected abstract void onThreadHasEnded();


	/**
	 * Blocks until a line could be read from input stream.
	 *
	 * @return A client's message, or <tt>null</tt> if the client has left.
	 */
	protected final Message read() throws ServerException {
		// null also comes back after cancel(), not only when the stream ends.
		String line = in.readline();
		if (line == null) {
			logger.now("it seems like the client has left...");
			return null;
		}//if
		return new Message(line);
	}//read()

	/**
	 * Checks, if there is a line of text that can be read immediately or
	 * whether the reader is not ready.
	 *
	 * @return <tt>true</tt> as long as there is at least one complete line of text left that
	 * has been send to the reader. I.e. CRLF, LF or CR has been written to the stream.
	 */
	protected final boolean isLineAvailable() throws ServerException {
		return in.isLineAvailable();
	}//isLineAvailable()


	////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Sends a message to the client. A CR/LF <b>is not</b> added implicitly.
	 */
	protected final synchronized void send(String... msgs) throws ServerException {
		try {
			for (String m : msgs) {
				if (m != null && !m.isEmpty()) {
					out.write(m);
				}
			}//for
		} catch (IOException ex) {
			throw new ServerException("sending to client failed", ex);
		}
	}//send()

	/**
	 * Sends a message followed by {@link #CRLF}.
	 */
	protected final synchronized void sendln(String msg) throws ServerException {
		// Text and CRLF are written and flushed under one lock, so concurrent senders cannot
		// interleave inside a line.
		send(msg, CRLF);
		flush();
	}//sendln

	protected final synchronized void flush() throws ServerException {
		try {
			out.flush();
		} catch (IOException ex) {
			throw new ServerException("sending to client failed", ex);
		}
	}//flush


	////////////////////////////////////////////////////////////////////////////////////////////
	private String logPrefix() {
		// Thread id, so log lines of concurrent workers can be told apart.
		return "(THREAD " + getId() + ")  ";
	}//logPrefix()

	void log(String msg) {
		logger.now(logPrefix() + msg);
	}//log()
	void log(String msg, Throwable cause) {
		StringBuilder buf = new StringBuilder().append(logPrefix()).append(msg);
		if (cause != null) {
			buf.append(",").append(cause);
		}
		logger.now(buf.toString());
	}//log()
	void err(String msg) {
		logger.nowErr(logPrefix() + msg);
	}//err()
	void err(String msg, Throwable cause) {
		StringBuilder buf = new StringBuilder().append(logPrefix()).append(msg);
		if (cause != null) {
			buf.append(",").append(cause);
		}
		logger.nowErr(buf.toString());
	}//err()


	////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Splits a line of text (e.g. a client's response) into a command
	 * and a set of white space separated arguments.
	 */
	public class Message {
		public final String cmd;
		public final String[] args;
		public Message(String line) {
			Objects.requireNonNull(line);

			StringTokenizer tok = new StringTokenizer(line);
			if (tok.hasMoreTokens()) {
				cmd = tok.nextToken();
			} else {
				cmd = "";
			}
			ArrayList<String> arr = new ArrayList<>();
			while (tok.hasMoreTokens()) {
				arr.add(tok.nextToken());
			}//while
			args = arr.toArray(new String[0]);
		}//Message
	}//Message


	////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Set a boolean flag to indicate that canceling the waiting socket thread
	 * will be requested.
	 */
	public void cancel() {
		// The flag is set first, so a worker that is still starting sees it when it creates its
		// reader.
		shouldCancel = true;
		if (in != null) {
			in.cancel();
		}
	}

	public boolean isCanceled() {
		return shouldCancel;
	}

}//class AbstractWorker
