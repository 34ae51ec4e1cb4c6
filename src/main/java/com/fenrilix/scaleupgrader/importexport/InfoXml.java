package com.fenrilix.scaleupgrader.importexport;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * Wraps an arbitrary XML element so it can be marshalled as an "infoXml" element.
 */

@XmlRootElement( name = "infoXml" )
@XmlType( name = "InfoXml", namespace = "http://taskengine.fenrilix.com/")
public class InfoXml
{
    @XmlAnyElement
    public Element node;

    private InfoXml() {}

    public InfoXml( Element node )
    {
        this.node = node;
    }
}
