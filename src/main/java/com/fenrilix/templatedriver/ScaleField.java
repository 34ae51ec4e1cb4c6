package com.fenrilix.templatedriver;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A control field that tells what type of scale data will be included.
 * 
 * <p>Java class for ScaleField complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ScaleField">
 *   &lt;complexContent>
 *     &lt;extension base="{}TemplateField">
 *       &lt;attribute name="maxlength" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedLong" />
 *       &lt;attribute name="fieldpos" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScaleField")
@XmlSeeAlso({
    ScaleControlField.class
})
public class ScaleField
    extends TemplateField
{

    @XmlAttribute(name = "maxlength", required = true)
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger maxlength;
    @XmlAttribute(name = "fieldpos", required = true)
    protected String fieldpos;

    /**
     * Gets the value of the maxlength property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMaxlength() {
        return maxlength;
    }

    /**
     * Sets the value of the maxlength property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMaxlength(BigInteger value) {
        this.maxlength = value;
    }

    /**
     * Gets the value of the fieldpos property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFieldpos() {
        return fieldpos;
    }

    /**
     * Sets the value of the fieldpos property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFieldpos(String value) {
        this.fieldpos = value;
    }

}
