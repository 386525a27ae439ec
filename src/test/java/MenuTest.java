/*
 * Covers the key 1 party menu and key 3 training. statLines gives nine strings for a hero.
 * Clearing a training point takes its star cost from the leader, marks its stageCleared entry and
 * adds its hp, attack and defence bonuses. trainPoint returns null when it clears the point and a
 * non-null value when it leaves things unchanged.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
   @Test(timeout = 20000)
   public void key1ListsThePartyAndShowsTheChosenHerosValues() throws Exception {
      Emulator.stage(0);
      Hero hero = Assets.heroes[1];
      String[] lines = GameUi.statLines(hero);
      assertEquals(9, lines.length);
      assertEquals("" + hero.attack, lines[0]);
      assertEquals(hero.hp + "/" + hero.maxHp, lines[2]);
      // dodgeRate is divided by 100 with integer division, e.g. 1575 shows as "15%".
      assertEquals(hero.dodgeRate / 100 + "%", lines[7]);
      UiCanvas.instance.keyPressed(Canvas.KEY_NUM1);
      Emulator.framePressing(Emulator.DOWN, Emulator.FIRE, Emulator.SOFT_RIGHT, Emulator.SOFT_RIGHT);
   }

   @Test(timeout = 20000)
   public void key3ClearsAPointTheLeaderCanPayForAndAddsItsBonuses() throws Exception {
      Emulator.stage(0);
      Hero leader = Assets.heroes[0];
      int hp = leader.maxHp;
      int attack = leader.attack;
      int defence = leader.defence;
      int stars = leader.stars;
      UiCanvas.instance.keyPressed(Canvas.KEY_NUM3);
      Emulator.framePressing(Emulator.FIRE, Emulator.SOFT_RIGHT);
      assertTrue(Assets.stageCleared[0]);
      assertEquals(stars - Assets.starCosts[0], leader.stars);
      assertEquals(hp + Assets.hpBonuses[0], leader.maxHp);
      assertEquals(attack + Assets.attackBonuses[0], leader.attack);
      assertEquals(defence + Assets.defenseBonuses[0], leader.defence);
   }

   @Test
   public void aPointNotPaidForOrClearedChangesNothing() throws Exception {
      Emulator.stage(0);
      Hero leader = Assets.heroes[0];
      assertNotNull(GameUi.trainPoint(leader, 4));
      leader.level = 9;
      leader.stars = 0;
      // A higher level with no stars still changes nothing.
      assertNotNull(GameUi.trainPoint(leader, 4));
      assertFalse(Assets.stageCleared[4]);
      leader.stars = 10;
      assertNull(GameUi.trainPoint(leader, 4));
      // Clearing the same point twice is refused, so the stars drop by one cost only.
      assertNotNull(GameUi.trainPoint(leader, 4));
      assertEquals(10 - Assets.starCosts[4], leader.stars);
   }
}
