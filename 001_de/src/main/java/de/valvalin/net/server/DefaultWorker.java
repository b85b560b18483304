package de.valvalin.net.server;

import de.zenvarix.isbs.util.io.print.Loggable;

import java.net.Socket;

public class DefaultWorker extends AbstractWorker {


	public DefaultWorker(Socket socket, Loggable logger) {
		super(socket, logger);
	}//constructor DefaultWorker


	@Override
	public String welcomeMessage() {
		return "Welcome stranger! Send command 'bye' to exit.";
	}

	@Override
	protected void onThreadHasEnded() {
	}//onThreadHasEnded


	@Override
	protected void session() throws ServerException {

		//Event loop of the client/server dialog.
		boolean done = false;
		while (!done) {
			// Returns null when the stream ends or cancel() is requested.
			Message msg = read(); // blocks until msg available or connection closed

			if (msg == null) {
				break; // client has left or cancel requested
			}//if

			StringBuilder r = new StringBuilder();
			r.append("Your message was:").append(CRLF)
			 .append("Command = ").append(msg.cmd).append(CRLF)
			 .append("Arguments = ").append(msg.args.length);
			for (String arg : msg.args) {
				r.append(CRLF).append(arg);
			}
			sendln(r.toString());

			// The echo is sent before this check, so "bye" (any case) is echoed, then the session
			// ends.
			if ("bye".equalsIgnoreCase(msg.cmd)) {
				done = true;
			}
		}//while !done
	}//session


	@Override
	public int maxLineLength() {
		// Content characters only, terminators excluded. The 81st character ends the session with
		// a ServerException.
		return 80;
	}

}//class DefaultWorker
