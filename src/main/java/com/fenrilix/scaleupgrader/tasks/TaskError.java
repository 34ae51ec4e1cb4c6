/*
 * A leaf task that fails on purpose: the constructor stores the given message as a parameter,
 * validation reads it back, and each step throws it as a CommandFailedException.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.exceptions.CommandFailedException;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A leaf task which simply returns an error
 * 
 *  
 */
@XmlRootElement(name = "taskError")
@XmlType(name = "TaskError", namespace = "http://taskengine.fenrilix.com/")
public final class TaskError extends TaskBase {

	/**
	 * Parameter key shared by the constructor, doValidate and DoNextStep; renaming it changes the
	 * key that serialised task parameters must carry.
	 */
	public final static String TaskError_parameter_errorMessage = "errorMessage";

	private TaskError() {
	}

	TaskError(TaskHandle overallHandle, String name, String errorMessage) {
		super(overallHandle, name);
		TaskParameters params = new TaskParameters();
		params.put(TaskError_parameter_errorMessage, errorMessage);
		setParameters(params);
	}

	private TaskError(TaskError other) {
		super(other);
	}

	@Override
	public Object clone() {
		return new TaskError(this);
	}

	@Override
	protected void resetForRetry() {
		super.resetForRetry();
	}

	@Override
	public int getProgressDurationEstimate() {
		return 1;
	}

	@Override
	public int getProgressPercentComplete() {
		return (TASK_STATE.CompleteOk == (getState()) ? progressValue100Percent : 0);
	}

	@Override
	public boolean doValidate() throws ObtainMachineAndTaskException {
		// Only the lookup's check matters here; the returned message is discarded.
		getMandatoryParameter(TaskError_parameter_errorMessage);
		return true;
	}

	@Override
	protected void DoNextStep() throws Throwable {

		String errorMessage = getMandatoryParameter(TaskError_parameter_errorMessage);
		// This step never completes the state machine itself; the failure leaves through the
		// thrown exception.
		throw new CommandFailedException(errorMessage);
	}
}
