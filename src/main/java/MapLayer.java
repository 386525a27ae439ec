import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One map layer. Mode 0 is a picture placed at offsetX/offsetY; mode 1 is a grid of tiles (-1
 * empty) cut from image, row-major.
 */
public class MapLayer {
   public TileMap map;
   public short[] tiles = new short[0];
   public Image image;
   public int mode;
   public int offsetX;
   public int offsetY;

   public void drawTile(Graphics g, int x, int y, int tile) {
      int perRow = Math.max(1, this.image.getWidth() / this.map.tileW);
      g.drawRegion(this.image, tile % perRow * this.map.tileW, tile / perRow * this.map.tileH, this.map.tileW, this.map.tileH, 0, x, y, UiCanvas.anchorTopLeft);
   }
}
