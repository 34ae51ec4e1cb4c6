package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A leaf task which compares multiple parameters and passes/fails based on the result
 * 
 * 
 */
@XmlRootElement(name = "taskCompareParameters")
@XmlType(name = "TaskCompareParameters", namespace = "http://taskengine.fenrilix.com/")
public class TaskCompareParameters extends TaskBase {

	/** We absorb our parents parameters so we can do the comparison and have access to both the parameters
	 * being compared and the report parameters */
	@XmlTransient
	private TaskParameters parentParameters = null;

	private TaskCompareParameters() {
	}

	TaskCompareParameters(TaskHandle overallHandle, String name, TaskParameters parameters) {
		super(overallHandle, name);
		setParameters(parameters);
	}

	private TaskCompareParameters(TaskCompareParameters other) {
		super(other);
		if (null != other.parentParameters) {
			// The clone gets its own TaskParameters built from the original's instead of sharing
			// the same object.
			this.parentParameters = new TaskParameters(other.parentParameters);
		}
	}

	@Override
	public Object clone() {
		return new TaskCompareParameters(this);
	}

	@Override
	public int getProgressDurationEstimate() {
		return 1;
	}

	@Override
	public int getProgressPercentComplete() {
		return (ITask.TASK_STATE.CompleteOk == (getState()) ? progressValue100Percent : 0);
	}

	@Override
	public boolean doValidate() throws ObtainMachineAndTaskException {
		return true;
	}

	@Override
	protected void DoNextStep() throws Throwable {

		// Both arguments are the parameters absorbed from the parent, so if absorbParentParameters
		// was never called, evaluate receives null for both. A true result passes the task and a
		// false result fails it.
		if (getParameters().evaluate(parentParameters,  parentParameters)) {

			// A pass clears error info, so a retry that now passes carries no leftover error.
			setErrorInfo(null);
			getStateMachine().CompleteOk();
		}
		else {
			// A failure clears additional info, so only the error is reported.
			setAdditionalInfo(null);
			getStateMachine().CompleteError();
		}
	}

	@Override
	public void absorbParentParameters(TaskParameters parentParameters) {
		// This stores the reference without copying it, so changes the parent makes before this
		// task runs are seen when it evaluates.
		this.parentParameters = parentParameters;
	}
}
