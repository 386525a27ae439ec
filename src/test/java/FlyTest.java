/*
 * Checks flight on key 9. Take-off sets the static GameEntity.phase to 2 and the hero's terrain to
 * 8, adds 8 to its animation and hides both followers. A landing press over the wall block is
 * ignored, while one past the block restores phase 0, terrain 0 and animation 3, and the followers
 * show again a frame later.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FlyTest {
   @Test
   public void key9LiftsThePartyAndLandsOnlyOnGround() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity hero = world.hero;
      Emulator.place(hero, 120, 280);
      int ground = hero.animation;
      Emulator.press(Canvas.KEY_NUM9);
      assertEquals(2, GameEntity.phase);
      assertEquals(8, hero.terrain);
      assertEquals(ground + 8, hero.animation);
      assertFalse(world.slots[1].visible);
      assertFalse(world.slots[2].visible);
      // over the wall block (x 160-223) there is no ground to land on
      Emulator.hold(Emulator.RIGHT, 8);
      assertTrue(hero.posX > 170 && hero.posX < 215);
      // 11 is facing right (3) plus the flying offset 8.
      assertEquals(11, hero.animation);
      Emulator.press(Canvas.KEY_NUM9);
      assertEquals(2, GameEntity.phase);
      Emulator.hold(Emulator.RIGHT, 6);
      Emulator.press(Canvas.KEY_NUM9);
      assertEquals(0, GameEntity.phase);
      assertEquals(0, hero.terrain);
      assertEquals(3, hero.animation);
      Emulator.frames(1);
      assertTrue(world.slots[1].visible);
   }

   @Test
   public void noTakeOffWhileAFightIsPending() throws Exception {
      Emulator.stage(0);
      ActionHelper.pendingAction = new Object();
      try {
         Emulator.press(Canvas.KEY_NUM9);
         assertEquals(0, GameEntity.phase);
      } finally {
         // pendingAction is static, so it is cleared even when an assertion fails, keeping later
         // tests unaffected.
         ActionHelper.pendingAction = null;
      }
   }
}
