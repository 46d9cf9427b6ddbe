package com.hp.systinet.configuration.refresh.manager;

import com.hp.systinet.configuration.refresh.ConfigurationRefreshManager;
import com.hp.systinet.configuration.refresh.ConfigurationRefresherInvoker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.SchedulingAwareRunnable;

/**
 * Configuration refresh manager. Starts a thread that periodically polls for configuration changes.
 */
public class ConfigurationRefreshManagerImpl implements Runnable, SchedulingAwareRunnable, ConfigurationRefreshManager {
    private static final Log log = LogFactory.getLog(ConfigurationRefreshManagerImpl.class.getName());

    protected TaskExecutor taskExecutor;

    /**
     * These flags are static, so every instance in the class loader shares them, including the
     * enabled setting.
     */
    private static boolean enabled = false;

    /**
     * The period defines how often to scan for changes.
     */
    private long pollingIntervalMillis = 30 * 1000;

    private ConfigurationRefresherInvoker cfgRefresherInvoker;

    /**
     * If true the refresh thread is paused.
     */
    private static volatile boolean pauseScheduler = false;

    /**
     * Set to indicate the <code>run</code> method has been called and remains running (it can be paused).
     */
    private static volatile boolean hasBeenStarted = false;

    /**
     * Set to indicate the <code>run</code> method should stop and exit.
     */
    private static volatile boolean stopThread = false;

    /**
     * Stops configuration refreshing.
     */
    public void destroy() {
        if (log.isDebugEnabled()) {
            log.debug("ConfigurationRefreshManagerImpl.destroy");
        }
        stopRefreshing();
    }

    /**
     * Execute configuration refresh and return indication whether refresh was executed.
     * 
     * @return true if refresh was executed; false otherwise
     */
    private boolean executeRefresh() {
        cfgRefresherInvoker.refreshConfiguration();
        return true;
    }

    /**
     * Get polling interval in milliseconds.
     * 
     * @return pollingIntervalMillis polling interval in milliseconds
     */
    public long getPollingIntervalMillis() {
        return pollingIntervalMillis;
    }

    /**
     * Starts the manager if refreshing is enabled.
     */
    public void init() {
        if (log.isDebugEnabled()) {
            log.debug("ConfigurationRefreshManagerImpl.init");
        }
        // Without enabled, init starts nothing; startOrResumeManager can still be called directly.
        if (enabled) {
            startOrResumeManager();
            if (log.isDebugEnabled()) {
                log.debug("ConfigurationRefreshManagerImpl.running");
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("ConfigurationRefreshManagerImpl.initialized");
        }
    }

    public boolean isRunning() {
        return (hasBeenStarted && !pauseScheduler && !stopThread);
    }

    /**
     * Pause configuration refreshing, the scheduler thread will be paused until {@link #startOrResumeManager} method is called again.
     */
    public void pauseRefreshing() {
        if (log.isDebugEnabled()) {
            log.debug("pauseRefreshing()");
        }
        // Takes effect on the next loop pass. A running refresh and the current interval wait
        // finish first.
        pauseScheduler = true;
    }

    /**
     * Set polling interval in seconds.
     * 
     * @param pollingIntervalSeconds polling interval in seconds
     */
    public void setPollingIntervalSeconds(int pollingIntervalSeconds) {
        // Multiplied as int before widening, so 30 gives 30000. Values above 2147483 seconds
        // overflow.
        pollingIntervalMillis = pollingIntervalSeconds * 1000;
    }

    /**
     * Only the first call starts the thread; later calls clear the pause and wake it. stopThread
     * is never reset, so after stopRefreshing this cannot restart refreshing.
     */
    public void startOrResumeManager() {
        if (!isRunning()) {
            pauseScheduler = false;
            if (!hasBeenStarted) {
                hasBeenStarted = true;
                startRefreshing();
            } else {
                // notifyAll needs the monitor of this, the one run waits on.
                synchronized (this) {
                    notifyAll();
                }
            }
        }
    }

    /**
     * Start refreshing of configuration - start own separate thread.
     */
    public void startRefreshing() {
        taskExecutor.execute(this);
    }

    /**
     * Stop configuration refreshing.
     */
    public synchronized void stopRefreshing() {
        if (log.isDebugEnabled()) {
            log.debug("ConfigurationRefreshManagerImpl.stopRefreshing");
        }
        stopThread = true;
        // Wakes the thread from the pause or the interval wait so it exits at once. Being
        // synchronized, this blocks while a refresh is running.
        notifyAll();
    }

    /**
     * Enable refreshing. Optional.
     * 
     * @param enabledValue
     */
    public void setEnabled(boolean enabledValue) {
        ConfigurationRefreshManagerImpl.enabled = enabledValue;
    }

    /**
     * Sets the invoker used to refresh configuration.
     * 
     * @param refresherInvoker configuration refresh invoker
     */
    @Required
    public void setCfgRefresherInvoker(ConfigurationRefresherInvoker refresherInvoker) {
        this.cfgRefresherInvoker = refresherInvoker;
    }

    /**
     * Sets task executor that can run the task asynchronously.
     * 
     * @param taskExecutor task executor
     */
    @Required
    public void setTaskExecutor(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    /**
     * Marks the task as long-lived so the executor can give it its own thread instead of a pooled
     * one.
     */
    public boolean isLongLived() {
        return true;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        if (log.isDebugEnabled()) {
            log.debug("ConfigurationRefreshManagerImpl.run");
        }
        try {
            // The monitor is held for the whole loop and released only inside wait. Pause, resume
            // and stop therefore wait for a running refresh.
            synchronized (this) {
                while (!stopThread) {
                    try {
                        if (pauseScheduler) {
                            if (log.isDebugEnabled()) {
                                log.debug("ConfigurationRefreshManagerImpl.paused");
                            }
                            // A single wait: any wakeup ends the pause without rechecking
                            // pauseScheduler, and stop is checked right after.
                            wait();
                        }
                        if (stopThread) {
                            return;
                        }
                        executeRefresh();
                    } catch (InterruptedException e) {
                        // Interruption leaves the loop and ends the thread. Any other exception is
                        // logged, and polling continues after the interval.
                        throw e;
                    } catch (Exception e) {
                        log.error("ConfigurationRefreshManagerImpl.error ", e);
                    }
                    // Reached after failed refreshes too. A notifyAll cuts the interval short.
                    wait(pollingIntervalMillis);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt status for the executor that owns the thread.
            Thread.currentThread().interrupt();
        }
    }
}
