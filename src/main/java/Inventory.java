/**
 * The party's gold, cards and items. keys holds the item ids and values their counts, one slot
 * each.
 */
public class Inventory {
   /**
    * keys and values are parallel arrays whose length always equals slotCount, and each id holds
    * at most one slot because giveItem looks it up before adding.
    */
   public short[] keys = new short[0];
   public short[] values = new short[0];
   public int slotCount = 0;
   /**
    * Card counts are indexed directly by card id, so the array matches the card table's length.
    */
   public int[] cards = new int[ItemTable.cardNames.length];
   private int gold = 0;

   public int getGold() {
      return this.gold;
   }

   public void giveGold(int amount) {
      this.gold += amount;
   }

   public void giveCard(int id, int count) {
      this.cards[id] += count;
   }

   public void giveItem(int id, int count) {
      // An unknown id gets a new slot at the end: both arrays are copied into ones one longer, and
      // the new count starts at 0 before count is added.
      int slot = this.slotOf(id);
      if (slot < 0) {
         slot = this.slotCount++;
         short[] k = new short[this.slotCount];
         short[] v = new short[this.slotCount];
         System.arraycopy(this.keys, 0, k, 0, slot);
         System.arraycopy(this.values, 0, v, 0, slot);
         k[slot] = (short)id;
         this.keys = k;
         this.values = v;
      }
      // The sum is narrowed to short, so totals past 32767 wrap; a negative count can take a slot
      // to 0 or below, and refreshInventory then drops it.
      this.values[slot] = (short)(this.values[slot] + count);
   }

   /**
    * Category 1 counts items; any other category counts cards.
    */
   public int countItem(int category, int id) {
      if (category != 1) {
         return this.cards[id];
      }
      int slot = this.slotOf(id);
      return slot < 0 ? 0 : this.values[slot];
   }

   /**
    * Drops the slots whose count has run out.
    */
   public void refreshInventory() {
      // Compacts in place, keeping the surviving slots in order, then trims both arrays; counts
      // {2, 0, 5} leave {2, 5} and slotCount 2.
      int kept = 0;
      for(int i = 0; i < this.slotCount; ++i) {
         if (this.values[i] > 0) {
            this.keys[kept] = this.keys[i];
            this.values[kept++] = this.values[i];
         }
      }
      short[] k = new short[kept];
      short[] v = new short[kept];
      System.arraycopy(this.keys, 0, k, 0, kept);
      System.arraycopy(this.values, 0, v, 0, kept);
      this.keys = k;
      this.values = v;
      this.slotCount = kept;
   }

   private int slotOf(int id) {
      for(int i = 0; i < this.slotCount; ++i) {
         if (this.keys[i] == id) {
            return i;
         }
      }
      // Linear search; -1 means the id has no slot yet.
      return -1;
   }
}
