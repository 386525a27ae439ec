import javax.microedition.lcdui.Graphics;

/**
 * A turn-based fight of the party against one enemy group, run in its own frames. On the
 * party's turn the player picks a target with left/right and attacks with confirm; then every
 * standing monster strikes a random standing hero.
 */
public class ActionHelper {
   /**
    * The fight in progress, or null; stage events wait while it is set.
    */
   public static Object pendingAction;
   /**
    * Result of the last fight: 1 won, 2 lost, 3 fled.
    */
   public static int mode;
   /**
    * Monster ids of each enemy group.
    */
   public static final short[][] groups = {{0}, {0, 1}, {2, 2}};
   public static final String[] monsterNames = {"山贼", "野狼", "石魔"};
   /**
    * Per monster: maxHp, maxMp, attack, attackMax, defence, critRate, dodgeRate, exp, gold.
    */
   private static final int[][] monsterStats = {
      {20, 0, 4, 7, 1, 500, 500, 12, 15},
      {14, 0, 5, 8, 0, 1000, 1500, 10, 8},
      {300, 0, 40, 60, 20, 1000, 0, 100, 100}};
   public Hero[] party;
   public Npc[] monsters;
   public int actor;
   public int target;
   private String message = "";
   private boolean canFlee;

   /**
    * Fights enemy group; first 1 lets the party strike first, and flee other than 0 lets cancel
    * run away. Returns 1 won, 2 lost (the party wakes with full hp), 3 fled.
    */
   public int resolve(int group, int first, int flee) {
      pendingAction = this;
      this.canFlee = flee != 0;
      this.party = Assets.heroes;
      this.monsters = new Npc[groups[group].length];
      for(int i = 0; i < this.monsters.length; ++i) {
         int id = groups[group][i];
         int[] s = monsterStats[id];
         Npc m = new Npc();
         m.name = monsterNames[id];
         m.imageId = id;
         m.setStats(s);
         m.exp = s[7];
         m.gold = s[8];
         this.monsters[i] = m;
      }
      for(int i = 0; i < this.party.length; ++i) {
         this.party[i].hp = Math.max(1, this.party[i].hp);
      }
      this.actor = 0;
      this.target = 0;
      if (first == 0) {
         this.monstersStrike();
      }
      UiCanvas.resetKeys();
      int result = 0;
      while(result == 0) {
         this.draw(Assets.graphics);
         GameUi.nextFrame();
         result = this.step();
      }
      if (result == 1) {
         int exp = 0;
         int gold = 0;
         for(int i = 0; i < this.monsters.length; ++i) {
            exp += this.monsters[i].exp;
            gold += this.monsters[i].gold;
         }
         Assets.inventory.giveGold(gold);
         for(int i = 0; i < this.party.length; ++i) {
            if (this.party[i].hp > 0) {
               this.party[i].gainExp(exp);
            }
         }
         GameUi.showMessageBox(Assets.graphics, "战斗胜利|经验 #1" + exp + "#0|金钱 #1" + gold + "#0", -1, 0);
      } else if (result == 2) {
         for(int i = 0; i < this.party.length; ++i) {
            this.party[i].hp = this.party[i].maxHp;
         }
         GameUi.showMessageBox(Assets.graphics, "战斗失败", -1, 0);
      }
      mode = result;
      pendingAction = null;
      return result;
   }

   /**
    * Reads this frame's keys and plays a turn on confirm; returns the result once the fight is
    * over, else 0.
    */
   public int step() {
      if (UiCanvas.isKeyJustPressed(64) || UiCanvas.isKeyJustPressed(4)) {
         int dir = UiCanvas.isKeyJustPressed(4) ? 1 : this.monsters.length - 1;
         do {
            this.target = (this.target + dir) % this.monsters.length;
         } while(this.monsters[this.target].hp <= 0);
      } else if (UiCanvas.isConfirmPressed()) {
         Hero hero = this.party[this.actor];
         Npc m = this.monsters[this.target];
         int damage = hero.damageTo(m);
         m.hp = Math.max(0, m.hp - damage);
         this.message = hero.name + (damage > 0 ? "攻击" + m.name + " " + damage : "未能击中" + m.name);
         if (standing(this.monsters) < 0) {
            return 1;
         }
         if (m.hp <= 0) {
            this.target = standing(this.monsters);
         }
         this.monstersStrike();
         if (standing(this.party) < 0) {
            return 2;
         }
         do {
            this.actor = (this.actor + 1) % this.party.length;
         } while(this.party[this.actor].hp <= 0);
      } else if (UiCanvas.isCancelPressed() && this.canFlee) {
         return 3;
      }
      return 0;
   }

   private void monstersStrike() {
      for(int i = 0; i < this.monsters.length; ++i) {
         if (this.monsters[i].hp > 0) {
            int victim = standing(this.party);
            if (victim < 0) {
               return;
            }
            int pick = ArrayUtils.randomRange(0, this.party.length - 1);
            if (this.party[pick].hp > 0) {
               victim = pick;
            }
            this.party[victim].hp = Math.max(0, this.party[victim].hp - this.monsters[i].damageTo(this.party[victim]));
         }
      }
   }

   /**
    * Index of the first fighter still standing, or -1.
    */
   private static int standing(Character[] side) {
      for(int i = 0; i < side.length; ++i) {
         if (side[i].hp > 0) {
            return i;
         }
      }
      return -1;
   }

   private void draw(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.drawImage(Assets.loadImage(Assets.levelTable[Assets.levelIndex]), 0, 0, UiCanvas.anchorTopLeft);
      for(int i = 0; i < this.monsters.length; ++i) {
         Npc m = this.monsters[i];
         if (m.hp > 0) {
            int x = 120 + (i * 2 - this.monsters.length + 1) * 40;
            g.setColor(i == this.target ? 16711680 : 8388608);
            g.fillRect(x - 16, 100, 32, 48);
            Assets.ui.drawColoredText(g, m.name, x, 152, UiCanvas.anchorTopCenter, 16777215);
         }
      }
      Assets.ui.drawColoredText(g, this.message, 120, 60, UiCanvas.anchorTopCenter, 16776960);
      UiRenderer.drawRoleCards(g, this.party, this.actor);
      UiRenderer.drawMonsterCard(g, this.monsters[this.target]);
   }
}
