/*
 * Wraps one DriverConnection and passes configuration calls through to it. While no connection
 * exists, those calls do nothing. Subclasses supply the prepare step, the driver name and the
 * ServerProvider. connect builds the connection from product and protocol, start runs prepare and
 * then starts the connection, and close stops both the connection and the idle timer. Logging
 * settings arrive through setProperty and become a log target in initLogTarget. When an idle
 * timeout is set, touch records per-key last-use times, and expireIdle releases keys that have
 * been idle longer than the timeout.
 */
package TelveTra;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class for connectors. Holds common
 * settings such as the product name, protocol name and logging options.<br>
 * <br>
 * Each concrete connector wraps a {@code DriverConnection} and manages the
 * connection lifecycle.
 */
public abstract class AbstractConnector implements ConnectionTracker {
                /**
                 * These four names are matched ignoring case by setProperty, which stores their
                 * values on this object instead of sending them to the connection.
                 */
                public static String verbosityKey = "Verbosity";
                public static String logFileKey = "LogFile";
                public static String logFormatKey = "LogFormat";
                public static String rtkKey = "RTK";
    protected String product = "";
    protected String protocol = "";
    protected boolean initialized = false;
    protected String rtk;
                /**
                 * Null until connect succeeds, and reset to null by close. While it is null, every
                 * forwarding setter is a no-op.
                 */
                private DriverConnection connection = null;
                /**
                 * Passed to the factory when the connection is created, and also registered as the
                 * connection's event sink.
                 */
                private ConnectionEventLogger eventLogger;
                /**
                 * The value -1 means idle expiry is off. Any other value is compared against whole
                 * elapsed minutes in expireIdle.
                 */
                private int idleTimeoutMinutes;
                private int verbosity;
                private String logFile;
                private int logFormat;
                /**
                 * Built by initLogTarget from logFile, verbosity and logFormat. Null when no log
                 * file is set, so log calls then only print to standard output.
                 */
                private LogTarget logTarget;
    private IdleTimer idleTimer;
    /**
     * Last-use time for each key. Every read and write synchronizes on this table, because touch
     * and the timer-driven expireIdle can run on different threads.
     */
    private Hashtable<String, Date> lastUsed = new Hashtable<>();

    /**
     * Defaults are verbosity 1, log format 0, no log file, no RTK and idle expiry off.
     */
    protected AbstractConnector() {
        this.eventLogger = new ConnectionEventLogger(this);
        this.idleTimeoutMinutes = -1;
        this.verbosity = 1;
                   this.logFile = null;
        this.logFormat = 0;
        this.rtk = null;
    }

    protected abstract void prepare() throws Exception;

    protected abstract String getDriverName();

    protected abstract ServerProvider createFactory();

    public abstract String getDisplayName();

                public void setProduct(String product) {
        this.product = product;
    }

    public void setProtocol(String protocol) throws CastException {
        this.protocol = protocol;
    }
    /**
     * Expects connect to have been called already. It runs the subclass prepare step, then passes
     * the current log target to the connection before starting it.
     */
    public void start() throws Exception {
        this.prepare();
        this.connection.setLogTarget(this.logTarget);
        if (this.connection != null) {
            this.connection.start();
        }

    }

    /**
     * Each field is cleared in its own finally block. If stop throws, the connection is still set
     * to null, but the exception propagates before the idle timer block runs.
     */
    public void close() throws Exception {
        try {
            if (this.connection != null) {
                this.connection.stop();
            }
        } finally {
            this.connection = null;
        }

        try {
            if (this.idleTimer != null) {
                this.idleTimer.shutdown();
            }
        } finally {
            this.idleTimer = null;
        }

    }

    /**
     * Opens a separate holder through ConnectionFactory using the subclass driver name, connects
     * and validates it, and closes it whether or not that succeeds. A CastException with code
     * "600", compared ignoring case, is swallowed; others are rethrown. Errors from close are
     * ignored.
     */
    public void testConnection(String connectionString) throws Exception {
        ConnectionHolder connectionHolder = (ConnectionHolder)ConnectionFactory.getInstance().open(this.getDriverName(), connectionString);

        try {
            connectionHolder.connect();
            connectionHolder.validate();
        } catch (CastException e) {
            if (!ErrorContext.equalsIgnoreCase("600", e.getCode())) {
                throw e;
            }
        } finally {
            try {
                connectionHolder.close();
            } catch (Exception ignored) {
            }

        }

    }

                public void setOption(String name, String value) throws Exception {
        if (this.connection != null) {
            this.connection.setOption(name, value);
        }

    }

                /**
                 * Same as setOption, but the option is tagged with the current product.
                 */
                public void setOptionForProduct(String name, String value) throws Exception {
        if (this.connection != null) {
            this.connection.setProductOption(name, value, this.product);
        }

    }

                /**
                 * Sends the option with the scope value 255.
                 */
                public void setOptionForAll(String name, String value) throws Exception {
        if (this.connection != null) {
            this.connection.setScopedOption(name, value, 255);
        }

    }

                /**
                 * Acts only when the connection is a SecuredConnection. It applies name once for
                 * each entry in Privileges.ALL, passing null as the first argument.
                 */
                public void applyToPrivileges(String name) throws Exception {
        if (this.connection instanceof SecuredConnection) {
            for (Privilege privilege : Privileges.ALL) {
                ((SecuredConnection)this.connection).applyPrivilege(null, name, privilege);
            }
        }

    }

                public void setParameter(int index, String name, String value, String type) throws Exception {
                    if (this.connection != null) {
                        this.connection.setParameter(index, name, value, type);
                    }
    
                }

    public void setMode(int mode) throws Exception {
        if (this.connection != null) {
            this.connection.setMode(mode);
        }

    }

    /**
     * Converts seconds to milliseconds, for example 30 becomes 30000, with int arithmetic. It then
     * fixes the poll interval at 1000 ms and enables the timeout.
     */
    public void setTimeout(int seconds) throws Exception {
        int timeoutMillis = seconds * 1000;
        int intervalMillis = 1000;
        if (this.connection != null) {
            this.connection.setTimeoutMillis(timeoutMillis);
            this.connection.setPollInterval(intervalMillis);
            this.connection.setTimeoutEnabled(true);
        }

    }

    public void setMaxConnections(int count) throws Exception {
        if (this.connection != null) {
            this.connection.setMaxConnections(count);
        }

    }

    /**
     * Sent as the generic setting "MaxThreads" with a boxed Integer.
     */
    public void setMaxThreads(int count) throws Exception {
        if (this.connection != null) {
            this.connection.setSetting("MaxThreads", Integer.valueOf(count));
        }

    }

                /**
                 * The logging keys and the RTK key are cast to Integer or String, so a value of
                 * another type throws ClassCastException. Logging changes take effect only after
                 * initLogTarget runs. Any other name goes to the connection as value.toString(),
                 * and is dropped when there is no connection.
                 */
                public void setProperty(String name, Object value) throws Exception {
        if (name.equalsIgnoreCase(verbosityKey)) {
            this.verbosity = ((Integer)value).intValue();
        } else if (name.equalsIgnoreCase(logFileKey)) {
            this.logFile = (String)value;
        } else if (name.equalsIgnoreCase(logFormatKey)) {
            this.logFormat = ((Integer)value).intValue();
        } else if (name.equalsIgnoreCase(rtkKey)) {
            this.rtk = (String)value;
        } else if (this.connection != null) {
            this.connection.setProperty(name, value.toString());
        }

    }

    /**
     * Stops any existing connection, then asks the subclass factory for a new one for the current
     * product and protocol. A null result raises an error naming both.
     */
    public void connect() throws CastException {
        if (this.connection != null) {
            this.connection.stop();
        }

        ServerProvider factory = this.createFactory();
        this.connection = factory.create(this.product, this.protocol, this.eventLogger);
        if (this.connection == null) {
            throw ErrorFactory.create("", ErrorFactory.format("The {0} protocol is not supported in this version of {1}.", new Object[]{this.protocol, this.product}), new Object[0]);
        } else {
            this.connection.setEventSink(this.eventLogger);
        }
    }

    /**
     * Shuts down any running timer and forgets all recorded use times. A positive value schedules
     * IdleCheckTask at once and then every 5000 ms. Zero or a negative value leaves expiry off.
     */
    public void setIdleTimeout(int minutes) {
        this.idleTimeoutMinutes = minutes;
        if (this.idleTimer != null) {
            this.idleTimer.shutdown();
            this.idleTimer = null;
            this.lastUsed.clear();
        }

        if (minutes > 0) {
            this.idleTimer = new IdleTimer();
            this.idleTimer.schedule(new IdleCheckTask(this), 0L, 5000L);
        }

    }

                /**
                 * Creates a file log target only when ErrorContext.isEmpty reports that logFile is
                 * not empty; otherwise it clears the target.
                 */
                public void initLogTarget() {
                    if (!ErrorContext.isEmpty(this.logFile)) {
                        this.logTarget = new FileLogTarget(this.logFile, this.verbosity, this.logFormat);
                    } else {
                        this.logTarget = null;
                    }
    
                }

                /**
                 * Writes at level 2 with an empty source when a target exists, and always echoes
                 * the message to standard output.
                 */
                public void logInfo(String message) {
                    if (this.logTarget != null) {
                        this.logTarget.write(2, "", message);
                    }
    
                    System.out.println(message);
                }

                /**
                 * Formats the message only when args has entries. The code parameter is not used.
                 */
                public void logInfoWithArgs(String source, int code, String message, String[] args) {
                    String text = message;
                    if (args != null && args.length > 0) {
                        text = ErrorContext.format(message, args);
                    }
    
                    if (this.logTarget != null) {
                        this.logTarget.write(2, source, text);
                    }
    
                    System.out.println(text);
                }

                /**
                 * Same as logInfo but writes at level 0.
                 */
                public void logDebug(String message) {
                    if (this.logTarget != null) {
                        this.logTarget.write(0, "", message);
                    }
    
                    System.out.println(message);
                }

                public void logDebugWithArgs(String source, int code, String message, String[] args) {
                    String text = message;
                    if (args != null && args.length > 0) {
                        text = ErrorContext.format(message, args);
                    }
    
                    if (this.logTarget != null) {
                        this.logTarget.write(0, source, text);
                    }
    
                    System.out.println(text);
                }

    /**
     * Copies the keys while holding the lock, then checks each key on its own, so releaseKey runs
     * without the lock held. The entry is removed even when the release throws. An exception for
     * one key is swallowed so the remaining keys are still checked.
     */
    void expireIdle() {
        String[] keys;
        synchronized(this.lastUsed) {
            keys = new String[this.lastUsed.size()];
            Enumeration enumeration = this.lastUsed.keys();

            int count;
            // The loop header itself stores each key and advances count, so the body is empty.
            for(count = 0; enumeration.hasMoreElements(); keys[count++] = (String)enumeration.nextElement()) {
            }
        }

        for(int index = 0; index < keys.length; ++index) {
            try {
                String key = keys[index];
                boolean expired = false;
                synchronized(this.lastUsed) {
                    if (this.lastUsed.containsKey(key)) {
                        Date lastUse = this.lastUsed.get(key);
                        // Idle time is truncated to whole minutes and must exceed the timeout.
                        // With a timeout of 5, a key idle for 5 min 59 s stays and a key idle for
                        // 6 min expires.
                        if ((new Date().getTime() - lastUse.getTime()) / 1000L / 60L > (long)this.idleTimeoutMinutes) {
                            expired = true;
                        }
                    }
                }

                if (expired) {
                    try {
                        this.releaseKey(key);
                    } finally {
                        try {
                            synchronized(this.lastUsed) {
                                if (this.lastUsed.containsKey(key)) {
                                    this.lastUsed.remove(key);
                                }
                            }
                        } catch (Exception ignored) {
                        }

                    }
                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * The entry is dropped when remove is true, or when isActive says the key is inactive.
     * Otherwise its time is set to now. The connection is queried while the table lock is held.
     */
    public void touch(String key, boolean remove) {
        synchronized(this.lastUsed) {
            if (remove) {
                if (this.lastUsed.containsKey(key)) {
                    this.lastUsed.remove(key);
                }
            } else if (!this.isActive(key)) {
                if (this.lastUsed.containsKey(key)) {
                    this.lastUsed.remove(key);
                }
            } else {
                this.lastUsed.put(key, new Date());
            }
        }

    }

    /**
     * With no connection, every key counts as inactive, so touch drops it.
     */
    private boolean isActive(String key) {
        return this.connection != null ? this.connection.isActive(key) : false;
    }

    private void releaseKey(String key) throws Exception {
        if (this.connection != null) {
            this.connection.release(key);
        }

    }

    protected void setRawOption(String name, String value) throws Exception {
        if (this.connection != null) {
            this.connection.setRawOption(name, value);
        }

    }
}
