package de.valvalin;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

public class XmlEncodingUtil {

	private static final String ENCODING = "UTF-8";

	/**
	 * Encodes the specified Map into a String XML representation.
	 *
	 * @param map
	 * @return A String containing a XML rendering of the map.
	 */
	public static String encodeXml(LinkedHashMap map) {

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(buffer);
		encoder.writeObject(map);
		// close() flushes the encoder and writes the closing tags. The buffer is complete only
		// after this.
		encoder.close();
		try {
			// XMLEncoder on an OutputStream writes UTF-8, so the bytes are decoded with the same
			// charset.
			return buffer.toString(ENCODING);
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException("Encoding " + ENCODING + " not supportet", ex);
		}
	}

	/**
	 * Decodes the specified String xml into a Map object.
	 *
	 * @param xml A String representation of a XML encoded map.
	 * @return The LinkedHashMap represented by the specified xml string.
	 */
	public static LinkedHashMap decodeXml(String xml) throws XmlEncodingException, NullPointerException {

		// Null is reported as NullPointerException, not as XmlEncodingException.
		if (xml == null) {
			throw new NullPointerException("Parameter 'xml' must not be null.");
		}

		byte[] bytes;
		try {
			bytes = xml.getBytes(ENCODING);
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException("Encoding " + ENCODING + " not supportet", ex);
		}

		try {
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			XMLDecoder decoder = new XMLDecoder(in);
			// Malformed XML, an empty document or a root object that is not a LinkedHashMap all
			// fail here. They are wrapped below.
			LinkedHashMap map = (LinkedHashMap) decoder.readObject();
			decoder.close();
			return map;
		} catch (Exception anyEx) {
			throw new XmlEncodingException("XML-String does not represent a valid LinkedHashMap.", anyEx);
		}
	}


	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// main() for testing purposes.
	public static void main(String[] args) throws XmlEncodingException {

		double val = 1.23456;

		LinkedHashMap map = new LinkedHashMap();
		map.put("bla", "string1");
		map.put("blub", val);

		String xml = encodeXml(map);
		System.out.println(xml);

		// Prints {bla=string1, blub=1.23456}. LinkedHashMap keeps insertion order, and the double
		// comes back as a Double.
		LinkedHashMap map2 = decodeXml(xml);
		System.out.println(map2);
	}//main()


	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class XmlEncodingException extends Exception {

		public XmlEncodingException(String message) {
			super(message);
		}

		public XmlEncodingException(String message, Throwable cause) {
			super(message, cause);
		}

	}//XmlEncodingException


}//class XmlEncodingUtil
