/*
 * Checks what the hero gets from stage 0's chests and pickups when confirm is pressed beside them,
 * that each stays taken, and how Inventory counts and compacts item slots. Each stage test starts
 * from Emulator.stage(0), which clears gold, inventory, coins and flag bits, so every expected
 * total counts from zero. Taken state is read back through animation 1, an inactive entity or a
 * bit of Assets.flagBits[0].
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChestTest {
   @Test
   public void openingAChestGivesItsGoldCardAndItemAndItStaysOpen() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity chest = world.entityPool[6];
      // Chest 6 gives 50 gold, item 2, card 0 and a coin, opens to animation 1 and sets bit 0 of
      // the stage flags.
      Emulator.confirmAt(60, 250);
      assertEquals(1, chest.animation);
      assertEquals(50, Assets.inventory.getGold());
      assertEquals(1, Assets.inventory.countItem(1, 2));
      assertEquals(1, Assets.inventory.countItem(2, 0));
      assertEquals(1, Assets.coins);
      assertEquals(1, Assets.flagBits[0] & 1);
      // the hint icon showed above the hero
      assertEquals(60, world.companion.posX);
      assertEquals(250 - 40, world.companion.posY);
      // Loading stage 1 and then stage 0 again rebuilds the world; the chest still shows open and
      // a second confirm adds no gold.
      Assets.applyTileChange(1, -1, -1, -1);
      Assets.applyTileChange(0, -1, -1, -1);
      assertEquals(1, Assets.world.entityPool[6].animation);
      Emulator.confirmAt(60, 250);
      assertEquals(50, Assets.inventory.getGold());
   }

   @Test
   public void aLockedChestStaysShutWithoutItsKey() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity chest = world.entityPool[7];
      // Without the key item Assets.itemIds[0] chest 7 stays shut and gives nothing; with one it
      // opens for 100 gold and sets only bit 1, value 2.
      Emulator.confirmAt(400, 250);
      assertEquals(0, chest.animation);
      assertEquals(0, Assets.inventory.getGold());
      Assets.inventory.giveItem(Assets.itemIds[0], 1);
      Emulator.confirmAt(400, 250);
      assertEquals(1, chest.animation);
      assertEquals(100, Assets.inventory.getGold());
      // the key is counted, not used up
      assertEquals(1, Assets.inventory.countItem(1, Assets.itemIds[0]));
      assertEquals(2, Assets.flagBits[0]);
   }

   @Test
   public void aPickupIsTakenOnce() throws Exception {
      GameWorld world = Emulator.stage(0);
      // Entity 8 is deactivated once taken, so the second confirm leaves item 5 at 1.
      Emulator.confirmAt(180, 340);
      assertFalse(world.entityPool[8].active);
      assertEquals(1, Assets.inventory.countItem(1, 5));
      Emulator.confirmAt(180, 340);
      assertEquals(1, Assets.inventory.countItem(1, 5));
   }

   @Test
   public void anItemAddsItsCountAndStaysTaken() throws Exception {
      GameWorld world = Emulator.stage(0);
      // Entity 9 gives 3 of item 0, turns to animation 1 and sets bit 2, value 4; a second confirm
      // adds nothing.
      Emulator.confirmAt(240, 340);
      assertEquals(3, Assets.inventory.countItem(1, 0));
      assertEquals(1, world.entityPool[9].animation);
      assertEquals(4, Assets.flagBits[0]);
      Emulator.confirmAt(240, 340);
      assertEquals(3, Assets.inventory.countItem(1, 0));
   }

   @Test
   public void theHintIconSwitchesItselfOffWhenItsAnimationEnds() throws Exception {
      GameWorld world = Emulator.stage(0);
      // One frame at the chest shows the hint icon; 20 frames after the hero walks away it has
      // turned itself off.
      Emulator.place(world.hero, 60, 250);
      Emulator.frames(1);
      assertTrue(world.companion.active && world.companion.visible);
      Emulator.place(world.hero, 120, 120);
      Emulator.frames(20);
      assertFalse(world.companion.active);
   }

   @Test
   public void inventoryCountsPerItemAndDropsEmptySlots() throws Exception {
      Emulator.start();
      Inventory inventory = new Inventory();
      Assets.inventory = inventory;
      // Ids 47 and 3 take two slots, and the second gift of 47 adds to its slot, 2 + 3 = 5; giving
      // -1 of id 3 brings it to 0, so refresh keeps only 47.
      inventory.giveItem(47, 2);
      inventory.giveItem(3, 1);
      inventory.giveItem(47, 3);
      assertEquals(2, inventory.slotCount);
      assertEquals(5, inventory.countItem(1, 47));
      assertEquals(5, UiRenderer.getItem47Count());
      assertEquals(0, inventory.countItem(1, 4));
      inventory.giveItem(3, -1);
      inventory.refreshInventory();
      assertEquals(1, inventory.slotCount);
      assertEquals(47, inventory.keys[0]);
   }
}
