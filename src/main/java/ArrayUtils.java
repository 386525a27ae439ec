import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Number, random and text-layout helpers. Text widths are measured in UiCanvas.smallFont, the
 * font of the back buffer.
 */
public class ArrayUtils {
   private static Random random = new Random();

   public static int clamp(int value, int min, int max) {
      return value < min ? min : (value > max ? max : value);
   }

   /**
    * A random int from min to max, both included.
    */
   public static int randomRange(int min, int max) {
      if (max <= min) {
         return min;
      }
      return min + (random.nextInt() >>> 1) % (max - min + 1);
   }

   /**
    * A random int from 0 to n, both included.
    */
   public static int randomUpTo(int n) {
      return randomRange(0, n);
   }

   /**
    * Wraps value into [min, max): one past max comes back at min, one below min at max - 1.
    */
   public static int wrapValue(int value, int min, int max) {
      int span = max - min;
      if (span <= 0) {
         return min;
      }
      int offset = (value - min) % span;
      return min + (offset < 0 ? offset + span : offset);
   }

   public static int textWidth(String text) {
      return UiCanvas.smallFont.stringWidth(text);
   }

   public static int maxWidth(String[] texts) {
      int max = 0;
      for(int i = 0; i < texts.length; ++i) {
         max = Math.max(max, textWidth(texts[i]));
      }
      return max;
   }

   public static int digitCount(int value) {
      return String.valueOf(value).length();
   }

   /**
    * A width by height image of one ARGB colour; mode 0 keeps the alpha, any other mode makes it
    * opaque.
    */
   public static Image solidImage(int color, int mode, int width, int height) {
      int[] pixels = new int[width * height];
      for(int i = 0; i < pixels.length; ++i) {
         pixels[i] = mode == 0 ? color : color | -16777216;
      }
      return Image.createRGBImage(pixels, width, height, true);
   }

   public static String[] splitText(String text, char separator, int width) {
      return splitTextWrap(text, separator, width, true);
   }

   public static String[] wrapText(String text, int width) {
      return splitTextWrap(text, '|', width, true);
   }

   /**
    * Splits at separator, and with wrap set also breaks each part where it grows wider than
    * width. A '#' colour code (nine characters) and '&' take no width and stay with their text.
    */
   public static String[] splitTextWrap(String text, char separator, int width, boolean wrap) {
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();
      int lineWidth = 0;
      for(int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         if (ch == separator) {
            lines.addElement(line.toString());
            line = new StringBuffer();
            lineWidth = 0;
         } else if (ch == '#' && i + 9 <= text.length()) {
            line.append(text.substring(i, i + 9));
            i += 8;
         } else if (ch == '&') {
            line.append(ch);
         } else {
            int chWidth = UiCanvas.smallFont.charWidth(ch);
            if (wrap && lineWidth + chWidth > width && lineWidth > 0) {
               lines.addElement(line.toString());
               line = new StringBuffer();
               lineWidth = 0;
            }
            line.append(ch);
            lineWidth += chWidth;
         }
      }
      lines.addElement(line.toString());
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
