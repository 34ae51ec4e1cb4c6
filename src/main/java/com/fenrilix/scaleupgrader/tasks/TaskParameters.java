/*
 * Stores named task parameters and resolves ${name} references in their values when they are read.
 * Values are kept raw in a map, and each public get runs the stored text through substitute.
 * Substitute looks a name up in this set, then in an optional second set, then in Config for names
 * prefixed with "config.". evaluate compares this set's values against another set, using the
 * comparison stored on each parameter.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.Config;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class TaskParameters {

	private final static Logger mLogger = Logger.getLogger(TaskParameters.class.getName());
	private final static String CONFIG_PREFIX = "config.";

	/**
	 * Keyed by parameter name. put replaces any earlier entry of the same name, and the copy
	 * constructor and appendParameters let the other set's entries win when names clash.
	 */
	Map<String, TaskParameter> values = new HashMap<>();

	public TaskParameters() {
	}

	public TaskParameters(TaskParameters other) {
		values.putAll(other.values);
	}

	void appendParameters(TaskParameters other) {
		if (null != other) {
			values.putAll(other.values);
		}
	}

	/**
	 * The default is substituted too, so a default such as "${a}" resolves through this set.
	 */
	public String get(final String name, String defaultValue) {
		String value = get(name);
		if (null == value) {
			value = substitute(defaultValue, null);
		}
		return value;
	}

	public Integer get(final String name, Integer defaultValue) {
		String value = get(name);
		if (null == value) {
			return defaultValue;
		}
		Integer result;
		try {
			// Integer.decode also accepts hex and octal: "0x1F" gives 31 and "010" gives 8.
			// Unparseable text falls back to the default.
			result = Integer.decode(value);
		} catch (NumberFormatException ex) {
			mLogger.error("parameter '" + name + "' could not be parsed into a number (" + value + ") "
					+ "returning default value=" + defaultValue, ex);
			result = defaultValue;
		}
		return result;
	}

	public boolean get(final String name, boolean defaultValue) {
		String value = get(name);
		if (null == value) {
			return defaultValue;
		}
		// Any value other than a case-insensitive "true" reads as false.
		return Boolean.parseBoolean(value);
	}

	public String getMandatoryParameter(TaskHandleInternal taskHandleInternal, final String name)
			throws IllegalArgumentException {
		String value = get(name);
		// An empty string counts as missing.
		if ((null != value) && !value.isEmpty()) {
			return value;
		}
		final String message = "handle:" + taskHandleInternal + " no value for required parameter '"
				+ name + "'";
		mLogger.error(message);
		throw new IllegalArgumentException(message);
	}

	public String get(final String name) {
		TaskParameter param = values.get(name);
		if (null != param) {
			String value = param.value;
			if (null != value) {
				value = substitute(value, null);
				return value;
			}
		}
		return null; // not found or null
	}

	/**
	 * Returns a snapshot with every value substituted; later puts do not change it.
	 */
	public Map<String, String> get() {
		Map<String, String> result = new HashMap<>();
		for (String key : values.keySet()) {
			result.put(key, get(key));
		}
		return result;
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	/**
	 * Raw lookup used during substitution; the recursion in substitute expands the value it
	 * returns.
	 */
	private String getNoSubs(final String name) {
		TaskParameter param = values.get(name);
		return null == param ? null : param.value;
	}

	public TaskParameter put(final String name, final String value) {
		return values.put(name, new TaskParameter(name, value));
	}

	/**
	 * Scans for ${ and the first } after it. When another ${ opens before that }, the tail from
	 * the inner ${ is resolved first, and the outer reference is then retried from the same place.
	 * Example: with k="a" and a="x", "${${k}}" first becomes "${a}" and then "x". Names that
	 * cannot be resolved are left in the text.
	 */
	private String substitute(String value, TaskParameters altDataSource) {

		if ((null == value) || value.isEmpty()) {
			return value;
		}

		int startPos = value.indexOf("${");
		int endPos = value.indexOf("}", startPos);

		while ((startPos > -1) && (endPos > -1)) {
			String originalVariableName = value.substring(startPos + 2, endPos);
			mLogger.trace("value to be substituted ='" + originalVariableName + "'");
			int embedded = value.indexOf("${", startPos + 1);

			if ((embedded > -1) && (embedded < endPos)) { // check for embedded substitution strings
				String embeddedVariableName = value.substring(embedded);
				String embeddedValue = substitute(embeddedVariableName, altDataSource);
				value = value.replace(embeddedVariableName, embeddedValue);
				if (embeddedValue.equals(embeddedVariableName)) {
					startPos = embedded; // nothing substituted: go on from the embedded string
				}
				mLogger.trace("Variable ${" + embeddedVariableName + "}  Value="
						+ embeddedValue);
			} else {
				String variableName = substitute(originalVariableName, altDataSource);
				String variableValue = getNoSubs(variableName);
				if ((null == variableValue) && (null != altDataSource)) {
					variableValue = altDataSource.getNoSubs(variableName);
				}
				if ((null == variableValue) && variableName.startsWith(CONFIG_PREFIX)) {
					variableName = variableName.substring(CONFIG_PREFIX.length());
					try {
						variableValue = Config.getProperty(variableName);
					} catch (IllegalArgumentException ex) {
						mLogger.error("Could not find a value for config value ${" + CONFIG_PREFIX + variableName + "}");
						variableValue = null;
					}
				}
				if (null == variableValue) {
					mLogger.error("Could not find a value for parameter value ${" + variableName + "}");
					// Stepping past the unresolved ${ lets the next search find a later reference
					// instead of stopping on this one again.
					startPos++;
				} else {
					variableValue = substitute(variableValue, altDataSource);
					mLogger.trace("Variable ${" + originalVariableName + "}  Value="
							+ variableValue);
					// replace swaps every occurrence of the same reference in one pass.
					value = value.replace("${" + originalVariableName + "}", variableValue);
				}
			}
			startPos = value.indexOf("${", startPos);
			endPos = value.indexOf("}", startPos);
		}
		return value;
	}

	/**
	 * Every parameter is checked even after one fails. A set with no comparison parameters
	 * evaluates to true.
	 */
	public boolean evaluate(TaskParameters other, TaskParameters altDataSource) {
		boolean result = true;

		for (TaskParameter param : this.values.values()) {
			if (TaskParameter.PARAMETER_COMPARISON.unknown != param.comparison) {

				String thisValue = substitute(param.value, altDataSource);
				String otherValue = other.get(param.key);
				result &= param.evaluate(thisValue, otherValue);
			}
		}
		return result;
	}
}
