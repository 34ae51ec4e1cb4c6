/*
 * Stand-in for the maker's addition to commons-net (not served by any registry): commons-net's TFTPServer
 * (from its tests jar) that keeps the state of the last transfer of each client address.
 */
package org.apache.commons.net.tftp;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.net.DatagramSocketFactory;

public class MonitoringTFTPServer extends TFTPServer {

    /**
     * A transfer with no packet for this long is reported STUCK.
     */
    static final long STUCK_AFTER_MS = 5000;

    public enum TransferStatusState { RUNNING, STUCK, COMPLETED, FAILED }

    public static class TransferStatus {
        private volatile TransferStatusState state = TransferStatusState.RUNNING;
        private volatile long lastActivity = System.currentTimeMillis();

        public TransferStatusState getState() {
            if (TransferStatusState.RUNNING == state && System.currentTimeMillis() - lastActivity > STUCK_AFTER_MS) {
                return TransferStatusState.STUCK;
            }
            return state;
        }

        void update(TransferStatusState newState) {
            state = newState;
            lastActivity = System.currentTimeMillis();
        }
    }

    private final Map<InetAddress, TransferStatus> states = new ConcurrentHashMap<>();

    public MonitoringTFTPServer(File serverReadDirectory, File serverWriteDirectory, int port, ServerMode mode,
            PrintStream log, PrintStream errorLog) throws IOException {
        super(serverReadDirectory, serverWriteDirectory, port, mode, log, errorLog);
    }

    public TransferStatus getState(InetAddress address) {
        return states.get(address);
    }

    public void clearState(InetAddress address) {
        states.remove(address);
    }

    /**
     * Each transfer gets a TFTP whose socket reports what it sends and receives.
     */
    @Override
    TFTP newTFTP() {
        final TFTP tftp = new TFTP();
        tftp.setDatagramSocketFactory(new DatagramSocketFactory() {
            @Override
            public DatagramSocket createDatagramSocket() throws SocketException {
                return new MonitoringSocket();
            }

            @Override
            public DatagramSocket createDatagramSocket(int port) throws SocketException {
                // The requested port, and the address in the overload below, are ignored, so every
                // transfer socket binds to a free ephemeral port; commons-net's default
                // DatagramSocketFactory binds to the port it is given.
                return createDatagramSocket();
            }

            @Override
            public DatagramSocket createDatagramSocket(int port, InetAddress address) throws SocketException {
                return createDatagramSocket();
            }
        });
        return tftp;
    }

    /**
     * The socket of one transfer. The transfer is complete once the block shorter than a full packet was sent and
     * acknowledged, or was received; it failed on an error packet, or when it ends before that.
     */
    private class MonitoringSocket extends DatagramSocket {
        private TransferStatus status;
        private boolean lastBlockSent;

        MonitoringSocket() throws SocketException {
            super();
        }

        private void track(DatagramPacket datagram, boolean sent) {
            final TFTPPacket packet;
            try {
                packet = TFTPPacket.newTFTPPacket(datagram);
            } catch (TFTPPacketException ex) {
                return;
            }
            if (null == status) {
                status = new TransferStatus();
                states.put(datagram.getAddress(), status);
            }
            TransferStatusState state = TransferStatusState.RUNNING;
            if (packet instanceof TFTPErrorPacket) {
                state = TransferStatusState.FAILED;
            } else if (packet instanceof TFTPDataPacket) {
                final boolean last = ((TFTPDataPacket) packet).getDataLength() < TFTPPacket.SEGMENT_SIZE;
                lastBlockSent = sent && last;
                if (!sent && last) {
                    state = TransferStatusState.COMPLETED;
                }
            } else if (packet instanceof TFTPAckPacket && !sent && lastBlockSent) {
                state = TransferStatusState.COMPLETED;
            }
            if (TransferStatusState.COMPLETED != status.state) {
                status.update(state);
            }
        }

        @Override
        public void send(DatagramPacket datagram) throws IOException {
            track(datagram, true);
            super.send(datagram);
        }

        @Override
        public synchronized void receive(DatagramPacket datagram) throws IOException {
            super.receive(datagram);
            track(datagram, false);
        }

        @Override
        public void close() {
            if (null != status && TransferStatusState.COMPLETED != status.state) {
                status.update(TransferStatusState.FAILED);
            }
            super.close();
        }
    }
}
