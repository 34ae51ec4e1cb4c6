/*
 * Streams a firmware file to an XS-series scale over the service-port data connection, sending one
 * buffer per DoNextStep call. On the first call (file block -1) it opens the file from
 * TaskDataCache and sends a WRITE_FIRMWARE_UPDATE instruction with fileType and size, and requires
 * the reply value LOADFILE. Each call then writes one unencrypted chunk and advances fileBlock by
 * the bytes sent. A short or empty read sends READ_FIRMWARE_UPDATE, requires "UPDATE SUCCESSFUL",
 * and completes the task. putInputStream stays open across steps, and closeStream releases it at
 * the end, on an exception or on retry. A non-XS driver completes OK without sending anything.
 */
package com.fenrilix.scaleupgrader.remotetasks;

import com.fenrilix.mxi.ws.router.Instruction;
import com.fenrilix.mxi.ws.router.ResponseBatch;
import com.fenrilix.scaledriver.IScaleDriver;
import com.fenrilix.scaledriver.ScaleDriverBase;
import com.fenrilix.scaledriver.XsServicePortCommand;
import com.fenrilix.scaledriver.XsServicePortDriver;
import com.fenrilix.scaledriver.XsServicePortOutputStream;
import com.fenrilix.scaleupgrader.comms.IProtocolConnection;
import com.fenrilix.scaleupgrader.comms.MachineConnection;
import com.fenrilix.scaleupgrader.comms.ProtocolConnectionData;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.taskdata.TaskData;
import com.fenrilix.scaleupgrader.taskdata.TaskDataCache;
import com.fenrilix.scaleupgrader.tasks.ITask;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name="taskXsFirmwareUpdate")
@XmlType(name = "TaskXsFirmwareUpdate", namespace = "http://taskengine.fenrilix.com/")
public class TaskXsFirmwareUpdate extends TaskFile 
{
    @XmlTransient
    private InputStream putInputStream;
    
    
    protected TaskXsFirmwareUpdate()
    {
    }
    /*package*/ TaskXsFirmwareUpdate(TaskHandle overallHandle, String name)
    {
        super(overallHandle, name);
   }
    
    protected TaskXsFirmwareUpdate(TaskXsFirmwareUpdate other)
	{
		super(other);
	}

	@Override 
	public Object clone()
	{
		return new TaskXsFirmwareUpdate(this);
	}

	@Override
	protected boolean doValidate() throws ObtainMachineAndTaskException
	{
		// fileType is mandatory for sending firmware update
	    getMandatoryParameter("fileType");
	    // Validation fails unless the file can be found, and the file length is recorded before
	    // the base checks run.
	    TaskData data = getData();
	    if ( null == data )
	    {
	        return false;
	    }
	    setFileLength(data.getLength());
        return super.doValidate();
	}
	
	protected TaskData getData() throws ObtainMachineAndTaskException
	{
	   // The file is located by local root path, local path and file name through the shared
	   // TaskDataCache.
	   return TaskDataCache.getInstance().get(getLocalRootPath(), getLocalPath(), getFileName());
	}
	
	
	@Override
	protected void DoNextStep() throws Throwable
	{
	    MachineConnection connection = null;
        ProtocolConnectionData dataConnection = null;
        try
        {
            connection = getMachineConnection();
            connection.startNewTaskIfNeeded(getTaskHandle());
            // reset any start attempts we might have made
            setStartTaskAttemptCount(0);
            dataConnection = (ProtocolConnectionData)connection.ObtainProtocolConnection(getTaskHandle(), IProtocolConnection.type.Data, getUsername(), getPassword());
            IScaleDriver scaleDriver = dataConnection.getScaleDriver();
            // Only the XS service-port driver can take firmware this way; other scales finish the
            // task as successful.
            if ( ! (scaleDriver instanceof XsServicePortDriver) )
            {
            	// not xs, ignore
            	getStateMachine().CompleteOk(connection);
            	return;
            }
            // -1 marks a send that has not started. After the handshake succeeds the block is set
            // to 0, so later steps skip straight to sending chunks.
            if ( -1 == getFileBlock() )
            {
            	// start of file, open the stream and send info
            	TaskData data = getData();
            	if ( null == data )
            	{
            		connection.ReleaseProtocolConnection(getTaskHandle(), dataConnection);
            	}
            	else
            	{
            	setFileLength(data.getLength());
        		putInputStream = data.getNewInputStream();
                mLogger.info( getLogPreamble() + " Starting file send."  + " Name:" + data.getName() + " Length:" + data.getLength());
                
                XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND command = XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND.WRITE_FIRMWARE_UPDATE;
                Instruction instruction = new Instruction();
                instruction.setMetadata("TABLE_ID", command.getNameWithoutPrefix());
                instruction.setMetadata("ACTION_ID", "WRITE");
                instruction.setPayload("fileType", getMandatoryParameter("fileType"));
                // The size is sent as a decimal string, so 10000 bytes becomes "10000".
                instruction.setPayload("fileSize", Long.toString(data.getLength()));
                
                ResponseBatch responseBatch = dataConnection.sendAndReceive(instruction);

                if (!scaleDriver.checkResponseOk(responseBatch))
                {
                    throw new IOException("service port command " + command + "(" + command.getCommandNumber() + ") failed to hostname=" + getHostname());
                }

                String value = ScaleDriverBase.getPayloadValueFromBatch(responseBatch, "value");
                // The scale must answer LOADFILE to accept the data; any other value aborts the
                // step with an IOException.
                if (!"LOADFILE".equals(value))
                {
                    throw new IOException("service port command " + command + "(" + command.getCommandNumber() + ") failed to hostname=" + getHostname() + " returned value=" + value);
                }
            	
                setFileBlock(0L);
            	}
            }
            // send a chunk
            XsServicePortDriver servicePort = (XsServicePortDriver) scaleDriver;
            XsServicePortOutputStream oStream = servicePort.getOutputStream();
            byte[] buffer = getBuffer();
            // Reads at most one buffer's worth per step, and returns -1 once the stream is
            // exhausted.
            int bytesRead = putInputStream.read(buffer);
            if ( bytesRead > 0)
            {
            	// we do not encrypt when sending update files
            	oStream.disableCrypt();
        		oStream.write(buffer, 0, bytesRead);
        		// fileBlock counts bytes, not blocks. With a 4096-byte buffer, two full steps
        		// leave it at 8192.
        		setFileBlock(getFileBlock() + bytesRead);
                mLogger.trace( getLogPreamble() + " Sending file block. " + " SentLength:" + getFileBlock());
            }
    		// A read shorter than the buffer is treated as end of file. For a 10000-byte file and
    		// a 4096-byte buffer, the reads give 4096, 4096 and 1808, so the third step finishes
    		// with fileBlock at 10000.
    		if ( -1 == bytesRead || bytesRead != buffer.length )
    		{
    			// end of file, finish the send
    			// cleanup the stream
    			closeStream();
                mLogger.info( getLogPreamble() + " Sending file complete." + " SentLength:" + getFileBlock());
                
                // Encryption is switched back on before the confirmation instruction, so only the
                // file bytes travel unencrypted.
                oStream.enableCrypt();
                XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND command = XsServicePortCommand.XSSERIES_SERVICE_PORT_COMMAND.READ_FIRMWARE_UPDATE;
                Instruction instruction = new Instruction();
                instruction.setMetadata("TABLE_ID", command.getNameWithoutPrefix());
                instruction.setMetadata("ACTION_ID", "READ");
                
                ResponseBatch responseBatch = dataConnection.sendAndReceive(instruction);

                if (!scaleDriver.checkResponseOk(responseBatch))
                {
                    throw new IOException("service port command " + command + "(" + command.getCommandNumber() + ") failed to hostname=" + getHostname());
                }

                String value = ScaleDriverBase.getPayloadValueFromBatch(responseBatch, "value");
                // Only the exact reply "UPDATE SUCCESSFUL" counts as success; any other value
                // raises an IOException.
                if (!"UPDATE SUCCESSFUL".equals(value))
                {
                    throw new IOException("service port command " + command + "(" + command.getCommandNumber() + ") failed to hostname=" + getHostname() + " returned value=" + value);
                }
                
                
                // close up the machine connection
    			connection.ReleaseProtocolConnection(getTaskHandle(), dataConnection);
    			// Nulled so that the finally block's release receives null after this explicit
    			// release.
    			dataConnection = null;
                // mark us complete for next processing
                setAdditionalInfo("Sending file complete. Name:" + getFileName() + " Length:" + getFileBlock());
                getStateMachine().CompleteOk(connection);
    			return;
    		}
        }
        catch (Throwable ex)
        {
            // close up the machine connection
            if ( null != connection )
            {
                // On any exception the task is ended on the machine connection and the file stream
                // is closed before rethrowing.
                connection.endTask(getTaskHandle());
            }
            closeStream();
            throw ex;
        }
        finally
        {
            if ( null != connection )
            {
                // Runs after every step, so the data connection is released between chunks while
                // putInputStream stays open for the next call.
                connection.ReleaseProtocolConnection(getTaskHandle(), dataConnection);
            }
        }
	}
	
   @Override
   protected void resetForRetry()
   {
       //  do the reset and free up any resources
	   super.resetForRetry();
	   // A retry must not inherit a half-read stream, so it is closed along with the base reset.
	   closeStream();
   }
   
    /**
     * Safe to call repeatedly: a null stream is skipped, and a failure while closing is logged
     * rather than thrown.
     */
    void closeStream()
    {
        try
        {
            if ( null != putInputStream )
            {
                putInputStream.close();
                putInputStream = null;
            }
        }
        catch (IOException ex)
        {
            mLogger.error( getLogPreamble() + "exception while closing input stream" , ex);
        }
    }

	/**
	 * Builds a task with a fixed name and adds it to the caller's collection as well as returning
	 * it.
	 */
	public static ITask testCreateTask(TaskHandle handle, Collection<ITask> tasks)
	{
        ITask task = new TaskXsFirmwareUpdate(handle, "task xs firmware update");
        tasks.add(task);
        return task;
	}
}
