package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "taskClearDNS")
@XmlType(name = "TaskClearDNS", namespace = "http://taskengine.example/")
public class TaskClearDNS extends TaskBase {

	/**
	 * No-arg constructor so JAXB can create instances.
	 */
	protected TaskClearDNS() {
		return;
	}

	TaskClearDNS(TaskHandle overallHandle, String name) {
		super(overallHandle, name);
		return;
	}

	private TaskClearDNS(TaskClearDNS other) {
		super(other);
		return;
	}

	@Override
	public Object clone() {
		// The copy constructor gives the clone a newly generated handle, so it is a distinct task.
		return new TaskClearDNS(this);
	}

	@Override
	protected void resetForRetry() {
		super.resetForRetry();
		return;
	}

	@Override
	public int getProgressDurationEstimate() {
		return 1;
	}

	@Override
	public int getProgressPercentComplete() {
		// Reports 0 until CompleteOk, then the full value. There is no partial progress.
		return (ITask.TASK_STATE.CompleteOk == getState() ? progressValue100Percent : 0);
	}

	@Override
	public boolean doValidate() throws ObtainMachineAndTaskException {
		return true;
	}

	@Override
	protected void DoNextStep() throws Throwable {
		// Completes in a single step. The flush result picks the terminal state.
		if (clearDnsCache()) {
			getStateMachine().CompleteOk();
		}
		else {
			getStateMachine().CompleteError();
		}
	}

	/**
	 * Flush the JVM DNS cache, plus the Windows DNS cache if this is a windows
	 * platform.
	 * 
	 * @return true if successful, false if a error occurred.
	 */
	public static boolean clearDnsCache() {
		boolean rc = true;

		//
		// Windows
		// Flush DNS: ipconfig /flushdns
		//
		String OperatingSystem = System.getProperty("os.name");
		if (null != OperatingSystem) {
			// Locale.ENGLISH keeps the lowercasing independent of the default locale.
			OperatingSystem = OperatingSystem.toLowerCase(Locale.ENGLISH);
			if (OperatingSystem.contains("windows")) {
				try {
					// The process is not waited for and its exit status is not checked. Only a
					// failure to launch counts as an error.
					Runtime.getRuntime().exec("ipconfig /flushdns");
				} catch (IOException ex) {
					// this is not really a fatal error.
					mLogger.error("system call to flush dns failed", ex);
					rc = false;
				}
			}
		}

		//
		// JVM caching:
		// Force a clear of the JVM DNS cache by:
		// 1. set networkaddress.cache.ttl to 0.
		// 2. then pause for 1 second.
		// 3. restore the previous values (30 where they were -1).
		try {
			// unset properties take the JVM defaults: 30 seconds, 10 seconds for misses
			String currentValue = Objects.requireNonNullElse(java.security.Security.getProperty("networkaddress.cache.ttl"), "30");
			String currentMissValue = Objects.requireNonNullElse(
					java.security.Security.getProperty("networkaddress.cache.negative.ttl"), "10");
			java.security.Security.setProperty("networkaddress.cache.ttl", "0");
			java.security.Security.setProperty("networkaddress.cache.negative.ttl", "10");
			if (null != currentValue) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignoreEx) {
					// Restores the interrupt flag so the caller still sees the interrupt.
					Thread.currentThread().interrupt();
				}
				java.security.Security.setProperty("networkaddress.cache.ttl", currentValue.equals("-1") ? "30" : currentValue);
				java.security.Security.setProperty("networkaddress.cache.negative.ttl",
						currentMissValue.equals("-1") ? "30" : currentMissValue);
			}
			mLogger.debug("Flushed DNS / JVM network cache.");
		} catch (SecurityException ex) {
			mLogger.error("Could not flush JVM network Cache", ex);
			rc = false;
		}

		return rc;
	}
}
