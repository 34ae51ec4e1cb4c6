/*
 * Makes sure a TFTP server answers on the loopback address at the default TFTP port, starting an
 * in-process MonitoringTFTPServer when none does, and exposes that server's per-address transfer
 * status. init sets the directories the internal server reads from and writes into, so it has to
 * run before ensureTFTPServerRunning needs to start one. All state is static and shared across the
 * process: checkedIfRunning skips further probes once a server has answered, and shutdown stops
 * the internal server and resets the flag so the next call probes again.
 */
package com.fenrilix.scaledriver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.net.tftp.MonitoringTFTPServer;
import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.apache.commons.net.tftp.TFTPException;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class TFTPServer {
    protected static final Logger mLogger = Logger.getLogger(TFTPServer.class.getName());

    static boolean checkedIfRunning = false;
    static MonitoringTFTPServer tftpServer = null;
    static Object LOCK = new Object();
    static File serverReadDirectory;
    static File serverWriteDirectory;

    public static void init(File _serverReadDirectory, File _serverWriteDirectory){
        serverReadDirectory = _serverReadDirectory;
        serverWriteDirectory = _serverWriteDirectory;
    }
    
    public static void shutdown(){
        if( null != tftpServer ){
            tftpServer.shutdown();
            tftpServer = null;
            checkedIfRunning = false;
        }
    }

    /**
     * Buffers what the server prints and, on each flush, logs the buffered text as one message at
     * the given priority. With autoflush, println's text and its line separator can arrive in
     * separate flushes, so a buffer holding only the separator is dropped.
     */
    private static class LogInterceptor extends ByteArrayOutputStream {
        protected static final Logger mLogger = Logger.getLogger(LogInterceptor.class.getName());
        private final static String lineSeperator = System.lineSeparator();

        Priority logPriority;

        LogInterceptor(Priority logPriority){
            this.logPriority = logPriority;
        }

        @Override
        public void flush() throws IOException {
            if( size() > 0 ){
                String output = new String(toByteArray());
                if (!lineSeperator.equals(output)) {
                    mLogger.log(logPriority, output);
                }
                reset();
                super.flush();
            }
        }
    }

    static void ensureTFTPServerRunning() throws CommandStillExecutingException, IOException {
        // Unsynchronized fast path: once a probe has succeeded, later calls return without
        // touching the network.
        if( checkedIfRunning ){
            return;
        }
        synchronized (TFTPServer.LOCK){
            TFTPClient client = new TFTPClient();
            try{
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                //attempt to detect if a TFTP server is running
                mLogger.trace("Attempting to detect TFTP server.");
                client.open();
                // The probe waits at most 1000 ms for a reply before timing out.
                client.setSoTimeout(1000);
                try {
                    // Requests a file that is not expected to exist: an error reply proves a
                    // server is listening, while a timeout or any other IOException falls through
                    // to the catch that starts the internal server.
                    client.receiveFile( "NON_EXISTANT_FILE", TFTP.ASCII_MODE, baos, "127.0.0.1", TFTP.DEFAULT_PORT);
                } catch (IOException ex) {
                    //an error reply ("Error code ...") means the TFTP server returned a response.
                    if (!String.valueOf(ex.getMessage()).startsWith("Error code")) throw ex;
                    mLogger.debug("TFTPException while determining if TFTP server running message=" + ex.getMessage());
                }
                checkedIfRunning = true;

            } catch (UnknownHostException ex) {
                mLogger.error("Could not connect to loopback interface at 127.0.0.1", ex);
                throw ex;
            } catch( IOException ex){
                //start an internal TFTP server
                if( null == tftpServer){
                    if( null != serverReadDirectory ){
                        serverReadDirectory.mkdirs();
                    }
                    if( null != serverWriteDirectory ){
                        serverWriteDirectory.mkdirs();
                    }
                    mLogger.info("attempting to start internal TFTP server.");
                    tftpServer = new MonitoringTFTPServer(
                            serverReadDirectory, serverWriteDirectory, TFTP.DEFAULT_PORT, org.apache.commons.net.tftp.TFTPServer.ServerMode.GET_AND_PUT,
                            new PrintStream(new LogInterceptor(Priority.DEBUG), true), new PrintStream(new LogInterceptor(Priority.ERROR), true)
                    );

                    // checkedIfRunning stays false, so after waiting the caller's next call probes
                    // again, this time against the new server.
                    throw new CommandStillExecutingException( CommandStillExecutingException.Duration.wait);
                }else{
                    mLogger.error("failed to start internal TFTP server.");
                    throw ex;
                }
            } finally {
                client.close();
            }
        }
    }

    /**
     * Returns null when this class has started no server, for example when an external server
     * answered the probe.
     */
    static MonitoringTFTPServer.TransferStatus getTransferStatus(InetAddress address) {
        if( null == tftpServer ){
            return null;
        }
        return tftpServer.getState(address);
    }

    static void clearTransferStatus(InetAddress address){
        if( null != tftpServer ){
            tftpServer.clearState(address);
        }
    }
}
