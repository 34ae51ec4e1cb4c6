package com.fenrilix.scaleupgrader.comms;

import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.exceptions.CannotObtainMachineException;
import com.fenrilix.scaleupgrader.exceptions.ObtainMachineAndTaskException;
import com.fenrilix.scaleupgrader.exceptions.WaitingToObtainMachineException;
import com.fenrilix.scaleupgrader.tasks.ITask;
import com.fenrilix.scaleupgrader.tasks.ITaskCompleteNotification;
import com.fenrilix.scaleupgrader.tasks.TaskHandle;
import com.fenrilix.scaleupgrader.tasks.TaskManager;
import com.fenrilix.scaleupgrader.tasks.TaskProbe;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Cache of connections to machines. Use get() to obtain a machine connection
 * for a given host.
 */
public final class MachineConnectionCache {
	private static final Logger mLogger = Logger.getLogger(MachineConnectionCache.class.getName());
	public static final int IDLE_CONNECTION_CHECK_TIMER_INTERVAL_SECONDS = 15;
	public static final int REPROBE_CHECK_TIMER_INTERVAL_MINUTES = 5;

	static volatile MachineConnectionCache singleton = null;
	private static final int MAX_PROBE_INTERVAL_SECONDS = 30;

	/**
	 * @return Singleton instance of MachineConnectionCache
	 */
	public static MachineConnectionCache getInstance() {
		// double-check idiom for lazy initialization
		if (null == singleton) {
			synchronized(MachineConnectionCache.class) {
				if (null == singleton) {
					singleton = new MachineConnectionCache();
				}
			}
		}
		return singleton;
	}

	/**
	 * Constructor
	 */
	private MachineConnectionCache() {
		// create thread that closes idle connections
		TaskManager.scheduleAtFixedRate(new CloseIdleConnectionsJob(), IDLE_CONNECTION_CHECK_TIMER_INTERVAL_SECONDS,
				IDLE_CONNECTION_CHECK_TIMER_INTERVAL_SECONDS, TimeUnit.SECONDS);

		// create thread that re-probes stale connections
		TaskManager.scheduleAtFixedRate(new ReProbeJob(), REPROBE_CHECK_TIMER_INTERVAL_MINUTES,
				REPROBE_CHECK_TIMER_INTERVAL_MINUTES, TimeUnit.MINUTES);
	}

	/**
	 * MachineCacheItem class definition
	 */
	private class MachineCacheItem {
		String hostname;
		MachineType machineType;
		String version;
		MachineCacheItem(String hostname) {
			this.hostname = hostname;
		}
		boolean isDeterminedByProbe = false;
		Date lastProbeTime = null;
		Date lastUseTime = null;
		MachineConnection machine = null;
	}

	// The cache
	private final Map<String, MachineCacheItem> cache = new ConcurrentHashMap<String, MachineCacheItem>();

	/**
	 * Puts a MachineCacheItem to the cache and closes any existing item in the cache.
	 * UNLESS the existing item has a current task in progress.
	 * @param item the item to put into the cache
	 * @return True if the item was added. False if not
	 */
	private boolean put(MachineCacheItem item) {
		// lock on cache so that two threads can't try to add the same object at the same time
		synchronized (cache) {
			// if MachineCacheItem is incompete or new
			MachineCacheItem oldItem = cache.get(item.hostname);
			if ((null == oldItem) || (null == oldItem.machine)) {
				// no existing machine is cache or machine is already closed
				cache.put(item.hostname, item);
			} else {
				// if a task is already in progress
				if (!oldItem.machine.IsCurrentTask(null)) {
					// already in use on a current task, a new machine connection cannot be
					// connected at this time.
					return false;
				}
				// dispose existing item
				cache.remove(item.hostname);
				oldItem.machine.forceClose();

				// assign item
				cache.put(item.hostname, item);
			}
			return true;
		}
	}

	// List of hostnames that are currently being probed in a background thread.
	// The list is cleared after the probe task completes.
	private Set<String> machinesBeingProbed = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	/**
	 * Gets a MachineConnection from the cache in a task safe manner
	 * @param hostname machine name to get connection for
	 * @return MachineConnection object (or derived class)
	 * @throws ObtainMachineAndTaskException
	 */
	public MachineConnection get(String hostname) throws ObtainMachineAndTaskException {

		if (machinesBeingProbed.contains(hostname)) {
			throw new WaitingToObtainMachineException("machine hostname=" + hostname + " is currently being probed.");
		}

		MachineCacheItem item = cache.get(hostname);

		if ((null != item) && (null != item.machine)) {
			mLogger.trace("Retrieved cached connection to hostname=" + hostname +
					" MachineType=" + item.machineType + " MachineVersion=" + item.version);
			item.lastUseTime = new Date();
			return item.machine;
		}

		// cache item exists but machine is closed or has not been created. Look for a machine at the hostname.
		probe(item, hostname, MachineType.unknown);

		throw new WaitingToObtainMachineException("machine hostname=" + hostname + " is being probed.");
	}

	/**
	 * Gets a MachineConnection from the cache in a task safe manner
	 * @param hostname machine name to get connection for
	 * @param machineType MachineType to expect
	 * @return MachineConnection object (or derived class)
	 * @throws ObtainMachineAndTaskException If machine type is not same as cached type
	 */
	public MachineConnection get(String hostname, MachineType machineType) throws ObtainMachineAndTaskException {

		MachineCacheItem item = cache.get(hostname);

		if ((null != item) && (null != item.machine)) {
			if (item.machineType == machineType) {
				item.lastUseTime = new Date();
				return item.machine;
			} else if (item.isDeterminedByProbe) {
				// machine is already connected at hostname but machine type is invalid.
				throw new CannotObtainMachineException("Machine in the cache is not the same type as the requested machine. hostname=" +
						hostname + " cache MachineType=" + item.machineType + " requested MachineType=" + machineType);
			}
		}

		// cache item exists but machine is closed or has not been created. Look for a machine at the hostname.
		item = new MachineCacheItem(hostname);
		item.isDeterminedByProbe = false;
		item.machineType = machineType;
		item.machine = createMachine(hostname, machineType);
		item.lastUseTime = new Date();

		if (put(item)) {
			mLogger.debug("added " + machineType + " machine connection to cache hostname=" + hostname);
			return item.machine;
		} else {
			throw new CannotObtainMachineException("Could not put temporary item in cache. There is probably a task in progress on an existing connection.");
		}
	}

	/**
	 * Removes a machine connection from the cache
	 * @param hostname machine name to get connection for
	 * @param machineType MachineType to expect
	 * @return MachineConnection object (or derived class)
	 */
	public MachineConnection remove(String hostname, MachineType machineType)
	{
		synchronized (cache) {
			MachineCacheItem item = cache.get(hostname);

			if ((null != item) && (null != item.machine)) {
				// if a task is in progress do not remove it
				if (!item.machine.IsCurrentTask(null))
				{
					mLogger.error("Cannot remove machine from cache, has a task in progress handle:" +
							item.machine.getCurrentTask() + " hostname=" + hostname);
					return null;
				}
				// can only remove if the machine type matches
				if (item.isDeterminedByProbe || item.machineType != machineType)
				{
					return null;
				}
				// remove the item from the cache
				MachineConnection removed = item.machine;
				item.machine = null;
				removed.dispose();
				return removed;
			}
			return null;
		}
	}

	/**
	 * @param hostname machine name to get connection for
	 * @param machineType MachineType to expect in cache
	 * @return MachineConnection object (or derived class)
	 * @throws ObtainMachineAndTaskException If machine type not supported
	 */
	private MachineConnection createMachine(String hostname, MachineType machineType) throws ObtainMachineAndTaskException
	{
		MachineConnection machine = null;

		switch (machineType) {
			case XT:
			case XM:
			case XTB:
				machine = new MachineConnectionXmXt(hostname, machineType);
				break;
			case M:
			case M2:
			case IM:
				machine = new MachineConnectionM(hostname, machineType);
				break;
			case XS:
				machine = new MachineConnectionXs(hostname, machineType);
				break;
			default:
				String message = "unsupported machine type (" + machineType + ") in createMachine";
				mLogger.error(message);
				throw new CannotObtainMachineException(message);
		}

		return machine;
	}

	/**
	 * @param task The task that completed and needs to be terminated on by all machines in use
	 * @return true if the overall task was ended on for at least one machine.
	 */
	public boolean endOverallTask(TaskHandle task)
	{
		// The iteration is not thread safe; retry a few times on ConcurrentModificationException.

		int maxAttempts = 5;
		int attempts;
		boolean bSuccess = false;
		for (attempts = 0; attempts < maxAttempts; ++attempts)
		{
			try {
				Date now =  new Date();
				for (MachineCacheItem item : cache.values())
				{
					if (null != item.machine) {
						// release all protocol connections for the overall task
						if (item.machine.endOverallTask(task))
						{
							item.lastUseTime = now;
							bSuccess = true;
						}
					}
				}
				break;
			} catch (ConcurrentModificationException ex) {
				// will try again
				mLogger.debug("endOverallTask attempt" + (attempts + 1) + " of " + maxAttempts);
			}
		}
		if (attempts == maxAttempts)
		{
			mLogger.error ("endOverallTask failed to iterate over entire collection after " + maxAttempts);
		}
		return bSuccess;
	}

	/**
	 * @param a the newer datetime
	 * @param b the older datetime
	 * @param unit time unit to return differences in
	 * @return difference of two dates in the given units. note this may be negative
	 */
	private static long getDateDiff(Date a, Date b, TimeUnit unit) {
	    long diffInMillies = a.getTime() - b.getTime();
	    return unit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}

	/**
	 * @param item The MachineCacheItem object to probe
	 * @param hostname The hostname to probe
	 * @param currentMachineType The machine type the for the probe of host
	 * @throws ObtainMachineAndTaskException If machine could not be probed
	 */
	private void probe(MachineCacheItem item, String hostname, MachineType currentMachineType) throws ObtainMachineAndTaskException {

		// ensure that the maximum interval is not surpassed
		if ((null != item) && (null != item.lastProbeTime) &&
				(getDateDiff(new Date(), item.lastProbeTime, TimeUnit.SECONDS) < MAX_PROBE_INTERVAL_SECONDS))
		{
			throw new CannotObtainMachineException("Could not connect to or determine machine type. hostname=" + hostname +
					" last attempt was made at " + item.lastProbeTime);
		}

		try {
			// mark machine as being probed. This prevents multiple re-probes from happening at the same time
			if (machinesBeingProbed.add(hostname)) {
				// create a task context for the probe
				TaskHandle handle = new TaskHandle();
				handle.generate();
				mLogger.info("Probe task handle created  task:" + handle + " hostname=" + hostname);

				// create task that detects the machine type
				ITask probeTask = TaskProbe.createMachineTypeDetectTask(handle, hostname, currentMachineType);

				// an object that will perform some work when the task completes
				ITaskCompleteNotification taskCompleteNotification = new MachineProbeCompleteNotification(hostname);
				TaskManager.addTaskCompleteNotification(probeTask.getTaskHandle().getOverallTaskHandle(), taskCompleteNotification);

				// start the probe task
				TaskManager.startTask(probeTask);
			} else {
				mLogger.info("another thread has just started a probe on hostname=" + hostname);
			}
		} catch (Throwable ex) {
			// error creating or starting the task
			machinesBeingProbed.remove(hostname);
			throw(new CannotObtainMachineException(ex));
		}
	}

	/**
	 * Implementation of ITaskCompleteNotification to perform work when a probe completes
	 */
	private class MachineProbeCompleteNotification implements ITaskCompleteNotification  {

		String hostname;
		MachineProbeCompleteNotification(String hostname){
			this.hostname = hostname;
		}

		@Override
		public void taskComplete(TaskHandle handle) {

			MachineCacheItem item = new MachineCacheItem(hostname);
			item.lastProbeTime = new Date();
			item.machineType = MachineType.unknown;
			try
			{
				// get the probe results
				TaskProbe.ProbeResult result = TaskProbe.getProbeResult(handle);

				if (null != result) {
					if (!hostname.equals(result.hostName)) {
						throw new IllegalArgumentException("Unexpected host name while processing results. Task that complete notification was recieved on was not the expected task.");
					}
					item.machine = createMachine(result.hostName, result.machineType);
					item.machineType = result.machineType;
					item.version = result.version;
					item.lastUseTime = item.lastProbeTime;
					item.isDeterminedByProbe = true;
					mLogger.info("Adding sucessful probe result hostname=" + item.hostname +
							" machineType=" + item.machineType + " machineVerion=" + item.version);
				} else {
					// add unknown machine type
					mLogger.info("Adding failed probe result hostname=" + item.hostname);
				}
			} catch (Throwable ex) {
				// just log the error
				mLogger.error("error processing result of probe on hostname=" + hostname, ex);
			} finally {
				put(item);
				machinesBeingProbed.remove(hostname);
			}
		}
	}

	/**
	 * Called to shutdown MachineConnectionCache and close any connections
	 */
	public void shutdown() {
		mLogger.info("Closing all machine connections.");
		int closeCount = 0;
		for (MachineCacheItem item : cache.values()) {
			if ((null != item.machine) && (item.machine.isOpen())) {
				item.machine.forceClose();
				++closeCount;
				mLogger.debug("Closed connection to hostname=" + item.hostname);
			}
		}
		cache.clear();
		mLogger.info("Closed " + closeCount + " machine connections.");
	}

	/**
	 * @param item The MachineCacheItem that caused the exception
	 * @param ex The exception the caused the error
	 */
	private static void logCloseError(MachineCacheItem item, Throwable ex) {
		// just log the error
		mLogger.error("Exception while closing machine connection hostname=" + item.hostname +
				" MachineType=" + item.machineType + " MachineVersion=" + item.version, ex);
	}

	// used for closing idle connections
	private static TaskHandle idleJobOverallHandle = new TaskHandle();
	private static TaskProbe dummyTaskJustToGetAnInternalHandle;
	static {
		idleJobOverallHandle.generate();
		dummyTaskJustToGetAnInternalHandle = new TaskProbe(idleJobOverallHandle, "dummyTaskJustToGetAnInternalHandle", "DummyHostname", MachineType.unknown);
	}

	/**
	 * Job For closing idle connections
	 */
	private class CloseIdleConnectionsJob implements Runnable {
		/*
		 * (non-Javadoc)
		 *
		 * @see Runnable#run()
		 */
		@Override
		public void run()
		{
			try
			{
				mLogger.debug("Starting to close idle machine connections.");
				Date now = new Date();
				int openCount = 0, idleCount = 0;
				for (MachineCacheItem item : cache.values()) {
					if ((null == item.lastUseTime) || (null == item.machine) || (!item.machine.isOpen())) { continue; }
					++openCount;
					long idleTime = getDateDiff(now, item.lastUseTime, TimeUnit.SECONDS);
					if ((getDateDiff(now, item.lastUseTime, TimeUnit.SECONDS) > Config.IDLE_MACHINE_CONNECTION_CLOSE_TIMEOUT_SECONDS)
							&& (item.machine.IsCurrentOverallTask(null))) {
						try {
							// Start a dummy task on the machine so that close() is allowed
							item.machine.startTask(dummyTaskJustToGetAnInternalHandle.getTaskHandle());
							try {
								item.machine.close();
								mLogger.debug("Closed connection to hostname=" + item.hostname + " after being idle for " + idleTime + " " + TimeUnit.SECONDS);
							} catch (Throwable ex) {
								// just log the error
								logCloseError(item, ex);
							}
							item.machine.endTask(dummyTaskJustToGetAnInternalHandle.getTaskHandle());
							item.machine.endOverallTask(idleJobOverallHandle);
							++idleCount;
						} catch (Throwable ex) {
							// just log the error
							logCloseError(item, ex);
						}
					}
				}

				mLogger.info("Closing idle machine connections. " + idleCount + " idle connections were closed." +
						" There are now " + (openCount-idleCount) + " connections open.");
			}
			catch (Throwable ex)
			{
				// just log the error
				mLogger.error ("exception while trying to close idle connections", ex);
			}
		}
	}

	/**
	 * Job for re-probing connections
	 */
	private class ReProbeJob implements Runnable {
		/*
		 * (non-Javadoc)
		 *
		 * @see Runnable#run()
		 */
		@Override
		public void run()
		{
			try
			{

				mLogger.debug("Starting to re-probe connections.");
				Date now = new Date();
				int probeCount = 0, openCount = 0;
				for (MachineCacheItem item : cache.values()) {
					// just skip connections that are open or in use
					if ((null != item.machine) && ((!item.machine.IsCurrentOverallTask(null)) || (item.machine.isOpen())) ){
						++openCount;
						continue;
					}

					// check if connection is stale
					long probeTime = 0;
					if (null != item.lastUseTime) {
						probeTime = getDateDiff(now, item.lastUseTime, TimeUnit.MINUTES);
					}
					if ((null != item.lastUseTime) && (probeTime <= Config.MACHINE_REPROBE_INTERVAL_MINUTES)) {
						// already not open or in use but has been probed recently
						continue;
					}
					try {
						if (!machinesBeingProbed.contains(item.hostname)) {
							mLogger.debug("Starting probe on hostname=" + item.hostname +
									" last activity was " + probeTime + " " + TimeUnit.MINUTES + " ago at " + item.lastUseTime);
							// dispose the stale connection before probing
							MachineConnection removed = item.machine;
							item.machine = null;
							if (null != removed) {
								removed.dispose();
							}

							// probe the machine
							probe(item, item.hostname, item.machineType);
							++probeCount;
						}
					} catch (Throwable ex) {
						mLogger.error("Exception while trying to re-probe hostname=" + item.hostname, ex);
					}
				}
				mLogger.info("Re-probing " + probeCount + " connections." +
						" Total connections " + cache.size()  + ". Open connections " + openCount + ".");
			}
			catch (Throwable ex)
			{
				// just log the error
				mLogger.error ("exception while trying to re-probe connections", ex);
			}
		}
	}
}
