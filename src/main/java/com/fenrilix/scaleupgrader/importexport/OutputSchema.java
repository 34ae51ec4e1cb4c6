/*
 * Writes XSD files describing InfoXml and the task classes. generateSchema builds a JAXB context
 * from a fixed class list and asks it to generate schemas, and the nested resolver decides where
 * each schema file goes: the working directory, under the name JAXB suggests. Any JAXB or I/O
 * error is logged and reported as false rather than thrown.
 */
package com.fenrilix.scaleupgrader.importexport;

import com.fenrilix.scaleupgrader.remotetasks.TaskCmdSSH;
import com.fenrilix.scaleupgrader.remotetasks.TaskDriverCommand;
import com.fenrilix.scaleupgrader.remotetasks.TaskFileGet;
import com.fenrilix.scaleupgrader.remotetasks.TaskFilePut;
import com.fenrilix.scaleupgrader.remotetasks.TaskPutParameters;
import com.fenrilix.scaleupgrader.remotetasks.TaskRemoteGet;
import com.fenrilix.scaleupgrader.remotetasks.TaskXsFirmwareUpdate;
import com.fenrilix.scaleupgrader.tasks.TaskClearDNS;
import com.fenrilix.scaleupgrader.tasks.TaskCompareParameters;
import com.fenrilix.scaleupgrader.tasks.TaskConditional;
import com.fenrilix.scaleupgrader.tasks.TaskError;
import com.fenrilix.scaleupgrader.tasks.TaskGroup;
import com.fenrilix.scaleupgrader.tasks.TaskImport;
import com.fenrilix.scaleupgrader.tasks.TaskLocalCopyFile;
import com.fenrilix.scaleupgrader.tasks.TaskParameter;
import com.fenrilix.scaleupgrader.tasks.TaskProbe;
import com.fenrilix.scaleupgrader.tasks.TaskValidate;
import com.fenrilix.scaleupgrader.tasks.TaskWait;
import com.fenrilix.scaleupgrader.tasks.TaskWarning;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;

/**
 * Generates an xsd schema for the task classes.
 */
public class OutputSchema
{
    /** logger */
    private static final Logger mLogger = Logger.getLogger( OutputSchema.class
            .getName() );

    /** Writes each schema to a file named after the suggested file name. */
    private static class ScaleUpgraderSchemaOutputResolver extends SchemaOutputResolver
    {
        /**
         * JAXB calls this once per namespace in the generated schema set; the suggested name is
         * used as a path relative to the working directory.
         */
        @Override
        public Result createOutput( String namespaceURI, String suggestedFileName ) throws IOException
        {
            File file = new File( suggestedFileName );
            mLogger.info( "Writing schema file to '" + file.getAbsolutePath() + "'"  );
            StreamResult result = new StreamResult( file );
            // The system ID gives JAXB a location for this schema, which it uses when one
            // generated schema refers to another.
            result.setSystemId( file.toURI().toURL().toString() );
            return result;
        }
    }

    /**
     * Generates the schema definition for the task classes.
     *
     * @return - true: success, false: error occurred
     */
    public static boolean generateSchema()
    {
        // Only these classes and the types they reference are described; a task class left out
        // here is absent from the schema unless a listed class refers to it.
        ArrayList<Class> classes = new ArrayList<Class>();
        classes.add( InfoXml.class );
        classes.add( TaskClearDNS.class );
        classes.add( TaskCmdSSH.class );
        classes.add( TaskCompareParameters.class );
        classes.add( TaskConditional.class );
        classes.add( TaskDriverCommand.class );
        classes.add( TaskError.class );
        classes.add( TaskFileGet.class );
        classes.add( TaskFilePut.class );
        classes.add( TaskGroup.class );
        classes.add( TaskImport.class );
        classes.add( TaskLocalCopyFile.class );
        classes.add( TaskParameter.class );
        classes.add( TaskProbe.class );
        classes.add( TaskPutParameters.class );
        classes.add( TaskRemoteGet.class );
        classes.add( TaskValidate.class );
        classes.add( TaskWait.class );
        classes.add( TaskXsFirmwareUpdate.class );
        classes.add( TaskWarning.class );
        JAXBContext jaxbContext = null;
        try {
            // The one-element array only fixes the element type; with the twenty classes listed,
            // toArray returns a new twenty-element array.
            jaxbContext = JAXBContext.newInstance( classes.toArray( new Class[1]  ) );
        } catch( JAXBException ex ) {
            mLogger.error( "exception while creating JAXB context", ex );
            return false;
        }
        SchemaOutputResolver sor =  new ScaleUpgraderSchemaOutputResolver();
        try {
            // Drives the resolver above for each schema; an I/O failure from the resolver or while
            // writing ends the run with false.
            jaxbContext.generateSchema( sor );
        } catch( IOException ex ) {
            mLogger.error( "exception while generating schema", ex );
            return false;
        }
        return true;
    }

}
