/*
 * Drives the game in the emulator to check fights on stage 0. It covers an enemy's chase and hide
 * behaviour frame by frame, the outcome of won and lost fights started by confirming at a spot,
 * and the damage and levelling rules of Character and Hero. Each test first calls Emulator.stage
 * or Emulator.start, so the game is running and the party state is reset before values are set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {
   @Test
   public void anEnemyChasesTheHeroInItsHitBoxAndGivesUpWhenItLeaves() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity enemy = world.entityPool[12];
      Emulator.place(enemy, 360, 420);
      // With the hero 25 pixels below, one frame makes the enemy chase at speed 6 straight down
      // with hit box width 48; once the hero is far away it drops back to speed 2 and width 32.
      Emulator.place(world.hero, 360, 445);
      Emulator.frames(1);
      assertTrue(enemy.chasing);
      assertEquals(6, enemy.speed);
      assertEquals(6, enemy.velY);
      assertEquals(48, enemy.hitBox[2]);
      Emulator.place(world.hero, 120, 120);
      Emulator.frames(1);
      assertFalse(enemy.chasing);
      assertEquals(2, enemy.speed);
      assertEquals(32, enemy.hitBox[2]);
   }

   @Test
   public void anEnemyHidesWhileItsStatIsOutOfRangeAndComesBackAfterAFight() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity enemy = world.entityPool[12];
      // With params 10-12 at 0, 1 and 5 and Assets.stats[0] at 0 the enemy hides; once stats[0] is
      // 3 it stays hidden 299 more frames and shows within the next 2.
      enemy.params[10] = 0;
      enemy.params[11] = 1;
      enemy.params[12] = 5;
      Emulator.frames(1);
      assertFalse(enemy.visible);
      Assets.stats[0] = 3;
      Emulator.frames(299);
      assertFalse(enemy.visible);
      Emulator.frames(2);
      assertTrue(enemy.visible);
      // stage() does not reset Assets.stats, so the test puts it back for the other tests.
      Assets.stats[0] = 0;
   }

   @Test(timeout = 60000)
   public void aWonFightGivesExperienceAndGoldAndReturnsToTheMap() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity enemy = world.entityPool[12];
      Emulator.confirmAt(enemy.posX, enemy.posY);
      assertEquals(1, ActionHelper.mode);
      assertNull(ActionHelper.pendingAction);
      // The win is checked by its rewards: 23 gold, and 22 experience for the first hero unless
      // that hero ended at 0 hp.
      assertEquals(23, Assets.inventory.getGold());
      assertTrue(Assets.heroes[0].expValue == 22 || Assets.heroes[0].hp == 0);
      assertSame(world, Assets.world);
      assertFalse(enemy.visible);
   }

   @Test(timeout = 60000)
   public void aLostFightReturns2AndSendsThePartyBackToStage0() throws Exception {
      Emulator.stage(0);
      Assets.applyTileChange(0, 100, 565, -1);
      GameWorld world = Assets.world;
      // This fight is expected to be lost: mode 2, a new world, the hero back at x 120 and the
      // first hero's hp refilled.
      Emulator.confirmAt(100, 565);
      assertEquals(2, ActionHelper.mode);
      assertNotSame(world, Assets.world);
      assertEquals(120, Assets.world.hero.posX);
      assertEquals(Assets.heroes[0].maxHp, Assets.heroes[0].hp);
   }

   @Test
   public void damageComesFromAttackDefenceCritAndDodge() throws Exception {
      Emulator.start();
      Character a = new Character();
      Character b = new Character();
      a.attack = a.attackMax = 10;
      b.defence = 4;
      // Traced: attack 10 against defence 4 gives 6; defence 40 still gives 1; critRate 10000
      // (every hit) gives 12; dodgeRate 10000 gives 0.
      assertEquals(6, a.damageTo(b));
      b.defence = 40;
      assertEquals(1, a.damageTo(b));
      b.defence = 4;
      a.critRate = 10000;
      assertEquals(12, a.damageTo(b));
      b.dodgeRate = 10000;
      assertEquals(0, a.damageTo(b));
   }

   @Test
   public void experienceLevelsUpAtEachThresholdAndStopsAtTheTop() throws Exception {
      Emulator.start();
      Hero hero = new Hero(0);
      // 29 stays below the first threshold; 60 more (89 in all) crosses two, each adding a star to
      // the starting 2 and refilling hp; a huge amount stops at the last index of levelExp.
      hero.gainExp(29);
      assertEquals(1, hero.level);
      hero.gainExp(60);
      assertEquals(3, hero.level);
      assertEquals(4, hero.stars);
      assertEquals(hero.maxHp, hero.hp);
      hero.gainExp(100000);
      assertEquals(Assets.levelExp.length - 1, hero.level);
   }
}
