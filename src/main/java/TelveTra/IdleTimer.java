package TelveTra;

import java.util.Timer;

/**
 * The daemon timer that runs a connector's idle check.
 */
class IdleTimer extends Timer {

  public IdleTimer() {
    // A daemon thread, so the timer alone never keeps the JVM running.
    super("IdleTimer", true);
  }

  /** Stops the timer; a task that is running finishes. */
  public void shutdown() {
    cancel();
  }
}
