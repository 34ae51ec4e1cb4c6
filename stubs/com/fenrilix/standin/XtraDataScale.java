/*
 * Stand-in for the XtraData port (TCP 3002) of an XM, XT or XTB scale, so that the upgrader can be tried and tested
 * on this machine. It sends the banner, then answers each instruction in the MxApi framing: what a write holds is
 * kept per table and key, and comes back on a read. STATUS is 0 on success, 1 when nothing is found, 2 for an
 * action it does not know.
 * Start: java -cp target/scaleupgrader.jar com.fenrilix.standin.XtraDataScale <address> <XM|XT|XTB>
 */
package com.fenrilix.standin;

import com.fenrilix.mxi.component.processingthread.MxApiInputStream;
import com.fenrilix.mxi.component.processingthread.MxApiOutputStream;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.Metadata;
import com.fenrilix.mxi.ws.router.Payload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class XtraDataScale {

    public static final int PORT = 3002;
    public static final String SCALE_VERSION = "4.1.0";
    public static final String SCHEMA_NUMBER = "1.0";

    private final ServerSocket server;
    private final String scaleType;
    private final String firmware;
    private final Map<String, Map<String, Payload>> tables = new ConcurrentHashMap<>();

    public XtraDataScale(String address, String machineType) throws IOException {
        server = new ServerSocket(PORT, 50, InetAddress.getByName(address));
        // the banner reports XT for both XT and XTB scales: the firmware number tells them apart
        scaleType = "XM".equals(machineType) ? "XM" : "XT";
        firmware = "XTB".equals(machineType) ? "ABR30-000413" : "XT".equals(machineType) ? "ABR30-000341" : "ABR20-000100";
        serveEach(server, "XtraDataScale " + address, this::serve);
    }

    public static void main(String[] args) throws IOException {
        new XtraDataScale(args[0], args[1]);
    }

    public void close() throws IOException {
        server.close();
    }

    /**
     * Accepts the connections of a port in a thread of its own, each served in a thread of its own.
     */
    static void serveEach(ServerSocket server, String name, Consumer<Socket> serve) {
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve.accept(socket)).start();
                } catch (IOException ex) {
                    // closed
                }
            }
        }, name).start();
    }

    private static String field(String name, String value) {
        return "<Field name=\"" + name + "\">" + value + "</Field>";
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            OutputStream raw = new BufferedOutputStream(s.getOutputStream());
            MxApiOutputStream out = new MxApiOutputStream(raw);
            MxApiInputStream in = new MxApiInputStream(new BufferedInputStream(s.getInputStream()), false);
            out.print("<Banner>" + field("ScaleType", scaleType) + field("ScaleVersion", SCALE_VERSION)
                    + field("Schema Number", SCHEMA_NUMBER) + field("ModelNumber", scaleType + "-100")
                    + field("FirmwareNumber", firmware) + "</Banner>");
            raw.flush();
            while (true) {
                Instruction instruction = new Instruction();
                in.read(instruction, true);
                answer(instruction, out, raw);
                raw.flush();
            }
        } catch (IOException ex) {
            // the upgrader closed the connection
        }
    }

    private void answer(Instruction instruction, MxApiOutputStream out, OutputStream raw) throws IOException {
        Map<String, Payload> rows = tables.computeIfAbsent(String.valueOf(instruction.getMetadata().getValueString("TABLE_ID")),
                table -> new ConcurrentHashMap<>());
        String action = String.valueOf(instruction.getMetadata().getValueString("ACTION_ID"));
        String key = String.valueOf(instruction.getPayload().getValueString("F1"));
        List<Payload> records = new ArrayList<>();
        String status = "0";
        if (action.startsWith("WRITE")) {
            rows.put(key, instruction.getPayload());
        } else if (action.startsWith("READ") || action.startsWith("DELETE")) {
            Payload row = action.endsWith("ONE") ? rows.get(key) : null;
            records.addAll(action.endsWith("ONE") ? (null == row ? new ArrayList<>() : List.of(row)) : rows.values());
            if (records.isEmpty()) {
                status = "1";
            }
            if (action.startsWith("DELETE") || action.equals("READANDDELETE")) {
                rows.values().removeAll(records);
            }
        } else {
            status = "2";
        }
        Metadata batch = new Metadata();
        batch.set("STATUS", status);
        out.print(batch);
        raw.write(ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(records.size()).array());
        for (Payload record : records) {
            Metadata fields = new Metadata();
            fields.putAll(record);
            out.print(fields);
        }
    }
}
