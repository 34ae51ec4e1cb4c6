package com.fenrilix.scaleupgrader.comms;

import com.fenrilix.data.ValidationException;
import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.scaleupgrader.exceptions.CannotStartTaskException;
import com.fenrilix.scaleupgrader.exceptions.NotCurrentTaskException;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;
import com.fenrilix.scaleupgrader.tasks.TaskHandleInternal;
import com.fenrilix.scaleupgrader.util.Disposable;

import java.io.Closeable;
import java.io.IOException;

import org.apache.log4j.Logger;

public abstract class MachineConnection extends Disposable implements Closeable{
	protected static final Logger mLogger = Logger.getLogger(MachineConnection.class.getName());

	TaskHandleInternal currentTask;
	TaskHandle currentOverallTask;

	String hostname;
	MachineType machineType;
	boolean isOpen;

	// only allow subclasses
	protected MachineConnection(String hostname, MachineType machineType) {
		this.hostname = hostname;
		this.machineType = machineType;
	}

	/**
	 * @return the hostname of this machine connection
	 */
	public final String getHostname()
	{
		return hostname;
	}

	/**
	 * @return the MachineType for this machine connection
	 */
	public final MachineType getMachineType() {
		return machineType;
	}

	/**
	 * @return true if the object is open. false otherwise
	 */
	public final boolean isOpen()
	{
		return isOpen;
	}

	abstract void doClose() throws IOException;

	/*
	 * Releases any associated resources (non-Javadoc)
	 *
	 * @see java.io.Closeable#close()
	 */
	@Override
	public final synchronized void close() throws IOException
	{
		if (IsCurrentTask(null)) {
			throw new IOException("attempted to close connection while there is no task in progess. hostname=" +
					hostname + " machineType=" + machineType);
		}
		doClose();
		isOpen = false;
	}

	/**
	 * Releases any associated resources and forces the connection to close ignoring errors and
	 * any current tasks in progress.
	 */
	public final synchronized void forceClose()
	{
		if (!IsCurrentTask(null))
		{
			mLogger.error("attempted to close connection while task in progess. task:" + currentTask + " hostname=" +
					hostname + " machineType=" + machineType);
		}
		try {
			doClose();
		} catch (Throwable ex) {
			mLogger.error("exception while closing connection to hostname=" + hostname + " machineType=" +
					machineType, ex);
		}
		isOpen = false;
	}

	/**
	 * Starts a task on the connection.
	 * @param task The task starting on the connection
	 */
	public final synchronized void startTask(TaskHandleInternal task)
			throws ObtainMachineAndTaskException
	{
		if (!IsCurrentTask(null))
		{
			String msg = "Handle:" + task + " machine:" + hostname +
			" Cannot start task, machine is already locked by task " + currentTask;
			mLogger.error(msg);
			throw new CannotStartTaskException(msg);
		}
		else if (!IsCurrentOverallTask(null)) {
			if (IsCurrentOverallTask(task.getOverallTaskHandle()))
			{
				currentTask = task;
				mLogger.trace("Handle:" + task + " Starting task on hostname=" + hostname +
						" (overall task is already in progress)");
			} else {
				String msg = "Handle:" + task + " machine:" + hostname +
				" Cannot start task, machine is already locked by overall task " + currentOverallTask;
				mLogger.error(msg);
				throw new CannotStartTaskException(msg);
			}
		} else {
			currentTask = task;
			currentOverallTask = task.getOverallTaskHandle();
			mLogger.debug("Handle:" + task + " Starting task & overall task on hostname=" + hostname);
		}
	}

	/**
	 * Allows implementations to do work before ending the task
	 */
	protected void doEndTask() {}

	/**
	 * Ends a task on the connection.
	 * @param task The task ending on the connection
	 * @return true if the task was ended. false the task was not ending this task.
	 */
	public final synchronized boolean endTask(TaskHandleInternal task)
	{
		if (IsCurrentTask(task))
		{
			// allow implementation sub classes to perform cleanup
			doEndTask();

			currentTask = null;
			mLogger.trace("Handle:" + task + " Ending task on hostname=" + hostname);
			return true;
		}
		return false;
	}

	/**
	 * Allows implementations to do work before ending the overall task
	 */
	protected void doEndOverallTask() {}

	/**
	 * Ends an overall task on the connection.
	 * @param task The overall task ending on the connection
	 * @return true if the overall task was ended. false the overall task was not ending this overall task.
	 */
	public final synchronized boolean endOverallTask(TaskHandle task)
	{
		if (IsCurrentOverallTask(task))
		{
			// allow implementation sub classes to perform cleanup
			doEndOverallTask();

			currentOverallTask = null;
			mLogger.debug("Handle:Overall:" + task + " Ending overall task on hostname=" + hostname);
			return true;
		}
		return false;
	}

	/**
	 * @param task The task to determine if it is the current task
	 * @return true is task is the current task. false otherwise
	 */
	protected final boolean IsCurrentTask(TaskHandleInternal task)
	{
		if (null == task)
		{
			return (null == currentTask);
		}
		else {
			return task.equals(currentTask);
		}
	}

	/**
	 * @param handle The task being used to ensure it is the current task
	 * @throws NotCurrentTaskException when task is not the current task
	 */
	protected final void checkIsCurrentTask(TaskHandleInternal handle) throws NotCurrentTaskException
	{
		if (!IsCurrentTask(handle)) {
			throw new NotCurrentTaskException("Attempted to obtain protocol connection either using wrong " +
				"task or while there is no task in progess. handle being used:" + handle + " currentTask:" +
				getCurrentTask() + " hostname=" + hostname + " machineType=" + machineType);
		}
	}

	/**
	 * @param task The overall task to determine if it is the current task
	 * @return true is task is the current task. false otherwise
	 */
	protected final boolean IsCurrentOverallTask(TaskHandle task)
	{
		if (null == task)
		{
			return (null == currentOverallTask);
		}
		else {
			return task.equals(currentOverallTask);
		}
	}

	final TaskHandleInternal getCurrentTask()
	{
		return currentTask;
	}

	/**
	 * @param task The task to determine if it is the current task and starts it if it is not
	 * @throws ObtainMachineAndTaskException If task cannot be made current
	 */
	public final void startNewTaskIfNeeded(TaskHandleInternal task) throws ObtainMachineAndTaskException
	{
		if (!IsCurrentTask(task))
		{
			startTask(task);
		}
	}

	/**
	 * @param handle The connected task requesting the protocol connection
	 * @param protocalType The type of protocol connection
	 * @return protocol connection object
	 * @throws IOException Exception thrown when the protocol connection cannot be obtained
	 * @throws ValidationException  Exception thrown when protocal connection fails validation
	 */
	public final synchronized <T extends IProtocolConnection> T ObtainProtocolConnection(
			TaskHandleInternal handle, IProtocolConnection.type protocalType, String userName, String password)
					throws IOException, ValidationException
	{
		checkIsCurrentTask(handle);
		IProtocolConnection protocolConnection = doObtainProtocolConnection(
				handle, protocalType, userName, password);
		isOpen = true;
		protocolConnection.setInUse(true);
		@SuppressWarnings("unchecked")
		T co = (T)protocolConnection;
		return co;
	}

	abstract IProtocolConnection doObtainProtocolConnection(
			TaskHandleInternal handle, IProtocolConnection.type protocalType, String userName, String password)
					throws IOException, ValidationException;

	/**
	 * @param handle The connected task requesting to release the protocol connection
	 * @param protocolConnection The protocol connection object will be released if in use. otherwise this is a no-op
	 */
	public final void ReleaseProtocolConnection(TaskHandleInternal handle, IProtocolConnection protocolConnection)
	{
		if (null == protocolConnection)
		{
			// null object is an empty op
			return;
		}
		if (protocolConnection.inUse())
		{
			if (!IsCurrentTask(handle)) {
				mLogger.error("Attempted to release protocol connection either using wrong " +
					"task or while there is no task in progess. handle being used:" + handle + " currentTask:" +
					getCurrentTask() + " hostname=" + hostname + " machineType=" + machineType);
			}
			doReleaseProtocolConnection(handle, protocolConnection);
			protocolConnection.setInUse(false);
		}
	}

	abstract void doReleaseProtocolConnection(TaskHandleInternal handle, IProtocolConnection protocolConnection);

	/**
	 * @param handle The connected task requesting to release the protocol connection
	 * @param protocolConnection The protocol connection object will be released and force closed if in use. otherwise this is a no-op
	 */
	public final void ReleaseProtocolConnectionAndForceClose(TaskHandleInternal handle, IProtocolConnection protocolConnection)
	{
		if (null == protocolConnection)
		{
			// null object is an empty op
			return;
		}
		if (protocolConnection.inUse())
		{
			if (!IsCurrentTask(handle)) {
				mLogger.error("Attempted to release protocol connection either using wrong " +
					"task or while there is no task in progess. handle being used:" + handle + " currentTask:" +
					getCurrentTask() + " hostname=" + hostname + " machineType=" + machineType);
			}
			doReleaseProtocolConnectionAndForceClose(handle, protocolConnection);
			protocolConnection.setInUse(false);
		}
	}

	abstract void doReleaseProtocolConnectionAndForceClose(TaskHandleInternal handle, IProtocolConnection protocolConnection);
}
