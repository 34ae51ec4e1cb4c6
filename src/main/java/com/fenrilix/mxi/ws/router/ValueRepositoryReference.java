/*
 * Describes a repository reference by id, an optional active time and an optional length, bound to
 * the XML element rr as attributes id, at and len. Unlike the simple value wrappers, JAXB maps it
 * through getter and setter pairs, and a private constructor serves unmarshalling. A GMT formatter
 * shared across instances renders the time for toString. Identity for equals and hashCode comes
 * from id and active time only.
 */
package com.fenrilix.mxi.ws.router;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "rr",
                namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueRepositoryReference",
                  namespace = "http://ws.mxi.fenrilix.com/")
public class ValueRepositoryReference extends Value
{
    private static final long serialVersionUID = -1L;

    private String id;
    private Date activeTime;
    private Long length;

    private ValueRepositoryReference()
    {
    }

    @XmlAttribute(name = "len")
    public Long getLength()
    {
        return length;
    }

    public void setLength( Long length)
    {
        this.length = length;
    }

    @XmlAttribute(name = "id")
    public String getId()
    {
        return id;
    }

    public void setId( String id)
    {
        this.id = id;
    }

    /**
     * Milliseconds plus a numeric offset, which reads +0000 once the static block below sets GMT.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    static TimeZone tz = TimeZone.getTimeZone("GMT");

    static
    {
        sdf.setTimeZone(tz);
    }

    @XmlSchemaType(name = "dateTime")
    @XmlAttribute(name = "at")
    public Date getActiveTime()
    {
        return activeTime;
    }

    public void setActiveTime( Date activeTime)
    {
        this.activeTime = activeTime;
    }

    public ValueRepositoryReference( String id, Date activeTime, Long length)
    {
        this.id = id;
        this.activeTime = activeTime;
        this.length = length;
    }

    public String toString()
    {
        synchronized (sdf) { // SimpleDateFormat is not thread-safe
            // The id comes first, then the time and the length, each only when present and
            // separated by a space: id abc with length 42 and no time yields abc 42.
            return getId() + (null == activeTime ? "" : (" " + sdf.format(activeTime))) +
                (null == length ? "" : (" " + length));
        }
    }

    public boolean equals( Object other)
    {
        if( this == other )
        {
            return true;
        }
        else if( !(other instanceof ValueRepositoryReference) )
        {
            return false;
        }
        else
        {
            ValueRepositoryReference otherRepositoryReference = (ValueRepositoryReference) other;

            // Length takes no part, so references differing only in length are equal.
            return (null == id ? null == otherRepositoryReference.getId() : id
                .equals(otherRepositoryReference.getId())) &&
                (null == activeTime ? null == otherRepositoryReference.getActiveTime() : activeTime
                .equals(otherRepositoryReference.getActiveTime()));
        }
    }

    public int hashCode()
    {
        // Summing the same two hashes keeps hashCode consistent with equals.
        return (id != null ? id.hashCode() : 0) + (activeTime != null ? activeTime.hashCode() : 0);
    }

}
