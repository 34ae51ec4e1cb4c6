/*
 * Wraps one Date so it travels as the XML element d, with the value in attribute v typed as an XML
 * Schema date. JAXB fills the private field directly. getValueString renders the date through one
 * formatter that every instance shares and locks around each use. Equality and hashing rest on the
 * wrapped Date alone.
 */
package com.fenrilix.mxi.ws.router;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "d",
                namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueDate",
                  namespace = "http://ws.mxi.fenrilix.com/")
public class ValueDate extends ValueSimpleTypeBase
{
    
    private static final long serialVersionUID = -1L;

    /**
     * JAXB binds this field rather than the getters, which are marked transient so the value is
     * not mapped twice.
     */
    @XmlSchemaType(name = "date")
    @XmlAttribute(name = "v")
    private Date value;

    /**
     * Lets JAXB create an empty instance to fill while unmarshalling; other code must pass a
     * value.
     */
    private ValueDate()
    {
    }

    public ValueDate(final Date value)
    {
        this.value = value;
    }
    
    
    
    @XmlTransient
    public Date getValue()
    {
        return value;
    }

    @XmlTransient
    public String getValueString()
    {
        if( null == this.value ) {
            return null;
        } else {
            synchronized (sdf) { // SimpleDateFormat is not thread-safe
                return sdf.format(this.value);
            }
        }
    }
    
    // note: currently one-way only
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddZ");
    
    public boolean equals( Object other) {
        if( this == other ) {
            return true;
        } else if( !( other instanceof ValueDate )) {
            return false;
        } else {
            final ValueDate otherDate = (ValueDate) other;
            
            return null == this.value ? null == otherDate.getValue() : this.value.equals(otherDate.getValue());
        }
    }

    @Override
    public int hashCode()
    {
        return value != null ? value.hashCode() : 0;
    }

}
