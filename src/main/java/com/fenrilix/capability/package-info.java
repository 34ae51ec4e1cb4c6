/**
 * JAXB classes of the capability files, namespace urn.fenrilix.database.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "urn.fenrilix.database", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.fenrilix.capability;
