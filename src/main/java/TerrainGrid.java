/**
 * One cell a tile, row-major. 0 blocks everyone, 9 blocks terrain 0 and 8 blocks terrain 2; 4-7
 * set a walker's terrain to (cell - 4) * 2; -1 is open.
 */
public class TerrainGrid {
   public byte[] cells;
}
