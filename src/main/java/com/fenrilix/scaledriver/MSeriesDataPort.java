/*
 * Connects to a scale's data port over TCP and checks, before any command runs, that the scale at
 * the other end is the requested type. open() resolves the host, connects, gives the socket
 * streams to the inherited message-block code, and asks the scale for its version details under a
 * short read timeout. The product, version and protocol strings in the reply fill scaleType,
 * scaleVersion and protocolNumber. If the type does not match, or an IO error occurs after
 * connecting, the socket is closed and the exception is rethrown. close() always leaves a fresh
 * unconnected socket, so open() can be called again after close() or after a failed open().
 */
package com.fenrilix.scaledriver;

import com.fenrilix.data.ValidationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.StringCharacterIterator;
import java.util.Arrays;

import org.apache.log4j.Logger;

 /**
 * Implements basic operations for communicating with M Series or IM scales scale over the M-Series Data port (3001).
 */
public class MSeriesDataPort extends MSeriesDataPortDriver {

    protected static final Logger mLogger = Logger.getLogger(MSeriesDataPort.class.getName());

    protected final static int dataPortNumber = 3001;
    protected final static int connectTimeoutSeconds = 5;
    protected final static int autoDetectReadTimeoutSeconds = 4;
    protected final static int readTimeoutSeconds = 40;

    protected final static int millisInSecond = 1000;

    /**
     * Starts as an unconnected socket, so isOpen() is false until open() succeeds.
     */
    Socket tcpSocket = new Socket();
    String hostname;

    public MSeriesDataPort(String hostname, String requestedScaleType, String requestedScaleVersion) throws UnsupportedScaleException {
        super(requestedScaleType, requestedScaleVersion);
        this.hostname = hostname;
    }

    @Override
    public void close()  throws IOException {
        if (null != tcpSocket) {
            // Both directions are shut down only on a connected, unclosed socket, because
            // shutdownOutput throws on a socket that is not connected.
            if (isOpen()) {
                tcpSocket.shutdownOutput();
                tcpSocket.shutdownInput();
            }
            tcpSocket.close();
        }
        // Putting in a new socket makes isOpen() report false afterwards, and the next open()
        // starts from an unused socket.
        tcpSocket = new Socket();
    }

    @Override
    public boolean isOpen() {
        return tcpSocket.isConnected() && !tcpSocket.isClosed();
    }

    @Override
    public void open() throws IOException, ValidationException {
        // Calling open() on a driver that is already open reconnects instead of failing, and
        // version detection runs again.
        if (isOpen()) {
            mLogger.trace("Closing and re-opening socket on hostname=" + hostname);
            close();
        }

        // Resolve the address - If we get multiple addresses we can only try the first one
        InetAddress addresses[] = InetAddress.getAllByName(hostname);
        if (addresses.length > 1) {
            mLogger.info("For hostname=" + hostname + " there was a choice of " + addresses.length + " addresses. " + Arrays.toString(addresses) + " using first address in list.");
        }
        // Only the first resolved address is tried, so open() fails if that address does not
        // answer, even when another address would.
        SocketAddress endpoint = new InetSocketAddress(addresses[0], dataPortNumber);

        tcpSocket = new Socket(); // a socket that failed to connect or was closed cannot be used again
        tcpSocket.setKeepAlive(true);
        tcpSocket.setTcpNoDelay(true);
        // The connect timeout is 5 * 1000 = 5000 ms; a connect failure leaves open() straight from
        // here.
        tcpSocket.connect(endpoint, connectTimeoutSeconds * millisInSecond);
        try {
            mLogger.trace("Created tcp socket on port=" + dataPortNumber + " to hostname=" + hostname + " address=" + addresses[0].getHostAddress());

            // Open streams to communicate over
            setInputStream(tcpSocket.getInputStream());
            setOutputStream(tcpSocket.getOutputStream());

            // Use a short read timeout while detecting the scale version
            tcpSocket.setSoTimeout(autoDetectReadTimeoutSeconds * millisInSecond);

            // This is the first request on the new connection. It sets protocolNumber, scaleType
            // and scaleVersion, and throws UnsupportedScaleException when the detected type
            // differs from the requested one.
            getVersionDetails();

            // restore real timeout again
            tcpSocket.setSoTimeout(readTimeoutSeconds * millisInSecond);

        } catch (IOException ex) {
            // Closing here makes isOpen() false after detection fails, even though the connect
            // itself succeeded.
            tcpSocket.close();
            throw ex;
        } catch (UnsupportedScaleException ex) {
            tcpSocket.close();
            throw ex;
        }
    }

    private void getVersionDetails() throws IOException, UnsupportedScaleException {
        // Sends VERSION_DETAILS with command version 0 and no payload. The reply holds five
        // null-terminated ASCII fields in a fixed order, and skipNulls removes any extra nulls
        // after each field.
        ByteArrayOutputStream data = sendAndReceiveCommand(MSeriesProtocol.COMMAND.VERSION_DETAILS, MSeriesProtocol.ACTION.REQUEST, (short)0, null);
        ByteArrayInputStream bais = new ByteArrayInputStream(data.toByteArray());
        String product = readNextNullTerminatedString(bais); skipNulls(bais);
        String version = readNextNullTerminatedString(bais); skipNulls(bais);
        String dateTime = readNextNullTerminatedString(bais); skipNulls(bais);
        String firmware = readNextNullTerminatedString(bais); skipNulls(bais);
        String protocol = readNextNullTerminatedString(bais); skipNulls(bais);

        mLogger.info("detected scale Product=" + product + " Version=" + version + " DateTime=" + dateTime + " Firmware=" + firmware + " Protocol=" + protocol);
        protocolNumber = getProtocol(protocol); // before the type check, which sets 7300 for a scale emulating an XM
        scaleType = getMachineTypeFromVersionCheck(product, firmware);
        scaleVersion = getVersion(version);

        // A version mismatch is only logged; only a type mismatch stops open().
        if (null != requestedScaleVersion && !scaleVersion.equals(requestedScaleVersion)) {
            mLogger.info("Expected scale version='" + requestedScaleVersion + "' detected scale version='" + scaleVersion + "'");
        }
        mLogger.info("Expected scale type='" + requestedScaleType + "' detected scale type='" + scaleType + "'");
        // The constructor accepts only M, M2 and IM requests, so a detected 'XS Series', 'SD
        // Series', 'GM Series' or 'unknown scale' always fails this check.
        if (!scaleType.equals(requestedScaleType)) {
            String message = "Expected scale type='" + requestedScaleType + "' detected scale type='" + scaleType + "'";
            mLogger.error(message);
            throw new UnsupportedScaleException(message);
        }
    }

    /**
     * Maps the product and firmware strings to a scale type name by case-insensitive prefix,
     * treating null as empty. For example, product 'M Series Scale' with firmware '773' gives 'M2
     * Series', and an unrecognised product gives 'unknown scale'.
     */
    private String getMachineTypeFromVersionCheck(String product, String firmware) {
        String result = "";
        if (null == product) product = "";
        if (null == firmware) firmware = "";
        product = product.toLowerCase();
        firmware = firmware.toLowerCase();
        if (!product.startsWith("m series scale")) {
            if (!product.startsWith("gm family scale")) {
                result = "unknown scale";
            } else {
                // IM scales store mosaic in firmware version string
                if (firmware.startsWith("mosaic im")) {
                    result = "IM Series";
                }
                else if (firmware.startsWith("hobart sd")) result = "SD Series";
                else result = "GM Series";
            }
        } else {
            // Decode the M-Series attached scale type from the firmware string
            if (firmware.startsWith("xm emulating")) {
                protocolNumber = 7300;
                result = "M Series";
            }
            else if (firmware.startsWith("xs series")) {
                result = "XS Series";
            } else if (firmware.startsWith("773")) {
                result = "M2 Series";
            } else {
                result = "M Series";
            }
        }
        return result;
    }

    private static String getVersion(String version) throws UnsupportedScaleException {
        if (null != version && version.toLowerCase().startsWith("app. v")) {
            String result = version.substring(6);
            // ensure there are 3 dotted sub-sections
            StringCharacterIterator iter = new StringCharacterIterator(result);
            char ch;
            int dotCount = 0;
            while (StringCharacterIterator.DONE != (ch = iter.next())) {
                if ('.' == ch) ++dotCount;
            }
            for (int i= dotCount; i < 3; ++i) {
                result += ".0";
            }
            return result;
        } else {
            throw new UnsupportedScaleException("Can't detect scale version from string=" + version);
        }
    }

    /**
     * Parses everything after the ninth character as a decimal short, so 'Protocol 12' gives 12. A
     * string without the case-insensitive 'protocol' prefix throws UnsupportedScaleException.
     */
    private static short getProtocol(String protocol) throws UnsupportedScaleException {
        if (null != protocol && protocol.toLowerCase().startsWith("protocol")) {
            return Short.parseShort(protocol.substring(9));
        } else {
            throw new UnsupportedScaleException("Can't detect scale protocol from string=" + protocol);
        }
    }
}
