import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
   @Test
   public void gameStartsOnStageZeroAndRunsFrames() throws Exception {
      Emulator.start();
      assertTrue(UiCanvas.tickCount >= 3);
      assertEquals(0, Assets.stageIndex);
      assertNotNull(Assets.world.hero);
   }
}
