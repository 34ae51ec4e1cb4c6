/*
 * Stand-in for an XS scale's service port (TCP 28822), so that the upgrader can be tried and tested on this machine.
 * Every message is a frame STX, command number (3 digits), ",field..." and ETX, passed through the same Crypt as
 * the driver's, restarted for each message. Writes are kept and reads answered from them; LOAD_CELL_TEST and
 * READ_DIAGNOSTIC_LOG push several replies; a firmware update takes the raw file after LOADFILE.
 * Start: java -cp target/scaleupgrader.jar com.fenrilix.standin.XsScale <address>
 */
package com.fenrilix.standin;

import com.fenrilix.scaledriver.StringCommand;
import com.fenrilix.scaledriver.XsServicePortCommand;
import com.fenrilix.scaledriver.XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XsScale {

    public static final int PORT = 28822;
    public static final String VERSION = "2.0.1";
    /** The firmware file types the scale takes. */
    static final List<String> FILE_TYPES = Arrays.asList("APP", "BOOT");

    private final ServerSocket server;
    /** What the write commands sent, by command name without its READ_/WRITE_ prefix; the last firmware received. */
    public final Map<String, String> held = new ConcurrentHashMap<>();

    public XsScale(String address) throws IOException {
        held.put("SCALE_APPLICATION_VERSION", VERSION + ",5,XsPN-100");
        held.put("OPERATING_MODE", "APP");
        held.put("MODEL_NUMBER", "XS-300");
        server = new ServerSocket(PORT, 50, InetAddress.getByName(address));
        XtraDataScale.serveEach(server, "XsScale " + address, this::serve);
    }

    public static void main(String[] args) throws IOException {
        new XsScale(args[0]);
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String frame = readFrame(in);
                int number = Integer.parseInt(frame.substring(1, 4));
                String fields = frame.substring(4, frame.length() - 1).replaceFirst("^,", "");
                XSSERIES_SERVICE_PORT_COMMAND command = XSSERIES_SERVICE_PORT_COMMAND.getCommand(number);
                answer(command, fields, in, out);
            }
        } catch (IOException ex) {
            // the upgrader closed the connection
        }
    }

    private static String readFrame(InputStream in) throws IOException {
        XsServicePortCommand.Crypt crypt = new XsServicePortCommand.Crypt();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int value;
        do {
            value = in.read();
            if (value < 0) {
                throw new EOFException();
            }
            value = crypt.crypt((byte) value);
            frame.write(value);
        } while (3 != value);
        return frame.toString("ISO-8859-1");
    }

    private static void send(OutputStream out, XSSERIES_SERVICE_PORT_COMMAND command, String fields) throws IOException {
        byte[] frame = String.format("\002%03d,%s\003", command.getCommandNumber(), fields).getBytes(StandardCharsets.ISO_8859_1);
        new XsServicePortCommand.Crypt().inPlaceCryptBuffer(frame, 0, frame.length);
        out.write(frame);
        out.flush();
    }

    private void answer(XSSERIES_SERVICE_PORT_COMMAND command, String fields, InputStream in, OutputStream out) throws IOException {
        String name = command.getNameWithoutPrefix();
        switch (command) {
            case LOAD_CELL_TEST:
                send(out, command, "CALCULATING,");
                send(out, command, "CALCULATING,");
                send(out, command, "DONE," + held.getOrDefault("TARE", "0"));
                return;
            case READ_DIAGNOSTIC_LOG:
                String[] lines = {"boot", "weighing", "idle"};
                for (int i = 0; i < lines.length; i++) {
                    send(out, command, (i + 1) + "," + lines.length + "," + lines[i]);
                }
                return;
            case WRITE_FIRMWARE_UPDATE:
                String[] file = fields.split(",");
                if (!FILE_TYPES.contains(file[0])) {
                    send(out, command, "ERR file type " + file[0]);
                    return;
                }
                send(out, command, "LOADFILE");
                // the file itself comes raw, without the cipher
                byte[] firmware = new byte[Integer.parseInt(file[1])];
                new DataInputStream(in).readFully(firmware);
                held.put("FIRMWARE", new String(firmware, StandardCharsets.ISO_8859_1));
                return;
            case READ_FIRMWARE_UPDATE:
                send(out, command, held.containsKey("FIRMWARE") ? "UPDATE SUCCESSFUL" : "ERR no update");
                return;
            default:
                if (null == command.getOutputPattern()) {
                    held.put(name, fields);
                } else if (StringCommand.DIRECTION.Write == command.getDirection()) {
                    held.put(name, fields);
                    send(out, command, "OK");
                } else {
                    send(out, command, held.containsKey(name) ? held.get(name) : "ERR " + name + " not set");
                }
        }
    }
}
