package com.fenrilix.scaleupgrader.importexport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * This class is used to unzip files
 */
public class Zip
{
    /** logger */
    private static final Logger mLogger = Logger.getLogger( Zip.class.getName() );

    /**Default input and output buffer size. */
    public static final int BUFFER_SIZE = 4096;

    /**
     * Given the name of a zip file, scan it looking for entries / extracting them.
     * @param srcDirectory  - the directory where the zip file is located
     * @param srcFile       - the filename (pathname relative or absolute OK)
     * @param destDirectory - the directory where the extracted file is to be placed.
     * @return              - true: success, false: failure.
     */
    public static boolean unzipFiles( String srcDirectory, String srcFile, String destDirectory )
    {
        if( null == srcDirectory ) {
            mLogger.error( "null source directory" );
            return false;
        }
        if( null == srcFile ) {
            mLogger.error( "null source file" );
            return false;
        }
        if( null == destDirectory ) {
            mLogger.error( "null destination directory" );
            return false;
        }
        // The null checks come first, so equals is never called on null.
        if( srcDirectory.equals( "" ) ) {
            mLogger.error( "empty source directory" );
            return false;
        }
        if( srcFile.equals( "" ) ) {
            mLogger.error( "empty source file" );
            return false;
        }
        if( destDirectory.equals( "" ) ) {
            mLogger.error( "empty destination directory" );
            return false;
        }
        try {
            File sourceFile = new File( srcDirectory + File.separator + srcFile );
            File destinationDirectory = new File( destDirectory );

            return unzipFiles( sourceFile, destinationDirectory );
        } catch( Exception e ) {
            mLogger.error( "Exception while creating file handle", e );
            return false;
        }
    }

    /**
     * Given a file handle of a zip file, scan it looking for entries / extracting them.
     * @param sourceFile    - Source zip file
     * @param destinationDirectory - destination directory for the extracted files.
     * @return true: success, false: failure;
     */
    public static boolean unzipFiles( File sourceFile, File destinationDirectory )
    {
        String outputFilename = "";
        try {
            // getAbsoluteFile gives a bare relative filename a parent, so getParentFile does not
            // return null here.
            if( !sourceFile.getAbsoluteFile().getParentFile().exists() ) {
                mLogger.error( "source directory does not exist" );
                return false;
            }
            if( !sourceFile.exists() ) {
                mLogger.error( "source file does not exist" );
                return false;
            }
            // A missing destination is created; failure is reported only when it is absent and
            // mkdirs fails.
            if( !destinationDirectory.exists() && !destinationDirectory.mkdirs() ) {
                mLogger.error( "destination directory does not exist" );
                return false;
            }
            BufferedOutputStream dest = null;
            FileInputStream fis = new FileInputStream( sourceFile );
            ZipInputStream zis = new ZipInputStream( new BufferedInputStream( fis ) );
            ZipEntry entry = null;
            while( ( entry = zis.getNextEntry() ) != null ) {
                // The entry name is appended to the absolute destination path, and the canonical
                // check below resolves any ".." parts before comparing.
                outputFilename = destinationDirectory.getAbsolutePath() + File.separator + entry.getName();
                // skip entries that would be written outside the destination directory
                if( !new File( outputFilename ).getCanonicalPath().startsWith(
                        destinationDirectory.getCanonicalPath() + File.separator ) ) {
                    mLogger.error( "skipping zip entry outside destination directory: " + entry.getName() );
                    continue;
                }
                if( entry.isDirectory() ) {
                    createDirIfNeeded( destinationDirectory.getAbsolutePath(), entry );
                    continue;
                }
                mLogger.info( "Extracting file: " + entry.getName() );
                // Parent directories are created before the output stream is opened, because a
                // file entry may arrive without a separate directory entry for its folder.
                createDirIfNeeded( destinationDirectory.getAbsolutePath(), entry );
                byte data[] = new byte[ BUFFER_SIZE ];
                FileOutputStream fos = new FileOutputStream( outputFilename );
                dest = new BufferedOutputStream( fos, BUFFER_SIZE );
                int count;
                // read returns -1 at the end of the current entry, not the whole archive. Only
                // count bytes are written, since the last chunk is usually shorter than the
                // buffer.
                while( ( count = zis.read( data, 0, BUFFER_SIZE ) ) != -1 ) {
                    dest.write( data, 0, count );
                }
                dest.flush();
                // Each output file is closed before moving on, so only one entry is open at a
                // time.
                dest.close();
            }
            zis.close();
        } catch( Exception e ) {
            // outputFilename stays empty if the failure happens before the first entry is read.
            mLogger.error( "Exception while extracting from zip file. " +
                    "Current file='" + outputFilename+ "'", e );
            return false;
        }
        return true;
    }

    /**
     *  Zip contains entries that are both directories and files.  Create any directories that do not exist.
     *  <p>
     *  Note: entry.getName() may contain directory and filename.
     */
    private static void createDirIfNeeded( String destDirectory, ZipEntry entry  ){
        String name =entry.getName();
        if( name.contains( "/" )) {
            mLogger.debug( "about to create directory ='" + name + "'" );
            // Zip entry names always use "/", whatever the platform. For "a/b/c.txt" this yields
            // "a/b"; for a directory entry "a/b/" it yields "a/b" as well.
            int index = name.lastIndexOf( "/" );
            String dirSequence = name.substring( 0, index );
            File newDirs = new File( destDirectory + File.separator + dirSequence );
            newDirs.mkdirs();
        }
    }
}
