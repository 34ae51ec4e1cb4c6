/*
 * Converts task trees to and from XML with JAXB, using one shared context built at class load from
 * the tasks package. Export either marshals into a fresh in-memory DOM Document or writes a file,
 * replacing any existing one; import reads a file with DTDs and external entities disabled and
 * accepts the result only if it is an ITask. Failures are logged and rethrown as
 * UnavailableTaskException naming the task or file path. The main method is a manual round trip
 * that builds sample tasks, exports them, then imports, re-exports and propagates parameters.
 */
package com.fenrilix.scaleupgrader.importexport;

import com.fenrilix.mxi.utils.XmlEscapeHandler;
import com.fenrilix.scaleupgrader.exceptions.UnavailableTaskException;
import com.fenrilix.scaleupgrader.remotetasks.TaskCmdSSH;
import com.fenrilix.scaleupgrader.remotetasks.TaskFileGet;
import com.fenrilix.scaleupgrader.remotetasks.TaskFilePut;
import com.fenrilix.scaleupgrader.tasks.ITask;
import com.fenrilix.scaleupgrader.tasks.TaskConditional;
import com.fenrilix.scaleupgrader.tasks.TaskGroup;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;
import com.fenrilix.scaleupgrader.tasks.TaskParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;

/***
 * Used to import or export a task list to an xml file.
 *
 */
public class ImportExport
{
    /** logger */
    private static final Logger mLogger;

    /** JAXB Context used to translate Java objects to XML. */
    private static JAXBContext jaxbContext;

    /** Character encoding for input and output files. */
    public static final Charset utf8Encoding = Charset.forName("UTF-8" );

    static {
        // Looks for resources/log4j.properties under the working directory and falls back to
        // log4j.properties there; configureAndWatch also reloads the file when it changes. Any
        // failure is swallowed so class loading continues with log4j unconfigured.
        try {
            File log4jconf = new File( "resources/log4j.properties" );
            if( !log4jconf.exists() ) {
                log4jconf = new File( "log4j.properties" );
            }
            PropertyConfigurator.configureAndWatch( log4jconf.getAbsolutePath() );
        } catch( Exception ex ){
            // we cannot write logs if we cannot initialize log4j
        }
        mLogger = Logger.getLogger( ImportExport.class.getName() );
        try {
            // A context path names a package, so JAXB finds the bindable classes through that
            // package's ObjectFactory or jaxb.index. Catching Throwable keeps a binding error from
            // aborting class initialisation; jaxbContext then stays null, and each later
            // createMarshaller or createUnmarshaller call throws inside a try whose generic catch
            // wraps it.
            jaxbContext = JAXBContext.newInstance( "com.fenrilix.scaleupgrader.tasks" );
        } catch( Throwable ex ) {
            mLogger.error( "exception during JAXBContext.newInstance", ex );
        }
    }

    /**
     * Marshals the task into a new empty DOM Document and returns it, so callers get the tree
     * without touching the file system; any failure, including a null context, is logged and
     * rethrown with the task name.
     */
    public static Document ExportTaskDefinition( ITask task ) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets the Document hold the namespace-qualified nodes JAXB writes
            // into it.
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();

            // Get the Marshaller from this context.
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
            // write the output
            marshaller.marshal( task, doc );
            mLogger.debug( "exported task '" + task.getName() + "'" );
        } catch( JAXBException ex ) {
            mLogger.error( "exception during ExportTaskDefinition", ex );
            throw new UnavailableTaskException( task.getName(), ex );
        }catch( Exception ex ) {
            mLogger.error( "exception during ExportTaskDefinition", ex );
            throw new UnavailableTaskException( task.getName(), ex );
        }
        return doc;
    }

    /**
     * Writes the task as formatted XML to the given file. The stream is closed in the finally
     * block and close failures are only logged, so an exception from close never replaces one
     * already being thrown.
     */
    public static void ExportTaskDefinition( ITask task, File fileName ) throws IOException {
        FileOutputStream outputStream = null;
        try {
            // An existing file is deleted first; if deletion fails the export stops with the path
            // before anything is written, leaving the old file in place.
            if( fileName.exists() && !fileName.delete() ) {
                throw new UnavailableTaskException( fileName.getAbsolutePath() );
            }

            // Get the Marshaller from this context.
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );

            outputStream = new FileOutputStream( fileName );
            // Write to the output stream.
            XmlEscapeHandler.marshalXML( marshaller, task, outputStream );
            mLogger.debug( "exported file '" + fileName.getAbsolutePath() + "'" );
        } catch( JAXBException ex ) {
            mLogger.error( "exception during ExportTaskDefinition", ex );
            throw new UnavailableTaskException( fileName.getAbsolutePath(), ex );
        } catch( FileNotFoundException ex ){
            mLogger.error( "exception during ExportTaskDefinition", ex );
            throw new UnavailableTaskException( fileName.getAbsolutePath(), ex );
        } catch( Exception ex ) {
            mLogger.error( "exception during ExportTaskDefinition", ex );
            throw new UnavailableTaskException( fileName.getAbsolutePath(), ex );
        }
        finally {
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch ( IOException ex ) {
                mLogger.error( "IOException while closing output stream", ex );
            } catch ( Exception ex ) {
                mLogger.error( "Exception while closing output stream", ex );
            }
        }
    }

    /**
     * Reads one task definition from an XML file; a missing file, an unreadable or malformed
     * document, or a root that is not an ITask all end in UnavailableTaskException carrying the
     * absolute path.
     */
    public static ITask ImportTaskDefinition( File fileName ) throws IOException {
        FileInputStream inputStream = null;
        try {
            if( !fileName.exists() ) {
                mLogger.error( "task definition file '" + fileName.getAbsolutePath() + "' does not exist." );
                throw new UnavailableTaskException( fileName.getAbsolutePath() );
            }

            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            inputStream = new FileInputStream( fileName );
            // do not resolve DTDs or external entities in the task file
            XMLInputFactory xif = XMLInputFactory.newFactory();
            xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
            xif.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
            // Unmarshalling from a stream reader made by this factory, rather than from the raw
            // stream, is what makes the two settings above take effect.
            Object object = unmarshaller.unmarshal( xif.createXMLStreamReader( inputStream ) );
            // JAXB can return a JAXBElement wrapper or another bound type for the root, so
            // anything that is not an ITask is rejected instead of cast.
            if ( !(object instanceof ITask)) {
                mLogger.error( "imported object was not of type ITask" );
                throw new UnavailableTaskException( fileName.getAbsolutePath() );
            }
            mLogger.debug( "imported file '" + fileName.getAbsolutePath() + "'" );
            return (ITask) object;
        } catch( JAXBException ex ) {
            mLogger.error( "exception during ImportTaskDefinition", ex );
            throw new UnavailableTaskException( fileName.getAbsolutePath(), ex );
        } catch( FileNotFoundException ex ) {
            mLogger.error( "exception during ImportTaskDefinition", ex );
            throw new UnavailableTaskException( fileName.getAbsolutePath(), ex );
        } catch( Exception ex ) {
            mLogger.error( "exception during ImportTaskDefinition", ex );
            throw new UnavailableTaskException( fileName.getAbsolutePath(), ex );
        }
        finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch ( IOException ex ) {
                mLogger.error( "IOException while closing input stream", ex );
            } catch ( Exception ex ) {
                mLogger.error( "Exception while closing input stream", ex );
            }
        }
    }

    /**
     * Builds sample tasks through the classes' testCreateTask helpers, exports the group named
     * name1, then imports testImport01.xml and writes it back out before and after propagating
     * parameters. Errors are logged, not rethrown.
     */
    public static void main( String[] args ) {
        TaskHandle handle = new TaskHandle();
        handle.generate();
        mLogger.info( "task handle created " + " task:" + handle );
        ArrayList<ITask> tasks = new ArrayList<>();
        TaskGroup.testCreateTask( handle, tasks, null, true, "name2"  );
        TaskGroup.testCreateTask( handle, tasks, null, false, "name3"  );
        TaskFilePut.testCreateTask( handle, tasks );
        TaskCmdSSH.testCreateTask( handle, tasks );
        TaskFileGet.testCreateTask( handle, tasks );

        ArrayList<ITask> tasks2 = new ArrayList<>();
        TaskGroup.testCreateTask( handle, tasks2, tasks, false, "name1"  );
        // Relies on the call above having placed a TaskGroup at index 0 of tasks2; otherwise this
        // line throws.
        TaskGroup taskGroup = (TaskGroup) tasks2.get( 0 );
        TaskParameters parameters2 = new TaskParameters();
        parameters2.put( "namep1", "valueparam1" );
        parameters2.put( "namep2", "valueparam2" );
        taskGroup.setParameters( parameters2 );
        ITask ifTask    = TaskFilePut.testCreateTask( handle, tasks );
        ITask thenTask  = TaskCmdSSH.testCreateTask( handle, tasks );
        ITask elseTask  = TaskFileGet.testCreateTask( handle, tasks );

        TaskConditional.testCreateTask( handle, tasks, ifTask, thenTask, elseTask, "conditional task"   );
        try {
            ExportTaskDefinition( taskGroup, new File( "testExport01.xml" )  );

            // Reads testImport01.xml, not the file just written, so that file must already exist
            // in the working directory or the sequence stops here with the error logged.
            ITask imported  = ImportTaskDefinition( new File( "testImport01.xml" ) );
            ExportTaskDefinition( imported, new File( "testReExport01.xml" )  );

            // Exported once before and once after propogateParameters, so the two output files
            // show what propagation changes.
            imported.propogateParameters();
            ExportTaskDefinition( imported, new File( "testReExport01withParam.xml" )  );
            mLogger.trace( imported );
        } catch( IOException ex ) {
            mLogger.error( "error during import export tests", ex );
        }
    }
}
