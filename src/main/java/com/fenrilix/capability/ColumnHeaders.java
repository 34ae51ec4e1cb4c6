package com.fenrilix.capability;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ColumnHeaders complex type.
 * 
 * <pre>
 * &lt;complexType name="ColumnHeaders"&gt;
 *   &lt;sequence&gt;
 *     &lt;element ref="{urn.fenrilix.database}column" maxOccurs="unbounded"/&gt;
 *   &lt;/sequence&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColumnHeaders", propOrder = {"column"})
public class ColumnHeaders {

    @XmlElement(required = true)
    protected List<Column> column;

}
