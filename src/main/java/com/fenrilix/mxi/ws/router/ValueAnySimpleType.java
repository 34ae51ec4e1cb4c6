package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * This is intended as a representation of a simple XML entity that has no other
 * explicit declared corresponding XML simple type.
 * i.e. any simple XML type that does not have a defined predicated java type.
 * <p>
 * As a result this is a string container for data
 */
@XmlRootElement(name = "a", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueAnySimpleType", namespace = "http://ws.mxi.fenrilix.com/")
public class ValueAnySimpleType extends ValueSimpleTypeBase {

	private static final long serialVersionUID = -1L;
	
	//fields
	@XmlAttribute(name ="v")
	@XmlSchemaType(name = "anySimpleType")
    private String value;

	/**
	 * This empty constructor is needed by JAXB
	 */
	@SuppressWarnings("unused")
	private ValueAnySimpleType(){
	}
	
	/**
	 * allows to set value.
	 * @param value
	 */
    public ValueAnySimpleType(String value) {
        this.value = value;
    }

    /**
     * used to get back simple type.
     * @return a string
     */
    @XmlTransient
    public String getValue() {
        return value;
    }

    @Override
    @XmlTransient
    public String getValueString() {
        return this.value;
    }
    
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        
        if(!(other instanceof ValueSimpleTypeBase)) return false;
        
        final ValueSimpleTypeBase otherSimple = (ValueSimpleTypeBase) other;
        return (null == value) ? (null == otherSimple.getValueString()) : value.equals(otherSimple.getValueString());
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

}
