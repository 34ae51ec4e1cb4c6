/*
 * A SAX filter that rewrites the namespace URI of each element start and end to one fixed value,
 * either the given namespace or none.
 */
package com.fenrilix.mxi.utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * An XMLFilter that puts every element into one namespace, or takes them all out of it.
 */
public class NamespaceFilter extends XMLFilterImpl {

	private final String namespaceUri;
	private final boolean addNamespace;

	public NamespaceFilter(String namespaceUri, boolean addNamespace) {
		// When removing, the given URI is ignored and elements get the empty URI.
		this.namespaceUri = addNamespace ? namespaceUri : "";
		this.addNamespace = addNamespace;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		if (addNamespace) {
			// Adding declares the namespace as the default prefix once, right after the document
			// starts.
			super.startPrefixMapping("", namespaceUri);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceUri, localName, qName, atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(namespaceUri, localName, qName);
	}

	@Override
	public void startPrefixMapping(String prefix, String url) throws SAXException {
		// Prefix mappings from the input are dropped when adding, so only that default mapping
		// reaches the handler.
		if (!addNamespace) {
			super.startPrefixMapping(prefix, url);
		}
	}
}
