package com.fenrilix.capability;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for Action complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Action"&gt;
 *   &lt;simpleContent&gt;
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;string"&gt;
 *       &lt;attribute name="command_no" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedShort" /&gt;
 *       &lt;attribute name="command_action" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/simpleContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Action", propOrder = {"value"})
public class Action {

    @XmlValue
    protected String value;
    @XmlAttribute(name = "command_no", required = true)
    @XmlSchemaType(name = "unsignedShort")
    protected int commandNo;
    @XmlAttribute(name = "command_action", required = true)
    protected String commandAction;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the commandNo property.
     * 
     */
    public int getCommandNo() {
        return commandNo;
    }

    /**
     * Sets the value of the commandNo property.
     * 
     */
    public void setCommandNo(int value) {
        this.commandNo = value;
    }

    /**
     * Gets the value of the commandAction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommandAction() {
        return commandAction;
    }

    /**
     * Sets the value of the commandAction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommandAction(String value) {
        this.commandAction = value;
    }

}
