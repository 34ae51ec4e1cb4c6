package com.fenrilix.mxi.ws.router;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import org.apache.log4j.Logger;

/**
 * An abstract representation of a generic {@code Value} object. They can
 * be simple values or {@code Record}s. A simple value is a wrapper
 * for a simple type such as a boolean. {@code Record}s are the direct messages
 * and contain metadata and payload.
 */
@XmlSeeAlso({
        ValueAnySimpleType.class,
        ValueBoolean.class,
        ValueBinary.class,
        ValueTime.class,
        ValueDate.class,
        ValueDateTime.class,
        ValueDuration.class,
        ValueDecimal.class,
        ValueLong.class,
        ValueDouble.class,
        ValueString.class,
        ValueLanguage.class,
        ValueName.class,
        ValueRepositoryReference.class,
        ValueUrl.class,
        ValueXml.class,
        Instruction.class,
        Response.class,
        UnroutedBatch.class,
        RoutedBatch.class,
        ResponseBatch.class,
        Metadata.class,
        Payload.class
})
@XmlRootElement(name = "value", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "Value", namespace = "http://ws.mxi.fenrilix.com/")
public abstract class Value implements Serializable
{

    private static final long serialVersionUID = -1L;
	protected static final Logger mLogger = Logger.getLogger(Value.class.getName());

    protected Value() {
    }

}
