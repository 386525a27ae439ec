import javax.microedition.lcdui.Graphics;

/**
 * The stage's map: layers drawn in order, and the terrain grid that blocks and lifts walkers.
 * scrollX/scrollY is the world pixel at the top-left of the screen.
 */
public class TileMap {
   public int tileW;
   public int tileH;
   public int rows;
   public int cols;
   public int scrollX;
   public int scrollY;
   public int layerCount;
   public MapLayer[] layers;
   public TerrainGrid terrainGrid;

   /**
    * A picture layer (mode 0) is drawn at its offset; a tile layer (mode 1) draws the tiles that
    * fall on the screen.
    */
   public void drawLayer(Graphics g, int index) {
      MapLayer layer = this.layers[index];
      if (layer.mode == 0) {
         g.drawImage(layer.image, layer.offsetX - this.scrollX, layer.offsetY - this.scrollY, UiCanvas.anchorTopLeft);
         return;
      }
      int col0 = ArrayUtils.clamp(this.scrollX / this.tileW, 0, this.cols - 1);
      int row0 = ArrayUtils.clamp(this.scrollY / this.tileH, 0, this.rows - 1);
      int col1 = ArrayUtils.clamp((this.scrollX + 240) / this.tileW, 0, this.cols - 1);
      int row1 = ArrayUtils.clamp((this.scrollY + 320) / this.tileH, 0, this.rows - 1);
      for(int row = row0; row <= row1; ++row) {
         for(int col = col0; col <= col1; ++col) {
            short tile = layer.tiles[row * this.cols + col];
            if (tile != -1) {
               layer.drawTile(g, col * this.tileW - this.scrollX, row * this.tileH - this.scrollY, tile);
            }
         }
      }
   }
}
