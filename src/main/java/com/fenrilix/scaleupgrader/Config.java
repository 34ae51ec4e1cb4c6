/*
 * Holds the program's settings as public static fields with built-in defaults, and lets each one
 * be set or read as text under its property-file name through the `properties` table inherited
 * from ConfigBase. Class initialization first assigns every field default in textual order. The
 * static block then registers one PropertyItem per name: its setProperty parses the text into the
 * matching field, and its getProperty formats that field back to text. Only after every item is
 * registered does the block call loadFromBundleCarryOnIfFileMissing with the properties file path.
 * Other code reads the fields directly, and init lets a caller make this whole sequence run at a
 * chosen moment.
 */
package com.fenrilix.scaleupgrader;

/**
 * Properties configuration file reader.
 *
 */
public class Config extends ConfigBase {

    /**
     * Configuration properties file name.
     */
    final public static String PROPERTIES_FILE_NAME = "resources/ScaleUpgrader.properties";

    /**
     * Command exit code sleep time property name.
     */
    final public static String XT_COMMAND_EXIT_CODE_SLEEP_TIME_MS_PROP_NAME = "xt.command.exit.code.sleep.time.ms";
    /**
     * The default of 100 is assigned before the static block runs, so a value later set through
     * this name replaces it. The setter parses with Integer.parseInt, so text such as "100ms" or "
     * 100" throws instead of being stored.
     */
    public static int XT_COMMAND_EXIT_CODE_SLEEP_TIME_MS = 100;

    /**
     * Command exit code sleep time property name.
     */
    final public static String XM_COMMAND_EXIT_CODE_SLEEP_TIME_MS_PROP_NAME = "xm.command.exit.code.sleep.time.ms";
    /**
     * Kept separate from the XT value above, with the same default of 100 and the same integer
     * parsing.
     */
    public static int XM_COMMAND_EXIT_CODE_SLEEP_TIME_MS = 100;

    /**
     * Named process definition path property name.
     */
    final public static String NAMED_PROCESS_DEFINITION_PATH_PROP_NAME = "named.process.definition.path";
    /**
     * String settings like this one are stored exactly as given, with no trimming, checking or
     * path normalization, because their setters assign the text directly.
     */
    public static String NAMED_PROCESS_DEFINITION_PATH = "./processDefinitions";

    /**
     * Named process definition file extension property name.
     */
    final public static String NAMED_PROCESS_DEFINITION_FILE_EXTENSION_PROP_NAME = "named.process.definition.file.extension";
    /**
     * The default includes the leading dot, and a supplied value is kept verbatim. Setting "xml"
     * therefore stores it without a dot.
     */
    public static String NAMED_PROCESS_DEFINITION_FILE_EXTENSION = ".xml";

    /**
     * Named send files path property name.
     */
    final public static String SEND_FILES_PATH_PROP_NAME = "send.files.path";
    public static String SEND_FILES_PATH = "./files";

    /**
     * Logging files path property name.
     */
    final public static String LOG_FILE_PATH_PROP_NAME = "log.files.path";
    public static String LOG_FILE_PATH = "./log";

    /**
     * Command line interface long running task log interval property name.
     */
    final public static String LONG_RUNNING_TASK_LOG_INTERVAL_MINUTES_PROP_NAME = "command.line.long.running.log.interval.minutes";
    /**
     * The setter keeps the value as a count of minutes; no unit conversion happens here.
     */
    public static int LONG_RUNNING_TASK_LOG_INTERVAL_MINUTES = 15;

    /**
     * SSH connect timeout seconds property name.
     */
    final public static String SSH_CONNECT_TIMEOUT_SECONDS_PROP_NAME = "ssh.connect.timeout.seconds";
    /**
     * This is a whole number of seconds. Integer.parseInt accepts a sign, so "0" or "-5" is stored
     * unchanged, with no range check.
     */
    public static int SSH_CONNECT_TIMEOUT_SECONDS = 30;

    /**
     * SSH client new key exchange timeout.
     */
    final public static String SSH_KEY_EXCHANGE_TIMEOUT_SECONDS_PROP_NAME ="ssh.key.exchange.timeout.seconds";
    /**
     * The default of 10 seconds is replaced only when text parsing to an int is set under
     * ssh.key.exchange.timeout.seconds.
     */
    public static int SSH_KEY_EXCHANGE_TIMEOUT_SECONDS = 10;

    /**
     * SSH create shell command timeout property name.
     */
    final public static String SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_SECONDS_PROP_NAME = "ssh.create.shell.command.timeout.seconds";

    /**
     * SSH create shell command retries property name.
     */
    final public static String SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_RETRIES_PROP_NAME = "ssh.create.shell.command.retries";

    /**
     * SSH check last command status timeout property name.
     */
    final public static String SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_SECONDS_PROP_NAME = "ssh.check.last.command.status.timeout.seconds";

    /**
     * SSH check last command status retries property name.
     */
    final public static String SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_RETRIES_PROP_NAME = "ssh.check.last.command.status.retries";

    /**
     * Default command retires property name.
     */
    final public static String DEFAULT_COMMAND_RETRIES_PROP_NAME = "ssh.command.default.retries";

    /**
     * Silent mode property name.
     */
    final public static String SILENT_MODE_PROP_NAME = "silent.mode";

    /**
     * Lock file property name.
     */
    final public static String LOCK_FILE_PROP_NAME = "lock.file.path";

    /**
     * Command obtain lock timeout seconds property name.
     */
    final public static String COMMAND_OBTAIN_LOCK_TIMEOUT_SECONDS_PROP_NAME = "command.obtain.lock.timeout.seconds";

    /**
     * Max connections - threads property name.
     */
    final public static String THREADS_PROP_NAME = "_threads_";

    /**
     * Max slow connections - threads property name.
     */
    final public static String THREADS_SLOW_PROP_NAME = "_slowthreads_";

    /**
     * Scale property '_scales_' name.
     */
    final public static String SCALES_PROP_NAME = "_scales_";

    /**
     * Task complete notifier threads property name.
     */
    final public static String TASK_COMPLETE_NOTIFIER_THREADS_PROP_NAME = "task.complete.notifier.threads";

    /**
     * Driver interface files property name.
     */
    final public static String DRIFACE_FILES_PATH_PROP_NAME = "driface.files.path";

    /**
     * Task scheduler threads property name.
     */
    final public static String TASK_SCHEDULER_THREADS_PROP_NAME = "task.scheduler.threads";

    /**
     * Idle machine connections close timeout property name.
     */
    final public static String IDLE_MACHINE_CONNECTION_CLOSE_TIMEOUT_SECONDS_PROP_NAME = "idle.machine.timeout.seconds";

    /**
     * Disconnected machine reprobe interval time minutes property name.
     */
    final public static String MACHINE_REPROBE_INTERVAL_MINUTES_PROP_NAME = "reprobe.machine.interval.minutes";

    /** Tftp server root path for get requests, used by time date protocol property name.*/
    final public static String TFTP_READ_PATH_PROP_NAME = "tftp.read.path";

    /** Tftp server root path for put requests, used by time date protocol property name.*/
    final public static String TFTP_WRITE_PATH_PROP_NAME = "tftp.write.path";

    // property defaults
    public static String LOCK_FILE = "./rua.lock";
    /**
     * Defaults from here to TASK_SCHEDULER_THREADS are assigned before the static block, so values
     * set through the table overwrite them.
     */
    public static String DRIFACE_FILES_PATH = "./driface";
    /**
     * THREADS (5) and THREADS_SLOW (10) are keyed by _threads_ and _slowthreads_. Those names use
     * underscores rather than the dotted style, so a key must match them exactly to reach these
     * fields.
     */
    public static int THREADS = 5;
    public static int THREADS_SLOW = 10;
    /**
     * Set through the _scales_ name, default 1, parsed as an int with no lower bound.
     */
    public static int SCALES = 1;
    /**
     * Both the notifier and the scheduler thread counts default to 1. Each has its own property
     * name and integer setter.
     */
    public static int TASK_COMPLETE_NOTIFIER_THREADS = 1;
    public static int TASK_SCHEDULER_THREADS = 1;

    /*
     * Configuration constants.
     * Used by helper classes.
     */
    public static int DEFAULT_COMMAND_RETRIES = 2;
    /**
     * The default of one second is replaced only through ssh.create.shell.command.timeout.seconds.
     */
    public static int SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_SECONDS = 1;
    /**
     * This initializer copies the value of DEFAULT_COMMAND_RETRIES when the class initializes.
     * Java runs static initializers in textual order, so that value is already 2 here. Setting
     * ssh.command.default.retries later changes only DEFAULT_COMMAND_RETRIES. For example, a file
     * with just ssh.command.default.retries=5 leaves this field and the one two lines down at 2.
     */
    public static int SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_RETRIES = DEFAULT_COMMAND_RETRIES;
    public static int SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_SECONDS = 1;
    /**
     * Like the field two lines up, this holds the copied 2 unless
     * ssh.check.last.command.status.retries is set itself.
     */
    public static int SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_RETRIES = DEFAULT_COMMAND_RETRIES;
    /**
     * The setter registered under silent.mode uses Boolean.parseBoolean, so any text other than a
     * case-insensitive "true" leaves this false.
     */
    public static boolean SILENT_MODE = false;
    /**
     * The lock timeout is 20 seconds, the idle close timeout 30 seconds and the reprobe interval
     * 30 minutes. Each is replaced by its own integer setter.
     */
    public static int COMMAND_OBTAIN_LOCK_TIMEOUT_SECONDS = 20;
    public static int IDLE_MACHINE_CONNECTION_CLOSE_TIMEOUT_SECONDS = 30;
    public static int MACHINE_REPROBE_INTERVAL_MINUTES = 30;

    /** Tftp server root path for get requests, used by time date protocol. */
    public static String TFTP_READ_PATH = "c:\\temp\\tftp\\read";

    /** Tftp server root path for put requests, used by time date protocol. */
    public static String TFTP_WRITE_PATH = "c:\\temp\\tftp\\write";

    /**
     * The property list.
     */
    static {
        // mLogger and properties come from ConfigBase. Java initializes a superclass before its
        // subclass, so ConfigBase's static initialization has already run when this line executes.
        mLogger.debug("Initialising property list");

        // Each put pairs a property name with an anonymous PropertyItem. For integer fields,
        // Integer.parseInt throws NumberFormatException on null, empty, decimal ("1.5") or
        // out-of-range text. That exception is a subclass of IllegalArgumentException, which
        // matches the declared throws clause, and the field keeps its previous value.
        properties.put(XT_COMMAND_EXIT_CODE_SLEEP_TIME_MS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                // A leading sign is accepted, so "-50" is stored as -50; no range is enforced.
                XT_COMMAND_EXIT_CODE_SLEEP_TIME_MS = Integer.parseInt(value);
            }
            // Formatting uses String.valueOf on the int, so setting "0100" and then reading gives
            // "100", not the original text.
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(XT_COMMAND_EXIT_CODE_SLEEP_TIME_MS);
            }
        });

        // Same pattern as the entry above, writing the XM field instead.
        properties.put(XM_COMMAND_EXIT_CODE_SLEEP_TIME_MS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                XM_COMMAND_EXIT_CODE_SLEEP_TIME_MS = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(XM_COMMAND_EXIT_CODE_SLEEP_TIME_MS);
            }
        });

        // The keys here are the underscore names, so the value is found only under _threads_
        // exactly.
        properties.put(THREADS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                THREADS = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(THREADS);
            }
        });

        properties.put(THREADS_SLOW_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                THREADS_SLOW = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(THREADS_SLOW);
            }
        });

        // SCALES accepts any int, including 0 or a negative number, because there is no check
        // after parsing.
        properties.put(SCALES_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                SCALES = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(SCALES);
            }
        });

        // String entries assign the text unchanged, so a null or empty value is stored and
        // returned as is by getProperty.
        properties.put(NAMED_PROCESS_DEFINITION_PATH_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                NAMED_PROCESS_DEFINITION_PATH = value;
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return NAMED_PROCESS_DEFINITION_PATH;
            }
        });

        properties.put(NAMED_PROCESS_DEFINITION_FILE_EXTENSION_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                NAMED_PROCESS_DEFINITION_FILE_EXTENSION = value;
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return NAMED_PROCESS_DEFINITION_FILE_EXTENSION;
            }
        });

        properties.put(SEND_FILES_PATH_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                SEND_FILES_PATH = value;
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return SEND_FILES_PATH;
            }
        });

        // The log path is only stored here; nothing in this class creates or checks the directory.
        properties.put(LOG_FILE_PATH_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                LOG_FILE_PATH = value;
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return LOG_FILE_PATH;
            }
        });

        properties.put(LONG_RUNNING_TASK_LOG_INTERVAL_MINUTES_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                LONG_RUNNING_TASK_LOG_INTERVAL_MINUTES = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(LONG_RUNNING_TASK_LOG_INTERVAL_MINUTES);
            }
        });

        properties.put(SSH_CONNECT_TIMEOUT_SECONDS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                SSH_CONNECT_TIMEOUT_SECONDS = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(SSH_CONNECT_TIMEOUT_SECONDS);
            }
        });

        properties.put(SSH_KEY_EXCHANGE_TIMEOUT_SECONDS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                SSH_KEY_EXCHANGE_TIMEOUT_SECONDS = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(SSH_KEY_EXCHANGE_TIMEOUT_SECONDS);
            }
        });

        // This writes the shell timeout seconds and leaves the retries field below untouched; each
        // has its own key.
        properties.put(SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_SECONDS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_SECONDS = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_SECONDS);
            }
        });

        properties.put(SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_RETRIES_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_RETRIES = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(SSH_CREATE_SHELL_CAT_CMD_TIMEOUT_RETRIES);
            }
        });

        properties.put(SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_SECONDS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_SECONDS = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_SECONDS);
            }
        });

        properties.put(SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_RETRIES_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_RETRIES = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(SSH_CHECK_LAST_COMMAND_STATUS_TIMEOUT_RETRIES);
            }
        });

        // Updating DEFAULT_COMMAND_RETRIES here does not flow into the two retries fields that
        // were initialized from it earlier.
        properties.put(DEFAULT_COMMAND_RETRIES_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                DEFAULT_COMMAND_RETRIES = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(DEFAULT_COMMAND_RETRIES);
            }
        });

        // Boolean.parseBoolean never throws. "TRUE" and "True" give true, while "yes", "1", "" and
        // null all give false, so a typo silently turns silent mode off.
        properties.put(SILENT_MODE_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                SILENT_MODE = Boolean.parseBoolean(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(SILENT_MODE);
            }
        });

        // The lock file path is stored as given, defaulting to the relative path assigned among
        // the property defaults.
        properties.put(LOCK_FILE_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                LOCK_FILE = value;
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return LOCK_FILE;
            }
        });

        // Parsed as whole seconds; a value like "1.5" throws rather than rounding.
        properties.put(COMMAND_OBTAIN_LOCK_TIMEOUT_SECONDS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                COMMAND_OBTAIN_LOCK_TIMEOUT_SECONDS = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(COMMAND_OBTAIN_LOCK_TIMEOUT_SECONDS);
            }
        });

        properties.put(TASK_COMPLETE_NOTIFIER_THREADS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                TASK_COMPLETE_NOTIFIER_THREADS = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(TASK_COMPLETE_NOTIFIER_THREADS);
            }
        });

        properties.put(DRIFACE_FILES_PATH_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                DRIFACE_FILES_PATH = value;
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return DRIFACE_FILES_PATH;
            }
        });

        properties.put(TASK_SCHEDULER_THREADS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                TASK_SCHEDULER_THREADS = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(TASK_SCHEDULER_THREADS);
            }
        });

        // Idle timeout seconds and reprobe interval minutes use different units, as their names
        // state; the setters store the raw int for each.
        properties.put(IDLE_MACHINE_CONNECTION_CLOSE_TIMEOUT_SECONDS_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                IDLE_MACHINE_CONNECTION_CLOSE_TIMEOUT_SECONDS = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(IDLE_MACHINE_CONNECTION_CLOSE_TIMEOUT_SECONDS);
            }
        });

        properties.put(MACHINE_REPROBE_INTERVAL_MINUTES_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                MACHINE_REPROBE_INTERVAL_MINUTES = Integer.parseInt(value);
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return String.valueOf(MACHINE_REPROBE_INTERVAL_MINUTES);
            }
        });

        // The TFTP read and write paths default to Windows-style paths with escaped backslashes. A
        // value supplied through these names is stored verbatim.
        properties.put(TFTP_READ_PATH_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                TFTP_READ_PATH = value;
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return TFTP_READ_PATH;
            }
        });

        properties.put(TFTP_WRITE_PATH_PROP_NAME, new PropertyItem() {
            public void setProperty(String value) throws IllegalArgumentException {
                TFTP_WRITE_PATH = value;
            }
            @Override public String getProperty() throws IllegalArgumentException {
                return TFTP_WRITE_PATH;
            }
        });

        // This call is the last statement of the block. It runs after every default has been
        // assigned and every PropertyItem has been put into properties, so the full name table is
        // in place before loading from PROPERTIES_FILE_NAME starts.
        loadFromBundleCarryOnIfFileMissing(PROPERTIES_FILE_NAME);
    }

    /**
     * Forces this class to load, so the static property list is built
     * and the properties file is read before any property is used.
     *
     * Leave this method in for future diagnostics within the Config class.
     */
    public static void init() {
        // The body only logs. Calling any static method of this class triggers class
        // initialization, so the defaults are assigned and the static block runs once, before the
        // log line prints. Reading only a *_PROP_NAME constant does not trigger it, since those
        // are compile-time constant strings inlined at use sites. Later calls just log again.
        mLogger.info("Loaded properties class");
    }
}
