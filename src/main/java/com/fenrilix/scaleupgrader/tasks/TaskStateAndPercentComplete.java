/*
 * Holds a task's state, percent complete and error code as package-set fields read through public
 * getters.
 */
package com.fenrilix.scaleupgrader.tasks;

public class TaskStateAndPercentComplete {

	ITask.TASK_STATE state;
	int percentComplete;
	String errorCode;

	public ITask.TASK_STATE getState() {
		return state;
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
