package com.fenrilix.templatedriver;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Information related to the control block used to determine the structure of the inbound data to the device.
 * 
 * <p>Java class for SendTransformationControl complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SendTransformationControl">
 *   &lt;complexContent>
 *     &lt;extension base="{}TransformationControl">
 *       &lt;sequence>
 *         &lt;element ref="{}SendTransformation" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SendTransformationControl", propOrder = {
    "sendTransformation"
})
public class SendTransformationControl
    extends TransformationControl
{

    @XmlElement(name = "SendTransformation", required = true)
    protected List<SendTransformation> sendTransformation;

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

}
