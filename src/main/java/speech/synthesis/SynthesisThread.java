package speech.synthesis;

/**
 * Named thread with a stop flag, set from outside, and an active flag, set while its loop runs.
 */
public class SynthesisThread extends Thread {

  public volatile boolean stopped;
  public volatile boolean active;

  public SynthesisThread(String name) {
    super(name);
  }

  public void setStopped(final boolean stopped) {
    this.stopped = stopped;
  }

  public boolean isStopped() {
    return stopped;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
