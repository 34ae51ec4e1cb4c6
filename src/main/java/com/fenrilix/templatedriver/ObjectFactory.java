/*
 * Acts as the JAXB registry for com.fenrilix.templatedriver. JAXBContext.newInstance on that
 * package name, as Loader calls it, finds this class to learn the bound types. Each no-argument
 * method simply returns a new instance of one bound class. The single element declaration lets a
 * DefaultField element inside Commands.Command.DefaultFields be read and written as a DriverField
 * wrapped in a JAXBElement.
 */
package com.fenrilix.templatedriver;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _CommandsCommandDefaultFieldsDefaultField_QNAME = new QName("", "DefaultField");

    public ObjectFactory() {
    }

    public ScaleControlField createScaleControlField() {
        return new ScaleControlField();
    }

    public ScaleAction createScaleAction() {
        return new ScaleAction();
    }

    public ReceiveTransformationControl createReceiveTransformationControl() {
        return new ReceiveTransformationControl();
    }

    public ReceiveTransformation createReceiveTransformation() {
        return new ReceiveTransformation();
    }

    public ScaleField createScaleField() {
        return new ScaleField();
    }

    public SendTransformationControl createSendTransformationControl() {
        return new SendTransformationControl();
    }

    public DriverField createDriverField() {
        return new DriverField();
    }

    /**
     * Factories for nested types are named after their nesting path, so
     * Commands.Command.DefaultFields becomes createCommandsCommandDefaultFields.
     */
    public Commands.Command createCommandsCommand() {
        return new Commands.Command();
    }

    public ScaleAction.ReceiveTransformations createScaleActionReceiveTransformations() {
        return new ScaleAction.ReceiveTransformations();
    }

    public Commands.Command.DefaultFields createCommandsCommandDefaultFields() {
        return new Commands.Command.DefaultFields();
    }

    public Commands createCommands() {
        return new Commands();
    }

    public ScaleAction.SendTransformations createScaleActionSendTransformations() {
        return new ScaleAction.SendTransformations();
    }

    public SendTransformation createSendTransformation() {
        return new SendTransformation();
    }

    /**
     * The scope limits this mapping to DefaultField elements that appear inside a DefaultFields
     * element.
     */
    @XmlElementDecl(namespace = "", name = "DefaultField", scope = Commands.Command.DefaultFields.class)
    public JAXBElement<DriverField> createCommandsCommandDefaultFieldsDefaultField(DriverField value) {
        // Builds the wrapper from the element name, the declared DriverField type, the
        // DefaultFields scope class and the value.
        return new JAXBElement<DriverField>(_CommandsCommandDefaultFieldsDefaultField_QNAME, DriverField.class, Commands.Command.DefaultFields.class, value);
    }
}
