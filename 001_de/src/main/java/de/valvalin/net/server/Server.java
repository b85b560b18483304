package de.valvalin.net.server;

import de.zenvarix.isbs.util.io.print.Loggable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Generic server that establishes server socket for a given port and
 * let's clients connect. After a connections is established an individual
 * server-thread (or whatever kind of recipiant) is provided for communication between
 * server and client. The WorkerThreadFactory implements the actual
 * client/server communication protocol.
 * The timeout of the actual server-socket is set from SOCKET_TIMEOUT parameter.
 */
public class Server implements Runnable {

	/**
	 * accept() times out every 500 ms, so the loop rechecks shouldShutdown.
	 */
	public static final int SOCKET_TIMEOUT = 500; // [ms]


	private final Loggable logger;
	/**
	 * Only accessed from the thread running run(), so no locking is used.
	 */
	private final HashSet<AbstractWorker> threads = new HashSet<>();
	private final boolean isLoopbackOnly;
	private final WorkerThreadFactory serverThreadFactory;
	private final int port;
	private volatile boolean shouldShutdown = false;

	private ServerSocket serverSocket;


	private Server(int port, boolean isLoopbackOnly, Loggable logger, WorkerThreadFactory serverThreadFactory) {
		this.port = port;
		this.logger = logger;
		this.isLoopbackOnly = isLoopbackOnly;
		this.serverThreadFactory = serverThreadFactory;
	}//constructor


	@Override
	public void run() {
		logger.now("# Starting Server, port " + port + ".");

		//server main loop
		try {
			runServer();
		} catch (ServerException ex) {
			logger.nowErr(ex.toString());
		}

		logger.now("# Shutting down server threads...");
		// Workers are only signalled. run() does not wait for them to end.
		for (Iterator<AbstractWorker> it = threads.iterator(); it.hasNext();) {
			AbstractWorker t = it.next();
			t.cancel();
		}//for

		try {
			// Null when creating the ServerSocket failed.
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException ex) {
			logger.nowErr("error closing ServerSocket: " + ex);
		}

		logger.now("# Server stopped.");
	}//run


	private void runServer() throws ServerException {

		try {
			// Binds on all interfaces. Loopback filtering happens per connection after accept().
			serverSocket = new ServerSocket(port);
			serverSocket.setSoTimeout(SOCKET_TIMEOUT);
		} catch (IOException ex) {
			throw new ServerException("creating ServerSocket failed.", ex);
		}

		while (!shouldShutdown) {

			// sweep disconnected threads
			for (Iterator<AbstractWorker> it = threads.iterator(); it.hasNext();) {
				// Removes ended workers each pass, so the set does not grow with every past
				// connection.
				Thread t = it.next();
				if (!t.isAlive()) {
					it.remove();
				}
			}

			try {
				//get connection from client...
				Socket socket = serverSocket.accept();

				//Reject if remote and server-socket-only-localhost-option set
				InetAddress iAddr = socket.getInetAddress();
				if (iAddr != null) {
					// With isLoopbackOnly false, every address is accepted.
					if (!isLoopbackOnly || iAddr.isLoopbackAddress()) {

						logger.now("# connected to " + socket.getRemoteSocketAddress());

						//start a new thread for communication with client
						AbstractWorker serverThread = serverThreadFactory.createServerThread(socket, logger);
						threads.add(serverThread);
						serverThread.start();

					} else {
						logger.nowErr("# remote connection refused: " + socket.getInetAddress().toString());
						socket.close();
					}
				}//if iAddr available

			} catch (SocketTimeoutException ex) {
				// do NOTHING!
			} catch (IOException ex) {
				logger.nowErr("unexpected: " + ex);
				try {
					// A pause keeps a lasting accept() failure from spinning the loop and flooding
					// the log.
					Thread.sleep(500);
				} catch (InterruptedException ex1) {
					// Restores the interrupt flag. The loop continues regardless.
					Thread.currentThread().interrupt();
				}
			}//catch IOException

		}//while(!shouldShutdown)
	}//runServer()


	public static Server createServer(int port, boolean loopbackOnly,
			Loggable logger, WorkerThreadFactory serverThreadFactory) {
		return new Server(port, loopbackOnly, logger, serverThreadFactory);
	}//createServer()


	public void shutdown() {
		// Takes effect within SOCKET_TIMEOUT, when accept() next times out.
		shouldShutdown = true;
	}//shutdown()

}//class Server
