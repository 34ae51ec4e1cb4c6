package com.fenrilix.scaleupgrader.remotetasks;

import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.scaleupgrader.comms.MachineConnection;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Abstract base for remote copy tasks. The transfer state (length, block position, buffer) is
 * XmlTransient, so it is never serialised. It is cleared on copy construction and on retry.
 */
@XmlRootElement(name = "taskCopy")
@XmlType(name = "TaskCopy", namespace = "http://taskengine.fenrilix.com/")
abstract class TaskCopy extends TaskRemote {

	private static final int progressEstimateFileTransferRateBytesSecondXM = 90000;
	private static final int progressEstimateFileTransferRateBytesSecondXT = 9000000;
	private static final int progressEstimateFileTransferRateBytesSecondXS = 90000;
	public static final String TaskCopy_parameter_remotePath = "remotePath";
	public static final String TaskCopy_parameter_remotePath_default = "/tmp";
	public static final String TaskCopy_parameter_fileName = "fileName";
	public static final String TaskCopy_parameter_bufferSize = "bufferSize";
	public static final int TaskCopy_parameter_bufferSize_default = 8192;
	
	protected TaskCopy()
	{
		super();
	}
	
	protected TaskCopy(TaskHandle overallHandle, String name)
	{
		super(overallHandle, name);
	}
	
	/**
	 * Copy construct a new task of this class based on the given TaskCopy.
	 * The transfer state is not copied, so the copy starts its transfer afresh.
	 * @param task to copy from.
	 */
	protected TaskCopy(TaskCopy task)
	{
		super(task);
		// -1 marks the length and block position as not yet known, which the progress and cancel
		// logic test for.
		fileLength = -1;
		fileBlock = -1;
		buffer = null;
	}
	
	/**
	 * Clears the transfer state so a retry restarts from the beginning. The next getBuffer call
	 * then allocates a buffer sized from the current bufferSize parameter.
	 */
	protected void resetForRetry()
	{
		super.resetForRetry();
		fileLength = -1;
		fileBlock = -1;
		buffer = null;
	}
	
	@XmlTransient
	private byte[] buffer = null;
	/**
	 * Allocated lazily on first use, sized by the bufferSize parameter (8192 by default). The same
	 * buffer is reused until a reset.
	 */
	protected byte[] getBuffer()
	{
		if(null == buffer)
		{
			Integer iBufferSize = getParameter(TaskCopy_parameter_bufferSize, Integer.valueOf(TaskCopy_parameter_bufferSize_default));
			buffer = new byte[iBufferSize];
		}
		return buffer;
	}
	
	@XmlTransient
	private long fileLength = -1;
	protected long getFileLength()
	{
		return fileLength;
	}
	protected void setFileLength(long fileLength)
	{
		this.fileLength = fileLength;
	}
	
	@XmlTransient
	private long fileBlock = -1;
	protected long getFileBlock()
	{
		return fileBlock;
	}
	protected void setFileBlock(long fileBlock)
	{
		this.fileBlock = fileBlock;
	}
	
	@Override
	public int getProgressDurationEstimate()
	{
		long fileLength = getFileLength();			//closest estimate of file length till we can be accurate.
		// A length below 1 covers both unknown (-1) and empty (0) files.
		if(1 > fileLength) return 10;				//before we know the length we just assume it will take 10s to complete.
		MachineType M = getMachineTypeFromParameters();
		int transferRate = 1;
		switch(M)
		{
		case unknown:
		case XM:
			transferRate = progressEstimateFileTransferRateBytesSecondXM;
			break;
		case XT:
			transferRate = progressEstimateFileTransferRateBytesSecondXT;
			break;
		case XS:
			transferRate = progressEstimateFileTransferRateBytesSecondXS;
			break;
		}
		// Integer division in whole seconds. For example, a 9,000,000 byte file gives 1 s on XT
		// and 100 s on XM or XS. Files smaller than the rate give 0.
		if(0 < transferRate) return (int)(fileLength/transferRate);
		else return 10;
	}
	

	@Override
	public int getProgressPercentComplete()
	{
		long fileLength = getFileLength();
		if(1 > fileLength) return 0;		//number zero until we know the length to download.
		// Multiplying before dividing keeps the integer division from truncating to zero. For
		// example, block 500 of length 1000 gives half of progressValue100Percent.
		return (int)(getFileBlock()*progressValue100Percent/fileLength);
	}
	
	protected String getRemotePath() 
	{
        return getParameter(TaskCopy_parameter_remotePath,TaskCopy_parameter_remotePath_default);
	}


	protected String getFileName() //valid after validate() has been called.
	{
		return getMandatoryParameter(TaskCopy_parameter_fileName);
	}

	
	/**
	 * check that the user has set the file name.
	 * @return true if the taks fields are valid.
	 * @throws ObtainMachineAndTaskException if the required data cannot be obtained to allow validation.
	 */
	@Override
	protected boolean doValidate() throws ObtainMachineAndTaskException
	{
		// Called only for its failure when fileName is missing.
		getFileName();//fails if the file name is not set.
		return super.doValidate();
	}

	
	/**
	 * cancels the task if it is not running or if it is possible to abort the execution.
	 * @return true if the execution of the task is or will stop shortly.
	 */
	@Override
	protected boolean internalCancel()
	{
		boolean b = super.internalCancel();
		if(b && getStateMachine().IsRunning())	//only running tasks can get locks.
		{
			//if we get to a scenario where we can release locks we release locks.
			if(0 > getFileLength() || 0 >= getFileBlock() || getFileBlock() >= getFileLength()) //cancelled before we finnish download?
			{
				mLogger.trace(getLogPreamble() + "no transfer in progress during cancel process");
			}
			else
			{	//a transfer is part way through, close the connection to release it.
				mLogger.trace(getLogPreamble() + "file copy, releasing lock after cancel requested");
				MachineConnection connection = null;
				try 
				{
					connection = getMachineConnection();
				} 
				catch (ObtainMachineAndTaskException e) 
				{
					mLogger.error("Unexpected waiting for connection exception on an already running task", e);
				}
				if(null == connection)
				{
					mLogger.error(getLogPreamble() + "cannot get connection to release locks during cancel process");
					// Without a connection, endTask cannot be called, so the cancel result is
					// returned as is.
					return b;
				}
				try {
					connection.close();
				} 
				catch (IOException e) 
				{
					mLogger.error(getLogPreamble() + "exception while closing connection during cancel process");
				}
				// Runs even if close threw, so the machine task is always ended once a connection
				// was obtained.
				connection.endTask(getTaskHandle());
			}
		}
		return b;
	}

}
