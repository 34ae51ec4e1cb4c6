/*
 * Wraps scale data-port commands as header-plus-payload message blocks and reads back the matching
 * blocks, using streams that a subclass supplies through setInputStream and setOutputStream.
 * sendAndReceiveCommand starts a command with setFirstMessageBlockHeader, then alternates
 * sendNextMessageBlock and readMessageBlock; the block count in each reply decides how many rounds
 * run, and the reply payloads are collected into one buffer. Each reply header is checked against
 * the outgoing header for status, sequence number, block number and command version, and any
 * mismatch becomes a ProtocolException, which is an IOException. Every command on an instance
 * reuses the outMessage and inMessage headers and the receive buffer, while all instances share
 * one sequence counter.
 */
package com.fenrilix.scaledriver;

import com.fenrilix.mxi.ws.router.Batch;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Base class for communicating with the MSeries DataPort (Port 3001)
 */
abstract class MSeriesDataPortDriver extends ScaleDriverBase {

    protected static final Logger mLogger = Logger.getLogger(MSeriesDataPortDriver.class.getName());

    public static final Charset scaleEncoding = StandardCharsets.US_ASCII;
    protected final static int millisInSecond = 1000;

    public final int MAX_DATA_BLOCK_SIZE = 500;
    /**
     * One full data block plus 12 extra bytes, 512 in total; readMessageBlock rejects any larger
     * payload.
     */
    private final int TEMP_BUFFER_SIZE = MAX_DATA_BLOCK_SIZE + 12;

    protected DataInputStream inputStream = null;
    /**
     * This stream is buffered, so bytes reach the scale only after a flush; sendNextMessageBlock
     * flushes after every block.
     */
    protected DataOutputStream outputStream = null;
    protected String requestedScaleType;
    protected String requestedScaleVersion;

    protected String scaleType;
    protected String scaleVersion;
    /**
     * Stays 0 until a subclass reads it from the scale; getValidatorScaleVersion returns it as
     * text.
     */
    protected short protocolNumber = 0;

    /**
     * Static, so sequence numbers are unique across all driver instances in the process; they
     * start at 1 and rise by one per command.
     */
    private static AtomicInteger sequenceNumber = new AtomicInteger();
    protected static int getNextSequenceNumber() { return sequenceNumber.incrementAndGet(); }

    public MSeriesDataPortDriver(String requestedScaleType, String requestedScaleVersion) throws UnsupportedScaleException {
        this.requestedScaleType = requestedScaleType;
        this.requestedScaleVersion = requestedScaleVersion;
        // Only M, M2 and IM requests are accepted. Any other name, including null, throws before
        // the header family is set.
        if (!"M Series".equals(requestedScaleType)
                && !"M2 Series".equals(requestedScaleType)
                && !"IM Series".equals(requestedScaleType)) {
            throw new UnsupportedScaleException("ScaleType=" + requestedScaleType + " is not supported by this driver. class=" + this.getClass().getCanonicalName());
        }
        // The family is set once here and goes out in every outgoing header.
        outMessage.dataHeader.family = MSeriesProtocol.MACHINE_FAMILY.fromMachineType(requestedScaleType);
    }

    protected final void setInputStream(InputStream underlyingInputStream) {
        inputStream = new DataInputStream(underlyingInputStream);
    }
    protected final void setOutputStream(OutputStream underlyingOutputStream) {
        outputStream = new DataOutputStream(new BufferedOutputStream(underlyingOutputStream));
    }

    @Override
    public boolean checkResponseOk(Batch responses) {
        // A null batch counts as failed; otherwise success means the STATUS metadata is exactly
        // the text '0'.
        if (null == responses) return false;
        return "0".equals(responses.getMetadata().getValueString("STATUS"));
    }

    @Override
    String getValidatorScaleType() {
        return requestedScaleType;

    }

    @Override
    String getValidatorScaleVersion() {
        // Returns '0' until the protocol number has been detected.
        return Short.toString(protocolNumber);
    }

    @Override
    public String getScaleType() { return scaleType; }

    @Override
    public String getScaleVersion() { return scaleVersion; }

    /**
     * Per-command state for this driver: the command writer used by packInstruction and the batch
     * that unpackResponse returns.
     */
    private static class CommandStateDataMSeriesDataPort extends CommandStateDataBase {
        MSeriesServicePortCommand command;
        ResponseBatch responseBatch;
    }
    @Override
    CommandStateDataBase createStateData() { return new CommandStateDataMSeriesDataPort(); }
    @Override
    Instruction transformInstruction(Instruction instruction, CommandStateDataBase stateData) {
        // Stores the instruction in the state and returns it unchanged.
        stateData.instruction = instruction;
        return instruction;
    }
    @Override
    byte[] packInstruction(Instruction instruction, CommandStateDataBase stateData) throws IOException {
        CommandStateDataMSeriesDataPort sd = (CommandStateDataMSeriesDataPort) stateData;
        // The command writer turns the instruction into text, which is sent as US-ASCII bytes.
        String commandString = sd.command.write(instruction);
        mLogger.trace("m-series service port command sent=" + commandString);
        return commandString.getBytes(scaleEncoding);
    }
    @Override
    void sendInstruction(byte[] bytes, CommandStateDataBase stateData) throws IOException, CommandStillExecutingException {
        // The step is set to sending before the write, so the state shows sending even if the
        // write throws.
        stateData.step = COMMAND_STEP.sending;
        outputStream.write(bytes);
    }
    @Override
    boolean isResponseExpected(Instruction instruction, CommandStateDataBase stateData) { return true; }

    @Override
    boolean isSendExpected(Instruction instruction, CommandStateDataBase stateData) { return true; }


    @Override
    byte[] readResponse(Instruction instruction, CommandStateDataBase stateData) throws IOException, CommandStillExecutingException {
        stateData.step = COMMAND_STEP.receiving;
        CommandStateDataMSeriesDataPort sd = (CommandStateDataMSeriesDataPort) stateData;
        // Reads nothing from the stream; it clears any batch held in the state and returns null.
        sd.responseBatch = null;
        return null;
    }

    @Override
    ResponseBatch unpackResponse(Instruction instruction, CommandStateDataBase stateData, byte[] bytes) throws IOException {
        CommandStateDataMSeriesDataPort sd = (CommandStateDataMSeriesDataPort) stateData;
        // Returns the stored batch and clears it, so the same batch is never returned twice.
        ResponseBatch rb = sd.responseBatch;
        sd.responseBatch = null;
        return rb;
    }
    @Override
    ResponseBatch transformResponse(Instruction instruction, ResponseBatch responseBatch) { return responseBatch; }

    private byte[] tempRecieveBuffer = new byte[TEMP_BUFFER_SIZE];
    private MSeriesProtocol.ABcmdheader outMessage = new MSeriesProtocol.ABcmdheader();
    protected MSeriesProtocol.ABcmdheader inMessage = new MSeriesProtocol.ABcmdheader();

    protected void setFirstMessageBlockHeader(MSeriesProtocol.COMMAND command, MSeriesProtocol.ACTION action, short commandVersionNumber) {
        // Each command gets a new sequence number, and every reply block must echo it.
        outMessage.dataHeader.sendsequence = MSeriesDataPortDriver.getNextSequenceNumber();
        outMessage.dataHeader.command_type = command;
        outMessage.dataHeader.action = action;
        outMessage.dataHeader.commandVersionNumber = commandVersionNumber;
        // blockNum 0 with numBlocks 1 lets exactly one block go out before the first reply; the
        // block count in that reply decides whether more blocks follow.
        outMessage.dataHeader.blockNum = 0;
        outMessage.dataHeader.numBlocks = 1;
    }

    protected boolean sendNextMessageBlock(byte[] data) throws IOException {
        return sendNextMessageBlock(data, 0, null == data ? 0: data.length);
    }

    protected boolean sendNextMessageBlock(byte[] data, int off, int len) throws IOException {
        // Returns false once the block number reaches the block count, which ends the loop in
        // sendAndReceiveCommand.
        if (outMessage.dataHeader.blockNum >= outMessage.dataHeader.numBlocks) return false;
        // Incremented before writing, so the first block sent is number 1.
        ++outMessage.dataHeader.blockNum;
        // message length includes the 19 byte header
        outMessage.dataHeader.length = (char) (MSeriesProtocol.DataHead.byteLengthExcludingVersionNumber + len);
        outMessage.write(outputStream);
        // A null payload sends the header alone; the one-argument overload passes len 0 in that
        // case.
        if(null != data) outputStream.write(data, off, len);
        // Flushing each block pushes the header and payload out of the buffered stream before the
        // reply is awaited.
        outputStream.flush();
        return true;
    }

    protected int readMessageBlock() throws IOException {
        inMessage.read(inputStream);
        // The length in the header covers header and payload, so subtracting the header size gives
        // the payload byte count; zero means the reply is a header only.
        int dataBytesToRead = inMessage.dataHeader.length - MSeriesProtocol.DataHead.byteLengthExcludingVersionNumber;
        if (dataBytesToRead > 0) {
            // Checked before reading, so an oversized length cannot overrun tempRecieveBuffer.
            if (dataBytesToRead > TEMP_BUFFER_SIZE) {
                throw new ProtocolException("Recieved data byte count larger than max packet size count=" + dataBytesToRead);
            }
            // readFully waits until every payload byte arrives, or throws EOFException or the
            // socket's read timeout.
            inputStream.readFully(tempRecieveBuffer, 0, dataBytesToRead);
        }
        // The header is checked only after the payload has been read, so a failed check still
        // leaves the stream at the start of the next message.
        CheckReturnHeader();
        // Taking the reply's block count lets the scale decide how many more blocks
        // sendNextMessageBlock will send.
        outMessage.dataHeader.numBlocks = inMessage.dataHeader.numBlocks;
        return dataBytesToRead;
    }

    protected ByteArrayOutputStream sendAndReceiveCommand(MSeriesProtocol.COMMAND command, MSeriesProtocol.ACTION action, short commandVersionNumber, byte[] data) throws IOException {
        //Send the command
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        setFirstMessageBlockHeader(command, action, commandVersionNumber);
        // Example: if the first reply reports 3 blocks, blocks 1, 2 and 3 are sent, each with the
        // same data, and three payloads are appended in order; the loop stops when blockNum 3
        // reaches numBlocks 3.
        while (sendNextMessageBlock(data)) {
            int bytesRead = readMessageBlock();
            response.write(tempRecieveBuffer, 0, bytesRead);
        }
        return response;
    }

    private void CheckReturnHeader() throws ProtocolException {
        // Status is checked first, so a failing reply raises ProtocolStatusException with its
        // status even when other fields also differ.
        if (MSeriesProtocol.STATUS.SUCCESS != inMessage.dataHeader.status) {
            logCommandError("command failed status=" + inMessage.dataHeader.status);
            throw new ProtocolStatusException(inMessage.dataHeader.status);
        }

        if (inMessage.dataHeader.sendsequence != outMessage.dataHeader.sendsequence) {
            throw new ProtocolException(logCommandError("out of sequence command, expected " + outMessage.dataHeader.sendsequence + " got " + inMessage.dataHeader.sendsequence));
        }

        if (inMessage.dataHeader.blockNum != outMessage.dataHeader.blockNum) {
            throw new ProtocolException(logCommandError("out of sequence block, expected " + outMessage.dataHeader.blockNum + " got " + inMessage.dataHeader.blockNum));
        }

        if (inMessage.dataHeader.commandVersionNumber != outMessage.dataHeader.commandVersionNumber) {
            throw new ProtocolException(logCommandError("unexpected command version number, expected " + outMessage.dataHeader.commandVersionNumber + " got " + inMessage.dataHeader.commandVersionNumber));
        }
    }

    protected String logCommandError(String message) throws ProtocolException {
        // Prefixes the message with the outgoing command, action and block number, logs it at
        // error level, and returns it for use as exception text.
        String msg = "command:" + outMessage.dataHeader.command_type + " action:" + outMessage.dataHeader.action + " blockNumber:" + outMessage.dataHeader.blockNum + " :" + message;
        mLogger.error(msg);
        return msg;
    }

    /**
     * Extends IOException, so protocol errors follow the same paths as socket errors, including
     * the catch in MSeriesDataPort.open() that closes the socket.
     */
    public static class ProtocolException extends IOException {
        public ProtocolException() {
        }

        public ProtocolException(String message) {
            super(message);
        }

        public ProtocolException(String message, Throwable cause) {
            super(message, cause);
        }

        public ProtocolException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Carries no message text; the failing status is available through getStatus().
     */
    public static class ProtocolStatusException extends ProtocolException
    {
        MSeriesProtocol.STATUS status;

        public ProtocolStatusException(MSeriesProtocol.STATUS status) {
            this.status = status;
        }

        public MSeriesProtocol.STATUS getStatus() {
            return status;
        }
    }

    protected static String readNextNullTerminatedString(InputStream input) throws IOException {
        int ch;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (0 < (ch = input.read())) baos.write(ch);
        return baos.toString(scaleEncoding.name());
    }

    protected static void skipNulls(InputStream input) throws IOException {
        int ch = 0;
        // Marks before every read, so when a non-zero byte ends the run of nulls, reset() steps
        // back and leaves that byte unread; at end of stream no reset happens. The stream must
        // support mark, as ByteArrayInputStream does.
        input.mark(1);
        while (0 == (ch = input.read())) input.mark(1);
        if (ch >= 0) input.reset();
    }
}
