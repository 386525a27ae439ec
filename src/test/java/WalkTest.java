import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WalkTest {
   @Test
   public void heroWalksWithItsAnimationsAndTheViewFollows() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity hero = world.hero;
      Emulator.place(hero, 300, 400);
      UiCanvas.instance.keyPressed(Emulator.RIGHT);
      Emulator.frames(4);
      assertEquals(7, hero.animation);
      UiCanvas.instance.keyReleased(Emulator.RIGHT);
      Emulator.frames(1);
      assertEquals(3, hero.animation);
      assertEquals(332, hero.posX);
      assertEquals(400, hero.posY);
      assertEquals(332 - 120, world.cameraX);
      assertEquals(400 - 160, world.cameraY);
   }

   @Test
   public void aBlockingCellStopsTheHero() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity hero = world.hero;
      // wall block: columns 10-13 (x 160-223), rows 16-18 (y 256-303)
      Emulator.place(hero, 120, 280);
      Emulator.hold(Emulator.RIGHT, 10);
      assertEquals(160 - 7 - 1, hero.posX);
   }

   @Test
   public void theHeroSlidesRoundACorner() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity hero = world.hero;
      // the box reaches 6 px into the wall's top row
      Emulator.place(hero, 144, 260);
      Emulator.hold(Emulator.RIGHT, 8);
      assertTrue(hero.posY <= 253);
      assertTrue(hero.posX > 160);
   }

   @Test
   public void theHeroStaysInsideTheWorld() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity hero = world.hero;
      Emulator.press(Canvas.KEY_NUM9);
      Emulator.place(hero, 30, 30);
      Emulator.hold(Emulator.LEFT, 6);
      Emulator.hold(Emulator.UP, 6);
      assertEquals(8, hero.posX);
      assertEquals(12, hero.posY);
   }

   /**
    * The colour at world point (x, y) once the world is drawn with the view on the hero.
    */
   private static int pixelAt(GameWorld world, int x, int y) {
      Image screen = Image.createImage(240, 320);
      int[] pixel = new int[1];
      world.followHero();
      world.render(screen.getGraphics());
      screen.getRGB(pixel, 0, 1, x - world.cameraX, y - world.cameraY, 1, 1);
      return pixel[0] & 0xffffff;
   }

   @Test
   public void sceneryMarkedInFrontIsDrawnOverTheHero() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity hero = world.hero;
      // tree canopy at columns 4-5, rows 8-9 (x 64-95, y 128-159), trunks below in row 10
      Emulator.place(hero, 80, 150);
      assertEquals(0x1e5a1e, pixelAt(world, 80, 140));
      Emulator.place(hero, 80, 120);
      assertEquals(0x2040c0, pixelAt(world, 80, 110));
   }

   @Test
   public void sceneryInFrontCoversNothingBelowTheHerosFeet() throws Exception {
      GameWorld world = Emulator.stage(0);
      GameEntity hero = world.hero;
      GameEntity follower = world.entityPool[1];
      // feet at y 126, a follower below them in the canopy's top row (y 128-143)
      Emulator.place(hero, 80, 124);
      Emulator.place(follower, 80, 140);
      assertEquals(0xc02080, pixelAt(world, 80, 135));
      // feet at y 158, a follower below them on the roof (from y 160)
      Emulator.place(hero, 112, 156);
      Emulator.place(follower, 112, 180);
      assertEquals(0xc02080, pixelAt(world, 112, 162));
   }

   @Test
   public void spriteEdgesSpanEachAnimation() throws Exception {
      GameEntity hero = Emulator.stage(0).hero;
      assertEquals(8, hero.leftEdge());
      assertEquals(-8, hero.rightEdge());
      assertEquals(16, hero.getSpanX());
      assertEquals(24, hero.getSpanY());
   }
}
