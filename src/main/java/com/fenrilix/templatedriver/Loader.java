/*
 * Reads and writes template command sets as XML through one JAXB context built for the
 * com.fenrilix.templatedriver package. Static initialisers run in source order: log4j is
 * configured first, then the logger is fetched, then the context is built. load parses a file with
 * a SAX reader that skips external entities and DTDs, and it accepts only a Commands root. save
 * writes Commands either into a new DOM Document or into a file, and main runs one load/save round
 * trip. Failures inside load and save reach callers as IOException with the underlying exception
 * as cause, while errors from closing streams are only logged.
 */
package com.fenrilix.templatedriver;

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
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Loader {

    static {
        // Tries resources/log4j.properties and falls back to log4j.properties in the working
        // directory. configureAndWatch also rereads the file when it changes. Any exception leaves
        // log4j with its existing setup.
        try {
            // load a properties file
            File log4jconf = new File("resources/log4j.properties");
            if (!log4jconf.exists()) log4jconf = new File("log4j.properties");
            PropertyConfigurator.configureAndWatch(log4jconf.getAbsolutePath());
        } catch (Exception ex) {
            // ignored, logging continues with its existing configuration
        }
    }
    /**
     * Placed after the configuration block, so the logger is obtained only once log4j has been set
     * up.
     */
    private static final Logger mLogger = Logger.getLogger(Loader.class.getName());

    /**
     * Stays null if newInstance fails. load and save then hit a NullPointerException inside their
     * try blocks, and that surfaces as the "Unexpected exception" IOException.
     */
    private static JAXBContext jaxbContext;
    static {
        try {
            jaxbContext = JAXBContext.newInstance("com.fenrilix.templatedriver");
        } catch (JAXBException ex) {
            mLogger.error("exception during JAXBContext.newInstance", ex);
        }
    }
    public static final Charset utf8Encoding = StandardCharsets.UTF_8;

    public static void main(String args[]) {
        try {
            // Both names are relative to the working directory. An IOException is logged, not
            // rethrown, so main still returns normally.
            File inputFile = new File("wswap01110-load-test.tpl");
            Commands commands = load(inputFile);
            File outputFile = new File("wswap01110-save-test.xml");
            save(outputFile, commands);
            mLogger.info("completed load / save capability test");
        } catch (IOException ex) {
            mLogger.error("error during import export tests", ex);
        }
    }

    public static Commands load(File fileInfo) throws IOException {
        FileInputStream inputStream = null;
        try {
            // This IOException is thrown inside the try, as is the type check below, so the
            // Throwable handler catches it. Callers see the "Unexpected exception" message and
            // find this text in getCause.
            if (!fileInfo.exists())
                throw new IOException("File does not exist path=" + fileInfo.getAbsolutePath());

            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            inputStream = new FileInputStream(fileInfo);
            // parse without resolving external entities
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            // These settings stop external entities and external DTDs from being fetched, so only
            // the file itself is read. setFeature throws for a feature the parser does not
            // recognise, and that case ends in the Throwable handler.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Unmarshalling through a SAXSource built on this reader, rather than from the stream
            // itself, is what makes the feature settings above take effect.
            Object object = unmarshaller.unmarshal(new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(inputStream)));
            // Rejects any root that does not unmarshal to Commands. The message names the class
            // that was actually produced.
            if (!(object instanceof Commands))
                throw new IOException("Imported object from file=" + fileInfo.getAbsolutePath() + " was not of type Commands. imported class=" + object.getClass().getCanonicalName());

            Commands commands = (Commands)object;
            mLogger.debug("imported file '" + fileInfo.getAbsolutePath() + "' containing template commands.");
            return commands;
        } catch (JAXBException ex) {
            throw (IOException)new IOException("Could not load template commands from file=" + fileInfo.getAbsolutePath()).initCause(ex);
        } catch (FileNotFoundException ex) {
            throw (IOException)new IOException("Could not load template commands from file=" + fileInfo.getAbsolutePath()).initCause(ex);
        } catch (Throwable ex) {
            throw (IOException)new IOException("Unexpected exception while trying to load template commands from file=" + fileInfo.getAbsolutePath()).initCause(ex);
        } finally {
            // Closing in finally releases the file handle on every path. A close failure is only
            // logged, so it cannot replace the returned Commands or the exception already being
            // thrown.
            try {
                if (null != inputStream) inputStream.close();
            } catch (IOException ex) {
                mLogger.error("IOException while closing input stream", ex);
            }
        }
    }

    /**
     * Marshals into an empty namespace-aware DOM Document instead of a file and hands that
     * Document to the caller.
     */
    public static Document save(Commands commands) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(commands, doc);
            mLogger.debug("Wrote template commands to in-memory Document.");
            return doc;
        } catch (JAXBException ex) {
            throw new IOException("Could not write template commands to in-memory document", ex);
        } catch (Throwable ex) {
            throw new IOException("Unexpected exception while trying to write template commands to in-memory document", ex);
        }
    }

    /**
     * Replaces any existing file by deleting it first. If the delete fails, the IOException is
     * thrown inside the try and rewrapped by the Throwable handler.
     */
    public static void save(File fileInfo, Commands commands) throws IOException {
        FileOutputStream outputStream = null;
        try {
            if (fileInfo.exists() && !fileInfo.delete())
                throw new IOException("Could not delete existing file=" + fileInfo.getAbsolutePath());

            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            outputStream = new FileOutputStream(fileInfo);
            // The write goes through XmlEscapeHandler.marshalXML with the configured marshaller,
            // not through Marshaller.marshal directly.
            XmlEscapeHandler.marshalXML(marshaller, commands, outputStream);

            mLogger.debug("Saved template commands to file=" + fileInfo.getAbsolutePath());
        } catch (JAXBException ex) {
            throw (IOException)new IOException("Could not save template commands to file=" + fileInfo.getAbsolutePath()).initCause(ex);
        } catch (Throwable ex) {
            throw (IOException)new IOException("Unexpected exception while trying to save template commands to file=" + fileInfo.getAbsolutePath()).initCause(ex);
        } finally {
            // As in load, the stream is closed on every path, and close errors are only logged.
            try {
                if (null != outputStream) outputStream.close();
            } catch (IOException ex) {
                mLogger.error("IOException while closing output stream", ex);
            }
        }
    }

}
