import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Pixel, rectangle and audio helpers.
 */
public class GameUtil {
   // 背景音乐编号
   public static int audioTrack = 0;
   public static boolean audioLoop = true;
   static Player audioPlayer;

   /**
    * Right and bottom are edges, and edges count as inside.
    */
   public static boolean pointInRect(int x, int y, int left, int top, int right, int bottom) {
      return x >= left && x <= right && y >= top && y <= bottom;
   }

   public static boolean contains(int value, int[] values) {
      for(int i = 0; i < values.length; ++i) {
         if (values[i] == value) {
            return true;
         }
      }
      return false;
   }

   /**
    * Copies src (srcW wide) into dst (dstW wide) at (x, y); with skipClear, zero pixels of src
    * leave dst as it is. Pixels falling outside dst are dropped.
    */
   public static void blitPixels(int[] dst, int dstW, int[] src, int srcW, int x, int y, boolean skipClear) {
      if (src.length == 0) {
         return;
      }
      int srcH = src.length / srcW;
      int dstH = dst.length / dstW;
      for(int row = 0; row < srcH; ++row) {
         for(int col = 0; col < srcW; ++col) {
            int pixel = src[row * srcW + col];
            int dx = x + col;
            int dy = y + row;
            if ((!skipClear || pixel != 0) && dx >= 0 && dx < dstW && dy >= 0 && dy < dstH) {
               dst[dy * dstW + dx] = pixel;
            }
         }
      }
   }

   /**
    * Colour at pos of len steps from c0 to c1, channel by channel, alpha included.
    */
   public static int gradientColor(int pos, int len, int c0, int c1) {
      if (len <= 1) {
         return c0;
      }
      int result = 0;
      for(int shift = 0; shift < 32; shift += 8) {
         int a = c0 >>> shift & 255;
         int b = c1 >>> shift & 255;
         result |= (a + (b - a) * pos / (len - 1) & 255) << shift;
      }
      return result;
   }

   public static void collectGarbage(int millis) {
      System.gc();
      sleep(millis);
   }

   public static void sleep(long millis) {
      if (millis <= 0) {
         return;
      }
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   /**
    * Starts track m<track>.wav through MIDP's media API; a device without a player for it stays
    * silent.
    */
   public static void playAudio(int track, boolean loop) {
      stopAudio();
      try {
         InputStream in = GameUtil.class.getResourceAsStream("/m" + track + ".wav");
         audioPlayer = Manager.createPlayer(in, "audio/x-wav");
         audioPlayer.setLoopCount(loop ? -1 : 1);
         audioPlayer.start();
         audioTrack = track;
         audioLoop = loop;
      } catch (Throwable e) {
         audioPlayer = null;
      }
   }

   public static void stopAudio() {
      if (audioPlayer != null) {
         try {
            audioPlayer.close();
         } catch (Throwable e) {
         }
         audioPlayer = null;
      }
   }
}
