package speech.synthesis;

/**
 * Named thread whose running and paused flags are set from outside through the setters.
 */
public class SynthesisThread extends Thread {

  public volatile boolean running;
  public volatile boolean paused;

  public SynthesisThread(String name) {
    super(name);
  }

  public void setRunning(final boolean running) {
    this.running = running;
  }

  public boolean getRunning() {
    return running;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }
}
