package com.fenrilix.scaleupgrader.remotetasks;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.Record;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.mxi.ws.router.Value;
import com.fenrilix.mxi.ws.router.ValueMap;
import com.fenrilix.mxi.ws.router.ValueSimpleTypeBase;
import com.fenrilix.scaledriver.CommandState;
import com.fenrilix.scaledriver.CommandStillExecutingException;
import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.scaleupgrader.comms.IProtocolConnection;
import com.fenrilix.scaleupgrader.comms.MachineConnection;
import com.fenrilix.scaleupgrader.comms.MachineConnectionCache;
import com.fenrilix.scaleupgrader.comms.ProtocolConnectionData;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.tasks.ITask;
import com.fenrilix.scaleupgrader.tasks.TaskGroup;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;
import com.fenrilix.scaleupgrader.tasks.TaskParameters;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Runs one data command over the machine's data connection and copies the response values into its
 * parameters. Every later step then runs the grouped sub tasks.
 */
@XmlRootElement(name = "taskDriverCommand")
@XmlType(name = "TaskDriverCommand", namespace = "http://taskengine.fenrilix.com/")
public class TaskDriverCommand extends TaskGroup
{

	public static final String TaskDriverCommand_parameter_duration = "durationEstimate";
	public static final int TaskDriverCommand_parameter_duration_default = 5;
	
	protected TaskDriverCommand()
    {
        super();
    }
	
    TaskDriverCommand(TaskHandle overallHandle, String name, List<ITask> tasks, boolean bForceSerialisedExecution)
    {
        super(overallHandle, name, tasks, bForceSerialisedExecution);
    }

    protected TaskDriverCommand(TaskDriverCommand task)
    {
        super(task);
    }
    
    public Object clone()
    {
    	return new TaskDriverCommand(this);
    }
    
	/**
	 * Per-run state, not serialised. resetForRetry clears all of these fields.
	 */
	@XmlTransient
	boolean bDataCommandRun = false;
	@XmlTransient
	Instruction instruction = null;
	@XmlTransient
	CommandState state = null;
	@XmlTransient
	int iterationCount = 0;
	@XmlTransient
	Date dataEndTime = null;
    /**
     * before we start the main part of this task we run the one off data command.
     * All subsequent calls of this are the grouped tasks.
     * @throws Throwable 
     */
    @Override
    protected void DoNextStep() throws Throwable //exceptions other than ObtainMachineException will result in this task entering a failure state.
    {
    	// Once the data command has succeeded, every step goes to the group.
    	if(bDataCommandRun)
    	{
    		super.DoNextStep();//grouped sub tasks.
    		return;
    	}
    	
        //obtain data.
    	MachineConnection M = null;
    	ProtocolConnectionData tc = null;		//the data connection
        try 
        {
        	//--------------------------------------------------------------------------------------------------------------------
        	//Ensure we have the connection we need and its sync'ed with ours.
        	//--------------------------------------------------------------------------------------------------------------------
            M = getMachineConnection();
        	M.startNewTaskIfNeeded(getTaskHandle());
        	// Reset only after startNewTaskIfNeeded has returned without throwing.
        	setStartTaskAttemptCount(0);	//reset this to zero as we should now have that many shots.  read after write.
        	//--------------------------------------------------------------------------------------------------------------------
        	//initialise the task.
        	//--------------------------------------------------------------------------------------------------------------------
        	if(null == instruction)
        	{
        		instruction = new Instruction();
        		populateInstruction(instruction);
        	}
        	if(null == state) state = new CommandState();
           	tc = (ProtocolConnectionData) M.ObtainProtocolConnection(getTaskHandle(), IProtocolConnection.type.Data, getUsername(), getPassword());
        	//--------------------------------------------------------------------------------------------------------------------
        	//perform an iteration.
        	//--------------------------------------------------------------------------------------------------------------------
           	mLogger.trace(getLogPreamble() + "command about to execute chunk " + ++iterationCount);
        	ResponseBatch response = tc.sendAndReceive(instruction, state);
        	
        	//populate parameters from response.
	        if(null != response)
	        {
	        	Record records[] = response.getRecords();
	        	// Null records are skipped. Metadata is added before payload for each record.
	        	for(Record record : records)
	        	{
	        		//add payload and metadata parameters.
	        		if(null != record)
	        		{
			        	addValuesToParameters(record.getMetadata());
			        	addValuesToParameters(record.getPayload());
	        		}
	        	}
	        	// Runs once, after the values from all records have been added.
	        	propogateParameters();
	        }
	        
	        boolean bOK = tc.getScaleDriver().checkResponseOk(response);
	        if(!bOK)
	        {
	        	// On a bad response the task completes in error and bDataCommandRun stays false.
	        	getStateMachine().CompleteTask(ITask.TASK_STATE.CompleteError, M);
	        }
	        else
	        {
        		//everything is good, finish off the data part of this task and start the grouped part.
	        	M.endTask(getTaskHandle());
	        	// The machine task is ended before the flag is set, so the group part never runs
	        	// inside it.
	        	bDataCommandRun = true;
	        	dataEndTime = new Date();
	        }
        	return;
        } 
        catch (CommandStillExecutingException e1) 
        {
        	mLogger.trace(getLogPreamble() + "command has completed execution of " + iterationCount + " chunks & needs to process another chunk.");
        	// Rethrown without force closing or ending the machine task, so the command can
        	// continue with its next chunk. The finally block still releases the data connection.
        	throw e1;
		} 
        catch (Throwable e) 
        {
            // Any other failure force closes the data connection and ends the machine task. tc is
            // still null if the failure came before it was obtained.
            if(null != M)
            {
            	M.ReleaseProtocolConnectionAndForceClose(getTaskHandle(), tc);
            	M.endTask(getTaskHandle());
            }
            throw e;
        }
        finally
        {
            if(null != M)
            {
            	M.ReleaseProtocolConnection(getTaskHandle(), tc);
            }
        }
    }
    
    private void addValuesToParameters(ValueMap values)
    {
    	TaskParameters params = getParameters();
    	// Does nothing when either the values or the parameters are null.
    	if(null == values || null == params) return;
    	for(Map.Entry<String, Value> entry : values.entrySet())
    	{
    		// Only simple values have a string form. Other values are logged and left out.
    		if(entry.getValue() instanceof ValueSimpleTypeBase) 
    			params.put(entry.getKey(), ((ValueSimpleTypeBase)entry.getValue()).getValueString());
    		else
    			mLogger.debug("Could not add string value for data field '" + entry.getKey() + "' to parameters. value=" + entry.getValue());
    	}
    	
    }
    
	protected void populateInstruction(Instruction instruction) 
	{
		//parameters with the special keys go to the metadata, all others to the payload.
        for(Map.Entry<String, String> parameter : getParameters().get().entrySet()) 
        {
            // Matching is case-sensitive. "TABLE_ID", "ACTION_ID" and keys such as "meta_x" go to
            // metadata. "table_id" goes to payload.
            if("TABLE_ID".equals(parameter.getKey()) || "ACTION_ID".equals(parameter.getKey()) || parameter.getKey().startsWith("meta_"))
            {
            	instruction.setMetadata(parameter.getKey(), parameter.getValue());
            }
            else
            {
            	instruction.setPayload(parameter.getKey(), parameter.getValue());
            }
        }
	}
    
    /**
     * called when the task is voluntarily reset before a retry.
     * reset all members to allow the task to start again.
     */
    @Override
    protected void resetForRetry()
    {
    	bDataCommandRun = false;
    	instruction = null;
    	state = null;
    	iterationCount = 0;
    	dataEndTime = null;
        // This class's own state is cleared before the superclass reset runs.
        super.resetForRetry();
    }


	@Override
	public int getProgressDurationEstimate()
	{
		// For example, the default of 5 plus a group estimate of 15 gives 20.
		return getParameter(TaskDriverCommand_parameter_duration, TaskDriverCommand_parameter_duration_default) + super.getProgressDurationEstimate();
	}
	
	
	@Override
	public int getProgressPercentComplete()
	{
		long count;
		if(null != dataEndTime) count = getElapsedTime(dataEndTime);
		else count = getElapsedTime();
		// Weights the command part and the group part by their durations. For example, with a
		// total of 20, a group estimate of 15, a count of 5 and the group at 0%, the result is
		// progressValue100Percent/4.
		return (int) ((count*progressValue100Percent + super.getProgressPercentComplete()*super.getProgressDurationEstimate())/getProgressDurationEstimate());
	}

	@XmlTransient
	protected MachineType machineTypeFromConnection = MachineType.unknown;	//lazy type as some times we have this and others we don't.
	
	public static final String TaskRemote_parameter_hostname = "hostname";
	public static final String TaskRemote_parameter_username = "username";
	public static final String TaskRemote_parameter_password = "password";
	
	/**
	 * Note esp. on insert of a new task the machine type may be unknown until the connection
	 * to the machine has been made.  So this may or may not work depending on state of other tasks.
	 * The correct result is that the caller should subsequently handle unknown machine types.
	 * @return the type of the embedded machine if known, "unknown"
	 */
	protected MachineType getMachineTypeFromConnection() throws ObtainMachineAndTaskException
	{
		// Cached once known. While the type is unknown, every call looks up the connection again.
		if(MachineType.unknown != machineTypeFromConnection) return machineTypeFromConnection;
		getMachineConnection();			//this set the local variable if not set before hand.
		return machineTypeFromConnection;
	}
	
	
    /**
     * obtain the cached connection via the cache
     * @return the MachineConnection to use.
     * @throws ObtainMachineAndTaskException if the connection to the machine cannot be obtained.
     */
	protected MachineConnection getMachineConnection() throws ObtainMachineAndTaskException
	{
		// Side effect: records the machine type so that getMachineTypeFromConnection can return it
		// without another lookup.
		MachineConnection ret = MachineConnectionCache.getInstance().get(getHostname());
		machineTypeFromConnection = ret.getMachineType();
		return ret;
	}

    protected String getUsername() 
    {
        return getOptionalParameter(TaskRemote_parameter_username);
    }

    protected String getPassword() 
    {
        return getOptionalParameter(TaskRemote_parameter_password);
    }

	/**
	 * check that the user has set the host name.
	 * @return true if the taks fields are valid.
	 * @throws ObtainMachineAndTaskException if the required data cannot be obtained to allow validation.
	 */
	@Override
	protected boolean doValidate() throws ObtainMachineAndTaskException
	{
		// Requires only the hostname and fails through getMandatoryParameter when it is absent.
		getHostname();
		return true;
	}

 
    protected String getHostname()
    {
        return getMandatoryParameter(TaskRemote_parameter_hostname);
    }
}
