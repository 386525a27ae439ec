/**
 * One cell a tile, row-major. 0 blocks everyone; 8 is ground of terrain 0 (it blocks terrain 2)
 * and 9 ground of terrain 2 (it blocks terrain 0); 4-7 set a walker's terrain to (cell - 4) * 2;
 * -1 is open with no ground to land on.
 */
public class TerrainGrid {
   public byte[] cells;
}
