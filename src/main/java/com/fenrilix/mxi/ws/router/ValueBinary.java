package com.fenrilix.mxi.ws.router;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import mxi.bridge.memory.messages.Translation;

/**
 * Used to represent serialised binary data.
 */
@XmlRootElement(name = "bi", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueBinary", namespace = "http://ws.mxi.fenrilix.com/")
public class ValueBinary extends ValueSimpleTypeBase {

	private static final long serialVersionUID = -1L;

	//fields
	@XmlAttribute(name ="v")
    private byte[] value;
    
	/**
	 * This empty constructor is needed by JAXB
	 */
	@SuppressWarnings("unused")
	private ValueBinary(){
	}
	
	/**
	 * allows to set value.
	 * @param value the serialised binary data
	 */
	public ValueBinary(final byte[] value) {
        this.value = value;
    }

    /**
     * used to get back simple type.
     * @return byte[] the serialised binary data
     */
    @XmlTransient
    public byte[] getValue() {
        return value;
    }
    
    /**
     * used to get back simple type.
     * @return byte[] the serialised binary data; null is returned if there is no stored binary value
     */
    @XmlTransient
    public byte[] getBytes() {
        return this.value;
    }

    @Override
    @XmlTransient
    public String getValueString() {
        if(null == value){
            return null;
        }
        return String.format(Translation.get("value.binary.to.string"), value.length);
    }

    @Override
    public boolean equals(final Object other) {
    	if(this == other) return true;
        
    	if(!(other instanceof ValueBinary)) return false;
    	
    	final ValueBinary otherBinary = (ValueBinary) other;

    	return (null == value) ? (null == otherBinary.getValue()) : Arrays.equals(value, otherBinary.getValue());
    }
    
    @Override
    public int hashCode() {
    	return Arrays.hashCode(value);
    }

}
