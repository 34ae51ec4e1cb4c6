package com.fenrilix.scaledriver;

import com.fenrilix.data.ValidationException;
import com.fenrilix.mxi.ws.router.Record;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.scaledriver.MSeriesServicePortCommand.MSERIES_SERVICE_PORT_COMMAND;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

public class MSeriesServicePort extends MSeriesServicePortDriver 
        {


    protected static final    int servicePortNumber = 28671;
    protected static final    int connectTimeoutSeconds = 5;
    protected static final    int autoDetectReadTimeoutSeconds = 4;
    protected static final    int readTimeoutSeconds = 4;

    Socket tcpSocket = new Socket();
    String hostname;


    public MSeriesServicePort(String hostname, String scaleType, String scaleVersion) throws UnsupportedScaleException {
        super(scaleType, scaleVersion);
        this.hostname = hostname;
    }


    @Override
    protected InetAddress getInetAddress() {
        return tcpSocket.getInetAddress();
    }

    /**
     * Opens the tcp socket.
     * Performs the connect command and verifies that the
     * port is connected to the correct type of machine.
     *
     * @throws com.fenrilix.data.ValidationException
     * @throws IOException
     */
    @Override
    public void open() throws ValidationException, IOException {
        // Re-opening sends CLOSE on the old connection before a new socket is made.
        if(this.isOpen()) {
            mLogger.trace("Closing and re-opening socket on hostname="+this.hostname);
            this.close();
        }
        // Reset so that a failed detection cannot leave the type from an earlier connection in
        // place.
        this.scaleType = "unknown";

        InetAddress[] addresses   = InetAddress.getAllByName(hostname);

        if(addresses.length > 1) {
            mLogger.info("For hostname="+this.hostname+
                    " there was a choice of "+addresses.length+" addresses. "+
                    Arrays.toString(addresses)+
                    " using first address in list.");
        }

        // Only the first resolved address is tried. The others are never used as a fallback.
        SocketAddress endpoint = new InetSocketAddress(addresses[0], servicePortNumber);

        tcpSocket = new Socket(); // a socket that failed to connect or was closed cannot be used again
        tcpSocket.setKeepAlive(true);
        tcpSocket.setTcpNoDelay(true);
        // The timeouts are in seconds and are converted to milliseconds here. For example, 5
        // becomes 5000 ms.
        tcpSocket.connect(endpoint, connectTimeoutSeconds*millisInSecond);

        try {
            mLogger.trace("Created tcp socket on port="+servicePortNumber+" to hostname="+this.hostname +" address="+
                    addresses[0].getHostAddress());

            inputStream = tcpSocket.getInputStream();
            outputStream = tcpSocket.getOutputStream();

            // Set read timeout while looking for physically connected type.
            tcpSocket.setSoTimeout(autoDetectReadTimeoutSeconds*millisInSecond);


            runSimpleWriteCommand(MSERIES_SERVICE_PORT_COMMAND.CONNECT, true, null);
            // Use single iteration of the loop to handle the two main responses from the ENQBOOT command.
            ResponseBatch responseBatchEnq = this.runSimpleReadCommand(MSERIES_SERVICE_PORT_COMMAND.ENQBOOT, true);
            // Records are read in order and a later record wins, so a "machineType" of M2 turns a
            // "type" of "M series" into "M2 Series". If no record carries "type" or "machineType",
            // scaleType stays "unknown" and the check below rejects the scale.
            for(Record response: responseBatchEnq.getRecords()) {
                // First response from M gives "type=" which may be type=M series.
                // First response from M2 gives "type=" which may be type=" IM ".
                // Second response gives "version=M0016" or (M2)"version=IM1003".
                if(response.getPayload().containsKey("type")) {
                    String type = response.getPayload().getValueString("type");

                    // The comparison is exact and case-sensitive, including the surrounding spaces
                    // in " IM ".
                    if ("M series".equals(type)) {

                        this.scaleType = "M Series";
                    }
                    else if (" IM ".equals(type)) {
                        this.scaleType = "IM Series";
                    }
                    else {
                        String message = "Expected scale type='"+this.requestedScaleType+"' detected scale type='"+type+"'";
                        mLogger.error(message);
                        throw new UnsupportedScaleException(message);
                    }
                }
                if(response.getPayload().containsKey("version")) {
                    this.scaleVersion = response.getPayload().getValueString("version");

                    mLogger.info("hostname="+this.hostname+" is scale type="+this.scaleType+
                            " version="+this.scaleVersion);
                }
                // This is checked after "type" within the same record, so it overrides that
                // result.
                if(response.getPayload().containsKey("machineType")) {
                    // Note the "type" record might be more reliable.
                    String machineType = response.getPayload().getValueString("machineType");
                    if(machineType.startsWith("M2")) {
                        this.scaleType = "M2 Series";
                    }
                    else if(machineType.startsWith("IM")) {
                        this.scaleType = "IM Series";
                    }
                }
                if(response.getPayload().containsKey("mac")) {

                    this.macAddress = response.getPayload().getValueString("mac");

                    mLogger.trace("hostname="+this.hostname+" has mac address="+this.macAddress);
                }
            }

            // Every type except IM Series is held to a single read iteration.
            if(!"IM Series".equals(this.scaleType)) {
                // Only the IM series needs extra reads to clear buffered responses.
                this.readIterations = 1;
            }

            if(!this.scaleType.equals(this.requestedScaleType)) {
                String message = "Expected scale type='"+this.requestedScaleType+"' detected scale type='"+this.scaleType+"'";
                mLogger.error(message);

                throw new UnsupportedScaleException(message);
            }

            // A version mismatch or missing version is only logged and never rejected. A null
            // requested version accepts any detected version.
            if(null==this.scaleVersion ||
               (null != this.requestedScaleVersion && !this.scaleVersion.equals(this.requestedScaleVersion))) {
                mLogger.info("Expected scale version='"+this.requestedScaleVersion+
                        "' detected scale version='"+this.scaleVersion+"'");


            }

            // Set the normal read timeout.
            tcpSocket.setSoTimeout(readTimeoutSeconds*millisInSecond);
        } catch(IOException ex) {
            // Closing here makes isOpen() false, so a failed detection never leaves a half-open
            // port.
            tcpSocket.close();
            throw ex;
        }
        catch (ValidationException ex) {
            tcpSocket.close();
            throw (ex);
        }
    }



    /**
     * Returns true if the tcp connection is open.
     * Note that the connection may be invalid even though this returns true.
     */
    @Override
    public boolean isOpen() {
        // isConnected() stays true after the socket is closed, so isClosed() must also be checked.
        return tcpSocket.isConnected() && !tcpSocket.isClosed();
    }

    /**
     * Closes a connection that was previously opened. Does nothing if
     * the connection is not open.
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
        close(true);
    }

    @Override
    protected void close(boolean sendCloseCommand) throws IOException {
        // Failures while sending CLOSE are only logged, and the socket is still shut down and
        // closed.
        if(this.isOpen()) {
            if(sendCloseCommand) {
                try {
                    runSimpleWriteCommand(MSERIES_SERVICE_PORT_COMMAND.CLOSE, true, null);
                } catch (IOException ex) {
                    mLogger.error("Error while attempting to close connection to hostname=" + this.hostname, ex);
                } catch (ValidationException ex) {
                    mLogger.error("unexpected exception while closing connection:", ex);
                }
            }

            // Check again in case it was closed while we were sending the CLOSE command.
            if(this.isOpen()) {
                // Shut down both directions before close so the peer sees an orderly end of
                // stream.
                tcpSocket.shutdownOutput();
                tcpSocket.shutdownInput();
            }
        }
        if(null != tcpSocket) {
            tcpSocket.close();
        }
        // A fresh unconnected socket makes isOpen() false and getInetAddress() return null until
        // the next open().
        tcpSocket = new Socket();
    }

}
