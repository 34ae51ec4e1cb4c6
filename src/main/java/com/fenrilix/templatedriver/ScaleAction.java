package com.fenrilix.templatedriver;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Actions required for transforming scale data (inbound/outbound/negotiation).
 * 
 * <p>Java class for ScaleAction complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ScaleAction">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="SendTransformations">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}SendTransformation" maxOccurs="unbounded" minOccurs="0"/>
 *                   &lt;element ref="{}SendTransformationControl" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="ReceiveTransformations" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}ReceiveTransformation" maxOccurs="unbounded" minOccurs="0"/>
 *                   &lt;element ref="{}ReceiveTransformationControl" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /> 
 *       &lt;attribute name="ScaleTable" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedByte" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScaleAction", propOrder = {
    "sendTransformations",
    "receiveTransformations"
})
public class ScaleAction {

    @XmlElement(name = "SendTransformations", required = true)
    protected SendTransformations sendTransformations;
    @XmlElement(name = "ReceiveTransformations")
    protected ReceiveTransformations receiveTransformations;
    @XmlAttribute(name = "type", required = true)
    protected String type;
    @XmlAttribute(name = "ScaleTable", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short scaleTable;

	/**
     * Gets the value of the sendTransformations property.
     * 
     * @return
     *     possible object is
     *     {@link ScaleAction.SendTransformations }
     *     
     */
    public SendTransformations getSendTransformations() {
        return sendTransformations;
    }

    /**
     * Sets the value of the sendTransformations property.
     * 
     * @param value
     *     allowed object is
     *     {@link ScaleAction.SendTransformations }
     *     
     */
    public void setSendTransformations(SendTransformations value) {
        this.sendTransformations = value;
    }

    /**
     * Gets the value of the receiveTransformations property.
     * 
     * @return
     *     possible object is
     *     {@link ScaleAction.ReceiveTransformations }
     *     
     */
    public ReceiveTransformations getReceiveTransformations() {
        return receiveTransformations;
    }

    /**
     * Sets the value of the receiveTransformations property.
     * 
     * @param value
     *     allowed object is
     *     {@link ScaleAction.ReceiveTransformations }
     *     
     */
    public void setReceiveTransformations(ReceiveTransformations value) {
        this.receiveTransformations = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the scaleTable property.
     * 
     */
    public short getScaleTable() {
        return scaleTable;
    }

    /**
     * Sets the value of the scaleTable property.
     * 
     */
    public void setScaleTable(short value) {
        this.scaleTable = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}ReceiveTransformation" maxOccurs="unbounded" minOccurs="0"/>
     *         &lt;element ref="{}ReceiveTransformationControl" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "receiveTransformation",
        "receiveTransformationControl"
    })
    public static class ReceiveTransformations {

        @XmlElement(name = "ReceiveTransformation")
        protected List<ReceiveTransformation> receiveTransformation;
        @XmlElement(name = "ReceiveTransformationControl")
        protected List<ReceiveTransformationControl> receiveTransformationControl;

        /**
         * Gets the value of the receiveTransformation property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the receiveTransformation property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getReceiveTransformation().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link ReceiveTransformation }
         * 
         * 
         */
        public List<ReceiveTransformation> getReceiveTransformation() {
            if (receiveTransformation == null) {
                receiveTransformation = new ArrayList<ReceiveTransformation>();
            }
            return this.receiveTransformation;
        }

        /**
         * Gets the value of the receiveTransformationControl property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the receiveTransformationControl property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getReceiveTransformationControl().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link ReceiveTransformationControl }
         * 
         * 
         */
        public List<ReceiveTransformationControl> getReceiveTransformationControl() {
            if (receiveTransformationControl == null) {
                receiveTransformationControl = new ArrayList<ReceiveTransformationControl>();
            }
            return this.receiveTransformationControl;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}SendTransformation" maxOccurs="unbounded" minOccurs="0"/>
     *         &lt;element ref="{}SendTransformationControl" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "sendTransformation",
        "sendTransformationControl"
    })
    public static class SendTransformations {

        @XmlElement(name = "SendTransformation")
        protected List<SendTransformation> sendTransformation;
        @XmlElement(name = "SendTransformationControl")
        protected List<SendTransformationControl> sendTransformationControl;

        /**
         * Gets the value of the sendTransformation property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the sendTransformation property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getSendTransformation().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link SendTransformation }
         * 
         * 
         */
        public List<SendTransformation> getSendTransformation() {
            if (sendTransformation == null) {
                sendTransformation = new ArrayList<SendTransformation>();
            }
            return this.sendTransformation;
        }

        /**
         * Gets the value of the sendTransformationControl property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the sendTransformationControl property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getSendTransformationControl().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link SendTransformationControl }
         * 
         * 
         */
        public List<SendTransformationControl> getSendTransformationControl() {
            if (sendTransformationControl == null) {
                sendTransformationControl = new ArrayList<SendTransformationControl>();
            }
            return this.sendTransformationControl;
        }

    }

}
