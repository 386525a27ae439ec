/*
 * A release at (220, 10) takes off like key 9; while paused, a press at (60, 300) does nothing and
 * one at (220, 300) resumes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TouchTest {
   @Test
   public void topRightTapActsAsKey9AndTheSoftKeyCornerResumes() throws Exception {
      Emulator.stage(0);
      UiCanvas.instance.pointerReleased(220, 10);
      Emulator.frames(1);
      assertEquals(2, GameEntity.phase);
      UiCanvas.paused = true;
      UiCanvas.instance.pointerPressed(60, 300);
      assertTrue(UiCanvas.paused);
      UiCanvas.instance.pointerPressed(220, 300);
      assertFalse(UiCanvas.paused);
   }
}
