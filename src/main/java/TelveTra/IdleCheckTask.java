package TelveTra;

import java.util.TimerTask;

/**
 * Each run releases the connector's connections that have been idle too long.
 */
class IdleCheckTask extends TimerTask {
  private final AbstractConnector connector;

  public IdleCheckTask(AbstractConnector connector) {
    this.connector = connector;
  }

  @Override
  public void run() {
    // Each run of the timer calls this once; the interval is set where the task is scheduled.
    connector.expireIdle();
  }
}
