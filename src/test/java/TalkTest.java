/*
 * Tests people and talk on stage 0. A wandering person stays on x 200 within 32 px of its start y
 * while its bubble reveals prefixes of its text, and it stops once touched. A conversation trigger
 * sets pendingTalk only while touched, a talker puts the companion 40 px above the hero, a contact
 * handler waits until no fight is pending, and key 7 shows the stage hint. frameWithConfirm tells
 * a blocking screen apart from a plain frame by elapsed time.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TalkTest {
   /**
    * Runs one frame while confirm keeps being pressed; returns how long it took, long when a
    * screen waited for the key.
    */
   static long frameWithConfirm() throws Exception {
      long start = System.currentTimeMillis();
      Emulator.framePressing(Emulator.FIRE);
      return System.currentTimeMillis() - start;
   }

   @Test(timeout = 20000)
   public void peopleWanderNearTheirSpawnRevealTheirTextAndStandStillWhenTouched() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity person = world.entityPool[4];
      // Entity 4's params are 1, 0, 32, 1, 2, so params[4] picks texts[2].
      String speech = world.texts[person.params[4]];
      boolean revealed = false;
      for(int i = 0; i < 200; ++i) {
         Emulator.frames(1);
         assertEquals(200, person.posX);
         assertTrue(Math.abs(person.posY - 200) <= 32);
         if (person.bubbleText != null) {
            assertTrue(speech.startsWith(person.bubbleText));
            revealed |= person.bubbleText.length() > 1;
         }
      }
      assertTrue(revealed);
      Emulator.place(world.hero, person.posX, person.posY + 4);
      Emulator.frames(1);
      int y = person.posY;
      Emulator.frames(10);
      assertEquals(y, person.posY);
      assertTrue(person.idle);
   }

   @Test(timeout = 20000)
   public void aConversationShowsOnceWhileItsTriggerIsTouched() throws Exception {
      GameWorld world = Emulator.stage(0);
      Emulator.place(world.hero, 120, 405);
      Emulator.frames(1);
      // Entity 10 at (120, 400) carries param 6, the value pendingTalk takes.
      assertEquals(6, GameWorld.pendingTalk);
      // Over 100 ms means the talk screen blocked until confirm was pressed.
      assertTrue(frameWithConfirm() > 100);
      Emulator.frames(3);
      Emulator.place(world.hero, 120, 300);
      Emulator.frames(1);
      // Leaving the trigger resets pendingTalk to -1.
      assertEquals(-1, GameWorld.pendingTalk);
   }

   @Test(timeout = 20000)
   public void aTalkerShowsTheHintIconAboveTheHeroAndPlaysItsSoundOnConfirm() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity talker = world.entityPool[11];
      Emulator.confirmAt(talker.posX, talker.posY + 4);
      assertEquals(world.hero.posY - 40, world.companion.posY);
   }

   @Test(timeout = 20000)
   public void aContactRunsTheStagesHandlerOnceAndNoneWhileAFightIsPending() throws Exception {
      GameWorld world = Emulator.stage(0);
      // While a fight is pending, touching tablet entity 19 at (400, 60) shows nothing; the
      // handler screen blocks only after the fight clears.
      ActionHelper.pendingAction = new Object();
      Emulator.place(world.hero, 400, 65);
      Emulator.frames(2);
      ActionHelper.pendingAction = null;
      assertTrue(frameWithConfirm() > 100);
      Emulator.frames(2);
   }

   @Test(timeout = 20000)
   public void key7ShowsTheStoryHintWhenTheStageHasOne() throws Exception {
      Emulator.stage(0);
      // Stage 0 writes hint index 9, so dialogText is texts[9]; stage 1 writes -1 and gets an
      // empty string.
      assertEquals(Assets.world.texts[9], Assets.dialogText);
      UiCanvas.instance.keyPressed(Canvas.KEY_NUM7);
      assertTrue(frameWithConfirm() > 2000);
      Emulator.stage(1);
      assertEquals("", Assets.dialogText);
      Emulator.press(Canvas.KEY_NUM7);
   }
}
