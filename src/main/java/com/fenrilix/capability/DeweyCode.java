package com.fenrilix.capability;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DeweyCode complex type.
 * 
 * <pre>
 * &lt;complexType name="DeweyCode"&gt;
 *   &lt;attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *   &lt;attribute name="description" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeweyCode")
public class DeweyCode {

    @XmlAttribute(name = "code", required = true)
    protected String code;
    @XmlAttribute(name = "description")
    protected String description;

}
