import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Shared game state: the canvas and its back-buffer graphics, the current stage and world, the
 * party's inventory, the per-stage chest bits and the tables the menus read.
 */
public class Assets {
   public static UiCanvas ui;
   // 屏幕缓冲区的绘图对象
   public static Graphics graphics;
   public static GameWorld world;
   public static int stageIndex = 0;
   public static final int STAGE_COUNT = 2;
   /**
    * One int per stage; bit n is set once the n-th chest or item of that stage is taken.
    */
   public static int[] flagBits = new int[STAGE_COUNT];
   public static Inventory inventory = new Inventory();
   // 队伍成员，名字取自 UiRenderer.petNames
   public static Hero[] heroes;
   // 打开过的宝箱数
   public static int coins = 0;
   /**
    * Key items, 1-based from a chest's params[9] and 0-based from a mechanism's params[4].
    */
   public static int[] itemIds = {5, 6};
   // 剧情变量，敌人按 params[10..12] 判断是否出场
   public static int[] stats = new int[16];
   public static String dialogText = "";
   public static int talkIndex = -1;
   // 战斗背景
   public static String[] levelTable = {"/battle_bg0.png", "/battle_bg1.png"};
   public static int levelIndex = 0;
   // 升到下一级所需经验
   public static int[] levelExp = {0, 30, 80, 150, 250, 400, 600, 850, 1200, 9999};
   public static boolean[] roleUnlocked = {true, true, true};
   public static int[] roleProgress = {0, 0, 0};
   public static String[] descriptions = {""};
   // 修炼点（关卡选择）：九个点的花费、等级要求和加成
   public static boolean[] stageCleared = new boolean[9];
   public static int[] starCosts = {1, 1, 2, 2, 3, 3, 4, 4, 5};
   public static int[] levelRequirements = {1, 1, 2, 2, 3, 3, 4, 5, 6};
   public static int[] hpBonuses = {10, 15, 20, 25, 30, 35, 40, 45, 50};
   public static int[] qiBonuses = {5, 5, 10, 10, 15, 15, 20, 20, 25};
   public static int[] attackBonuses = {2, 3, 4, 5, 6, 7, 8, 9, 10};
   public static int[] defenseBonuses = {1, 2, 2, 3, 3, 4, 4, 5, 5};
   private static Hashtable images = new Hashtable();
   private static Player effectPlayer;

   public static void init(UiCanvas canvas) {
      ui = canvas;
      graphics = canvas.getBackGraphics();
      canvas.loadGlyphs(new int[]{0});
      heroes = new Hero[UiRenderer.petNames.length];
      for(int i = 0; i < heroes.length; ++i) {
         heroes[i] = new Hero(i);
      }
   }

   /**
    * Cached, so every caller of one name shares one image.
    */
   public static Image loadImage(String name) {
      Image image = (Image)images.get(name);
      if (image == null) {
         try {
            image = Image.createImage(name);
         } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
         }
         images.put(name, image);
      }
      return image;
   }

   /**
    * Loads stage as the current world and puts the hero at (x, y) facing animation anim; -1 keeps
    * the stage's own start and animation. Callers show it with world.refresh().
    */
   public static void applyTileChange(int stage, int x, int y, int anim) {
      stageIndex = stage;
      world = new GameWorld(stage);
      world.placeHero(x, y, anim);
   }

   /**
    * Plays sound n once; where the device has no player for it, nothing is heard.
    */
   public static void playEffect(int n) {
      try {
         if (effectPlayer != null) {
            effectPlayer.close();
         }
         InputStream in = Assets.class.getResourceAsStream("/s" + n + ".wav");
         effectPlayer = Manager.createPlayer(in, "audio/x-wav");
         effectPlayer.start();
      } catch (Throwable e) {
         effectPlayer = null;
      }
   }
}
