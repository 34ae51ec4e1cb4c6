package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * This is a wrapper for the primitive type boolean so it may be used
 * in {@code Metadata} and {@code Payload}.
 */
@XmlRootElement(name = "b", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueBoolean", namespace = "http://ws.mxi.fenrilix.com/")
public class ValueBoolean extends ValueSimpleTypeBase {

	private static final long serialVersionUID = -1L;

	//fields
	@XmlAttribute(name ="v", required = true)
    private boolean value;
	
	/**
	 * This empty constructor is needed by JAXB
	 */
	@SuppressWarnings("unused")
	private ValueBoolean(){
	}
	
	/**
	 * allows to set value.
	 * @param value
	 */
	public ValueBoolean(final boolean value) {
        this.value = value;
    }

    /**
     * used to get back simple type value.
     * @return a boolean
     */
    @XmlTransient
    public boolean getValue() {
        return value;
    }

    @Override
    @XmlTransient
    public String getValueString() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        
        if(!(other instanceof ValueBoolean)) return false;
        
        final ValueBoolean otherBoolean = (ValueBoolean) other;
        
        return this.value == otherBoolean.getValue();
    }

    @Override
    public int hashCode() {
    	return value ? 1 : 0;
    }

}
