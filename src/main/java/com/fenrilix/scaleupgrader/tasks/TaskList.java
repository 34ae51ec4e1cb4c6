/*
 * Abstract composite task that holds an ordered list of child tasks and derives its own behaviour
 * from them. Subclasses supply getChildState, usually through getChildStateHelper, and
 * setStateFromChildState maps that result onto this task's state machine. Progress is a
 * duration-weighted average of the children, and the duration estimate is the largest child
 * estimate. Cancelling, retry reset, parameter propagation, handle assignment and import
 * resolution each walk the child list and reach nested lists through the children's own overrides.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.exceptions.IllegalStateChangeException;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "taskList")
@XmlType(name = "TaskList", namespace = "http://taskengine.vendor.example/")
abstract class TaskList extends TaskBase
{
	/**
	 * Excluded from XML binding and may be null; most methods check for null before iterating.
	 */
	@XmlTransient
	List<ITask> taskList = null;

	protected TaskList()
	{
	}

	protected TaskList(TaskHandle overallHandle, String name, List<ITask> taskList)
	{
        super(overallHandle,name);
		this.taskList = taskList;
	}

	/**
	 * Each child of other is replaced by its own clone in a new list rather than shared; a null
	 * list stays null.
	 */
	protected  TaskList(TaskList other)
	{
		super(other);
		if (null != other.taskList)
		{
			this.taskList = new ArrayList<>(other.taskList.size());
			for (ITask otherTask : other.taskList)
				this.taskList.add((ITask)otherTask.clone());
		}
	}

	@Override
	protected void resetForRetry()
	{
		super.resetForRetry();
		if( null==taskList || taskList.size()<1)
          return;
		for (ITask task : taskList)
        {
            task.resetForRetry();
            // Each child's attempt count goes back to zero along with its state, so retrying the
            // list also restarts the children's counts.
            task.setAttemptCount((byte)0);
        }
	}

	/**
	 * Any aggregate other than the three completions or Cancelled, such as Waiting or Initial, is
	 * logged and turned into an error, so this is only meaningful once the children have finished.
	 */
	void setStateFromChildState()
	{
		TASK_STATE childState = getChildState();
		switch (childState)
		{
			case CompleteOk:
				getStateMachine().CompleteOk();
				break;
			case CompleteWarning:
				getStateMachine().CompleteWarning();
				break;
			case CompleteError:
				getStateMachine().CompleteError();
				break;
            case Cancelled:
				getStateMachine().Cancel();
				break;
			default:
                    mLogger.error("unexpected child state="+childState+" putting parent task to error state.");
				getStateMachine().CompleteError();
				break;
		}
	}
	abstract TASK_STATE getChildState();
	/**
	 * Checks run in priority order: no children gives CompleteOk, any running child gives Waiting,
	 * any CompleteError gives CompleteError. Next, if every child is CompleteOk or CompleteWarning
	 * the result is one of those. Failing that, any Cancelled gives Cancelled, then any Initial
	 * gives Initial, otherwise Unknown. ignoreFirstTask skips the first child only in the error
	 * and completion checks, not in the Cancelled and Initial scans.
	 */
	protected TASK_STATE getChildStateHelper(boolean bSerialise, boolean ignoreFirstTask)
	{
		if( null==taskList || taskList.size()<1)
			return TASK_STATE.CompleteOk;
		for (ITask task : taskList)
            if (task.getStateMachine().IsRunning())
			return TASK_STATE.Waiting;
		boolean first = true;
		for (ITask task : taskList)
            {
			// Empty branch leaves the first child out of the error check.
			if (ignoreFirstTask && first)
			{}
			else if (TASK_STATE.CompleteError == task.getState())
				return TASK_STATE.CompleteError;
			first = false;
		}
		boolean bSomeOtherState = false;
		boolean bWarning = false;
		first = true;
		for (ITask task : taskList)
            {
			if (ignoreFirstTask && first)
			{
				first = false;
				continue;
			}
			first = false;
			if (TASK_STATE.CompleteOk == task.getState())
			{
			}
			else if (TASK_STATE.CompleteWarning == task.getState())
			{
				bWarning = true;
			}
			else if (bWarning && bSerialise && (TASK_STATE.Initial == task.getState()))
			{
			}
			else
			{
				bSomeOtherState = true;
				break;
			}
		}
		if (!bSomeOtherState)
            {
			if (bWarning)
				return TASK_STATE.CompleteWarning;
			else
				return TASK_STATE.CompleteOk;
		}
		//if any cancelled return cancelled
		for (ITask task : taskList)
			if (TASK_STATE.Cancelled == task.getState())
				return TASK_STATE.Cancelled;
		//if any initial return initial
		for (ITask task : taskList)
			if (TASK_STATE.Initial == task.getState())
				return TASK_STATE.Initial;

            // Reached when some unfinished child is neither Cancelled nor Initial, for example one
            // in the Unknown state.
            mLogger.error(getLogPreamble()+"some set of states I did not think of");
		return TASK_STATE.Unknown;
	}

    @Override
	public void setAdditionalInfo(String additionalInfo)
	{
        // Only logs and then stores the value as usual.
        mLogger.error(getLogPreamble()+"unexpected setting of additional info on task list.");
		super.setAdditionalInfo(additionalInfo);
	}
    @Override
	public void setErrorInfo(String errorInfo)
	{
        mLogger.error(getLogPreamble()+"unexpected setting of error info on task list.");
		super.setErrorInfo(errorInfo);
	}

    /**
     * For example, children at full progress and at 0 with estimates 3 and 1 give (full*3 +
     * 0*1)/4, three quarters of full, using integer division. No children or a zero total weight
     * counts as complete.
     */
    @Override
	public int getProgressPercentComplete()
	{
		if( null==taskList || taskList.size()<1)
            return progressValue100Percent;
		int progress = 0;
		int durationEstimate = 0;
		for (ITask task : taskList)
		{
			progress += (task.getProgressPercentComplete() * task.getProgressDurationEstimate());
			durationEstimate += task.getProgressDurationEstimate();
		}
		if (durationEstimate < 1)
			return progressValue100Percent;
		return progress / durationEstimate;
	}
    /**
     * Maximum, not sum: child estimates 2 and 5 give 5; no children give 0.
     */
    @Override
	public int getProgressDurationEstimate()
	{
		if( null==taskList || taskList.size()<1)
			return 0;
		int duration = 0;
		for (ITask task : taskList)
		{
			duration = Math.max(duration, task.getProgressDurationEstimate());
		}
		return duration;
	}

	@Override
	protected boolean isFlowControlStop()
	{
		// Flow stops only after an error with no retries left.
		return TASK_STATE.CompleteError == getState() && !getStateMachine().moreRetriesLeft();
	}

	@Override
	protected boolean internalCancel()
	{
		return internalCancelHelper(true);
	}

	/**
	 * Cancels each child that is neither Cancelled nor terminal, returning true only if every such
	 * cancel and then the base cancel succeed. With bSerialise, once a child has completed OK with
	 * getIsCancelSubsequentPrevent set, later children are left as they are, and any non-terminal
	 * one makes the result false. A null or empty list returns false without cancelling this task.
	 */
	protected boolean internalCancelHelper(boolean bSerialise)
	{
            if( null==taskList || taskList.size()<1)
			return false;

		boolean allCancelled = true;
		boolean cancelSubsequentPrevent = false;
		for (ITask task : taskList)
		{
                    if (TASK_STATE.Cancelled != task.getState())
                    {
                        if (bSerialise && cancelSubsequentPrevent)
                        {
                            if (!task.getStateMachine().IsInTerminalState())
                                allCancelled = false;
                        }
                        else
                        {
                            try
                            {
                                if (!task.getStateMachine().IsInTerminalState())
                                    allCancelled &= task.getStateMachine().Cancel();
                            }
                            catch (IllegalStateChangeException ex)
                            {
                                // A refused state change is logged rather than thrown, so the
                                // remaining children are still tried.
                                mLogger.error(getLogPreamble()+"invalid state to cancel", ex);
                                allCancelled &= false;
                            }
                        }
                    }
                    // Evaluated after this child's cancel attempt, so the flag only affects the
                    // children after it.
                    cancelSubsequentPrevent |= ((TASK_STATE.CompleteOk == task.getState()) && task.getIsCancelSubsequentPrevent());
		}
            mLogger.debug("task name='" + getName() + "' cancelSubsequentPrevent=" + cancelSubsequentPrevent);
		// This task itself is cancelled only when every child was.
		if (allCancelled)
			allCancelled &= super.internalCancel();
		return allCancelled;
	}

        @Override
	public void propogateParameters()
	{
		if (null != taskList)
            {
			for (ITask child : taskList)
			{
				// Hands this task's parameters to the child before the child passes them on, so
				// they flow top-down through the whole subtree.
				child.absorbParentParameters(getParameters());
                child.propogateParameters();
			}
		}
	}
	@Override
	void setOverallTaskHandle(TaskHandle handle)
	{
		super.setOverallTaskHandle(handle);
		if (null != taskList)
		{
			//recursive calls to get full tree
			for (ITask child : taskList)
				child.setOverallTaskHandle(handle);
		}
	}
	//replaces imported child tasks by the tasks they reference
	@Override
	void resolveReferencedTasks()
	{
		if (null != taskList)
		{
			// Indexed loop so each slot can be replaced in place; recursion runs before storing,
			// so nested lists are resolved too.
			for (int i = 0; i < taskList.size(); ++i)
			{
				ITask child = taskList.get(i);
				child = TaskImport.getReferencedTask(child);
				child.resolveReferencedTasks();
				taskList.set(i, child);
			}
		}
	}

        @Override
	protected boolean doValidate() throws ObtainMachineAndTaskException
        {
            // Imports are resolved first so that the referenced tasks, not the import entries, get
            // validated.
            resolveReferencedTasks();
            
            boolean valid=true;
            if (null != taskList)
            {
                // Non-short-circuit &= validates every child even after one has failed.
                for (ITask child : taskList)
			valid &= child.validate();
            }
            return valid;
        }
	
        /**
         * Needs a non-null child list, since it calls contains on it directly.
         */
        boolean contains(ITask task)
        {
            return taskList.contains(task);
        }
        
}
