/*
 * Stand-in for an M, M2 or IM scale, so that the upgrader can be tried and tested on this machine: its service port
 * (TCP 28671, ASCII commands such as ":CONNECT:", replies in CRLF lines, files by TFTP through the upgrader's TFTP
 * server on 127.0.0.1:69) and its data port (TCP 3001, the VERSION_DETAILS command of the M-series block protocol).
 * It keeps what the write commands send and answers the reads from it. In remote mode (REMOTEENTER) it sends a DISPFRAME
 * frame of its display after each key; SENDLABELBMP, SENDRECEIPTBMP and (M2, IM) SENDDSPBMP send a file it fetched as a bitmap.
 * Start: java -cp target/scaleupgrader.jar com.fenrilix.standin.MSeriesScale <address> <M|M2|IM>
 */
package com.fenrilix.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

public class MSeriesScale {

    public static final int SERVICE_PORT = 28671;
    public static final int DATA_PORT = 3001;
    public static final String VERSION = "1.2.3";
    /** Commands the scale takes without a reply. */
    static final List<String> WRITE_ONLY = Arrays.asList("BLEEP", "KEYPRESS", "KEYRELEASE", "REMOTEENTER", "REMOTELEAVE",
            "WTCHANGE", "DOAUTOCONF", "EXTRADEBUG", "NOEXTRADEBUG", "SENDLABELBMP", "SENDRECEIPTBMP");

    private final InetAddress address;
    private final String machineType;
    private final ServerSocket servicePort;
    private final ServerSocket dataPort;
    /** What the write commands sent: the configuration, the date and time, the files fetched by TFTP. */
    public final Map<String, String> held = new ConcurrentHashMap<>();

    public MSeriesScale(String address, String machineType) throws IOException {
        this.address = InetAddress.getByName(address);
        this.machineType = machineType;
        held.put("MOSCONFIG", "1:BANK1:BANK2:BANK3:BANK4");
        servicePort = new ServerSocket(SERVICE_PORT, 50, this.address);
        dataPort = new ServerSocket(DATA_PORT, 50, this.address);
        XtraDataScale.serveEach(servicePort, "MSeriesScale " + address + ":" + SERVICE_PORT, socket -> serve(socket, true));
        XtraDataScale.serveEach(dataPort, "MSeriesScale " + address + ":" + DATA_PORT, socket -> serve(socket, false));
    }

    public static void main(String[] args) throws IOException {
        new MSeriesScale(args[0], args[1]);
    }

    public void close() throws IOException {
        servicePort.close();
        dataPort.close();
    }

    private void serve(Socket socket, boolean service) {
        try (Socket s = socket) {
            if (service) {
                serviceCommands(s.getInputStream(), s.getOutputStream());
            } else {
                dataCommands(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
            }
        } catch (IOException ex) {
            // the upgrader closed the connection
        }
    }

    /**
     * Commands come without a terminator: one command is what arrives before a pause.
     */
    private void serviceCommands(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        while (true) {
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            do {
                int count = in.read(buffer);
                if (count < 0) {
                    return;
                }
                command.write(buffer, 0, count);
                sleep(10);
            } while (in.available() > 0);
            String text = command.toString("US-ASCII");
            String name = text.replaceAll("^:([^:]*):.*$", "$1");
            String value = text.substring(Math.min(text.length(), name.length() + 2));
            String reply = answer(name, value);
            out.write(null != reply ? (reply + "\r\n").getBytes(StandardCharsets.US_ASCII) : sentByItself(name, value));
            out.flush();
            if ("CLOSE".equals(name)) {
                return;
            }
        }
    }

    private String answer(String name, String value) {
        switch (name) {
            case "CONNECT":
                return ":CONNECTED:";
            case "CLOSE":
                return ":CLOSED:";
            case "ENQBOOT":
                return "Firmware ABR50 " + ("IM".equals(machineType) ? " IM " : "M series") + "\r\nAPP. v" + VERSION + " \r\n"
                        + "Ethernet MAC Address [00:50:C2:00:00:0" + address.getAddress()[3] + "]\r\nMachine type is " + machineType;
            case "WHICHEXE":
                return ":WIDEEXE:";
            case "MOSCONFIGGET":
                return ":MOS_CONFIG:" + held.get("MOSCONFIG") + ":";
            case "MOSSETCONFIG":
            case "DATETIME":
                held.put("MOSSETCONFIG".equals(name) ? "MOSCONFIG" : name, value);
                return ":" + name + ":OK:";
            case "FILENAME":
            case "ATODFILE":
                return tftp(name, value);
            case "SENDDSPBMP":
                return "M".equals(machineType) ? ":" + name + ": not recognised" : null;
            default:
                if (WRITE_ONLY.contains(name)) {
                    held.put(name, value);
                    return null;
                }
                return ":" + name + ": not recognised";
        }
    }

    /**
     * What the scale sends later on its own, after a command it does not reply to: DISPFRAME frames in remote mode, and
     * a held file as a bitmap in numbered blocks (block 0 holds the byte count; each block has an ASCII preamble ":NAME:nnnn:").
     */
    private byte[] sentByItself(String name, String value) {
        if ("REMOTEENTER".equals(name) || "KEYPRESS".equals(name) && held.containsKey("REMOTE")) {
            held.put("REMOTE", "REMOTEENTER".equals(name) ? "" : held.get("REMOTE") + value);
            return String.format("%-85.85s", ":DISPFRAME:" + machineType + " " + held.get("REMOTE")).getBytes(StandardCharsets.US_ASCII);
        }
        if ("REMOTELEAVE".equals(name)) {
            held.remove("REMOTE");
        }
        String file = held.get(value);
        if (!name.startsWith("SEND") || !name.endsWith("BMP") || null == file) {
            return new byte[0];
        }
        byte[] bitmap = file.getBytes(StandardCharsets.ISO_8859_1);
        String command = name.substring(4);
        boolean display = "DSPBMP".equals(command);
        // an IM's display bitmap is twice the byte count it announces
        int count = display && "IM".equals(machineType) ? bitmap.length / 2 : bitmap.length;
        ByteBuffer sent = ByteBuffer.allocate(2 * bitmap.length + 1024);
        if (display) {
            sent.put(String.format("%-85.85s", ":DSPBMP:00:" + value).getBytes(StandardCharsets.US_ASCII)).putInt(count);
        } else {
            sent.put((":" + command + ":0000:").getBytes(StandardCharsets.US_ASCII)).putInt(count).putInt(count / 56).put((byte) 0);
        }
        // as many blocks as the bitmap fills, display blocks doubled on an IM
        int blockSize = display ? 512 : 560;
        int blocks = (count + blockSize - 1) / blockSize * (display && "IM".equals(machineType) ? 2 : 1);
        int total = display && "IM".equals(machineType) ? 2 * count : count;
        for (int block = 1; block <= blocks; block++) {
            int start = Math.min(total, (block - 1) * blockSize);
            sent.put(String.format(":" + command + (display ? ":%02d:" : ":%04d:"), block).getBytes(StandardCharsets.US_ASCII));
            sent.put(bitmap, start, Math.min(blockSize, total - start));
        }
        return Arrays.copyOf(sent.array(), sent.position());
    }

    /**
     * FILENAME fetches the named file from the upgrader's TFTP server, ATODFILE uploads the A/D file to it.
     */
    private String tftp(String name, String fileName) {
        TFTPClient client = new TFTPClient();
        try {
            client.open(0, address);
            if ("FILENAME".equals(name)) {
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                client.receiveFile(fileName, TFTP.BINARY_MODE, file, "127.0.0.1");
                held.put("FILENAME", fileName);
                held.put(fileName, file.toString("ISO-8859-1"));
            } else {
                byte[] data = ("A/D readings of " + address.getHostAddress() + "\n").getBytes(StandardCharsets.US_ASCII);
                client.sendFile("atod-" + address.getHostAddress() + ".dat", TFTP.BINARY_MODE,
                        new java.io.ByteArrayInputStream(data), "127.0.0.1");
            }
            return ":TFTP_STATUS_OK:";
        } catch (IOException ex) {
            return ":TFTP_STATUS_ERROR:" + ex.getMessage();
        } finally {
            client.close();
        }
    }

    /**
     * The data port: a 51 byte block header (30 byte control block, 21 byte data header), then the data.
     * VERSION_DETAILS (command 59) is answered; any other command gets an error status.
     */
    private void dataCommands(DataInputStream in, DataOutputStream out) throws IOException {
        while (true) {
            byte[] header = new byte[51];
            in.readFully(header);
            int length = ((header[32] & 0xFF) << 8) | (header[33] & 0xFF);
            in.skipBytes(length - 19);
            int command = ((header[39] & 0xFF) << 8) | (header[40] & 0xFF);
            byte[] data = new byte[0];
            short status = -1108;
            if (59 == command) {
                String firmware = "M2".equals(machineType) ? "773 M2" : "IM".equals(machineType) ? "Mosaic IM 2" : "ABR50";
                String product = "IM".equals(machineType) ? "GM Family Scale" : "M Series Scale";
                data = (product + "\0APP. v" + VERSION + "\0" + "01/01/2026 00:00\0" + firmware + "\0Protocol 7300\0")
                        .getBytes(StandardCharsets.US_ASCII);
                status = 0;
            }
            // the reply echoes sequence, block and command version; length counts the 19 bytes after the version
            header[32] = (byte) ((19 + data.length) >> 8);
            header[33] = (byte) (19 + data.length);
            header[37] = 1;
            header[42] = (byte) (status >> 8);
            header[43] = (byte) status;
            header[45] = 1;
            out.write(header);
            out.write(data);
            out.flush();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
