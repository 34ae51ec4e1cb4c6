/*
 * Drives M Series, M2 Series and IM Series scales over a byte stream using ASCII command strings,
 * turning each Instruction into a command and parsing the reply into a ResponseBatch. Per-command
 * state carries the selected command and its parsed reply across the steps. isSendExpected picks
 * the command, packInstruction formats it, sendInstruction throttles and writes it, readResponse
 * reads and parses the reply, and unpackResponse hands the stored batch back. Commands that need
 * TFTP wait on the shared TFTP server's transfer status, and asynchronous bitmap commands are
 * reassembled from numbered binary blocks. Subclasses supply the streams, the scale's address and
 * closing.
 */
package com.fenrilix.scaledriver;

import com.fenrilix.data.ValidationException;
import com.fenrilix.mxi.ws.router.Batch;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.Record;
import com.fenrilix.mxi.ws.router.Response;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.ValueBinary;
import com.fenrilix.mxi.ws.router.ValueLong;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.tftp.MonitoringTFTPServer;
import org.apache.log4j.Logger;

/**
 * Subclasses must set inputStream and outputStream before any command runs, because every read and
 * write here goes through them without a null check.
 */
abstract class MSeriesServicePortDriver extends ScaleDriverBase {
    protected static final Logger mLogger = Logger.getLogger(MSeriesServicePortDriver.class.getName());
    protected static final String M_SCALE_TYPE_PREFIX = "M";
    public static final String M_SCALE_TYPE_NAME = "M Series";
    protected static final String M2_SCALE_TYPE_PREFIX = "M2";
    public static final String M2_SCALE_TYPE_NAME = "M2 Series";
    protected static final String IM_SCALE_TYPE_PREFIX = "IM";
    public static final String IM_SCALE_TYPE_NAME = "IM Series";
    public static final Charset scaleEncoding = StandardCharsets.US_ASCII;
    /**
     * The initial wait in readFullyFromStream sleeps this long up to readIterations times while
     * nothing is available, and it sleeps this long again after each drain to catch trailing
     * bytes.
     */
    private static final int READ_NO_MORE_DATA_DELAY_MS = 250; //default is how long to read without more data arriving before declaring end of transmission
    protected static final int READ_ITERATIONS_M = 1;
    protected static final int READ_ITERATIONS_IM = 3;
    /**
     * Sets how many times readFullyFromStream may sleep before the first byte arrives.
     * readResponse scales it up for a single read after a completed TFTP transfer and then
     * restores it.
     */
    protected int readIterations = READ_ITERATIONS_IM;
    private static final int ADDITIONAL_ITERATION_FACTOR_AFTER_TFTP_COMPLETES = 5;
    private static final int ADDITIONAL_DELAY_FACTOR_AFTER_TFTP_COMPLETES=3;

    protected static final int millisInSecond = 1000;
    /**
     * 300 * 1000 = 300000 ms. The give-up clock is measured from lastSendTime and applies only
     * while the TFTP server reports no status for this scale's address.
     */
    private static final int DEAD_TFTP_TRANSFER_THRESHOLD_MS = 300 * millisInSecond; //5 minutes without transfer status -> FAILED
    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;

    protected String requestedScaleType;
    protected String requestedScaleVersion;

    protected String scaleType;
    protected String scaleVersion;

    String macAddress = null;
    MSeriesServicePortCommands commandList = null;

    /**
     * The requested type and version are stored as given. Any type other than the three series
     * names is rejected before a command list is looked up for the machine type.
     */
    protected MSeriesServicePortDriver(String scaleType, String scaleVersion) throws UnsupportedScaleException {
        this.requestedScaleType = scaleType;
        this.requestedScaleVersion = scaleVersion;

        if (!M_SCALE_TYPE_NAME.equals(scaleType) && !M2_SCALE_TYPE_NAME.equals(scaleType) && !IM_SCALE_TYPE_NAME.equals(scaleType)) {
            throw new UnsupportedScaleException("ScaleType=" + scaleType + " is not supported by this driver. class=" + this.getClass().getCanonicalName());
        }
        this.commandList = MSeriesServicePortCommands.getCommandList(DriverFactory.getMachineType(scaleType));

    }

    protected abstract void close(boolean forceClose) throws IOException;

    protected abstract InetAddress getInetAddress();

    /**
     * A reply counts as successful when responseContainsField finds no "status" field.
     * readResponse adds such a field when a TFTP transfer fails, so that case reads as not OK.
     */
    @Override
    public boolean checkResponseOk(Batch batch) {
        if (null == batch) {
            // a command that expects no response
            return true;
        }
        return !responseContainsField(batch, "status");
    }

    @Override
    String getValidatorScaleType() {
        return null;
    }

    @Override
    String getValidatorScaleVersion() {
        return null;
    }

    @Override
    public String getScaleType() {
        return scaleType;
    }

    @Override
    public String getScaleVersion() {
        return scaleVersion;
    }

    /**
     * Carries the command chosen by isSendExpected and the batch parsed by readResponse, so the
     * later pipeline steps share them without re-parsing.
     */
    private static class CommandStateDataMSeriesServicePort extends CommandStateDataBase {
        MSeriesServicePortCommand command;
        ResponseBatch responseBatch;
    }

    @Override
    CommandStateDataBase createStateData() {
        return new CommandStateDataMSeriesServicePort();
    }

    /**
     * The instruction passes through unchanged. Only the state's instruction reference is updated.
     */
    @Override
    Instruction transformInstruction(Instruction instruction, CommandStateDataBase stateData) {
        stateData.instruction = instruction;
        return instruction;
    }

    /**
     * Relies on sd.command having been set by isSendExpected. The command object renders the
     * instruction as a string, which is sent as US-ASCII bytes.
     */
    @Override
    byte[] packInstruction(Instruction instruction, CommandStateDataBase stateData) throws IOException {
        CommandStateDataMSeriesServicePort sd = (CommandStateDataMSeriesServicePort) stateData;
        String commandString = sd.command.write(instruction);
        mLogger.trace("m-series service port command sent=" + commandString);
        return commandString.getBytes(scaleEncoding);
    }

    /**
     * Commands sent closer together than this are delayed by sendInstruction. lastSendTime also
     * starts the TFTP give-up clock.
     */
    private static final int MIN_COMMAND_INTERVAL_MS = 20;
    protected Date lastSendTime = null;

    @Override
    void sendInstruction(byte[] bytes, CommandStateDataBase stateData) throws IOException, CommandStillExecutingException {
        CommandStateDataMSeriesServicePort sd = (CommandStateDataMSeriesServicePort) stateData;
        // For TFTP commands the server is started if needed, and any earlier transfer status for
        // this address is cleared. This ensures a later status lookup reflects only this command's
        // transfer.
        if (sd.command.command.requiresTFTP) {
            TFTPServer.ensureTFTPServerRunning();
            TFTPServer.clearTransferStatus(this.getInetAddress());
        }
        stateData.step = COMMAND_STEP.sending;

        // If the last send was 5 ms ago, the thread sleeps 20 - 5 = 15 ms. An interrupted sleep is
        // logged, and the write goes ahead anyway.
        if (null != lastSendTime) {
            Date now = new Date();
            long interval = now.getTime() - lastSendTime.getTime();
            if (interval < MIN_COMMAND_INTERVAL_MS) {
                try {
                    mLogger.trace("delaying command for " + String.valueOf(MIN_COMMAND_INTERVAL_MS - interval) + " ms.");
                    Thread.sleep(MIN_COMMAND_INTERVAL_MS - interval);
                } catch (InterruptedException ex) {
                    mLogger.error("sleep was interupted");
                }
            }
        }
        outputStream.write(bytes);
        // Recorded only after a successful write, so a failed write does not reset the spacing or
        // the TFTP timeout.
        lastSendTime = new Date();
    }

    @Override
    boolean isResponseExpected(Instruction instruction, CommandStateDataBase stateData) {
        return null != commandList.get(instruction).getOutputPattern();
    }

    /**
     * Must run first for each instruction: it stores the looked-up command in the state that
     * packInstruction, sendInstruction and readResponse cast and read. A command with no input
     * pattern is not sent.
     */
    @Override
    boolean isSendExpected(Instruction instruction, CommandStateDataBase stateData) {
        stateData.instruction = instruction;
        CommandStateDataMSeriesServicePort sd = (CommandStateDataMSeriesServicePort) stateData;
        sd.command = commandList.get(instruction);
        return null != sd.command.getInputPattern();
    }

    /**
     * Parses the reply itself and keeps it in sd.responseBatch. It returns null, and
     * unpackResponse later hands over the stored batch.
     */
    @Override
    byte[] readResponse(Instruction instruction, CommandStateDataBase stateData) throws IOException, CommandStillExecutingException {
        stateData.step = COMMAND_STEP.receiving;
        CommandStateDataMSeriesServicePort sd = (CommandStateDataMSeriesServicePort) stateData;
        ResponseBatch rb = null;

        if (MSeriesServicePortCommand.MSERIES_SERVICE_PORT_COMMAND.READ_ASYNC_COMMAND == sd.command.command) {
            rb = handleAsyncRead(inputStream, sd);
        } else {
            // The base quiet time is extended by a per-command extra that differs between IM and
            // the M types. For example, an extra of 100 gives a wait of 250 + 100 = 350 ms per
            // sleep.
            int delay = READ_NO_MORE_DATA_DELAY_MS;
            if (IM_SCALE_TYPE_NAME.equals(this.scaleType)) {
                delay += sd.command.command.extraCommandReadDelay_IM_Ms;
            } else {
                delay += sd.command.command.extraCommandReadDelay_M_Ms;
            }
            byte[] data = readFullyFromStream(inputStream, delay);
            if (null != data && data.length > 0) {
                rb = getResponseBatch(sd.command, data);
            }

            if (sd.command.command.requiresTFTP) {
                // A TFTP command is re-read when nothing arrived, or when the reply has neither a
                // "value" field nor a "status" field. While the transfer is still running or
                // stuck, continueOrGiveUpOnTftp throws instead of returning.
                if (null == data || 0 == data.length || (!responseContainsField(rb, "value") && checkResponseOk(rb))) {
                    MonitoringTFTPServer.TransferStatusState tftpState = continueOrGiveUpOnTftp(stateData);
                    int tempReadIterations = readIterations;
                    // After a completed transfer the next read waits much longer. An M scale with
                    // 1 iteration goes to 2 and then 2 * 5 = 10 sleeps. An IM scale goes from 3 to
                    // 15. Each sleep is three times the delay.
                    if (MonitoringTFTPServer.TransferStatusState.COMPLETED == tftpState) {
                        if (readIterations <= 1) {
                            readIterations ++;
                        }
                        readIterations *= ADDITIONAL_ITERATION_FACTOR_AFTER_TFTP_COMPLETES;
                        delay *= ADDITIONAL_DELAY_FACTOR_AFTER_TFTP_COMPLETES;
                    }

                    // The finally block restores readIterations even if the read throws, so the
                    // enlarged wait never leaks into later commands.
                    try {
                        data = readFullyFromStream(inputStream, delay);
                    } finally {
                        readIterations = tempReadIterations;
                    }
                    if (null != data && data.length > 0) {
                        rb = getResponseBatch(sd.command, data);
                    } else if (MonitoringTFTPServer.TransferStatusState.FAILED == tftpState) {
                        if (null == rb) {
                            rb = new ResponseBatch();
                        }
                        Response response = new Response();
                        response.getMetadata().set("status", tftpState.toString());
                        rb.addResponse(response);
                    }
                }
            }
        }
        sd.responseBatch = rb;

        // For commands flagged as closing the connection, the stream is closed without forcing.
        // Any error from the close is logged and swallowed so the parsed reply is still returned.
        if (sd.command.command.causesConnectionClose) {
            try {
                this.close(false);
            } catch (Throwable ex) {
                mLogger.error("exception while closing socket");
            }
        }

        return null; // unpackResponse handles this
    }

    /**
     * Takes whatever bytes are already available, with no wait, and parses only the first 17 as a
     * header to learn the command name. Names in asyncCommands are reassembled by
     * readBinaryCommand from the same buffer; other replies keep the header parse.
     */
    private ResponseBatch handleAsyncRead(InputStream inputStream, CommandStateDataMSeriesServicePort sd) throws IOException {
        ResponseBatch rb = null;
        // parse the first 17 bytes
        byte[] data = readFullyFromStream(inputStream, 0);
        if (null != data && 0 != data.length) {
            rb = getResponseBatch(sd.command, data, 0, 17);
            // get info that's common to everybody
            String command = getMetadataValueFromBatch(rb, "commandName");
            if (null == command || command.isEmpty()) {
                mLogger.error("unknown command name=" + command + " in handleAsyncRead.");
            } else if (MSeriesServicePortCommand.asyncCommands.contains(command)) {
                rb = readBinaryCommand(inputStream, sd.command, data);
            }
        }
        return rb;
    }

    /**
     * Each pass of the outer loop builds one Response from a header block 0 followed by numbered
     * binary blocks 1..expectedBlockCount. It reads more from the stream whenever the buffer runs
     * out. When data remains after a response completes, another response is started, so one batch
     * can hold several.
     */
    private ResponseBatch readBinaryCommand(InputStream inputStream, MSeriesServicePortCommand command, byte[] data) throws IOException {
        ResponseBatch responseBatch = new ResponseBatch();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int offset = 0;
        while (offset < data.length) {
            Response response = new Response();
            int asciiLength = 0;
            int binaryLength = 0;
            int expectedByteCount = 1;
            // Starting at 0 makes the inner loop stop after block 0 unless block 0 sets a larger
            // count. DISPFRAME never sets one, so it is a single 85-byte frame.
            int expectedBlockCount = 0; // set when block 0 arrives, which carries the expected byte count
            String intialCommandName = null;
            for (int nextBlock = 0; nextBlock <= expectedBlockCount; nextBlock++) {
                if (offset >= data.length) {
                    // 250 / 12 = 20 ms per sleep for M types and 40 ms for IM. An empty refill
                    // means the stream ran dry mid-command and aborts the read.
                    int delay = (IM_SCALE_TYPE_NAME.equals(this.scaleType)) ? 2 * (READ_NO_MORE_DATA_DELAY_MS / 12) : READ_NO_MORE_DATA_DELAY_MS / 12;
                    if (null != intialCommandName && (("LABELBMP".equals(intialCommandName)) || ("RECEIPTBMP".equals(intialCommandName)))) {
                        delay = 125; // labels and receipts are large. 
                    }
                    data = readFullyFromStream(inputStream, delay); 
                    offset = 0;
                    if (offset >= data.length) {
                        throw new IOException("Premature end of data in readBinaryCommand offset=" + offset + " length=" + data.length + " nextBlock=" + nextBlock + " expectedBlockCount" + expectedBlockCount);
                    }
                }
                ResponseBatch blockBatch = getResponseBatch(command, data, offset, Math.min(17, data.length - offset));
                String commandName = getMetadataValueFromBatch(blockBatch, "commandName");
                // Every block must repeat the command name from block 0. A different name means
                // blocks from two commands are interleaved.
                if (null == intialCommandName) {
                    intialCommandName = commandName;
                } else if (!intialCommandName.equals(commandName)) {
                    throw new IOException("Out of sequence command started with name=" + intialCommandName + " subsequently got name=" + commandName);
                }

                if (0 == nextBlock && "DISPFRAME".equals(commandName)) {
                    // get the ascii data and convert it
                    asciiLength = 85;
                    blockBatch = getResponseBatch(commandList.get("DISPFRAME", "READ"), data, offset, asciiLength);
                    Record[] records = blockBatch.getRecords();
                    if (records.length > 0) {
                        response = (Response) records[0];
                    }
                    response.setMetadata("commandName", intialCommandName); //Use the initial command name from block 0
                    offset += asciiLength;
                } else {
                    String blockNo = getPayloadValueFromBatch(blockBatch, "blockNo");
                    if (null == blockNo || blockNo.isEmpty()) {
                        throw new IOException("Could not detect block number in async command name=" + commandName);
                    }
                    int block = Integer.parseInt(blockNo);
                    if (nextBlock != block) {
                        throw new IOException("Out of sequence block number expected=" + nextBlock + " got=" + blockNo);
                    }

                    if (0 == block) {
                        expectedByteCount = 0;
                        int width = 0;
                        int height = 0;
                        // special code for bitmap downloads from the scale
                        if ("DSPBMP".equals(commandName)) {
                            asciiLength = 11;
                            checkBlockBounds(data, offset, 85 + 4, commandName);
                            blockBatch = getResponseBatch(commandList.get("DSPBMP", "READ"), data, offset, 85); //the regex match is too long but would be more complex and more brittle to shorten it.
                            Record[] records = blockBatch.getRecords();
                            if (records.length > 0) {
                                response = (Response) records[0];
                            }
                            ByteBuffer bb = ByteBuffer.wrap(data, offset + 85, 4);
                            expectedByteCount = bb.getInt();
                            // For IM the count is doubled below, so values above Integer.MAX_VALUE
                            // / 2 are rejected to keep the doubling from overflowing.
                            if (expectedByteCount < 0 || (IM_SCALE_TYPE_NAME.equals(this.scaleType) && expectedByteCount > Integer.MAX_VALUE / 2)) {
                                throw new IOException("Invalid byte count in async command name=" + commandName + " byteCount=" + expectedByteCount);
                            }
                            // The block count is rounded up. For example, 1000 bytes gives 1000 /
                            // 512 = 1 with remainder 488, so 2 blocks. Height assumes 448 one-bit
                            // pixels per row, so 5600 bytes gives 5600 * 8 / 448 = 100 rows.
                            expectedBlockCount = expectedByteCount / 512; //binary blocks are 512 bytes
                            if (0 != (expectedByteCount % 512)) {
                                expectedBlockCount++;
                            }
                            binaryLength = 512;
                            height = (expectedByteCount * 8) / 448;
                            width = 448;
                            offset += 85 + 4;
                            // IM scales send twice the advertised bytes and blocks, so both
                            // expectations are doubled after the height is taken from the
                            // undoubled count.
                            if (IM_SCALE_TYPE_NAME.equals(this.scaleType)) {
                                expectedByteCount *= 2;
                                expectedBlockCount *= 2;
                            }
                        } else if ("LABELBMP".equals(commandName)  || "RECEIPTBMP".equals(commandName)) {
                            // The header is 15 bytes for LABELBMP and 17 for RECEIPTBMP. A 9-byte
                            // area follows, whose first two big-endian ints are the byte count and
                            // then the height.
                            asciiLength = ("LABELBMP".equals(commandName)) ? 15 : 17; //must be <= 17 which is the minimum read size for any of these commands.
                            checkBlockBounds(data, offset, asciiLength + 9, commandName);
                            ByteBuffer bb = ByteBuffer.wrap(data, offset + asciiLength, 9); // byte count and height follow the ascii header
                            expectedByteCount = bb.getInt();
                            if (expectedByteCount < 0) {
                                throw new IOException("Invalid byte count in async command name=" + commandName + " byteCount=" + expectedByteCount);
                            }
                            // Label and receipt data blocks hold 560 bytes each. For example, 1200
                            // bytes gives 2 full blocks plus 80 bytes, so 3 blocks.
                            expectedBlockCount = expectedByteCount / 560;
                            if (0 != (expectedByteCount % 560)) {
                                expectedBlockCount++;
                            }
                            binaryLength = 560;
                            height = bb.getInt();
                            width = 448;
                            offset += asciiLength + 9;
                        } else {
                            throw new IOException("Unhandled command in readBinaryCommand name=" + commandName);
                        }
                        response.getPayload().put("height",new ValueLong(height));
                        response.getPayload().put("width",new ValueLong(width));
                        response.setMetadata("commandName", intialCommandName); //Use the initial command name from block 0
                    } else {
                        // The last block is cut to what is still owed. With 1000 expected bytes
                        // and 512 already collected, the second DSPBMP block reads 488.
                        int lengthToRead = Math.min(binaryLength, (expectedByteCount - baos.size())); // the last block may be shorter than a full block
                        if (lengthToRead < 0) {
                            throw new IOException("Invalid block length in async command name=" + commandName + " length=" + lengthToRead);
                        }
                        // The block's own ASCII header is skipped, and only its data bytes are
                        // collected into the bitmap buffer.
                        checkBlockBounds(data, offset, asciiLength + lengthToRead, commandName);
                        baos.write(data, offset + asciiLength, lengthToRead);
                        offset += (asciiLength + lengthToRead);
                    }

                    mLogger.trace("Completed read of binary block name=" + commandName + " block " + block + " of " + expectedBlockCount + ".");
                }
            }
            // DISPFRAME responses collect no binary data, so they get no "bitmap" entry. The
            // buffer is reset so the next response starts empty.
            if (baos.size() > 0) {
                byte[] bitmap = baos.toByteArray();
                response.getPayload().put("bitmap", new ValueBinary(bitmap));
                mLogger.debug("Completed read of binary command name=" + intialCommandName + " bitmap size = " + bitmap.length + ".");
            }
            responseBatch.addResponse(response);
            baos.reset();
        }
        return responseBatch;
    }

    /**
     * Throws when fewer than length bytes remain after offset. Comparing against data.length -
     * length avoids overflowing offset + length.
     */
    private static void checkBlockBounds(byte[] data, int offset, int length, String commandName) throws IOException {
        if (offset < 0 || length < 0 || offset > data.length - length) {
            throw new IOException("Premature end of data in async command name=" + commandName + " offset=" + offset + " length=" + length + " available=" + data.length);
        }
    }

    /**
     * Returns only a finished state. RUNNING or STUCK, or no status yet within the 300 s window,
     * sets the step to waitingToReceive and throws so the caller retries later. No status after
     * the window is reported as FAILED.
     */
    private MonitoringTFTPServer.TransferStatusState continueOrGiveUpOnTftp(CommandStateDataBase stateData) throws CommandStillExecutingException {
        // wait for TFTP to complete. 
        MonitoringTFTPServer.TransferStatus status = TFTPServer.getTransferStatus(this.getInetAddress());
        MonitoringTFTPServer.TransferStatusState state = MonitoringTFTPServer.TransferStatusState.RUNNING;
        if (null == status) {
            long duration = new Date().getTime() - lastSendTime.getTime();
            if (duration > DEAD_TFTP_TRANSFER_THRESHOLD_MS) {
                mLogger.info("TFTP transfer has been running for " + duration / millisInSecond + " seconds. Giving up.");
                state = MonitoringTFTPServer.TransferStatusState.FAILED;
            }
        } else {
            state = status.getState();
        }
        if (MonitoringTFTPServer.TransferStatusState.RUNNING == state || MonitoringTFTPServer.TransferStatusState.STUCK == state) {
            stateData.step = COMMAND_STEP.waitingToReceive;
            throw new CommandStillExecutingException(CommandStillExecutingException.Duration.wait);
        }
        mLogger.info("TFTP transfer to " + this.getInetAddress() + " is in state=" + state);
        return state;
    }

    private static ResponseBatch getResponseBatch(MSeriesServicePortCommand command, byte[] bytes) throws IOException {
        return getResponseBatch(command, bytes, 0, bytes.length);
    }

    /**
     * The byte range is decoded as US-ASCII and handed to the command's parser, which may yield
     * any number of responses, all added to one batch.
     */
    private static ResponseBatch getResponseBatch(MSeriesServicePortCommand command, byte[] bytes, int offset, int length) throws IOException {
        String outputString = new String(bytes, offset, length, scaleEncoding);
        mLogger.debug("read response=" + outputString);
        List<Response> responses = new ArrayList<Response>();
        command.read(outputString, responses, Response.class);

        ResponseBatch responseBatch = new ResponseBatch();
        for (Response response : responses) {
            responseBatch.addResponse(response);
        }
        return responseBatch;
    }

    @Override
    ResponseBatch unpackResponse(Instruction instruction, CommandStateDataBase stateData, byte[] bytes) throws IOException {
        CommandStateDataMSeriesServicePort sd = (CommandStateDataMSeriesServicePort) stateData;
        ResponseBatch rb = sd.responseBatch;
        sd.responseBatch = null;
        return rb;
    }

    @Override
    ResponseBatch transformResponse(Instruction instruction, ResponseBatch responseBatch) {
        return responseBatch;
    }

    /**
     * Read buffer shared by every readFullyFromStream call on this driver instance.
     */
    byte[] buf = new byte[4096];

    /**
     * Only bytes already reported by available() are read, so the method never blocks on read. A
     * delay of 0 takes just what is buffered. Otherwise it keeps draining and sleeping until one
     * sleep passes with nothing new. It returns an empty array, not null, when nothing arrives.
     */
    private byte[] readFullyFromStream(InputStream stream, int readDelayMs) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (readDelayMs > 0) {
                for (int i = 0; i < readIterations && 0 == stream.available(); i++) {
                    mLogger.trace("sleeping for " + String.valueOf(readDelayMs) + "ms");
                    Thread.sleep((long) readDelayMs);
                }
            }
        } catch (InterruptedException ex) {
            mLogger.error("sleep was interupted");
        }
        while (stream.available() > 0) {
            int bytesRead = stream.read(buf, 0, Math.min(buf.length, stream.available()));
            mLogger.trace("bytesRead=" + bytesRead);
            // A negative count marks end of stream, which stops the drain with whatever was
            // collected.
            if (bytesRead < 0) {
                break;
            }
            baos.write(buf, 0, bytesRead);
            try {
                if (readDelayMs > 0 && 0 == stream.available()) {
                    mLogger.trace("sleeping for " + String.valueOf(readDelayMs) + "ms");
                    Thread.sleep((long) readDelayMs);
                }
            } catch (InterruptedException ex) {
                mLogger.error("sleep was interupted");
            }
        }

        if (0 == baos.size()) {
            mLogger.debug("Expected data but no bytes read from stream !");
        }
        return baos.toByteArray();
    }

    public ResponseBatch runSimpleReadCommand(MSeriesServicePortCommand.MSERIES_SERVICE_PORT_COMMAND command, boolean checkResponseOk) throws IOException, ValidationException {
        return runSimpleCommand(command, "READ", checkResponseOk, null);
    }

    public ResponseBatch runSimpleWriteCommand(MSeriesServicePortCommand.MSERIES_SERVICE_PORT_COMMAND command, boolean checkResponseOk, String value) throws IOException, ValidationException {
        return runSimpleCommand(command, "WRITE", checkResponseOk, value);
    }

    /**
     * Builds an instruction whose TABLE_ID is the command name without its prefix and whose
     * ACTION_ID is READ or WRITE. A non-null value becomes the "value" payload. When checking is
     * requested, a reply carrying a status field becomes an IOException.
     */
    public ResponseBatch runSimpleCommand(MSeriesServicePortCommand.MSERIES_SERVICE_PORT_COMMAND command, String action, boolean checkResponseOk, String value) throws IOException, ValidationException {
        Instruction instruction = new Instruction();
        instruction.setMetadata("TABLE_ID", command.getNameWithoutPrefix());
        instruction.setMetadata("ACTION_ID", action);
        if (null != value) {
            instruction.setPayload("value", value);
        }
        ResponseBatch responseBatch = sendAndReceive(instruction);
        if (checkResponseOk && !checkResponseOk(responseBatch)) {
            throw new IOException("service port command " + command + "(" + command.getCommandName() + ") failed.");
        }
        return responseBatch;
    }

}
