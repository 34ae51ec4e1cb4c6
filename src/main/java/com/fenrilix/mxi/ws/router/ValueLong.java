/*
 * Wraps a primitive long as the XML element l with a required attribute v, giving its decimal text
 * and value-based equality and hashing.
 */
package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "l",
                namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueLong",
                  namespace = "http://ws.mxi.fenrilix.com/")
public class ValueLong extends ValueSimpleTypeBase
{
    
    private static final long serialVersionUID = -1L;

    @XmlAttribute(name = "v", required = true)
    private long value;

    /**
     * For JAXB; the value starts at 0 until the attribute is read.
     */
    private ValueLong()
    {
    }

    public ValueLong(final long value) 
    {
        this.value = value;
    }

    @XmlTransient
    public long getValue()
    {
        return this.value;
    }

    @XmlTransient
    public String getValueString()
    {
        return Long.toString(this.value);
    }

    public boolean equals( Object other) {
        if( this == other ) {
            return true;
        } else if( !( other instanceof ValueLong )) {
            return false;
        } else {
            ValueLong otherLong = (ValueLong) other;
            
            // Only another ValueLong can be equal here; a ValueString holding the same digits is
            // not.
            return this.value == otherLong.getValue();
        }
    }

    @Override
    public int hashCode()
    {
        // XOR of the high and low 32-bit halves, as Long.hashCode does; for 4294967296 (1 << 32)
        // the halves are 1 and 0, giving 1.
        return (int)(value ^ (value >>> 32));
    }
}
