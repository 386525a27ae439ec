/*
 * Fades an image by scaling each pixel's alpha channel and building a new image with alpha from
 * the changed ARGB data.
 */
import javax.microedition.lcdui.Image;

/**
 * Image helpers.
 */
public class ImageUtil {
   /**
    * Scales every pixel's alpha to percent (0-100); 100 returns the image itself.
    */
   public static Image applyAlpha(Image image, int percent) {
      if (percent >= 100) {
         return image;
      }
      int w = image.getWidth();
      int h = image.getHeight();
      int[] pixels = new int[w * h];
      image.getRGB(pixels, 0, w, 0, 0, w, h);
      for(int i = 0; i < pixels.length; ++i) {
         // Integer division truncates, so alpha 255 at 50 percent gives 127; the colour bits are
         // kept by the mask below.
         int alpha = (pixels[i] >>> 24) * percent / 100;
         pixels[i] = alpha << 24 | pixels[i] & 16777215;
      }
      return Image.createRGBImage(pixels, w, h, true);
   }
}
