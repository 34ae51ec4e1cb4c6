/*
 * Wraps a string as the XML element s, whose attribute v carries an XML-ready copy in which ESC
 * characters are swapped for the visible U+241B symbol. Byte arrays convert through the encoding
 * in MxApiOutputStream.scaleEncoding, and equality compares text against any simple value.
 */
package com.fenrilix.mxi.ws.router;

import com.fenrilix.mxi.component.processingthread.MxApiOutputStream;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "s",
                namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueString",
                  namespace = "http://ws.mxi.fenrilix.com/")
public class ValueString extends ValueSimpleTypeBase
{

    private static final long serialVersionUID = -1L;

    /**
     * Not bound to XML itself; the v attribute goes through getXmlValue and setXmlValue.
     */
    private String value;

    private ValueString()
    {
    }

    public ValueString( byte[] value)
    {
        // Decodes with the same encoding that getBytes uses to encode.
        this.value = new String(value, MxApiOutputStream.scaleEncoding);
    }

    public ValueString( final String value)
    {
        this.value = value;
    }

    public byte[] getBytes()
    {
        return (null == getValueInternal()) ? null : getValueInternal().getBytes(
            MxApiOutputStream.scaleEncoding);
    }

    /**
     * Cached XML form, either computed on first read or set directly from XML.
     */
    @XmlTransient
    private String xmlValue;

    @XmlAttribute(name = "v")
    private String getXmlValue()
    {
        if( null == xmlValue )
        {
            if( null != value )
            {
                // replace ESC (0x1b) with its visible symbol U+241B for XML output
                xmlValue = value.replace((char) 0x1b, (char) 0x241b);
            }
        }

        return xmlValue;
    }

    private void setXmlValue( String xmlValue)
    {
        // Keeps the received text as the cache so a later write returns it unchanged, then
        // restores the ESC characters in value.
        this.xmlValue = xmlValue;

        // turn the visible symbol U+241B back into ESC (0x1b)
        this.value = xmlValue.replace((char) 0x241b, (char) 0x1b);
    }

    private String getValueInternal()
    {
        return value;
    }

    @XmlTransient
    public String getValue()
    {
        return getValueInternal();
    }

    @XmlTransient
    public String getValueString()
    {
        return getValueInternal();
    }

    public boolean equals( Object other)
    {
        if( this == other )
        {
            return true;
        }
        else if( !(other instanceof ValueSimpleTypeBase) )
        {
            return false;
        }
        else
        {
            final ValueSimpleTypeBase otherSimple = (ValueSimpleTypeBase) other;

            // Matches any simple value with the same text, so ValueString("7") equals new
            // ValueLong(7); two null texts are equal.
            return null == getValueInternal() ? null == otherSimple.getValueString() :
                getValueInternal().equals(otherSimple.getValueString());
        }
    }

    @Override
    public int hashCode()
    {
        return getValueInternal() != null ? getValueInternal().hashCode() : 0;
    }
}
