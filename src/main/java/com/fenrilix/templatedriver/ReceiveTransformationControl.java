package com.fenrilix.templatedriver;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReceiveTransformationControl", propOrder = {
        "receiveTransformation"
})
public class ReceiveTransformationControl
        extends TransformationControl
{

    @XmlElement(name = "ReceiveTransformation", required = true)
    protected List<ReceiveTransformation> receiveTransformation;

    /**
     * Gets the value of the receiveTransformation property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReceiveTransformation().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ReceiveTransformation }
     *
     *
     */
    public List<ReceiveTransformation> getReceiveTransformation() {
        if (null == receiveTransformation) {
            receiveTransformation = new ArrayList<>();
        }
        return this.receiveTransformation;
    }

}
