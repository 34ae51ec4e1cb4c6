package com.fenrilix.scaleupgrader.remotetasks;

import com.fenrilix.scaleupgrader.comms.MachineConnection;
import com.fenrilix.scaleupgrader.comms.ProtocolConnectionSSH;
import com.fenrilix.scaleupgrader.comms.SCP;
import com.fenrilix.scaleupgrader.tasks.ITask;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;
import com.fenrilix.scaleupgrader.util.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "taskFileGet")
@XmlType(name = "TaskFileGet", namespace = "http://taskengine.fenrilix.com/")
public class TaskFileGet extends TaskFile
{

	protected TaskFileGet()
    {
        super();
    }
    
    TaskFileGet(TaskHandle overallHandle, String name)
    {
        super(overallHandle, name);
    }

    protected TaskFileGet(TaskFileGet task)
    {
    	super(task);
    }
    
    public Object clone()
    {
    	return new TaskFileGet(this);
    }
    
	@XmlTransient
	private OutputStream getOutputStream;
	
	private String getRemoteFullPath() //valid after validate() has been called.
	{
		return getRemotePath() + "/" + getFileName();
	}

	
	private File getLocalFullPath()
	{
		return utils.resolveFilePaths(getLocalRootPath(), getLocalPath(), getHostname() + " " + getFileName(), null);
	}
	
	
    /*
     * this is designed to be reentrant and should only generate exceptions as a last resort at which point the environment should clean up.
     */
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
			//procure an io channel.
            tc = obtainSSHConnection(M);
            OutputStream oStream = tc.getOutputStream();
            InputStream iStream = tc.getInputStream();
            //write transfer. (first time)
    		if(-1 == getFileBlock())
    		{
    			SCP.getFilesStart(tc.getSession(), getRemoteFullPath(), oStream);
    		}
    		//recieve file length etc.(first time)
    		if(-1 == getFileBlock())
    		{
	    		setFileLength(SCP.getFileStart(iStream, oStream));
    			if(0 >= getFileLength())
    			{
    				mLogger.info(getLogPreamble() + "no file to get '" + getRemoteFullPath() + "' has zero length.");
    				SCP.getFileEnd(iStream, oStream);
	                getStateMachine().CompleteWarning(M);
	                return;
    			}
	    		setFileBlock(0);
	    		//open local proxy.
	    		File outputFile = getLocalFullPath();
	    		if(outputFile.exists())
	    		{
	    			mLogger.warn(getLogPreamble() + "deleting existing local output file prior to getting remote file. file=" + outputFile.getAbsolutePath());
	    			outputFile.delete();
	    		}
	    		getOutputStream = new FileOutputStream(outputFile);
    			mLogger.info(getLogPreamble() + " Starting file get. RemotePath:" + getRemoteFullPath() + " Length:" + getFileLength() + " LocalPath=" + outputFile.getAbsolutePath());
    		}
    		byte buffer[] = getBuffer();
    		setFileBlock(getFileLength() - SCP.getFileBlock(getOutputStream, iStream, buffer, getFileLength() - getFileBlock()));
			mLogger.trace(getLogPreamble() + " Recieved file block.  ReceivedLength:" + getFileBlock());
    		if(getFileBlock() >= getFileLength())
    		{
    			closeStream();
    			//complete and send ok.
				SCP.getFileEnd(iStream, oStream);
				mLogger.info(getLogPreamble() + " Get file complete. GetLength:" + getFileLength());
            	M.ReleaseProtocolConnection(getTaskHandle(), tc);	//release back to conveyor for next.
            	tc = null;
			    setAdditionalInfo("Recieving file complete. Name:" + getLocalFullPath().getAbsolutePath() + " Length:" + getFileLength());
                getStateMachine().CompleteOk(M);
            	return;
    		}
            return;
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
   			if(null != getOutputStream)
   			{
   				getOutputStream.close();
   				getOutputStream = null;
   			}
 	   } 
 	   catch (IOException e) 
 	   {
 		   mLogger.error(getLogPreamble() + "exception while closing output stream",e);
 	   }
    }    

    
	public static ITask testCreateTask(TaskHandle handle, Collection<ITask> tasks)
	{
		ITask t = new TaskFileGet(handle, "test file get");
		tasks.add(t);
		return t;
	}
}
