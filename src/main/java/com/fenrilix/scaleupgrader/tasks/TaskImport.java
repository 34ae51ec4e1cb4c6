/*
 * Wraps a task that is loaded by name from the shared TaskCache and forwards its lifecycle, state
 * and progress calls to that loaded task. The referenced task is fetched lazily on the first call
 * that needs it, then given this task's parameters and overall handle. JAXB's beforeMarshal hook
 * forces that load, so the loaded task is written out under a "tasks" element. Info, error and
 * timing setters on this wrapper store nothing: they log an error or trace, and the matching
 * getters report null.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.mxi.ws.router.ValueXml;
import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;

import java.io.IOException;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "importTask")
@XmlType(name = "TaskImport", namespace = "http://taskengine.vendor.example/")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TaskImport extends TaskCommonProperties
{
	/**
	 * Parameter key read only when the task has no non-empty name of its own.
	 */
	final public static String TaskImport_parameter_taskName = "importTaskName";

	final public static String TaskImport_parameter_localPath = "localPath";
	/**
	 * Path used when the localPath parameter is absent.
	 */
	final public static String TaskImport_parameter_localPath_default = Config.NAMED_PROCESS_DEFINITION_PATH;

	final public static String TaskImport_parameter_localRootPath = "localRootPath";
	final public static String TaskImport_parameter_localRootPath_default = null;

	/**
	 * Exposes the referenced task to JAXB as a one-element array, loading it first if needed; a
	 * null result means no entry is written.
	 */
	@XmlElementWrapper(name = "tasks")
	@XmlElementRef
	private ITask[] getTaskList()
	{
		if (null == getReferencedTask())
			return null;
		ITask[] taskList = new ITask[1];
		taskList[0] = getReferencedTask();
		return taskList;
	}

	/**
	 * The task's own name wins, e.g. a task named "a" with importTaskName "b" imports "a".
	 */
	private String getImportTaskName()
	{
		if (null != getName() && !getName().isEmpty())
			return getName();
		return getMandatoryParameter(TaskImport_parameter_taskName);
	}

        @Override
	public boolean doValidate() throws ObtainMachineAndTaskException
        {
            // Validation triggers the load; a failed cache read surfaces as the RuntimeException
            // from getReferencedTask rather than as false.
            return getReferencedTask()!=null;
        }
	
	/**
	 * Unwraps one import level: a TaskImport gives its loaded task, and any other task, including
	 * null, is returned unchanged.
	 */
	public static ITask getReferencedTask(ITask task )
	{
		if( task instanceof TaskImport )
			task = ((TaskImport)task).getReferencedTask();
                return task;
        }

	protected String getLocalPath()
	{
		return getParameter(TaskImport_parameter_localPath, TaskImport_parameter_localPath_default);
	}

	protected String getLocalRootPath()
	{
		return getParameter(TaskImport_parameter_localRootPath, TaskImport_parameter_localRootPath_default);
	}

	/**
	 * Lazily loaded target, set only in getReferencedTask or copied in the copy constructor.
	 */
	ITask referencedTask = null;

	// Loads the referenced task on first use and attaches it to this task's parameters and handle.
	ITask getReferencedTask()
	{
		if (null == referencedTask)
        {
			try
			{
                // The field is assigned before propogateParameters runs, because that method and
                // setOverallTaskHandle call getReferencedTask again and would otherwise recurse
                // into another load. Parameters are pushed before resolveReferencedTasks so that
                // call sees them.
                referencedTask = TaskCache.getInstance().getTask(getLocalRootPath(), getLocalPath(), getImportTaskName() );
                propogateParameters();
				referencedTask.resolveReferencedTasks();
				TaskHandleInternal taskHandleInternal = getTaskHandle();
				// With no handle yet, the loaded task gets one only if setOverallTaskHandle is
				// called later.
				if( null != taskHandleInternal )
					referencedTask.setOverallTaskHandle(taskHandleInternal.getOverallTaskHandle());
				
			}
			catch (IOException ex)
			{
				// If getTask fails the field stays null, so the next call retries the load.
				throw new RuntimeException("unable to load referenced task '" + getName()+"'", ex);
			}
		}
		return referencedTask;
	}

	protected TaskImport()
	{
	}

	TaskImport(TaskHandle overallHandle, String name)
	{
            super(overallHandle,name);
	}

	/**
	 * The loaded task is cloned, so the copy and the original don't share its state and the copy
	 * needs no reload; an unloaded original gives an unloaded copy.
	 */
	private TaskImport(TaskImport other)
	{
		super(other);
		if (null != other.referencedTask)
			this.referencedTask = (ITask)other.referencedTask.clone();
	}

	@Override
	public Object clone()
	{
		return new TaskImport(this);
	}

	@Override
	protected boolean internalSubmit()
	{
		return getReferencedTask().internalSubmit();
	}
	@Override
	protected boolean internalPause()
	{
		return getReferencedTask().internalPause();
	}
    @Override
	protected boolean internalCancel()
	{
		return getReferencedTask().internalCancel();
	}
	@Override
	public TASK_STATE getState()
	{
		return getReferencedTask().getState();
	}
	@Override
	protected boolean isFlowControlStop()
	{
		return getReferencedTask().isFlowControlStop();
	}
        @Override
	protected void resetForRetry()
	{
		// Resets both this wrapper's inherited state and the loaded task's.
		super.resetForRetry();
		getReferencedTask().resetForRetry();
        }

    @Override
	public int getProgressPercentComplete()
	{
		return getReferencedTask().getProgressPercentComplete();
	}
    @Override
	public int getProgressDurationEstimate()
	{
		return getReferencedTask().getProgressDurationEstimate();
	}
    @Override
	@XmlTransient
	public String getAdditionalInfo()
	{
		return null;
	}
    @Override
	public void setAdditionalInfo(String additionalInfo)
	{
        mLogger.error(getLogPreamble()+"unexpected setting of additional info on named task.");
	}
    @Override
	@XmlTransient
	public String getErrorInfo()
	{
		return null;
	}
    @Override
	public void setErrorInfo(String errorInfo)
	{
        mLogger.error(getLogPreamble()+"unexpected setting of error info on named task.");
	}
    @Override
	@XmlTransient
	public String getOverallErrorCode()
	{
		// Only a finished-with-error state reports a code; any other state gives null.
		if( TASK_STATE.CompleteError == getState() )
			return getErrorCode();
		return null;
	}
    @Override
	@XmlTransient
	public String getErrorSummary()
	{
		if( TASK_STATE.CompleteError == getState() )
		{
			// Since getAdditionalInfo and getErrorInfo here return null, the text comes from the
			// XML forms; a missing part becomes empty, so with neither XML value the result is
			// just "\n".
			String info = getAdditionalInfo();
			if((null==info||info.isEmpty()) && null!=getAdditionalInfoXml())
				info = ValueXml.toString(getAdditionalInfoXml().node);
			if( null == info )
				info = "";
			String error = getErrorInfo();
			if((null==error||error.isEmpty()) && null!=getErrorInfoXml())
				error = ValueXml.toString(getErrorInfoXml().node);
			if( null == error )
				error = "";
			return info + "\n" + error;
		}
		return null;
	}

    @Override
	@XmlTransient
	protected byte getRetries()
	{
		// Fixed at one; setRetries below discards any value.
		return 1;
	}
    @Override
	protected void setRetries(byte retries)
	{
	}

    @Override
	@XmlTransient
	public Date getStartTime()
	{
		return null;
	}
    @Override
	protected void setStartTimeNow()
	{
        mLogger.error(getLogPreamble()+"unexpected function call to setStartTimeNow().");
	}
    @Override
	public void clearStartTime()
	{
        mLogger.error(getLogPreamble()+"unexpected function call to clearStartTime().");
	}

	@Override
	@XmlTransient
	protected boolean getIsCancelAllowed()
	{
		return getReferencedTask().getIsCancelAllowed();
	}
	@Override
	protected void setIsCancelAllowed(boolean isCancelAllowed)
	{
		// A false value is dropped silently; only true is traced.
		if (isCancelAllowed) mLogger.trace(getLogPreamble()+"ignoring setIsCancelAllowed on TaskNamed");
	}
       
	@Override
	@XmlTransient
	protected boolean getIsCancelSubsequentPrevent()
	{
		return getReferencedTask().getIsCancelSubsequentPrevent();
	}
	@Override
	protected void setIsCancelSubsequentPrevent(boolean isCancelSubsequentPrevent)
	{
		if (isCancelSubsequentPrevent) mLogger.trace(getLogPreamble()+"ignoring setIsCancelSubsequentPrevent on TaskNamed");
	}


	@Override
	public final ITask call()
	{
        // Work is forwarded through internalSubmit rather than run here; this only logs and
        // returns itself.
        mLogger.error(getLogPreamble()+"unexpected function call to call().");
		return this;
	}

	//This is called by jaxb just before marshalling. We use it to force resolution of the referenced task if we have been delay resolving it.
	void beforeMarshal(Object source)
	{
		getReferencedTask();
	}

        @Override
	public void propogateParameters()
	{
		// Passes this task's parameters down to the loaded task, which then pushes them on through
		// its own subtree.
		ITask refTask = getReferencedTask();
                if( null != refTask )
                {
                    refTask.absorbParentParameters(getParameters());
                    refTask.propogateParameters();
                }
	}

	@Override
	void setOverallTaskHandle(TaskHandle handle)
	{
		//recursive calls to get full tree
		super.setOverallTaskHandle(handle);
		// Calling this before any load triggers the load here.
		ITask refTask = getReferencedTask();
                if( null != refTask )
                    refTask.setOverallTaskHandle(handle);
	}
}
