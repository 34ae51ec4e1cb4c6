package com.fenrilix.templatedriver;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A control field that tells how large the scale data should be.
 * 
 * <p>Java class for ScaleControlField complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ScaleControlField">
 *   &lt;complexContent>
 *     &lt;extension base="{}ScaleField">
 *       &lt;attribute name="min" type="{http://www.w3.org/2001/XMLSchema}unsignedByte" />
 *       &lt;attribute name="max" type="{http://www.w3.org/2001/XMLSchema}unsignedLong" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScaleControlField")
public class ScaleControlField
    extends ScaleField
{

    @XmlAttribute(name = "min")
    @XmlSchemaType(name = "unsignedByte")
    protected Short min;
    @XmlAttribute(name = "max")
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger max;

    /**
     * Gets the value of the min property.
     * 
     * @return
     *     possible object is
     *     {@link Short }
     *     
     */
    public Short getMin() {
        return min;
    }

    /**
     * Sets the value of the min property.
     * 
     * @param value
     *     allowed object is
     *     {@link Short }
     *     
     */
    public void setMin(Short value) {
        this.min = value;
    }

    /**
     * Gets the value of the max property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMax() {
        return max;
    }

    /**
     * Sets the value of the max property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMax(BigInteger value) {
        this.max = value;
    }

}
