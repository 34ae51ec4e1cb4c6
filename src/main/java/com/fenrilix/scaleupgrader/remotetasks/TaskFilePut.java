package com.fenrilix.scaleupgrader.remotetasks;

import com.fenrilix.scaleupgrader.comms.MachineConnection;
import com.fenrilix.scaleupgrader.comms.ProtocolConnectionSSH;
import com.fenrilix.scaleupgrader.comms.SCP;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.taskdata.TaskData;
import com.fenrilix.scaleupgrader.taskdata.TaskDataCache;
import com.fenrilix.scaleupgrader.tasks.ITask;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "taskFilePut")
@XmlType(name = "TaskFilePut", namespace = "http://taskengine.fenrilix.com/")
public class TaskFilePut extends TaskFile
{

	public static final String TaskFilePut_parameter_fileMode = "fileMode";
	private static final String remoteFileModeNormal = "0600", remoteFileModeExecutable = "0777";

	protected TaskFilePut()
    {
        super();
    }
    
    TaskFilePut(TaskHandle overallHandle, String name)
    {
        super(overallHandle, name);
    }

    protected TaskFilePut(TaskFilePut task)
    {
    	super(task);
    }
    
    public Object clone()
    {
    	return new TaskFilePut(this);
    }
    
    
    /**
     * Utility to get a file mode based on the upload file type.
     * @param fileName the original file name to be the basis for creating the octal file mode.
     * @return the file mode as an octal string.
     */
    private static String guessFileMode(String fileName)
    {
        return (IsIpkFileName(fileName)||IsPropertiesFileName(fileName))?remoteFileModeNormal:remoteFileModeExecutable;
    }
    
    /**
     * Utility to get the file mode for the upload.
     * @return the file mode parameter if set, otherwise a mode guessed from the file name.
     */
    String getFileMode()
    {
        return this.getParameter(TaskFilePut_parameter_fileMode, guessFileMode(getFileName())); //use parameter if set to override the guess.
    }
    

	/**
	 * check that the file to send exists and the user has set the file name.
	 * @return true if the taks fields are valid.
	 * @throws ObtainMachineAndTaskException if the required data cannot be obtained to allow validation.
	 */
	@Override
	protected boolean doValidate() throws ObtainMachineAndTaskException
	{
		//check that the file name exists.
		TaskData data = getData();
		
		//cant upload a file that doesn't exist.
		if(null == data) return false;
		
		setFileLength(data.getLength());		//used for some crude progress calculations

		return super.doValidate();
	}

	
    protected TaskData getData() throws ObtainMachineAndTaskException
    {
    	return TaskDataCache.getInstance().get(getLocalRootPath(),getLocalPath(), getFileName());
    }
    
	@XmlTransient
	private InputStream putInputStream;
	
    @Override
    protected void DoNextStep() throws Throwable //exceptions other than ObtainMachineException will result in this task entering a failure state.
    {
        MachineConnection M = null;
        ProtocolConnectionSSH tc = null;
        try 
        {
            M = getMachineConnection();
        	M.startNewTaskIfNeeded(getTaskHandle());
        	setStartTaskAttemptCount(0);	//reset this to zero as we should now have that many shots.  read after write.
			tc = obtainSSHConnection(M);
            OutputStream oStream = tc.getOutputStream();
            InputStream iStream = tc.getInputStream();
            //write transfer. (first time)
    		if(-1 == getFileBlock())
    		{
    			SCP.putFilesStart(tc.getSession(), getRemotePath(), iStream);
    		}
    		//open local proxy and write file length etc.(first time)
    		if(-1 == getFileBlock())
    		{
    			TaskData data = getData();
    			if(null == data)
    			{
    				endFiles(tc, oStream, iStream);
	                M.ReleaseProtocolConnectionAndForceClose(getTaskHandle(), tc);
    			}
    			else
    			{
		    		setFileLength(data.getLength());
		    		putInputStream = data.getNewInputStream();
	    			mLogger.info(getLogPreamble() + " Starting file send. Name:" + data.getName() + " Length:" + data.getLength());
		    		SCP.putFileStart(oStream, iStream, data.getName(), data.getLength(), getFileMode());
		    		setFileBlock(0);//started but no bytes sent.
    			}
    		}
    		//send block.
    		byte buffer[] = getBuffer();
    		int i = putInputStream.read(buffer);
    		if(0 < i) //make sure we send something.
    		{
				SCP.putFileBlock(oStream, buffer, 0, i);
				setFileBlock(getFileBlock()+i);
				mLogger.trace(getLogPreamble() + " Sending file block.  SentLength:" + getFileBlock());
    		}
    		//check if we completed the file or sent less than needed. (any time)
    		if(-1 == i || i != buffer.length)
    		{
    			closeStream();
				SCP.putFileEnd(oStream, iStream);
				mLogger.info(getLogPreamble() + " Sending file complete. SentLength:" + getFileBlock());
				endFiles(tc, oStream, iStream);
            	M.ReleaseProtocolConnection(getTaskHandle(), tc);	//release back to conveyor for next.
            	tc = null;
			    setAdditionalInfo("Sending file complete. Name:" + getFileName() + " Length:" + getFileBlock());
                getStateMachine().CompleteOk(M);
            	return;
    		}
	    }
	    catch (Throwable e) 
        {
            if(null != M) M.endTask(getTaskHandle());
            closeStream();
        	throw e;			//tidied up in next section.
        }
        finally
        {
            if(null != M)
            {
            	M.ReleaseProtocolConnection(getTaskHandle(), tc);
            }
        }
    }
    
    private void endFiles(ProtocolConnectionSSH tc, OutputStream oStream, InputStream iStream) throws IOException
    {
		SCP.putFilesEnd(oStream, iStream);
    }

    
    
    /**
     * called when the task is voluntarily reset before a retry.
     * reset all members to allow the task to start again.
     */
    @Override
    protected void resetForRetry()
    {
    	super.resetForRetry();
    	closeStream();
    }
    
    
    void closeStream()
    {
 	   try {
   			if(null != putInputStream)
   			{
   				putInputStream.close();
   				putInputStream = null;
   			}
 	   } 
 	   catch (IOException e) 
 	   {
 		   mLogger.error(getLogPreamble() + "exception while closing input stream",e);
 	   }
    }

	public static ITask testCreateTask(TaskHandle handle, Collection<ITask> tasks)
	{
		ITask t = new TaskFilePut(handle, "task file put");
		tasks.add(t);
		return t;
	}
}
