/*
 * Builds the worker thread that Server adds to its set and starts for each accepted client socket.
 */
package de.valvalin.net.server;

import de.zenvarix.isbs.util.io.print.Loggable;

import java.net.Socket;

public interface WorkerThreadFactory {
	public AbstractWorker createServerThread(Socket socket, Loggable logger);
}//interface WorkerThreadFactory
