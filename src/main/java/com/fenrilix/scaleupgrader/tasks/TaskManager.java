/*
 * Runs upgrade tasks on a set of thread pools and offers a static API, plus a command-line main,
 * to start, poll, log, cancel and remove them by overall TaskHandle. Every static call goes
 * through getTaskLists(), which builds the single TaskLists on first use. That constructor sizes
 * the normal, slow, notifier and scheduler pools from Config and starts a timer that wakes paused
 * tasks every five seconds. A started task is stored in overallTasks and submitted through its
 * state machine, and paused tasks sit in waitingTasks until a child-completion notifier or the
 * timer wakes them. On completion, a notification job on its own pool fires the internal notifiers
 * for the task's handle; for the top-level task it also ends the connection-cache entry and fires
 * the overall notifiers.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaledriver.DriverFactory;
import com.fenrilix.scaledriver.MachineType;
import com.fenrilix.scaledriver._package;
import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.comms.MachineConnectionCache;
import com.fenrilix.scaleupgrader.comms.MachineConnectionXmXt;
import com.fenrilix.scaleupgrader.exceptions.IllegalStateChangeException;
import com.fenrilix.scaleupgrader.exceptions.UnavailableTaskException;
import com.fenrilix.scaleupgrader.importexport.ImportExport;
import com.fenrilix.scaleupgrader.importexport.OutputSchema;
import com.fenrilix.scaleupgrader.remotetasks.TaskCmdSSH;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;

/**
 * Entry point of the upgrader: starts, tracks and cancels tasks. The task
 * lists and executors are created on the first call to getTaskLists().
 */
public class TaskManager {

    static private final Logger                   mLogger               = Logger
                                                                                .getLogger( TaskManager.class.getName() );
    /**
     * Set only by main; when true, the uncaught-exception handler also prints to the console.
     */
    private static boolean                        bRunningFromCommandLine = false;
    /**
     * Both the initial delay and the period, in seconds, of the timer job that wakes every paused
     * task.
     */
    public static final int                       SCALE_TASK_MANAGER_WAITING_TASK_SERVICE_INTERVAL_SECONDS = 5;
    /**
     * submitTask sends a TaskCmdSSH task to the slow pool only when its estimate is strictly above
     * this, so an estimate of 10 stays on the normal pool and 11 goes to the slow pool.
     */
    private static final int                      SLOW_TASK_THRESHOLD_SECONDS = 10;
    private static final int                      MILLIS_IN_SECOND      = 1000;
    /**
     * Volatile so that the double-checked locking in getTaskLists publishes a fully built
     * TaskLists to other threads.
     */
    private static volatile TaskLists             taskLists             = null;
    /**
     * Column of each scales row that holds the hostname; the static block sets 1, and doMain
     * switches it to 0 because its rows begin with the host.
     */
    private static int                            ARRAY_INDEX_CONTAINING_HOSTNAME;

    static {

        // A failure here is only logged at fatal level, so the class still loads and later calls
        // run with whatever configuration was set up before the failure.
        try {
            // The log4j file is looked up under resources/ first, then in the working directory.
            File log4jconf = new File( "resources/log4j.properties" );
            if( !log4jconf.exists() ) {
                log4jconf = new File( "log4j.properties" );
            }

            // configureAndWatch also keeps checking the file, so edits to log levels take effect
            // while the process runs.
            PropertyConfigurator.configureAndWatch( log4jconf.getAbsolutePath() );
            // Both inits run during class loading, before getTaskLists can build the pools whose
            // sizes the TaskLists constructor reads from Config.
            Config.init();
            _package.init();
        } catch( Exception ex ) {
            mLogger.fatal( "initialisation failed", ex );
        }
        // NOTE: threads are initiated in TaskLists constructor

        ARRAY_INDEX_CONTAINING_HOSTNAME = 1;
    }

    /**
     * Pass key/value strings for upgrade registry entries - e.g. _threads_ and
     * _slowthreads_
     * 
     * @param registry
     */
    public static void initialize( final Map<String, String> registry ) {

        // returned value is a string, or null if not found

        final String thread = registry.get( "_threads_" );
        // A key that is missing from the map leaves the current Config value in place rather than
        // clearing it.
        if( thread != null ) {
            Config.setProperty( "_threads_", thread );
        }

        final String slowThread = registry.get( "_slowthreads_" );
        if( slowThread != null ) {
            Config.setProperty( "_slowthreads_", slowThread );
        }


    }

    /**
     * The unsynchronized read serves every call after the first, and the second check inside the
     * lock stops two racing first callers from building two sets of pools.
     */
    static TaskLists getTaskLists() {

        if( null == taskLists ) {
            synchronized( TaskManager.class ) {
                if( null == taskLists ) {
                    try {

                        // DriverFactory is set up before any pool exists; on failure the error is
                        // rethrown as IllegalArgumentException and taskLists stays null, so the
                        // next call retries the whole setup.
                        DriverFactory.init( Config.DRIFACE_FILES_PATH, Config.TFTP_READ_PATH, Config.TFTP_WRITE_PATH );

                    } catch( final Throwable ex ) {
                        mLogger.error( "initialisation failed", ex );
                        throw new IllegalArgumentException( ex );
                    }
                    // Assigned only after the constructor returns; a constructor failure surfaces
                    // as IllegalStateException and also leaves taskLists null.
                    taskLists = new TaskLists();
                }
                return taskLists;
            }
        } else {
            return taskLists;
        }
    }

    /**
     * The single instance created by getTaskLists, holding all task bookkeeping and pools; every
     * static facade method of TaskManager delegates to it.
     */
    static class TaskLists {

        /**
         * Top-level task per overall handle, as stored by startTask after reference resolution;
         * every lookup by TaskHandle in the query, cancel, remove and log methods reads this map.
         */
        private final Map<TaskHandle, ITask> overallTasks;
        /**
         * Paused tasks grouped by overall handle. Every read or write below, including the timer
         * job and the child notifiers, holds this map's monitor, so list updates and wake-ups do
         * not interleave.
         */
        private final Map<TaskHandle, List<ITask>> waitingTasks;
        /**
         * Runs the periodic wake-up job and any job scheduled through scheduleAtFixedRate.
         */
        private ScheduledThreadPoolExecutor  executorTimer = null;
        /**
         * Stays null when Config.THREADS_SLOW is zero or less; each use below checks for null
         * first.
         */
        private ThreadPoolExecutor           executorSlow  = null;
        private ThreadPoolExecutor           executor      = null;
        /**
         * Runs TaskCompleteNotification jobs, so listeners do not run on the thread of the task
         * that finished.
         */
        private ThreadPoolExecutor           completedTaskNotifier  = null;

        /**
         * Installed by the constructor as the JVM-wide default handler when none is set, so
         * exceptions that escape any thread are logged.
         */
        private static class ThreadUncaughtExceptionHandler
                implements Thread.UncaughtExceptionHandler {
            @Override
            public void uncaughtException( final Thread t,
                    final Throwable e ) {

                mLogger.error( "uncaughtException in thread '"
                        + t.getName() + "'", e );

                // Console output is added only when main is driving the process.
                if( bRunningFromCommandLine ) {
                    consolePrintln( "\nexception thrown. class=" + e.getClass().getSimpleName() + " message=" + e.getMessage() + "\n" );
                    e.printStackTrace();
                }
            }
        }

        /**
         * Copies each pool queue into an array first, then logs those arrays together with the
         * notifier maps and waiting lists, taking each map's own lock in turn rather than all at
         * once.
         */
        public void Debug_LogAllQueues() {
            final Runnable[] array = new Runnable[0];
            final Runnable[] waiting = executorTimer.getQueue()
                    .toArray( array );
            final Runnable[] slowTasks = ( null != executorSlow ) ? executorSlow.getQueue()
                    .toArray( array ) : array;
            final Runnable[] tasks = executor.getQueue().toArray( array );
            final Runnable[] completeNotifications = completedTaskNotifier.getQueue()
                    .toArray( array );

            mLogger.info( "" );
            mLogger.info( "====Task complete notification queue====" );
            for( final Runnable r : completeNotifications ) {
                // The cast holds because completedTaskNotifier is private and notifyTaskComplete
                // is the only place that puts work on it.
                final TaskCompleteNotification notification = (TaskCompleteNotification) r;

                mLogger.info( "completed handle=" + notification.handle );
            }
            mLogger.info( "========================================" );
            mLogger.info( "" );

            synchronized( internalNotifiers ) {
                for( final Map.Entry<TaskHandleInternal, Object> entry : internalNotifiers
                        .entrySet() ) {
                    mLogger.info( "" );
                    mLogger.info( "===waiting for completion of internal handle=" + entry.getKey() );

                    // MultiValueMap stores a collection per key, so each entry value is cast back
                    // to the notifier collection before iterating.
                    for( final IInternalTaskCompleteNotification notifier : (Collection<IInternalTaskCompleteNotification>) entry
                            .getValue() ) {
                        if( notifier instanceof ChildTaskCompleteNotification ) {
                            final ChildTaskCompleteNotification childNotifier = (ChildTaskCompleteNotification) notifier;

                            mLogger.info( "internalNotifier parent task="
                                    + childNotifier.parentTask.getTaskHandle()  + " name="+childNotifier.parentTask.getName()+" state=" + childNotifier.parentTask.getState() );
                        } else {
                            mLogger.info( "internalNotifier=" + notifier );
                        }
                    }
                    mLogger.info( "==============================" );
                }
            }

            synchronized( overallNotifiers ) {
                for( final Map.Entry<TaskHandle, Object> entry : overallNotifiers
                        .entrySet() ) {
                    mLogger.info( "" );
                    mLogger.info( "===waiting for completion of overall handle=" + entry.getKey() );

                    for( final ITaskCompleteNotification notifier : (Collection<ITaskCompleteNotification>) entry
                            .getValue() ) {

                            mLogger.info( "notifier=" + notifier );
                    }
                    mLogger.info( "==============================" );
                }
            }
            mLogger.info( "" );

            mLogger.info( "======Scheduled task queue==============" );
            for( final Runnable r : waiting ) {

                    mLogger.info( "Runnable=" + r );

            }
            mLogger.info( "========================================" );
            mLogger.info( "" );

            synchronized( waitingTasks ) {
                for( final Map.Entry<TaskHandle, List<ITask>> entry : waitingTasks
                        .entrySet() ) {
                    mLogger.info( "" );
                    mLogger.info( "===waiting on overall handle=" + entry.getKey() );
                    for( final ITask waitingTask : entry.getValue() ) {

                        mLogger.info( "task=" + waitingTask.getTaskHandle()  + " name="+waitingTask.getName()+" state=" + waitingTask.getState() );
                    }
                }
            }
            mLogger.info( "" );

            mLogger.info( "==========Slow task queue==============" );
            logTaskQueue( slowTasks );
            mLogger.info( "========================================" );
            mLogger.info( "" );
            mLogger.info( "" );
            mLogger.info( "==========Normal task queue=============" );
            logTaskQueue( tasks );
            mLogger.info( "========================================" );
            mLogger.info( "" );
        }

        /**
         * Entries are cast to FutureTask because submit on a ThreadPoolExecutor wraps each task in
         * one. For a done future, get returns the task without blocking, and a task that threw is
         * logged through its ExecutionException.
         */
        private void logTaskQueue( final Runnable[] tasks ) {
            for( final Runnable r : tasks ) {
                @SuppressWarnings("unchecked")
                final FutureTask<ITask> future = (FutureTask<ITask>) r;
                if( future.isCancelled() ) {
                    mLogger.info( "future=" + future + " (cancelled)" );
                } else if( future.isDone() ) {
                    try {
                        final ITask task = future.get();

                        mLogger.info( "task=" + task.getTaskHandle()  + " name="+task.getName()+" state=" + task.getState() );
                    } catch( final InterruptedException ex ) {
                        mLogger.info( "InterruptedException" );
                    } catch( final ExecutionException ex ) {
                        mLogger.info( "exception inside task", ex );
                    }
                } else {
                    mLogger.info( "future=" + future + " (queued)" );
                }
            }
        }


        /**
         * Builds the maps first, then the pools, and starts the wake-up timer last, so the timer
         * job never sees an unset waitingTasks.
         */
        TaskLists() {
            overallTasks = new ConcurrentHashMap<>();
            waitingTasks = new ConcurrentHashMap<>();

            try {
                // An existing default handler is kept; only a missing one is replaced.
                if( null == Thread.getDefaultUncaughtExceptionHandler() ) {
                    mLogger.info( "DefaultUncaughtExceptionHandler was null, setting to ThreadUncaughtExceptionHandler" );
                    Thread.setDefaultUncaughtExceptionHandler( new ThreadUncaughtExceptionHandler() );
                }

                mLogger.trace( "initialising task executor with "
                        + Config.THREADS + " threads." );
                // Core and maximum are equal, so the pool is fixed at Config.THREADS; the
                // unbounded queue makes extra tasks wait instead of being rejected, and core
                // timeout lets idle threads exit after 60 seconds.
                executor = new ThreadPoolExecutor( Config.THREADS, // core
                        Config.THREADS, // max
                        60L, // allow
                        TimeUnit.SECONDS, // idle
                        new LinkedBlockingQueue<Runnable>() ); // linked =
                // unbounded
                executor.allowCoreThreadTimeOut( true );

                mLogger.info( "initialising task executor with "
                        + Config.THREADS_SLOW + " slow threads." );
                // A slow pool exists only for a positive count, so zero slow threads routes every
                // task to the normal pool.
                if( Config.THREADS_SLOW > 0 ) {
                    executorSlow = new ThreadPoolExecutor( Config.THREADS_SLOW, // core
                            Config.THREADS_SLOW, // max
                            60L, // allow
                            TimeUnit.SECONDS, // idle
                            new LinkedBlockingQueue<Runnable>() ); // linked =
                    // unbounded
                    executorSlow.allowCoreThreadTimeOut( true );
                }

                mLogger.info( "initialising task complete notifier with "
                        + Config.TASK_COMPLETE_NOTIFIER_THREADS
                        + " threads." );
                completedTaskNotifier = new ThreadPoolExecutor( Config.TASK_COMPLETE_NOTIFIER_THREADS, // core
                        Config.TASK_COMPLETE_NOTIFIER_THREADS, // max
                        60L, // allow
                        TimeUnit.SECONDS, // idle
                        new LinkedBlockingQueue<Runnable>() ); // linked =
                // unbounded
                completedTaskNotifier.allowCoreThreadTimeOut( true );

                mLogger.info( "initialising task scheduler with "+ Config.TASK_SCHEDULER_THREADS + " threads." );
                // The wake-up job scheduled next first runs five seconds after construction and
                // then every five seconds.
                executorTimer = new ScheduledThreadPoolExecutor(Config.TASK_SCHEDULER_THREADS);

                // start wake up timer

                scheduleAtFixedRate(new ResubmitAllWaitingTasksJob(), SCALE_TASK_MANAGER_WAITING_TASK_SERVICE_INTERVAL_SECONDS, SCALE_TASK_MANAGER_WAITING_TASK_SERVICE_INTERVAL_SECONDS, TimeUnit.SECONDS);

            } catch( final Exception ex ) {
                // Any setup failure becomes an IllegalStateException that propagates out of
                // getTaskLists, leaving taskLists null.
                mLogger.fatal( "Exception in TaskLists constructor.", ex );
                throw new IllegalStateException( ex );
            }

        }

        /**
         * The connection cache is shut down before the pools. ThreadPoolExecutor.shutdown refuses
         * new work but lets queued and running work finish and does not wait, so this returns
         * before tasks end.
         */
        public void shutdown() {
            // This might not shut down the pool if there are threads still executing tasks.

            MachineConnectionCache.getInstance().shutdown();
            if(null != executorSlow) {
                executorSlow.shutdown();
            }
            executor.shutdown();
            completedTaskNotifier.shutdown();
            executorTimer.shutdown();
        }

        /**
         * Timer fallback that wakes every paused task, so a task whose child notification never
         * arrives still resumes within one interval.
         */
        private class ResubmitAllWaitingTasksJob implements Runnable {
            @Override
            public void run() {
                try {
                    synchronized( waitingTasks ) {

                        mLogger.trace( "waking all sleeping tasks" );
                        for( final List<ITask> waitingTasksOnHandle : waitingTasks
                                .values() ) {
                            for( final ITask waitingTask : waitingTasksOnHandle ) {
                                try {
                                    // Only tasks still in Waiting are woken; a task in any other
                                    // state is logged and skipped.
                                    if( ITask.TASK_STATE.Waiting != waitingTask
                                            .getState() ) {
                                        mLogger.info( "unexpected: waiting task was in state="
                                                + waitingTask.getState()  + " name="+waitingTask.getName()+" handle=" + waitingTask.getTaskHandle());
                                    } else {
                                        waitingTask.getStateMachine().WakeUp();
                                    }
                                } catch( final Throwable ex ) {
                                    // Caught per task so that one failing wake-up does not stop
                                    // the rest of the pass.
                                    mLogger.error( "!!!! exceptions while resubmitting waiting tasks !!!!", ex );
                                }
                            }
                        }
                        // The whole map is cleared after the pass, skipped tasks included; a task
                        // is listed again only through another pauseTask call.
                        waitingTasks.clear();
                    }
                } catch( final Throwable ex ) {
                    // The outer catch keeps the job scheduled, because ScheduledThreadPoolExecutor
                    // never runs a periodic task again once a run throws.
                    mLogger.error( "!!!! exceptions while resubmitting waiting tasks !!!!", ex );
                }
            }
        }

        /**
         * The notification is built on the caller's thread, so a task that lacks either handle
         * makes this call throw IllegalArgumentException at once; the listeners run later on
         * completedTaskNotifier.
         */
        void notifyTaskComplete(final ITask completedTask) {
            final Runnable notification = new TaskCompleteNotification(
                    completedTask );
            completedTaskNotifier.execute( notification );

        }

        private class TaskCompleteNotification implements Runnable {

            /**
             * Internal handle of the finished task; the constructor checks that it and its overall
             * handle are non-null, so run can rely on both.
             */
            TaskHandleInternal handle;

            TaskCompleteNotification(final ITask completedTask) {
                handle = completedTask.getTaskHandle();
                if( null == handle ) {
                    throw new IllegalArgumentException(
                            "task has no internal task handle" );
                }

                if( null == handle.getOverallTaskHandle() ) {
                    throw new IllegalArgumentException(
                            "task has no overall task handle" );
                }
            }

            @Override
            public void run() {

                // Internal notifiers fire first, then the overall ones, and the overall ones only
                // for the top-level task.
                try {
                    Collection<IInternalTaskCompleteNotification> intNotifiers = null;

                    // Removing under the lock gives this run sole ownership of the collection, so
                    // each registered notifier fires once; the calls then happen outside the lock,
                    // so a slow notifier does not block registration.
                    synchronized( internalNotifiers ) {
                        intNotifiers = (Collection<IInternalTaskCompleteNotification>) internalNotifiers.remove( handle );
                    }

                    if( null != intNotifiers ) {
                        for( final IInternalTaskCompleteNotification notifier : intNotifiers ) {
                            try {
                                mLogger.trace( "Handle:"
                                        + handle
                                        + " sending notification of task completion." );
                                // Each notifier has its own catch, so one failure does not skip
                                // the others.
                                notifier.taskComplete( handle );
                            } catch( final Throwable ex ) {
                                mLogger.error( "Exception while trying to notify of internal task completion.", ex );
                            }
                        }
                    } else if( !isTopLevelTask( handle ) ) {
                        // this is a child task and should have notify list
                        mLogger.error( "Handle:"
                                + handle
                                + " no tasks registered for completion notifications of this child task." );
                    }

                    // -----------
                    // 'overall'  task
                    // -----------

                    if( isTopLevelTask( handle ) ) {

                        // Reached only when this handle equals the handle of the task stored by
                        // startTask; a child that shares the overall handle but has another
                        // internal handle does not get here.
                        final TaskHandle overallHandle = handle.getOverallTaskHandle();

                        // The connection-cache entry for the overall handle is ended before the
                        // overall listeners run.
                        MachineConnectionCache.getInstance().endOverallTask( overallHandle );

                        Collection<ITaskCompleteNotification> overNotifiers = null;

                        // Removed under the lock like the internal set, so overall listeners fire
                        // once per handle.
                        synchronized( overallNotifiers ) {
                            overNotifiers = (Collection<ITaskCompleteNotification>) overallNotifiers
                                    .remove( overallHandle );
                        }

                        if( null == overNotifiers ) {
                            mLogger.debug( "Handle:"
                                    + overallHandle
                                    + " no overall notifiers to process." );
                        } else {
                            for( final ITaskCompleteNotification notifier : overNotifiers ) {
                                try {
                                    mLogger.debug( "Handle:"
                                            + overallHandle
                                            + " sending notification of overall task completion." );
                                    notifier.taskComplete( overallHandle );
                                } catch( final Throwable ex ) {
                                    mLogger.error( "Exception while trying to notify of overall task completion.", ex );
                                }
                            }
                        }
                    }

                } catch( final Throwable ex ) {
                    // Catch-all so that a failure never escapes into the notifier pool thread.
                    mLogger.error( "Exception while attempting to send task complete notifications.", ex );
                }
            }


        }

        /**
         * Public route to the shared scheduler pool; the returned future can cancel the job.
         */
        public final ScheduledFuture<?> scheduleAtFixedRate(final Runnable command,
                final long initialDelay, final long period, final TimeUnit unit) {

            mLogger.info( "Scheduling periodic execution of Runnable=" + command + " with period "+period+" "+unit );
            return executorTimer.scheduleAtFixedRate( command, initialDelay, period, unit );
        }

        /**
         * Reference comparison: true only for the exact object stored by startTask, which after
         * reference resolution may be a different object from the one passed to startTask.
         */
        private boolean isTopLevelTask(final ITask task) {
            final TaskHandleInternal internalHandle = task.getTaskHandle();
            final ITask overallTask = overallTasks.get( internalHandle
                    .getOverallTaskHandle() );
            return overallTask == task;
        }

        /**
         * Returns false when the overall handle has no stored task, for example after removeTask,
         * so completion of such a task fires no overall notifiers.
         */
        private boolean isTopLevelTask(final TaskHandleInternal internalHandle) {
            final ITask overallTask = overallTasks.get( internalHandle
                    .getOverallTaskHandle() );

            if( null == overallTask )
                return false;

            return overallTask.getTaskHandle().equals( internalHandle );
        }

        // 2 types of notifications because we allow tasks to contain other
        // tasks

        public void addTaskCompleteNotification(final TaskHandle taskHandle,
                final ITaskCompleteNotification notifier) {
            // MultiValueMap.put appends to the handle's collection, so several listeners can wait
            // on one handle and adding the same listener twice calls it twice. Listeners added
            // after the completion notification has run are not called for that completion.
            synchronized( overallNotifiers ) {
                overallNotifiers.put( taskHandle, notifier );
                mLogger.debug( "addTaskCompleteNotification: overallNotifiers.size="
                        + overallNotifiers.size() );
            }
        }

        public void addInternalTaskCompleteNotification(
                final TaskHandleInternal taskHandleInternal,
                final IInternalTaskCompleteNotification notifier) {
            // Same append rule as for overall listeners, keyed by internal handle; the collection
            // is removed when that task's completion notification runs.
            synchronized( internalNotifiers ) {
                internalNotifiers.put( taskHandleInternal, notifier );
            }
        }

        /**
         * Links a child's completion to its parent: when the task at taskHandleInternal completes,
         * the parent is taken off the waiting list and woken.
         */
        public void addChildTaskCompleteNotification(
                final TaskHandleInternal taskHandleInternal,
                final ITask parentTask) {
            final ChildTaskCompleteNotification notifier = new ChildTaskCompleteNotification(
                    parentTask );
            addInternalTaskCompleteNotification( taskHandleInternal, notifier );
        }

        private class ChildTaskCompleteNotification
                implements IInternalTaskCompleteNotification {

            ITask parentTask;

            ChildTaskCompleteNotification(final ITask parentTask) {
                this.parentTask = parentTask;
            }

            /**
             * The parent is found in waitingTasks by the child's overall handle and removed, and
             * an emptied list is dropped, so the timer job does not also wake it.
             */
            @Override
            public void taskComplete(final TaskHandleInternal handle) {

                try {
                    synchronized( waitingTasks ) {
                        final List<ITask> waitingTasksForHandle = waitingTasks
                                .get( handle.getOverallTaskHandle() );

                        mLogger.debug( "Handle:"
                                + parentTask.getTaskHandle()
                                + " name:"
                                + parentTask.getName()
                                + " task waking up after notification of child completion." );

                        if( null != waitingTasksForHandle ) {
                            waitingTasksForHandle.remove( parentTask );
                            if( 0 == waitingTasksForHandle.size() ) {
                                waitingTasks.remove( handle.getOverallTaskHandle() );
                            }
                        }

                        // The Waiting check covers a parent the timer has already woken, so it is
                        // not woken a second time.
                        if( ITask.TASK_STATE.Waiting != parentTask.getState() ) {
                            mLogger.debug( "Parent task was already awake while trying to wake after task complete notification. (Parent was probably woken by timer) state="
                                    + parentTask.getState() );
                        } else {
                            parentTask.getStateMachine().WakeUp();
                        }
                    }
                } catch( final Throwable ex ) {
                    mLogger.error( "Exception while trying to wake task. Task was probably woken on timer & removed from list or cancelled while waiting for mutex on task list.", ex );
                }
            }
        }

        /**
         * Listeners per overall handle, fired once when the top-level task completes; guarded by
         * the map's own monitor.
         */
        final MultiMap<TaskHandle, ITaskCompleteNotification> overallNotifiers = new MultiValueMap<>();

        /**
         * Listeners per internal handle, fired once when that task, top-level or child, completes.
         */
        final MultiMap<TaskHandleInternal, IInternalTaskCompleteNotification> internalNotifiers = new MultiValueMap<>();

        /**
         * Records a task as waiting under its overall handle; it stays listed until a child
         * notifier removes it, the timer job clears the map, or cancellation or removal drops the
         * handle's list.
         */
        void pauseTask(final ITask task) {

            final TaskHandleInternal handle = task.getTaskHandle();

            if( null == handle ) {
                throw new IllegalArgumentException(
                        "task has no internal task handle" );
            }

            if( null == handle.getOverallTaskHandle() ) {
                throw new IllegalArgumentException(
                        "task has no overall task handle" );
            }

            synchronized( waitingTasks ) {
                List<ITask> waitingTasksForHandle = waitingTasks.get( handle
                        .getOverallTaskHandle() );

                if( null == waitingTasksForHandle ) {
                    // Lists are created on first use per overall handle and are synchronized
                    // lists, although every caller here also holds the map lock.
                    waitingTasksForHandle = Collections
                            .synchronizedList( new ArrayList<ITask>() );
                    waitingTasks.put(
                            task.getTaskHandle().getOverallTaskHandle(),
                            waitingTasksForHandle );
                }
                // There is no duplicate check: pausing the same task twice lists it twice.
                waitingTasksForHandle.add( task );
            }

        }

        TaskHandle startTask(final ITask task) {
            final TaskHandleInternal handleInternal = task.getTaskHandle();
            if( null == handleInternal ) {
                mLogger.error( "task has no internal handle" );
                throw new IllegalArgumentException( "task has no internal handle" );
            }

            final TaskHandle handle = handleInternal.getOverallTaskHandle();
            if( null == handle ) {
                mLogger.error( "task has no overall handle" );
                throw new IllegalArgumentException( "task has no overall handle" );
            }

            // One start per overall handle; the same handle is rejected while a task is stored for
            // it, finished tasks included until removeTask drops them.
            if( null != overallTasks.get( handle ) ) {
                throw new IllegalArgumentException(
                        "task has already been started, cannot start task twice  handle:" + handle );
            }

            // Parameters are propagated on the given task before the referenced task is looked up;
            // references are then resolved and parameters propagated again on the task that is
            // actually run.
            task.propogateParameters();
            ITask referenced = TaskImport.getReferencedTask(task);
            referenced.resolveReferencedTasks();
            referenced.propogateParameters();
            // Stored before Submit, so state queries and isTopLevelTask can find the task as soon
            // as it starts and completes.
            overallTasks.put( handle, referenced );

            referenced.getStateMachine().Submit();

            mLogger.info( "submitted task name:" + referenced.getName() + " handle:" + handle );

            return handle;
        }

        /**
         * A task goes to the slow pool only when that pool exists, the task is a TaskCmdSSH and
         * its estimate exceeds ten seconds; a TaskCmdSSH estimated at 30 goes slow, while one at
         * 10, or any other task type, goes to the normal pool.
         */
        Future<ITask> submitTask( final ITask task ) {

            if( (null != executorSlow) && (task instanceof TaskCmdSSH) && (task.getProgressDurationEstimate() > SLOW_TASK_THRESHOLD_SECONDS) ) {
                mLogger.trace( task.getLogPreamble() + "submitted to slow executor" );
                final Future<ITask> future = executorSlow.submit( task );
                // Pool size, active count and queue length are logged to show how loaded the slow
                // pool is.
                mLogger.info( "Slow executor pool=" + executorSlow.getPoolSize() + " threads. " +
                        executorSlow.getActiveCount() + " active threads. "+
                        executorSlow.getQueue().size()+" queued items." );
                return future;
            }

            return executor.submit( task );

        }

        /**
         * Never returns null: an unknown handle, a null summary and an exception each map to a
         * fixed string, the null case to an empty one.
         */
        public String getTaskErrorSummary( final TaskHandle taskHandle ) {

            final ITask task = overallTasks.get( taskHandle );

            if( null == task ) {
                return "Could not locate task.";
            }

            try {
                String summary = task.getErrorSummary();
                if( null == summary ) {
                    summary = "";
                }

                return summary;

            } catch(final Exception ex) {
                mLogger.error( "exception in getErrorSummary", ex );
                return "Exception while getting error summary.";
            }
        }



        public TaskStateAndPercentComplete getTaskStateAndPercentComplete(
                final TaskHandle taskHandle) {

            // The fields start as Unknown and -1, which is what an unknown handle gets back.
            final TaskStateAndPercentComplete rc = new TaskStateAndPercentComplete();

            rc.state = ITask.TASK_STATE.Unknown;
            rc.percentComplete = -1;

            final ITask task = overallTasks.get( taskHandle );

            if( null == task ) {
                return rc;
            }

            try {
                rc.state = task.getState();
                // percentComplete is in tenths of a percent, as the division by ten when printing
                // shows: 455 prints as 45.5.
                rc.percentComplete = task.getProgressPercentComplete();
                // errorCode is filled only for CompleteError and stays unset for every other
                // state.
                if( ITask.TASK_STATE.CompleteError == rc.state ) {
                    rc.errorCode = task.getOverallErrorCode();
                }

            } catch(final Exception ex) {
                mLogger.error( "exception in getTaskStateAndPercentComplete", ex );
                // Only the state is reset on failure; percentComplete keeps whatever was assigned
                // before the exception.
                rc.state = ITask.TASK_STATE.Unknown;
            }

            if( mLogger.isTraceEnabled() ) {
                mLogger.trace( "task:" + taskHandle + " state:"
                        + rc.state + " percent:" + (rc.percentComplete / 10.0f) );
            }

            return rc;
        }

        /**
         * Unknown covers both an unknown handle and a task whose getState throws.
         */
        public ITask.TASK_STATE getTaskState(final TaskHandle taskHandle) {
            ITask.TASK_STATE rc = ITask.TASK_STATE.Unknown;

            final ITask task = overallTasks.get( taskHandle );

            if( null == task ) {
                return rc;
            }

            try {
                rc = task.getState();
            } catch(final Exception ex) {
                mLogger.error( "exception in getTaskState", ex );
                rc = ITask.TASK_STATE.Unknown;
            }
            mLogger.trace( "task:" + taskHandle + " state:"
                    + rc );
            return rc;
        }

        /**
         * An unknown handle counts as complete, so a removed or never-started handle reads as
         * complete.
         */
        public boolean isTaskComplete(final TaskHandle taskHandle) {

            final ITask task = overallTasks.get( taskHandle );

            if( null == task ) {
                return true;
            }

            return task.getStateMachine().IsInTerminalState();
        }

        public ITask.TASK_STATE cancelTask(final TaskHandle taskHandle) {
            mLogger.trace( "request to cancel  task:" + taskHandle );

            final ITask task = overallTasks.get( taskHandle );
            if( null == task ) {
                return ITask.TASK_STATE.Unknown;
            }

            try {
                // Cancel may leave the task in another state; the cleanup below runs only when the
                // state machine actually reached Cancelled.
                task.getStateMachine().Cancel();

                final ITask.TASK_STATE state = task.getState();

                if( ITask.TASK_STATE.Cancelled == state ) {

                    synchronized( waitingTasks ) {
                        waitingTasks.remove( taskHandle );
                        // this will be a no-op if task is not waiting
                        mLogger.debug( "removed handle="
                                + taskHandle
                                + " from waiting task list during cancellation." );
                    }

                    // The connection-cache entry for the overall handle is ended here as well,
                    // right after the waiting list is dropped.
                    MachineConnectionCache.getInstance().endOverallTask(
                            task.getTaskHandle().getOverallTaskHandle() );
                }
            } catch(final IllegalStateChangeException ex) {
                // Only an illegal state change is mapped to Unknown; other exceptions propagate to
                // the caller.
                mLogger.error( "failed to cancel task", ex );
                return ITask.TASK_STATE.Unknown;
            }

            // The state is read again here, so the value returned is the current state rather than
            // the one checked above.
            return task.getState();
        }

        /**
         * Only a task in a terminal state is removed; afterwards its handle reads as Unknown and
         * complete, and startTask accepts that handle again.
         */
        public void removeTask(final TaskHandle taskHandle) {

            final ITask task = overallTasks.get( taskHandle );
            if( null == task ) {
                return;
            }

            if( task.getStateMachine().IsInTerminalState() ) {
                mLogger.debug( "removing handle=" + taskHandle + " from system." );
                overallTasks.remove( taskHandle );
                synchronized( waitingTasks ) {
                    waitingTasks.remove( taskHandle );
                    // this will be a no-op if task is not waiting
                }
            } else {
                mLogger.error( "Task handle:" + taskHandle + " is still in progress and cannot be removed state="
                        + task.getState() );
                return;
            }
        }

        /**
         * Returns null for an unknown handle or an export failure.
         */
        public Document getTaskInfo(final TaskHandle taskHandle) {

            final ITask task = overallTasks.get( taskHandle );
            if( null == task ) {
                mLogger.error( "could not find task handle=" + taskHandle );
                return null;
            }

            try {
                return ImportExport.ExportTaskDefinition( task );
            } catch(final IOException ex) {
                mLogger.error( "Exception during ExportTaskDefinition", ex );
                return null;
            }
        }

        /**
         * Unlike the other lookups, an unknown handle throws instead of returning a default.
         */
        public ITask getTask(final TaskHandle taskHandle)
                throws UnavailableTaskException {
            final ITask task = overallTasks.get( taskHandle );
            if( null == task ) {
                mLogger.error( "could not find task handle=" + taskHandle );
                throw new UnavailableTaskException( "could not find task handle=" + taskHandle );
            }

            return task;
        }

        public File logTask(final TaskHandle taskHandle, final boolean bIncludeDateInFileName) {
            final ITask task = overallTasks.get( taskHandle );

            if( null == task ) {
                mLogger.error( "could not find task handle=" + taskHandle );
                return null;
            }

            // The name joins task name and handle with a space and adds the definition file
            // extension, placed under Config.LOG_FILE_PATH.
            String fileName = task.getName() + " " + taskHandle + Config.NAMED_PROCESS_DEFINITION_FILE_EXTENSION;

            File file = new File( Config.LOG_FILE_PATH + File.separator + fileName );

            // A yyyy-MM-dd-HH-mm-ss timestamp is added when asked for or when the plain name is
            // already taken; two dated exports within the same second still share a name, and the
            // later one overwrites the earlier with a warning.
            if( bIncludeDateInFileName || file.exists() ) {
                final DateFormat df = new SimpleDateFormat( "yyyy-MM-dd-HH-mm-ss" );
                final String sDate = df.format( new Date() );
                fileName = task.getName() + " " + taskHandle + " " + sDate + Config.NAMED_PROCESS_DEFINITION_FILE_EXTENSION;
                file = new File( Config.LOG_FILE_PATH + File.separator + fileName );
            }

            if( file.exists() ) {
                mLogger.warn("about to overright file name=" + file.getAbsolutePath());
            }

            try {
                // Creates the log directory if it does not exist.
                file.getParentFile().mkdirs();
                ImportExport.ExportTaskDefinition( task, file );
                return file;
            } catch(final IOException ex) {
                mLogger.error( "Exception during ExportTaskDefinition", ex );
            }

            return null;
        }

    }

    /**
     * Each static method below goes through getTaskLists, so the first call of any of them builds
     * the pools and starts the timer.
     */
    @SuppressWarnings("unused")
    public static ITask.TASK_STATE cancelTask(final TaskHandle taskHandle) {
        return getTaskLists().cancelTask( taskHandle );

    }

    @SuppressWarnings("unused")
    public static void removeTask(final TaskHandle taskHandle) {
        getTaskLists().removeTask( taskHandle );
    }

    @SuppressWarnings("unused")
    public static ITask.TASK_STATE getTaskState(final TaskHandle taskHandle) {
        return getTaskLists().getTaskState( taskHandle );
    }

    public static boolean isTaskComplete(final TaskHandle taskHandle) {
        return getTaskLists().isTaskComplete( taskHandle );
    }

    public static TaskStateAndPercentComplete getTaskStateAndPercentComplete(
            final TaskHandle taskHandle) {
        return getTaskLists().getTaskStateAndPercentComplete( taskHandle );
    }

    @SuppressWarnings("unused")
    public static TaskHandle startTask(final ITask task) {
        return getTaskLists().startTask( task );
    }

    @SuppressWarnings("unused")
    public static File logTask(final TaskHandle taskHandle, final boolean bIncludeDateInFileName) {
        return getTaskLists().logTask( taskHandle, bIncludeDateInFileName );
    }

    public static void Debug_LogAllQueues() {
        getTaskLists().Debug_LogAllQueues();
    }

    public static Document getTaskInfo(final TaskHandle taskHandle) {
        return getTaskLists().getTaskInfo( taskHandle );
    }

    public static String getTaskErrorSummary(final TaskHandle taskHandle) {
        return getTaskLists().getTaskErrorSummary( taskHandle );
    }

    static ITask getTask(final TaskHandle taskHandle)
            throws UnavailableTaskException {
        return getTaskLists().getTask( taskHandle );
    }


    public static Boolean generateSchema() {
        return OutputSchema.generateSchema();
    }

    public static void addTaskCompleteNotification(
            final TaskHandle taskHandle,
            final ITaskCompleteNotification notifier) {
        getTaskLists().addTaskCompleteNotification( taskHandle, notifier );
    }

    @SuppressWarnings("unused")
    public static ScheduledFuture<?> scheduleAtFixedRate(final Runnable command,
                                                         final long initialDelay, final long period, final TimeUnit unit) {
        return getTaskLists().scheduleAtFixedRate( command, initialDelay, period, unit );
    }

    /**
     * Same as the notifier variant, with no listener registered.
     */
    public static TaskHandle StartUpgrade( final String[][] scales, final String[] files ) throws FileNotFoundException {
        return StartUpgradeWithCompleteNotification(scales, files, null);
    }

    public static TaskHandle StartUpgradeWithCompleteNotification(
            final String[][] scales, final String[] files,
            final ITaskCompleteNotification notifier ) throws FileNotFoundException {

        mLogger.info( "Starting upgrade of the following scales" );
        mLogger.info( "" );
        // One hostname is taken per scales row from column ARRAY_INDEX_CONTAINING_HOSTNAME; a row
        // shorter than that column throws ArrayIndexOutOfBoundsException.
        final String[] hostnames = new String[scales.length];
        for( int i = 0; i < scales.length; i++ ) {
            hostnames[i] = scales[i][ARRAY_INDEX_CONTAINING_HOSTNAME];
            mLogger.info( "scale"+i+" = " + hostnames[i] );
        }
        // An empty files array is only logged; files[0] is still read below, so at least one file
        // is required.
        if( files.length < 1 ) {
            mLogger.error( "no file name specified" );
        }
        for( int i = 0; i < files.length; i++ ) {
            // Only files[0] and files[1] are logged and passed on; the loop stops at the third
            // entry.
            if( i > 1 ) {
                mLogger.info( "additional files ignored." );
                break;
            }
            mLogger.info( "file = " + files[i] );
        }

        mLogger.info( "" );

        // With a single file the second argument is null.
        final ITask task = TaskPackage.createTaskFromFiles( hostnames,
                files[0], (files.length > 1) ? files[1] : null );

        if( null != notifier ) {
            // register before the task is started so an early completion is not missed
            addTaskCompleteNotification( task.getTaskHandle()
                    .getOverallTaskHandle(), notifier );
        }

        // Started after any notifier is registered, so the returned handle matches the one the
        // listener waits on.
        final TaskHandle handle = startTask( task );

        mLogger.info( "task handle created  task:" + handle );

        return handle;
    }

    public static void main(final String[] args) {
        // The two trigger files named here are checked by the polling loop in doMain.
        consolePrintln( "\nStarting remote system update....\n" );
        consolePrintln( "To cancel a task create a file called 'cancel' in the working directory. This will be deleted when the task is cancelled." );
        consolePrintln( "To log a task immediately create a file called 'lognow' in the working directory. This will be deleted when logging occurs.\n" );

        // Switches the uncaught-exception handler to print to the console as well.
        bRunningFromCommandLine = true;
        int exitCode = -1;

        mLogger.trace( "new MachineConnectionXmXt" );
        // Returns before the lock and shutdown logic, so a bad classpath neither creates the lock
        // file nor builds the pools.
        try {
            // if the class is not on the classpath this will throw
            new MachineConnectionXmXt( "hosty", MachineType.XM );
        } catch ( Exception ex ) {
            consolePrintln( "Fatal error: is the classpath set correctly ?" );
            mLogger.trace( "exception caught", ex );
            return;
        }

        // Two guards against a second instance: createNewFile fails if the file already exists,
        // and tryLock returns null if another process holds a lock on it.
        File lockFile = new File( Config.LOCK_FILE );

        try {
            if( !lockFile.createNewFile() ) {
                consolePrintln( "lock file " + lockFile.getAbsolutePath()
                        + " could not be created - delete lock file before proceeding." );
                mLogger.error( "lock file " + lockFile.getAbsolutePath()
                        + " could not be created - delete lock file before proceeding." );
                // Exits before deleteOnExit is registered, so an existing lock file is left for
                // the user to delete.
                System.exit( -1 );
                return;
            }
            // Registered only once this run has created the file, so a normal exit removes it.
            lockFile.deleteOnExit();
            FileLock lock = null;
            FileOutputStream lockStream = null;

            try {
                lockStream = new FileOutputStream( lockFile );
                lock = lockStream.getChannel().tryLock();
                if( null == lock ) {
                    consolePrintln( "could not aquire lock on lock " + lockFile.getAbsolutePath() );
                    mLogger.error( "could not aquire lock on lock " + lockFile.getAbsolutePath() );
                    // System.exit does not return, so the finally blocks below do not run on this
                    // path; the operating system releases file locks at process exit.
                    System.exit( -1 );
                }
                // doMain's return value becomes the process exit code in the outer finally.
                exitCode = doMain( args );
            } finally {
                try {
                    if( null != lock ) {
                        lock.release();
                    }
                } finally {
                    if( null != lockStream ) {
                        lockStream.close();
                    }
                }
            }
        } catch ( Throwable ex ) {
            // The return does not skip the outer finally: shutdown and System.exit still run, with
            // exitCode still -1 if doMain never returned.
            consolePrintln( "exception while running upgrade " + ex.getMessage() );
            mLogger.error( "exception while running upgrade", ex );
            return;
        }  finally {

            // shutdown goes through getTaskLists, so if the pools were never built this builds
            // them and then shuts them down.
            shutdown();

            System.exit( exitCode );
        }
    }

    private static int doMain(final String[] args) throws IOException {

        TaskHandle taskHandle = null;

        // Zero or three-plus arguments take the host-list path; one or two arguments take the
        // single-file path in the else branch.
        if( (args.length < 1) || (args.length > 2) ) {
            String ip = "";
            String filename = "";
            // Within this branch only zero arguments is below three, so an empty command line
            // prints usage and returns -1.
            if( args.length < 3 ) {
                consolePrintln( args.length
                        + " usage: filename ip      e.g.  java -cp . -jar ScaleUpgrader.jar upgradeXM360 10.20.0.89" );
                consolePrintln( " or " );
                consolePrintln( " usage: taskname      e.g.  java -cp . -jar ScaleUpgrader.jar upgradeEstate.xml" );
                consolePrintln( " " );
                return -1;
            }
             String[] argsMinusFileName=null;
             String processName ="";

            filename = args[0];

            // For a zip file the arguments are file, process name, then hosts; otherwise file,
            // then hosts. For example, pkg.zip proc hostA gives processName proc, ip hostA and one
            // scale row starting at hostA.
            if( TaskPackage.isZipFile( filename ) ) {
                processName = args[1];
                ip = args[2];

                argsMinusFileName = Arrays.copyOfRange( args, 2, args.length );
            } else {
                ip = args[1];

                argsMinusFileName = Arrays.copyOfRange( args, 1, args.length );
            }

            consolePrintln( "\nupgrading Scale ip=" + ip + "   filename=" + filename + "  processName=" + processName +"\n" );
            // All remaining arguments form a single scale row, so several hosts on the command
            // line still yield one row.
            final String[][] scales = { argsMinusFileName };

            String[] files=null;
            if( TaskPackage.isZipFile( filename ) ) {
                files = new String[] { filename, processName };
            } else {
                files = new String[] { filename };
            }
            // Set to 0 because each row built here begins with the host.
            ARRAY_INDEX_CONTAINING_HOSTNAME = 0;
            taskHandle = StartUpgrade( scales, files );
        } else {
            // args[1], when present, is passed on; with a single argument it is null.
            final ITask task = TaskPackage.createTaskFromSingleFile( args[0],
                    (args.length>1) ? args[1] : null );
            taskHandle = startTask( task );
        }

        File cancel = new File( "cancel" );
        mLogger.debug( "cancel file path = " + cancel.getAbsolutePath() );

        File logNow = new File( "lognow" );
        mLogger.debug( "lognow file path = " + logNow.getAbsolutePath() );

        // Start of the interval for the periodic export; reset after each timed export.
        Date start = new Date();

        TaskStateAndPercentComplete taskState;
        // Polls until one of the four terminal states; Unknown, as for a missing handle, keeps it
        // polling.
        do {
            try {
                // Polls every ten seconds; an interrupt only cuts that sleep short.
                Thread.sleep( 10 * MILLIS_IN_SECOND );
            } catch(final InterruptedException ex) {
            }

            taskState = getTaskStateAndPercentComplete( taskHandle );

            consolePrintln( "task:" + taskHandle + " percent:" +
                    (taskState.percentComplete / 10.0f) + " state:" + taskState.state );


            // periodic log

            logNow = new File( "lognow" );

            // The trigger file is deleted before logging, so one file produces one export.
            if( logNow.exists() ) {
                logNow.delete();
                consolePrintln( "\ncarrying out logging" );
                logTask( taskHandle, true /* bIncludeDateInFileName */ );
                consolePrintln( "logging complete" );
            }

            // With LONG_RUNNING_TASK_LOG_INTERVAL_MINUTES of 30 the threshold is 1,800,000 ms;
            // because it is checked once per ten-second poll, an export can come up to about ten
            // seconds late, and the interval restarts at that export.
            if( (new Date().getTime() - start.getTime()) > (60 * MILLIS_IN_SECOND * Config.LONG_RUNNING_TASK_LOG_INTERVAL_MINUTES) ) {
                mLogger.info( "exporting task state on timer - task not yet complete." );
                logTask( taskHandle, true /* bIncludeDateInFileName */ );
                start = new Date();
            }

            //
            // cancellation

            cancel = new File( "cancel" );
            // Deleted before cancelling, so one file produces one cancellation request.
            if( cancel.exists() ) {
                cancel.delete();

                consolePrintln( "\nrequested task cancellation" );

                // Success is reported only for Cancelled; any other state, including Unknown after
                // an illegal change, prints failure and polling continues.
                final ITask.TASK_STATE cancelState = cancelTask( taskHandle );

                if( ITask.TASK_STATE.Cancelled == cancelState ) {
                    consolePrintln( "task cancelled" );
                } else {
                    consolePrintln( "could not cancel task" );
                }
            }

        } while ( (taskState.state != ITask.TASK_STATE.CompleteError) && (taskState.state != ITask.TASK_STATE.CompleteOk) && (taskState.state != ITask.TASK_STATE.CompleteWarning) && (taskState.state != ITask.TASK_STATE.Cancelled) );

        consolePrintln( "\nfinal task state:" + ((null != taskState) ? taskState.state : "null") );
        consolePrintln( "final task errorCode:" + ((null != taskState && null != taskState.errorCode) ? taskState.errorCode : "null") );

        // The final export asks for no timestamp, but logTask still adds one if a file with the
        // plain name already exists.
        logTask( taskHandle, false /* include date in file name */ );

        consolePrintln( "\nremote system update exiting. See audit files and logs for success/failure detail.\n" );

        // The exit code is 0 only for CompleteOk; every other final state returns its getOrdinal
        // value.
        return ITask.TASK_STATE.CompleteOk == taskState.state ? 0 : taskState.state.getOrdinal();
    }


    /**
     * Only logs; the pools are built by start or by the first facade call.
     */
    public static void init() {

        mLogger.info( "Initialised ScaleTaskManager class" );
    }

    /**
     * Builds the task lists eagerly, starting the pools and the wake-up timer before any task is
     * submitted.
     */
    public static void start() {
        getTaskLists();
    }

    /**
     * Delegates to TaskLists.shutdown, which creates the task lists first if they do not exist
     * yet.
     */
    public static void shutdown() {

        getTaskLists().shutdown();
    }

    /**
     * In silent mode console text goes to the log at info level instead of standard output.
     */
    public static void consolePrintln(final String message) {

        if( Config.SILENT_MODE ) {
            mLogger.info(message);
        } else {
            System.out.println(message);
        }
    }
}
