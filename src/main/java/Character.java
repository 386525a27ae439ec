/**
 * A fighter: a party hero or a monster. Rates are in hundredths of a percent.
 */
public class Character {
   public String name;
   public int hp;
   public int maxHp;
   public int mp;
   public int maxMp;
   public int rage;
   public int rageMax = 100;
   public int attack;
   public int attackMax;
   public int defence;
   public int critRate;
   public int dodgeRate;
   public int imageId;

   /**
    * Takes maxHp, maxMp, attack, attackMax, defence, critRate and dodgeRate from s[0..6], with hp
    * and mp full.
    */
   public void setStats(int[] s) {
      this.maxHp = this.hp = s[0];
      this.maxMp = this.mp = s[1];
      this.attack = s[2];
      this.attackMax = s[3];
      this.defence = s[4];
      this.critRate = s[5];
      this.dodgeRate = s[6];
   }

   /**
    * Damage this fighter deals to target: 0 when the target dodges, otherwise a roll from attack
    * to attackMax less the target's defence (at least 1), doubled on a critical hit.
    */
   public int damageTo(Character target) {
      if (ArrayUtils.randomRange(0, 9999) < target.dodgeRate) {
         return 0;
      }
      int damage = Math.max(1, ArrayUtils.randomRange(this.attack, this.attackMax) - target.defence);
      if (ArrayUtils.randomRange(0, 9999) < this.critRate) {
         damage *= 2;
      }
      return damage;
   }
}
