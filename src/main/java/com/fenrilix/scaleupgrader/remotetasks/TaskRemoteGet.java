/*
 * Runs scp inside an SSH shell on the connected machine to pull a file from a second host,
 * remoteHostname, into a directory on the connected machine. Parameters give both paths, which
 * default to /tmp, the file name, and the credentials for the second host. DoNextStep creates the
 * shell and sends the scp command. If the output asks to continue connecting it sends "yes", and
 * if the output then shows a password prompt it sends the remote password. Finally it reads the
 * last exit code and maps it to a completion state. The SSH connection is released on every exit
 * path.
 */
package com.fenrilix.scaleupgrader.remotetasks;

import com.fenrilix.scaleupgrader.comms.MachineConnection;
import com.fenrilix.scaleupgrader.comms.ProtocolConnectionSSH;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.tasks.ITask;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Copy data from a remote linux system and into the local Unix system.</p>
 *     
 *  It defaults both the localPath and remotePath to be /tmp
 */
@XmlRootElement(name="taskRemoteGet")
@XmlType(name = "TaskRemoteGet", namespace = "http://taskengine.fenrilix.com/")
public class TaskRemoteGet extends TaskCmdSSH
{
    public static final String TaskRemoteGet_parameter_localPath = "localPath";
    public static final String TaskRemoteGet_parameter_localPath_default = "/tmp";
    public static final String TaskRemoteGet_parameter_remotePath = "remotePath";
    public static final String TaskRemoteGet_parameter_remotePath_default = "/tmp";
    public static final String TaskRemoteGet_parameter_fileName = "fileName";

    /**
     * Credentials for the host scp copies from. They are separate from TaskRemote's username and
     * password, which reach the machine the shell runs on.
     */
    public static final String TaskRemoteGet_parameter_remoteHostname = "remoteHostname";
    public static final String TaskRemoteGet_parameter_remoteUsername = "remoteUsername";
    public static final String TaskRemoteGet_parameter_remotePassword = "remotePassword";
    
    protected String getLocalPath()
    {
        return getParameter(TaskRemoteGet_parameter_localPath, TaskRemoteGet_parameter_localPath_default);
    }
    protected String getRemotePath()
    {
        return getParameter(TaskRemoteGet_parameter_remotePath, TaskRemoteGet_parameter_remotePath_default);
    }
    protected String getFileName()
    {
        return getMandatoryParameter(TaskRemoteGet_parameter_fileName);
    }

    protected String getRemoteHostname()
    {
        return getMandatoryParameter(TaskRemoteGet_parameter_remoteHostname);
    }
    protected String getRemoteUsername()
    {
        return getMandatoryParameter(TaskRemoteGet_parameter_remoteUsername);
    }
    protected String getRemotePassword()
    {
        return getMandatoryParameter(TaskRemoteGet_parameter_remotePassword);
    }
    
	@Override
	protected boolean doValidate() throws ObtainMachineAndTaskException
	{
	    // All four mandatory parameters are checked before the base validation, which in turn
	    // requires a hostname.
	    getFileName();
	    getRemoteHostname();
	    getRemoteUsername();
	    getRemotePassword();
	
        return super.doValidate();
	}
    
    /**
     * Reuses the shell timeout and retry counts defined higher in the class hierarchy for the scp
     * and "yes" sends.
     */
    private static final int iAcceptCertificateCmdTimeoutSeconds = TaskRemoteGet.iCreateShellCatCmdTimeoutSeconds;
    private static final int iAcceptCertificateCmdRetries = TaskRemoteGet.iCreateShellCmdRetries; 

    protected TaskRemoteGet()
    {
    }
    /*package*/ TaskRemoteGet(TaskHandle overallHandle, String name)
    {
        super(overallHandle, name);
   }
    
	private TaskRemoteGet(TaskRemoteGet other)
	{
		super(other);
	}
    
	@Override 
	public Object clone()
	{
		return new TaskRemoteGet(this);
	}
	
    @Override
    protected String getCommand()
    {
        String localFileName = this.getFileName();
        if ( localFileName.contains("*") )
        {
            localFileName = "";            
        }
		return "scp " + getRemoteUsername() + "@" + getRemoteHostname() + ":" 
		        + getRemotePath() + "/" + getFileName() + " " + getLocalPath() + "/" + localFileName;
    }

    @Override
    protected void DoNextStep() throws Throwable
    {
        MachineConnection connection = null;
        ProtocolConnectionSSH sshConnection = null;
        try
        {
            connection = getMachineConnection();
            connection.startNewTaskIfNeeded(getTaskHandle());
            // The connection has started the task, so any earlier failed start attempts are
            // cleared.
            setStartTaskAttemptCount(0);
            // start an ssh connection
            sshConnection = obtainSSHConnection(connection, isElevatedPrivileges());
			
			
			// create the shell, then run the cmd in it
			createShell(connection, this, sshConnection);
	        StringBuffer input = new StringBuffer(512);
	        // Output is captured into input so the prompts scp prints can be detected below.
	        ExecResults result = execCmdShellInternal(connection, this, sshConnection, this.getName(),
	                getCommand(), iAcceptCertificateCmdTimeoutSeconds, iAcceptCertificateCmdRetries, true, true,
	                input);
	        
	        String sInput = input.toString();
	        //  If scp asks whether to continue connecting, answer yes
	        if ( sInput.contains("continue") )
	        {
	            // A fresh buffer ensures the password check below sees only the output of the
	            // "yes" reply, not the first command's output.
	            input = new StringBuffer(512);
	            result = execCmdShellInternal(connection, this, sshConnection, this.getName(),
	                    "yes", iAcceptCertificateCmdTimeoutSeconds, iAcceptCertificateCmdRetries, true, true,
	                    input);
	        }
            sInput = input.toString();
            // Matching "assword" catches both "Password" and "password" prompts.
            if ( sInput.contains("assword") )
            {
                input = new StringBuffer(512);
                // The password is sent with the task's own timeout and retry settings rather than
                // the shorter prompt settings.
                result = execCmdShellInternal(connection, this, sshConnection, this.getName(),
                        getRemotePassword(), getTimeout(), getTimeoutRetries(), true, false,
                        input);
            }
            
			// Unknown is only a placeholder; every branch below overwrites it.
			ITask.TASK_STATE targetState = ITask.TASK_STATE.Unknown;
			// result comes from the last of the up to three sends, so a timeout on the password
			// reply takes the timeout branch.
			if ( !result.bTimedOut )
			{
    			// get exit status
			    int rc = getLastCommandExitCode(connection, this, sshConnection, getName());
    			// Checked in order: success code, the optional warning code, the ignoreErrors
    			// flag, and otherwise error. With ignoreErrors set, any non-success, non-warning
    			// code still completes OK.
    			if ( successExitCode() == rc )
    			{
    	            mLogger.debug( getLogPreamble() + " command suceeded" + " Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + getAdditionalInfo());
    		        targetState = ITask.TASK_STATE.CompleteOk;
    			}
    			else if ( (null != warningExitCode()) && (warningExitCode().intValue() == rc) )
    			{
    			    mLogger.warn( getLogPreamble() + " WARNING: command in warning state" + " Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + getAdditionalInfo());
    		        targetState = ITask.TASK_STATE.CompleteWarning;
    			}
    			else if ( isIgnoreErrors() )
    			{
    			    mLogger.info( getLogPreamble() + " INFO: command in error but ignoring errors" + " Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + getAdditionalInfo());
    		        targetState = ITask.TASK_STATE.CompleteOk;
    			}
    			else
    			{
                    mLogger.error( getLogPreamble() + " ERROR: command failed" + " Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + getAdditionalInfo());
    		        targetState = ITask.TASK_STATE.CompleteError;
    			}
			}
			else
			{
			    // ignore errors on a timeout of this command and log an info message
			    mLogger.info(getLogPreamble() + "command '" + getCommand() + "' timed out, but ignoring errors.");
		        // A timed-out command is treated as successful, whatever ignoreErrors says.
		        targetState = ITask.TASK_STATE.CompleteOk;
			}

			// free up the ssh connection
            connection.ReleaseProtocolConnectionAndForceClose(getTaskHandle(), sshConnection);
            // Nulling the reference makes the finally block's release receive null instead of the
            // connection that was already force-closed.
            sshConnection = null;
            // mark us complete for next processing
            getStateMachine().CompleteTask(targetState, connection);
			return;
        }
        catch (Throwable ex)
        {
            if ( null != connection )
            {
                // always close the connection on an exception
                connection.ReleaseProtocolConnectionAndForceClose(getTaskHandle(), sshConnection);
                // On any exception the shell is force-closed and the task is ended on the machine
                // connection before the exception is rethrown.
                connection.endTask(getTaskHandle());
            }
            throw ex;
        }
        finally
        {
            // Runs on every exit, after the success return and after the rethrow, so the
            // connection is always unlocked for the next step.
            if ( null != connection )
            {
                // remember to unlock the connection for next time through
                connection.ReleaseProtocolConnection(getTaskHandle(), sshConnection);
            }
        }
    }

}
