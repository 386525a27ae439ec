/*
 * Checks that hideNotify sets UiCanvas.paused and releases the audio player. While paused, holding
 * a direction must neither move the hero nor advance tickCount, and resuming must bring back track
 * 0 and movement.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
   @Test
   public void hidingPausesAndStopsAudioAndTheRightSoftKeyResumes() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameUtil.playAudio(0, true);
      UiCanvas.instance.hideNotify();
      assertTrue(UiCanvas.paused);
      assertNull(GameUtil.audioPlayer);
      int x = world.hero.posX;
      int ticks = UiCanvas.tickCount;
      Emulator.hold(Emulator.RIGHT, 3);
      assertEquals(x, world.hero.posX);
      assertEquals(ticks, UiCanvas.tickCount);
      // only the right soft key resumes
      Emulator.press(Emulator.SOFT_LEFT);
      assertTrue(UiCanvas.paused);
      Emulator.press(Emulator.SOFT_RIGHT);
      assertFalse(UiCanvas.paused);
      assertEquals(0, GameUtil.audioTrack);
      Emulator.hold(Emulator.RIGHT, 3);
      assertTrue(world.hero.posX > x);
   }
}
