package com.fenrilix.templatedriver;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReceiveTransformation", propOrder = {
    "inputField",
    "outputField"
})
public class ReceiveTransformation
    extends Transformation
{

    @XmlElement(name = "InputField", required = true)
    protected List<ScaleControlField> inputField;
    @XmlElement(name = "OutputField", required = true)
    protected List<DriverField> outputField;

    /**
     * Gets the value of the inputField property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInputField().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ScaleControlField }
     *
     *
     */
    public List<ScaleControlField> getInputField() {
        if (null == inputField) {
            inputField = new ArrayList<>();
        }
        return this.inputField;
    }

    /**
     * Gets the value of the outputField property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOutputField().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DriverField }
     *
     *
     */
    public List<DriverField> getOutputField() {
        if (null == outputField) {
            outputField = new ArrayList<>();
        }
        return this.outputField;
    }

}
