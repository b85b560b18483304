/*
 * Checks three helper classes through their static calls: parsing and formatting of number arrays,
 * ISO text for a calendar, and XML encoding of a map with a decode round trip. The tests share no
 * state.
 */
package de.valvalin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/** ArrayUtil, DateUtil, XmlEncodingUtil. */
class UtilTest {

	@Test
	void arrayUtilConvertsAndParses() {
		// The input mixes a decimal comma, a negative number and exponent notation with runs of
		// spaces; 1,5 is expected as 1.5, so the comma counts as a decimal separator and not as a
		// value separator.
		assertArrayEquals(new double[] {1.5, -2, 3e3}, ArrayUtil.parseDoubleArray(" 1,5  -2 3e3 "));
		assertThrows(NumberFormatException.class, () -> ArrayUtil.parseDoubleArray("1 zwei"));
		assertEquals("1.0  2.5", ArrayUtil.toString(new double[] {1, 2.5}));
		assertEquals("", ArrayUtil.toString(null));
		assertArrayEquals(new int[] {1, 2}, ArrayUtil.toPrimitiveInt(List.of(1, 2)));
		assertArrayEquals(new Double[] {1.0, 2.0}, ArrayUtil.fromPrimitive(new double[] {1, 2}));
	}

	@Test
	void dateUtilIsoFormat() {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(2022, Calendar.NOVEMBER, 6, 13, 5, 9);
		// The pattern leaves the hour open, so the check does not depend on the time zone that iso
		// formats in; the second argument shows the actual text if the match fails.
		assertTrue(DateUtil.iso(c).matches("2022-11-06 \\d\\d:05:09.*"), DateUtil.iso(c));
		assertEquals("", DateUtil.iso((Calendar) null));
	}

	@Test
	void xmlRoundTripAndInvalidXml() throws Exception {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		map.put("name", "Asphalt");
		map.put("E", 5000.0);
		map.put("n", 3);
		String xml = XmlEncodingUtil.encodeXml(map);
		assertTrue(xml.contains("<java"));
		assertEquals(map, XmlEncodingUtil.decodeXml(xml));
		// Equal maps alone would not prove the order, so the key order is compared as a list;
		// decodeXml has to return an ordered map.
		assertEquals(List.of("name", "E", "n"), List.copyOf(XmlEncodingUtil.decodeXml(xml).keySet()), "order kept");
		assertThrows(XmlEncodingUtil.XmlEncodingException.class, () -> XmlEncodingUtil.decodeXml("<kein xml"));
		assertThrows(NullPointerException.class, () -> XmlEncodingUtil.decodeXml(null));
	}
}
