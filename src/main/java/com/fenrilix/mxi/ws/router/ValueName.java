/*
 * Wraps a string as the XML element n whose attribute v is typed as the XML Schema Name type, and
 * compares it by text against any simple value.
 */
package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "n",
                namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueName",
                  namespace = "http://ws.mxi.fenrilix.com/")
public class ValueName extends ValueSimpleTypeBase
{
    
    private static final long serialVersionUID = -1L;

    @XmlSchemaType(name = "Name")
    @XmlAttribute(name = "v")
    private String value;

    /**
     * For JAXB, which builds instances while reading XML.
     */
    private ValueName()
    {
    }

    public ValueName(final String value)
    {
        this.value = value;
    }
    
    @XmlTransient
    public String getValue()
    {
        return value;
    }

    @XmlTransient
    public String getValueString()
    {
        return value;
    }
    
    public boolean equals( Object other) {
        if( this == other ) {
            return true;
        } else if( !( other instanceof ValueSimpleTypeBase )) {
            return false;
        } else {
            final ValueSimpleTypeBase otherSimple = (ValueSimpleTypeBase) other;
            
            // Compares against the other value's text form, so ValueName("5") equals new
            // ValueLong(5), whose text is "5"; two null texts are equal.
            return null == this.value ? null == otherSimple.getValueString() : this.value.equals(otherSimple.getValueString());
        }
    }
    
    @Override
    public int hashCode()
    {
        // Uses the String hash, giving the same hash as a ValueString with the same text.
        return value != null ? value.hashCode() : 0;
    }

}
