package com.fenrilix.scaleupgrader.remotetasks;

import com.fenrilix.data.ValidationException;
import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.comms.MachineConnection;
import com.fenrilix.scaleupgrader.comms.ProtocolConnectionSSH;
import com.fenrilix.scaleupgrader.comms.SessionState;
import com.fenrilix.scaleupgrader.exceptions.CommandFailedException;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.tasks.ITask;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import ch.ethz.ssh2.ChannelCondition;

//
// Non-Interactive command and arguments that need to be run over the SSH connection.
//
// <parameter name="command">  *** REQUIRED ** command and arguments to run.</parameter>
//	<parameter name="durationEstimate"> number of seconds this command will run for [should match timeout * timeoutRetries]</parameter>
// <parameter name="privileges"> 
// 		"normal"  - run command with normal privileges.
//		"elevated" - run command with elevated privileges.
//		</parameter>
// <parameter name="mode"> 
// 		"direct" [default]  - run command directly - error return is based on exit code. Error output is captured seperately and written to ITask.setErrorInfo. 
//		"shell" - run the command in a normal interactive shell - this can capture mixed input from either stderr or stdout - the error exit code for this state is important if you want to test for errors.
//		</parameter>
// <parameter name="warningExitCode"> exit code that indicates command completed but with 
//				a warning result. Probably very command specific. Most commands won't have a warning exit code. </parameter>
// <parameter name="successExitCode"> exit code that indicates command completed without 
//				error and is not in warning state. This should be overridden for any command
//				where there is a successful state other than "0" </parameter>
// <parameter name="ignoreErrors"> if true, errors will be ignored. (i.e. no non-zero exit 
//				code. Default value is false (i.e. errors on failure) </parameter>
// <parameter name="timeout"> timeout while waiting for a command to complete (in seconds)</parameter>
// <parameter name="timeoutRetries"> 
//			number of times to retry get reply after a timeout. 
//			Used carefully an alternate to increasing the timeout if it is known that the 
//			command should eventually complete but sometimes takes longer.
//		</parameter>
@XmlRootElement(name = "taskCmdSSH")
@XmlType(name = "TaskCmdSSH", namespace = "http://taskengine.fenrilix.com/")
public class TaskCmdSSH extends TaskRemote {

	public static final int defaultRetries=Config.DEFAULT_COMMAND_RETRIES;
	
	protected static final int iCreateShellCatCmdTimeoutSeconds=Config.SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_SECONDS;
	protected static final int iCreateShellCmdRetries=Config.SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_RETRIES;
	private static final int iCheckLastCommandStatusCmdTimeoutSeconds=Config.SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_SECONDS;
	private static final int iCheckLastCommandStatusCmdRetries=Config.SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_RETRIES;
	private static final String echoExitCodeCmd="echo $?";

	public static final String TaskCmdSSH_parameter_duration="durationEstimate";
	
	public static final String TaskCmdSSH_parameter_command="command";
	public static final String TaskCmdSSH_parameter_privileges="privileges";
	
	public static final String TaskCmdSSH_parameter_privileges_default="normal";
	public static final String TaskCmdSSH_parameter_privileges_elevated="elevated";
	
	public static final String TaskCmdSSH_parameter_mode="mode";
	public static final String TaskCmdSSH_parameter_mode_default="direct";
	public static final String TaskCmdSSH_parameter_mode_shell="shell";
	
	public static final String TaskCmdSSH_parameter_warningExitCode="warningExitCode";
	public static final String TaskCmdSSH_parameter_successExitCode="successExitCode";
	public static final int TaskCmdSSH_parameter_successExitCode_default = 0;
	public static final String TaskCmdSSH_parameter_ignoreErrors="ignoreErrors";
	public static final String TaskCmdSSH_parameter_ignoreErrors_default = "false";
	public static final String TaskCmdSSH_parameter_timeout="timeout";
	public static final int TaskCmdSSH_parameter_timeout_default=5; /* seconds */
	public static final String TaskCmdSSH_parameter_timeoutRetries="timeoutRetries";
	public static final int TaskCmdSSH_parameter_timeoutRetries_default=defaultRetries; 
	
	protected TaskCmdSSH(){}

	TaskCmdSSH(TaskHandle overallHandle, String name) {
		super(overallHandle, name);
	}
	protected TaskCmdSSH(TaskCmdSSH other)
	{
		super(other);
	}
	@Override
	public Object clone() { return new TaskCmdSSH(this);}
	
	protected String getCommand()
	{
		return getMandatoryParameter(TaskCmdSSH_parameter_command);
	}
	
	@Override
	protected boolean doValidate() throws ObtainMachineAndTaskException {
		// The result is discarded; the call is made only for getMandatoryParameter's check on the
		// required command.
		getCommand();

		return super.doValidate();
	}
	
	protected boolean isElevatedPrivileges()
	{
		String privileges=getParameter(TaskCmdSSH_parameter_privileges, TaskCmdSSH_parameter_privileges_default);
		
		// Only the exact, case-sensitive "elevated" gives elevated privileges; any other value
		// runs as normal.
		return TaskCmdSSH_parameter_privileges_elevated.equals(privileges);
	}
	
	protected boolean isModeShell()
	{
		String privileges=getParameter(TaskCmdSSH_parameter_mode, TaskCmdSSH_parameter_mode_default);
		
		// Only the exact "shell" selects shell mode; any other value, or none, runs direct.
		return TaskCmdSSH_parameter_mode_shell.equals(privileges);
	}
	
	protected boolean isIgnoreErrors()
	{
		String ignoreErrors = getParameter(TaskCmdSSH_parameter_ignoreErrors, TaskCmdSSH_parameter_ignoreErrors_default);
		
		// Boolean.valueOf is true only for "true", ignoring case; any other text, or a missing
		// value, means false.
		return Boolean.valueOf(ignoreErrors);
	}

	protected Integer warningExitCode()
	{
		// Null means no warning code is set, so no exit code gives CompleteWarning.
		return getParameter(TaskCmdSSH_parameter_warningExitCode, (Integer)null);
	}

	protected int successExitCode()
	{
		return getParameter(TaskCmdSSH_parameter_successExitCode, Integer.valueOf(TaskCmdSSH_parameter_successExitCode_default));
	}

	protected int getTimeout()
	{
		return getParameter(TaskCmdSSH_parameter_timeout, Integer.valueOf(TaskCmdSSH_parameter_timeout_default));
	}

	protected int getTimeoutRetries()
	{
		return getParameter(TaskCmdSSH_parameter_timeoutRetries, Integer.valueOf(TaskCmdSSH_parameter_timeoutRetries_default));
	}

	@Override
	public int getProgressDurationEstimate() 
	{
		// The default estimate is timeout * retries, e.g. 5 s * 3 = 15 s. The minimum of 1 keeps
		// the division in getProgressPercentComplete from dividing by zero.
		int duration = getParameter(TaskCmdSSH_parameter_duration, Integer.valueOf(getTimeout() * getTimeoutRetries()));
		
		if(duration < 1)
			duration=1;
		
		return duration;
	}

	@Override
	public int getProgressPercentComplete() 
	{
		if(ITask.TASK_STATE.CompleteOk==this.getState())
		{
			return progressValue100Percent;
		}
		
		// elapsed time in seconds
		return (int) Math.min(progressValue100Percent, (this.getElapsedTime() * progressValue100Percent) / this.getProgressDurationEstimate());
	}

	@Override
	protected void resetForRetry()
	{
		super.resetForRetry();
	}
	
	@Override
	protected void DoNextStep() throws Throwable {
		MachineConnection connection=null;
		ProtocolConnectionSSH sshConnection=null; 

		try
		{
			connection = getMachineConnection();
			
        	connection.startNewTaskIfNeeded(getTaskHandle());
        	
        	// Resets the count once the connection has taken this task handle.
        	this.setStartTaskAttemptCount(0);

        	sshConnection = obtainSSHConnection(connection, isElevatedPrivileges());
        	
        	ITask.TASK_STATE targetState = ITask.TASK_STATE.Unknown;
        	if(isModeShell())
        	{
        		createShell(connection, this, sshConnection);
            	
        		ExecResults result = execCmdShellInternal(connection, this, sshConnection, getName(), getCommand(), getTimeout(),getTimeoutRetries(), true, isIgnoreErrors(), null);
            
            	if(!result.bTimedOut)
            	{
                	int rc = getLastCommandExitCode(connection, this, sshConnection, getName());

                	// The checks run in this order: success, then warning, then ignoreErrors. If
                	// the warning code equals the success code, success wins. ignoreErrors turns
                	// only non-warning failures into CompleteOk.
                	if(this.successExitCode() == rc)
                	{
                		mLogger.debug(getLogPreamble() + " command suceeded Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + this.getAdditionalInfo());
                		targetState = ITask.TASK_STATE.CompleteOk;
                	}
                	else
                	{
                		if( (null != this.warningExitCode()) && (this.warningExitCode().intValue() == rc) )
                		{
                    		mLogger.warn(getLogPreamble() + " WARNING: command in warning state Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + this.getAdditionalInfo());
                    		targetState = ITask.TASK_STATE.CompleteWarning;
                		}
                		else
                		{
                			if(isIgnoreErrors())
                			{
                        		mLogger.info(getLogPreamble() + " INFO: command in error but ignoring errors Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + this.getAdditionalInfo());
                        		targetState = ITask.TASK_STATE.CompleteOk;
                			}
                			else // error
                			{
                        		mLogger.error(getLogPreamble() + " ERROR: command failed Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + this.getAdditionalInfo());
                        		targetState = ITask.TASK_STATE.CompleteError;
                			}
                		}
                	}
            	}
            	else
            	{
            		// timed out, ignore errors
            		mLogger.info(getLogPreamble() + "command '" + getCommand() + "' timed out, but ignoring errors.");
            		// A timeout always completes as CompleteOk, whatever isIgnoreErrors returns.
            		targetState = ITask.TASK_STATE.CompleteOk;
            	}
        	}
        	else
        	{
        		ExecResults result = execCmdDirect(connection, this, sshConnection, getName(), getCommand(), getTimeout(), getTimeoutRetries(), true, isIgnoreErrors());

        		if(!result.bTimedOut)
            	{
                	// A null exit status becomes -2, so it matches successExitCode only if that is
                	// set to -2.
                	int rc = ( (null==result.exitStatus) ? -2 : result.exitStatus.intValue() );

                	if(this.successExitCode() == rc)
                	{
                		mLogger.debug(getLogPreamble() + " command suceeded Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + this.getAdditionalInfo());
                		targetState = ITask.TASK_STATE.CompleteOk;
                	}
                	else
                	{
                		if( (null != this.warningExitCode()) && (this.warningExitCode().intValue() == rc) )
                		{
                    		mLogger.warn(getLogPreamble() + " WARNING: command in warning state Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + this.getAdditionalInfo());
                    		targetState = ITask.TASK_STATE.CompleteWarning;
                		}
                		else
                		{
                			if(isIgnoreErrors())
                			{
                        		mLogger.info(getLogPreamble() + " INFO: command in error but ignoring errors Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + this.getAdditionalInfo());
                        		targetState = ITask.TASK_STATE.CompleteOk;
                			}
                			else // error
                			{
                				if(null == result.exitStatus)
                					mLogger.error(getLogPreamble() + " ERROR: command failed Command:" + getCommand() + " ExitCode:NULL" + " CommandOutput:" + this.getAdditionalInfo());
                				else
                					mLogger.error(getLogPreamble() + " ERROR: command failed Command:" + getCommand() + " ExitCode:" + rc + " CommandOutput:" + this.getAdditionalInfo());
                        		targetState = ITask.TASK_STATE.CompleteError;
                			}
                		}
                	}
            	}
            	else
            	{
            		// timed out, ignore errors
            		mLogger.info(getLogPreamble() + "command '" + getCommand() + "' timed out, but ignoring errors.");
            		// As in shell mode, a timeout completes as CompleteOk whatever isIgnoreErrors
            		// returns.
            		targetState = ITask.TASK_STATE.CompleteOk;
            	}
        	}
        	
			connection.ReleaseProtocolConnectionAndForceClose(this.getTaskHandle(), sshConnection);
			// Set to null so the finally block passes null rather than the connection already
			// force-closed above.
			sshConnection=null;

			getStateMachine().CompleteTask(targetState, connection);
		}
		catch(Throwable ex)
		{
			// exception - force close the connection and end the task.
			if(null != connection)
			{
				// On failure the connection is force-closed and the task ended before the
				// exception is rethrown; the finally block still runs afterwards.
				connection.ReleaseProtocolConnectionAndForceClose(this.getTaskHandle(), sshConnection);
			    connection.endTask(this.getTaskHandle());
			}
			throw ex;
		}
		finally
		{
			if(null != connection)
				connection.ReleaseProtocolConnection(this.getTaskHandle(), sshConnection);
		}
		
	}
	

	/*******************************************************************************************
	 * Tasks related to the SSH connections.
	 *******************************************************************************************/
	
	
	/**
	 * get last command exit code (via 'echo $?')
	 * @param connection
	 * @param task
	 * @param sshConnection
	 * @param itemName
	 * @return the exit code, or -1 if it could not be parsed
	 * @throws IOException
	 * @throws ValidationException
	 */
	protected static int getLastCommandExitCode(MachineConnection connection, TaskRemote task, ProtocolConnectionSSH sshConnection,  final String itemName)
	throws IOException, ValidationException
	{
		StringBuffer sbInput=new StringBuffer(16);

		// $? refers to the last command the shell ran, so this must follow the command directly. A
		// timeout throws here, because bAllowTimeout is false.
		execCmdShellInternal(connection, task, sshConnection, itemName, echoExitCodeCmd, iCheckLastCommandStatusCmdTimeoutSeconds,iCheckLastCommandStatusCmdRetries, false, false, sbInput);
		
		return getExitCodeFromString(sbInput.toString());
	}
	
	private static int getExitCodeFromString(String value)
	{
		String sInput=value.trim();
		
		try
		{
			return Integer.valueOf(sInput);
		}
		catch(NumberFormatException ex)
		{
			// see if the command input includes the echoed command followed by a value - e.g. "echo $?\n0"
			if(value.startsWith(echoExitCodeCmd))
			{
				// Handles a shell that still echoes input, e.g. "echo $?\n0" gives 0. The prefix
				// test is made on the untrimmed value.
				return getExitCodeFromString(value.substring(echoExitCodeCmd.length()));
			}
			
			// invalid value
			mLogger.error("Could not determine result of last command - returned string =" + sInput, ex);
			// -1 means the text could not be parsed. Direct mode uses -2 for a missing exit
			// status, so the two cases stay apart.
			return -1;
		}
		
	}

	/**
	 * verify last command exit code (via 'echo $?') and throw exception if it is not zero
	 * @param connection
	 * @param task
	 * @param sshConnection
	 * @param itemName
	 * @param cmd
	 * @param sbInput
	 * @throws IOException
	 * @throws ValidationException
	 */
	private static void checkCommandExitCode(MachineConnection connection, TaskRemote task, ProtocolConnectionSSH sshConnection, final String itemName, final String cmd, StringBuffer sbInput)
	throws IOException, ValidationException
	{
		int exitCode=getLastCommandExitCode(connection, task, sshConnection, itemName);

		// A parse failure (-1) also counts as failure here.
		if(0 != exitCode)
		{
			String info="Item :" + itemName + " Detail:" + sbInput.toString();	
			task.setAdditionalInfo(info);
			mLogger.error(task.getLogPreamble()+"additional command error information :" + info);
			
			throw new CommandFailedException("Command failed cmd=" + cmd +" exitCode=" + exitCode);
		}
		
	}


	/**
	 * execute this command, but allow command to timeout. If it does not time out, the exit code is checked.
	 * e.g. some commands simply will not produce any output before exiting
	 * 		some commands produce a series of prompts but if you don't actually answer them all they hang around forever.
	 * @param connection
	 * @param task
	 * @param sshConnection
	 * @param itemName
	 * @param cmd
	 * @param pollingIntervalSeconds
	 * @param numRetries
	 * @throws IOException
	 */
	protected static void execCmdShellAllowTimeout(MachineConnection connection, TaskRemote task, ProtocolConnectionSSH sshConnection, final String itemName, final String cmd, int pollingIntervalSeconds, int numRetries)
	throws IOException, ValidationException
	{
		StringBuffer sbInput=new StringBuffer(512);
		
		ExecResults rc = execCmdShellInternal(connection, task, sshConnection, itemName, cmd, pollingIntervalSeconds, numRetries, false, true, sbInput);
		
		if(!rc.bTimedOut)
		{
			// The exit code is checked only when the command finished in time; after a timeout, $?
			// may not belong to this command.
			checkCommandExitCode(connection, task, sshConnection, itemName, cmd, sbInput);
		}
	}

	/**
	 * 
	 * @param connection
	 * @param task
	 * @param sshConnection
	 * @param itemName
	 * @param cmd
	 * @param pollingIntervalSeconds - wait up to this time for a poll response to come back. It may come back earlier if the command prompt response time completes.
	 * @param numRetries -  if the command does not complete by the first timeout, wait again for a max of this many times. Timeout means the timeout no response from the command, or we didn't see the command prompt to detect the response was complete without error.
	 * @param bAppendOutputToAdditionalInfo
	 * @param bAllowTimeout - if the command times out don't throw exception, return the timeout error result boolean as true.
	 * @param sbInput - if not null, this is the string buffer for the input result - one will be created if null is passed in.
	 * @throws IOException
	 */
	protected static ExecResults execCmdShellInternal(MachineConnection connection, TaskRemote task, ProtocolConnectionSSH sshConnection, final String itemName, final String cmd, int pollingIntervalSeconds, int numRetries, final boolean bAppendOutputToAdditionalInfo, boolean bAllowTimeout, StringBuffer sbInput)
	throws IOException
	{
		OutputStream oStream=sshConnection.getOutputStream();
		// The newline makes the shell run the command.
		String cmdWithCr = cmd + '\n';
		oStream.write(cmdWithCr.getBytes());
		
		if(null == sbInput)
			sbInput=new StringBuffer(512);
		
		StringBuffer sbError=new StringBuffer();
		
		Boolean bTimedOut = waitForCmd(connection.getMachineType(), task, sshConnection, sbInput, sbError, cmd, pollingIntervalSeconds, numRetries, true, 0);
		
		// In shell mode these values belong to the shell session, not to cmd, which is why callers
		// read the command's code with 'echo $?'.
		String exitSignal=sshConnection.getSession().getExitSignal();
		Integer exitStatus=sshConnection.getSession().getExitStatus();

		logStringBuffer(connection, task, sbInput, sbError, cmd, exitSignal, exitStatus, bTimedOut);

		ExecResults rc=new ExecResults();
		rc.bTimedOut=bTimedOut;
		rc.exitSignal=exitSignal;
		rc.exitStatus=exitStatus;
		rc.stdErr=sbError.toString();

		// This throws after logging but before output is appended, so a thrown timeout leaves the
		// task's additional and error info unchanged.
		if(bTimedOut && !bAllowTimeout)
		{
			throw new CommandFailedException("Error while running command :" + cmd + "\nDetail:\n"+"timeout after "+pollingIntervalSeconds*numRetries+" seconds.");
		}
		
		if(bAppendOutputToAdditionalInfo)
		{
			if(sbError.length() > 0)
			{
				// This replaces any earlier error info; it is not appended.
				task.setErrorInfo(sbError.toString());
			}
			
			String currentInfo=task.getAdditionalInfo();
			
			// Output is appended to any existing info, so successive commands on one task add to
			// the same text.
			String newInfo=(null==currentInfo?sbInput.toString():(currentInfo+sbInput.toString()));
			
			task.setAdditionalInfo(newInfo);
		}
		
		return rc;
		
	}

	/**
	 * exitStatus is null when the session gave no exit status. bTimedOut is true only when the
	 * wait ran out without seeing the prompt.
	 */
	static class ExecResults
	{
		boolean bTimedOut;
		String exitSignal;
		Integer exitStatus;
		String stdErr;
	}


	/* run the command directly on the session (no shell) and collect its stdout/stderr output until no more output arrives or the wait times out.
	 * If the command times out and bAllowTimeout is false you will receive an exception.
	 * @param connection
	 * @param sshConnection
	 * @param itemName
	 * @param cmd
	 * @param pollingIntervalSeconds - continually poll for given amount of time until failure or until command is alive - this could be long if you know of a command that takes a is long time / prompts for a lot of stuff in succession.
	 * @param bAppendOutputToAdditionalInfo
	 * @param bAllowTimeout
	 * @throws IOException
	 */
	protected static ExecResults execCmdDirect(MachineConnection connection, TaskRemote task, ProtocolConnectionSSH sshConnection, final String itemName, final String cmd, int pollingIntervalSeconds, int numRetries, final boolean bAppendOutputToAdditionalInfo, boolean bAllowTimeout)
	throws IOException
	{
		// A session takes only one execCommand or startShell, which is why DoNextStep force-closes
		// the connection after a single command.
		sshConnection.getSession().execCommand(cmd);

		
		StringBuffer sbInput=new StringBuffer(512);
		StringBuffer sbError=new StringBuffer();
		int sleepTime = 0;
		
		// Every machine type other than XT uses the XM delay.
		if(MachineType.XT == connection.getMachineType())
		{
			sleepTime = Config.XT_COMMAND_EXIT_CODE_SLEEP_TIME_MS; 
		}
		else
		{
			sleepTime = Config.XM_COMMAND_EXIT_CODE_SLEEP_TIME_MS; 
		}
		
		// sleepTime is passed here as additionalSleepTime and is slept again below, so the total
		// delay before reading the exit status is 2 * sleepTime.
		Boolean bTimedOut = waitForCmd(connection.getMachineType(), task, sshConnection, sbInput, sbError, cmd, pollingIntervalSeconds, numRetries, false, sleepTime);

		if(sleepTime > 0)
		{
			// sleep for a short period here, otherwise the exit code may not yet be available
			try
			{
				mLogger.trace(task.getLogPreamble() + " about to sleep for "+sleepTime+" ms while waiting for thread exit code." );
				Thread.sleep(sleepTime);
			}
			catch(InterruptedException ex)
			{
				mLogger.error(task.getLogPreamble() + " Sleep was interrupted. Retrieving thread exit code will not be reliable.");
			}
		}
		else
		{
			mLogger.warn(task.getLogPreamble() + "execCmdDirect:zero sleep time. This may cause erratic failure to get thread exit code.");
		}
		
		String exitSignal=sshConnection.getSession().getExitSignal();
		Integer exitStatus=sshConnection.getSession().getExitStatus();
		
		logStringBuffer(connection, task, sbInput, sbError, cmd, exitSignal, exitStatus, bTimedOut);
		
		ExecResults rc=new ExecResults();
		rc.bTimedOut=bTimedOut;
		rc.exitSignal=exitSignal;
		rc.exitStatus=exitStatus;
		rc.stdErr=sbError.toString();

		if(bTimedOut && !bAllowTimeout)
		{
			throw new CommandFailedException("Error while running command :" + cmd + "\nDetail:\n"+"timeout after "+pollingIntervalSeconds*numRetries+" seconds.");
		}
		
		if(bAppendOutputToAdditionalInfo)
		{
			if(sbError.length() > 0)
			{
				task.setErrorInfo(sbError.toString());
			}
			
			String currentInfo=task.getAdditionalInfo();
			
			String newInfo=(null==currentInfo?sbInput.toString():(currentInfo+sbInput.toString()));
			
			task.setAdditionalInfo(newInfo);
		}
		
		return rc;
		
	}
	
	protected static void createShell(MachineConnection connection, TaskRemote task, ProtocolConnectionSSH sshConnection) 
			throws IOException, ValidationException
{
		// The shell needs a PTY before startShell; the order of these two calls matters.
		sshConnection.getSession().requestDumbPTY();
		sshConnection.getSession().startShell();
		
		if(MachineType.XT == connection.getMachineType())
		{
			// XT: send an initial empty command before anything else.
			execCmdShellAllowTimeout(connection, task, sshConnection, "createShell", "", iCreateShellCatCmdTimeoutSeconds, iCreateShellCmdRetries);
		}
		
		// turn echo off
		execCmdShellAllowTimeout(connection, task, sshConnection, "createShell", "stty -echo", iCreateShellCatCmdTimeoutSeconds, iCreateShellCmdRetries);
		
		// try to grab the command prompt - if this cannot happen an error is logged.
		StringBuffer sbInput=new StringBuffer();
		StringBuffer sbError=new StringBuffer();
		
		OutputStream oStream=sshConnection.getOutputStream();
		String cmdWithCr = "\n";
		oStream.write(cmdWithCr.getBytes());

		// Whatever arrives after a bare newline is taken as the prompt. It is matched by exact
		// substring in readInputToStringBuffer.
		waitForCmd(connection.getMachineType(), task, sshConnection, sbInput, sbError, cmdWithCr, iCreateShellCatCmdTimeoutSeconds, iCreateShellCmdRetries, false, 0);
		
		SessionState sessionState=sshConnection.getSessionState();
		if(sbInput.length() > 0)
		{
			sessionState.commandPrompt = sbInput.toString();
		}
		else
		{
			// With no prompt, waitForCmd can never find one, so every later shell command runs
			// until its timeout. DoNextStep then completes as CompleteOk without reading an exit
			// code.
			sessionState.commandPrompt=null;
			mLogger.error(task.getLogPreamble() + "Failed to detect command prompt, will continue but all commands will timeout - unable to determine when commands complete.");
		}
	}
	
	/**
	 * wait for a command command prompt input pattern to show up after a command finishes. 
	 * Also grab an error output/input (in case there actually is an issue involved)
	 * @param scaleType
	 * @param task
	 * @param sshConnection
	 * @param sbInput
	 * @param sbError
	 * @param cmd
	 * @param pollingIntervalSeconds
	 * @param numRetries
	 * @param bParseForCommandPrompt - if true, wait for the command prompt " {deviceName} # " to be seen before leaving this method. Otherwise just return the results as soon as they available in the stdErr/stdInput streams.
	 * @param additionalSleepTime - milliseconds to sleep before the final read of the streams.
	 * @return boolean true if it timed out, false if it did NOT timeout.
	 * @throws IOException
	 */
	private static boolean waitForCmd(MachineType scaleType, TaskRemote task, ProtocolConnectionSSH sshConnection, StringBuffer sbInput, StringBuffer sbError, final String cmd, int pollingIntervalSeconds, int numRetries, boolean bParseForCommandPrompt, int additionalSleepTime)
			throws IOException 
	{
		boolean bCommandPromptFound=false;
		boolean bHasOutput=false;
		boolean bTimedOut=false;
		int rc=0;
		// Only a timeout moves on to the next attempt, so the longest wait is
		// pollingIntervalSeconds * numRetries, e.g. 5 s * 3 = 15 s. With numRetries 0 the loop
		// never runs and the result is false (not timed out).
		for(int i=0; i < numRetries; ++i)
		{
			do
			{
				// condition mask 127: any condition
				rc = sshConnection.getSession().waitForCondition(127, pollingIntervalSeconds*MillisInSecond);
				
				bHasOutput = (0 != (rc & (ChannelCondition.STDOUT_DATA | ChannelCondition.STDERR_DATA)));

				if(bHasOutput)
					bCommandPromptFound = readInputToStringBuffer(sshConnection, sshConnection.getSessionState(), sbInput, sbError, bParseForCommandPrompt);
				
			}while( (!bCommandPromptFound) && (0 == (rc & ~(ChannelCondition.STDOUT_DATA | ChannelCondition.STDERR_DATA))) );
			
			// This counts as a timeout only if the TIMEOUT bit is set and no prompt was found.
			// When bParseForCommandPrompt is false, bCommandPromptFound stays false, so the wait
			// ends only on a non-data condition.
			bTimedOut = (!bCommandPromptFound) && (0 != (rc & ChannelCondition.TIMEOUT));
			
			if(!bTimedOut)
				break;
		}
		
		if(additionalSleepTime > 0)
		{
			try {
				Thread.sleep(additionalSleepTime);
			} catch (InterruptedException ex) {}
		}
		
		// also grab the last bit of output that came in since last check (i.e. empty buffer now) to the output stream.
		readInputToStringBuffer(sshConnection, sshConnection.getSessionState(), sbInput, sbError, bParseForCommandPrompt);
		
		return bTimedOut;
	}
	
	
    /** read the input/output to the string buffer. 
     * If we find sessionState.commandPrompt that indicates completion.
     * Chop the rest of the string off at that point and we are done.
     * @param sessionState
     * @param sbInput - output goes here
     * @param sbError - error output goes here
     * @param bParseForCommandPrompt - if true, wait for the command prompt " {deviceName} # " to be seen before leaving this method. Otherwise just return the results as soon as they available in the stdErr/stdInput streams.
     * @return boolean true if we found the command prompt in the character stream otherwise false.
     * @throws IOException
     */
    private static boolean readInputToStringBuffer(ProtocolConnectionSSH sshConnection, SessionState sessionState, StringBuffer sbInput, StringBuffer sbError, boolean bParseForCommandPrompt) 
    		throws IOException
    {		
		int bufferSize=1024;
		int availableBytes=0, readBytes=0;
	    byte[] data = new byte[bufferSize];

	    InputStream error=sshConnection.getErrorStream();
    	// Stderr is drained before stdout and is never searched for the prompt. Both loops stop
    	// once available() reports 0, so they read only what has already arrived.
    	do
		{
			availableBytes = error.available(); 
						
			if(availableBytes > 0)
			{
				readBytes = error.read(data, 0, Math.min(availableBytes, bufferSize));
				
				String newData=new String(data,0,readBytes);
				
				sbError.append(newData);
			}
		}while(availableBytes > 0);
    	
    	boolean bCommandPromptFound=false;
    	InputStream input=sshConnection.getInputStream();
	    do
		{
			availableBytes = input.available(); 
			
			if(availableBytes > 0)
			{
				readBytes = input.read(data, 0, Math.min(availableBytes, bufferSize));
				
				String newData=new String(data,0,readBytes);
				
				if( (bParseForCommandPrompt) && 
					(null != sessionState.commandPrompt) )
				{
					int pos = newData.indexOf(sessionState.commandPrompt);
					if(pos >= 0)
					{
						bCommandPromptFound=true;
						// Text from the prompt onward in this chunk is dropped, so sbInput holds
						// only the command's output.
						newData=newData.substring(0, pos);
						
						//TODO - should the trailing "\n" before the command prompt also be chopped...?
					}
				}
				
				sbInput.append(newData);
			}
		}while(availableBytes > 0);
	    
		// we could have gotten the command prompt broken accross two packets, so check if there now is a match.
		if( (bParseForCommandPrompt) &&
				(!bCommandPromptFound) &&
				(null != sessionState.commandPrompt) )
		{
			String allInput=sbInput.toString();
			
			int pos = allInput.indexOf(sessionState.commandPrompt);
			if(pos >= 0)
			{
				bCommandPromptFound=true;
				allInput=allInput.substring(0, pos);
				
				sbInput.setLength(0);
				sbInput.append(allInput);

				//TODO - should the trailing "\n" before the command prompt also be chopped...?				
			}
		}
	    
	    return bCommandPromptFound;
	        
	}	
	
	/**
	 * The new task is added to the caller's collection as well as returned.
	 */
	public static ITask testCreateTask(TaskHandle handle, Collection<ITask> tasks)
	{
		TaskCmdSSH task=new TaskCmdSSH(handle,"test task");
		tasks.add(task);
		return task;
	}
}
