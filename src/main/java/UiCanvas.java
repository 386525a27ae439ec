/*
 * Renders the game onto a fixed 240 by 320 off-screen buffer that paint copies to the screen.
 * While shakeTimer runs, the copy is shifted sideways; while paused is set, a full-screen notice
 * is drawn instead. Key and pointer events become single-bit masks in static fields: keyPressed
 * and keyReleased update keysHeld, and the caller runs latchKeys then clearPendingReleases once
 * per input poll to get the just-pressed edges that the isKey queries read. Text is drawn with the
 * device font, whose ink rows measureFont finds once, or from bitmap glyph sheets that loadGlyphs
 * reads from a resource. Sheet glyphs are turned into coloured, outlined or gradient images and
 * cached by a string key in one table shared by all instances.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiCanvas extends Canvas {
   public static UiCanvas instance;
   public static int tickCount = 0;
   public static int screenHeight = 0;
   public static int lineHeight;
   /**
    * Font.getFont(0, 0, 8) is the system face, plain style, small size; largeFont differs only in
    * using the large size (16).
    */
   public static final Font smallFont = Font.getFont(0, 0, 8);
   public static final Font largeFont = Font.getFont(0, 0, 16);
   private Image backBuffer;
   private Graphics backGraphics;
   /**
    * Evaluated when the class is first loaded, so GameMIDlet.instance must already be set by then
    * or Display.getDisplay gets null.
    */
   public static final boolean alphaSupported = Display.getDisplay(GameMIDlet.instance).numAlphaLevels() > 2;
   /**
    * Number of paints that still shake; paint decrements it and derives shakeOffset from its
    * parity.
    */
   public static int shakeTimer = 0;
   public static int shakeOffset = 0;
   /**
    * A single save slot written by pushClip, so a second pushClip before popClip overwrites the
    * first saved clip.
    */
   public static int savedClipX;
   public static int savedClipY;
   public static int savedClipWidth;
   public static int savedClipHeight;
   public static boolean keyLocked = false;
   private int panelWidth = 320;
   public static boolean paused = false;
   public static boolean connecting = false;
   private static int pollCount = 0;
   /**
    * keysHeld holds one bit per mapKeyCode mask for keys currently down; keysPressed holds the
    * bits that rose since the previous latch.
    */
   public static int keysHeld = 0;
   public static int keysPressed = 0;
   /**
    * keysPrevHeld is the keysHeld snapshot taken at the last latch; keysPendingRelease collects
    * releases of keys that were not yet latched.
    */
   private static int keysPrevHeld = 0;
   private static int keysPendingRelease = 0;
   int savedMenuX;
   int savedMenuRightX;
   int savedMenuBottom;
   int savedMenuWidth;
   int savedMenuHeight;
   int menuWidth = 50;
   int menuHeight = 30;
   int menuX = 0;
   /**
    * With the defaults above, menuRightX starts at 190 and menuBottomY at 290.
    */
   int menuRightX = 240 - this.menuWidth;
   int menuBottomY = 320 - this.menuHeight;
   /**
    * Left edges and shared top of the two 50 by 30 soft-button hit boxes tested by the pointer
    * handlers.
    */
   public static int leftButtonX = 0;
   public static int rightButtonX = 0;
   public static int buttonY = 0;
   /**
    * One counter shared by every mask passed to isKeyTapped, reset on a latched release or by
    * resetKeys.
    */
   public static int repeatCounter = 0;
   /**
    * Entries are x, y, width, height; for rightRect the x is measured in from the right edge,
    * giving a box from 196 to 236 across and 53 to 93 down.
    */
   public static final int[] leftRect = new int[]{3, 45, 40, 40};
   public static final int[] rightRect = new int[]{44, 53, 40, 40};
   public static long currentTick = 0L;
   public static int[] tick = new int[14];
   public static boolean[] usedFlags = new boolean[14];
   public static int[] seconds = new int[14];
   /**
    * Millisecond timestamp set by startKeyBlock; until it passes, confirm presses and the 256 mask
    * are ignored.
    */
   public static long blockUntil = 0L;
   /**
    * Anchors of Graphics: 20 is Graphics.TOP | Graphics.LEFT, 24 TOP | RIGHT, 36 BOTTOM | LEFT,
    * 6 VCENTER | LEFT, 40 BOTTOM | RIGHT, 10 VCENTER | RIGHT and 3 VCENTER | HCENTER.
    */
   public static byte anchorTopLeft = 20;
   public static byte anchorTopRight = 24;
   public static byte anchorBottomLeft = 36;
   public static byte anchorMiddleLeft = 6;
   public static byte anchorBottomRight = 40;
   public static byte anchorMiddleRight = 10;
   public static byte anchorCenter = 3;
   /**
    * 17 is Graphics.TOP | Graphics.HCENTER and 33 is BOTTOM | HCENTER.
    */
   public static byte anchorTopCenter = 17;
   public static byte anchorBottomCenter = 33;
   /**
    * Default ink rows 0 to 11, so 12 rows high, until measureFont replaces them with measured
    * values.
    */
   public static int glyphTop = 0;
   public static int glyphBottom = 11;
   public static int glyphHeight = glyphBottom - glyphTop + 1;
   public static int glyphWidth = smallFont.charWidth('哈');
   /**
    * Both written by measureFont: outlineColor gets the blank image's background pixel and
    * fillColor the last ink pixel found.
    */
   public static int outlineColor;
   public static int fillColor;
   /**
    * White; the '&' code in drawPlainText switches back to it.
    */
   int defaultColor = 16777215;
   int previousColor = 0;
   int currentColor = 0;
   /**
    * Parallel per-sheet arrays indexed by sheet number and reallocated on every loadGlyphs call;
    * glyphBitmaps stays null for sheets not requested.
    */
   private String[] sheetChars;
   public int[] glyphWidths;
   public int[] glyphHeights;
   private byte[][] glyphBitmaps;
   /**
    * Glyph images keyed by sheet, character, style, alpha and colours; it only grows until
    * clearGlyphCache empties it.
    */
   private static Hashtable imageCache = new Hashtable();
   public static int currentSheet = 0;

   /**
    * Fixes the screen at 240 by 320 and creates the back buffer that all drawing helpers using
    * getBackGraphics write to; lineHeight starts as the small font's height until measureFont
    * changes it.
    */
   public UiCanvas() {
      this.setFullScreenMode(true);
      screenHeight = 320;
      lineHeight = smallFont.getHeight();
      this.backBuffer = Image.createImage(240, 320);
      this.backGraphics = this.backBuffer.getGraphics();
      this.backGraphics.setFont(smallFont);
      instance = this;
   }

   public Graphics getBackGraphics() {
      return this.backGraphics;
   }

   /**
    * Only copies the back buffer; all game drawing has already happened there before repaint is
    * requested.
    */
   public void paint(Graphics g) {
      if (paused) {
         g.setFont(smallFont);
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         if (connecting) {
            g.drawString("正在连接...", 120, 160, anchorTopCenter);
         } else {
            g.drawString("游戏已暂停", 120, 160, anchorTopCenter);
            g.drawString("返回游戏", 240, 294, anchorTopRight);
         }

      } else {
         // Each paint uses up one shake step: with shakeTimer at 5 the copy goes to x = 3 (timer
         // now 4), then to x = -3 (timer 3), alternating until it reaches zero.
         if (shakeTimer > 0) {
            --shakeTimer;
            shakeOffset = (shakeTimer & 1) == 0 ? 3 : -3;
            g.drawImage(this.backBuffer, shakeOffset, 0, 0);
         } else {
            g.drawImage(this.backBuffer, 0, 0, 0);
         }

      }
   }

   /**
    * Saves the current clip into the single static slot and narrows drawing to the given
    * rectangle; pair each call with popClip before pushing again.
    */
   public static void pushClip(Graphics g, int x, int y, int width, int height) {
      savedClipX = g.getClipX();
      savedClipY = g.getClipY();
      savedClipWidth = g.getClipWidth();
      savedClipHeight = g.getClipHeight();
      g.setClip(x, y, width, height);
      g.clipRect(x, y, width, height);
   }

   public static void popClip(Graphics g) {
      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
      g.clipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   public void flushFrame() {
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Treats (ax, ay)-(aw, ah) and (bx, by)-(bw, bh) as inclusive corner pairs, so rectangles that
    * only share an edge still count as overlapping.
    */
   public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
      return ax <= bw && aw >= bx && ay <= bh && ah >= by;
   }

   /**
    * Packs the two flags as rotated * 2 + mirrored, giving 0 to 3.
    */
   public static int combineFlags(boolean rotated, boolean mirrored) {
      return rotated ? (mirrored ? 3 : 2) : (mirrored ? 1 : 0);
   }

   public void drawPixels(int[] rgba, int x, int y, int width, int height, boolean hasAlpha) {
      // The scan length is width, so rgba needs at least width * height entries. MicroEmulator's
      // drawRGB writes past the clip and throws past the buffer's edge, so the block is cut to the
      // clip first.
      Graphics g = this.backGraphics;
      // Example: x = -10 with the clip starting at 0 gives left = 0, so the source offset for the
      // top row is 10 and the first ten columns are skipped.
      int left = Math.max(x, g.getClipX());
      int top = Math.max(y, g.getClipY());
      int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
      int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
      if (right > left && bottom > top) {
         g.drawRGB(rgba, (top - y) * width + left - x, width, left, top, right - left, bottom - top, hasAlpha);
      }
   }

   protected void sizeChanged(int w, int h) {
   }

   public void drawImage(Image image, int transform, int x, int y, int anchor) {
      this.drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
   }

   /**
    * Shrinks the source size so it stays inside the image: a 64 pixel wide image with sx = 48 and
    * sw = 32 draws only 16 columns.
    */
   public void drawImageRegion(Image image, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
      if (sx + sw > image.getWidth()) {
         sw = image.getWidth() - sx;
      }

      if (sy + sh > image.getHeight()) {
         sh = image.getHeight() - sy;
      }

      this.backGraphics.drawRegion(image, sx, sy, sw, sh, transform, x, y, anchor);
   }

   /**
    * Pauses unless UiRenderer.keepRunningWhenHidden is set, stops audio, and repaints so the pause
    * screen is shown.
    */
   protected void hideNotify() {
      paused = true;
      if (UiRenderer.keepRunningWhenHidden) {
         paused = false;
      }

      GameUtil.stopAudio();
      this.repaint();
   }

   protected void showNotify() {
      GameUtil.playAudio(GameUtil.audioTrack, GameUtil.audioLoop);
   }

   /**
    * Clears every key bit and the repeat counter, so nothing carries over as held or just pressed
    * into the next latch.
    */
   public static void resetKeys() {
      pollCount = 0;
      keysHeld = 0;
      keysPressed = 0;
      keysPrevHeld = 0;
      keysPendingRelease = 0;
      repeatCounter = 0;
   }

   /**
    * Turns held bits into rising edges: with keysPrevHeld = 1 and keysHeld = 5, keysPressed
    * becomes 4. Only a key that was up at the previous latch counts, so holding a key reports it
    * once.
    */
   public static void latchKeys() {
      keysPressed = ~keysPrevHeld & keysHeld;
      keysPrevHeld = keysHeld;
      ++pollCount;
   }

   /**
    * Applies releases that keyReleased deferred. It must run after latchKeys so a press and
    * release that both fall between two latches is still reported once.
    */
   public static void clearPendingReleases() {
      keysHeld &= ~keysPendingRelease;
      keysPendingRelease = 0;
   }

   /**
    * Performs the same steps as latchKeys.
    */
   public static void latchKeysAgain() {
      keysPressed = ~keysPrevHeld & keysHeld;
      keysPrevHeld = keysHeld;
      ++pollCount;
   }

   /**
    * Performs the same steps as clearPendingReleases.
    */
   public static void clearPendingReleasesAgain() {
      keysHeld &= ~keysPendingRelease;
      keysPendingRelease = 0;
   }

   public void setDefaultMenu() {
      this.setMenuBounds(0, 0, 240, 320, 30, 15);
   }

   /**
    * Saves the current menu geometry into one slot, then widens the area by the padding and button
    * sizes. For setDefaultMenu, x = -10, width = 260, y = -10, height = 340, content 50 by 35,
    * giving menuWidth 52, menuHeight 37, menuX -11, menuRightX 199 and menuBottomY 294.
    */
   public void setMenuBounds(int x, int y, int width, int height, int contentWidth, int contentHeight) {
      int padding = 10;
      int btnWidth = 20;
      x -= padding;
      width += btnWidth;
      y -= padding;
      height += btnWidth;
      contentWidth += btnWidth;
      contentHeight += btnWidth;
      this.savedMenuX = this.menuX;
      this.savedMenuRightX = this.menuRightX;
      this.savedMenuBottom = this.menuBottomY;
      this.savedMenuWidth = this.menuWidth;
      this.savedMenuHeight = this.menuHeight;
      this.menuWidth = contentWidth + 2;
      this.menuHeight = contentHeight + 2;
      this.menuX = x - 1;
      this.menuRightX = x + width - this.menuWidth + 1;
      this.menuBottomY = y + height - contentHeight - 1;
   }

   /**
    * Restores the geometry saved by the most recent setMenuBounds; only one level is kept.
    */
   public void restoreMenuBounds() {
      this.menuWidth = this.savedMenuWidth;
      this.menuHeight = this.savedMenuHeight;
      this.menuX = this.savedMenuX;
      this.menuRightX = this.savedMenuRightX;
      this.menuBottomY = this.savedMenuBottom;
   }

   /**
    * A press on the left soft button or the bottom-left corner (0, 270)-(50, 320) is sent as key
    * code 6 (mask 4096), and on the right button or bottom-right corner as 7 (mask 8192). All key
    * state is then cleared, so only keyPressed's paused branch sees it.
    */
   protected void pointerPressed(int x, int y) {
      if (GameUtil.pointInRect(x, y, leftButtonX, buttonY, leftButtonX + 50, buttonY + 30) || GameUtil.pointInRect(x, y, 0, 270, 50, 320)) {
         this.keyPressed(6);
      } else if (GameUtil.pointInRect(x, y, rightButtonX, buttonY, rightButtonX + 50, buttonY + 30) || GameUtil.pointInRect(x, y, 190, 270, 240, 320)) {
         this.keyPressed(7);
      }

      resetKeys();
   }

   /**
    * Key state is cleared first and the synthetic press second, so its bit survives into the next
    * latchKeys as just pressed. No matching keyReleased is sent, so the bit stays held until
    * resetKeys or a real release clears it.
    */
   protected void pointerReleased(int x, int y) {
      resetKeys();
      if (!GameUtil.pointInRect(x, y, leftButtonX, buttonY, leftButtonX + 50, buttonY + 30) && !GameUtil.pointInRect(x, y, 0, 270, 50, 320)) {
         if (!GameUtil.pointInRect(x, y, rightButtonX, buttonY, rightButtonX + 50, buttonY + 30) && !GameUtil.pointInRect(x, y, 190, 270, 240, 320)) {
            // Top-left (0, 0)-(50, 30) sends KEY_NUM7 (mask 32), top-right (190, 0)-(240, 30)
            // KEY_NUM9 (mask 8), and the leftRect and rightRect boxes send KEY_NUM1 (mask 128) and
            // KEY_NUM3 (mask 2).
            if (GameUtil.pointInRect(x, y, 0, 0, 50, 30)) {
               this.keyPressed(KEY_NUM7);
            } else if (GameUtil.pointInRect(x, y, 240 - 50, 0, 240, 30)) {
               this.keyPressed(KEY_NUM9);
            } else if (GameUtil.pointInRect(x, y, leftRect[0], leftRect[1], leftRect[0] + leftRect[2], leftRect[1] + leftRect[3])) {
               this.keyPressed(KEY_NUM1);
            } else if (GameUtil.pointInRect(x, y, 240 - rightRect[0], rightRect[1], 240 - rightRect[0] + rightRect[2], rightRect[1] + rightRect[3])) {
               this.keyPressed(KEY_NUM3);
            }
         } else {
            this.keyPressed(7);
         }
      } else {
         this.keyPressed(6);
      }

   }

   /**
    * Only sets the held bit; the just-pressed edge appears at the next latchKeys.
    */
   protected void keyPressed(int keyCode) {
      int mask = mapKeyCode(keyCode);
      keysHeld |= mask;
      // Any key while paused clears all key state and calls GameUtil.playAudio with the stored
      // track and looping on, whether or not the key also unpauses.
      if (paused) {
         // while paused only the right soft key resumes the game
         if (mask != 4096) {
            if (mask == 8192) {
               paused = false;
               connecting = false;
            }
         }

         resetKeys();
         GameUtil.playAudio(GameUtil.audioTrack, true);
      }
   }

   /**
    * A key already seen by a latch is cleared at once. One pressed and released before any latch
    * is deferred: for a tap on mask 16, keysPrevHeld lacks 16, so the release waits, the next
    * latchKeys reports 16 as pressed, and clearPendingReleases then drops it.
    */
   protected void keyReleased(int keyCode) {
      int mask = mapKeyCode(keyCode);
      if ((keysPrevHeld & mask) != 0) {
         keysHeld &= ~mask;
         repeatCounter = 0;
      } else {
         keysPendingRelease |= mask;
      }

   }

   public static boolean isKeyHeld(int mask) {
      return (keysHeld & mask) != 0;
   }

   /**
    * Reads the edges from the last latch; only the exact mask 256 is also suppressed while the
    * startKeyBlock window is open.
    */
   public static boolean isKeyJustPressed(int mask) {
      return mask == 256 && System.currentTimeMillis() < blockUntil ? false : (keysPressed & mask) != 0;
   }

   /**
    * Gives an initial press followed by auto-repeat. The first call with the key held returns true
    * and sets the counter to 1. The next ten calls return false while counting to 11, whether or
    * not the key is still held. After that, every call returns true while the key is held.
    */
   public static boolean isKeyTapped(int mask) {
      if (repeatCounter == 0) {
         if ((keysHeld & mask) == 0) {
            return false;
         } else {
            ++repeatCounter;
            return true;
         }
      } else if (repeatCounter > 10) {
         return (keysHeld & mask) != 0;
      } else {
         ++repeatCounter;
         return false;
      }
   }

   /**
    * 16383 sets bits 0 to 13, which covers every mask mapKeyCode can return, so any mapped key
    * that was just pressed counts.
    */
   public static boolean isSelectPressed() {
      return isKeyJustPressed(16383);
   }

   private static int mapKeyCode(int keyCode) {
      // Negative codes are folded onto positive ones, so -6 and 6 give the same mask. Each result is
      // a single bit, and 0 means unmapped.
      if (keyCode < 0) {
         keyCode = -keyCode;
      }

      // Each direction or action bit is reached by a small code, a digit-key constant and one more
      // code. The soft keys 6 and 7 have only their own code, and 0 and 9 only a digit constant
      // and one extra code.
      switch(keyCode) {
      case 1:
      case KEY_NUM2:
      case 116:
         return 1;
      case 2:
      case KEY_NUM8:
      case 98:
         return 16;
      case 3:
      case KEY_NUM4:
      case 102:
         return 64;
      case 4:
      case KEY_NUM6:
      case 104:
         return 4;
      case 5:
      case KEY_NUM5:
      case 103:
         return 256;
      case 6:
         return 4096;
      case 7:
         return 8192;
      case KEY_NUM0:
      case 109:
         return 1024;
      case KEY_NUM1:
      case 114:
         return 128;
      case KEY_NUM3:
      case 121:
         return 2;
      case KEY_NUM7:
      case 118:
         return 32;
      case KEY_NUM9:
      case 110:
         return 8;
      default:
         return 0;
      }
   }

   public static boolean isCancelPressed() {
      return isKeyJustPressed(8192);
   }

   /**
    * Opens a one-second window during which isConfirmPressed and the 256 mask of isKeyJustPressed
    * return false.
    */
   public static void startKeyBlock() {
      blockUntil = System.currentTimeMillis() + 1000L;
   }

   /**
    * Unlike isKeyJustPressed, the block here covers both 4096 and 256.
    */
   public static boolean isConfirmPressed() {
      return System.currentTimeMillis() < blockUntil ? false : isKeyJustPressed(4096 | 256);
   }

   public static boolean isFirePressed() {
      return isKeyJustPressed(4096);
   }

   /**
    * Draws two sample characters in red on a blank 50 by 30 image and treats every pixel differing
    * from the top-left background pixel as ink. The first and last ink rows become glyphTop and
    * glyphBottom, which the font paths subtract so text lands with its first ink row at y.
    */
   public void measureFont(Font font) {
      int width = 50;
      int height = 30;
      int top = height;
      int bottom = 0;
      int[] pixels = new int[width * height];
      Image image = Image.createImage(width, height);
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      int background = pixels[0];
      outlineColor = background;
      Graphics graphics = image.getGraphics();
      graphics.setFont(font);
      graphics.setColor(16711680);
      // render sample text and find the first and last rows holding glyph pixels
      graphics.drawString("李明", 0, 0, 0);
      image.getRGB(pixels, 0, width, 0, 0, width, height);

      for(int i = 0; i < height; ++i) {
         for(int j = 0; j < width; ++j) {
            if (pixels[i * width + j] != background) {
               fillColor = pixels[i * width + j];
               if (i < top) {
                  top = i;
               }

               if (i > bottom) {
                  bottom = i;
               }
            }
         }
      }

      // No ink leaves top = 30 and bottom = 0, and a single ink row leaves them equal; both fall
      // back to rows 0 to 17, making glyphHeight 18.
      if (top >= bottom) {
         top = 0;
         bottom = 17;
      }

      glyphTop = top;
      glyphBottom = bottom;
      glyphHeight = glyphBottom - glyphTop + 1;
      lineHeight = glyphHeight;
      glyphWidth = font.charWidth('李');
   }

   /**
    * Places fixed-pitch cells: the run width is n cells plus n - 1 gaps, so 4 characters with sw =
    * 12 and spacing 1 give 13 * 4 - 1 = 51. Bit 8 (RIGHT) moves the start left by 51 and bit 1
    * (HCENTER) by 25.
    */
   public void drawText(Graphics g, String text, int x, int y, int anchor, boolean useSheet, boolean vertical, int spacing) {
      if (text == null || text.equals("")) {
         return;
      }

      int sw = useSheet ? this.glyphWidths[currentSheet] : glyphWidth;
      int dx = vertical ? 0 : sw + spacing;
      int dy = vertical ? sw + spacing : 0;
      int width = (sw + spacing) * text.length() - spacing;
      int height = useSheet ? this.glyphHeights[currentSheet] : glyphHeight;
      int startX = x;
      if ((anchor & 8) != 0) {
         startX = x - width;
      } else if ((anchor & 1) != 0) {
         startX = x - (width >> 1);
      }

      int startY;
      if (useSheet) {
         startY = y;
      } else {
         startY = y - glyphTop;
      }

      // Bit 32 (BOTTOM) lifts the start by the full glyph height and bit 2 (VCENTER) by half of
      // it.
      if ((anchor & 32) != 0) {
         startY -= height;
      } else if ((anchor & 2) != 0) {
         startY -= height >> 1;
      }

      // Each glyph gets anchor 0 because the whole run has already been aligned here.
      for(int i = 0; i < text.length(); ++i) {
         this.drawGlyph(g, text.charAt(i), startX + i * dx, startY + i * dy, 0, useSheet);
      }

   }

   /**
    * Aligns one character with the same anchor bits as drawText, measuring the font path with the
    * Graphics font's charWidth.
    */
   public void drawGlyph(Graphics g, char ch, int x, int y, int anchor, boolean useSheet) {
      int sw = useSheet ? this.glyphWidths[currentSheet] : g.getFont().charWidth(ch);
      int sh = useSheet ? this.glyphHeights[currentSheet] : glyphHeight;
      int startX = x;
      if ((anchor & 8) != 0) {
         startX = x - sw;
      } else if ((anchor & 1) != 0) {
         startX = x - (sw >> 1);
      }

      int startY;
      if (useSheet) {
         startY = y;
      } else {
         startY = y - glyphTop;
      }

      if ((anchor & 32) != 0) {
         startY -= sh;
      } else if ((anchor & 2) != 0) {
         startY -= sh >> 1;
      }

      // The sheet path draws through drawCharCurrentColor, which renders from sheet 0 in the
      // Graphics object's current colour.
      if (useSheet) {
         this.drawCharCurrentColor(g, ch, startX, startY, 0);
      } else {
         g.drawChar(ch, startX, startY, anchorTopLeft);
      }

   }

   public void drawStyledText(Graphics g, String text, int x, int y, int anchor, int[] glyphColors, boolean useSheet) {
      this.drawStyledTextFull(g, text, x, y, anchor, glyphColors, useSheet, false);
   }

   public void drawShadowText(Graphics g, String text, int x, int y, int anchor, int[] glyphColors) {
      this.drawStyledTextFull(g, text, x, y, anchor, glyphColors, true, true);
   }

   /**
    * Expects glyphColors[0] as the text colour and [1] and [2] as surrounding colours; the font
    * paths index them without length checks except the one below.
    */
   public void drawStyledTextFull(Graphics g, String text, int x, int y, int anchor, int[] glyphColors, boolean useSheet, boolean outline) {
      if (text == null || text.length() <= 0) {
         return;
      }

      if (useSheet) {
         this.drawTextWithSheet(g, text, x, y, anchor, glyphColors, outline);
         return;
      }

      // Diagonal neighbours use glyphColors[2] and orthogonal ones glyphColors[1], drawn before
      // the centre so the centre copy ends up on top; nine passes in all.
      if (outline) {
         g.setColor(glyphColors[2]);
         this.drawPlainText(g, text, x + 1, y + 1, anchor);
         this.drawPlainText(g, text, x - 1, y + 1, anchor);
         this.drawPlainText(g, text, x + 1, y - 1, anchor);
         this.drawPlainText(g, text, x - 1, y - 1, anchor);
         g.setColor(glyphColors[1]);
         this.drawPlainText(g, text, x - 1, y, anchor);
         this.drawPlainText(g, text, x + 1, y, anchor);
         this.drawPlainText(g, text, x, y + 1, anchor);
         this.drawPlainText(g, text, x, y - 1, anchor);
         g.setColor(glyphColors[0]);
         this.drawPlainText(g, text, x, y, anchor);
      } else {
         // A third colour adds a ring at distance 2: the loop makes 20 draws, covering the 5 by 5
         // border with its corners drawn twice.
         if (glyphColors.length >= 3) {
            g.setColor(glyphColors[2]);

            for(int offset = -2; offset <= 2; ++offset) {
               this.drawPlainText(g, text, x + offset, y - 2, anchor);
               this.drawPlainText(g, text, x + offset, y + 2, anchor);
               this.drawPlainText(g, text, x - 2, y + offset, anchor);
               this.drawPlainText(g, text, x + 2, y + offset, anchor);
            }
         }

         // The one-pixel ring in all eight directions is skipped when it would match the text
         // colour.
         if (glyphColors[0] != glyphColors[1]) {
            g.setColor(glyphColors[1]);
            this.drawPlainText(g, text, x + 1, y, anchor);
            this.drawPlainText(g, text, x - 1, y, anchor);
            this.drawPlainText(g, text, x, y + 1, anchor);
            this.drawPlainText(g, text, x, y - 1, anchor);
            this.drawPlainText(g, text, x - 1, y - 1, anchor);
            this.drawPlainText(g, text, x + 1, y - 1, anchor);
            this.drawPlainText(g, text, x - 1, y + 1, anchor);
            this.drawPlainText(g, text, x + 1, y + 1, anchor);
         }

         g.setColor(glyphColors[0]);
         this.drawPlainText(g, text, x, y, anchor);
      }

   }

   /**
    * Places text vertically centred in the box; the shift binds after the subtraction, so height
    * 30 and glyphHeight 12 give textY = y + 9. Text is left-aligned 5 pixels in unless centred,
    * which uses the box's horizontal middle.
    */
   public void drawLabel(Graphics g, String text, int x, int y, int width, int height, int color, boolean centered, boolean useSheet, int sheet) {
      if (text == null || text.equals("")) {
         return;
      }

      int textAnchor = 0;
      int textX = x + 5;
      int textY = y + (height - glyphHeight >> 1);
      if (useSheet) {
         textY = y + (height - this.glyphHeights[sheet] >> 1);
      }

      if (centered) {
         textAnchor = anchorTopCenter;
         textX = x + (width >> 1);
      }

      g.setColor(color);
      if (useSheet) {
         this.drawTextCenteredColored(g, text, textX, textY, textAnchor, color);
      } else {
         this.drawPlainText(g, text, textX, textY, textAnchor);
      }

   }

   public void drawTextStyled(Graphics g, String text, int x, int y, int anchor, int[] glyphColors) {
      this.drawStyledText(g, text, x, y, anchor, glyphColors, false);
   }

   /**
    * g.getColor has no alpha byte, so createGlyphImage makes it opaque before using it in the
    * cache key.
    */
   public void drawCharCurrentColor(Graphics g, char ch, int x, int y, int anchor) {
      this.drawGlyphImage(g, 0, ch, new int[]{g.getColor()}, 0, x, y, anchor);
   }

   /**
    * Aligns on the font's stringWidth of the raw text, colour codes included, but advances each
    * drawn character by smallFont.charWidth whatever font g holds.
    */
   public void drawPlainText(Graphics g, String text, int x, int y, int anchor) {
      int startX = x;
      if ((anchor & 8) != 0) {
         startX = x - g.getFont().stringWidth(text);
      } else if ((anchor & 1) != 0) {
         startX = x - (g.getFont().stringWidth(text) >> 1);
      }

      int startY = y - glyphTop;
      if ((anchor & 32) != 0) {
         startY -= glyphHeight;
      } else if ((anchor & 2) != 0) {
         startY -= glyphHeight >> 1;
      }

      for(int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         // Format is '#', two characters that are skipped, six hex digits; drawing resumes at
         // offset 9. A code cut short throws StringIndexOutOfBoundsException and non-hex digits
         // throw NumberFormatException. The colour set stays on g after the call returns.
         if (ch == '#') {
            // inline color code: hex digits at offsets 3..8 after '#'
            this.previousColor = this.currentColor;
            this.currentColor = Integer.parseInt(text.substring(i + 3, i + 9), 16);
            g.setColor(this.currentColor);
            i += 8;
         } else if (ch == '&') {
            // '&' restores the default color
            g.setColor(this.defaultColor);
         } else {
            g.drawChar(ch, startX, startY, anchorTopLeft);
            startX += smallFont.charWidth(ch);
         }
      }

   }

   public void drawColoredText(Graphics g, String text, int x, int y, int anchor, int color) {
      g.setColor(color);
      this.drawPlainText(g, text, x, y, anchor);
   }

   /**
    * Ring i is inset by i on each side, so three colours on a 100 wide frame give widths 100, 98
    * and 96; only the innermost can be filled.
    */
   public void drawNestedFrames(Graphics g, int x, int y, int w, int h, boolean solid, int[] colors) {
      for(int i = 0; i < colors.length; ++i) {
         this.drawFrame(g, x + i, y + i, w - i * 2, h - i * 2, i == colors.length - 1 ? solid : false, colors[i]);
      }

   }

   /**
    * drawRect covers width + 1 pixels, so w - 1 makes the outline exactly w by h like the filled
    * case.
    */
   public void drawFrame(Graphics g, int x, int y, int w, int h, boolean solid, int color) {
      g.setColor(color);
      if (solid) {
         g.fillRect(x, y, w, h);
      } else {
         g.drawRect(x, y, w - 1, h - 1);
      }

   }

   /**
    * Each straight edge stops bevel pixels short of the corners, and the four diagonals join the
    * cut ends; with bevel 0 it is a plain w by h outline.
    */
   public void drawBeveledBorder(Graphics g, int x, int y, int w, int h, int bevel, int color) {
      g.setColor(color);
      g.drawLine(x + bevel, y, x + w - bevel - 1, y);
      g.drawLine(x + bevel, y + h - 1, x + w - bevel - 1, y + h - 1);
      g.drawLine(x, y + bevel, x, y + h - bevel - 1);
      g.drawLine(x + w - 1, y + bevel, x + w - 1, y + h - bevel - 1);
      if (bevel > 0) {
         g.drawLine(x + bevel, y, x, y + bevel);
         g.drawLine(x + w - bevel - 1, y, x + w - 1, y + bevel);
         g.drawLine(x + bevel, y + h - 1, x, y + h - bevel - 1);
         g.drawLine(x + w - bevel - 1, y + h - 1, x + w - 1, y + h - bevel - 1);
      }

   }

   public void drawStackedFrames(Graphics g, int x, int y, int width, int height, int[] colors, boolean solid) {
      for(int i = colors.length - 1; i >= 0; --i) {
         // A value of 1 in colors means no ring at that depth. Rings are drawn from the innermost
         // out, and the fill uses the last entry's colour inside all of them.
         if (colors[i] != 1) {
            this.drawCorners(g, x + i, y + i, width - i * 2, height - i * 2, colors[i]);
         }
      }

      if (solid) {
         // The fill starts at inset colors.length, just inside the innermost ring.
         this.drawFrame(g, x + colors.length, y + colors.length, width - colors.length * 2, height - colors.length * 2, true, colors[colors.length - 1]);
      }

   }

   /**
    * Draws each edge one pixel short at both ends and fills the pixel diagonally inside each
    * corner, giving a rounded rectangle; w = 10 draws the top edge from x + 1 to x + 8.
    */
   public void drawCorners(Graphics g, int x, int y, int w, int h, int color) {
      g.setColor(color);
      int right = w - 1;
      int bottom = h - 1;
      g.drawLine(x + 1, y, x + right - 1, y);
      g.drawLine(x + right, y + 1, x + right, y + bottom - 1);
      g.drawLine(x + right - 1, y + bottom, x + 1, y + bottom);
      g.drawLine(x, y + bottom - 1, x, y + 1);
      g.drawLine(x + 1, y + 1, x + 1, y + 1);
      g.drawLine(x + w - 2, y + 1, x + w - 2, y + 1);
      g.drawLine(x + 1, y + h - 2, x + 1, y + h - 2);
      g.drawLine(x + w - 2, y + h - 2, x + w - 2, y + h - 2);
   }

   public void drawGlyphImage(Graphics g, int sheet, char ch, int[] colors, int style, int x, int y, int anchor) {
      Image glyph = this.getGlyphImage(sheet, ch, colors, style);
      if (glyph != null) {
         g.drawImage(glyph, x, y, anchor);
      }

   }

   public void drawTextCentered(Graphics g, String text, int x, int y, int anchor) {
      this.drawText(g, text, x, y, anchor, true, false, 1);
   }

   public void drawTextCenteredColored(Graphics g, String text, int x, int y, int anchor, int color) {
      g.setColor(color);
      this.drawText(g, text, x, y, anchor, true, false, 1);
   }

   public void drawTextWithSheet(Graphics g, String text, int x, int y, int anchor, int[] colors, boolean outline) {
      this.drawImageText(g, currentSheet, text, x, y, anchor, colors, false, outline);
   }

   /**
    * Cells are one pixel larger than the glyph image of the chosen style. Style 2 grows the glyph
    * by (n - 1) * 2, so 12 pixel glyphs with three colours make 16 pixel images in 17 pixel cells.
    * Style 3 grows by 2, giving the + 3.
    */
   public void drawImageText(Graphics g, int sheet, String text, int x, int y, int anchor, int[] colors, boolean vertical, boolean outline) {
      int cellW = this.glyphWidths[sheet] + colors.length * 2 - 1;
      int cellH = this.glyphHeights[sheet] + colors.length * 2 - 1;
      if (outline) {
         cellW = this.glyphWidths[sheet] + 3;
         cellH = this.glyphHeights[sheet] + 3;
      }

      this.drawImageTextAligned(g, sheet, cellW, cellH, text, x, y, anchor, colors, vertical, outline);
   }

   /**
    * Horizontal alignment uses the whole run of cells, but vertical alignment uses one cell even
    * when vertical stacks them downward.
    */
   public void drawImageTextAligned(Graphics g, int sheet, int cellW, int cellH, String text, int x, int y, int anchor, int[] colors, boolean vertical, boolean outline) {
      int offsetX = 0;
      int offsetY = 0;
      if ((anchor & 1) != 0) {
         offsetX -= text.length() * cellW >> 1;
      } else if ((anchor & 8) != 0) {
         offsetX -= text.length() * cellW;
      }

      if ((anchor & 2) != 0) {
         offsetY -= cellH >> 1;
      } else if ((anchor & 32) != 0) {
         offsetY -= cellH;
      }

      for(int idx = 0; idx < text.length(); ++idx) {
         Image glyph = this.getGlyphImage(sheet, text.charAt(idx), colors, outline ? 3 : 2);
         if (vertical) {
            g.drawImage(glyph, x + offsetX, y + offsetY + idx * cellH, 0);
         } else {
            g.drawImage(glyph, x + offsetX + idx * cellW, y + offsetY, 0);
         }
      }

   }

   /**
    * The resource holds a UTF header that is skipped, the sheet count, then per sheet a UTF string
    * of its characters, width, height, a byte count and that many bitmap bytes. Each call
    * reallocates all arrays, so bitmaps loaded earlier for other sheets are dropped. An
    * IOException ends reading silently with the arrays partly filled.
    */
   public void loadGlyphs(int[] sheets) {
      try {
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/ui.x6f"));
         stream.readUTF();
         int sheetCount = stream.readInt();
         this.sheetChars = new String[sheetCount];
         this.glyphWidths = new int[sheetCount];
         this.glyphHeights = new int[sheetCount];
         this.glyphBitmaps = new byte[sheetCount][];

         for(int sheet = 0; sheet < sheetCount; ++sheet) {
            this.sheetChars[sheet] = stream.readUTF();
            this.glyphWidths[sheet] = stream.readInt();
            this.glyphHeights[sheet] = stream.readInt();
            int dataLength = stream.readInt();
            // only the requested sheets keep their bitmap data
            if ((this.glyphBitmaps[sheet] == null || this.glyphBitmaps.length == 0) && GameUtil.contains(sheet, sheets)) {
               this.glyphBitmaps[sheet] = new byte[dataLength];
               stream.readFully(this.glyphBitmaps[sheet]);
            } else {
               stream.skipBytes(dataLength);
            }
         }

         stream.close();
      } catch (IOException e) {
      }

   }

   /**
    * Drops one sheet's bitmap but empties the whole image cache, so images of every sheet are
    * rebuilt on their next use.
    */
   public void clearGlyphCache(int sheet) {
      this.glyphBitmaps[sheet] = null;
      imageCache.clear();
      GameUtil.collectGarbage(200);
   }

   /**
    * Each glyph is height rows of bytesPerRow bytes, glyphs stored in the order of sheetChars.
    * Width 12 gives 2 bytes per row, so with height 12 the glyph at index 3 starts at byte 72.
    * Loading a missing sheet goes through loadGlyphs, which reallocates all sheet arrays. A
    * character absent from the sheet returns an empty array.
    */
   public int[] renderGlyph(int sheet, char ch, int color) {
      if (this.glyphBitmaps[sheet] == null || this.glyphBitmaps[sheet].length == 0) {
         this.loadGlyphSheet(sheet);
      }

      int width = this.glyphWidths[sheet];
      int height = this.glyphHeights[sheet];
      int bytesPerRow = width / 8 + (width % 8 == 0 ? 0 : 1);
      int charIndex = this.sheetChars[sheet].indexOf(ch);
      if (charIndex < 0) {
         return new int[0];
      } else {
         byte[] bits = new byte[bytesPerRow * height];

         for(int i = 0; i < bits.length; ++i) {
            bits[i] = this.glyphBitmaps[sheet][charIndex * bytesPerRow * height + i];
         }

         int[] pixels = new int[width * height];

         for(int row = 0; row < height; ++row) {
            for(int col = 0; col < width; ++col) {
               // Bit col % 8 of byte col / 8, least significant bit first; clear bits become 0,
               // which is fully transparent in an ARGB image.
               pixels[row * width + col] = (bits[row * bytesPerRow + col / 8] & 1 << col % 8) == 0 ? 0 : color;
            }
         }

         return pixels;
      }
   }

   public Image getGlyphImage(int sheet, char ch, int[] colors, int style) {
      return this.createGlyphImage(sheet, ch, colors, style, 100);
   }

   /**
    * Builds the cache key from the plain decimal and character forms of each part. On a miss it
    * renders the glyph in the requested style as ARGB pixels, makes an image with
    * ImageUtil.applyAlpha, and stores it.
    */
   public Image createGlyphImage(int sheet, char ch, int[] colors, int style, int alpha) {
      StringBuffer keyBuffer = new StringBuffer();
      keyBuffer.append(sheet);
      keyBuffer.append(ch);
      keyBuffer.append(style);
      keyBuffer.append(alpha);

      // colors without an alpha byte are made opaque
      for(int i = 0; i < colors.length; ++i) {
         // Writes back into the caller's array: a colour whose top byte is 0, such as 0xFF0000,
         // becomes 0xFFFF0000. Because every colour is then nonzero, a 0 pixel from renderGlyph
         // always means empty.
         colors[i] = colors[i] >> 24 == 0 ? colors[i] | -16777216 : colors[i];
         keyBuffer.append(colors[i]);
      }

      String key = keyBuffer.toString();
      if (imageCache.containsKey(key)) {
         return (Image)imageCache.get(key);
      } else {
         int width = this.glyphWidths[sheet];
         int height = this.glyphHeights[sheet];
         int[] pixels = null;
         switch(style) {
         case 0:
            pixels = this.renderGlyph(sheet, ch, colors[0]);
            break;
         // The last colour is blitted first at (0, 0) and colors[0] last at (n - 1, n - 1), so n
         // colours grow the image by n - 1 in each direction.
         case 1: {
            // layers shifted diagonally by one pixel each
            width += colors.length - 1;
            height += colors.length - 1;
            pixels = new int[width * height];
            int[][] layers = new int[colors.length][];

            for(int i = 0; i < layers.length; ++i) {
               layers[i] = this.renderGlyph(sheet, ch, colors[i]);
            }

            for(int i = 0; i < layers.length; ++i) {
               GameUtil.blitPixels(pixels, width, layers[layers.length - i - 1], this.glyphWidths[sheet], i, i, true);
            }
            break;
         }
         // Layer k is stamped at every offset in a (2k + 1) square starting at n - 1 - k. With
         // three colours, colors[2] covers offsets 0 to 4, colors[1] offsets 1 to 3, and colors[0]
         // sits once at 2, which is 35 blits.
         case 2: {
            // each outer color is stamped over a growing square around the glyph
            width += (colors.length - 1) * 2;
            height += (colors.length - 1) * 2;
            pixels = new int[width * height];
            int offset = 0;

            for(int layer = colors.length - 1; layer >= 0; --layer) {
               int[] layerPixels = this.renderGlyph(sheet, ch, colors[layer]);
               offset = colors.length - layer - 1;

               for(int dy = 0; dy < layer * 2 + 1; ++dy) {
                  for(int dx = 0; dx < layer * 2 + 1; ++dx) {
                     GameUtil.blitPixels(pixels, width, layerPixels, this.glyphWidths[sheet], offset + dx, offset + dy, true);
                  }
               }
            }
            break;
         }
         // Needs at least three colours; the image grows by 2 in each direction.
         case 3: {
            // corners in colors[2], edges in colors[1], center in colors[0]
            width += 2;
            height += 2;
            pixels = new int[width * height];
            int[] glyph = this.renderGlyph(sheet, ch, colors[2]);
            GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], 0, 0, true);
            GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], 0, 2, true);
            GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], 2, 0, true);
            GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], 2, 2, true);
            glyph = this.renderGlyph(sheet, ch, colors[1]);
            GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], 1, 0, true);
            GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], 0, 1, true);
            GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], 2, 1, true);
            GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], 1, 2, true);
            glyph = this.renderGlyph(sheet, ch, colors[0]);
            GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], 1, 1, true);
            break;
         }
         // The glyph is rendered in the last colour. With three or more colours it is first
         // stamped over a 3 by 3 square as an outline, and the text then moves in by one pixel.
         case 4:
         case 5: {
            int[] glyph = this.renderGlyph(sheet, ch, colors[colors.length - 1]);
            width += colors.length >= 3 ? 2 : 0;
            height += colors.length >= 3 ? 2 : 0;
            pixels = new int[width * height];
            byte offset = 0;
            if (colors.length >= 3) {
               for(int row = 0; row < 3; ++row) {
                  for(int col = 0; col < 3; ++col) {
                     GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], col + offset, row + offset, true);
                  }
               }

               ++offset;
            }

            // gradient from colors[0] to colors[1]: horizontal for style 4, vertical for style 5
            for(int col = 0; col < this.glyphWidths[sheet]; ++col) {
               for(int row = 0; row < this.glyphHeights[sheet]; ++row) {
                  int index = col + row * this.glyphWidths[sheet];
                  // Only ink pixels are recoloured, and after the outline stamps were taken, so
                  // the outline keeps the last colour.
                  if (glyph[index] != 0) {
                     if (style == 4) {
                        glyph[index] = GameUtil.gradientColor(col, this.glyphWidths[sheet], colors[0], colors[1]);
                     } else {
                        glyph[index] = GameUtil.gradientColor(row, this.glyphHeights[sheet], colors[0], colors[1]);
                     }
                  }
               }
            }

            GameUtil.blitPixels(pixels, width, glyph, this.glyphWidths[sheet], offset, offset, true);
            break;
         }
         default:
            break;
         }

         // An empty result, from a character missing in style 0, gives null and is not cached, so
         // later requests render it again.
         if (pixels.length == 0) {
            return null;
         } else {
            Image image = ImageUtil.applyAlpha(Image.createRGBImage(pixels, width, height, true), alpha);
            imageCache.put(key, image);
            return image;
         }
      }
   }

   public void loadGlyphSheet(int sheetIndex) {
      this.loadGlyphs(new int[]{sheetIndex});
   }
}
