/*
 * Checks that start runs at least three ticks on stage 0, with slot 0 as the hero carrying the
 * HERO bit 32, several map layers, over ten entities and a painter.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
   @Test
   public void gameStartsOnStageZeroWithTheMapHeroAndObjects() throws Exception {
      Emulator.start();
      assertTrue(UiCanvas.tickCount >= 3);
      assertEquals(0, Emulator.startStage);
      GameWorld world = Emulator.startWorld;
      assertSame(world.slots[0], world.hero);
      assertTrue((world.hero.flags & 32) != 0);
      assertTrue(world.map.layerCount > 1);
      assertTrue(world.entityCount > 10);
      assertNotNull(UiRenderer.painter);
   }
}
