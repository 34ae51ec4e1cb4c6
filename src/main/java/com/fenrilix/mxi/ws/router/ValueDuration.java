/*
 * Wraps a javax.xml.datatype.Duration as the XML element dur with attribute v, giving its lexical
 * text form and null-aware equality and hashing.
 */
package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.Duration;

@XmlRootElement(name = "dur",
                namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueDuration",
                  namespace = "http://ws.mxi.fenrilix.com/")
public class ValueDuration extends ValueSimpleTypeBase
{

    private static final long serialVersionUID = -1L;

    @XmlAttribute(name = "v")
    private Duration value;

    /**
     * For JAXB, which builds instances while reading XML.
     */
    private ValueDuration()
    {
    }

    public ValueDuration(final Duration value)
    {
        this.value = value;
    }

    @XmlTransient
    public Duration getValue()
    {
        return value;
    }

    @XmlTransient
    public String getValueString()
    {
        if( null == this.value ) {
            return null;
        } else {
            // Duration.toString gives the XML Schema lexical form, such as P1DT2H for one day and
            // two hours.
            return this.value.toString();
        }
    }

    public boolean equals( Object other)
    {
        if( this == other ) {
            return true;
        } else if( !( other instanceof ValueDuration )) {
            return false;
        } else {
            final ValueDuration otherDuration = (ValueDuration) other;

            // Two wrappers holding null are equal; otherwise the comparison is left to
            // Duration.equals.
            return null == this.value ? null == otherDuration.getValue() : this.value
                .equals(otherDuration.getValue());
        }
    }

    @Override
    public int hashCode()
    {
        // Null maps to 0, in line with equals treating two null values as equal.
        return value != null ? value.hashCode() : 0;
    }
}
