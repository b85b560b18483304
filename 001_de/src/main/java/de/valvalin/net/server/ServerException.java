package de.valvalin.net.server;

/**
 * Fehler in der Kommunikation zwischen Server bzw. Worker und Client.
 */
public class ServerException extends Exception {

	public ServerException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the original exception as cause so its stack trace is not lost.
	 */
	public ServerException(String msg, Throwable cause) {
		super(msg, cause);
	}

}//class ServerException
