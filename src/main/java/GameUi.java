import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screens that run their own frames over the map: message boxes, toasts, the banner, the
 * loading screen, the transfer list, the party menu and the level select.
 */
public class GameUi {
   public static int slideOffset = 0;
   public static int panelOffset = UiRenderer.panelX;
   public static int panelWidth = UiRenderer.panelWidth;
   public static int bottomBarHeight = 80;
   /**
    * Volume, translucency (1 on) and vibration (1 on).
    */
   public static int[] savedSettings = {5, 0, 1};
   public static boolean needsMenuReset = false;
   public static GameEntity iconSprite;
   public static GameEntity ziSprite;
   public static GameEntity[] slotSprites;
   public static Image luckImage;
   private static final String[] markColors = {"FFFF00", "FF6060", "60FF60", "60C0FF"};

   /**
    * One frame of a screen that draws for itself: the back buffer goes to the screen and the
    * keys are read again.
    */
   public static void nextFrame() {
      Assets.ui.flushFrame();
      UiCanvas.clearPendingReleases();
      GameUtil.sleep(GameMIDlet.FRAME_MILLIS);
      UiCanvas.latchKeys();
   }

   /**
    * Turns '#1'..'#9' into drawPlainText colour codes and '#0' into '&', the default colour.
    */
   public static String markup(String text) {
      StringBuffer out = new StringBuffer();
      for(int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         if (ch == '#' && i + 1 < text.length() && text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '9') {
            int mark = text.charAt(++i) - '0';
            out.append(mark == 0 ? "&" : "#00" + markColors[(mark - 1) % markColors.length]);
         } else {
            out.append(ch);
         }
      }
      return out.toString();
   }

   /**
    * A box over the map for frames frames, or until confirm when frames is -1; confirm also
    * closes it early. button is the buttonLabels index shown at the left soft key, -1 for none.
    * '|' starts a new line.
    */
   public static void showMessageBox(Graphics g, String text, int frames, int button) {
      String[] lines = ArrayUtils.splitText(markup(text), '|', 180);
      int lineH = UiCanvas.lineHeight + 4;
      int boxH = lines.length * lineH + 24;
      UiCanvas.resetKeys();
      for(int tick = 0; frames < 0 || tick < frames; ++tick) {
         Assets.world.paint(g, false);
         UiRenderer.drawCardBox(g, 20, (320 - boxH) / 2, 200, boxH, 0);
         for(int i = 0; i < lines.length; ++i) {
            Assets.ui.drawColoredText(g, lines[i], 120, (320 - boxH) / 2 + 12 + i * lineH, UiCanvas.anchorTopCenter, 16777215);
         }
         UiRenderer.drawChoicePair(g, (byte)button, (byte)-1);
         nextFrame();
         if (UiCanvas.isConfirmPressed()) {
            break;
         }
      }
      UiCanvas.resetKeys();
   }

   /**
    * A one-line notice at the top of the screen for about a second.
    */
   public static void showToast(String text) {
      Graphics g = Assets.graphics;
      int w = ArrayUtils.textWidth(text) + 20;
      for(int tick = 0; tick < 15; ++tick) {
         Assets.world.paint(g, false);
         UiRenderer.drawSpeechPanel(g, 120 - w / 2, 40, w, UiCanvas.lineHeight + 12, 0, true);
         Assets.ui.drawColoredText(g, text, 120, 46, UiCanvas.anchorTopCenter, 16777215);
         nextFrame();
      }
   }

   /**
    * The stage title on the banner for frames frames.
    */
   public static void drawBanner(Graphics g, String title, int frames) {
      for(int tick = 0; tick < frames; ++tick) {
         Assets.world.paint(g, false);
         UiRenderer.drawBanner(g, title);
         nextFrame();
      }
   }

   /**
    * A loading bar that fills over steps frames.
    */
   public static void drawLoading(int steps) {
      Graphics g = Assets.graphics;
      for(int step = 1; step <= steps; ++step) {
         g.setClip(0, 0, 240, 320);
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         Assets.ui.drawColoredText(g, "载入中", 120, 140, UiCanvas.anchorTopCenter, 16777215);
         UiRenderer.drawBar(g, (byte)0, step, steps, 40, 170, 160, 0);
         nextFrame();
      }
   }

   /**
    * The places the stage offers; up/down choose, confirm travels there, cancel closes.
    */
   public static void runTransferMenu() {
      GameWorld world = Assets.world;
      int selected = 0;
      UiCanvas.resetKeys();
      while(true) {
         world.paint(Assets.graphics, false);
         UiRenderer.drawRoleListPanel(Assets.graphics, selected, world.title, world.placeNames, world, false);
         UiRenderer.drawChoicePair(Assets.graphics, (byte)0, (byte)1);
         nextFrame();
         selected = moveSelection(selected, world.placeNames.length);
         if (UiCanvas.isConfirmPressed()) {
            short[] place = world.places[selected];
            Assets.applyTileChange(place[0], place[1], place[2], place[3]);
            Assets.world.refresh();
            Assets.world.closeMenu();
            return;
         }
         if (UiCanvas.isCancelPressed()) {
            world.closeMenu();
            return;
         }
      }
   }

   /**
    * Up and down step through count entries, wrapping at the ends.
    */
   private static int moveSelection(int selected, int count) {
      if (UiCanvas.isKeyJustPressed(1)) {
         return (selected + count - 1) % count;
      }
      if (UiCanvas.isKeyJustPressed(16)) {
         return (selected + 1) % count;
      }
      return selected;
   }

   /**
    * The map with the dark overlay that menus open over, unless translucency is on.
    */
   private static void drawMenuBackdrop(Graphics g) {
      Assets.world.paint(g, false);
      if (savedSettings[1] == 0) {
         UiRenderer.fillPatternRect(g, 0, 0, 240, 320, -2147483648);
      }
   }

   /**
    * The party's names; confirm shows the chosen hero's values, cancel steps back and closes.
    */
   public static void runRoleListScreen() {
      Graphics g = Assets.graphics;
      String[] names = new String[Assets.heroes.length];
      for(int i = 0; i < names.length; ++i) {
         names[i] = Assets.heroes[i].name;
      }
      int selected = 0;
      boolean detail = false;
      UiCanvas.resetKeys();
      while(true) {
         if (detail) {
            UiRenderer.drawRoleDetailPanel(g, Assets.heroes[selected], statLines(Assets.heroes[selected]), false, true);
         } else {
            UiRenderer.drawRoleListPanel(g, selected, "", names, Assets.world, false);
         }
         nextFrame();
         if (detail) {
            if (UiCanvas.isConfirmPressed() || UiCanvas.isCancelPressed()) {
               detail = false;
               drawMenuBackdrop(g);
            }
         } else if (UiCanvas.isConfirmPressed()) {
            detail = true;
            drawMenuBackdrop(g);
         } else if (UiCanvas.isCancelPressed()) {
            Assets.world.closeMenu();
            return;
         } else {
            selected = moveSelection(selected, names.length);
         }
      }
   }

   /**
    * The nine lines of drawRoleDetailPanel: low and high attack, hp, qi, defence, crit, hit,
    * dodge and resistance; "0" lines are left out.
    */
   public static String[] statLines(Hero hero) {
      return new String[]{"" + hero.attack, "" + hero.attackMax, hero.hp + "/" + hero.maxHp, hero.mp + "/" + hero.maxMp, "" + hero.defence, hero.critRate / 100 + "%", "0", hero.dodgeRate / 100 + "%", "0"};
   }

   /**
    * The nine training points of the party leader: direction keys choose, confirm clears a point
    * the leader can pay for, cancel closes.
    */
   public static void runLevelSelect() {
      Graphics g = Assets.graphics;
      Hero leader = Assets.heroes[0];
      if (slotSprites == null) {
         luckImage = Assets.loadImage("/ui_xiulian.png");
         ziSprite = new GameEntity("zi", 0, true);
         ziSprite.setAnimation(0, true);
         slotSprites = new GameEntity[9];
         for(int i = 0; i < 9; ++i) {
            slotSprites[i] = new GameEntity("dian", 0, true);
            slotSprites[i].posX = 115 + (i % 3 - 1) * 44 + slideOffset;
            slotSprites[i].posY = 153 + (i / 3 - 1) * 32;
         }
      }
      int index = 0;
      UiCanvas.resetKeys();
      while(true) {
         for(int i = 0; i < 9; ++i) {
            slotSprites[i].setAnimation((Assets.stageCleared[i] ? 1 : 0) + (i == index ? 2 : 0), false);
         }
         Assets.world.paint(g, false);
         UiRenderer.drawRoleSelectBox(g, index, leader.stars);
         nextFrame();
         if (UiCanvas.isKeyJustPressed(64)) {
            index = (index + 8) % 9;
         } else if (UiCanvas.isKeyJustPressed(4)) {
            index = (index + 1) % 9;
         } else if (UiCanvas.isKeyJustPressed(1)) {
            index = (index + 6) % 9;
         } else if (UiCanvas.isKeyJustPressed(16)) {
            index = (index + 3) % 9;
         } else if (UiCanvas.isConfirmPressed()) {
            String why = trainPoint(leader, index);
            if (why != null) {
               showMessageBox(g, why, 20, -1);
            }
         } else if (UiCanvas.isCancelPressed()) {
            Assets.world.closeMenu();
            return;
         }
      }
   }

   /**
    * Clears point index for hero, taking its stars and adding its bonuses; returns why it can't,
    * or null.
    */
   public static String trainPoint(Hero hero, int index) {
      if (Assets.stageCleared[index]) {
         return "已经打通了";
      }
      if (hero.level < Assets.levelRequirements[index]) {
         return "需要等级#1" + Assets.levelRequirements[index] + "#0";
      }
      if (hero.stars < Assets.starCosts[index]) {
         return "星蕴不足，需要#1" + Assets.starCosts[index] + "#0个";
      }
      Assets.stageCleared[index] = true;
      hero.stars -= Assets.starCosts[index];
      hero.maxHp += Assets.hpBonuses[index];
      hero.hp += Assets.hpBonuses[index];
      hero.maxMp += Assets.qiBonuses[index];
      hero.mp += Assets.qiBonuses[index];
      hero.attack += Assets.attackBonuses[index];
      hero.attackMax += Assets.attackBonuses[index];
      hero.defence += Assets.defenseBonuses[index];
      return null;
   }
}
