import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame images cut from one picture, and animations over them. Resource layout of /name.spr
 * (/name_index.spr for index > 0): UTF picture name; short image count, then per image x, y, w, h
 * in the picture and dx, dy from the anchor; short animation count, then per animation a short
 * frame count and that many frame words (image in bits 0-9, ticks in bits 10-15).
 */
public class SpriteSheet {
   public short[][] animations;
   /**
    * Per animation: leftEdges the largest x offset any frame reaches, rightEdges the smallest;
    * topEdges the largest y offset, bottomEdges the smallest.
    */
   public int[] leftEdges;
   public int[] rightEdges;
   public int[] topEdges;
   public int[] bottomEdges;
   public short[][] frames;
   public Image picture;

   /**
    * With shared set the picture comes from Assets' image cache; otherwise it is loaded for this
    * sheet alone.
    */
   public SpriteSheet(String name, int index, boolean shared) throws IOException {
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/" + name + (index > 0 ? "_" + index : "") + ".spr"));
      String pictureName = "/" + stream.readUTF();
      this.picture = shared ? Assets.loadImage(pictureName) : Image.createImage(pictureName);
      this.frames = new short[stream.readShort()][6];
      for(int i = 0; i < this.frames.length; ++i) {
         for(int j = 0; j < 6; ++j) {
            this.frames[i][j] = stream.readShort();
         }
      }
      int count = stream.readShort();
      this.animations = new short[count][];
      this.leftEdges = new int[count];
      this.rightEdges = new int[count];
      this.topEdges = new int[count];
      this.bottomEdges = new int[count];
      for(int a = 0; a < count; ++a) {
         this.animations[a] = new short[stream.readShort()];
         this.rightEdges[a] = this.bottomEdges[a] = Integer.MAX_VALUE;
         this.leftEdges[a] = this.topEdges[a] = Integer.MIN_VALUE;
         for(int f = 0; f < this.animations[a].length; ++f) {
            this.animations[a][f] = stream.readShort();
            short[] frame = this.frames[this.animations[a][f] & 1023];
            this.rightEdges[a] = Math.min(this.rightEdges[a], frame[4]);
            this.leftEdges[a] = Math.max(this.leftEdges[a], frame[4] + frame[2]);
            this.bottomEdges[a] = Math.min(this.bottomEdges[a], frame[5]);
            this.topEdges[a] = Math.max(this.topEdges[a], frame[5] + frame[3]);
         }
      }
      stream.close();
   }

   /**
    * Draws frame image at anchor (x, y); a flip mirrors the offset as well as the pixels.
    */
   public void paintFrame(Graphics g, int x, int y, boolean flipX, boolean flipY, int image) {
      if (this.picture == null || image < 0 || image >= this.frames.length) {
         return;
      }
      short[] f = this.frames[image];
      int left = flipX ? x - f[4] - f[2] : x + f[4];
      int top = flipY ? y - f[5] - f[3] : y + f[5];
      int transform = flipX ? (flipY ? 3 : 2) : (flipY ? 1 : 0);
      g.drawRegion(this.picture, f[0], f[1], f[2], f[3], transform, left, top, UiCanvas.anchorTopLeft);
   }

   public void release() {
      this.picture = null;
   }
}
