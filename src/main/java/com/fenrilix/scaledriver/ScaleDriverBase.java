/*
 * Drives one scale command through a stepwise state machine held in CommandState.data. send
 * validates, transforms and packs the instruction, then hands the bytes to the subclass transport;
 * receive reads, unpacks, transforms and validates the response. Subclasses supply each
 * scale-specific step through the abstract hooks, while this class only advances COMMAND_STEP and
 * drops the state once a command finishes. A CommandStillExecutingException from a hook leaves the
 * step where it was, so calling again with the same state resumes at that step. Static helpers
 * pull named values out of batch records' payload or metadata.
 */
package com.fenrilix.scaledriver;

import com.fenrilix.data.ValidationException;
import com.fenrilix.data.Validator;
import com.fenrilix.mxi.ws.router.Batch;
import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.Record;
import com.fenrilix.mxi.ws.router.ResponseBatch;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The final send and receive methods fix the order of the steps, and each abstract hook fills in
 * one step for a particular scale.
 */
public abstract class ScaleDriverBase implements IScaleDriver {
    protected static final Logger mLogger = Logger.getLogger(ScaleDriverBase.class.getName());
    protected static final String SCALE_TYPE_NAME_SUFFIX = " Series";

    /**
     * The name of the scale type as used by the Validator class.
     * @return Validator scale type
     */
    abstract String getValidatorScaleType();
    /**
     * Always passed together with the scale type to Validator; send and receive skip validation
     * whenever the scale type is null, whatever this returns.
     */
    abstract String getValidatorScaleVersion();

    /**
     * Passes the type and version straight to Validator and lets its ValidationException
     * propagate; unlike send and receive, this does not skip a null scale type.
     */
    void checkValidatorExists() throws ValidationException {
        Validator.checkValidatorExists(getValidatorScaleType(), getValidatorScaleVersion());
    }

    /**
     * Per-command state factory; an override may return a subclass, which still passes the
     * instanceof CommandStateDataBase checks in send and receive.
     */
    CommandStateDataBase createStateData() {
        return new CommandStateDataBase();
    }

    /**
     * Is the scale expecting the given instruction to send something to the scale.
     */
    abstract boolean isSendExpected(Instruction instruction, CommandStateDataBase state);

    /**
     * Is the scale expecting to return information in response to the given instruction.
     */
    abstract boolean isResponseExpected(Instruction instruction, CommandStateDataBase state);
    /**
     * Transform the incoming instruction into a form compatible with the scale.
     */
    abstract Instruction transformInstruction( Instruction instruction, CommandStateDataBase state) throws ValidationException;
    /**
     * The returned bytes are kept in dataWaitingToBeSent until sendInstruction returns normally.
     */
    abstract byte[] packInstruction( Instruction instruction, CommandStateDataBase state) throws IOException;
    /**
     * If this throws CommandStillExecutingException, send keeps the packed bytes and the
     * waitingToSend step, so the next call resends them without packing again.
     */
    abstract void sendInstruction(byte[] sendData, CommandStateDataBase state) throws IOException, CommandStillExecutingException;
    /**
     * Called only when receive starts at waitingToReceive; a throw leaves the step there, so the
     * next call reads again.
     */
    abstract byte[] readResponse(Instruction instruction, CommandStateDataBase state) throws IOException, CommandStillExecutingException;
    /**
     * responseData is null when receive starts at a receiving step other than waitingToReceive,
     * because readResponse is then skipped.
     */
    abstract ResponseBatch unpackResponse(Instruction instruction, CommandStateDataBase state, byte[] responseData) throws IOException;
    abstract ResponseBatch transformResponse(Instruction instruction, ResponseBatch parsedResponse);

    @Override
    public final void send(Instruction instruction, CommandState state) throws ValidationException, IOException, CommandStillExecutingException{
        // Foreign state data is rejected before the cast; null data means a new command, so fresh
        // state is created.
        if( null != state.data && !(state.data instanceof CommandStateDataBase)){
            String error = "state data was not of the expected type. Expected class=" + CommandStateDataBase.class.getCanonicalName()
                    + " got class=" + state.data.getClass().getCanonicalName();
            throw new IllegalArgumentException(error);
        }
        if( null == state.data ){
            state.data = createStateData();
        }
        CommandStateDataBase stateData = (CommandStateDataBase)state.data;
        
        // Only steps that still need to send are accepted here; any other step throws.
        if( stateData.step.needsToSend()){
            // When the scale takes no input, the instruction is neither validated nor packed, and
            // the command moves straight to waiting for a response.
            if( !isSendExpected(instruction, stateData)){
                //scale expects no data to be sent.
                stateData.step = COMMAND_STEP.waitingToReceive;
                return;
            }
            // Validation, transformation and packing run only from the initial step; a resumed
            // call at waitingToSend goes straight to resending the stored bytes.
            if(  COMMAND_STEP.intial == stateData.step ){
                if( null != getValidatorScaleType() ){
                    Validator.validate(getValidatorScaleType(), getValidatorScaleVersion(), instruction);
                }
                // The step is advanced before each hook, so a failure leaves the step naming the
                // stage that failed.
                stateData.step = COMMAND_STEP.sendTransformation;
                instruction = transformInstruction( instruction, stateData);
                stateData.step = COMMAND_STEP.sendPacking;
                stateData.dataWaitingToBeSent = packInstruction(instruction, stateData);
                stateData.step = COMMAND_STEP.waitingToSend;
            }
            sendInstruction(stateData.dataWaitingToBeSent, stateData);
            // The bytes are released and the step advanced only after sendInstruction returns
            // without throwing.
            stateData.dataWaitingToBeSent = null;
            stateData.step = COMMAND_STEP.waitingToReceive;
            return;
        }else{
            String error = "instruction being processed was at an unexpected step. step=" + stateData.step;
            throw new IllegalArgumentException(error);
        }
    }

    @Override
    public final ResponseBatch receive( CommandState state) throws ValidationException, IOException, CommandStillExecutingException{
        if( null != state.data && !(state.data instanceof CommandStateDataBase)){
            String error = "state data was not of the expected type. Expected class=" + CommandStateDataBase.class.getCanonicalName()
                    + " got class=" + state.data.getClass().getCanonicalName();
            throw new IllegalArgumentException(error);
        }
        // Unlike send, missing state is an error here, because receive needs the step left by the
        // send side.
        if( null == state.data ){
            String error = "instruction being processed has no state data, instruction may not have been sent yet.";
            throw new IllegalArgumentException(error);
        }
        CommandStateDataBase stateData = (CommandStateDataBase)state.data;
        if( stateData.step.needsToRecieve()){
            // When no response is expected, the command ends here and null is returned; clearing
            // state.data lets the same CommandState carry the next command.
            if( !isResponseExpected(stateData.instruction, stateData)){
                //scale returns no data for this instruction.
                stateData.step = COMMAND_STEP.complete;
                stateData.instruction = null;
                state.data = null; //this command has completed execution
                return null;
            }
            byte[] msg = null;
            if( COMMAND_STEP.waitingToReceive == stateData.step ){
                msg = readResponse( stateData.instruction, stateData);
            }
            stateData.step = COMMAND_STEP.receiveUnpacking;
            ResponseBatch unpacked = unpackResponse(stateData.instruction, stateData, msg);
            stateData.step = COMMAND_STEP.receiveTranformation;
            unpacked = transformResponse( stateData.instruction, unpacked);
            stateData.step = COMMAND_STEP.complete;
            // Validation sees the transformed response, not the raw unpacked one.
            if( null != getValidatorScaleType() ){
                Validator.validateResponse(getValidatorScaleType(), getValidatorScaleVersion(), stateData.instruction, unpacked);
            }
            stateData.instruction = null;
            state.data = null; //this command has completed execution
            mLogger.trace("receive complete" );
            return unpacked;
        }else{
            String error = "instruction being processed was at an unexpected step. step=" + stateData.step;
            throw new IllegalArgumentException(error);
        }
    }

    @Override
    public ResponseBatch sendAndReceive(Instruction instruction, CommandState state) throws ValidationException, IOException, CommandStillExecutingException{
        if( null != state.data && !(state.data instanceof CommandStateDataBase)){
            String error = "state data was not of the expected type. Expected class=" + CommandStateDataBase.class.getCanonicalName()
                    + " got class=" + state.data.getClass().getCanonicalName();
            throw new IllegalArgumentException(error);
        }
        if( null == state.data ){
            state.data = createStateData();
        }
        CommandStateDataBase stateData = (CommandStateDataBase)state.data;
        // A state already past sending skips send, so a retry after CommandStillExecutingException
        // in receive keeps reading instead of resending.
        if( stateData.step.needsToSend() ){
            send( instruction, state);
        }
        if( stateData.step.needsToRecieve() ){
            return receive(state);
        }else{
            String error = "instruction being processed was at an unexpected step. step=" + stateData.step;
            throw new IllegalArgumentException(error);
        }
    }


    @Override
    public ResponseBatch sendAndReceive(Instruction instruction) throws ValidationException, IOException {
        // Retries with the same CommandState after each CommandStillExecutingException, so every
        // retry resumes at the saved step; Duration.wait pauses 5000 ms first, and any other
        // duration retries at once.
        CommandState state = new CommandState();
        int i = 0;
        while( true ){
            try {
                return sendAndReceive(instruction, state);
            } catch (CommandStillExecutingException ex) {
                // i only counts retries for the trace message.
                i++;
                mLogger.trace("command has completed execution of " + i + " chunks & needs to process another chunk.");
                if( CommandStillExecutingException.Duration.wait == ex.getDuration() ){
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException exSleep) {
                        mLogger.trace("sleep interupted.");
                        // Restores the interrupt flag and reports the interruption as an
                        // InterruptedIOException, which fits the declared IOException.
                        Thread.currentThread().interrupt();
                        throw new java.io.InterruptedIOException("interrupted while the command executes");
                    }
                }
            }            
        }
    }

    
    /**
     * Chooses which record maps getValuesFromBatch searches for each key.
     */
    public enum  BatchDataLocation{
        /**
         * Data is read from the metadata.
         */
        METADATA,
        /**
         * Data is read from the payload.
         */
        PAYLOAD,
        /**
         * Data is accepted to be in either the metadata or the payload.
         */
        METADATA_OR_PAYLOAD
    }

    /**
     * Reads a single value from the payload of the batch.
     */
    public static String getPayloadValueFromBatch(Batch batch, String itemToReturn){
        return getValueFromBatch(batch, itemToReturn, BatchDataLocation.PAYLOAD);
    }

    /**
     * Reads a single value from the metadata of the batch.
     */
    public static String getMetadataValueFromBatch(Batch batch, String itemToReturn){
        return getValueFromBatch(batch, itemToReturn, BatchDataLocation.METADATA);
    }

    /**
     * Reads a single value from the given location of the batch.
     */
    public static String getValueFromBatch(Batch batch, String itemToReturn, BatchDataLocation location){
        String[] returnValues = getValuesFromBatch(batch, new String[] { itemToReturn }, location);
        // The array always has one slot here, so this returns that slot, which is null when no
        // record holds the key.
        return returnValues.length>0? returnValues[0]: null;
    }

    public static String[] getPayloadValuesFromBatch(Batch batch, String[] itemsToReturn){
        return getValuesFromBatch( batch, itemsToReturn, BatchDataLocation.PAYLOAD);
    }

    public static String[] getMetadataValuesFromBatch(Batch batch, String[] itemsToReturn){
        return getValuesFromBatch(batch, itemsToReturn, BatchDataLocation.METADATA);
    }

    /**
     * Scans every record for every key. A later record overwrites an earlier value, and under
     * METADATA_OR_PAYLOAD a metadata value overwrites a payload value from the same record. Keys
     * that no record holds stay null, as does every slot for a batch with no records. Example:
     * records {payload a=1} and {payload a=2} with PAYLOAD and keys [a] give ["2"].
     */
    public static String[] getValuesFromBatch(Batch batch, String[] itemsToReturn, BatchDataLocation location){
        String[] returnValues = new String[itemsToReturn.length];
        
        for( Record record : batch.getRecords() ){
            for( int i=0; i<itemsToReturn.length; i++){
                String itemToReturn = itemsToReturn[i];
            
                if( (BatchDataLocation.PAYLOAD == location || BatchDataLocation.METADATA_OR_PAYLOAD == location)
                         && record.getPayload().containsKey(itemToReturn) ){
                    returnValues[i] = record.getPayload().getValueString(itemToReturn);
                }
                if( (BatchDataLocation.METADATA == location || BatchDataLocation.METADATA_OR_PAYLOAD == location)
                         && record.getMetadata().containsKey(itemToReturn) ){
                    returnValues[i] = record.getMetadata().getValueString(itemToReturn);
                }
            }
        }
        return returnValues;
    }

    /**
     * True as soon as any record has the field in its metadata or payload; a null response or one
     * with no records gives false.
     */
    public boolean responseContainsField( Batch response, String fieldName){
        if( null == response){
            return false;
        }
        Record[] records = response.getRecords();
        if( records.length <= 0 ){
            return false;
        }
        for( Record record : records ){
            if( record.getMetadata().containsKey(fieldName) 
                    || record.getPayload().containsKey(fieldName) ){
                return true;
            }
        }
        return false;
    }
}
