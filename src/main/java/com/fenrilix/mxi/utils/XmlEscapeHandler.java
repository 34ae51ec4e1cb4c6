package com.fenrilix.mxi.utils;

import com.sun.xml.bind.marshaller.CharacterEscapeHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

/**
 * Enables safe xml serialistion, by ensuring no control characters are
 * serialised, and by using CDATA to process invalid xml characters.
 */
public class XmlEscapeHandler implements CharacterEscapeHandler {
	protected static final Logger mLogger = Logger.getLogger(XmlEscapeHandler.class.getName());

	private XmlEscapeHandler() {

	}

	/**
	 * One shared instance serves every marshaller, since the handler keeps no per-call state.
	 */
	public final static XmlEscapeHandler theInstance = new XmlEscapeHandler();

	/**
	 * Write array of chars (without explicit tags) using named and numeric XML
	 * escapes as necessary.
	 */
	public void escape(char[] ch, int start, int length, boolean isAttVal, Writer out) throws IOException {
		int limit = start + length;
		boolean cData = false;

		for (int i = start; i < limit; i++) {
			char c = ch[i];
			final boolean specialNonCData = '&' == c || '<' == c || '>' == c || ('"' == c && isAttVal);
			// A surrogate half on its own is flagged by isCDATA, so a valid pair is checked first
			// and both chars stay in the pending run.
			if (Character.isHighSurrogate(c) && i + 1 < limit && Character.isLowSurrogate(ch[i + 1])) {
				i++; // a valid surrogate pair is written as it is
			} else if (!cData && specialNonCData) {
				if (i != start) {
					out.write(ch, start, i - start);
				}
				start = i + 1;

				switch (ch[i]) {
				case '&':
					out.write("&amp;");
					break;
				case '<':
					out.write("&lt;");
					break;
				case '>':
					out.write("&gt;");
					break;
				case '"':
					out.write("&quot;");
					break;
				default:
					break;
				}
			} else if (isCDATA(c)) {
				if (i != start) {
					out.write(ch, start, i - start);
				}
				if (27 == c) { // ESC character
					start = i + 1;
					out.write("&#x241b;"); //SYMBOL FOR ESCAPE
				} else {
					// outside attributes, the first invalid character opens a CDATA section
					if (!cData && !isAttVal) {
						out.write("<![CDATA[");
						cData = true;
					}
					start = i + 1;
					// For example, char 0x01 becomes "&#x1;". Inside CDATA this is literal text,
					// not a character reference.
					final String numericCharacterRepresentation = "&#x" + Integer.toHexString(c) + ";";
					out.write(numericCharacterRepresentation);
				}
			}
		}
		if (start != limit) {
			out.write(ch, start, limit - start);
		}
		
		// A section opened by any invalid character is closed once, at the end of this call.
		if(cData) {
			out.write("]]>");
		}
	}

	// true for characters not allowed in xml: restricted controls, surrogates and non-characters
	private static boolean isCDATA(char c) {
		boolean isRestrictedCData = false;
		isRestrictedCData |= (c < 0x20 && c != 0x09 && c != 0x0A && c != 0x0D); // restricted
		isRestrictedCData |= ((c >= 0xD800) && (c < 0xE000));  //surrogates 
		isRestrictedCData |= (c == 0xFFFE || c == 0xFFFF); // non-characters
		return isRestrictedCData;
	}

	public static final Charset utf8Encoding = StandardCharsets.UTF_8;

	/**
	 * Serialise Java object to OutputStream using xml-escape handler.
	 * @param marshaller Xml marshaller
	 * @param object Java object
	 * @param stream Output stream
	 */
	public static void marshalXML(Marshaller marshaller, Object object, OutputStream stream) throws JAXBException, IOException {
		// This is the JAXB reference-implementation property key for a custom escape handler.
		marshaller.setProperty("com.sun.xml.bind.characterEscapeHandler", theInstance);
		marshaller.marshal(object, stream);
	}
}
