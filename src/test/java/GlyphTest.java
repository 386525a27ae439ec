/*
 * Draws with the ui glyph sheet after start. It checks createGlyphImage widths for styles 0 to 5
 * against the sheet's first glyph width, and a null result for a character the sheet lacks. It
 * also runs the text, label and choice-pair drawing calls.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GlyphTest {
   @Test
   public void sheetLabelsDrawInEveryStyle() throws Exception {
      Emulator.start();
      UiCanvas ui = Assets.ui;
      int w = ui.glyphWidths[0];
      // Styles 1, 3, 4 and 5 come out 2 px wider than the plain glyph, and style 2 comes out 4 px
      // wider.
      int[] sizes = {w, w + 2, w + 4, w + 2, w + 2, w + 2};
      for(int style = 0; style <= 5; ++style) {
         Image glyph = ui.createGlyphImage(0, '确', new int[]{0xffffff, 0x303030, 0}, style, 100);
         assertEquals(sizes[style], glyph.getWidth());
      }
      assertEquals(w, ui.createGlyphImage(0, '认', new int[]{0xff0000}, 0, 50).getWidth());
      // a character the sheet does not hold draws nothing in style 0
      assertNull(ui.createGlyphImage(0, 'Q', new int[]{0xffffff}, 0, 100));
      Graphics g = Assets.graphics;
      ui.drawTextWithSheet(g, "确认取消", 10, 10, 0, new int[]{0xffffff, 0, 0x404040}, true);
      ui.drawImageText(g, 0, "返回", 120, 40, 3, new int[]{0xffffff, 0, 0x808080}, true, false);
      ui.drawTextCentered(g, "继续", 120, 80, 17);
      ui.drawTextCenteredColored(g, "挑战", 120, 100, 17, 0xffff00);
      // a sheet label keeps the colour asked for, whatever the sheet's number
      ui.drawLabel(g, "继续", 20, 120, 80, 30, 0xff0000, true, true, 0);
      assertEquals(0xff0000, g.getColor());
      UiRenderer.drawChoicePair(g, (byte)0, (byte)1);
   }
}
