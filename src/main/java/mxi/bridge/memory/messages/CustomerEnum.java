/*
 * Fixed set of customers, each tied to a schema string. A static map, built once from all values,
 * gives lookup by schema.
 */
package mxi.bridge.memory.messages;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration for supported customers, looked up by schema.
 */
public enum CustomerEnum {
	GENERIC("0") ,
	WAITROSE( "1"),
	FRESHMARKET("2"),
	SAINSBURYS("3");

	private String schema;
	private static final Map<String, CustomerEnum> lookup = new HashMap<String, CustomerEnum>();

	static {
		for (final CustomerEnum c : EnumSet.allOf(CustomerEnum.class)) {
			lookup.put(c.getSchema(), c);
		}
	}

	CustomerEnum(final String schema) {
		this.schema = schema;
	}

	public String getSchema() {
		return this.schema;
	}

	/**
	 * Returns GENERIC for a null or unknown schema; for example, get("3") returns the constant
	 * whose schema is "3", while get("9") returns GENERIC.
	 */
	public static CustomerEnum get(final String schema) {
		CustomerEnum customer = CustomerEnum.GENERIC;
		if(null!=schema)
		{
		if (lookup.containsKey(schema)) {
			customer = lookup.get(schema);
		}
		}
		return customer;

	}
}
