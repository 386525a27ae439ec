import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Start class: sets up the canvas and Assets, loads stage 0 and runs the frame loop until the
 * MIDlet is destroyed.
 */
public class GameMIDlet extends MIDlet implements Runnable {
   public static GameMIDlet instance;
   public static final int FRAME_MILLIS = 66;
   public boolean running = false;
   private Thread thread;

   public GameMIDlet() {
      // UiCanvas reads this while it loads.
      instance = this;
   }

   protected void startApp() {
      if (this.thread != null) {
         return;
      }
      UiCanvas canvas = new UiCanvas();
      Assets.init(canvas);
      Display.getDisplay(this).setCurrent(canvas);
      Assets.applyTileChange(0, -1, -1, -1);
      this.running = true;
      this.thread = new Thread(this);
      this.thread.start();
   }

   public void run() {
      while (this.running) {
         long start = System.currentTimeMillis();
         frame();
         GameUtil.sleep(FRAME_MILLIS - (System.currentTimeMillis() - start));
      }
   }

   /**
    * One frame: keys, the world (update then render) on the back buffer unless paused, then the
    * screen.
    */
   public static void frame() {
      UiCanvas.latchKeys();
      if (!UiCanvas.paused) {
         UiRenderer.drawPanel(Assets.graphics);
         ++UiCanvas.tickCount;
      }
      Assets.ui.flushFrame();
      UiCanvas.clearPendingReleases();
   }

   /**
    * A paused MIDlet pauses the game as a hidden canvas does; MicroEmulator pauses without
    * hiding the canvas.
    */
   protected void pauseApp() {
      UiCanvas.instance.hideNotify();
   }

   protected void destroyApp(boolean unconditional) {
      this.running = false;
      GameUtil.stopAudio();
   }
}
