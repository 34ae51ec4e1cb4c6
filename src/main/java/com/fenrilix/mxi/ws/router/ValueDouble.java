/*
 * Wraps a primitive double as the XML element f with a required attribute v, giving its text form
 * and an equality that agrees with its hash.
 */
package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "f",
                namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueDouble",
                  namespace = "http://ws.mxi.fenrilix.com/")
public class ValueDouble extends ValueSimpleTypeBase
{
    
    private static final long serialVersionUID = -1L;

    @XmlAttribute(name = "v", required = true)
    private double value;

    /**
     * Public no-argument constructor for JAXB; the value starts at 0.0 until the attribute is
     * read.
     */
    public ValueDouble()
    {
    }

    public ValueDouble(final double value) 
    {
        this.value = value;
    }

    @XmlTransient
    public double getValue()
    {
        return this.value;
    }

    @XmlTransient
    public String getValueString()
    {
        return Double.toString(this.value);
    }

    public boolean equals( Object other) {
        if( this == other ) {
            return true;
        } else if( !( other instanceof ValueDouble )) {
            return false;
        } else {
            final ValueDouble otherDouble = (ValueDouble) other;
            
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
            // which keeps equals consistent with hashCode.
            return Double.compare(this.value, otherDouble.getValue()) == 0;
        }
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit pattern into 32 bits by XOR of its high and low halves, the same result
        // as Double.hashCode.
        return (int)(Double.doubleToLongBits(value) ^ (Double.doubleToLongBits(value) >>> 32));
    }
}
