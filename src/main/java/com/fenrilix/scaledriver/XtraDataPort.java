package com.fenrilix.scaledriver;

import com.fenrilix.data.ValidationException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Class used to "connect" to a scale over the XtraData protocol
 * via a TCP/IP connection.
 */
public class XtraDataPort extends XtraDataPortDriver {
    protected static final Logger mLogger = Logger.getLogger( XtraDataPort.class.getName() );

    // Connect port for XtraData Protocol
    protected static final int dataPortNumber = 3002;
      
    /**
     * These are in seconds and get multiplied by millisInSecond, so 5 s gives 5000 ms for connect,
     * 4 s gives 4000 ms for the banner and 40 s gives 40000 ms for normal reads.
     */
    protected static final int connectTimeoutSeconds = 5;
    protected static final int autoDetectReadTimeoutSeconds = 4;
    protected static final int readTimeoutSeconds = 40;

    protected static final int millisInSecond = 1000;
    
    /**
     * This is never null. close() replaces it with a new unconnected socket, so isOpen() is false
     * after close.
     */
    Socket tcpSocket = new Socket();

    String hostname;

    public XtraDataPort(String hostname, String scaleType, String scaleVersion) throws UnsupportedScaleException
    {
        super(scaleType, scaleVersion);
        
        this.hostname = hostname;
    }

    @Override
    public void close() throws IOException {
        // The wrapped streams are closed first, then the socket.
        super.close();

        if(null != tcpSocket) {
            // Shutting down input or output on an unconnected socket throws, so this is only done
            // while it is open.
            if(isOpen()) {
                tcpSocket.shutdownOutput();
                tcpSocket.shutdownInput();
            }

            tcpSocket.close();
        }

        // TODO: at some point in time we should consider picking up the IP address and
        // keeping it around for future calls to hostname. At that time we can allow
        // null tcpSocket reference...
        tcpSocket = new Socket();
    }

    /**
     * Returns whether the TCP socket is connected.
     *
     * @return true if the socket is connected and not closed
     */
    @Override
    public boolean isOpen() {
        // isConnected() stays true after close(), so isClosed() must also be checked.
        return tcpSocket.isConnected() && !tcpSocket.isClosed();
    }

    @Override
    public void open()
        throws IOException, ValidationException
    {
        if(isOpen()) {
            mLogger.trace("Closing and re-opening socket on hostname=" + hostname);
            close();
        }
       
        // A name that cannot be resolved throws UnknownHostException. When there are several
        // addresses, only the first one is tried.
        InetAddress[] addresses = InetAddress.getAllByName(hostname);
        if(addresses.length > 1) {
            mLogger.info("For hostname=" + hostname + " there was a choice of " + addresses.length + " addresses. " + Arrays.toString(addresses) + " using first address in list.");
        }
        
        SocketAddress endpoint = new InetSocketAddress(addresses[0], dataPortNumber);
        
        tcpSocket = new Socket(); // a socket that failed to connect or was closed cannot be used again
        tcpSocket.setKeepAlive(true);
        tcpSocket.connect(endpoint, connectTimeoutSeconds * millisInSecond);
        
        try {
            mLogger.trace("Created tcp socket on port=" + dataPortNumber + " to hostname=" + hostname + " address=" + addresses[0].getHostAddress());
            setInputStream(tcpSocket.getInputStream());
            setOutputStream(tcpSocket.getOutputStream());
            // The short timeout makes a device that sends no banner fail after about 4 s, instead
            // of 40 s.
            tcpSocket.setSoTimeout(autoDetectReadTimeoutSeconds * millisInSecond);

            // read and validate the banner with the shorter auto-detect timeout
            //TODO: this code is only required until we move to "sub-scale-driver" world
            readBanner();
            checkBanner();
            
            // The longer timeout applies only after the banner has been accepted.
            tcpSocket.setSoTimeout(readTimeoutSeconds * millisInSecond);
        } catch(IOException ex) {
            // On any failure after connecting, the socket is closed so no half-open connection is
            // left behind. The exception is then rethrown unchanged.
            tcpSocket.close();
            throw ex;
        } catch(UnsupportedScaleException ex) {
            tcpSocket.close();
            throw ex;
        }
    }
}
