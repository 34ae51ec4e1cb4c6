package com.fenrilix.scaleupgrader.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A flow control type of task which runs a number of tasks that determine the flow of control of the parent task list
 * 
 * Order of tasks: if, then, else
 * 
 */
@XmlRootElement(name = "taskConditional")
@XmlType(name = "TaskConditional", namespace = "http://taskengine.fenrilix.com/", propOrder = {"conditionResult", "ifTask", "thenTask", "elseTask"} )
public final class TaskConditional extends TaskList {
	// Null means the "if" task has not been evaluated yet. True or false selects the branch. It is
	// written as an attribute, so a saved task keeps the chosen branch, and resetForRetry clears
	// it.
	@XmlAttribute(name="conditionResult")
	Boolean conditionResult;

	@XmlTransient
	ITask ifTask;
	@XmlTransient
	ITask thenTask;
	@XmlTransient
	ITask elseTask;
	// JAXB fills the lists it handed to the setters after calling them
	@XmlTransient
	private List<ITask> ifTaskList, thenTaskList, elseTaskList;
	
	// JAXB sees each clause as a list inside a wrapper element. getList and setList convert
	// between that list and the single task. Only the "if" clause is required.
	@XmlElementWrapper(name="ifTask")
	@XmlElementRef(required = true)
	private List<ITask> getIfTask() {
		return getList(ifTask);
	}

	private void setIfTask(List<ITask> taskList) {
		// The list is kept as well because afterUnmarshal reads it again once JAXB has filled it.
		ifTask = setList(ifTaskList = taskList);
	}
	
	@XmlElementWrapper(name="thenTask")
	@XmlElementRef
	private List<ITask> getThenTask() {
		return getList(thenTask);
	}
	
	private void setThenTask(List<ITask> taskList) {
		thenTask = setList(thenTaskList = taskList);
	}
	
	@XmlElementWrapper(name="elseTask")
	@XmlElementRef
	private List<ITask> getElseTask() {
		return getList(elseTask);
	}
	
	private void setElseTask(List<ITask> taskList) {
		elseTask = setList(elseTaskList = taskList);
	}

	
	
	// A missing clause maps to a null list, so JAXB writes no wrapper element for it.
	private List<ITask> getList(ITask task) {
		if (null == task) {
			return null;
		}
		List<ITask> list = new ArrayList<ITask>();
		list.add(task);
		return list;
	}

	// A null or empty list gives no task. Only the first element is used, and any extra tasks are
	// ignored.
	private ITask setList(List<ITask> list) {
		if (null == list) {
			return null;
		}
		if (list.size() < 1) {
			return null;
		}
		return list.get(0);
	}

	@Override
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		super.afterUnmarshal(null, parent);
		// The lists are read again now that they are filled. buildList throws
		// IllegalArgumentException when there is no "if" task, so a document without one fails to
		// unmarshal.
		ifTask = setList(ifTaskList);
		thenTask = setList(thenTaskList);
		elseTask = setList(elseTaskList);
		taskList = buildList(ifTask, thenTask, elseTask);
	}
	
	protected TaskConditional() {
	}

	TaskConditional(TaskHandle overallHandle, String name, ITask ifTask, ITask thenTask, ITask elseTask) {
		super(overallHandle, name, buildList(ifTask, thenTask, elseTask));
		this.ifTask = ifTask;
		this.thenTask = thenTask;
		this.elseTask = elseTask;
		setName(name);
	}

	// The order is always if, then, else. Missing then or else clauses are left out, so the list
	// holds one to three tasks.
	private static List<ITask> buildList(ITask ifTask, ITask thenTask, ITask elseTask) {
		List<ITask> tasks = new ArrayList<ITask>(); 
		if (null == ifTask) {
			throw new IllegalArgumentException("missing 'if' expression on conditional task.");
		}
		if (null != ifTask) {
			tasks.add(ifTask);
		}
		if (null != thenTask) {
			tasks.add(thenTask);
		}
		if (null != elseTask) {
			tasks.add(elseTask);
		}
		return tasks;
	}

	protected TaskConditional(TaskConditional other) {
		super(other);
		// The clause fields point to the same objects as in other. They are not cloned here.
		this.ifTask = other.ifTask;
		this.thenTask = other.thenTask;
		this.elseTask = other.elseTask;
	}

	@Override
	public Object clone() {
		return new TaskConditional(this);
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof TaskConditional) {
			TaskConditional other = (TaskConditional) object;
			// Equality depends only on the task handle.
			return this.getTaskHandle().equals(other.getTaskHandle());
		}
		return false;
	}

	@Override
	protected void resetForRetry() {
		super.resetForRetry();
		this.conditionResult = null;
	}

	@Override
	public int getProgressPercentComplete() {

		// A conditional with no children counts as complete.
		if (null == taskList || taskList.size() < 1) {
			return progressValue100Percent;
		}
		int progress = 0;
		int durationEstimate = 0;
		if (null != ifTask) {
			// This is a weighted average of percent times estimate. For example, percents 80 and
			// 40 with estimates 1 and 3 give (80 + 120) / 4 = 50.
			progress += ifTask.getProgressPercentComplete( ) * ifTask.getProgressDurationEstimate();
			durationEstimate += ifTask.getProgressDurationEstimate();
		}

		// Until the condition is known, the TaskList figure is used and the "if" sum is dropped.
		if (null == conditionResult) {
			return super.getProgressPercentComplete();
		}
		else if (conditionResult && null != thenTask) {
			progress += thenTask.getProgressPercentComplete( ) * thenTask.getProgressDurationEstimate();
			durationEstimate += thenTask.getProgressDurationEstimate();
		}
		else if (!conditionResult) {
			if (null != elseTask) {
				progress += elseTask.getProgressPercentComplete( ) * elseTask.getProgressDurationEstimate();
				durationEstimate += elseTask.getProgressDurationEstimate();
			}
		}
		// This guards the division below when no counted task has a duration.
		if (durationEstimate < 1) {
			return progressValue100Percent;
		}
		return (progress / durationEstimate);
	}

	@Override
	public int getProgressDurationEstimate() {
		int duration = 0;
		if (null != ifTask) {
			duration += ifTask.getProgressDurationEstimate();
		}
		if (null == conditionResult) {
			// Before evaluation, the TaskList estimate replaces the "if" duration instead of
			// adding to it.
			duration = super.getProgressDurationEstimate();
		}
		else if (conditionResult) {
			if (null != thenTask) {
				duration += thenTask.getProgressDurationEstimate();
			}
		}
		else {
			if (null != elseTask) {
				duration += elseTask.getProgressDurationEstimate();
			}
		}
		return duration;
	}

	/**
	 * Runs the specified task and pauses execution if necessary
	 *  
	 * @param task the task to run
	 * @return false if the conditional task was paused to wait for the specified task, true if the task is absent or finished
	 */
	private boolean runAndCheckTask(ITask task) {
		if (null == task) {
			return true;
		}
		int taskCount = 0;
		String taskNames = "";

		TASK_STATE state = task.getState();
		// A child that is still running leaves this task paused until the child finishes.
		if (task.getStateMachine().IsRunning()) {
			getStateMachine().Pause();
			return false;
		}
		if (TASK_STATE.Initial == state) {
			taskNames = taskNames + "[" + task.getName() + "] ";
			// The notification is registered before Submit, so the child's completion cannot
			// arrive before this task is listening.
			TaskManager.getTaskLists().addChildTaskCompleteNotification(task.getTaskHandle(), this);
			task.getStateMachine().Submit();
			++taskCount;
			mLogger.debug(getLogPreamble() + " submitted " + taskCount + " tasks." + taskNames);
			getStateMachine().Pause();
			return false;
		}
		// Any state other than running or Initial is treated as finished.
		return true;
	}
	
	@Override
	protected void DoNextStep() throws Throwable {

		// The "if" task runs only once, because a set conditionResult skips this block. Only
		// CompleteOk or CompleteWarning count as true. An "if" that ends in error takes the else
		// branch and does not fail the conditional.
		if (null == conditionResult) {
			if (!runAndCheckTask(ifTask)) {
				// return and wait for if task to complete
				return;
			}
			// we've determined the result of the "if" task
			conditionResult = (TASK_STATE.CompleteOk == ifTask.getState() || TASK_STATE.CompleteWarning == ifTask.getState() ? true : false);
			mLogger.debug(getLogPreamble() + " conditional task evaluated to " + conditionResult);
		}
		if (conditionResult) {
			if (!runAndCheckTask(thenTask)) {
				// return and wait for task to complete
				return;
			}
			if (null != thenTask) {
				// The branch's outcome becomes this task's outcome through getChildState.
				setStateFromChildState();
			}
			else {
				mLogger.trace(getLogPreamble() + " conditional task evaluated to true but no 'then' task to run.");
				// A missing branch still completes OK.
				getStateMachine().CompleteOk();
			}
		}
		else {
			if (!runAndCheckTask(elseTask)) {
				// return and wait for task to complete
				return;
			}
			if (null != elseTask) {
				setStateFromChildState();
			}
			else {
				mLogger.trace(getLogPreamble() + " conditional task evaluated to false but no 'else' task to run.");
				getStateMachine().CompleteOk();
			}
		}
	}

	@Override
	@XmlTransient
	public String getOverallErrorCode() {
		// The error comes from the "if" task while the condition is still undecided, and from the
		// chosen branch afterwards.
		if (ITask.TASK_STATE.CompleteError == getChildState()) {

			// TODO - perhaps we should check all leaves to determine which leaf produced the overall error
			if (null == conditionResult) {
				if (null != ifTask) {
					return ifTask.getOverallErrorCode();
				}
			}
			else if (conditionResult) {
				if (null != thenTask) {
					return thenTask.getOverallErrorCode();
				}
			}
			else {
				if (null != elseTask) {
					return elseTask.getOverallErrorCode();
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
			if (null == conditionResult) {
				if (null != ifTask) {
					return ifTask.getErrorSummary();
				}
			}
			else if (conditionResult) {
				if (null != thenTask) {
					return thenTask.getErrorSummary();
				}
			}
			else {
				if (null != elseTask) {
					return elseTask.getErrorSummary();
				}
			}
		}
		return null;
	}
	
	@Override
	TASK_STATE getChildState() {
		TASK_STATE childState = getChildStateHelper(true, true);
		// When the aggregate state is Initial or a success, the chosen branch's state overrides
		// it, so that branch decides the result.
		if (TASK_STATE.Initial == childState || TASK_STATE.CompleteOk == childState || TASK_STATE.CompleteWarning == childState) {
			if (null != conditionResult) {
				if (conditionResult) {
					if (null != thenTask) {
						childState = thenTask.getState();
					}
				}
				else {
					if (null != elseTask) {
						childState = elseTask.getState();
					}
				}
			}
		}
		return childState;
	}

	@Override
	/* package */void resolveReferencedTasks() {
		if (null != taskList) {
			for (int i=0; i < taskList.size(); ++i) {
				ITask originalChild = taskList.get(i);
				ITask newChild = TaskImport.getReferencedTask(originalChild);
				newChild.resolveReferencedTasks();
				// keep track of the replacements as we need to store them as well
				resolveConditions(originalChild, newChild);
				taskList.set(i, newChild);
			}
		}
	}
	
	void resolveConditions(ITask original, ITask newTask) {
		// Matching is by identity, and only the first clause that matches is replaced.
		if (this.ifTask == original) {
			this.ifTask = newTask;
		}
		else if (this.thenTask == original) {
			this.thenTask = newTask;
		}
		else if (this.elseTask == original) {
			this.elseTask = newTask;
		}
	}

	/**
	 * Used by task test cases to create the conditional task
	 * 
	 * @param handle the task handle
	 * @param tasks the list that this task will be added to
	 * @param ifTask if clause of the conditional
	 * @param thenTask then clause of the conditional
	 * @param elseTask else clause of the conditional
	 * @param name the task name
	 * @return the newly created task
	 */
	public static ITask testCreateTask(TaskHandle handle, Collection<ITask> tasks, ITask ifTask, ITask thenTask, ITask elseTask, String name) {
		TaskConditional condition = new TaskConditional(handle, name, ifTask, thenTask, elseTask);
		condition.setRetries((byte) 1);
		tasks.add(condition);
		return condition;
	}
}
