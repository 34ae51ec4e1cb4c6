/*
 * Opens a TCP link to a scale, probes what the scale is with a short read timeout, and accepts the
 * link only if the detected scale type matches the requested one. open connects to the first
 * resolved address and gives the socket's streams to the inherited driver, which runs the probe
 * commands. Only after a successful probe does open switch to the longer normal read timeout.
 * close leaves a fresh unconnected socket, so open can be called again on the same object.
 */
package com.fenrilix.scaledriver;

import com.fenrilix.data.ValidationException;
import com.fenrilix.scaledriver.XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class XsServicePort extends XsServicePortDriver {
	protected static final Logger mLogger = Logger
			.getLogger(XsServicePort.class.getName());

	/**
	 * Port used whenever the constructor was given port 0.
	 */
	private final static int servicePort = 28822;
	protected final static int connectTimeoutSeconds = 5;
	protected final static int autoDetectReadTimeoutSeconds = 4;
	/**
	 * Timeouts are in seconds and are multiplied by millisInSecond because the socket calls take
	 * milliseconds, e.g. 40 * 1000 = 40000 ms.
	 */
	protected final static int readTimeoutSeconds = 40;
	protected final static int millisInSecond = 1000;

	Socket tcpSocket;

	String hostname;
	int port;

	public XsServicePort(String hostname, int port, String scaleType,
			String scaleVersion) throws UnsupportedScaleException {
		super(scaleType, scaleVersion);
		tcpSocket = new Socket();

		this.hostname = hostname;
		this.port = port;
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (null != tcpSocket) {
			if (isOpen()) {
				tcpSocket.shutdownOutput();
				tcpSocket.shutdownInput();
			}
			tcpSocket.close();
		}
		// A closed socket cannot be reconnected, so a new unconnected one replaces it, and isOpen
		// reports false until the next open.
		tcpSocket = new Socket();
	}

	@Override
	public boolean isOpen() {
		return tcpSocket.isConnected() && (!tcpSocket.isClosed());
	}

	@Override
	public void open() throws IOException, ValidationException {
		mLogger.trace("A1");
		if (isOpen()) {
			mLogger.trace("Closing and re-opening socket on hostname="
					+ hostname);
			close();
		}

		InetAddress[] addresses = InetAddress.getAllByName(hostname);
		if (addresses.length > 1) {
			mLogger.info("For hostname=" + hostname
					+ " there was a choice of " + addresses.length
					+ " addresses. " + Arrays.toString(addresses)
					+ " using first address in list.");
		}
		mLogger.trace("A2 " + addresses[0] + " " + ((port == 0) ? servicePort : port));
		// Port 0 selects servicePort: port 0 gives 28822, while port 5000 stays 5000.
		SocketAddress endpoint = new InetSocketAddress(addresses[0],
				(port == 0) ? servicePort : port);

		// Start by doing some socket connections
		tcpSocket = new Socket(); // a socket that failed to connect or was closed cannot be used again
		tcpSocket.setKeepAlive(true);
		tcpSocket.connect(endpoint, connectTimeoutSeconds * millisInSecond);

		try {
			mLogger.trace("Created tcp socket on port=" + servicePort
					+ " to hostname=" + hostname + " address="
					+ addresses[0].getHostAddress());

			setInputStream(new BufferedInputStream(tcpSocket.getInputStream()));
			setOutputStream(tcpSocket.getOutputStream());

			/*
			 * Read the version information first, with a short timeout, to
			 * find out what kind of scale is on the other end.
			 */
			tcpSocket.setSoTimeout(autoDetectReadTimeoutSeconds
					* millisInSecond);
			String[] values = getPayloadValuesFromBatch(
					runSimpleReadCommand(XSSERIES_SERVICE_PORT_COMMAND.READ_SCALE_APPLICATION_VERSION),
					new String[] { "value", "protocol", "partNumber" });
			// The values come back in the same order as the requested field names: value,
			// protocol, partNumber.
			scaleVersion = values[0];
			scaleSchemaVersion = values[1];
			if (values[2].startsWith("Xs")) {
				// A partNumber starting with "Xs" doesn't identify the scale
				// type, so keep the requested one
				scaleType = requestedScaleType;
			} else {
				scaleType = values[2];
			}
			mLogger.info("hostname=" + hostname + " is scale type=" + scaleType
					+ " version=" + scaleVersion);

			// Reject a scale of a different type than the one requested
			if (!requestedScaleType.equals(scaleType)) {
				throw new UnsupportedScaleException("Unexpected scale type requested="
								+ requestedScaleType + " detected=" + scaleType);
			}

			// The model number is read only when the operating mode is APP; otherwise scaleModel
			// keeps whatever value it already had.
			String value = getPayloadValueFromBatch(runSimpleReadCommand(XSSERIES_SERVICE_PORT_COMMAND.READ_OPERATING_MODE),
					"value");
			if ("APP".equals(value)) {
				scaleModel = getPayloadValueFromBatch(
						runSimpleReadCommand(XSSERIES_SERVICE_PORT_COMMAND.READ_MODEL_NUMBER),
						"value");
			}
			// The long timeout is set only after every probe read has succeeded.
			tcpSocket.setSoTimeout(readTimeoutSeconds * millisInSecond);
		} catch (IOException ex) {
			// Closes the socket on a failed probe so the connection is not left half set up, then
			// rethrows the same exception.
			tcpSocket.close();
			throw ex;
		} catch (UnsupportedScaleException ex) {
			tcpSocket.close();
			throw ex;
		}
	}
}
