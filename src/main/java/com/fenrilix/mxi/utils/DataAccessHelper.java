package com.fenrilix.mxi.utils;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Helpers for presenting stored values.
 */
public class DataAccessHelper {

	/**
	 * Escapes a string so that it can be shown in an HTML page.
	 */
	@SuppressWarnings("deprecation")
	public static String stringToHTMLString(String value) {
		return StringEscapeUtils.escapeHtml4(value);
	}
}
