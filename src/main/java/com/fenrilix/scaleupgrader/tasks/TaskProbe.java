/*
 * A remote task that checks whether a host answers as a given machine type and, if it does,
 * records the version the host reports. DoNextStep takes a cached connection for the host and type
 * and opens a data protocol connection. On success it stores the version in the machineVersion
 * parameter and completes OK. Otherwise it completes with an error and drops the cached
 * connection. createMachineTypeDetectTask chains one probe per machine type inside conditional
 * tasks that end in an error task, and getProbeResult later walks that chain to report the first
 * probe whose condition held.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.scaledriver.UnsupportedScaleException;
import com.fenrilix.scaleupgrader.comms.IProtocolConnection;
import com.fenrilix.scaleupgrader.comms.MachineConnection;
import com.fenrilix.scaleupgrader.comms.MachineConnectionCache;
import com.fenrilix.scaleupgrader.comms.ProtocolConnectionData;
import com.fenrilix.scaleupgrader.exceptions.CannotObtainMachineException;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.exceptions.UnavailableTaskException;
import com.fenrilix.scaleupgrader.exceptions.WaitingToObtainMachineException;
import com.fenrilix.scaleupgrader.remotetasks.TaskRemote;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "taskProbe")
@XmlType(name = "TaskProbe", namespace = "http://taskengine.fenrilix.com/")
public final class TaskProbe extends TaskRemote {

	/**
	 * No-argument constructor for JAXB, which needs one to create instances when reading XML.
	 */
	private TaskProbe() {
	}

	public TaskProbe(TaskHandle overallHandle,
			String name,
			String hostname,
			MachineType machineType) {
		super(overallHandle, name);
		TaskParameters params = new TaskParameters();
		params.put("hostname", hostname);
		// The machine type is stored by its enum name so that valueOf can read it back.
		params.put("machineType", machineType.toString());
		setParameters(params);
	}

	public TaskProbe(TaskProbe other) {
		super(other);
	}

	@Override
	public Object clone() {
		return new TaskProbe(this);
	}

	@Override
	public int getProgressDurationEstimate() {
		return 5;
	}

	@Override
	public int getProgressPercentComplete() {
		// Reports nothing until the task completes OK, then jumps straight to full progress. An
		// error ending stays at 0.
		return (ITask.TASK_STATE.CompleteOk != getState()) ? 0 : progressValue100Percent;
	}

	public static final String TaskProbe_parameter_machineVersion = "machineVersion";

	@Override
	protected MachineType getMachineTypeFromParameters() {
		// valueOf throws IllegalArgumentException when the stored name matches no constant.
		return MachineType.valueOf(getMandatoryParameter("machineType"));
	}

	@Override
	protected boolean doValidate() throws ObtainMachineAndTaskException {
		// Called only for its check, so a missing or unknown machine type fails validation before
		// the base checks run.
		getMachineTypeFromParameters();
		return super.doValidate();
	}

	@Override
	protected MachineConnection getMachineConnection() throws ObtainMachineAndTaskException {
		// Connections are shared per host and type. The type the connection reports is kept in
		// machineTypeFromConnection.
		MachineConnection connection = MachineConnectionCache.getInstance().get(getHostname(), getMachineTypeFromParameters());
		machineTypeFromConnection = connection.getMachineType();
		return connection;
	}

	@Override
	protected void DoNextStep() throws Throwable {
		MachineConnection connection = null;
		ProtocolConnectionData dataConnection = null;
		try {
			connection = getMachineConnection();
			connection.startNewTaskIfNeeded(getTaskHandle());
			// Reaching this line means the task started on the connection, so the count of earlier
			// start attempts is reset.
			setStartTaskAttemptCount(0);

			String errorMessage = null;
			try {
				dataConnection = (ProtocolConnectionData) connection.ObtainProtocolConnection(getTaskHandle(), IProtocolConnection.type.Data, getUsername(), getPassword());
			} catch (UnsupportedScaleException ex) {
				errorMessage = ex.getMessage();
			}

			if (null != dataConnection) {
				final String message = "Probed hostname:" + getHostname()
						+ " detected scaleType:" + dataConnection.getScaleType()
						+ " scaleVersion:" + dataConnection.getScaleVersion();

				mLogger.debug(getLogPreamble() + message);
				setAdditionalInfo(message);
				getParameters().put(TaskProbe_parameter_machineVersion, dataConnection.getScaleVersion());
				// Released here and set to null so that the finally block does not release the
				// same connection a second time.
				connection.ReleaseProtocolConnection(getTaskHandle(), dataConnection);
				dataConnection = null;
				getStateMachine().CompleteOk(connection);
			} else {

				mLogger.debug(getLogPreamble() + "probe error message=" + errorMessage);

				getStateMachine().CompleteError(connection);
				if (null != errorMessage) {
					setAdditionalInfo("Probed hostname:" + getHostname() + " " + errorMessage);
				}
				// don't reuse this connection if it failed.
				MachineConnectionCache.getInstance().remove(getHostname(), getMachineTypeFromParameters());
			}
		} catch (Throwable ex) {
			// On any failure the task is ended on the connection before the exception is rethrown.
			// The finally block still runs afterwards.
			if (null != connection) {
				connection.endTask(getTaskHandle());
			}
			throw ex;
		} finally {
			if (null != connection) {
				connection.ReleaseProtocolConnection(getTaskHandle(), dataConnection);
			}
		}
	}

	/**
	 * Plain holder for the outcome of a detect chain.
	 */
	static public class ProbeResult {

		public String hostName;
		public MachineType machineType;
		public String version;
	}

	/**
	 * Expects the handle of a chain built by createMachineTypeDetectTask. Throws while the chain
	 * is still running. Returns null when no condition held, as when the chain fell through to its
	 * error task.
	 */
	static public ProbeResult getProbeResult(TaskHandle handle)
			throws ObtainMachineAndTaskException {

		ITask task = null;
		try {
			task = TaskManager.getTask(handle);
		} catch (UnavailableTaskException ex) {
			throw new CannotObtainMachineException(ex);
		}
		if (!task.getStateMachine().IsInTerminalState()) {
			throw new WaitingToObtainMachineException("probe task is still processing - cannot obtain results yet.");
		}

		if (!(task instanceof TaskConditional)) {
			throw new IllegalArgumentException("unexpected result type - expected TaskConditional, got class="
					+ task.getClass().getCanonicalName());
		}
		TaskConditional condition = (TaskConditional) task;
		// Follows else links only while they are conditionals; the error task at the end stops the
		// walk.
		while (null != condition) {
			if (condition.conditionResult) {
				if (!(condition.ifTask instanceof TaskProbe)) {
					throw new IllegalArgumentException("unexpected result type - expected TaskProbe, got class="
							+ task.getClass().getCanonicalName());
				}
				TaskProbe probeTask = (TaskProbe) condition.ifTask;
				ProbeResult result = new ProbeResult();
				result.hostName = probeTask.getHostname();
				result.machineType = probeTask.getMachineTypeFromParameters();
				result.version = probeTask.getOptionalParameter(TaskProbe_parameter_machineVersion);

				return result;
			}
			if (condition.elseTask instanceof TaskConditional) {
				condition = (TaskConditional) condition.elseTask;
			} else {
				condition = null;
			}
		}
		return null;
	}

	/**
	 * Built from the inside out: each new conditional takes the chain so far as its else branch.
	 * Example: with types declared as X, Y, Z and current type Y, the chain tries Y, then X, then
	 * Z, then the error task with code 999. When the current type is unknown it is left out, and
	 * probing starts with the first declared type that is not unknown.
	 */
	public static ITask createMachineTypeDetectTask(TaskHandle handle, String hostname, MachineType currentMachineType) {

		// builds a chain of conditional probes, one per machine type, ending in an error task.
		ITask task;

		task = new TaskError(handle,
				"error message",
				"Could not detect scale type.");
		task.setErrorCode("999");

		MachineType[] types = MachineType.values();
		for (int i = (types.length - 1); i >= 0; i--) {				// loop backwards so the chain probes in declaration order.
			if ((MachineType.unknown != types[i])               // no point trying this one.
					&& (currentMachineType != types[i])) {      // don't try this one since it is tried first below.

				ITask elseTask = task;

				task = new TaskConditional(handle,
						"Probe for type=" + types[i] + " condition",
						new TaskProbe(handle, "Probe for type=" + types[i], hostname, types[i]),
						null,
						elseTask);
			}
		}
		if (MachineType.unknown != currentMachineType) {		// no point trying this one.

			ITask elseTask = task;

			task = new TaskConditional(handle,
					"Probe for type=" + currentMachineType + " condition",
					new TaskProbe(handle, "Probe for type=" + currentMachineType, hostname, currentMachineType),
					null,
					elseTask);
		}
		return task;
	}

}
