/*
 * A ValidationException whose getMessage returns exactly the text passed to its constructor.
 */
package com.fenrilix.driface;

import com.fenrilix.data.ValidationException;

public class ParseException extends ValidationException {
	String message;
	
	public ParseException(String message) {
		this.message = message;
	}
	
	@Override
	public String getMessage() {
		return message;
	}
	
}
