/*
 * Describes one named task parameter bound to an XML parameter element: a name, a value and an
 * optional comparison operator written as a symbol such as == or <=. The comparison is held as an
 * enum but crosses XML as a string through a private getter and setter pair. That setter maps any
 * unrecognised symbol to unknown. evaluate then applies the operator to two strings supplied by
 * the caller.
 */
package com.fenrilix.scaleupgrader.tasks;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "parameter")
@XmlType(name = "TaskParameter", namespace = "http://taskengine.fenrilix.com/", propOrder = {
		"key", "value", "xmlComparison"
	})
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("PackageVisibleField")
public final class TaskParameter {

	@XmlAttribute(name = "value", required = true)
	@SuppressWarnings("PackageVisibleField")
	String value;

	@XmlAttribute(name = "name", required = true)
	@SuppressWarnings("PackageVisibleField")
	String key;

	@XmlTransient
	@SuppressWarnings("PackageVisibleField")
	PARAMETER_COMPARISON comparison;

	// For unknown this returns null because its symbol is null, so no comparison attribute is
	// written.
	@XmlAttribute(name = "comparison", required = false)
	private String getXmlComparison() {
		return comparison.toString();
	}

	// Any symbol not in the list, including a missing one, becomes unknown rather than failing.
	private void setXmlComparison(String value) {
		comparison = PARAMETER_COMPARISON.parse(value);
	}

	@XmlType(name = "PARAMETER_COMPARISON", namespace = "http://taskengine.fenrilix.com/")
	@XmlEnum(String.class)
	public enum PARAMETER_COMPARISON {

		/**
		 * Has no symbol, so parse can only return it as the fallback.
		 */
		unknown(null),
		@XmlEnumValue("==")Equal("=="),
		@XmlEnumValue("!=")NotEqual("!="),
		@XmlEnumValue("<")LessThan("<"),
		@XmlEnumValue(">")GreaterThan(">"),
		@XmlEnumValue("<=")LessThanOrEqual("<="),
		@XmlEnumValue(">=")GreaterThanOrEqual(">=");

		private final String stringForm;
		PARAMETER_COMPARISON(String stringForm) {
			this.stringForm = stringForm;
		}

		@Override
		public String toString(){
			return stringForm;
		}

		public int getOrdinal() {
			return this.ordinal();
		}

		public boolean isEqual(Object other) {
			return super.equals(other);
		}

		/**
		 * Walks the constants in declaration order and returns the one whose symbol equals name
		 * exactly; for example "<=" gives LessThanOrEqual.
		 */
		public static PARAMETER_COMPARISON parse(String name) {

			for (PARAMETER_COMPARISON value : PARAMETER_COMPARISON.values()) {
				if (null != value.stringForm && value.stringForm.equals(name)) {
					return value;
				}
			}
			return PARAMETER_COMPARISON.unknown;
		}

	}

	TaskParameter() {
		this(null, null);
	}

	TaskParameter(String key, String value) {
		this(key, value, PARAMETER_COMPARISON.unknown);
	}

	TaskParameter(String key, String value, PARAMETER_COMPARISON comparison) {
		this.key = key;
		this.value = value;
		this.comparison = comparison;
	}

	// Strings compare lexicographically, so with LessThan, "10" against "9" is true; a null
	// argument or an unknown comparison yields false.
	public boolean evaluate(String thisValue, String otherValue) {
		boolean result = false;

		if ((null != otherValue) && (null != thisValue)) {
			switch (comparison) {
				case Equal:
					result = (thisValue.equals(otherValue));
					break;
				case NotEqual:
					result = !(thisValue.equals(otherValue));
					break;
				case LessThan:
					result = (thisValue.compareTo(otherValue) < 0);
					break;
				case GreaterThan:
					result = (thisValue.compareTo(otherValue) > 0);
					break;
				case LessThanOrEqual:
					result = (thisValue.compareTo(otherValue) <= 0);
					break;
				case GreaterThanOrEqual:
					result = (thisValue.compareTo(otherValue) >= 0);
					break;
				default:
			}
		}
		return result;
	}
}
