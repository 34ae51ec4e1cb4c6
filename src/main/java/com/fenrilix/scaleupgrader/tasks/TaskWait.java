/*
 * Implements a task that only lets time pass. Each step compares the elapsed time with the
 * duration parameter: the state machine is paused until that duration is exceeded, then completed
 * as OK. The same clamped duration sets both the progress estimate and the percentage, and clone
 * copies through the base copy constructor.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "taskWait")
@XmlType(name="TaskWait", namespace="http://taskengine.vendor.example/")
public class TaskWait extends TaskBase {
    public static final String TaskWait_parameter_duration = "duration";
    public static final int TaskWait_parameter_duration_default = 1;

    // Default constructor required for JAXB
    protected TaskWait(){}

    TaskWait(TaskHandle overallHandle, String name) { super(overallHandle, name); }
    
    private TaskWait(TaskWait rhs) { super(rhs); }
    @Override public Object clone() {
        return new TaskWait(this); 
    }

    @Override
    protected void resetForRetry() {
        super.resetForRetry();
    }
    
    @Override
    public boolean doValidate()throws ObtainMachineAndTaskException{
        return true;    
    }
    
    @Override
    public int getProgressDurationEstimate(){ 
        // A missing duration falls back to 1, and zero or negative values are raised to 1
        // (duration 0 becomes 1), so the division in the percentage never divides by zero.
        int duration = getParameter(TaskWait_parameter_duration, TaskWait_parameter_duration_default);
        if( duration < 1){
            duration = 1;            
        }
        return duration;
    }
    
    @Override
    public int getProgressPercentComplete() { 
        if( ITask.TASK_STATE.CompleteOk == getState()){
            return progressValue100Percent;
        }
        // Scales elapsed time against the duration: with duration 4 and elapsed time 2, this
        // returns half of progressValue100Percent.
        return (int) ((getElapsedTime()*progressValue100Percent)/getProgressDurationEstimate()); 
    }
    
    @Override
    protected void DoNextStep() throws Throwable {
        long time=getElapsedTime();
        // An elapsed time equal to the duration still waits, so completion comes only on the first
        // step after the duration is exceeded.
        boolean wait = (time <= getProgressDurationEstimate());
        if( !wait ) setAdditionalInfo("Task name:"+getName()+" duration:"+getProgressDurationEstimate()+" actual time:"+time);
        if(!wait){
            getStateMachine().CompleteOk();
        }else{
            getStateMachine().Pause();
        }
    }
}
