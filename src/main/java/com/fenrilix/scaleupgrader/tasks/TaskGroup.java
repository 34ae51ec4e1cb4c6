package com.fenrilix.scaleupgrader.tasks;

import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A task that is made up of a number of child tasks. This task will run each of the tasks in the list unless a child task raises a stop flag
 * 
 * 
 */
@XmlRootElement(name = "taskGroup")
@XmlType(name = "TaskGroup", namespace = "http://taskengine.fenrilix.com/")
public class TaskGroup extends TaskList {
	@XmlAttribute(name="serial")
	boolean bSerialise = false;

	
	@XmlElementWrapper(name="tasks")
	@XmlElementRef	
	protected List<ITask> getTaskList() {
		return taskList;
	}
	
	protected void setTaskList(List<ITask> taskList) {
		this.taskList = taskList;
	}

	protected TaskGroup() {
	}

	public TaskGroup(TaskHandle overallHandle, String name, List<ITask> taskList, boolean bSerialise) {
		super(overallHandle, name, taskList);
		this.bSerialise = bSerialise;
	}

	protected TaskGroup(TaskGroup other) {
		super(other);
		this.bSerialise = other.bSerialise;
	}

	@Override
	public Object clone() {
		return new TaskGroup(this);
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof TaskGroup) {
			TaskGroup other = (TaskGroup) object;
			return this.getTaskHandle().equals(other.getTaskHandle());
		}
		return false;
	}

	@Override
	protected boolean internalCancel() {
		return internalCancelHelper(bSerialise);
	}

	@Override
	protected void DoNextStep() throws Throwable {

		String taskNames = "";
		if (null == taskList) {
			setStateFromChildState();
			return;
		}

		int taskCount = 0;
		if (this.bSerialise) {

			boolean bDoingCleanup = false;
			for (ITask task : taskList) {
				TASK_STATE state = task.getState();
				if (task.isFlowControlStop()) {
					bDoingCleanup = true;
				}
				else {
					if (task.getStateMachine().IsRunning()) {
						getStateMachine().Pause();
						return;
					}
					if (TASK_STATE.Initial == state && (!bDoingCleanup || task.getIsCleanup())) {

						taskNames = taskNames + "[" + task.getName() + "] ";
						TaskManager.getTaskLists().addChildTaskCompleteNotification(task.getTaskHandle(), this);
						task.getStateMachine().Submit();
						++taskCount;
						mLogger.debug(getLogPreamble() + " submitted " + taskCount + " tasks." + taskNames);
						getStateMachine().Pause();
						return;
					}
				}
			}
			setStateFromChildState();
		}
		else {
			for (ITask task : taskList) {
				if (TASK_STATE.Initial == task.getState()) {
					TaskManager.getTaskLists().addChildTaskCompleteNotification(task.getTaskHandle(), this);
					task.getStateMachine().Submit();
					taskNames = taskNames + "[" + task.getName() + "] ";
					++taskCount;
				}
				else if (task.getStateMachine().IsRunning()) {
					getStateMachine().Pause();
					return;
				}
			}
			mLogger.debug(getLogPreamble() + "submitted " + taskCount + " tasks in parallel." + taskNames);
			if (0 == taskCount) {
				setStateFromChildState();
			}
		}
	}

	@Override
	@XmlTransient
	public String getOverallErrorCode() {
		if (ITask.TASK_STATE.CompleteError == getChildState()) {

			// TODO - perhaps we should check all leaves to determine which leaf produced the overall error
			for (ITask task : taskList) {
				String errorCode = task.getOverallErrorCode();
				if (null != errorCode) {
					return errorCode;
				}
			}
		}
		return null;
	}

	@Override
	@XmlTransient
	public String getErrorSummary() {
		if (ITask.TASK_STATE.CompleteError == getChildState()) {

			// TODO - perhaps we should check all leaves to determine which leaf produced the overall error
			for (ITask task : taskList) {
				String errorCode = task.getErrorSummary();
				if (null != errorCode) {
					return errorCode;
				}
			}
		}
		return null;
	}

	@Override
	TASK_STATE getChildState() {
		return getChildStateHelper(this.bSerialise, false);
	}

	@Override
	public int getProgressDurationEstimate() {

		if (null == taskList || taskList.size() < 1) {
			return 0;
		}
		if (!bSerialise) {
			return super.getProgressDurationEstimate();
		}
		int duration = 0;
		for (ITask task : taskList) {
			duration += task.getProgressDurationEstimate();
		}
		return duration;
	}
	
	/**
	 * For testing
	 * 
	 * @param handle the task handle
	 * @param tasks the task list that this task will be placed on
	 * @param taskList the child tasks of the group
	 * @param bSerialise is this a serialized task or not
	 * @param name task name
	 * @return the newly created task
	 */
	public static ITask testCreateTask(TaskHandle handle, Collection<ITask> tasks, List<ITask> taskList, boolean bSerialise, String name) {
		TaskGroup group = new TaskGroup(handle, name, taskList, bSerialise);
		group.setRetries((byte) 2);
		tasks.add(group);
		return group;
	}

}
