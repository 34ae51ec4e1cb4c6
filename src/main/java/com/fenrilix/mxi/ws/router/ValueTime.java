/*
 * Wraps a Date as the JAXB element "t" in the MXi namespace, with the date written as the xsd:time
 * attribute "v". getValueString renders it as text through a single static formatter that every
 * instance shares. The static block sets that formatter to GMT. Equality and hashing follow the
 * wrapped Date, and a null value counts as equal only to another null.
 */
package com.fenrilix.mxi.ws.router;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "t", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueTime", namespace = "http://ws.mxi.fenrilix.com/")
public class ValueTime extends ValueSimpleTypeBase {

    private static final long serialVersionUID = -1;
    /**
     * MXi ValueTime uses XML Schema Type "xsd:time"; its string form is [hh]:[mm]:[ss].[SSS]±hhmm
     *
     * e.g. 06:46:17.559+0000
     *
     */
    @XmlSchemaType(name = "time")
    @XmlAttribute(name = "v")
    private Date value;
    /**
     * The Z pattern appends a signed four-digit zone offset, so for any non-null value the string
     * always ends in +0000.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSSZ");
    static TimeZone tz = TimeZone.getTimeZone("GMT");

    static {
        // all times are formatted in the GMT zone
        sdf.setTimeZone(tz);
    }

    @SuppressWarnings("unused")
    private ValueTime() {
    }

    public ValueTime(Date value) {
        this.value = value;
    }

    @XmlTransient
    public Date getValue() {
        return value;
    }

    @Override
    @XmlTransient
    public String getValueString() {
        if (null == value) {
            return null;
        }
        // Locking on the shared static formatter makes calls from all ValueTime instances run one
        // at a time.
        synchronized (sdf) { // SimpleDateFormat is not thread-safe
            return sdf.format(value);
        }
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }

        if (!(other instanceof ValueTime)) {
            return false;
        }

        ValueTime otherDate = (ValueTime) other;

        return (null == value) ? null == otherDate.getValue() : value.equals(otherDate.getValue());
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
