/*
 * Tests stage changes from stage 0. A trigger, the key-item mechanism and the transfer switch each
 * load stage 1 and place the hero at the chosen point, cancelling the switch's list keeps the same
 * world, and applyTileChange with -1 values uses stage 1's own start. A pressure plate's door
 * shows open only while the hero touches it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StageChangeTest {
   @Test
   public void aTriggerMovesThePartyToTheOtherStageAndPlace() throws Exception {
      Emulator.stage(0);
      // The hero at (440, 605) overlaps trigger entity 14 at (440, 600), whose params 1, 160, 60,
      // 1 name the stage, x, y and animation checked below.
      Emulator.place(Assets.world.hero, 440, 605);
      Emulator.frames(1);
      GameWorld world = Assets.world;
      assertEquals(1, Assets.stageIndex);
      assertEquals(1, world.stage);
      assertEquals(160, world.hero.posX);
      assertEquals(60, world.hero.posY);
      assertEquals(1, world.hero.animation);
      // The followers arrive on the hero's spot too.
      assertEquals(160, world.slots[2].posX);
   }

   @Test
   public void inTheAirTheHeroArrivesFlyingFacingTheAirAnimation() throws Exception {
      Emulator.stage(0);
      Emulator.press(Canvas.KEY_NUM9);
      Emulator.place(Assets.world.hero, 440, 605);
      Emulator.frames(1);
      GameEntity hero = Assets.world.hero;
      assertEquals(1, Assets.stageIndex);
      // A flying arrival gets the trigger's animation 1 plus the flying offset 8.
      assertEquals(9, hero.animation);
      assertEquals(8, hero.terrain);
      Emulator.frames(1);
      assertFalse(Assets.world.slots[1].visible);
   }

   @Test
   public void minusOneKeepsTheStagesOwnStart() throws Exception {
      Emulator.stage(0);
      // Stage 1's party record starts at (160, 160) with animation 1.
      Assets.applyTileChange(1, -1, -1, -1);
      assertEquals(160, Assets.world.hero.posX);
      assertEquals(160, Assets.world.hero.posY);
      assertEquals(1, Assets.world.hero.animation);
   }

   @Test
   public void theMechanismOpensOnlyWithItsKeyItem() throws Exception {
      Emulator.stage(0);
      Emulator.confirmAt(300, 605);
      assertEquals(0, Assets.stageIndex);
      Assets.inventory.giveItem(Assets.itemIds[1], 1);
      Emulator.confirmAt(300, 605);
      assertEquals(1, Assets.stageIndex);
      assertEquals(260, Assets.world.hero.posX);
      assertEquals(320, Assets.world.hero.posY);
      // The key item is only checked, not taken, so its count stays 1.
      assertEquals(1, Assets.inventory.countItem(1, Assets.itemIds[1]));
   }

   @Test
   public void theDoorShowsOpenWhileThePlateIsTouched() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity door = world.entityPool[17];
      Emulator.place(world.hero, 200, 485);
      Emulator.frames(1);
      assertEquals(5, door.animation);
      Emulator.place(world.hero, 120, 120);
      Emulator.frames(1);
      // Door 17 is the plate's target: animation 5 while the plate is touched, 4 once the hero
      // leaves.
      assertEquals(4, door.animation);
   }

   @Test
   public void theTransferSwitchTravelsToTheChosenPlace() throws Exception {
      Emulator.stage(0);
      Emulator.confirmAt(60, 485, Emulator.DOWN, Emulator.FIRE);
      assertEquals(1, Assets.stageIndex);
      assertEquals(260, Assets.world.hero.posX);
      assertEquals(320, Assets.world.hero.posY);
   }

   @Test
   public void cancellingTheTransferListLeavesTheStage() throws Exception {
      GameWorld world = Emulator.stage(0);
      Emulator.confirmAt(60, 485, Emulator.SOFT_RIGHT);
      assertSame(world, Assets.world);
      assertEquals(60, world.hero.posX);
   }
}
