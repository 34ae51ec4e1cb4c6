/*
 * Builds the contents of an upgrade.properties file from the task's parameters, writing one
 * key="value" line per entry, and hands it to the inherited file-put logic through getData and
 * getFileName. If the parameters lack serverTime or machineType, lines for them are added; the
 * machineType lookup forces a connection to the machine. The generated data is cached in
 * parameterFile, so later getData calls return the same bytes until resetForRetry clears the
 * cache.
 */
package com.fenrilix.scaleupgrader.remotetasks;

import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.taskdata.TaskData;
import com.fenrilix.scaleupgrader.taskdata.TaskDataMemory;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name="taskPutParameters")
@XmlType(name = "TaskPutParameters", namespace = "http://taskengine.fenrilix.com/")
public class TaskPutParameters extends TaskFilePut
{
	    public static final String UPGRADE_PROPERTIES_FILE_NAME = "upgrade.properties";
	    
	    public static final String TaskPutParameters_parameter_serverTime = "serverTime";
	    
	    protected TaskPutParameters()
	    {
	    }
		/*package*/ TaskPutParameters(TaskHandle overallHandle, String name)
		{
			super(overallHandle, name);
	   }
	   
		private TaskPutParameters(TaskPutParameters other)
		{
			super(other);
		}
	    
		@Override 
		public Object clone()
		{
			return new TaskPutParameters(this);
		}
	    
	    @Override
	    protected void resetForRetry()
	    {
	        super.resetForRetry();
	        // Dropping the cache makes the next getData rebuild the file, so a retry gets a fresh
	        // serverTime and a fresh machine type lookup.
	        parameterFile = null;
	    }
    	
		@Override
		protected String getFileName() 
		{
			return UPGRADE_PROPERTIES_FILE_NAME;
		}
		
		@XmlTransient
		TaskDataMemory parameterFile = null;
		
		@Override
		protected TaskData getData() throws ObtainMachineAndTaskException
		{
			if ( null != parameterFile )
			{
				return parameterFile;
			}
			// With no parameter set at all, no file is produced and callers receive null data.
			if ( null == parameters)
			{
				return null;
			}
	    	StringBuilder parameterBuffer = new StringBuilder();
			for (Map.Entry<String, String> entry : parameters.get().entrySet()) 
	    	{
	    		parameterBuffer.append(entry.getKey());
	    		parameterBuffer.append("=");
	    		// Each value is wrapped in double quotes, so the entry hostname→scale1 becomes the
	    		// line hostname="scale1".
	    		parameterBuffer.append("\"" + entry.getValue() + "\"");
	    		parameterBuffer.append("\n");
	    	}
	        if ( !parameters.containsKey(TaskPutParameters_parameter_serverTime) )
	        {
	        	parameterBuffer.append(TaskPutParameters_parameter_serverTime);
	        	parameterBuffer.append("=");
	    		// Double quotes are not pattern letters in SimpleDateFormat, so they are output
	    		// literally and the timestamp comes out quoted like the other values.
	    		SimpleDateFormat sdf = new SimpleDateFormat("\"yyyy-MM-dd HH:mm:ss z\"");
	    		Date now = new Date();
	    		parameterBuffer.append(sdf.format(now));
	    		parameterBuffer.append("\n");
	        }
	        if ( !parameters.containsKey(TaskRemote.TaskRemote_parameter_machineType) )
	        {
	        	parameterBuffer.append(TaskRemote.TaskRemote_parameter_machineType);
	        	parameterBuffer.append("=");
	        	// This can open the machine connection and throw ObtainMachineAndTaskException,
	        	// which then propagates out of getData.
	        	parameterBuffer.append("\"" + getMachineTypeFromConnection() + "\"");
	        	parameterBuffer.append("\n");
	        }
	        // getBytes() with no argument encodes with the platform default charset.
	        TaskDataMemory parameterData = new TaskDataMemory(parameterBuffer.toString().getBytes(), UPGRADE_PROPERTIES_FILE_NAME);
	        parameterFile = parameterData;
	        return parameterData;
		}

}
