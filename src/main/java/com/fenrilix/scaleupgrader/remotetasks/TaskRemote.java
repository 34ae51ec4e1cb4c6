/*
 * Abstract base for tasks aimed at one remote machine. It reads hostname, machineType, username
 * and password from the task parameters and looks up the shared MachineConnection for the hostname
 * in MachineConnectionCache. On that connection it opens plain or elevated SSH protocol
 * connections. Each connection lookup records the machine type the connection reports, and
 * getMachineTypeFromConnection reuses that value once known. Validation checks only that a
 * hostname is present. A static helper writes a command's outcome and output to the trace log.
 */
package com.fenrilix.scaleupgrader.remotetasks;

import com.fenrilix.data.ValidationException;
import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.scaleupgrader.comms.IProtocolConnection;
import com.fenrilix.scaleupgrader.comms.MachineConnection;
import com.fenrilix.scaleupgrader.comms.MachineConnectionCache;
import com.fenrilix.scaleupgrader.comms.ProtocolConnectionSSH;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.tasks.TaskBase;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name="taskRemote")
@XmlType(name = "TaskRemote", namespace = "http://taskengine.fenrilix.com/")
public abstract class TaskRemote extends TaskBase 
{
    public static final String TaskRemote_parameter_hostname = "hostname";
    public static final String TaskRemote_parameter_machineType = "machineType";
    public static final String TaskRemote_parameter_username = "username";
    public static final String TaskRemote_parameter_password = "password";
        
    protected String getHostname()
    {
        // doValidate calls this only to check the mandatory parameter, and getLogPreamble and
        // getMachineConnection depend on it too.
        return getMandatoryParameter(TaskRemote_parameter_hostname);
    }
    
	/**
	 * This method returns the machine type, if it is indicated in the task parameters.
	 * This may or may not be the same as what is actually connected.
	 *      
	 * @return The type of machine from the task parameters
	 */
    protected MachineType getMachineTypeFromParameters()
    {
    	
        String sMachineType = this.getParameter(TaskRemote_parameter_machineType, (String)null);
        if ( null == sMachineType ) 
        {
        	// An absent parameter gives unknown without attempting any conversion; a present one
        	// is converted by valueOfNoThrow.
        	return MachineType.unknown;
        }
        else
        {
        	return MachineType.valueOfNoThrow(sMachineType);
        }
    }
    
    @XmlTransient
    protected MachineType machineTypeFromConnection = MachineType.unknown;
    
    /**
     * Get the type of machine we are connecting to.
     * 
     *      To set this variable, this function forces a connection.
     * 
     * @return The type of machine for the connection.
     * @throws ObtainMachineAndTaskException
     */
    protected MachineType getMachineTypeFromConnection() throws ObtainMachineAndTaskException
    {
    	// If the connection itself reports unknown, the cached check never holds and every call
    	// repeats the connection lookup.
    	if ( MachineType.unknown != machineTypeFromConnection )
    	{
    		return machineTypeFromConnection;
    	}
    	// Called for its side effect of setting machineTypeFromConnection; the returned connection
    	// is discarded.
    	getMachineConnection();
    	return machineTypeFromConnection;
    }
    
    protected MachineConnection getMachineConnection() throws ObtainMachineAndTaskException
    {
    	MachineConnection connection = MachineConnectionCache.getInstance().get(getHostname()); 
    	// Overwritten on every lookup, so the field always reflects the connection most recently
    	// obtained.
    	machineTypeFromConnection = connection.getMachineType();
        return connection;
    }
    
    protected String getUsername()
    {
        return getOptionalParameter(TaskRemote_parameter_username);
    }
    
    protected String getPassword()
    {
        return getOptionalParameter(TaskRemote_parameter_password);
    }
    
    @Override
    protected boolean doValidate() throws ObtainMachineAndTaskException
    {
        // The returned hostname is ignored; the call only enforces that the parameter exists.
        getHostname();
        return true;
    }

    protected TaskRemote() 
    {
    }
    protected TaskRemote(TaskHandle overallHandle, String name) 
    {
        super(overallHandle, name);
    }
    protected TaskRemote(TaskRemote other)
    {
        super(other);
    }
    
    @Override
    protected void resetForRetry()
    {
        super.resetForRetry();
    }
    
    protected ProtocolConnectionSSH obtainSSHConnection(MachineConnection connection) throws IOException, ValidationException
    {
        // start an ssh connection
        return obtainSSHConnection(connection, false);
    }
    
    /**
     * bElevated chooses SSHElevatedPrivileges over SSH. Username and password are optional
     * parameters and may be passed through as null.
     */
    protected ProtocolConnectionSSH obtainSSHConnection(MachineConnection connection, boolean bElevated) throws IOException, ValidationException
    {
        // start an ssh connection
        ProtocolConnectionSSH sshConnection = (ProtocolConnectionSSH)connection.ObtainProtocolConnection(
                getTaskHandle(),
                bElevated ? IProtocolConnection.type.SSHElevatedPrivileges : IProtocolConnection.type.SSH,
                getUsername(), getPassword());
        return sshConnection;
    }
    
    @Override
    public String getLogPreamble()
    {
        // Because getHostname is mandatory, building this preamble also requires the hostname
        // parameter.
        return "Handle:" + this.getTaskHandle() + " machine:" + getHostname() + " name:" + this.getName() + " :";
    }
    
	/**
	 * Logs at trace level only. A timeout replaces the exit signal and status line, null exit
	 * values print as "null", and empty output or error buffers are skipped.
	 */
	protected static void logStringBuffer(MachineConnection connection, TaskRemote task, StringBuffer sbInput, StringBuffer sbError, String cmd, String exitSignal, Integer exitStatus, boolean bTimedOut)
	{
        if ( bTimedOut )
        {
            mLogger.trace(task.getLogPreamble() + " Command[" + cmd + "] timed out");
        }
        else
        {
            mLogger.trace(task.getLogPreamble() + " Command[" + cmd + "] ExitSignal:" + (null == exitSignal ? "null" : exitSignal) + " ExitStatus:" + (null == exitStatus ? "null" : exitStatus) );
        }
		if ( sbInput.length() > 0)
		{
		    mLogger.trace(task.getLogPreamble() + " CommandOutput:" + sbInput );
		}
		if ( sbError.length() > 0)
        {
            mLogger.trace(task.getLogPreamble() + " CommandError:" + sbError );
		}
	}
}
