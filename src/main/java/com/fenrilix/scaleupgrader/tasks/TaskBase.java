/*
 * Runs one step of a task each time call() is invoked. On the first step of an attempt, call()
 * starts the state machine, stamps the start time and counts the attempt, then hands over to the
 * subclass's DoNextStep. Exceptions from that step become a pause, another try at starting, or an
 * error state. The resulting state decides whether the task is resubmitted, parked, retried or
 * reported complete to the task lists. internalSubmit stores the Future that internalCancel later
 * cancels, and internalPause clears it.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.mxi.ws.router.ValueXml;
import com.fenrilix.scaledriver.CommandStillExecutingException;
import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.exceptions.CannotStartTaskException;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.exceptions.WaitingToObtainMachineException;

import java.net.SocketTimeoutException;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         Base class for tasks
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "taskBase")
@XmlType(name = "TaskBase", namespace = "http://taskengine.example/")
public abstract class TaskBase extends TaskCommonProperties {
	// number of attempts to start the task: the lock timeout in steps of 5
	// seconds
	private static final int maxStartTaskAttemptCount = Config.COMMAND_OBTAIN_LOCK_TIMEOUT_SECONDS / 5;

	protected TaskBase() {
		return;
	}

	protected TaskBase(TaskHandle overallHandle, String name) {
		super(overallHandle, name);
	}

	protected TaskBase(TaskBase other) {
		super(other);
		return;
	}

	@Override
	public void propogateParameters() {
		return;
	}

	@Override
	protected boolean internalSubmit() {
		// Keeps the Future from the task lists so internalCancel can interrupt a queued or running
		// step; submission is always reported as successful.
		futureResult = TaskManager.getTaskLists().submitTask(this);
		return true;
	}

	@Override
	protected boolean internalPause() {
		// The Future is dropped before pausing, so cancelling a paused task returns true without
		// touching the stale Future.
		futureResult = null;
		TaskManager.getTaskLists().pauseTask(this);
		return true;
	}

	@Override
	protected void resetForRetry() {
		super.resetForRetry();
		return;
	}

	@Override
	protected boolean isFlowControlStop() {
		boolean stop = false;
		// An error stops flow only when no retries remain, while a warning completion stops it
		// regardless of retries.
		if (ITask.TASK_STATE.CompleteError == getState() && !getStateMachine().moreRetriesLeft()) {
			stop = true;
		}
		if (ITask.TASK_STATE.CompleteWarning == getState()) {
			stop = true;
		}
		return stop;
	}

	protected abstract void DoNextStep() throws Throwable;

	@Override
	public final synchronized ITask call() {
		try {
			getStateMachine().Run();
			// The start time is null only on the first step of an attempt, because resetForRetry
			// clears it, so attempts rises once per attempt and not once per step.
			if (null == getStartTime()) {
				setStartTimeNow();
				++attempts;
				mLogger.info(getLogPreamble() + "starting attempt " + attempts + " of " + retries);
			}
			try {
				DoNextStep();
			} catch (CommandStillExecutingException ex) {
				mLogger.trace(getLogPreamble() + "Command still executing - delay duration = " + ex.getDuration());
				// Only a wait duration pauses; any other duration leaves the state as DoNextStep
				// set it, for the dispatch below.
				if (CommandStillExecutingException.Duration.wait == ex.getDuration())
					getStateMachine().Pause();
			} catch (WaitingToObtainMachineException ex) {
				mLogger.info(getLogPreamble() + "Waiting to obtain machine connection.");
				getStateMachine().Pause();
			} catch (CannotStartTaskException ex) {
				// The counter persists across steps until resetForRetry. If
				// COMMAND_OBTAIN_LOCK_TIMEOUT_SECONDS is 60 the limit is 12: failures 1 to 11
				// pause, and the 12th sets the error.
				setStartTaskAttemptCount(getStartTaskAttemptCount() + 1);
				if (getStartTaskAttemptCount() < maxStartTaskAttemptCount) {
					mLogger.info(getLogPreamble() + "could not start task, waiting before trying again, completed attempt "
							+ getStartTaskAttemptCount() + " of " + maxStartTaskAttemptCount);
					getStateMachine().Pause();
				} else {
					mLogger.error(getLogPreamble() + "Could not start task after " + maxStartTaskAttemptCount + " attempts.", ex);
					setErrorInfo("Could not start task after " + maxStartTaskAttemptCount + " attempts. message=" + ex.getMessage());
					trySetToError();
				}
			} catch (ObtainMachineAndTaskException ex) {
				mLogger.error(getLogPreamble() + "Cannot get connection: " + ex.getMessage());
				setErrorInfo("Cannot get connection: " + ex.getMessage());
				trySetToError();
			} catch (SocketTimeoutException ex) {
				mLogger.error(getLogPreamble() + "SocketTimeout: " + ex.getMessage());
				setErrorInfo("SocketTimeout: " + ex.getMessage());
				trySetToError();
			} catch (Throwable ex) {
				// A cancelled task is only logged, so that its Cancelled state is not overwritten
				// with an error.
				if (ITask.TASK_STATE.Cancelled == getState()) {
					mLogger.error(getLogPreamble()
							+ "Exception during DoNextStep(). Task was cancelled while DoNextStep was being called which caused this exception. This exception can probably be ignored.",
							ex);
				} else {
					mLogger.error(getLogPreamble() + "Exception during DoNextStep()", ex);
					setErrorInfo("Exception during DoNextSep() message=" + ex.getMessage());
					trySetToError();
				}
			}
			// Dispatches on the state left by DoNextStep or by the handlers above: Processing is
			// resubmitted, Waiting is parked, a retryable error is retried, and any other terminal
			// state is reported complete.
			ITask.StateMachine stateMachine = getStateMachine();
			ITask.TASK_STATE state = getState();
			if (ITask.TASK_STATE.Processing == state) {
				mLogger.trace(getLogPreamble() + "State:" + state);
				stateMachine.ReSubmit();
			} else if (ITask.TASK_STATE.Waiting == state) {
				mLogger.trace(getLogPreamble() + "State:" + state);
				internalPause();
			} else if ((ITask.TASK_STATE.CompleteError == state) && stateMachine.moreRetriesLeft()) {
				mLogger.info(getLogPreamble() + "completed attempt " + attempts + " of " + retries + " trying again...");
				stateMachine.Retry();
			} else if (stateMachine.IsRunning()) {
				// DoNextStep didnt set a state
				mLogger.error(getLogPreamble() + "unexpected state");
			} else if (stateMachine.IsInTerminalState()) {
				// An attempt count above 1 means earlier attempts already failed before this final
				// error.
				if ((ITask.TASK_STATE.CompleteError == state) && (getAttemptCount() > 1))
					mLogger.info(getLogPreamble() + "retrying, completed attempt " + attempts + " of " + retries);

				mLogger.info(getLogPreamble() + "State:" + state + "   Task COMPLETED.");
				TaskManager.getTaskLists().notifyTaskComplete(this);
			}
		} catch (Throwable ex) {
			// Catches failures in the state machine or dispatch itself, and the nested catch
			// swallows logging failures, so call() still returns the task.
			setErrorInfo("Exception during call()" + ex.getMessage());
			trySetToError();
			try {
				// If an exception occurred during the logging - swallow/ignore it.
				mLogger.error(getLogPreamble() + "Exception during call()", ex);
			} catch (Throwable exLog) {
				; // no-op
			}
		}
		return this;
	}

	/**
	 * Falls back to forceToError when the CompleteError transition throws, so the task still
	 * reaches an error state.
	 */
	private void trySetToError() {
		try {
			getStateMachine().CompleteError();
		} catch (Throwable exCleanup) {
			getStateMachine().forceToError();
			mLogger.error(getLogPreamble() + "Unhandled Exception while setting task state to error", exCleanup);
		}
	}

	@Override
	protected boolean internalCancel() {
		boolean isCancelled = false;
		if (!getIsCancelAllowed()) {
			isCancelled = false;
		} else {
			// With no Future (never submitted, or paused) there is nothing to cancel and true is
			// returned; otherwise Future.cancel(true) decides and may interrupt a running step.
			if (null == futureResult)
				isCancelled = true;
			else
				isCancelled = futureResult.cancel(true);
		}
		return isCancelled;
	}

	protected long getElapsedTime() {
		return getElapsedTime(new Date());
	}

	protected long getElapsedTime(Date endTime) {
		Date start = getStartTime();
		if ((null == start) || (null == endTime))
			return 0;
		// Integer division truncates, so 1999 ms gives 1 second.
		long timeTakenS = (endTime.getTime() - start.getTime()) / MillisInSecond; // milliseconds to seconds
		return timeTakenS;
	}

	@Override
	@XmlTransient
	public String getOverallErrorCode() {
		if (ITask.TASK_STATE.CompleteError == getState())
			return getErrorCode();
		return null;
	}

	@Override
	@XmlTransient
	public String getErrorSummary() {
		if (ITask.TASK_STATE.CompleteError == getState()) {
			String info = getAdditionalInfo();
			// The XML form is used only when the text is null or empty, which is the case once
			// setAdditionalInfo has parsed the text into a DOM.
			if ((null == info || info.isEmpty()) && (null != getAdditionalInfoXml()))
				info = com.fenrilix.mxi.ws.router.ValueXml.toString(getAdditionalInfoXml().node);
			if (null == info)
				info = "";

			String error = getErrorInfo();
			if ((null == error || error.isEmpty()) && (null != getErrorInfoXml()))
				error = com.fenrilix.mxi.ws.router.ValueXml.toString(getErrorInfoXml().node);
			if (null == error)
				error = "";
			// Both parts are always joined with a newline, so an error with no additional info
			// starts with "\n".
			return info + "\n" + error;
		}
		return null;
	}
}
