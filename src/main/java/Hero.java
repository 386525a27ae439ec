/**
 * A party member, named from UiRenderer.petNames.
 */
public class Hero extends Character {
   /**
    * Per hero: maxHp, maxMp, attack, attackMax, defence, critRate, dodgeRate.
    */
   private static final int[][] baseStats = {
      {60, 30, 8, 12, 3, 1000, 500},
      {45, 50, 6, 10, 2, 500, 1500},
      {50, 40, 7, 11, 2, 800, 1000}};
   public int level = 1;
   public int stars = 2;
   public int expValue = 0;
   public boolean[] learned = new boolean[0];

   public Hero(int index) {
      this.name = UiRenderer.petNames[index];
      this.imageId = index;
      this.setStats(baseStats[index]);
   }

   /**
    * Adds experience and levels up while it reaches Assets.levelExp[level]; each level gives a
    * star and raises the hero's values.
    */
   public void gainExp(int amount) {
      this.expValue += amount;
      while(this.level < Assets.levelExp.length - 1 && this.expValue >= Assets.levelExp[this.level]) {
         ++this.level;
         ++this.stars;
         this.maxHp += 10;
         this.maxMp += 5;
         this.attack += 2;
         this.attackMax += 2;
         ++this.defence;
         this.hp = this.maxHp;
         this.mp = this.maxMp;
      }
   }

   /**
    * Items that form a set with item; this game has no sets.
    */
   public Item[] getPairedItems(Item item) {
      return new Item[0];
   }
}
