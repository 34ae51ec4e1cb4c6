/*
 * Wraps a BigDecimal as the XML element de with the number in attribute v, and gives it a plain
 * text form plus value-based equality and hashing.
 */
package com.fenrilix.mxi.ws.router;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "de",
                namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueDecimal",
                  namespace = "http://ws.mxi.fenrilix.com/")
public class ValueDecimal extends ValueSimpleTypeBase
{

    private static final long serialVersionUID = -1L;

    @XmlAttribute(name = "v")
    private BigDecimal value;

    /**
     * No-argument constructor for JAXB, which builds instances while reading XML.
     */
    private ValueDecimal()
    {
    }

    public ValueDecimal(final BigDecimal value)
    {
        this.value = value;
    }

    @XmlTransient
    public BigDecimal getValue()
    {
        return value;
    }

    @XmlTransient
    public String getValueString()
    {
        // MAKE SURE TO GET THE NUMBER AS A STRING PLAIN AND RAW
        if( null == this.value ) {
            return null;
        } else {
            // toPlainString avoids exponent notation: a value built from "1E+3" gives "1000" here,
            // where toString would give "1E+3".
            return this.value.toPlainString();
        }
    }

    public boolean equals( Object other)
    {
        if( this == other ) {
            return true;
        } else if( !( other instanceof ValueDecimal )) {
            return false;
        } else {
            final ValueDecimal otherDecimal = (ValueDecimal) other;

            // BigDecimal.equals also compares scale, so 2.0 and 2.00 are not equal here; two null
            // values are equal.
            return null == this.value ? null == otherDecimal.getValue() : this.value
                .equals(otherDecimal.getValue());
        }
    }

    @Override
    public int hashCode()
    {
        return value != null ? value.hashCode() : 0;
    }
}
