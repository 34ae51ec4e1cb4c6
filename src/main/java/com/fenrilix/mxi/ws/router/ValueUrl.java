/*
 * Wraps a java.net.URL as the JAXB element "url", with the URL carried in attribute "v". toString,
 * equals and hashCode all delegate to the wrapped URL. Each handles a null value explicitly, so an
 * empty instance never throws.
 */
package com.fenrilix.mxi.ws.router;

import java.net.URL;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "url", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueUrl", namespace = "http://ws.mxi.fenrilix.com/")
public class ValueUrl extends Value {

    private static final long serialVersionUID = -1;
    @XmlAttribute(name = "v")
    private URL value;

    @SuppressWarnings("unused")
    private ValueUrl() {
    }

    public ValueUrl(URL value) {
        this.value = value;
    }

    @XmlTransient
    public URL getValue() {
        return value;
    }

    @Override
    public String toString() {
        // String.valueOf returns the text "null" for a missing URL instead of throwing.
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }

        if (!(other instanceof ValueUrl)) {
            return false;
        }

        ValueUrl otherUrl = (ValueUrl) other;

        // Two instances that both hold null compare equal, which matches hashCode returning 0 for
        // null.
        return (null == value) ? null == otherUrl.getValue() : value.equals(otherUrl.getValue());
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
