import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator without a screen, then stops its frame loop so each test
 * drives frames itself through GameMIDlet.frame().
 */
public class Emulator {
   private static boolean started = false;

   public static synchronized void start() throws Exception {
      if (started) {
         return;
      }
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
      for(int i = 0; i < 200 && UiCanvas.tickCount < 3; ++i) {
         Thread.sleep(50);
      }
      GameMIDlet.instance.running = false;
      Thread.sleep(300);
      started = true;
   }
}
