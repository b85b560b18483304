/*
 * Runs a real Server with DefaultWorker on a free local port and talks to it over a socket, with a
 * line protocol read as ISO-8859-1. Each test starts a fresh server thread before it and shuts the
 * server down after it. connect retries until the listener accepts. The last test checks the
 * escape strings built by Tui.
 */
package de.valvalin.net.server;

import static org.junit.jupiter.api.Assertions.*;

import de.zenvarix.isbs.util.io.print.DefaultSystemLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerTest {

	private Server server;
	private int port;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, which is released again before the server binds
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = Server.createServer(port, true, new DefaultSystemLogger(), DefaultWorker::new);
		// The server is a Runnable started on its own thread, so the test thread is free to act as
		// the client.
		new Thread(server).start();
	}

	@AfterEach
	void stop() {
		server.shutdown();
	}

	private Socket connect() throws Exception {
		// Retries while the server thread is not listening yet; the attempt with i = 51 rethrows,
		// so there are 52 attempts with 100 ms pauses between them, about five seconds.
		for (int i = 0; ; i++) {
			try {
				Socket s = new Socket("127.0.0.1", port);
				// A read timeout of five seconds makes a silent server fail the test instead of
				// hanging it.
				s.setSoTimeout(5000);
				return s;
			} catch (java.net.ConnectException ex) {
				if (i > 50) throw ex;
				Thread.sleep(100);
			}
		}
	}

	@Test
	void welcomeEchoAndBye() throws Exception {
		try (Socket s = connect()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			assertEquals("Welcome stranger! Send command 'bye' to exit.", in.readLine());
			// The echo prints the first word as the command, then the count and each remaining
			// word on its own line.
			out.print("set speed 200\r\n");
			out.flush();
			assertEquals("Your message was:", in.readLine());
			assertEquals("Command = set", in.readLine());
			assertEquals("Arguments = 2", in.readLine());
			assertEquals("speed", in.readLine());
			assertEquals("200", in.readLine());
			out.print("bye\n");
			out.flush();
			assertEquals("Your message was:", in.readLine());
			assertEquals("Command = bye", in.readLine());
			assertEquals("Arguments = 0", in.readLine());
			assertNull(in.readLine(), "the worker closes the session after bye");
		}
	}

	@Test
	void overlongLineEndsTheWorker() throws Exception {
		try (Socket s = connect()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			in.readLine();
			out.print("a\r\n" + "x".repeat(79) + "\r\n");
			out.flush();
			// Skips the three echo lines for a (header, command, count 0) and the header of the
			// next echo.
			for (int i = 0; i < 4; i++) in.readLine();
			assertEquals("Command = " + "x".repeat(79), in.readLine(), "the LF of CR LF does not count against the next line");
			in.readLine();
			// 81 characters are refused where 79 were accepted, and the worker ends the session
			// instead of echoing.
			out.print("x".repeat(81) + "\r\n");
			out.flush();
			assertNull(in.readLine(), "no echo: the connection is closed");
		}
	}

	@Test
	void shutdownEndsAnOpenSession() throws Exception {
		try (Socket s = connect()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			in.readLine();
			// Shutting down while a client is connected also has to close the worker's socket, so
			// readLine sees end of stream instead of waiting.
			server.shutdown();
			assertNull(in.readLine(), "the worker closes the socket without a reply");
		}
	}

	@Test
	void tuiEscapeSequences() {
		assertEquals("\u001b[44m", Tui.esc("[44m"));
		// statusBar saves the cursor, moves to row 3, column 1, writes the text black on white,
		// clears to the end of the line, restores the cursor and sets white on black again.
		assertEquals("\u001b7\u001b[3;1H\u001b[0;30;47mOK\u001b[K\u001b8\u001b[0;37;40m", Tui.statusBar("OK", 3));
		// Without a row the bar goes to row 25.
		assertTrue(Tui.statusBar("x").contains("\u001b[25;1H"));
	}
}
