/*
 * Covers reading with line comments removed, a writer that copies text to several writers, a
 * logger on System.err with a timestamp and a debug switch, a CSV formatter that quotes fields,
 * and a command line parser that prints its own help. The logger and usage tests redirect
 * System.err into a buffer and restore it in finally, so later output is not lost.
 */
package de.zenvarix.isbs.util.io;

import static org.junit.jupiter.api.Assertions.*;

import de.zenvarix.isbs.util.cmdline.AutoHelpParser;
import de.zenvarix.isbs.util.io.print.CsvStringFormatter;
import de.zenvarix.isbs.util.io.print.SystemLoggerOut2Err;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.jupiter.api.Test;

/** IO and logging. */
class IoTest {

	@Test
	void lineCommentsAreRemovedButEmptyLinesKept() throws IOException {
		// A # and the rest of the line are dropped; lines holding only a comment vanish entirely,
		// while a truly empty line is kept.
		BufferedReader in = new BufferedReader(new LineCommentsInputReader(
				new StringReader("# Kopf\n  add A 1 2 # Kommentar\n\n   # nur Kommentar\nstruct\n"), "#"));
		// trim makes the check independent of the spaces around the text before the comment.
		assertEquals("add A 1 2", in.readLine().trim());
		assertEquals("", in.readLine(), "an empty line stays: it ends a block");
		assertEquals("struct", in.readLine());
		assertNull(in.readLine());
		// An empty comment marker is refused by the constructor.
		assertThrows(IllegalArgumentException.class, () -> new LineCommentsInputReader(new StringReader(""), ""));
	}

	@Test
	void teeWriterWritesToAllAndReportsAFailingOne() throws IOException {
		TeeWriter tee = new TeeWriter();
		StringWriter a = new StringWriter(), b = new StringWriter();
		tee.addWriter(a);
		tee.addWriter(b);
		tee.write("abc");
		// After removeWriter, b no longer receives text.
		tee.removeWriter(b);
		tee.write("d");
		assertEquals("abcd", a.toString());
		assertEquals("abc", b.toString());
		tee.addWriter(new Writer() {
			@Override public void write(char[] c, int o, int l) throws IOException { throw new IOException("voll"); }
			@Override public void flush() { }
			@Override public void close() { }
		});
		// A writer that throws makes write throw IOException.
		assertThrows(IOException.class, () -> tee.write("e"));
		assertEquals("abcde", a.toString(), "the other writers still get the text");
	}

	@Test
	void loggerPrefixesTimeAndHonoursTheDebugFlag() {
		PrintStream old = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, so every line reaches buf before it is read.
		System.setErr(new PrintStream(buf, true));
		try {
			SystemLoggerOut2Err log = new SystemLoggerOut2Err();
			log.now("Start");
			log.debug("unsichtbar");
			log.setDebuggingEnabled(true);
			log.debug("sichtbar");
		} finally {
			System.setErr(old);
		}
		String s = buf.toString();
		// (?s) lets .* cross line breaks; the message has to follow a date and a time to the
		// second, and Start has to end its line.
		assertTrue(s.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*: Start\\R.*"), s);
		assertFalse(s.contains("unsichtbar"));
		assertTrue(s.contains("sichtbar"));
	}

	@Test
	void csvFormatterQuotesEveryField() {
		// By default every field is put in double quotes with inner quotes doubled, fields are
		// joined by tabs, and null becomes an empty field without quotes.
		assertEquals("\"a\tz\"\t\"b\"\t\"say \"\"hi\"\"\"\t", new CsvStringFormatter().format("a\tz", "b", "say \"hi\"", null));
		// With ';' and null as second argument, the numbers are joined without quotes.
		assertEquals("1;2", new CsvStringFormatter(';', null).format(1, 2));
		// No fields give an empty string.
		assertEquals("", new CsvStringFormatter().format());
	}

	@Test
	void autoHelpParserParsesAndListsItsOptions() throws Exception {
		AutoHelpParser p = new AutoHelpParser("lea", "Beschreibung");
		// addHelp stores the text ANZAHL for the option and returns the same option for the value
		// lookup.
		CmdLineParser.Option t = p.addHelp(p.addIntegerOption('t', "threads"), "ANZAHL");
		p.parse(new String[] {"-t", "4"});
		assertEquals(4, p.getOptionValue(t));
		// An unknown long option makes parse throw.
		assertThrows(CmdLineParser.UnknownOptionException.class, () -> p.parse(new String[] {"--gibtsnicht"}));
		PrintStream old = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			p.printUsage();
		} finally {
			System.setErr(old);
		}
		assertTrue(buf.toString().contains("Usage: lea [OPTIONS]"));
		// Each option line shows the short and the long form followed by its help text.
		assertTrue(buf.toString().contains(" -t, --threads: ANZAHL"));
	}
}
