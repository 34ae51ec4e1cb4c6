/*
 * Reads capability XML files into the JAXB classes of this package and writes them back out. A
 * static initializer first points log4j at a properties file and then builds one JAXBContext,
 * which every load and save call shares. load streams the file through a SAX reader with external
 * entities and DTD loading turned off, passes it through a NamespaceFilter and unmarshals it,
 * accepting only a Capability result. save either marshals to a new namespace-aware DOM Document
 * or replaces a file on disk with formatted XML written through XmlEscapeHandler. Failures while
 * reading or writing reach the caller as IOException, and failures while closing streams are only
 * logged.
 */
package com.fenrilix.capability;

import com.fenrilix.mxi.utils.NamespaceFilter;
import com.fenrilix.mxi.utils.XmlEscapeHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Loads and saves capability XML files.
 */
public class Loader {

    /**
     * Assigned in the static block only after the log4j configuration attempt, so the logger is
     * created under whatever configuration was loaded.
     */
    private static final Logger mLogger;
    /**
     * JAXBContext for the generated capability classes.
     */
    private static JAXBContext jaxbContext;
    public static final Charset utf8Encoding = StandardCharsets.UTF_8;

    static {
        // Looks for resources/log4j.properties relative to the working directory and falls back to
        // log4j.properties. configureAndWatch also reloads the file when it changes. Any exception
        // is swallowed so that class loading continues without that configuration.
        try {
            File log4jconf = new File("resources/log4j.properties");
            if (!log4jconf.exists()) {                
                log4jconf = new File("log4j.properties");              
            }
            PropertyConfigurator.configureAndWatch(log4jconf.getAbsolutePath());
        } catch (Exception ignored) {
        }
        mLogger = Logger.getLogger(Loader.class.getName());
        // If this fails, jaxbContext stays null and only an error is logged. Later load or save
        // calls then fail at createUnmarshaller or createMarshaller, and the Throwable handlers
        // wrap that failure in an IOException.
        try {
            // the package name of the generated classes
            jaxbContext = JAXBContext.newInstance("com.fenrilix.capability");
        } catch (JAXBException ex) {
            mLogger.error("exception during JAXBContext.newInstance", ex);
        }
    }

    /**
     * Round-trip check: loads one fixed file from the working directory and saves it under another
     * name. An IOException is logged rather than rethrown.
     */
    public static void main(String[] args) {
        try {
            final Capability capability = Loader.load(new File("XM Series_4.0.0.0-load-test.xml"));
            save(new File("XM Series_4.0.0.0-save-test.xml"), capability);
            mLogger.info("completed load / save capability test");
        } catch (IOException ex) {
            mLogger.error("error during import export tests", ex);
        }

    }

    /**
     * Load the specified file from the file system
     *
     * @param fileInfo File to be loaded.
     * @return Capability object.
     * @throws IOException if the file is missing or cannot be read as a capability.
     */
    public static Capability load(File fileInfo) throws IOException {
        FileInputStream inputStream = null;
        try {
            // This IOException is not rethrown as is. It falls into the Throwable handler below,
            // so the caller receives it as the cause of an "Unexpected exception" IOException. The
            // same applies to the type check further down.
            if (!fileInfo.exists()) {
                throw new IOException("File does not exist path=" + fileInfo.getAbsolutePath());
            }
            // Unmarshal the XML content into output via JAXB
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // read the input through a namespace filter for the capability namespace
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // Turns off external general and parameter entities and external DTD loading, so
            // parsing reads only the given file and not other files or URLs that the document
            // refers to.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // setParent places the filter between the SAX reader and the unmarshaller, so JAXB
            // sees the events only after the filter has handled them for this namespace.
            NamespaceFilter inFilter = new NamespaceFilter("urn.fenrilix.database", true);
            inFilter.setParent(reader);
            inputStream = new FileInputStream(fileInfo);
            SAXSource source = new SAXSource(inFilter, new InputSource(inputStream));
            
            final Object object = unmarshaller.unmarshal(source);
            // unmarshal can return any root type bound in the context, so anything other than a
            // Capability is rejected with the actual class name.
            if (!(object instanceof Capability)) {
                throw new IOException("Imported object from file=" + fileInfo.getAbsolutePath() + " was not of type Capability. imported class=" + object.getClass().getCanonicalName());
            }
            final Capability capability = (Capability) object;
            mLogger.debug("imported file '" + fileInfo.getAbsolutePath() + "' it contained capability for scale_type=" + capability.getScaleType() + " version=" + capability.getVersion());
            return capability;
        } catch (JAXBException ex) {
            throw new IOException("Could not load capability from file=" + fileInfo.getAbsolutePath(), ex);
        } catch (FileNotFoundException ex) {
            throw new IOException("Could not load capability from file=" + fileInfo.getAbsolutePath(), ex);
        } catch (Throwable ex) {
            throw new IOException("Unexpected exception while trying to load capability from file=" + fileInfo.getAbsolutePath(), ex);
        } finally {
            // Runs on every path, including failures. A close failure is logged instead of thrown
            // so that it cannot replace an exception already propagating.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                mLogger.error("IOException while closing input stream", ex);
            }
        }
    }

    /**
     * writes the specified capability to an in-memory Document.
     *
     * @param capability object to save.
     * @return in-memory Document of the capability.
     * @throws IOException if the capability cannot be written.
     */
    public static Document save(Capability capability) throws IOException {        
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);   // needed to ensure we use the namespace in the exported xml.            
            final DocumentBuilder db = dbf.newDocumentBuilder();
            // The marshaller writes straight into this empty Document. No file is touched, and the
            // caller owns the returned tree.
            Document doc = db.newDocument();
            final Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);                       
            marshaller.marshal(capability, doc);
            mLogger.debug("Wrote capability for scale_type=" + capability.getScaleType() + " version=" + capability.getVersion() + " to in-memory Document.");
            return doc;
        } catch (JAXBException ex) {
            throw new IOException("Could not write capability to in-memory document", ex);
        } catch (Throwable ex) {
            throw new IOException("Unexpected exception while trying to write capability to in-memory document", ex);
        } 
    }
    
    /**
     * saves the specified capability to a file system file.
     *
     * @param fileInfo File to be saved
     * @param capability object to save.
     * @throws IOException if the file cannot be replaced or written.
     */
    public static void save(File fileInfo, Capability capability) throws IOException {
        FileOutputStream outputStream = null;
        try {            
            // The existing file is removed before any XML is produced. If marshalling fails
            // afterwards, the previous content is not restored. A failed delete is wrapped by the
            // Throwable handler like the other checks.
            if (fileInfo.exists()) {
                if (!fileInfo.delete()) {
                    throw new IOException("Could not delete existing file=" + fileInfo.getAbsolutePath());
                }
            }
            final Marshaller marshaller = jaxbContext.createMarshaller();          
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            outputStream = new FileOutputStream(fileInfo);            
            // The configured marshaller, including formatted output, is handed to
            // XmlEscapeHandler, which performs the actual write to the stream.
            XmlEscapeHandler.marshalXML(marshaller, capability, outputStream);
            mLogger.debug("Saved capability for scale_type=" + capability.getScaleType() + " version=" + capability.getVersion() + " to file=" + fileInfo.getAbsolutePath());
        } catch (JAXBException ex) {
            throw new IOException("Could not save capability to file=" + fileInfo.getAbsolutePath(), ex);
        } catch (Throwable ex) {
            throw new IOException("Unexpected exception while trying to save capability to file=" + fileInfo.getAbsolutePath(), ex);
        } finally {
            // Closes the output even when marshalling failed, so the file handle is released. A
            // close failure is only logged.
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                mLogger.error("IOException while closing output stream", ex);
            }
        }
    }    
}
