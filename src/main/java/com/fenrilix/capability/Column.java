package com.fenrilix.capability;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Column complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="Column"&gt;
 *   &lt;sequence&gt;
 *     &lt;element ref="{urn.fenrilix.database}actions"/&gt;
 *     &lt;element ref="{urn.fenrilix.database}description"/&gt;
 *     &lt;element ref="{urn.fenrilix.database}comments" minOccurs="0"/&gt;
 *     &lt;element ref="{urn.fenrilix.database}rules" minOccurs="0"/&gt;
 *     &lt;element ref="{urn.fenrilix.database}settings" minOccurs="0"/&gt;
 *   &lt;/sequence&gt;
 *   &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="short_name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="validation_type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="driface_type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="unused" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *   &lt;attribute name="range" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="max_length" type="{http://www.w3.org/2001/XMLSchema}unsignedShort" /&gt;
 *   &lt;attribute name="default" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="abml" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *   &lt;attribute name="editable" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="custom" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *   &lt;attribute name="configuration" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *   &lt;attribute name="table_data" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *   &lt;attribute name="display_field" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *   &lt;attribute name="dewey_code" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="parent_shortname" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Column", propOrder = {"actions", "description", "comments", "rules", "settings"})
public class Column {

    @XmlElement(required = true)
    protected Actions actions;
    @XmlElement(required = true)
    protected String description;
    protected String comments;
    protected Object rules;
    protected Settings settings;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "short_name", required = true)
    protected String shortName;
    @XmlAttribute(name = "validation_type", required = true)
    protected String validationType;
    @XmlAttribute(name = "driface_type", required = true)
    protected String drifaceType;
    @XmlAttribute(name = "unused")
    protected Boolean unused;
    @XmlAttribute(name = "range")
    protected String range;
    @XmlAttribute(name = "max_length")
    @XmlSchemaType(name = "unsignedShort")
    protected Integer maxLength;
    @XmlAttribute(name = "default", required = true)
    protected String _default;
    @XmlAttribute(name = "abml")
    protected Boolean abml;
    @XmlAttribute(name = "editable", required = true)
    protected String editable;
    @XmlAttribute(name = "custom")
    protected Boolean custom;
    @XmlAttribute(name = "configuration")
    protected Boolean configuration;
    @XmlAttribute(name = "table_data")
    protected Boolean tableData;
    @XmlAttribute(name = "display_field")
    protected Boolean displayField;
    @XmlAttribute(name = "dewey_code")
    protected String deweyCode;
    @XmlAttribute(name = "parent_shortname")
    protected String parentShortname;

    /**
     * Gets the value of the actions property.
     * 
     * @return
     *     possible object is
     *     {@link Actions }
     *     
     */
    public Actions getActions() {
        return actions;
    }

    /**
     * Sets the value of the actions property.
     * 
     * @param value
     *     allowed object is
     *     {@link Actions }
     *     
     */
    public void setActions(Actions value) {
        this.actions = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the comments property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getComments() {
        return comments;
    }

    /**
     * Sets the value of the comments property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComments(String value) {
        this.comments = value;
    }

    /**
     * Gets the value of the rules property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getRules() {
        return rules;
    }

    /**
     * Sets the value of the rules property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setRules(Object value) {
        this.rules = value;
    }

    /**
     * Gets the value of the settings property.
     * 
     * @return
     *     possible object is
     *     {@link Settings }
     *     
     */
    public Settings getSettings() {
        return settings;
    }

    /**
     * Sets the value of the settings property.
     * 
     * @param value
     *     allowed object is
     *     {@link Settings }
     *     
     */
    public void setSettings(Settings value) {
        this.settings = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the shortName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Sets the value of the shortName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setShortName(String value) {
        this.shortName = value;
    }

    /**
     * Gets the value of the validationType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValidationType() {
        return validationType;
    }

    /**
     * Sets the value of the validationType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValidationType(String value) {
        this.validationType = value;
    }

    /**
     * Gets the value of the drifaceType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDrifaceType() {
        return drifaceType;
    }

    /**
     * Sets the value of the drifaceType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDrifaceType(String value) {
        this.drifaceType = value;
    }

    /**
     * Gets the value of the unused property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUnused() {
        return unused;
    }

    /**
     * Sets the value of the unused property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUnused(Boolean value) {
        this.unused = value;
    }

    /**
     * Gets the value of the range property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRange() {
        return range;
    }

    /**
     * Sets the value of the range property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRange(String value) {
        this.range = value;
    }

    /**
     * Gets the value of the maxLength property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the value of the maxLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxLength(Integer value) {
        this.maxLength = value;
    }

    /**
     * Gets the value of the default property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefault() {
        return _default;
    }

    /**
     * Sets the value of the default property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefault(String value) {
        this._default = value;
    }

    /**
     * Gets the value of the abml property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAbml() {
        return abml;
    }

    /**
     * Sets the value of the abml property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAbml(Boolean value) {
        this.abml = value;
    }

    /**
     * Gets the value of the editable property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEditable() {
        return editable;
    }

    /**
     * Sets the value of the editable property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEditable(String value) {
        this.editable = value;
    }

    /**
     * Gets the value of the custom property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isCustom() {
        return custom;
    }

    /**
     * Sets the value of the custom property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCustom(Boolean value) {
        this.custom = value;
    }

    /**
     * Gets the value of the configuration property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isConfiguration() {
        return configuration;
    }

    /**
     * Sets the value of the configuration property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setConfiguration(Boolean value) {
        this.configuration = value;
    }

    /**
     * Gets the value of the tableData property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isTableData() {
        return tableData;
    }

    /**
     * Sets the value of the tableData property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setTableData(Boolean value) {
        this.tableData = value;
    }

    /**
     * Gets the value of the displayField property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isDisplayField() {
        return displayField;
    }

    /**
     * Sets the value of the displayField property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDisplayField(Boolean value) {
        this.displayField = value;
    }

    /**
     * Gets the value of the deweyCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeweyCode() {
        return deweyCode;
    }

    /**
     * Sets the value of the deweyCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeweyCode(String value) {
        this.deweyCode = value;
    }

    /**
     * Gets the value of the parentShortname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParentShortname() {
        return parentShortname;
    }

    /**
     * Sets the value of the parentShortname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParentShortname(String value) {
        this.parentShortname = value;
    }

}
