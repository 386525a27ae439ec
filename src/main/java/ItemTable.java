/**
 * The game's item and card tables: [id][0] is the name and [id][1] the description.
 */
public class ItemTable {
   public static final String[][] itemNames = {
      {"金创药", "恢复少许体魄"},
      {"回气丹", "恢复少许灵气"},
      {"青锋剑", "轻巧的长剑"},
      {"布衣", "普通的衣服"},
      {"草鞋", "走路轻快"},
      {"铜钥匙", "能打开上锁的宝箱"},
      {"石符", "能开启机关"}};
   /**
    * Per item: kind, icon, attackMin, attackMax, hpBonus, qiBonus, defBonus, critRate,
    * dodgeRate.
    */
   private static final int[][] itemStats = {
      {1, 0, 0, 0, 0, 0, 0, 0, 0},
      {1, 1, 0, 0, 0, 0, 0, 0, 0},
      {0, 2, 4, 8, 0, 0, 0, 500, 0},
      {0, 3, 0, 0, 20, 0, 3, 0, 0},
      {0, 4, 0, 0, 0, 0, 1, 0, 800},
      {3, 5, 0, 0, 0, 0, 0, 0, 0},
      {3, 6, 0, 0, 0, 0, 0, 0, 0}};
   public static final String[][] cardNames = {
      {"青龙卡", "东方之灵"},
      {"白虎卡", "西方之灵"},
      {"朱雀卡", "南方之灵"},
      {"玄武卡", "北方之灵"}};

   /**
    * Category 1 is the item table; any other category reads the card table.
    */
   public static Item lookup(int category, int id) {
      Item item = new Item();
      item.id = id;
      String[] names = category == 1 ? itemNames[id] : cardNames[id];
      item.name = names[0];
      item.desc = names[1];
      item.count = Assets.inventory.countItem(category, id);
      if (category == 1) {
         int[] stats = itemStats[id];
         item.kind = stats[0];
         item.iconIndex = stats[1];
         item.attackMin = stats[2];
         item.attackMax = stats[3];
         item.hpBonus = stats[4];
         item.qiBonus = stats[5];
         item.defBonus = stats[6];
         item.critRate = stats[7];
         item.dodgeRate = stats[8];
      }
      return item;
   }
}
