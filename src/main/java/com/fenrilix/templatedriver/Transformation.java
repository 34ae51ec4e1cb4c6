package com.fenrilix.templatedriver;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The base of the transformations of fields sent to and received from the device.
 * 
 * <p>Java class for Transformation complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Transformation")
@XmlSeeAlso({
    ReceiveTransformation.class,
    SendTransformation.class
})
public abstract class Transformation {

}
