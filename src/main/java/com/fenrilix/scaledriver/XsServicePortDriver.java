package com.fenrilix.scaledriver;

import com.fenrilix.data.ValidationException;
import com.fenrilix.mxi.ws.router.Batch;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.Payload;
import com.fenrilix.mxi.ws.router.Record;
import com.fenrilix.mxi.ws.router.Response;
import com.fenrilix.mxi.ws.router.ResponseBatch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * A PortDriver allows one to open a communication channel between the host and
 * the scale and then issue commands and receive responses from the scale.
 */
public abstract class XsServicePortDriver extends ScaleDriverBase {
    protected static final Logger mLogger = Logger.getLogger( XsServicePortDriver.class.getName() );
    
     protected static final String XS_SCALE_TYPE_PREFIX = "XS";
     public static final String XS_SCALE_TYPE_NAME = "XS Series";

     /**
     * The inputStream is used by derived classes to:
     * - read banners on "wake"
     * - enforce the SCALE_TYPE_VERSION constraint
     */
    protected XsServicePortInputStream inputStream = null;
    protected XsServicePortOutputStream outputStream = null;

    /**
     * What was requested, delivered, etc?
     */
    protected String requestedScaleType;
    protected String requestedScaleVersion;
    protected String scaleType;
    protected String scaleVersion;
    protected String scaleSchemaVersion;
    protected String scaleModel;

    /**
     * Convenience constructor, which chains to other, more basic, constructor.
     *
     * @param underlyingInputStream
     * @param underlyingOutputStream
     * @param scaleType
     * @param scaleVersion
     * @throws UnsupportedScaleException
     */
    public XsServicePortDriver(InputStream underlyingInputStream, OutputStream underlyingOutputStream, String scaleType, String scaleVersion)
       throws UnsupportedScaleException
    {
        // chain to basic constructor
        this(scaleType, scaleVersion);

        // update input/output streams
        setInputStream(underlyingInputStream);
        setOutputStream(underlyingOutputStream);
    }

    /**
     * Basic constructor typically called from derived classes.
     *
     * It validates that the scale type is XS.
     *
     * @param scaleType
     * @param scaleVersion
     * @throws UnsupportedScaleException
     */
    protected XsServicePortDriver(String scaleType, String scaleVersion) throws UnsupportedScaleException {
        // validate the request scale type matches the XS series.
        requestedScaleType = scaleType;
        requestedScaleVersion = scaleVersion;
        // The requested values are stored before this check, so they are already set when the
        // exception is thrown. The match is against the full name "XS Series", not the "XS"
        // prefix.
        if(!XS_SCALE_TYPE_NAME.equals(scaleType)) {
            throw new UnsupportedScaleException("ScaleType=" + scaleType + " is not supported by this driver. class=" + this.getClass().getCanonicalName());
        }
        
    }

    @Override
    String getValidatorScaleType() {
        return null;
    }
    @Override
    String getValidatorScaleVersion() {
        return scaleSchemaVersion;
    }


    @Override
    public String getScaleType() {
        // This returns the requested type, so it stays set after close(). getScaleVersion below
        // returns the delivered version, which close() resets to null.
        return requestedScaleType;
    }

    @Override
    public String getScaleVersion() {
        return scaleVersion;
    }

    /**
     * Each call wraps the stream in a new XsServicePortInputStream, which starts with decryption
     * on. The previous wrapper is replaced here, not closed.
     */
    protected final void setInputStream(InputStream underlyingInputStream) {
        inputStream = new XsServicePortInputStream(underlyingInputStream);
    }

    protected final void setOutputStream(OutputStream underlyingOutputStream) {
        outputStream = new XsServicePortOutputStream(underlyingOutputStream);
    }

    public final XsServicePortOutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public void close() throws IOException {
        if(null != inputStream)
            inputStream.close();
        if(null != outputStream)
            outputStream.close();

        // Only the delivered scale details are cleared. The requested type and version, and the
        // stream references, stay set.
        scaleType = null;
        scaleVersion = null;
        scaleSchemaVersion = null;
        scaleModel = null;
    }


   /**
    * Holds the state for one command. A value of -1 in max and current means no block has been
    * counted yet.
    */
   private static class CommandStateDataXSSeriesServicePort extends CommandStateDataBase {
        XsServicePortCommand command;
        // there may be more than one response for some commands; they are collected here.
        ResponseBatch responseBatch = null;
        // used to track multi-block commands... singleton commands will not use this...
        int max = -1;
        int current = -1;
    }

    @Override
    CommandStateDataBase createStateData() {
        return new CommandStateDataXSSeriesServicePort();
    }

    @Override
    boolean isResponseExpected(Instruction instruction, CommandStateDataBase stateData) {
        return (null != XsServicePortCommands.get(instruction).getOutputPattern());
    }

    @Override
    boolean isSendExpected(Instruction instruction, CommandStateDataBase stateData) {
        // This stores the instruction and its command in the state data. sendInstruction and
        // readResponse depend on both, so this call has to run before them.
        stateData.instruction = instruction;
        final CommandStateDataXSSeriesServicePort sd = ((CommandStateDataXSSeriesServicePort) stateData);
        sd.command = XsServicePortCommands.get(instruction);
        return (null != sd.command.getInputPattern());
    }

    @Override
    Instruction transformInstruction(Instruction instruction, CommandStateDataBase stateData) {
        // This is a do nothing method.
        return instruction;
    }

    @Override
    byte[] packInstruction(Instruction instruction, CommandStateDataBase stateData) {
        // This is a do nothing method.
        return null;
    }

    @Override
    void sendInstruction(byte[] bytes, CommandStateDataBase stateData)
            throws IOException, CommandStillExecutingException {
        stateData.step = COMMAND_STEP.sending;
        // The whole instruction is printed. The bytes argument is ignored, since packInstruction
        // always returns null.
        outputStream.print(stateData.instruction);
    }

    @Override
    byte[] readResponse(Instruction instruction, CommandStateDataBase stateData)
            throws IOException, CommandStillExecutingException {
        stateData.step = COMMAND_STEP.receiving;

        final CommandStateDataXSSeriesServicePort sd = ((CommandStateDataXSSeriesServicePort) stateData);

        // The batch is kept across calls until unpackResponse takes it and sets it back to null.
        if(null == sd.responseBatch)
            sd.responseBatch = new ResponseBatch();

        List<Response> responses = new ArrayList<>();

        final XsServicePortCommand command = sd.command;
        boolean finished = false;
        // Each pass reads one complete message. Commands with no special case in the switch stop
        // after one pass.
        do {
            responses.clear();
            String responseString = inputStream.readString();
            mLogger.debug("read response=" + responseString);
            command.read(responseString, responses, Response.class);

            // Even when nothing parsed, the raw text is checked against the expected command
            // number, so an out-of-sync reply is detected.
            if(responses.size() <= 0) {
                // nothing was parsed... try and figure out the command number from the raw response
                // so that at least a mismatch with the expected command is detected.
                int detectedCommandNumber = XsServicePortCommand.tryToDetectCommandNumber(responseString);
                XsServicePortCommand.checkCommandNumber(command.command, detectedCommandNumber);
            } else {
                // A response was successfully received... let's just check that its the command we expect...
                final String commandNumber = responses.get(0).getMetadata().getValueString("commandNumber");
                if(null == commandNumber) {
                    // no command number was parsed. We'll add the detected command number as metadata...
                    int detectedCommandNumber = XsServicePortCommand.tryToDetectCommandNumber(responseString);
                    XsServicePortCommand.checkCommandNumber(command.command, detectedCommandNumber);
                    // The detected number is stamped on the first response, so later readers find
                    // "commandNumber" as if it had been parsed.
                    responses.get(0).getMetadata().set("commandNumber", Integer.toString(detectedCommandNumber));
                } else {
                    // this should catch issues with bad responses, and responses that get out of sync.
                    XsServicePortCommand.checkCommandNumber(command.command, Integer.parseInt(commandNumber));
                }
            }

            // ok we're done with responseString... let's release it.
            responseString = null;

            // anything with special handling should be broken out in this switch statement
            switch (command.command) {
                // "end" gives the last block number, and blocks must arrive in order as 1..max.
                // For example, end=3 means blocks 1, 2 and 3 are read, and the loop finishes on
                // block 3. A pass with no parsed response leaves the counter as it is and reads
                // again.
                case READ_DIAGNOSTIC_LOG:

                    // this is a simple parser...
                    if (responses.size() <= 0)
                        break;
                    Payload payload = responses.get(0).getPayload();

                    if (sd.max < 0) {
                        String blockCount = payload.getValueString("end");
                        if (null == blockCount)
                            throw new IOException("diagnostic log response without a block count");
                        sd.max = Integer.parseInt(blockCount);

                        // warning: we have to start at 1.. we will treat
                        // that as a special case
                        sd.current = 1;
                    }

                    String currentBlock = payload.getValueString("start");
                    if (null == currentBlock)
                        throw new IOException("diagnostic log response without a block number");
                    int current = Integer.parseInt(currentBlock);

                    // something's wrong: not the block we expected
                    if (sd.current != current)
                        throw new IOException("diagnostic log block " + current + " where block " + sd.current + " was expected");

                    if (current == sd.max) {
                        finished = true;
                    } else {
                        sd.current++;
                    }
                    break;
                case LOAD_CELL_TEST:
                    if (responses.size() <= 0)
                        break;
                    // TODO: this is a poor way to handle looping over a command. We should
                    // have a system where a command can write back it needs to be called again;
                    // the command context needs to keep the loop state.
                    if (sd.current < 0)
                        sd.current = 1;
                    else
                        sd.current++;

                    // Polls are capped at 100, which is roughly 100 seconds with the 1 s sleep. On
                    // the final pass the loop still sleeps once, and a CALCULATING response is
                    // dropped.
                    if(sd.current > 100){
                        // abort to prevent us from hanging the application.
                        // TODO: let's move to a loop that checks "elapsed time since start".
                        finished = true;
                    }
                    final Payload loadCellPayload = responses.get(0).getPayload();
                    final String status = loadCellPayload.getValueString("status2");
                    if (!"CALCULATING".equals(status)) {
                        finished = true;
                        break;
                    }
                    // Still calculating: wait ~1 sec before polling again.
                    responses.clear();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        mLogger.info("sleep interrupted");
                        // The interrupt flag is restored, and the interrupt is raised as an
                        // InterruptedIOException so callers' IOException handling covers it.
                        Thread.currentThread().interrupt();
                        throw new java.io.InterruptedIOException("load cell test interrupted");
                    }
                    break;
                default:
                    finished = true;
                    break;
            }

            for (final Response response : responses)
                sd.responseBatch.addResponse(response);
        } while(!finished);

        // Commands flagged causesConnectionClose close the driver after their reply. A failure
        // while closing is logged and not thrown, so the responses already read are still
        // delivered.
        if(command.command.causesConnectionClose){
            try {
                close();
            } catch(Throwable ex) {
                // we don't want to propagate this, so we'll simply log.
                mLogger.error("exception while closing socket");
            }
        }
        // The responses travel to unpackResponse through sd.responseBatch, not through the
        // returned bytes.
        return null;
    }

    @Override
    ResponseBatch unpackResponse(Instruction instruction, CommandStateDataBase stateData, byte[] bytes)
            throws IOException {
        final CommandStateDataXSSeriesServicePort sd = ((CommandStateDataXSSeriesServicePort) stateData);
        final ResponseBatch responseBatch = sd.responseBatch;

        // null ref sd, since it can be big
        sd.responseBatch = null;
        
        return responseBatch;
    }

    @Override
    ResponseBatch transformResponse(Instruction instruction, ResponseBatch responseBatch) {
        // This is a do nothing method.
        return responseBatch;
    }

    @Override
    public boolean checkResponseOk(Batch batch) {
        // A null batch counts as success. An empty batch, or any record whose metadata has a
        // "status" value, counts as failure.
        if (null == batch)
            return true; // a command that expects no response
        final Record[] records = batch.getRecords();
        if (records.length <= 0)
            return false;
        for (final Record response : records) {
            if (null != response.getMetadata().getValueString("status"))
                return false;
        }
        return true;
    }

    /**
     * This method offers a simple implementation for commands that
     * don't require any fields, are short commands, and expect a single
     * response record. If those conditions aren't met then you need
     * to interact with such commands in another way.
     * @param command
     * @throws java.io.IOException
     * @throws com.fenrilix.data.ValidationException
     */
    public ResponseBatch runSimpleReadCommand(XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND command)
            throws IOException, ValidationException {

        final Instruction instruction = new Instruction();
        instruction.setMetadata("TABLE_ID", command.getNameWithoutPrefix());
        instruction.setMetadata("ACTION_ID", "READ");
        final ResponseBatch responseBatch = sendAndReceive(instruction);

        // Both the command name and its number go into the message, so a failure can be traced to
        // the exact command.
        if(!checkResponseOk(responseBatch)) {
            throw new IOException("service port command " + command + "(" + command.getCommandNumber() + ") failed.");
        }

        return responseBatch;
    }
}
