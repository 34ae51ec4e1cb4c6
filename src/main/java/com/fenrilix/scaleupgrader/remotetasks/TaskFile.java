package com.fenrilix.scaleupgrader.remotetasks;

import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "taskFile")
@XmlType(name = "TaskFile", namespace = "http://taskengine.fenrilix.com/")
abstract class TaskFile extends TaskCopy
{
	
	
	public static final String TaskCopy_parameter_localPath = "localPath";
	public static final String TaskCopy_parameter_localPath_default= Config.SEND_FILES_PATH;
	public static final String TaskCopy_parameter_localRootPath = "localRootPath";
	public static final String TaskCopy_parameter_localRootPath_default = null;
	
	protected TaskFile()
	{
		super();
	}
	
	protected TaskFile(TaskHandle overallHandle, String name)
	{
		super(overallHandle, name);
	}
	
	protected TaskFile(TaskFile task)
	{
		super(task);
	}
	
	protected void resetForRetry()
	{
		super.resetForRetry();
	}

    protected String getLocalPath() //valid after validate() has been called.
    {
        return getParameter(TaskCopy_parameter_localPath, TaskCopy_parameter_localPath_default);
    }

	protected String getLocalRootPath() //valid after validate() has been called.
	{
		return getParameter(TaskCopy_parameter_localRootPath,TaskCopy_parameter_localRootPath_default);
	}

	
	public static boolean IsIpkFileName(String fileName)
	{
		return(fileName.endsWith(".ipk") || fileName.endsWith(".ipkg"));
	}
	
	/**
	 * check if its a script from the file name.
	 * @param fileName
	 * @return true if it is a bash/etc script.
	 */
	public static boolean IsScriptFileName(String fileName)
	{
		return(fileName.endsWith(".sh") || fileName.endsWith(".csh"));
	}

	
	/**
	 * check if its a properties file from the file name.
	 * @param fileName to interrogate.
	 * @return true if it is a properties file.
	 */
	public static boolean IsPropertiesFileName(String fileName)
	{
		return(fileName.endsWith(".prop") || fileName.endsWith(".properties") || fileName.endsWith(".conf"));
	}
}
