/*
 * Copies a single file from one local path to another as one task step. The source comes from the
 * localRootPath, localPath and fileName parameters through utils.resolveFilePaths. The destination
 * is remotePath joined to fileName, which forceCase can upper-case or lower-case. Validation needs
 * both mandatory parameters and an existing source. DoNextStep performs the copy while respecting
 * the overwrite flag and ends in CompleteOk or CompleteError.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.util.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Perform a local file copy.
 *
 */
@XmlRootElement(name = "taskLocalCopyFile")
@XmlType(name = "TaskLocalCopyFile", namespace = "http://taskengine.vendor.example/")
public class TaskLocalCopyFile extends TaskBase
{

    /**
     * Parameter keys: remotePath and fileName are mandatory, and the others fall back to their
     * _default constants.
     */
    final public static String TaskLocalCopyFile_parameter_remotePath = "remotePath";
    final public static String TaskLocalCopyFile_parameter_fileName = "fileName";

    final public static String TaskLocalCopyFile_parameter_localPath = "localPath";
    final public static String TaskLocalCopyFile_parameter_localPath_default = Config.SEND_FILES_PATH;

    final public static String TaskLocalCopyFile_parameter_localRootPath = "localRootPath";
    final public static String TaskLocalCopyFile_parameter_localRootPath_default = null;
    
    final public static String TaskLocalCopyFile_parameter_overwrite = "overwrite";
    final public static boolean TaskLocalCopyFile_parameter_overwrite_default = true;

    final public static String TaskLocalCopyFile_parameter_forceCase = "forceCase";
    final public static String TaskLocalCopyFile_parameter_forceCase_default = null;
    /**
     * forceCase is upper-cased before comparison, so "lower" and "Lower" both match LOWER.
     */
    final public static String TaskLocalCopyFile_parameter_forceCase_value_upper = "UPPER";
    final public static String TaskLocalCopyFile_parameter_forceCase_value_lower = "LOWER";




    protected String getLocalPath()
	{
		return getParameter(TaskLocalCopyFile_parameter_localPath, TaskLocalCopyFile_parameter_localPath_default);
	}

	protected String getLocalRootPath()
	{
		return getParameter(TaskLocalCopyFile_parameter_localRootPath, TaskLocalCopyFile_parameter_localRootPath_default);
	}

    protected String getRemotePath()
	{
		return getMandatoryParameter(TaskLocalCopyFile_parameter_remotePath);
	}

    protected String getFileName()
	{
		return getMandatoryParameter(TaskLocalCopyFile_parameter_fileName);
	}

	protected String getForceCase()
	{
		return getParameter(TaskLocalCopyFile_parameter_forceCase, TaskLocalCopyFile_parameter_forceCase_default);
	}


    //This implicitly allows path seperator character inside the filename. I.e. subdirectory for the remote file.
    private File getRemoteFullPath()
    {
        // Case forcing renames only the destination; the source keeps fileName as given. For
        // example, fileName a.txt with forceCase "upper" copies to A.TXT.
        String fileName = getFileName();

		String forceCase = getForceCase();
		if( null != forceCase && !forceCase.isEmpty())
		{
			forceCase = forceCase.toUpperCase();
			if( TaskLocalCopyFile_parameter_forceCase_value_upper.equals(forceCase) )
				fileName = fileName.toUpperCase();
			else if( TaskLocalCopyFile_parameter_forceCase_value_lower.equals(forceCase) )
				fileName = fileName.toLowerCase();
			else
			{
				String message = "Unrecognised forceCase value="+forceCase;
				mLogger.error(message);
				// Called outside the copy's try block, so this exception leaves DoNextStep instead
				// of setting CompleteError.
				throw new IllegalArgumentException("Unrecognised forceCase value="+forceCase);
			}
		}

        // Joined with the platform separator only, without the root-path resolution the source
        // gets.
        return new File(getRemotePath() + File.separator + fileName);
    }

    private File getLocalFullPath()
    {
		return utils.resolveFilePaths(getLocalRootPath(), getLocalPath(), getFileName(), null);
	}

    private boolean isOverwrite()
    {
        // Overwriting is on unless the parameter says otherwise.
        return getParameter(TaskLocalCopyFile_parameter_overwrite, TaskLocalCopyFile_parameter_overwrite_default);
    }


    protected TaskLocalCopyFile()
	{
	}

	TaskLocalCopyFile(TaskHandle overallHandle, String name)
	{
            super(overallHandle,name);
	}

	/**
	 * No fields of its own, so copying the base state is all clone needs.
	 */
	private TaskLocalCopyFile(TaskLocalCopyFile other)
	{
		super(other);
	}

	@Override
	public Object clone()
	{
		return new TaskLocalCopyFile(this);
	}

	@Override
	protected void resetForRetry()
	{
		super.resetForRetry();
	}
	
    @Override
	public int getProgressDurationEstimate()
	{
		// Fixed weight of 1 in a parent list's weighted progress.
		return 1;
	}
        
    @Override
	public int getProgressPercentComplete()
	{
		// All or nothing: full only once CompleteOk, 0 in every other state.
		return TASK_STATE.CompleteOk == getState() ? progressValue100Percent : 0;
	}

    @Override
	public boolean doValidate() throws ObtainMachineAndTaskException
	{
		// The mandatory getters run only for their checks; the result depends solely on the source
		// existing, and the destination is not examined.
		getRemotePath();
		getFileName();
		File localFile = getLocalFullPath();
        return null==localFile?false:localFile.exists();
	}

    
    
	@Override
    protected void DoNextStep() throws Throwable
    {
		boolean ok=true;

		File source = getLocalFullPath();
		// A missing source or a directory fails the task without attempting the copy.
		if( !source.exists() || source.isDirectory() )
		{
			ok&=false;
		}
		else
		{
			File dest = getRemoteFullPath();
			// With overwrite off and an existing destination, the copy is skipped with a warning,
			// yet the task still completes OK.
			if( isOverwrite() || !dest.exists())
			{
				try
				{
					// REPLACE_EXISTING only has an effect when overwrite is on, since otherwise
					// this point is reached only for a missing destination.
					Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
					mLogger.info("copied local file from " + source.getAbsolutePath() + " to " + dest.getAbsolutePath());
				}
				catch (Throwable ex)
				{
					ok&=false;
					mLogger.error("exception while copying local file from " + source.getAbsolutePath() + " to " + dest.getAbsolutePath(), ex);
				}
			}
			else if (dest.exists())
				mLogger.warn("Skipped copy of local file from " + source.getAbsolutePath() + " to " + dest.getAbsolutePath() + " Destination file exists and overwrite not specified.");
		}

        if(ok ) getStateMachine().CompleteOk();
		else getStateMachine().CompleteError();
    }

}
