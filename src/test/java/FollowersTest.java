/*
 * Checks the party chain, in which each follower's template is the entity ahead of it. Walking
 * right must leave the first follower two frames behind the hero and the second behind the first,
 * and once the hero stops the followers must hold position short of it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FollowersTest {
   @Test
   public void followersTrailTwoStepsBehindAndWaitWhenTheHeroStops() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity hero = world.hero;
      GameEntity first = world.slots[1];
      GameEntity second = world.slots[2];
      assertSame(hero, first.template);
      assertSame(first, second.template);
      int[] heroX = new int[8];
      UiCanvas.instance.keyPressed(Emulator.DOWN);
      Emulator.frames(1);
      UiCanvas.instance.keyReleased(Emulator.DOWN);
      Emulator.frames(1);
      UiCanvas.instance.keyPressed(Emulator.RIGHT);
      for(int i = 0; i < 8; ++i) {
         Emulator.frames(1);
         heroX[i] = hero.posX;
      }
      // heroX[5] is the hero after six frames, two before the last.
      assertEquals(heroX[5], first.posX);
      assertTrue(second.posX < first.posX);
      UiCanvas.instance.keyReleased(Emulator.RIGHT);
      Emulator.frames(2);
      int waiting = first.posX;
      Emulator.frames(3);
      assertEquals(waiting, first.posX);
      assertTrue(first.posX < hero.posX);
      assertTrue(first.visible && second.visible);
   }
}
