/**
 * One entry of ItemTable: an item, a card or a skill, with the values the panels show.
 * Rates are in hundredths of a percent.
 */
public class Item {
   public int id;
   public int kind;
   public String name;
   public String desc;
   public int count;
   public int quantity;
   public int iconIndex;
   public int attackMin;
   public int attackMax;
   public int hpBonus;
   public int qiBonus;
   public int defBonus;
   public int critRate;
   public int dodgeRate;
   public int hideStats;
   public int roleIndex;
   public int tier;
   public int requiredLevel;
   public int linkedSkill = -1;
   public int cost;
   public int costType = -1;
   public int qiRate;
   public int qiBase;
   public int rageRate;
   public int rageBase;
}
