/*
 * Implements a task that only reports a warning message. The constructor stores the message as the
 * warningMessage parameter, validation checks that parameter, and the single step copies it into
 * the additional info before completing the state machine with a warning. Progress has a fixed
 * estimate of 1.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "taskWarning")
@XmlType(name="TaskWarning", namespace="http://taskengine.vendor.example/")
public final class TaskWarning extends TaskBase {
    
    public static final String TaskWarning_parameter_warningMessage = "warningMessage";
    
    // Default constructor is REQUIRED for JAXB
    private TaskWarning(){};
    
    TaskWarning(TaskHandle overallHandle, String name, String warningMessage) { 
        super(overallHandle, name);
        
        // The parameter set built here holds only the warning message.
        TaskParameters params = new TaskParameters();                
        params.put(TaskWarning_parameter_warningMessage, warningMessage); 
        setParameters(params);
    }
    
    private TaskWarning(TaskWarning rhs) {
        super(rhs);
    }
    
    @Override public Object clone() {
        return new TaskWarning(this); 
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
        // Reports the full value only in the CompleteOk state and 0 in every other state.
        return ITask.TASK_STATE.CompleteOk == this.getState() ? progressValue100Percent : 0; 
    }
    
    @Override
    public boolean doValidate()throws ObtainMachineAndTaskException{
        // The returned value is unused; the call applies getMandatoryParameter's check before the
        // task runs.
        this.getMandatoryParameter(TaskWarning_parameter_warningMessage);
        return true;    
    }
    
    @Override
    protected void DoNextStep() throws Throwable {
        // Completes in one step: the message goes into the additional info, then the state machine
        // completes with a warning rather than OK.
        setAdditionalInfo(this.getMandatoryParameter(TaskWarning_parameter_warningMessage));
        getStateMachine().CompleteWarning();
    }
}
