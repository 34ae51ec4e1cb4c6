package com.fenrilix.templatedriver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "command"
})
@XmlRootElement(name = "Commands")
public class Commands {

    @XmlElement(name = "Command", required = true)
    protected List<Commands.Command> command;

    /**
     * Gets the value of the command property.
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a set method for the command property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCommand().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Commands.Command }
     * 
     * 
     */
    public List<Commands.Command> getCommand() {
        if (command == null) {
            command = new ArrayList<Commands.Command>();
        }
        return this.command;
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
     *         &lt;element ref="{}ScaleAction" maxOccurs="unbounded"/>
     *         &lt;element ref="{}DefaultFields" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedShort" />
     *       &lt;attribute name="Mx100Type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "scaleAction",
        "defaultFields"
    })
    public static class Command {

        @XmlElement(name = "ScaleAction", required = true)
        protected List<ScaleAction> scaleAction;
        @XmlElement(name = "DefaultFields")
        protected Commands.Command.DefaultFields defaultFields;
        @XmlAttribute(name = "id", required = true)
        @XmlSchemaType(name = "unsignedShort")
        protected int id;
        @XmlAttribute(name = "Mx100Type", required = true)
        protected String mx100Type;

        /**
         * Gets the value of the scaleAction property.
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a set method for the scaleAction property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getScaleAction().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ScaleAction }
         * 
         * 
         */
        public List<ScaleAction> getScaleAction() {
            if (scaleAction == null) {
                scaleAction = new ArrayList<ScaleAction>();
            }
            return this.scaleAction;
        }

        /**
         * Gets the value of the defaultFields property.
         * 
         * @return
         *     possible object is
         *     {@link Commands.Command.DefaultFields }
         *     
         */
        public Commands.Command.DefaultFields getDefaultFields() {
            return defaultFields;
        }

        /**
         * Sets the value of the defaultFields property.
         * 
         * @param value
         *     allowed object is
         *     {@link Commands.Command.DefaultFields }
         *     
         */
        public void setDefaultFields(Commands.Command.DefaultFields value) {
            this.defaultFields = value;
        }

        /**
         * Gets the value of the id property.
         * 
         */
        public int getId() {
            return id;
        }

        /**
         * Sets the value of the id property.
         * 
         */
        public void setId(int value) {
            this.id = value;
        }

        /**
         * Gets the value of the mx100Type property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMx100Type() {
            return mx100Type;
        }

        /**
         * Sets the value of the mx100Type property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMx100Type(String value) {
            this.mx100Type = value;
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
         *       &lt;choice maxOccurs="unbounded" minOccurs="0">
         *         &lt;element ref="{}DefaultField"/>
         *       &lt;/choice>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "content"
        })
        public static class DefaultFields {

            @XmlElementRef(name = "DefaultField", type = JAXBElement.class)
            @XmlMixed
            protected List<Serializable> content;

            /**
             * Gets the value of the content property.
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a set method for the content property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getContent().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link Serializable }
             * {@link String }
             * {@link JAXBElement }{@code <}{@link DriverField }{@code >}
             *
             *
             */
            public List<Serializable> getContent() {
                if (content == null) {
                    content = new ArrayList<Serializable>();
                }
                return this.content;
            }

        }

    }

}
