/*
 * Tests how a device value asks its driver for a reading and parses the answer. The driver double
 * records each command and returns queued answer lines, or an empty line once the queue is empty.
 * A refresh sends the read command, parses the first word, stamps the time and notifies listeners;
 * an empty answer counts as a timeout and yields NaN. Only values built with a write command
 * accept set.
 */
package de.zenvarix.isbs.netbeans.ruehrer.device;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Value and the parsers, with a DeviceDriver test double. */
class ValueTest {

	/** answers the queued lines, records the commands */
	static class FakeDriver implements DeviceDriver {
		final List<String> sent = new ArrayList<>();
		final ArrayDeque<String> answers = new ArrayDeque<>();

		@Override public void send(String cmd) { sent.add(cmd); }
		/**
		 * The empty line plays a device that does not answer.
		 */
		@Override public String read() { return answers.isEmpty() ? "" : answers.poll(); }
	}

	@Test
	void refreshParsesTheFirstWordAndFlagsTimeouts() {
		FakeDriver drv = new FakeDriver();
		Value<Double> v = new Value<>("Temperatur [°C]", "T [degC]", drv, new DoubleParser(), "IN_PV_3");
		assertTrue(v.get().isNaN(), "empty before the first answer");
		List<Value> changed = new ArrayList<>();
		v.addChangeListener(changed::add);
		// Only the first word is parsed, so the trailing 3 is dropped and the value becomes 23.5.
		drv.answers.add("23.5 3");
		long before = System.currentTimeMillis();
		assertTrue(v.refresh());
		assertEquals(23.5, v.get());
		assertTrue(v.getMillis() >= before);
		assertEquals(List.of("IN_PV_3"), drv.sent);
		assertFalse(v.refresh(), "no answer: timeout");
		assertTrue(v.isTimeoutFlag());
		assertTrue(v.get().isNaN());
		// Two notifications: the successful refresh and the timeout each report a change.
		assertEquals(2, changed.size());
	}

	@Test
	void onlyWritableValuesCanBeSet() {
		FakeDriver drv = new FakeDriver();
		Value<Double> speed = new Value<>("Solldrehzahl", "set speed", drv, new DoubleParser(), "IN_SP_4", "OUT_SP_4");
		drv.answers.add("300 4");
		assertTrue(speed.set(300.0));
		// set sends the write command with the value appended after a space, then reads the value
		// back with the read command.
		assertEquals(List.of("OUT_SP_4 300.0", "IN_SP_4"), drv.sent, "written, then read back");
		assertEquals(300.0, speed.get());
		Value<Double> temp = new Value<>("T", "T", drv, new DoubleParser(), "IN_PV_3");
		assertFalse(temp.isWritable());
		assertThrows(UnsupportedOperationException.class, () -> temp.set(1.0));
	}

	@Test
	void parsers() {
		assertEquals("EUROSTAR", new StringParser().parse("  EUROSTAR power 4"));
		assertEquals("", new StringParser().parse(""));
		assertEquals(-1.5, new DoubleParser().parse("-1.5 4"));
		// Text that is not a number parses to NaN instead of throwing.
		assertTrue(new DoubleParser().parse("kaputt").isNaN());
		assertThrows(NullPointerException.class, () -> new StringParser().parse(null));
	}
}
