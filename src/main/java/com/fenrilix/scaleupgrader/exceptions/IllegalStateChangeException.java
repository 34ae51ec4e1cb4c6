/*
 * Builds an IllegalArgumentException whose message joins the task's log preamble, or nothing when
 * the task is null, with the current and target states.
 */
package com.fenrilix.scaleupgrader.exceptions;

import com.fenrilix.scaleupgrader.tasks.ITask;

@SuppressWarnings("serial")
public class IllegalStateChangeException extends IllegalArgumentException
{
    public IllegalStateChangeException( ITask task, ITask.TASK_STATE currentState, ITask.TASK_STATE targetState ) {
        super( (null != task? task.getLogPreamble(): "") + "Illegal state change attempted: "
               + "currentState=" + currentState + " targetState=" + targetState );
    }

}
