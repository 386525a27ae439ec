import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator without a screen, then stops its frame loop so each test
 * drives frames itself through GameMIDlet.frame(), on a fresh stage.
 */
public class Emulator {
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
   private static boolean started = false;
   /**
    * The stage and world the game started on, before any test changed them.
    */
   public static int startStage;
   public static GameWorld startWorld;

   public static synchronized void start() throws Exception {
      if (!started) {
         System.setProperty("java.awt.headless", "true");
         Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
         for(int i = 0; i < 200 && UiCanvas.tickCount < 3; ++i) {
            Thread.sleep(50);
         }
         GameMIDlet.instance.running = false;
         Thread.sleep(300);
         startStage = Assets.stageIndex;
         startWorld = Assets.world;
         started = true;
      }
   }

   /**
    * The emulator with the party's state cleared and stage s loaded fresh, hero on the ground.
    */
   public static GameWorld stage(int s) throws Exception {
      start();
      UiCanvas.paused = false;
      GameEntity.phase = 0;
      Assets.flagBits = new int[Assets.STAGE_COUNT];
      Assets.inventory = new Inventory();
      Assets.coins = 0;
      Assets.stageCleared = new boolean[9];
      for(int i = 0; i < Assets.heroes.length; ++i) {
         Assets.heroes[i] = new Hero(i);
      }
      ActionHelper.pendingAction = null;
      GameWorld.pendingTalk = -1;
      UiCanvas.resetKeys();
      Assets.applyTileChange(s, -1, -1, -1);
      return Assets.world;
   }

   public static void frames(int n) {
      for(int i = 0; i < n; ++i) {
         GameMIDlet.frame();
      }
   }

   /**
    * Holds key code for n frames, then lets it go and runs one more frame.
    */
   public static void hold(int code, int n) {
      UiCanvas.instance.keyPressed(code);
      frames(n);
      UiCanvas.instance.keyReleased(code);
      frames(1);
   }

   /**
    * Presses key code for one frame.
    */
   public static void press(int code) {
      hold(code, 1);
   }

   /**
    * One frame while another thread keeps pressing the key codes in turn, for the screens that
    * frame opens and that run their own frames until a key.
    */
   public static void framePressing(final int... codes) throws Exception {
      final boolean[] stop = new boolean[1];
      Thread presser = new Thread() {
         public void run() {
            for(int i = 0; !stop[0]; ++i) {
               GameUtil.sleep(150);
               UiCanvas.instance.keyPressed(codes[i % codes.length]);
               GameUtil.sleep(150);
               UiCanvas.instance.keyReleased(codes[i % codes.length]);
            }
         }
      };
      presser.start();
      try {
         frames(1);
      } finally {
         stop[0] = true;
         presser.join();
         UiCanvas.resetKeys();
      }
   }

   /**
    * One frame with confirm pressed while the hero stands at (x, y); the screens it opens get
    * the key codes in turn, confirm when none are given.
    */
   public static void confirmAt(int x, int y, int... codes) throws Exception {
      place(Assets.world.hero, x, y);
      UiCanvas.instance.keyPressed(FIRE);
      framePressing(codes.length == 0 ? new int[]{FIRE} : codes);
   }

   /**
    * Puts e with its anchor at (x, y) on the ground, standing still.
    */
   public static void place(GameEntity e, int x, int y) {
      e.posX = e.prevX = x;
      e.posY = e.prevY = y;
      e.velX = e.velY = 0;
   }
}
