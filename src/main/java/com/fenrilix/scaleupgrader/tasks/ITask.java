/*
 * Abstract base for schedulable tasks: it carries the task's JAXB-mapped description (name,
 * retries, parameters, info and error fields) and an inner StateMachine through which its state
 * changes are made. Callers drive a task through StateMachine with Submit, then Run, then one of
 * the Complete calls. Pause and WakeUp, Cancel, and Retry after an error while attempts remain are
 * the other transitions. Transitions into Queued call the subclass hook internalSubmit, Cancel
 * depends on internalCancel, and Retry on resetForRetry. The state field is shared by the task and
 * its state machine, and validate forces a task into a final error when its checks fail.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.backwardscompatibility.BackwardsCompatibility;
import com.fenrilix.scaleupgrader.comms.MachineConnection;
import com.fenrilix.scaleupgrader.exceptions.IllegalStateChangeException;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.exceptions.WaitingToObtainMachineException;
import com.fenrilix.scaleupgrader.importexport.InfoXml;
import com.fenrilix.scaleupgrader.remotetasks.TaskCmdSSH;
import com.fenrilix.scaleupgrader.remotetasks.TaskDriverCommand;
import com.fenrilix.scaleupgrader.remotetasks.TaskFileGet;
import com.fenrilix.scaleupgrader.remotetasks.TaskFilePut;
import com.fenrilix.scaleupgrader.remotetasks.TaskPutParameters;
import com.fenrilix.scaleupgrader.remotetasks.TaskRemoteGet;
import com.fenrilix.scaleupgrader.remotetasks.TaskXsFirmwareUpdate;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.log4j.Logger;

/**
 * Lists the concrete task classes, including the backwards-compatible ones, so JAXB can bind and
 * emit them wherever an ITask appears; propOrder fixes the order of the mapped properties in the
 * XML.
 */
@XmlSeeAlso({ TaskCmdSSH.class, TaskCompareParameters.class,
	TaskFilePut.class, TaskPutParameters.class, TaskClearDNS.class,
	TaskList.class, TaskGroup.class, TaskImport.class, TaskWait.class,
	TaskFileGet.class, TaskRemoteGet.class, TaskValidate.class,
	TaskDriverCommand.class, TaskConditional.class, TaskProbe.class,
	TaskError.class, TaskXsFirmwareUpdate.class, TaskLocalCopyFile.class,
	TaskWarning.class, BackwardsCompatibility.TaskGroup.class,
	BackwardsCompatibility.TaskClearDNS.class,
	BackwardsCompatibility.TaskImport.class,
	BackwardsCompatibility.TaskWait.class,
	BackwardsCompatibility.TaskValidate.class,
	BackwardsCompatibility.TaskCmdSSH.class,
	BackwardsCompatibility.TaskFilePut.class,
	BackwardsCompatibility.TaskPutParameters.class,
	BackwardsCompatibility.TaskFileGet.class,
	BackwardsCompatibility.TaskRemoteGet.class,
	BackwardsCompatibility.TaskDataCommand.class })
@XmlType(name = "ITask", namespace = "http://taskengine.fenrilix.com/", propOrder = { "name", "startTime",
	"attemptCount", "errorCode", "retries", "isCancelAllowed", "isCancelSubsequentPrevent", "isCleanup", "isInfoXml", "state",
	"parameters", "additionalInfo", "additionalInfoXml", "errorInfo", "errorInfoXml" })
public abstract class ITask implements Serializable, Callable<ITask>, Cloneable {

  @XmlType(name = "TASK_STATE", namespace = "http://taskengine.fenrilix.com/")
  public enum TASK_STATE {
    /**
     * Initial is the state of a new or copied task. Cancelled, CompleteOk and CompleteWarning are
     * final, and CompleteError is final only once the retries are used up.
     */
    Unknown, Initial, Queued, Processing, Waiting, CompleteOk, CompleteWarning, CompleteError, Cancelled;
    @Override
    public String toString() {
      return super.toString();
    }

    public int getOrdinal() {
      return this.ordinal();
    }

    /**
     * For enum constants this is identity: it is true only for the very same constant.
     */
    public boolean isEqual(Object other) {
      return super.equals(other);
    }

  };

	// Progress is counted in tenths of a percent: 1% is 10 units and 100% is 10*100 = 1000, so
	// 45.5% is 455.
	public static final int progressValue1Percent = 10;
	public static final int progressValue100Percent = progressValue1Percent * 100;

  protected static final Logger mLogger = Logger.getLogger(ITask.class.getName());

  private static final long serialVersionUID = -5532689056727565075L;

  ITask() {
	}

  // Nothing is read from other here: the copy starts in Initial with a fresh state machine of its
  // own instead of the source's.
  ITask(ITask other) {
    this.state = TASK_STATE.Initial;
    this.stateMachine = new StateMachine();
  }

  // Inner, non-static class, so every check and transition reads and writes the state of the
  // enclosing task. Each guarded transition logs and throws IllegalStateChangeException when the
  // task is not in its required start state, and it leaves the state unchanged.
  public class StateMachine {
    /**
     * Any non-terminal state other than Initial counts: Queued, Processing, Waiting, Unknown, and
     * CompleteError while retries remain.
     */
    public boolean IsRunning() {
      return (TASK_STATE.Initial != getState() && !IsInTerminalState());
    }

    public boolean IsInTerminalState() {
      return (TASK_STATE.Cancelled == getState() || TASK_STATE.CompleteOk == getState() ||
          TASK_STATE.CompleteWarning == getState() || (TASK_STATE.CompleteError == getState() && !moreRetriesLeft()));
    }

    /**
     * Compares attempts with the retry limit: with retries 3, an attempt count of 2 leaves one
     * more attempt and 3 leaves none.
     */
    boolean moreRetriesLeft() {
      return (getAttemptCount() < getRetries());
    }

    // entry conditions: (Initial -> Queued)
    public synchronized void Submit() throws IllegalStateChangeException {
      final TASK_STATE startState = TASK_STATE.Initial;
      final TASK_STATE targetState = TASK_STATE.Queued;
      if (startState != getState()) {
        final IllegalStateChangeException ex = new IllegalStateChangeException(ITask.this, getState(), targetState);
        mLogger.error(ex);
        throw ex;
      }
      // State becomes Queued before internalSubmit runs, so anything the hook starts that calls
      // Run finds the Queued start state that Run requires; the hook's result is ignored.
      state = targetState;
      internalSubmit();
    }

    // entry conditions: (Processing -> Queued)
    public synchronized void ReSubmit() throws IllegalStateChangeException {
      final TASK_STATE startState = TASK_STATE.Processing;
      final TASK_STATE targetState = TASK_STATE.Queued;
      if (startState != getState()) {
        final IllegalStateChangeException ex = new IllegalStateChangeException(ITask.this, getState(), targetState);
        mLogger.error(ex);
        throw ex;
      }
      ITask.this.state = targetState;
      internalSubmit();
    }

    // entry conditions: (Queued -> Processing)
    public synchronized void Run() throws IllegalStateChangeException {
      final TASK_STATE startState = TASK_STATE.Queued;
      final TASK_STATE targetState = TASK_STATE.Processing;
      if (startState != getState()) {
        final IllegalStateChangeException ex = new IllegalStateChangeException(ITask.this, getState(), targetState);
        mLogger.error(ex);
        throw ex;
      }
      state = targetState;
    }

    // entry conditions: (Processing -> Waiting)
    public synchronized void Pause() throws IllegalStateChangeException {
      final TASK_STATE startState = TASK_STATE.Processing;
      final TASK_STATE targetState = TASK_STATE.Waiting;
      if (startState != getState()) {
        final IllegalStateChangeException ex = new IllegalStateChangeException(ITask.this, getState(), targetState);
        mLogger.error(ex);
        throw ex;
      }
      state = targetState;
    }

    // entry conditions: (Waiting -> Queued)
    public synchronized void WakeUp() throws IllegalStateChangeException {
      final TASK_STATE startState = TASK_STATE.Waiting;
      final TASK_STATE targetState = TASK_STATE.Queued;
      if (startState != getState()) {
        final IllegalStateChangeException ex = new IllegalStateChangeException(ITask.this, getState(), targetState);
        mLogger.error(ex);
        throw ex;
      }
      state = targetState;
      internalSubmit();
    }

    // entry conditions: (Initial, Processing, Queued, Waiting -> Cancelled)
    public synchronized boolean Cancel() throws IllegalStateChangeException {
      final TASK_STATE targetState = TASK_STATE.Cancelled;
      if (TASK_STATE.Initial == getState() || TASK_STATE.Queued == getState() || TASK_STATE.Processing == getState()
          || TASK_STATE.Waiting == getState()) {
        if (internalCancel()) {
          mLogger.debug("Cancelled task name='" + ITask.this.getName() + "'");
          state = targetState;
          return true;
        }
      } else {
        final IllegalStateChangeException ex = new IllegalStateChangeException(ITask.this, getState(), targetState);
        mLogger.error(ex);
        throw ex;
      }
      mLogger.warn("Could not cancel task name='" + ITask.this.getName() + "'");
      return false;
    }

    // entry conditions: CompleteError && moreRetries
    public synchronized void Retry() throws IllegalStateChangeException {
      final TASK_STATE startState = TASK_STATE.CompleteError;
      final TASK_STATE targetState = TASK_STATE.Queued;
      if ((startState == getState()) && moreRetriesLeft()) {
        resetForRetry();
        state = targetState;
        internalSubmit();
        return;
      }
      final IllegalStateChangeException ex = new IllegalStateChangeException(ITask.this, getState(), targetState);
      mLogger.error(ex);
      throw ex;
    }

    /**
     * Dispatches to the matching Complete overload; any target other than the three completion
     * states throws IllegalArgumentException rather than IllegalStateChangeException.
     */
    public void CompleteTask(final ITask.TASK_STATE targetState, final MachineConnection connection)
        throws IllegalStateChangeException {
      switch (targetState) {
      case CompleteOk:
        CompleteOk(connection);
        break;
      case CompleteError:
        CompleteError(connection);
        break;
      case CompleteWarning:
        CompleteWarning(connection);
        break;
      default:
        throw new IllegalArgumentException("enum value=" + targetState + " not supported in switch");
      }
    }

    // entry conditions: (Processing -> CompleteOk)
    public void CompleteOk(final MachineConnection connection) throws IllegalStateChangeException {
      // endTask runs before the state check, so the connection is told the task ended even when
      // the transition that follows throws; the same holds for CompleteWarning and CompleteError.
      connection.endTask(getTaskHandle());
      CompleteOk();
    }

    public synchronized void CompleteOk() throws IllegalStateChangeException {
      final TASK_STATE startState = TASK_STATE.Processing;
      final TASK_STATE targetState = TASK_STATE.CompleteOk;
      if (startState != getState()) {
        final IllegalStateChangeException ex = new IllegalStateChangeException(ITask.this, getState(), targetState);
        mLogger.error(ex);
        throw ex;
      }
      state = targetState;
    }

    // entry conditions: (Processing -> CompleteWarning)
    public void CompleteWarning(final MachineConnection connection) throws IllegalStateChangeException {
      connection.endTask(getTaskHandle());
      CompleteWarning();
    }

    public synchronized void CompleteWarning() throws IllegalStateChangeException {
      final TASK_STATE startState = TASK_STATE.Processing;
      final TASK_STATE targetState = TASK_STATE.CompleteWarning;
      if (startState != getState()) {
        final IllegalStateChangeException ex = new IllegalStateChangeException(ITask.this, getState(), targetState);
        mLogger.error(ex);
        throw ex;
      }
      state = targetState;
    }

    // entry conditions: (Processing -> CompleteError)
    public void CompleteError(final MachineConnection connection) throws IllegalStateChangeException {
      connection.endTask(getTaskHandle());
      CompleteError();
    }

    public synchronized void CompleteError() throws IllegalStateChangeException {
      final TASK_STATE startState = TASK_STATE.Processing;
      final TASK_STATE targetState = TASK_STATE.CompleteError;
      if (startState != getState()) {
        final IllegalStateChangeException ex = new IllegalStateChangeException(ITask.this, getState(), targetState);
        mLogger.error(ex);
        throw ex;
      }
      state = targetState;
    }

    /**
     * Skips the start-state check and works from any state. Setting attempts to retries + 1 makes
     * moreRetriesLeft false, so the error is final: with retries 2 the count becomes 3, and 3 < 2
     * fails.
     */
    void forceToError() {
      mLogger.error(getLogPreamble() + "forcing state from " + getState() + " to " + TASK_STATE.CompleteError);
      setAttemptCount((byte) (getRetries() + 1));
      state = TASK_STATE.CompleteError;
    }

  }

	// Replaced in the copy constructor so that a copied task gets its own.
	protected StateMachine stateMachine = new StateMachine();

  public StateMachine getStateMachine() {
    return stateMachine;
  }

	// Written by the state machine and read through getState, which JAXB emits as the state
	// element.
	TASK_STATE state = TASK_STATE.Initial;
  @XmlElement(name = "state")
	public TASK_STATE getState() {
		return state;
	}

  // Subclass hooks: internalSubmit is called whenever the task enters Queued, internalCancel
  // decides whether Cancel succeeds, and resetForRetry runs before a retry is queued.
  protected abstract boolean internalSubmit();
  protected abstract boolean internalPause();
  protected abstract boolean internalCancel();
  protected abstract void resetForRetry();
  protected abstract boolean isFlowControlStop();

  @XmlAttribute(name = "name")
  public abstract String getName();
  protected abstract void setName(String name);
  @XmlAttribute(name = "startTime")
  public abstract Date getStartTime();
  protected abstract void setStartTimeNow();
  protected abstract void clearStartTime();
  @XmlAttribute(name = "cleanup")
  protected abstract boolean getIsCleanup();
  protected abstract void setIsCleanup(final boolean isCleanup);
  @XmlAttribute(name = "cancelAllowed")
  protected abstract boolean getIsCancelAllowed();
  protected abstract void setIsCancelAllowed(final boolean isCancelAllowed);
  @XmlAttribute(name = "cancelSubsequentPrevent")
  protected abstract boolean getIsCancelSubsequentPrevent();
  protected abstract void setIsCancelSubsequentPrevent(final boolean isCancelSubsequentPrevent);
  @XmlAttribute(name = "infoIsXml")
  protected abstract boolean getIsInfoXml();
  protected abstract void setIsInfoXml(final boolean isInfoXml);
  @XmlAttribute(name = "retries")
  protected abstract byte getRetries();
  protected abstract void setRetries(byte retries);
  @XmlAttribute(name = "attempts")
  protected abstract byte getAttemptCount();
  protected abstract void setAttemptCount(byte attemptCount);
  @XmlTransient
  protected abstract int getStartTaskAttemptCount();
  protected abstract void setStartTaskAttemptCount(int attemptCount);
  @XmlElement(name = "parameters")
  @XmlJavaTypeAdapter(TaskParameterAdapter.class)
  public abstract TaskParameters getParameters();
  protected abstract void setParameters(TaskParameters parameters);
  @XmlElement(name = "additionalInfo")
  public abstract String getAdditionalInfo();
  public abstract void setAdditionalInfo(String value);
  @XmlElement(name = "additionalInfoXml")
  public abstract InfoXml getAdditionalInfoXml();
  @XmlElement(name = "errorInfo")
  public abstract String getErrorInfo();
  public abstract void setErrorInfo(String value);
  @XmlElement(name = "errorInfoXml")
  public abstract InfoXml getErrorInfoXml();
  @XmlAttribute(name = "errorCode", required = false)
  protected abstract String getErrorCode();
  protected abstract void setErrorCode(String errorCode);
  @XmlTransient // we don't want overall error code output. This is calculated
  public abstract String getOverallErrorCode();
  @XmlTransient
  public abstract String getErrorSummary();
  public abstract TaskHandleInternal getTaskHandle();
  abstract void setOverallTaskHandle(final TaskHandle h);
	public abstract int getProgressPercentComplete();
	public abstract int getProgressDurationEstimate();
	public abstract void propogateParameters();

  // absorb any parameters from a parent task
  public void absorbParentParameters(final TaskParameters p) {
    final TaskParameters childParm = getParameters();
    TaskParameters tmpParm = null;
    if (null != p) {
      tmpParm = new TaskParameters(p);
    }
    if (null != tmpParm) {
      tmpParm.appendParameters(childParm);
    } else {
      tmpParm = childParm;
    }
    setParameters(tmpParm);
  }

  @Override
  public abstract Object clone();

  // validation fails if doValidate reports failure or any error occurs
  public boolean validate() throws ObtainMachineAndTaskException {
    boolean valid = false;

    try {
      valid = doValidate();
    } catch (final WaitingToObtainMachineException ex) {
      throw ex;
    } catch (final Throwable ex) {
      setErrorInfo(ex.getMessage());
    }
    if (!valid) {
      getStateMachine().forceToError();
    }
    return valid;
  }

  protected abstract boolean doValidate() throws ObtainMachineAndTaskException;

  void resolveReferencedTasks() {
    // default
  }

  // Produces a prefix such as "Handle:<handle> name:<name> :" for log lines.
  public String getLogPreamble() {
    return "Handle:" + getTaskHandle() + " name:" + getName() + " :";
  }

}
