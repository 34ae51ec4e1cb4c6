/*
 * Wraps one or more DOM nodes as a JAXB-mapped value and converts between them and XML text. The
 * valueOf methods turn bytes or a string into an InputSource and hand it to parse, which builds a
 * DOM with external entity and external DTD loading switched off and wraps the document element.
 * The instance toString and the static toString(Node) go the other way, serializing nodes through
 * an identity Transformer with three-space indentation. Parse and serialization failures are
 * logged through the logger inherited from Value and do not propagate.
 */
package com.fenrilix.mxi.ws.router;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@XmlRootElement(name = "xml", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueXml", namespace = "http://ws.mxi.fenrilix.com/")
public class ValueXml extends Value {

    private static final long serialVersionUID = -1;
    /**
     * JAXB writes these nodes as arbitrary child content of the xml root element; getValue is
     * marked XmlTransient so the same array is not mapped a second time through the getter.
     */
    @XmlAnyElement
    private Node[] domNodes;

    /**
     * The no-argument constructor exists only so JAXB can create an instance before filling
     * domNodes during unmarshalling.
     */
    @SuppressWarnings("unused")
    private ValueXml() {
    }

    /**
     * A null node still yields a one-element array holding null; toString skips null entries, so
     * such a value prints as an empty string.
     */
    public ValueXml(Node domNode) {

        // Wrap with an array
        this(new Node[]{domNode});
    }

    public ValueXml(Node domNodes[]) {
        this.domNodes = domNodes;
    }

    @XmlTransient
    public Node[] getValue() {
        return domNodes;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }

        if (!(other instanceof ValueXml)) {
            return false;
        }

        ValueXml otherXml = (ValueXml) other;

        // A null array equals only another null array; otherwise the arrays are compared element
        // by element with each node's equals.
        return (null == domNodes) ? null == otherXml.getValue() : Arrays.equals(domNodes, otherXml.getValue());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(domNodes);
    }

    public static ValueXml valueOf(byte[] xmlString) {

        // Null or zero-length input returns null without creating a parser, the same result a
        // parse failure gives.
        if (null == xmlString || 0 == xmlString.length) {
            return null;
        }

        // Passing raw bytes lets the parser take the character encoding from the XML declaration,
        // whereas the String overload reads characters that are already decoded.
        InputSource is = new InputSource(new ByteArrayInputStream(xmlString));
        return parse(is);
    }

    public static ValueXml valueOf(String xmlString) {

        if (null == xmlString || xmlString.isEmpty()) {
            return null;
        }

        InputSource is = new InputSource(new StringReader(xmlString));
        return parse(is);
    }

    private static ValueXml parse(InputSource is) {

        try {
            // A new factory is built on every call, so the feature settings below apply to this
            // parse only.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature name belongs to the Apache-derived parser; if the factory does not
            // recognise it, setFeature throws ParserConfigurationException and the method returns
            // null.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);

            if (null == doc) {
                return null;
            }

            // Only the root element is kept, so comments or processing instructions outside it are
            // dropped from the value.
            return new ValueXml(doc.getDocumentElement());

        } catch (ParserConfigurationException e) {
            Value.mLogger.error("Exception in ValueXml.parse", e);
        } catch (SAXException e) {
            Value.mLogger.error("Exception in ValueXml.parse", e);
        } catch (IOException e) {
            Value.mLogger.error("Exception in ValueXml.parse", e);
        }
        return null;
    }

    @Override
    public String toString() {

        // Returns null rather than an empty string when there is nothing to serialize.
        if (null == domNodes || 0 == domNodes.length) {
            return null;
        }

        StringWriter result = new StringWriter();
        StreamResult transformerTarget = new StreamResult(result);

        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            // All nodes are written one after another into the same writer, so several nodes give
            // one concatenated string.
            for (Node node : domNodes) {
                if (null != node) {
                    DOMSource source = new DOMSource(node);
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
                    transformer.transform(source, transformerTarget);
                }
            }

        } catch (TransformerConfigurationException ex) {
            Value.mLogger.error("exception while transforming DOM tree to string.", ex);
        } catch (TransformerException ex) {
            Value.mLogger.error("exception while transforming DOM tree to string.", ex);
        }

        // After a caught failure this returns whatever text was written before it, which may be
        // partial or empty, not null.
        return result.toString();
    }

    /**
     * Get the XML document as a String. The passed in node should be a document element node. Otherwise all children
     * will be missing.
     *
     * @param node the document element node to parse
     * @return String of XML representing the node and all of it's children
     */
    public static String toString(Node node) {

        if (null == node) {
            return null;
        }

        StringWriter result = new StringWriter();
        StreamResult transformerTarget = new StreamResult(result);

        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(node);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
            transformer.transform(source, transformerTarget);

        } catch (TransformerConfigurationException ex) {
            Value.mLogger.error("exception while transforming DOM tree to string.", ex);
        } catch (TransformerException ex) {
            Value.mLogger.error("exception while transforming DOM tree to string.", ex);
        }

        return result.toString();
    }
}
