package com.fenrilix.capability;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;sequence&gt;
 *     &lt;element ref="{urn.fenrilix.database}table" maxOccurs="unbounded"/&gt;
 *     &lt;element ref="{urn.fenrilix.database}dewey_codes"/&gt;
 *   &lt;/sequence&gt;
 *   &lt;attribute name="scale_type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"table", "deweyCodes"})
@XmlRootElement(name = "capability")
public class Capability {

    @XmlElement(required = true)
    protected List<Table> table;
    @XmlElement(name = "dewey_codes", required = true)
    protected DeweyCodes deweyCodes;
    @XmlAttribute(name = "scale_type", required = true)
    protected String scaleType;
    @XmlAttribute(name = "version", required = true)
    protected String version;

    /**
     * Gets the value of the table property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the table property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getTable().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Table }
     * 
     * 
     */
    public List<Table> getTable() {
        if (table == null) {
            table = new ArrayList<Table>();
        }
        return this.table;
    }

    /**
     * Gets the value of the deweyCodes property.
     * 
     * @return
     *     possible object is
     *     {@link DeweyCodes }
     *     
     */
    public DeweyCodes getDeweyCodes() {
        return deweyCodes;
    }

    /**
     * Sets the value of the deweyCodes property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeweyCodes }
     *     
     */
    public void setDeweyCodes(DeweyCodes value) {
        this.deweyCodes = value;
    }

    /**
     * Gets the value of the scaleType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getScaleType() {
        return scaleType;
    }

    /**
     * Sets the value of the scaleType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setScaleType(String value) {
        this.scaleType = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
