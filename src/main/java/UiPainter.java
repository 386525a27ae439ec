/*
 * Draws the game's panels, item grids, gauges, menus and text widgets onto a 320x240 MIDP
 * Graphics. Most drawing goes through the shared Painter taken from Assets, using images fetched
 * by Assets.loadImage. Boxes are placed by setClipAligned, which turns an anchor into a top-left
 * corner stored in the static clipX and clipY; each caller reads these right after the call.
 * drawScrollText, drawWrappedText and drawScrollingLine keep their animation state in static
 * fields, advance one step per call and reset when the text changes. Composite screens such as
 * drawItemPanel or drawBattleStatus stack the smaller box, grid, scrollbar and text routines back
 * to front.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiPainter
{
	/**
	 * Shared with Assets, so anything this class sets on it (colorText, colorSaved) is visible to
	 * every other user of that Painter.
	 */
	public static Painter painter = Assets.painter;
	/**
	 * Evaluates to 170; panelX is then (320 - 170) / 2 = 75 and panelRight 245, centring the
	 * standard panel on the 320-pixel-wide screen.
	 */
	public static final int panelWidth = Math.min(170, 320);
	public static final int panelX = (320 - panelWidth) / 2;
	public static final int panelRight = panelX + panelWidth;
	public static int colorFrame = 16439205;
	public static int colorText = 58;
	private static final int[] colorBack = {2957568, 16438944, 5379080, 16438944};
	public static int colorBorder = 61;
	public static int colorHighlight = 21;
	public static int colorShadow = 137;
	public static int[] colorTrack = {9276018, 9184772, 0};
	public static int bannerGap = 33;
	/**
	 * Last text given to drawScrollText; compared with equals, so an equal string passed in a new
	 * object does not restart the animation.
	 */
	public static String lastScrollText;
	/**
	 * Lines of lastScrollText split at '|' and wrapped to the box width; indexed by scrollPos / h.
	 */
	public static String[] scrollLines;
	public static int shakeOffset = 0;
	/**
	 * In drawScrollText this counts the frames spent paused on a whole line, not a pixel offset.
	 */
	public static int scrollOffset = 0;
	/**
	 * Box height times line count; scrollPos wraps modulo this value so the last line scrolls back
	 * into the first.
	 */
	public static int scrollHeight = 0;
	public static int scrollPos = 0;
	/**
	 * Index into multiLines of the first line on the current page of drawWrappedText; it advances
	 * by maxLines per page.
	 */
	private static int multiLineStart = 0;
	/**
	 * Frames left to hold the current page still before it starts sliding up.
	 */
	private static int multiPauseTicks = 0;
	private static int multiLineCount = 0;
	private static int multiLineWidth = 0;
	private static int multiScrollOffset = 0;
	private static String lastMultiText = "";
	private static String[] multiLines;
	/**
	 * Cache key for drawScrollingLine. That method is also used by drawItemDetailStats,
	 * drawPartnerPanel and drawCraftRecipe, so they all share one scroll position.
	 */
	public static String lastBannerText = "";
	public static int textScrollX = 0;
	public static int textScrollWidth = 0;
	/**
	 * Frames to hold a too-wide line still at its start. It is set to 10 when the text changes and
	 * to 30 after each hold ends.
	 */
	public static int textPauseTicks = 30;
	public static final String[] tabNames = {"状态", "装备", "商店", "任务", "系统", "行囊", "提示", "技能"};
	private static final String[] buttonLabels = {"确认", "取消", "返回", "发送", "点播", "技能", "替换", "卸下", "查看", "购买", "出售", "装备", "选择", "继续", "挑战", "免费下载", "退出"};
	/**
	 * 24x24 pixel buffer (576 entries) filled with a single ARGB value for fillTiled; it is
	 * rebuilt only when its first entry differs from the requested colour.
	 */
	public static int[] bgTile;
	private static final int[] pairA = {3484416, 5456896};
	private static final int[] paletteA = {14805950, 5201468, 11255407};
	private static final int[] paletteB = {12870915, 16770660};
	private static final int[] paletteC = {10324796, 16373382};
	private static int[] paletteD = {526088, 1643800, 2498339};
	public static final int[] accentPair = {16746496, 16777153};
	public static final int[] gradientPairs = {5069662, 5275801};
	/**
	 * Output of setClipAligned: the top-left corner after the anchor is applied. The next
	 * setClipAligned call overwrites it, so it has to be copied into locals at once.
	 */
	public static int clipX = 0;
	public static int clipY = 0;
	private static final int[] statColorsA = {5188105, 16373382, 13940120, 10324796};
	private static final int[] statColorsB = {5188105, 16373382, 13940120, 16767644};
	private static final int[] fillPair = {1975077, 6121833};
	/**
	 * One row per palette index of drawBarGauge. Each entry colours one horizontal pixel line of
	 * the fill, so rows 0 and 1 fill five lines and row 2 fills four.
	 */
	private static final int[][] barColors = {{16750166, 16407808, 16407808, 16407808, 12058660}, {6206207, 100351, 100351, 100351, 153545}, {7680713, 7680713, 5708199, 3677019}};
	public static final int[] pairE = {12870915, 1575178};
	private static int textScrollOffset = 0;
	public static final String[] heroNames = {"\u7aef\u6728\u88ad", "\u53f6\u5a9a\u513f", "\u9646\u5c0f\u51e4"};
	public static Sprite currentPanel;
	public static final String[] statNames = {"低攻", "高攻", "生命", "精气", "防御", "暴击", "闪避"};
	public static int colorPanelFill = 6560544;
	public static int colorSeparator = 18;
	public static int[] levelColors = {75295, 10347609};
	public static int accentColor = 1575178;
	private static final int[] rarityColorsA = {16510118, 10292736, 16774766};
	private static final int[] rarityColorsB = {16753701, 4859137};
	private static final int[] rarityColorsC = {16767644, 1519154};
	private static final int[] rarityColorsD = {9310208, 16767644};
	private static final int[] rarityColorsE = {9310208, 16767644};
	public static final int[] highlightPair = {1458246, 16753701};
	private static final int[] infoColors = {15524267, 341352};
	static final int[] statColors = {75295, 10347609, 1575178};
	private static final int[] barPair = {12870915, 1575178};
	private static int[] nameColors = {5378825, 16768411, 15638801};
	private static int[] titleColors = {16510117, 11827200, 16237927};
	/**
	 * Hero index that drawRoleStrip saw last time; a change restarts the slide animation.
	 */
	public static int lastSelectedIndex = 0;
	/**
	 * Pixels the role cards are still displaced; starts at 12 and falls by 4 per drawRoleStrip
	 * call.
	 */
	private static int slideOffset = 0;
	private static final int[] barColorsA = {407581, 8572747};
	private static final int[] barColorsB = {15466403, 10777600};
	public static boolean panelVisible = false;
	public static boolean overlayVisible = false;
	public static String tipText = "";
	public static int tipWidth = 0;
	public static String noticeText = "";
	public static boolean noticeVisible = false;
	public static String messageText = "";
	public static int messageWidth = 0;
	public static boolean hintVisible = false;
	public static boolean confirmVisible = false;
	public static boolean menuVisible = false;
	public static boolean tipVisible = false;

	static public void drawBackground(Graphics g)
	{
		drawPanel(g, Assets.panel);
	}

	static public void drawPanel(Graphics g, Panel p)
	{
		drawPanel(g, p, true);
	}

	/**
	 * Does nothing when the panel, its current sprite or its layers are missing. Pass layout false
	 * to paint with the positions from the previous layout.
	 */
	static public void drawPanel(Graphics g, Panel p, boolean layout)
	{
		if (p == null || p.currentSprite == null || p.layers == null)
		{
			return;
		}
		if (layout)
		{
			p.layout();
		}
		p.paint(g);
	}

	static public void drawBanner(Graphics g, String str)
	{
		// The banner sits 26 pixels above the speech box, which fills the bottom
		// Viewport.bannerHeight rows of the 240-pixel screen.
		int y = 240 - Viewport.bannerHeight - 26;
		int w = TextUtil.measure(str);
		// One 30-pixel background tile per started 30 pixels of text beyond the first 15. Example:
		// text 100 wide gives (100 - 15) / 30 + 1 = 3 tiles covering x 0..89, and the end cap is
		// drawn at x 90.
		int count = (w - 20 + 5) / 30 + 1;
		Image bg = Assets.loadImage("/ui_bg4.png");
		Image arrow = Assets.loadImage("/ui_bg1.png");
		for (int i = 0; i < count; i++)
		{
			g.drawImage(bg, i * 30, y, 0);
		}
		painter.drawImage(arrow, painter.flip(true, false), count * 30, y, 0);
		painter.drawText(g, str, 5, y + 14, 2 | 4, new int[]
				{
							16777215, 198152, 144703
						}, false, true);
		// The speech box is drawn after the banner, as the box below it.
		drawSpeechBox(g);
	}

	/**
	 * Outlines a box whose corners are cut by diagonals radius + 1 pixels long.
	 */
	public static void drawRoundRect(Graphics g, int color, int radius, int x, int y, int w, int h)
	{
		// Shrinking w and h by one makes x + w and y + h the last pixel column and row inside the
		// w-by-h box.
		--w;
		--h;
		g.setColor(color);
		g.drawLine(x + (radius + 1), y, x + w - (radius + 1), y);
		g.drawLine(x + (radius + 1), y + h, x + w - (radius + 1), y + h);
		g.drawLine(x, y + (radius + 1), x, y + h - (radius + 1));
		g.drawLine(x + w, y + (radius + 1), x + w, y + h - (radius + 1));
		g.drawLine(x + (radius + 1), y, x, y + (radius + 1));
		g.drawLine(x + w - (radius + 1), y, x + w, y + (radius + 1));
		g.drawLine(x, y + h - (radius + 1), x + (radius + 1), y + h);
		g.drawLine(x + w, y + h - (radius + 1), x + w - (radius + 1), y + h);
	}

	/**
	 * Draws colors.length nested one-pixel frames, with colors[0] outermost. When fill is set, the
	 * interior inside the innermost frame is filled with the last colour. Example: 3 colours and a
	 * 20x20 box fill a 16x16 square at x + 2, y + 2, then frame at insets 0, 1 and 2.
	 */
	public static void drawGradientRect(Graphics g, int[] colors, boolean fill, int x, int y, int w, int h)
	{
		int depth = colors.length;
		if (fill)
		{
			g.setColor(colors[depth - 1]);
			g.fillRect(x + depth - 1, y + depth - 1, w - 2 * (depth - 1), h - 2 * (depth - 1));
		}
		for (int i = 0; i < depth; ++i)
			drawFrame(g, colors[i], x + i, y + i, w - 2 * i, h - 2 * i);
	}

	/**
	 * Drawing the radius-1 and radius-0 outlines on top of each other gives a corner with a single
	 * missing pixel and no diagonal gap.
	 */
	public static void drawFrame(Graphics g, int color, int x, int y, int w, int h)
	{
		drawRoundRect(g, color, 1, x, y, w, h);
		drawRoundRect(g, color, 0, x, y, w, h);
	}

	// Tiles a 32x32 image built from the given color over the area
	public static void fillTiledImage(Graphics g, int color, int style, int x, int y, int w, int h)
	{
		drawTiledImage(g, TextUtil.createTile(color, style, 32, 32), x, y, w, h);
	}

	private static void drawTiledImage(Graphics g, Image image, int x, int y, int width, int height)
	{
		// Uses one column and one row more than width / w2 so a partial tile covers any remainder;
		// the clip trims the overflow. Example: width 100 with 32-pixel tiles draws 4 columns (128
		// pixels) clipped to 100.
		int w2 = image.getWidth();
		int h2 = image.getHeight();
		int c2 = width / w2 + 1;
		int r2 = height / h2 + 1;
		Painter.clipRect(g, x, y, width, height);
		for (int i = 0; i < c2; ++i)
		{
			for (int j = 0; j < r2; ++j)
			{
				g.drawImage(image, x + i * w2, y + j * h2, 0);
			}
		}
		// The clip must be reset here, or all later drawing would stay confined to this rectangle.
		Painter.resetClip(g);
	}

	static public void drawSpeechBox(Graphics g)
	{
		int x = 0;
		int y = 240 - Viewport.bannerHeight;
		int width = 320;
		int height = Viewport.bannerHeight;

		// Light theme lays a tiled translucent colour; the other theme draws a solid gradient fill
		// with Painter.
		if (TextUtil.isLightTheme())
		{
			fillTiled(g, x, y, width, height, -863839006);
		} else
		{
			painter.drawGradientRect(g, x, y, width, height, true, 8837340);
		}

		int[] border = {198152, 4806489, 2107946, 5205333};
		painter.drawGradientRect(g, x, y, width, height, false, border);
		Image bg = Assets.loadImage("/ui_speak1.png");
		// The corner image is stamped mirrored at all four corners of the box.
		drawPanelEdge(g, bg, x, y, width, height);
	}

	/**
	 * Resets the clip on Assets.screenGraphics, not on a Graphics passed by the caller, to the
	 * whole 320x240 screen.
	 */
	public static void flushClip()
	{
		Painter.clipRect(Assets.screenGraphics, 0, 0, 320, 240);
	}

	static public void drawScrollText(Graphics g, String text, int x, int y, int w, int h, int color, int[] shadow, boolean singleColor)
	{
		if (text == null)
		{
			return;
		}
		// h is made even because scrollPos moves 2 pixels per frame and must land exactly on
		// multiples of h to pause on each line. Example: h 15 becomes 14.
		if (h % 2 == 1)
		{
			--h;
		}
		int pauseTicks = 15;
		int oddCorrection = 2;
		g.setClip(x, y, w, h);
		if (!text.equals(lastScrollText))
		{
			lastScrollText = new String(text);
			scrollLines = TextUtil.split(lastScrollText, '|', w);
			scrollPos = 0;
			scrollOffset = 0;
			scrollHeight = h * scrollLines.length;
		}
		// On an exact line boundary one line is drawn centred. After 15 such frames the scroll
		// moves one step off the boundary. A single-line text never moves.
		if (scrollPos % h == 0)
		{
			g.setColor(color);
			int lineIdx = scrollPos / h;
			if (singleColor)
			{
				painter.drawText(g, scrollLines[lineIdx], x + w / 2, y + h / 2, 3);
			} else
			{
				painter.drawTextOutlined(g, scrollLines[lineIdx], x + w / 2, y + h / 2, 3, shadow);
			}
			++scrollOffset;
			if (scrollOffset >= pauseTicks && scrollLines.length > 1)
			{
				scrollPos += 2;
				scrollPos %= scrollHeight;
				scrollOffset = 0;
			}
		} else
		{
			int frac = scrollPos % h;
			int cur = scrollPos / h;
			int next = cur >= scrollLines.length - 1 ? 0 : cur + 1;
			g.setColor(color);
			if (singleColor)
			{
				painter.drawText(g, scrollLines[cur], x + w / 2, y + h / 2 - frac, 3);
				painter.drawText(g, scrollLines[next], x + w / 2, y + h / 2 - frac + h, 3);
			} else
			{
				painter.drawTextOutlined(g, scrollLines[cur], x + w / 2, y + h / 2 - frac, 3, shadow);
				painter.drawTextOutlined(g, scrollLines[next], x + w / 2, y + h / 2 - frac + h, 3, shadow);
			}
			scrollPos += 2;
			scrollPos %= scrollHeight;
		}
		flushClip();
	}

	/**
	 * Uses the Graphics' current colour as the only colour, which selects plain drawText instead
	 * of the outlined form.
	 */
	static public void drawWrappedText(Graphics g, String text, int x, int y, int w, int h, int maxLines)
	{
		drawWrappedText(g, text, x, y, w, h, maxLines, new int[]
				{g.getColor()});
	}

	/**
	 * Shows text wrapped to w in pages of maxLines lines. When everything fits it draws the lines
	 * once. Otherwise it holds a page for 15 frames, slides it up 2 pixels per frame, then moves
	 * to the next page. All state is static, so only one text can be in progress; a call with a
	 * different text, width or line count restarts it.
	 */
	static public void drawWrappedText(Graphics g, String text, int x, int y, int w, int h, int maxLines, int[] colors)
	{
		int pauseTicks = 15;
		int oddCorrection = 2;
		if (text == null || text.length() == 0)
		{
			return;
		}
		// Any change to line count, width or text restarts at the first page. The Graphics colour
		// at that moment is saved in the painter and reused for the final line.
		if (multiLineCount != maxLines || multiLineWidth != w || !text.equals(lastMultiText))
		{
			lastMultiText = text;
			multiLines = TextUtil.split(lastMultiText, '|', w, true);
			multiLineCount = maxLines;
			multiLineWidth = w;
			multiLineStart = 0;
			multiScrollOffset = 0;
			multiPauseTicks = pauseTicks;
			painter.colorText = g.getColor();
			painter.colorSaved = painter.colorText;
		}

		int spacing = 2;
		// Block height: maxLines lines with 2-pixel gaps. Example: 2 lines with lineHeight 16 give
		// 34.
		int totalHeight = maxLines * Painter.lineHeight + (maxLines - 1) * spacing;
		// h is the anchor used to place the text block
		setClipAligned(x, y, w, totalHeight, h);
		x = clipX;
		y = clipY;
		// The clip spans the full screen width but only the block's rows, so lines sliding out
		// above or below are cut off.
		Painter.clipRect(g, 0, clipY, 320, totalHeight);

		// All lines fit, so they are drawn once with each line centred vertically in its line
		// slot, and no scrolling state advances.
		if (maxLines >= multiLines.length)
		{
			for (int i = 0; i < maxLines && i + multiLineStart < multiLines.length; ++i)
			{
				if (colors.length == 1)
				{
					painter.drawText(g, multiLines[i + multiLineStart], x, y + (Painter.lineHeight - Painter.fontHeight) / 2 + i * (Painter.lineHeight + 2), 0);
				} else
				{
					painter.drawTextOutlined(g, multiLines[i + multiLineStart], x, y + (Painter.lineHeight - Painter.fontHeight) / 2 + i * (Painter.lineHeight + 2), 0, colors);
				}
			}
		} else
		{
			if (multiPauseTicks > 0)
			{
				for (int i = 0; i < maxLines && i + multiLineStart < multiLines.length; ++i)
				{
					if (colors.length == 1)
					{
						// The colour saved when the text was set is restored before the very last
						// line of the text, as in the scrolling branch.
						if (i + multiLineStart == multiLines.length - 1)
						{
							g.setColor(painter.colorText);
						}
						painter.drawText(g, multiLines[i + multiLineStart], x, y + i * (Painter.lineHeight + 2), 0);
					} else
					{
						painter.drawTextOutlined(g, multiLines[i + multiLineStart], x, y + i * (Painter.lineHeight + 2), 0, colors);
					}
				}
				--multiPauseTicks;
			} else
			{
				// While sliding, up to two pages are drawn so the next page follows the current
				// one up from below.
				for (int i = 0; i < maxLines * 2 && i + multiLineStart < multiLines.length; ++i)
				{
					if (colors.length == 1)
					{
						if (i + multiLineStart == multiLines.length - 1)
						{
							g.setColor(painter.colorText);
						}
						painter.drawText(g, multiLines[i + multiLineStart], x, y - multiScrollOffset + i * (Painter.lineHeight + 2), 0);
					} else
					{
						painter.drawTextOutlined(g, multiLines[i + multiLineStart], x, y - multiScrollOffset + i * (Painter.lineHeight + 2), 0, colors);
					}
				}
				multiScrollOffset += 2;
				// Once the page has moved its full height, the start advances one page and wraps
				// to 0 past the end. Example: 5 lines, 2 per page give starts 0, 2, 4, then 0,
				// each preceded by a 15-frame hold.
				if (multiScrollOffset >= totalHeight)
				{
					multiLineStart += maxLines;
					if (multiLineStart >= multiLines.length)
					{
						multiLineStart = 0;
					}
					multiPauseTicks = pauseTicks;
					multiScrollOffset = 0;
				}
			}
		}
		flushClip();
	}

	/**
	 * Draws one line clipped to the box. Text that fits is centred and stays still. Wider text
	 * holds at the left for a pause, then moves left 2 pixels per call within the bounds handled
	 * by TextUtil.clampScroll.
	 */
	public static void drawScrollingLine(Graphics g, String text, int x, int y, int w, int h)
	{
		if (text == null || text.equals(""))
		{
			return;
		}
		int textWidth = TextUtil.measure(text);
		if (!lastBannerText.equals(text))
		{
			lastBannerText = text;
			textScrollX = 0;
			textPauseTicks = 10;
			textScrollWidth = textWidth + 0;
		}
		Painter.clipRect(g, x, y, w, h);
		int drawX = x;
		int anchor = 0;
		// For text that fits, the +2 here cancels the -2 after drawing, so the offset keeps its
		// value and the text stays centred (anchor HCENTER|TOP).
		if (textWidth <= w)
		{
			drawX = x + (w >> 1);
			anchor = 0x10 | 1;
			textScrollX += 2;
		}
		// (h - fontHeight) >> 1 centres the font vertically in the box.
		painter.drawText(g, text, drawX + textScrollX, y + (h - Painter.fontHeight >> 1), anchor);
		textScrollX -= 2;
		// The offset reaches -2 only on the first step away from 0. The pause then pulls it back
		// to 0, holding the text still until textPauseTicks runs out, after which it steps to -2
		// and scrolling continues.
		if (textScrollX == (-2) && textPauseTicks > 0)
		{
			--textPauseTicks;
			textScrollX += 2;
			if (textPauseTicks == 0)
			{
				textPauseTicks = 30;
				textScrollX -= 2;
			}
		} else
		{
			textScrollX = TextUtil.clampScroll(textScrollX, (-textScrollWidth), w);
		}
		flushClip();
	}

	public static void drawHLine(Graphics g, int x, int y, int length, int color)
	{
		g.setColor(color);
		g.drawLine(x, y, x + length - 1, y);
	}

	public static void drawVLine(Graphics g, int x, int y, int length, int color)
	{
		g.setColor(color);
		g.drawLine(x, y, x, y + length - 1);
	}

	static public void drawHeroCard(Graphics g, byte heroId, byte leftButton, byte rightButton)
	{
		// A negative heroId skips the name tag. Only values below -1 also remove the 27-pixel
		// space kept for it.
		if (heroId >= 0)
		{
			drawNameTag(g, heroId);
		}
		int y = (heroId < (-1)) ? 0 : 27;
		// The card always ends at y 224: with the tag it starts at 43 and is 181 high, without it
		// it starts at 16 and is 208 high.
		int pairHeight = 208 - y;
		drawCardFrame(g, panelX + Viewport.shakeOffset, 16 + y, panelWidth, pairHeight);
		drawPairPanel(g, leftButton, rightButton);
	}

	public static void drawCardFrame(Graphics g, int x, int y, int w, int h)
	{
		// Ten nested frame colours, the last one also filling the interior.
		int[] colorsA = {331788, 5069662, 1909539, 5069662, 1909539, 3952451, 6192999, 7905923, 9091735, 9684896};
		painter.drawGradientRect(g, x, y, w, h, true, colorsA);
		Image imgA = Assets.loadImage("/ui_bg2.png");
		Image imgB = Assets.loadImage("/ui_bg3.png");
		painter.drawImage(imgA, 0, x - 3, y, 0);
		// Left corner pieces are drawn as they are, right ones mirrored and anchored by their
		// right edge; the bottom pair is anchored by its bottom edge at y + h.
		painter.drawImage(imgA, painter.flip(true, false), x + w + 3, y, 8 | 0x10);
		painter.drawImage(imgB, 0, x - 2, y + h, 0x20 | 4);
		painter.drawImage(imgB, painter.flip(true, false), x + w + 2, y + h, 8 | 0x20);
	}

	public static void drawNameTag(Graphics g, byte heroId)
	{
		Image img = Assets.loadImage("/ui_bg1.png");
		painter.drawImage(img, 0, panelX - 3 + Viewport.shakeOffset, 16, 0);
		painter.drawImage(img, painter.flip(true, false), panelX + panelWidth / 2 + Viewport.shakeOffset, 16, 0);
		Image nameImg = Assets.loadImage("/ui_name.png");
		int h = 19;
		// The name image holds one 19-pixel row per hero; heroId picks the row (heroId 2 starts at
		// y 38). The row is centred horizontally on the screen at y 22.
		painter.drawRegion(nameImg, 0, heroId * h, nameImg.getWidth(), h, 0, 320 / 2 + Viewport.shakeOffset, 22, 1 | 0x10);
	}

	/**
	 * Despite the parameter names, panelX and panelW serve as the x and y of the left label box,
	 * and barOffset is added to get the right box's x. Anchor 36 (LEFT|BOTTOM) and 40
	 * (RIGHT|BOTTOM) hang the labels from that point.
	 */
	public static void drawStatBars(Graphics g, byte leftButton, byte rightButton, int panelX, int panelW, int barOffset)
	{
		Painter.shadowX = panelX;
		Painter.shadowY = panelX + barOffset - 50;
		Painter.shadowW = panelW - 30;
		drawLabelBox(g, leftButton, panelX, panelW, 36);
		drawLabelBox(g, rightButton, panelX + barOffset, panelW, 40);
	}

	/**
	 * A negative idx draws nothing; otherwise idx indexes buttonLabels. The 35x21 box is placed by
	 * alignFlags.
	 */
	public static void drawLabelBox(Graphics g, byte idx, int x, int y, int alignFlags)
	{
		int boxW, boxH;
		if (idx < 0)
		{
			return;
		}
		int[] colors = {16777215, 197122, 145718};
		boxH = 21;
		boxW = 35;
		setClipAligned(x, y, 35, 21, alignFlags);
		x = clipX;
		y = clipY;
		Image bg = Assets.loadImage("/ui_jiaobiaokuang.png");
		// The background image is mirrored when the box starts right of screen centre, so each
		// label's shape faces its own side.
		painter.drawImage(bg, painter.flip(x > 320 / 2, false), x, y, 0);
		painter.drawTextOutlined(g, buttonLabels[idx], x + 17 + 1, y + 10 + 1, 2 | 1, colors, true);
	}

	public static void drawPairPanel(Graphics g, byte leftButton, byte rightButton)
	{
		// Puts the left label at the bottom-left corner (0, 240) and the right one at the
		// bottom-right corner (320, 240).
		drawStatBars(g, leftButton, rightButton, 0, 240, 320);
	}

	public static void fillTiled(Graphics g, int x, int y, int width, int height, int color)
	{
		// Only the first entry is checked, which is enough because every entry holds the same
		// colour.
		if (bgTile == null || bgTile[0] != color)
		{
			bgTile = new int[576];
			for (int i = 0; i < bgTile.length; ++i)
			{
				bgTile[i] = color;
			}
		}
		Painter.clipRect(g, x, y, width, height);
		// One extra column and row of 24-pixel tiles covers any remainder; the clip trims the
		// excess.
		int cols = width / 24 + 1;
		int rows = height / 24 + 1;
		if (TextUtil.isLightTheme())
		{
			for (int i = 0; i < rows; ++i)
			{
				for (int j = 0; j < cols; ++j)
				{
					painter.drawTile(bgTile, x + j * 24, y + i * 24, 24, 24, true);
				}
			}
		} else
		{
			// The solid fill drops the top byte that the tiled path keeps in each ARGB entry.
			g.setColor(color & 0x00ffffff);
			g.fillRect(x, y, width, height);
		}
		flushClip();
	}

	/**
	 * Draws the track and both end arrows even when there is nothing to scroll. The thumb is drawn
	 * only when totalItems exceeds 1, which also keeps the division below from dividing by zero.
	 */
	public static void drawScrollbar(Graphics g, int scrollPos, int totalItems, int x, int y, int h)
	{
		int arrowW = 9;
		Image img = Assets.loadImage("/ui_jiantou2.png");
		img.getWidth();
		int[] gradColors = {8557711, 5069662, 331788};
		painter.drawGradientRect(g, x, y + arrowW - 2, arrowW, h - arrowW + 4, true, gradColors);
		drawVLine(g, x + arrowW - 1, y + 3, h - 3, 331788);
		painter.drawImage(img, painter.flip(false, false), x, y, 0);
		painter.drawImage(img, painter.flip(false, true), x, y + h, 0x20 | 4);
		if (totalItems <= 1)
		{
			return;
		}
		// Clamping keeps the thumb on the track even if scrollPos is outside 0..totalItems - 1.
		int pos = TextUtil.clamp(scrollPos, 0, totalItems - 1);
		Image thumb = Assets.loadImage("/ui_huakuai.png");
		// The thumb moves over h - 18 minus its own height. Example: h 94, thumb 10 high, 5 items
		// at position 2 give 66 * 2 / 4 = 33 pixels below y + 9.
		g.drawImage(thumb, x + 2, y + arrowW + (h - 18 - thumb.getHeight()) * pos / (totalItems - 1), 0);
	}

	public static void drawItemPanel(Graphics g, int rows, int cols, int tabIndex, int scrollRow, int selectedIdx, Item[] items, int highlight, Item selItem)
	{
		String[] tabLabels = {"装备", "药品", "礼包", "任务", "材料"};
		// A selection of -1 or lower is passed as false to drawTabs.
		drawTabs(g, tabLabels, tabIndex, selectedIdx > -1);
		int gridX = panelX + 61 + Viewport.shakeOffset;
		int gridY = 65;
		drawItemGrid(g, gridX, gridY, items, true, scrollRow, selectedIdx, true, -1, rows, cols, -1, -1, highlight, false, (byte) 0);
		int px = panelX + 11 + Viewport.shakeOffset;
		int py = 155;
		int cellW = 148;
		int cellH = 48;
		painter.drawGradientRect(g, px, py, cellW, cellH, true, gradientPairs);
		if (selItem != null)
		{
			g.setColor(0xffffff);
			// Only tab 0 appends stat bonuses; every tab appends the description. Crit and dodge
			// are stored in hundredths of a percent, so 1250 shows as 12%.
			StringBuffer sb = new StringBuffer(selItem.name);
			if (tabIndex == 0)
			{
				if (selItem.minAttack > 0 || selItem.maxAttack > 0)
				{
					sb.append(new StringBuffer().append(" 攻击:").append(selItem.minAttack).append("-").append(selItem.maxAttack).toString());
				}
				if (selItem.hpBonus > 0)
				{
					sb.append(new StringBuffer().append(" 生命:").append(selItem.hpBonus).toString());
				}
				if (selItem.qiBonus > 0)
				{
					sb.append(new StringBuffer().append(" 精气:").append(selItem.qiBonus).toString());
				}
				if (selItem.defenseBonus > 0)
				{
					sb.append(new StringBuffer().append(" 防御:").append(selItem.defenseBonus).toString());
				}
				if (selItem.critBonus > 0)
				{
					sb.append(new StringBuffer().append(" 暴击:").append(selItem.critBonus / 100).append("%").toString());
				}
				if (selItem.dodgeBonus > 0)
				{
					sb.append(new StringBuffer().append(" 闪避:").append(selItem.dodgeBonus / 100).append("%").toString());
				}
			}
			sb.append(new StringBuffer().append(" ").append(selItem.description).toString());
			String infoText = sb.toString();
			int txCenter = 320 / 2 + Viewport.shakeOffset;
			// 2|1 is the anchor, so the two-line block is centred on screen centre and y 179
			// within the 138-pixel column.
			drawWrappedText(g, infoText, txCenter, 179, 138, 2 | 1, 2);
		}
		drawMoneyBar(g);
	}

	public static void drawMoneyBar(Graphics g)
	{
		drawMoneyCounter(g, 320 / 2 + Viewport.shakeOffset, 215, 0x20 | 1, Assets.partner.getMoney());
	}

	public static void drawMoneyCounter(Graphics g, int x, int y, int anchor, int money)
	{
		// Width is 6 pixels per digit plus 9 for the icon. Example: 1234 gives 33 pixels, so
		// anchor BOTTOM|HCENTER puts the left edge 16 pixels left of x.
		setClipAligned(x, y, TextUtil.digitCount(money) * 6 + 9, 7, anchor);
		x = clipX;
		y = clipY;
		g.drawImage(Assets.loadImage("/ui_qianbiao.png"), x, y, 0);
		drawText(g, new StringBuffer().append("").append(money).toString(), x + 9, y, 0);
	}

	/**
	 * Draws rows by cols cells starting at row scrollRow of items. Empty or out-of-range slots are
	 * drawn as empty cells. The cell at selectedIdx gets the highlight frame. cellW and cellH of
	 * -1 fall back to 21.
	 */
	public static void drawItemGrid(Graphics g, int x, int y, Item[] items, boolean showCount, int scrollRow, int selectedIdx, boolean showScrollbar, int scrollbarGap, int rows, int cols, int cellW, int cellH, int highlight, boolean showInfo, byte mode)
	{
		int total = -1;
		// With no items, total stays -1, so every itemIndex test below fails and only empty cells
		// are drawn.
		if (items != null)
		{
			total = items.length;
		}
		if (cellW == -1)
		{
			cellW = 21;
		}
		if (cellH == -1)
		{
			cellH = 21;
		}
		for (int i = 0; i < rows; ++i)
		{
			for (int j = 0; j < cols; ++j)
			{
				int index = i * cols + j;
				int itemIndex = index + scrollRow * cols;
				Item item;
				if (itemIndex >= 0 && itemIndex < total && items != null && items[itemIndex] != null)
				{
					item = items[itemIndex];
				} else
				{
					item = null;
				}
				// The selected item's absolute index is turned into a slot on the visible page.
				// Example: cols 5, scrollRow 2, selectedIdx 13 gives 13 - 10 = 3, row 0, column 3.
				if (selectedIdx >= 0 && selectedIdx - scrollRow * cols == index)
				{
					drawItemCell(g, x + j * cellW, y + i * cellH, item, highlight);
				} else
				{
					drawItemCell(g, x + j * cellW, y + i * cellH, item, -1);
				}
				// drawItemIcon ignores a null entry, so only the bounds check is needed here.
				if (itemIndex < total)
				{
					drawItemIcon(items[itemIndex], x + j * cellW + 2, y + i * cellH + 2, 0);
				}
				if (item != null && showCount)
				{
					// The stack count uses the bitmap digit font, anchored RIGHT|BOTTOM near the
					// cell's lower-right corner.
					drawNumber(g, new StringBuffer().append("").append(item.count).toString(), x + j * cellW + 16, y + i * cellH + 16, 40);
				}
			}
		}
		if (showScrollbar)
		{
			// The scrollbar gets the number of scroll positions: the rows beyond those shown, using
			// whole rows (total / cols rounded down), plus one. Example: 30 items, 5 columns, 3 rows
			// give 6 - 3 + 1 = 4, so scrollRow 0..3 maps onto the track; 15 items give 1, and no
			// thumb is drawn.
			drawScrollbar(g, scrollRow, Math.max(rows, total / cols) - rows + 1, x + cols * cellW + scrollbarGap, y, (rows - 1) * cellH + 16);
		}
		// The detail card is shown only for a selected index inside the array.
		if (showInfo && selectedIdx >= 0 && selectedIdx < total)
		{
			// entryIdx is the visible row of the selection. In the upper half, and if that row's
			// top (counted at 16 pixels a row) is above y 120, the card opens 18 pixels below it.
			// Otherwise it is hung above the row with LEFT|BOTTOM. Example: rows 4, entryIdx 1, y
			// 73 gives 89 < 120, so the card goes below.
			int entryIdx = selectedIdx / cols - scrollRow;
			if (entryIdx < rows / 2 && y + 16 * entryIdx < 120)
			{
				drawItemDetailStats(g, items[selectedIdx], x - 4, y + cellH * entryIdx + 18, 0);
			} else
			{
				drawItemDetailStats(g, items[selectedIdx], x - 4, y + cellH * entryIdx, 36);
			}
		}
	}

	public static void drawItemCell(Graphics g, int x, int y, Item item, int highlightIdx)
	{
		int size = 16;
		int[] cellGrad = {9684896, 197122};
		// A 16x16 cell with a two-frame border, filled with the inner colour.
		painter.drawGradientRect(g, x, y, size, size, true, cellGrad);
		if (item != null)
		{
			drawItemIcon(item, x + 1, y + 1, 0);
		}
		Image selectBox = Assets.loadImage("/ui_xuanzekuang.png");
		// Any non-negative highlightIdx draws the selection frame, 3 pixels outside the cell; the
		// value itself selects nothing else.
		if (highlightIdx >= 0)
		{
			painter.drawImage(selectBox, 0, x - 3, y - 3, 0);
		}
	}

	public static void drawItemIcon(Item item, int x, int y, int anchor)
	{
		if (item == null)
		{
			return;
		}
		drawIcon(item.iconIndex, x, y, anchor);
	}

	public static void drawIcon(int iconIndex, int x, int y, int anchor)
	{
		// A negative icon index means no icon.
		if (iconIndex < 0)
		{
			return;
		}
		int iconW = 12;
		int iconH = 12;
		setClipAligned(x, y, 12, 12, anchor);
		int ix = clipX;
		int iy = clipY;
		Image iconImg = Assets.loadImage("/ui_icon.png");
		// Icons are stacked in one column of 12x12 cells; iconIndex 5 reads from y 60.
		painter.drawRegion(iconImg, 0 * iconW, iconIndex * iconH, iconW, iconH, 0, ix, iy, 0);
	}

	/**
	 * Stacks the tabs vertically, 18 pixels apart and 17 high, to the left of a 106x96 content
	 * panel that overlaps their right edge by one pixel. The local panelX here is that panel's x
	 * and hides the static field.
	 */
	private static void drawTabs(Graphics g, String[] tabNames, int selectedIdx, boolean bottomHighlight)
	{
		int tabX = panelX + 11 + Viewport.shakeOffset;
		int tabStartY = 58;
		int tabW = 43;
		int tabH = 17;
		int tabSpacing = 18;
		int[] activeTextColor = {16777215, 197122, 2372149};
		int[] activeBg = {5069662, 5275801};
		int inactiveTextColor = 8487297;
		int[] inactiveBg = {5069662, 1848396};
		for (int i = 0; i < tabNames.length; ++i)
		{
			int tabY = tabStartY + i * tabSpacing;
			if (i == selectedIdx)
			{
				painter.drawGradientRect(g, tabX, tabY, tabW, tabH, true, activeBg);
				painter.drawText(g, tabNames[i], tabX + tabW / 2, tabY + tabH / 2 + 1, 3, activeTextColor);
			} else
			{
				painter.drawGradientRect(g, tabX, tabY, tabW, tabH, true, inactiveBg);
				painter.drawTextOutlined(g, tabNames[i], tabX + tabW / 2, tabY + tabH / 2 + 1, 3, inactiveTextColor);
			}
		}
		int panelX = tabX + tabW - 1;
		int panelY = tabStartY - 1;
		int panelW = 106;
		int panelH = 96;
		painter.drawGradientRect(g, panelX, panelY, panelW, panelH, true, gradientPairs);
		int selectedY = tabStartY + selectedIdx * tabSpacing;
		// A vertical line in the panel's inner colour covers the overlapping edge beside the
		// selected tab, so that tab joins the panel. An out-of-range index draws no joint.
		if (selectedIdx >= 0 && selectedIdx < tabNames.length)
		{
			drawVLine(g, panelX, selectedY + 1, tabH - 2, gradientPairs[1]);
		}
	}

	public static void drawNumber(Graphics g, String s, int x, int y, int align)
	{
		Image img = Assets.loadImage("/ui_58.png");
		int h = img.getHeight();
		// The digit sheet is read as 11 equal glyph cells.
		int w = img.getWidth() / 11;
		setClipAligned(x, y, s.length() * w, h, align);
		x = clipX;
		y = clipY;
		for (int idx = 0; idx < s.length(); ++idx)
		{
			char ch = s.charAt(idx);
			// Digits map to cells 0-9, '/' and ':' to 10, '+' to 11, '-' to 12. Any other
			// character keeps ch - 48 as its cell. A space is not drawn but still takes one glyph
			// width.
			int i = ch - 48;
			if (i < 0 || i > 9)
			{
				if (ch == '/')
				{
					i = 10;
				} else
				{
					if (ch == '+')
					{
						i = 11;
					} else
					{
						if (ch == '-')
						{
							i = 12;
						} else
						{
							if (ch == ':')
							{
								i = 10;
							}
						}
					}
				}
			}
			if (ch != ' ')
			{
				painter.drawRegion(img, i * w, 0, w, h, 0, x, y, 0);
			}
			x += w;
		}
	}

	public static void drawText(Graphics g, String s, int x, int y, int align)
	{
		Image img1 = Assets.loadImage("/ui_wenzi.png");
		int h = img1.getHeight();
		// This sheet has 15 glyph cells: digits 0-9, then '/', '+', '-', ':' and '%'. Glyphs
		// advance w - 1 pixels, so neighbours overlap by one column. Example: "12/30" with 7-pixel
		// cells is 5 * 6 = 30 wide for the anchor.
		int w = img1.getWidth() / 15;
		setClipAligned(x, y, s.length() * (w - 1), h, align);
		x = clipX;
		y = clipY;
		for (int i = 0; i < s.length(); ++i)
		{
			char ch = s.charAt(i);
			int idx = ch - 48;
			if (idx < 0 || idx > 9)
			{
				if (ch == '/')
				{
					idx = 10;
				} else
				{
					if (ch == '+')
					{
						idx = 11;
					} else
					{
						if (ch == '-')
						{
							idx = 12;
						} else
						{
							if (ch == ':')
							{
								idx = 13;
							} else
							{
								if (ch == '%')
								{
									idx = 14;
								}
							}
						}
					}
				}
			}
			if (ch != ' ')
			{
				painter.drawRegion(img1, idx * w, 0, w, h, 0, x, y, 0);
			}
			x += w - 1;
		}
	}

	// Applies the anchor to a box and stores its top-left corner in clipX/clipY
	public static void setClipAligned(int x, int y, int width, int height, int anchor)
	{
		// RIGHT (8) wins over HCENTER (1) and BOTTOM (32) over VCENTER (2); LEFT and TOP leave the
		// point as given. Example: anchor 40 for a 35x21 box at (320, 240) gives the corner (285,
		// 219).
		if ((anchor & 8) != 0)
		{
			x -= width;
		} else if ((anchor & 1) != 0)
		{
			x -= width >> 1;
		}
		if ((anchor & 32) != 0)
		{
			y -= height;
		} else if ((anchor & 2) != 0)
		{
			y -= height >> 1;
		}
		clipX = x;
		clipY = y;
	}

	/**
	 * Draws a 7-pixel-high gauge whose coloured part is value / max of the inner width, using row
	 * palette of barColors, with an end cap at each side.
	 */
	static public void drawBarGauge(Graphics g, byte palette, int value, int max, int x, int y, int width, int alignment)
	{
		int fillW;
		setClipAligned(x, y, width, 7, alignment);
		x = clipX;
		y = clipY;
		int innerW = width - 2;
		// A zero max still shows a one-pixel sliver instead of dividing by zero.
		if (max == 0)
		{
			fillW = 1;
		} else
		{
			// Example: width 78, hp 50 of 200 gives 76 * 50 / 200 = 19 filled pixels. A value of 0
			// or below gives no fill lines.
			fillW = innerW * value / max;
		}
		painter.drawGradientRect(g, x + 1, y, width - 2, 7, true, fillPair);
		if (fillW > 0)
		{
			for (int i = 0; i < barColors[palette].length; ++i)
			{
				drawHLine(g, x + 1, y + 1 + i, fillW, barColors[palette][i]);
			}
		}
		Image arrow = Assets.loadImage("/ui_xietiaojiao.png");
		painter.drawImage(arrow, 0, x, y, 0);
		// The right cap is the mirrored left cap, anchored by its right edge at x + width.
		painter.drawImage(arrow, painter.flip(true, false), x + width, y, 24);
	}

	public static void drawArrowButtons(Graphics g, int unused2, int centerX, int y, int totalWidth, int anchor, boolean hasLeft, boolean hasRight)
	{
		Image arrow = Assets.loadImage("/ui_jiantou3.png");
		// The arrows bound a totalWidth box placed by anchor. The left one is drawn at its left
		// edge; the right one is drawn transformed and anchored RIGHT|TOP at its right edge. Each
		// appears only when its flag is set.
		setClipAligned(centerX, y, totalWidth, arrow.getHeight(), anchor);
		int baseX = clipX;
		int baseY = clipY;
		if (hasLeft)
		{
			painter.drawImage(arrow, painter.flip(false, true), baseX, baseY, 0);
		}
		if (hasRight)
		{
			painter.drawImage(arrow, painter.flip(false, false), baseX + totalWidth, baseY, 24);
		}
	}

	public static void drawHeroSlots(Graphics g, Unit[] heroes, int selectedHero, int rows, int cols, Item[] items, int selectedItem, int highlight)
	{
		// The selected entry must be a Hero at runtime, or the cast fails.
		Hero hero = (Hero) heroes[selectedHero];
		int ox = panelX + 11 + Viewport.shakeOffset;
		painter.drawGradientRect(g, ox, 57, 148, 96, true, gradientPairs);
		Image img = Assets.loadImage("/ui_ren_" + selectedHero + ".png");
		int imgX = 25;
		// The portrait is anchored LEFT|BOTTOM, so its lower edge rests at y 151 regardless of
		// image height.
		g.drawImage(img, ox + imgX, 151, 4 | 0x20);
		int nameX = ox + 3;
		int nameY = 63;
		drawTextWithIcon(g, hero.name, nameX, nameY, 0);
		int gridX = ox + 10;
		int gridY = 89;
		byte[] _unused2 = {0, 0, 0, 0, 0, 0};
		drawItemGrid(g, gridX, gridY, items, false, 0, selectedItem, false, 0, rows, cols, 37, 21, highlight, false, (byte) 0);
		// Six display strings matched by position to the six labels below; crit and dodge are
		// divided by 100 to whole percent.
		String[] statValues = {hero.hp + "/" + hero.maxHp, hero.qi + "/" + hero.maxQi, hero.lowAttack + "/" + hero.highAttack, "" + hero.defense, (hero.critRate / 100) + "%", (hero.dodgeRate / 100) + "%"};
		String[] statLabelsArr = {"体魄", "灵气", "攻击", "防御", "暴击", "闪避"};
		int labelX = ox + 72;
		int boxX = labelX + 25;
		int spacing = 14;
		for (int i = 0; i < statLabelsArr.length; ++i)
		{
			painter.drawTextOutlined(g, statLabelsArr[i], labelX, 65 + i * spacing, 0, 534578);
			painter.drawGradientRect(g, boxX, 64 + i * spacing, 49, 13, true, 1848396);
			// Each value is centred (HCENTER|VCENTER) in its 49-pixel box, 24 pixels in and 6
			// down.
			drawText(g, statValues[i], boxX + 24, 64 + i * spacing + 6, 1 | 2);
		}
	}

	public static void drawLevelInfo(Graphics g, Unit unit)
	{
		int ox = panelX + 11 + Viewport.shakeOffset;
		painter.drawGradientRect(g, ox, 155, 148, 51, true, gradientPairs);
		int col1X = ox + 12;
		int col2X = ox + 79;
		int labelW = 27;
		painter.drawTextOutlined(g, "等级", col1X, 166, 0, 534578);
		painter.drawGradientRect(g, col1X + labelW, 165, 29, 13, true, 1848396);
		drawText(g, "" + unit.level, col1X + labelW + 14, 171, 2 | 1);
		painter.drawTextOutlined(g, "星蕴", col2X, 166, 0, 534578);
		painter.drawGradientRect(g, col2X + labelW, 165, 29, 13, true, 1848396);
		drawText(g, "" + unit.stars, col2X + labelW + 14, 171, 2 | 1);
		painter.drawTextOutlined(g, "经验", col1X, 186, 0, 534578);
		painter.drawGradientRect(g, col1X + labelW, 185, 64, 13, true, 1848396);
		// Shown experience is capped at the last table entry. The target is expTable[level], so
		// level must be a valid index into expTable.
		int currentExp = Math.min(unit.exp, Assets.expTable[Assets.expTable.length - 1]);
		int nextLevelExp = Assets.expTable[unit.level];
		drawText(g, "" + String.valueOf(currentExp) + "/" + nextLevelExp, col1X + labelW + 32, 191, 2 | 1);
	}

	/**
	 * Shows the item's name, non-zero bonuses and description in a 148x51 panel, followed by its
	 * materials from the unit. With no item it shows the slot's label instead. Either way the text
	 * is centred at ox + 74, the panel's middle.
	 */
	public static void drawItemInfo(Graphics g, Unit unit, Item selectedItem, int slotIndex)
	{
		String[] slotLabels = {"武器", "铠甲", "靴子", "戒指", "项链", "法宝"};
		int ox = panelX + 11;
		painter.drawGradientRect(g, ox, 155, 148, 51, true, gradientPairs);
		g.setColor(0xffffff);
		if (selectedItem != null)
		{
			StringBuffer sb = new StringBuffer(selectedItem.name);
			if (selectedItem.minAttack > 0 || selectedItem.maxAttack > 0)
			{
				sb.append(new StringBuffer().append(" 攻击:").append(selectedItem.minAttack).append("-").append(selectedItem.maxAttack).toString());
			}
			if (selectedItem.hpBonus > 0)
			{
				sb.append(new StringBuffer().append(" 生命:").append(selectedItem.hpBonus).toString());
			}
			if (selectedItem.qiBonus > 0)
			{
				sb.append(new StringBuffer().append(" 精气:").append(selectedItem.qiBonus).toString());
			}
			if (selectedItem.defenseBonus > 0)
			{
				sb.append(new StringBuffer().append(" 防御:").append(selectedItem.defenseBonus).toString());
			}
			if (selectedItem.critBonus > 0)
			{
				sb.append(new StringBuffer().append(" 暴击:").append(selectedItem.critBonus / 100).append("%").toString());
			}
			if (selectedItem.dodgeBonus > 0)
			{
				sb.append(new StringBuffer().append(" 闪避:").append(selectedItem.dodgeBonus / 100).append("%").toString());
			}
			sb.append(new StringBuffer().append(" ").append(selectedItem.description).toString());
			String infoStr = sb.toString();
			Item[] materials = unit.getMaterialsFor(selectedItem);
			for (int i = 0; i < materials.length; ++i)
			{
				if (materials[i] != null)
				{
					// Each non-null material adds two further '|'-separated segments: its name
					// with an inline prefix and trailing '&', then its description.
					infoStr = new StringBuffer().append(infoStr).append("|#0xff0000").append(materials[i].name).append("&|").append(materials[i].description).toString();
				}
			}
			// The h argument 3 is HCENTER|VCENTER. Fonts with lineHeight 20 or more get one line
			// per page, smaller ones two.
			drawWrappedText(g, infoStr, ox + 74, 180, 138, 3, Painter.lineHeight < 20 ? 2 : 1);
		} else
		{
			String label = slotLabels[slotIndex];
			drawWrappedText(g, label, ox + 74, 180, 138, 3, Painter.lineHeight < 20 ? 2 : 1);
		}
	}

	// Draws the image at the four corners, mirrored for each one
	private static void drawPanelEdge(Graphics g, Image img, int ox, int oy, int ox2, int oy2)
	{
		painter.drawImage(img, 0, ox, oy, 0);
		painter.drawImage(img, painter.flip(true, false), ox + ox2, oy, 8 | 0x10);
		painter.drawImage(img, painter.flip(false, true), ox, oy + oy2, 4 | 0x20);
		painter.drawImage(img, painter.flip(true, true), ox + ox2, oy + oy2, 8 | 0x20);
	}

	public static void drawItemDetail(Graphics g, int rows, int cols, int scrollRow, int selectedIdx, int slotIndex, Item[] displayItems, int highlight, Item selectedInDetail)
	{
		String[] labelNames = {"武器", "铠甲", "靴子", "戒指", "项链", "法宝"};
		int ox = panelX + 11;
		painter.drawGradientRect(g, ox, 155, 148, 51, true, gradientPairs);
		int labelW = 18;
		// An 18-pixel strip on the panel's left carries the slot name, drawn in
		// Painter.verticalStyle.
		painter.drawGradientRect(g, ox + 1, 156, labelW, 49, true, 1848396);
		painter.drawStyledText(g, Painter.verticalStyle, labelNames[slotIndex], ox + 1 + 4, 169, 0, new int[]
				{16777215, 1848396}, true, false);
		drawItemGrid(g, ox + 29, 162, displayItems, true, scrollRow, selectedIdx, true, -1, rows, cols, 21, 21, highlight, false, (byte) 0);
		if (selectedInDetail != null)
		{
			// The detail card is hung LEFT|BOTTOM from y 153, just above this lower panel.
			drawItemDetailStats(g, selectedInDetail, ox - 11, 153, 4 | 0x20);
		}
	}

	public static void drawItemDetailStats(Graphics g, Item item, int x, int y, int align)
	{
		int barOffset = 6;
		int barH = 14;
		int minW = 84;
		// Seven stats matched by position with labels and statCols. The first five show as "+N";
		// indices 5 and 6 (crit, dodge) show value / 100 with a percent sign.
		int[] statVals = {item.hpBonus, item.qiBonus, item.minAttack, item.maxAttack, item.defenseBonus, item.critBonus, item.dodgeBonus};
		String[] labels = {"体魄", "灵气", "低攻", "高攻", "防御", "暴击", "闪避"};
		int[] statCols = {130626, 55551, 16696577, 16696577, 16711680, 10158335, 16777215};
		int visibleStats = 0;
		for (int i = 0; i < statVals.length; ++i)
		{
			if (statVals[i] != 0)
			{
				++visibleStats;
			}
		}
		// Width follows the name's width but is never below 84.
		int panelW = Math.max(TextUtil.measure(item.name), minW);
		// Base height fits the name and the description line. Each shown stat adds 14, plus 2 more
		// when stats are not hidden. Example: lineHeight 16 with 3 stats gives 12 + 4 + 32 = 48,
		// plus 42 - 2 + 4, for a total of 92.
		int panelH = barOffset * 2 + 4 + 2 * Painter.lineHeight;
		if (item.hideStats == 0)
		{
			panelH += visibleStats * barH - 2 + 4;
		}
		setClipAligned(x, y, panelW, panelH, align);
		x = clipX;
		y = clipY;
		drawPanelBox(g, x, y, panelW, panelH, 0);
		int lineY = y + barOffset;
		painter.drawText(g, item.name, x + panelW / 2, lineY, 0x10 | 1, 12796928);
		lineY += Painter.lineHeight + 2;
		if (item.hideStats == 0)
		{
			for (int i = 0; i < statVals.length; ++i)
			{
				if (statVals[i] != 0)
				{
					// The light theme draws labels with the outlined form in the stat colour; the
					// other theme uses a three-colour text style.
					if (TextUtil.isLightTheme())
					{
						painter.drawTextOutlined(g, labels[i], x + 8, lineY, 0, statCols[i]);
					} else
					{
						painter.drawText(g, labels[i], x + 8, lineY, 0, new int[]
								{statCols[i], 65536, 3952706});
					}
					String valStr;
					if (i < 5)
					{
						valStr = new StringBuffer().append("+").append(statVals[i]).toString();
					} else
					{
						valStr = new StringBuffer().append("+").append(statVals[i] / 100).append("%").toString();
					}
					drawText(g, valStr, x + 34, lineY + 2, 0);
					lineY += barH;
				}
			}
		}
		g.setColor(5275801);
		// The description scrolls if it is wider than the card, sharing drawScrollingLine's single
		// state.
		drawScrollingLine(g, item.description, x + barOffset, lineY, panelW - barOffset * 2, Painter.lineHeight + 1);
	}

	/**
	 * Draws a centred box with one row per option and highlights selectedIdx. The light theme uses
	 * fixed 60x15 rows; the other theme sizes rows from the font and widens the box to the longest
	 * option plus 12.
	 */
	public static void drawOptionMenu(Graphics g, int selectedIdx, String title, String[] options, Panel panel, boolean lightTheme)
	{
		int titleBar = 9;
		int menuH = 15;
		int spacing = 8;
		int menuW = 60;
		if (!lightTheme)
		{
			menuH = Painter.lineHeight + 4;
			menuW = Math.max(60, TextUtil.maxWidth(options) + 12);
		}
		int minRows = 3;
		// The box is always sized for at least 3 rows, and fewer options are centred inside it.
		// Example: 2 options with menuH 15 give totalH 45 + 16 + 18 = 79 and contentH 38, so the
		// box starts at y 80 and the first row at 100.
		int rowCount = options.length < minRows ? minRows : options.length;
		int totalH = menuH * rowCount + spacing * (rowCount - 1) + titleBar * 2;
		int contentH = menuH * options.length + spacing * (options.length - 1);
		int centerX = (320 - menuW) / 2;
		int centerY = (240 - totalH) / 2;
		int startY = centerY + (totalH - contentH) / 2;
		drawFilledBox(g, centerX, centerY, menuW, totalH, 0);
		int[] normalCols = {16777215, 131329, 2372150};
		for (int i = 0; i < options.length; ++i)
		{
			if (i == selectedIdx)
			{
				painter.drawGradientRect(g, centerX + 3, startY + i * (menuH + spacing), menuW - 6, menuH, true, 5275801);
				// Text is centred on x 160, the screen's middle, whatever the box width.
				painter.drawText(g, options[i], 160, startY + i * (menuH + spacing) + menuH / 2 + 1, 3, normalCols, lightTheme, true);
			} else
			{
				if (lightTheme)
				{
					painter.drawTextOutlined(g, options[i], 160, startY + i * (menuH + spacing) + menuH / 2 + 1, 3, 8487297);
				} else
				{
					painter.drawText(g, options[i], 160, startY + i * (menuH + spacing) + menuH / 2 + 1, 3, 8487297);
				}
			}
		}
	}

	static public void drawFilledBoxAt(Graphics g, int x, int y, int w, int h, int anchor)
	{
		drawFilledBox(g, x, y, w, h, anchor);
	}

	public static void drawEventBox(Graphics g, String prefix, Item item, int slotIndex, int totalSlots, int value, boolean hasCard)
	{
		int boxW = 136;
		int boxH = 100;
		// Box text is the prefix plus item name with 6 pixels of padding. Anything wider than 136
		// switches the box to panelWidth (170), so boxX becomes 75.
		int textW = TextUtil.measure(prefix + item.name) + 6;
		if (textW > boxW)
		{
			boxW = panelWidth;
		}
		int boxX = 320 - boxW >> 1;
		int boxY = 70;
		drawFilledBox(g, boxX, boxY, boxW, boxH, 0);
		int textStartX = boxX + (boxW - textW) / 2;
		int textY = 89;
		painter.drawText(g, prefix, textStartX, textY, 4 | 2, 131329);
		int itemTextX = textStartX + 6 + TextUtil.measure(prefix);
		painter.drawText(g, item.name, itemTextX, textY, 4 | 2, 12797185);
		int row1W = 49;
		int row1X = boxX + (boxW - row1W) / 2;
		painter.drawGradientRect(g, row1X, 105, row1W, 13, true, 1848396);
		// Slot numbers are 1-based: the left arrow is hidden at slot 1 and the right one at
		// totalSlots.
		drawArrowButtons(g, 6, 320 / 2 - 1, 111, 69, 2 | 1, slotIndex != 1, slotIndex != totalSlots);
		String slotText = "" + slotIndex + "/" + totalSlots;
		drawText(g, slotText, 320 / 2, 111, 1 | 2);
		int row2W = 63;
		int row2X = (320 - row2W) / 2;
		painter.drawGradientRect(g, row2X, 124, row2W, 13, true, 1848396);
		drawMoneyCounter(g, row2X + 31, 130, 2 | 1, value);
		// Places the two button labels at the event box's lower corners at y 170, which is the
		// box's bottom (70 + 100).
		drawStatBars(g, hasCard ? (byte) 10 : (byte) 9, (byte) 1, boxX, 170, boxW);
	}

	/**
	 * values is read by position against the nine labels, so it needs at least nine entries.
	 * Entries equal to "0" are skipped, and the box height shrinks to fit the rest.
	 */
	public static void drawRecipeBox(Graphics g, Unit unit, String[] values, boolean hasCard, boolean useSpeech)
	{
		String[] labels =
				{
						"低攻", "高攻", "体魄", "灵气", "防御", "暴击", "命中", "闪避", "抗性"
				};
		int recipeCount = 0;
		for (int i = 0; i < values.length; ++i)
		{
			if (!values[i].equals("0"))
			{
				++recipeCount;
			}
		}
		int lineH = Painter.fontHeight + 2;
		int boxW = 130;
		int headerH = 27;
		// Example: fontHeight 14 and 4 shown values give lineH 16 and boxH 27 + 64 + 14 + 17 = 122
		// with the speech tail.
		int boxH = headerH + recipeCount * lineH + 14 + (useSpeech ? 17 : 8);
		int boxX = (320 - boxW) / 2;
		// Three sevenths of the free space goes above the box, so it sits slightly above centre.
		// With boxH 122 this gives y 50.
		int boxY = (240 - boxH) * 3 / 7;
		drawSpeechBubble(g, boxX, boxY, boxW, boxH, 0);
		painter.drawText(g, ((Hero) unit).name, 320 / 2, boxY + 13 + 3, 2 | 1, new int[]
				{16777215, 0, 3952706});
		int listX = boxX + 8;
		int listY = boxY + headerH;
		painter.drawGradientRect(g, listX, listY, 114, recipeCount * lineH + 14, true, gradientPairs);
		int valueW = 49;
		int valueH = 13;
		int valueY = listY + 7;
		for (int i = 0; i < labels.length; ++i)
		{
			if (!values[i].equals("0"))
			{
				painter.drawText(g, labels[i], listX + 10, valueY, 0, 469041);
				painter.drawGradientRect(g, listX + 60, valueY, valueW, valueH, true, 1848396);
				drawText(g, values[i], listX + 60 + 24 + 10, valueY + 6, 2 | 1);
				valueY += lineH;
			}
		}
		if (useSpeech)
		{
			drawSpeechTail2(g, boxX, boxY + boxH, boxW);
		}
	}

	/**
	 * Hangs one image from the box's bottom-left corner (LEFT|BOTTOM) and the other from its
	 * bottom-right corner (RIGHT|BOTTOM).
	 */
	public static void drawSpeechTail2(Graphics g, int x, int y, int w)
	{
		Image img1 = Assets.loadImage("/ui_true.png");
		Image img2 = Assets.loadImage("/ui_false.png");
		g.drawImage(img1, x, y, 0x20 | 4);
		g.drawImage(img2, x + w, y, 0x20 | 8);
	}

	/**
	 * Draws a progress header and four rows of slotItems starting at startSlot, highlighting
	 * hintSlot. slotItems needs at least one entry, because its first item picks the header label
	 * and its length divides the progress.
	 */
	public static void drawForgeSlots(Graphics g, int progress, Item[] slotItems, int startSlot, int hintSlot, int reserved, Image borderImg)
	{
		int ox = panelX + 24 + Viewport.shakeOffset;
		drawSpeechBubble2(g, ox, 52, 125, 31, 0, true);
		painter.drawTextOutlined(g, slotItems[0].type == 6 ? "完成度" : "获得数量", ox + 66, 71, 40, 0);
		drawText(g, "" + progress + "/" + slotItems.length, ox + 66 + 3, 71, 36);
		int barW = 93;
		// Example: 3 of 6 done gives 93 * 3 / 6 = 46 filled pixels.
		int barProgress = barW * progress / slotItems.length;
		painter.drawGradientRect(g, ox + 16, 74, barW, 3, true, 331788);
		painter.drawGradientRect(g, ox + 16, 74, barProgress, 3, true, 15645952);
		int slotX = ox;
		int slotStartY = 88;
		int slotW = 112;
		int slotH = 26;
		int rowTotal = 31;
		int[] gradLabel1 =
				{5069662, 5275801};
		int[] gradLabel2 =
				{5201504, 1848396};
		int[] textColorLabel =
				{16777215, 0, 2372150};
		int[] textColorRect =
				{8355711, 1848396, 1848396};
		for (int i = 0; i < 4; ++i)
		{
			int y = slotStartY + i * rowTotal;
			drawGradientRect(g, barPair, true, slotX, y, slotW, slotH);
			painter.drawGradientRect(g, slotX, y, slotW, slotH, true, (hintSlot == startSlot + i) ? gradLabel1 : gradLabel2);
			if (startSlot + i < slotItems.length)
			{
				g.setColor(8873111);
				// An item with negative stock that is not marked known shows only a placeholder
				// instead of its name.
				if (Assets.itemStock[slotItems[startSlot + i].id] < 0 && !Assets.itemKnown[slotItems[startSlot + i].id])
				{
					painter.drawText(g, "？？？", slotX + 56 - 7, y + 13, Painter.alignCenter, (hintSlot == startSlot + i) ? textColorLabel : textColorRect, false, true);
				} else
				{
					painter.drawText(g, slotItems[startSlot + i].name, slotX + 56 - 7, y + 13, Painter.alignCenter, (hintSlot == startSlot + i) ? textColorLabel : textColorRect, false, true);
					if (Assets.itemKnown[slotItems[startSlot + i].id])
					{
						// borderImg holds two stacked halves: the top half is used on the
						// highlighted row and the bottom half elsewhere. It is anchored at the
						// row's right edge.
						painter.drawRegion(borderImg, 0, (hintSlot == startSlot + i) ? 0 : (borderImg.getHeight() / 2), borderImg.getWidth(), borderImg.getHeight() / 2, 0, slotX + slotW - 4, y + 13, 10);
					}
				}
			}
		}
		drawScrollbar(g, hintSlot, slotItems.length, slotX + slotW + 4, slotStartY, 122);
	}

	public static void drawSettingsList(Graphics g, int[] selectedEntries, String[] labels, int cursorIdx)
	{
		int menuW = 110;
		int menuX = panelX + (panelWidth - menuW) / 2 + Viewport.shakeOffset;
		int margin = 10;
		int itemX = menuX + 5;
		int spacing = 20;
		// Centres the list of 20-pixel rows in the 181 pixels below y 43, with 10-pixel margins.
		// Example: 4 entries use 78 + 20 = 98, so menuY is 43 + 41 + 10 = 94.
		int menuY = 43 + (181 - (spacing * selectedEntries.length - 2 + margin * 2)) / 2 + margin;
		// With highlightMode fixed at 0 here, the nested colour choices below always resolve to
		// textA and dimColor.
		int highlightMode = 0;

		int[] bgA =
				{5333346, 5275801};
		int[] bgB =
				{5201504, 1848396};

		int[] textA =
				{16777215, 0, 2372407};
		int[] textB =
				{16719904, 0, 2372407};
		int dimColor = 12632256;
		int highlightColor = 12845056;
		for (int i = 0; i < selectedEntries.length; ++i)
		{
			painter.drawGradientRect(g, itemX, menuY + spacing * i, 100, 18, true, (i == cursorIdx) ? bgA : bgB);
			int[] preferredColors =
					{15524267, 341352};
			if (i == cursorIdx)
			{
				// labels is indexed through selectedEntries, so each row shows the label whose
				// index the caller stored for it.
				painter.drawText(g, labels[selectedEntries[i]], 160 + Viewport.shakeOffset, menuY + spacing * i + 9 + 1, 3, highlightMode != 0 ? (i >= 3 ? (i <= 6 ? textB : textA) : textA) : textA, true, true);
			} else
			{
				painter.drawTextOutlined(g, labels[selectedEntries[i]], 160 + Viewport.shakeOffset, menuY + spacing * i + 9 + 1, 3, highlightMode != 0 ? (i >= 3 ? (i <= 6 ? highlightColor : dimColor) : dimColor) : dimColor);
			}
		}
	}

	public static void drawCraftPanel(Graphics g, int height, int side, int width, int[] spriteIds, int[] offsetsX, int[] offsetsY)
	{
		// side 0 aligns the content to the left edge; any other value aligns it to the right.
		int ox = (side == 0) ? 0 : (320 - width);
		int oy = (240 - height) / 2;
		int hy = oy + height;
		// When Viewport.flags[1] is 1 the band background is a translucent tile; otherwise it is a
		// solid gradient.
		if (Viewport.flags[1] == 1)
		{
			fillTiled(g, 2, oy + 2, 316, height - 4, 1879048192);
		} else
		{
			painter.drawGradientRect(g, 2, oy + 2, 316, height - 4, true, 0);
		}
		int[] gradAlt =
				{15837527, 16750899};
		painter.drawGradientBand(g, 0, oy, 320, height, gradAlt, false);
		for (int i = 0; i < spriteIds.length; ++i)
		{
			if (spriteIds[i] >= 0)
			{
				// Each panel sprite is moved to its offset from the band's bottom edge, painted,
				// then parked at x 10000, well off the 320-pixel screen.
				Sprite item = Assets.panel.sprites[spriteIds[i]];
				item.x = ox + offsetsX[i];
				item.y = hy - offsetsY[i];
				item.paint(g);
				item.x = 10000;
			}
		}
	}

	/**
	 * Box with a five-colour filled border and the speech corner image at each corner.
	 */
	public static void drawSpeechBubble(Graphics g, int x, int y, int w, int h, int anchor)
	{
		setClipAligned(x, y, w, h, anchor);
		x = clipX;
		y = clipY;
		int[] gradAlt =
				{198152, 4806489, 2107946, 5205333, 9684896};
		painter.drawGradientRect(g, x, y, w, h, true, gradAlt);
		drawPanelEdge(g, Assets.loadImage("/ui_speak1.png"), x, y, w, h);
	}

	public static void drawSpeechBubble2(Graphics g, int x, int y, int w, int h, int anchor, boolean fill)
	{
		setClipAligned(x, y, w, h, anchor);
		x = clipX;
		y = clipY;
		int[] gradAlt =
				{198152, 4806489, 2107946, 5205333, 35715};
		painter.drawGradientRect(g, x, y, w, h, fill, gradAlt);
		drawPanelEdge(g, Assets.loadImage("/ui_speak1.png"), x, y, w, h);
	}

	public static void drawFilledBox(Graphics g, int x, int y, int w, int h, int anchor)
	{
		setClipAligned(x, y, w, h, anchor);
		x = clipX;
		y = clipY;
		// A 3-radius rounded outline, then a three-colour gradient inset one pixel, then corner
		// images.
		int[] gradBorder = {5069662, 331788, 9684896};
		painter.drawRoundedBorder(g, x, y, w, h, 3, 331788);
		painter.drawGradientRect(g, x + 1, y + 1, w - 2, h - 2, true, gradBorder);
		drawPanelEdge(g, Assets.loadImage("/ui_jiao1.png"), x, y, w, h);
	}

	public static void drawPanelBox(Graphics g, int x, int y, int w, int h, int anchor)
	{
		// The non-light theme first paints a complete filled box. The translucent tile and borders
		// below are drawn in both themes.
		if (!TextUtil.isLightTheme())
		{
			drawFilledBox(g, x, y, w, h, anchor);
		}
		// Recomputed from the raw arguments, because x and y are still unaligned at this point.
		setClipAligned(x, y, w, h, anchor);
		x = clipX;
		y = clipY;
		int[] gradBorder = {5069662, 331788};
		fillTiledImage(g, -872415232, 0, x, y, w, h);
		painter.drawRoundedBorder(g, x, y, w, h, 3, 331788);
		painter.drawGradientRect(g, x + 1, y + 1, w - 2, h - 2, false, gradBorder);
		drawPanelEdge(g, Assets.loadImage("/ui_jiao1.png"), x, y, w, h);
	}

	public static void drawPanelBox2(Graphics g, int x, int y, int w, int h, int anchor)
	{
		setClipAligned(x, y, w, h, anchor);
		x = clipX;
		y = clipY;
		int[] gradBorder = {5135455, 331788};
		// Outline-only variant: the frame layers are drawn with fill off, so whatever lies beneath
		// shows through.
		painter.drawRoundedBorder(g, x, y, w, h, 3, 725008);
		painter.drawGradientRect(g, x + 1, y + 1, w - 2, h - 2, false, gradBorder);
		drawPanelEdge(g, Assets.loadImage("/ui_jiao1.png"), x, y, w, h);
	}

	public static void drawDialogBox(Graphics g, String title, int choiceIdx, boolean[] disabled, Image[] icons, String[] branches, String[] labels, int eventId)
	{
		int titleX = panelX + 44;
		int contentW = 154;
		int contentX = panelX + (panelWidth - contentW) / 2;
		int innerX = contentX + 5;
		int branchW = 144;
		int menuY = 84;
		int menuH = 36;
		// Uses name-tag row 4 and button labels 0 and 2 for the frame behind the dialog.
		drawHeroCard(g, (byte) 4, (byte) 0, (byte) 2);
		drawSpeechBubble2(g, titleX, 52, 81, 29, 0, true);
		painter.drawTextOutlined(g, title, titleX + 40, 66, 1 | 2, 0);

		int[] cosmeticA =
				{5333346, 5275801};
		int[] cosmeticB =
				{5201504, 1848396};
		int[] textA =
				{16777215, 0, 2372407};
		int bg3 = 8355711;
		for (int i = 0; i < branches.length; ++i)
		{
			// Branch rows are 36 high and spaced 40 apart from y 84.
			int y = menuY + i * 40;
			painter.drawGradientRect(g, innerX, y, branchW, menuH, true, (choiceIdx == i) ? cosmeticA : cosmeticB);
			int[] colors = (choiceIdx == i) ? rarityColorsE : highlightPair;
			// A disabled row shows only its label, centred at y + 18. An enabled row puts the
			// label at y + 14 and branches[i] below it through the bitmap glyph sheet of drawText.
			if (disabled[i])
			{
				if (choiceIdx == i)
				{
					painter.drawText(g, labels[i], innerX + 72, y + 18, Painter.alignCenter, textA, false, true);
				} else
				{
					painter.drawText(g, labels[i], innerX + 72, y + 18, Painter.alignCenter, bg3);
				}
			} else if (choiceIdx == i)
			{
				painter.drawText(g, labels[i], innerX + 72, y + 14, Painter.alignCenter, textA, false, true);
				drawText(g, branches[i], innerX + 72, y + 25, 17);
			} else
			{
				painter.drawText(g, labels[i], innerX + 72, y + 14, Painter.alignCenter, bg3);
				drawText(g, branches[i], innerX + 72, y + 25, 17);
			}
		}
	}

	static public void drawVirtualPad(Graphics g, int gameState)
	{
		// gameState does not change what is drawn; the viewport overlay paints itself.
		Viewport.overlay.paint(g);
	}

	/**
	 * Shows three rows of specials from topIndex with selectedIdx highlighted, its resource cost
	 * and a wrapped description. selectedIdx must index availableSpecials, which is read directly.
	 */
	public static void drawBattleStatus(Graphics g, Unit entity, Item[] availableSpecials, int topIndex, int selectedIdx, int mode)
	{
		int boxH = 156;
		int boxW = 122;
		int rowStep = 21;
		// Larger fonts enlarge the box. Example: lineHeight 20 gives 166x157, placed at (81, 37);
		// lineHeight 16 adds 20 to the width only.
		if (Painter.lineHeight > 18)
		{
			boxH += 10;
		}
		if (Painter.lineHeight > 18)
		{
			boxW += 35;
		} else if (Painter.lineHeight > 14)
		{
			boxW += 20;
		}
		int boxX = (320 - boxW) / 2;
		int boxY = (240 - boxH) / 2;
		drawSpeechBubble(g, boxX, boxY, boxW, boxH, 0);
		int rowY = boxY + 10;
		int rowX = boxX + 8;
		int rowW = boxW - 16;
		int rowH = rowStep * 3 + 6;
		int[] gradUnused = {5800841, 12600};
		painter.drawGradientRect(g, rowX, rowY, rowW, rowH, true, gradientPairs);

		int textPadX = rowX + 8;
		int rowInnerW = rowW - 8 - 18;
		int rowPad = rowY + 6;
		int[] gradAltB =
				{9310208, 16767644};
		int[] gradAltC =
				{1458246, 16753701};
		for (int i = 0; i < 3; ++i)
		{
			int y = rowPad + i * rowStep;
			if (topIndex + i == selectedIdx)
			{
				painter.drawGradientRect(g, textPadX - 2, y - 3, rowInnerW + 2, 22, true, 1848396);
			}
			int idx = topIndex + i;
			if (idx < availableSpecials.length)
			{
				drawItemCell(g, textPadX, y, availableSpecials[idx], 0);
				painter.drawText(g, availableSpecials[idx].name, textPadX + 24, y + 8, 4 | 2, (topIndex + i == selectedIdx) ? 16777215 : 0);
			}
		}
		drawScrollbar(g, selectedIdx, availableSpecials.length, rowX + rowW - 15, rowY + 3, rowH - 6);
		String costText = "";
		String label = "";
		// The cost is the absolute value of a percentage of the unit's maximum plus a base, shown
		// over the current amount. Example: qiScale 10, maxQi 300, qiBase 5 show "35/qi". A kind
		// other than 0 or 1 leaves both strings empty.
		if (availableSpecials[selectedIdx].kind == 0)
		{
			label = "精气";
			costText = "" + Math.abs(availableSpecials[selectedIdx].qiScale * entity.maxQi / 100 + availableSpecials[selectedIdx].qiBase) + "/" + entity.qi;
		} else if (availableSpecials[selectedIdx].kind == 1)
		{
			label = "怒气";
			costText = "" + Math.abs(availableSpecials[selectedIdx].rageScale * entity.maxRage / 100 + availableSpecials[selectedIdx].rageBase) + "/" + entity.rage;
		}
		int labelX = 320 / 2 - 39;
		int labelY = rowY + rowH + 5;
		int valueX = 320 / 2 - 8;
		int valueY = rowY + rowH + 4;
		int[] gradUnused2 = {16767644, 1519154};
		painter.drawTextOutlined(g, label, labelX, labelY, 0, 534578);
		painter.drawGradientRect(g, valueX, valueY, 52, 13, true, 1848396);
		drawText(g, costText, valueX + 26, valueY + 6 + 1, 1 | 2);

		int detailY = rowY + rowH + 21;
		int detailH = 48 + (Painter.lineHeight > 18 ? 10 : 0);
		painter.drawGradientRect(g, rowX, detailY, rowW, detailH, true, gradientPairs);
		g.setColor(0xffffff);
		// The description block is centred in the lower panel, two lines per page.
		drawWrappedText(g, availableSpecials[selectedIdx].description, rowX + rowW / 2, detailY + detailH / 2 + 1, rowW - 12, 2 | 1, 2);
		drawSpeechTail2(g, boxX, boxY + boxH, boxW);
	}

	/**
	 * Lists three abilities from topIndex with lock icons, highlights selectedAb and below it
	 * describes the ability's next level. selectedAb must index abilities.
	 */
	public static void drawPartnerPanel(Graphics g, Unit[] heroes, int selectedHeroIdx, Item[] abilities, int topIndex, int selectedAb, int mode)
	{
		Unit unit = heroes[selectedHeroIdx];
		int ox = panelX + 11 + Viewport.shakeOffset;
		int oy = 56;
		int pw = 148;
		int ph = 96;
		painter.drawGradientRect(g, ox, oy, pw, ph, true, gradientPairs);
		String name = ((Hero) unit).name;
		drawTextWithIcon(g, name, 320 / 2 + Viewport.shakeOffset, 59, 1 | 0x10);
		int cellX = panelX + 16 + Viewport.shakeOffset;
		int rowX = cellX - 2;
		int nameX = cellX + 20;
		int rowW = 123;
		Image lockImg = Assets.loadImage("/ui_jiahao.png");
		for (int i = 0; i < 3; ++i)
		{
			int oy3 = 86 + i * 21;
			int idx = topIndex + i;
			if (idx < abilities.length)
			{
				if (topIndex + i == selectedAb)
				{
					painter.drawGradientRect(g, rowX, oy3 - 3, rowW, 22, true, 1848396);
				}
				drawItemCell(g, cellX, oy3, abilities[idx], -1);
				if (unit.locked[idx])
				{
					painter.drawImage(lockImg, 0, rowX + rowW - 2, oy3 + 11, 8 | 2);
				}
				// Unselected names are clipped to 98 pixels. A selected name wider than 98
				// scrolls; a shorter one is drawn in white.
				if (topIndex + i != selectedAb)
				{
					Painter.clipRect(g, nameX - 1, 0, 98, 240);
					painter.drawText(g, abilities[idx].name, nameX, oy3 + 8 + 1, 2 | 4, 0);
					flushClip();
				} else if (TextUtil.measure(abilities[idx].name) > 98)
				{
					g.setColor(0xffffff);
					drawScrollingLine(g, abilities[idx].name, nameX - 1, oy3 - 3, 90, 22);
				} else
				{
					painter.drawText(g, abilities[idx].name, nameX, oy3 + 8 + 1, 2 | 4, 0xFFFFFF);
				}
			}
		}
		drawScrollbar(g, selectedAb, abilities.length, rowX + rowW + 5, 84, 63);
		oy += ph + 2;
		ph = 51;
		painter.drawGradientRect(g, ox, oy, pw, ph, true, gradientPairs);
		g.setColor(16115891);
		String desc = abilities[selectedAb].description;
		// A non-negative nextId looks up the next ability in table 2. If that ability's sourceId
		// equals this ability's id, a fixed next-level label is added; otherwise a label with its
		// name. Its description follows, then the cost if the unit's level is high enough, else
		// the level required. A negative nextId adds a top-level marker.
		if (abilities[selectedAb].nextId >= 0)
		{
			Item nextAbility = ItemTable.get(2, abilities[selectedAb].nextId);
			if (nextAbility.sourceId == abilities[selectedAb].id)
			{
				desc = desc + "|下级威力";
			} else
			{
				desc = desc + "|领悟 " + nextAbility.name;
			}
			desc = desc + "|" + nextAbility.description;
			if (nextAbility.requiredLevel <= unit.level)
			{
				if (abilities[selectedAb].cost > 0)
				{
					desc = desc + "|花费:" + abilities[selectedAb].cost;
				}
			} else
			{
				desc = desc + "|需要等级:" + nextAbility.requiredLevel;
			}
		} else
		{
			desc = desc + "|已提升至顶级";
		}
		if (Painter.lineHeight > 20)
		{
			drawWrappedText(g, desc, ox + 74, oy + 25 + 1, 136, 2 | 1, 1, new int[]
					{0xffffff});
		} else
		{
			drawWrappedText(g, desc, ox + 74, oy + 25 + 1, 136, 2 | 1, 2, new int[]
					{0xffffff});
		}
	}

	public static void drawCharInfo(Graphics g, int slotIdx, int textY)
	{
		if (slotIdx < 0)
		{
			return;
		}
		int margin = 20;
		int textX = Viewport.left + margin;
		// The help text is wrapped to the viewport width less 20 pixels per side. The caller
		// scrolls it by changing textY, and the clip keeps the lines inside the 156-pixel window
		// from y 58.
		String[] profile = TextUtil.split(Assets.helpTexts[slotIdx], Viewport.width - margin * 2);
		g.setColor(0xffffff);
		Painter.clipRect(g, textX - 2, 58, Viewport.width - 36, 156);
		for (int i = 0; i < profile.length; ++i)
		{
			painter.drawText(g, profile[i], textX + Viewport.shakeOffset, textY + (Painter.fontHeight + 2) * i, 0);
		}
		Painter.resetClip(g);
	}

	public static void drawBattleTextBox(Graphics g, int slotIdx, int arg)
	{
		int ox = panelX + 11 + Viewport.shakeOffset;
		int oy = 56;
		int pw = 148;
		int ph = 107;
		// The upper frame is drawn with fill off, leaving the frame image, portrait and star
		// sprites drawn afterwards visible inside it.
		painter.drawGradientRect(g, ox, oy, pw, ph, false, gradientPairs);
		oy += ph + 2;
		painter.drawGradientRect(g, ox, oy, pw, 40, true, gradientPairs);
		int starX1 = (320 >> 1) + 5 + Viewport.shakeOffset;
		int starY = oy + 40 + 1;
		int starX2 = (320 >> 1) + 6 + Viewport.shakeOffset;
		int starY2 = oy + 40 + 3;
		drawStarCount(g, arg, starX1, starY, starX2, starY2);
		painter.drawImage(Viewport.frameImage, 0, ox + 1, 57, 0);
		Viewport.portrait.x = (320 >> 1) - 5 + Viewport.shakeOffset;
		Viewport.portrait.y = 113;
		Viewport.portrait.paint(g);
		for (int i = 0; i < 9; ++i)
		{
			Viewport.starSprites[i].paint(g);
		}
		StringBuffer sb = new StringBuffer();
		// A cleared slot shows one line; otherwise the star and level requirements and four
		// bonuses from the Assets tables for slotIdx are joined with '|' line breaks.
		if (Assets.cleared[slotIdx])
		{
			sb.append("已经打通了");
		} else
		{
			sb.append("需要星蕴：");
			sb.append(Assets.starsNeeded[slotIdx]);
			sb.append("个|需要等级：");
			sb.append(Assets.levelNeeded[slotIdx]);
			sb.append("级|修成效果：|");
			sb.append("血+" + Assets.meridianHpBonus[slotIdx]);
			sb.append("." + "气+" + Assets.meridianQiBonus[slotIdx]);
			sb.append("." + "|攻+" + Assets.meridianAttackBonus[slotIdx]);
			sb.append("." + "防+" + Assets.meridianDefenseBonus[slotIdx]);
		}
		if (Painter.lineHeight > 20)
		{
			drawWrappedText(g, sb.toString(), ox + 74, oy + 20 + 1, 136, 2 | 1, 1, new int[]
					{0xffffff});
		} else
		{
			drawWrappedText(g, sb.toString(), ox + 74, oy + 20 + 1, 136, 2 | 1, 2, new int[]
					{0xffffff});
		}
	}

	/**
	 * Returns the value paired with key 47 in the partner's parallel keys and values arrays. The
	 * last match wins, and 0 is returned if none matches.
	 */
	public static int getPlayerSpriteIndex()
	{
		short v = 0;
		for (int i = 0; i < Assets.partner.keys.length; ++i)
		{
			if (Assets.partner.keys[i] == 47)
			{
				v = Assets.partner.values[i];
			}
		}
		return v;
	}

	/**
	 * The label and the number are placed 5 and 6 pixels right of screen centre plus the shake
	 * offset, on rows y1 and y2.
	 */
	static public void drawStarCount(Graphics g, int starCula, int x1, int y1, int x2, int y2)
	{
		System.out.println("x1=" + x1 + ",y1=" + y1 + ",x2=" + x2 + ",y2=" + y2);
		painter.drawTextOutlined(g, "星蕴数量", (320 >> 1) + 5 + Viewport.shakeOffset, y1, Painter.alignLabel, 0x800080);
		String str = String.valueOf(starCula);
		drawText(g, str, (320 >> 1) + 6 + Viewport.shakeOffset, y2, 0);
	}

	static public void drawMessageBox(Graphics g, String text, int count)
	{
		int ox = panelX + 10;
		int oy = 56;
		int pw = 150;
		int ph = 149;
		painter.drawGradientRect(g, ox, oy, pw, ph, true, gradientPairs);
		String[] lines = TextUtil.split(text, '|', 140);
		// Centres the block vertically in the panel. Example: 3 lines with fontHeight 14 take 48
		// pixels, so they start (149 - 48) / 2 = 50 below y 56.
		int textY = oy + (ph - lines.length * (Painter.fontHeight + 2) >> 1);
		for (int i = 0; i < lines.length; ++i)
		{
			painter.drawText(g, lines[i], 320 >> 1, textY + (Painter.fontHeight + 2) * i, Painter.alignTop, 0xffffff);
		}
		drawStarCount(g, count, 125, oy + ph + 1, 126, oy + ph + 3);
	}

	public static void drawCraftRecipe(Graphics g, int hoverIdx, Item[] materials, int craftRate, int tick, boolean craftable)
	{
		int ox = panelX + 11;
		painter.drawGradientRect(g, ox, 56, 148, 152, true, gradientPairs);
		// Three (x, y) anchor pairs: slot 0 at the top centre, slots 1 and 2 on a lower row at the
		// left and right.
		int[] ay = new int[6];
		ay[0] = 320 >> 1;
		ay[1] = 61;
		ay[2] = panelX + 42;
		ay[3] = 101;
		ay[4] = panelX + 128;
		ay[5] = 101;
		String[] slotNames = {"装备", "材料", "晶石"};
		for (int i = 0; i < 3; ++i)
		{
			drawItemCell(g, ay[i * 2] - 8, ay[i * 2 + 1], materials[i], (i == hoverIdx) ? 0 : -1);
			drawFilledBox(g, ay[i * 2] - 30, ay[i * 2 + 1] + 18, 60, Painter.fontHeight + 8, 0);
			if (materials[i] != null)
			{
				int nameW = TextUtil.measure(materials[i].name);
				int nameX = ay[i * 2] - 25;
				int nameAnchor = 0;
				// Names up to 50 pixels are centred under the slot; longer ones start at its left
				// edge and are cut by the clip.
				if (nameW <= 50)
				{
					nameX = ay[i * 2];
					nameAnchor = 0x10 | 1;
				}
				Painter.clipRect(g, ay[i * 2] - 25, ay[i * 2 + 1] + 18 + 4, 50, Painter.lineHeight);
				painter.drawText(g, materials[i].name, nameX, ay[i * 2 + 1] + 18 + 4, nameAnchor, 0);
				Painter.resetClip(g);
			} else
			{
				painter.drawText(g, slotNames[i], ay[i * 2], ay[i * 2 + 1] + 18 + 4, Painter.alignTop, 0);
			}
		}
		String desc = null;
		// hoverIdx 0-2 describes a slot or prompts for it. Any other value describes
		// materials[hoverIdx] as the forge result with craftRate, so the array must reach that
		// index.
		if (hoverIdx < 3)
		{
			if (materials[hoverIdx] != null)
			{
				desc = materials[hoverIdx].description;
			} else
			{
				switch (hoverIdx)
				{
					case 0:
						desc = "请选择合适的装备";
						break;
					case 1:
						desc = "请选择合适的材料";
						break;
					case 2:
						desc = "请选择合适的晶石";
						break;
					default:
						break;
				}
			}
		} else if (materials[hoverIdx] != null)
		{
			desc = "现在有" + craftRate + "%的成功率，可以锻造出“" + materials[hoverIdx].name + "”";
		} else
		{
			desc = "锻造不出任何东东，肯定哪件物品选错了";
		}
		g.setColor(0xffffff);
		// Only when craftable does the text scroll; otherwise it is drawn once and clipped.
		if (craftable)
		{
			drawScrollingLine(g, desc, panelX + 25, 151, panelWidth - 50, Painter.lineHeight);
		} else
		{
			Painter.clipRect(g, panelX + 25, 151, panelWidth - 50, Painter.lineHeight);
			painter.drawText(g, desc, panelX + 25, 151, 0);
			Painter.resetClip(g);
		}
		drawSpeechBubble2(g, (320 >> 1) - 30, 174, 60, Painter.fontHeight + 10, 0, true);
		// When the forge button is hovered its label flashes: black on every tenth tick, red
		// otherwise.
		painter.drawText(g, "锻造", 320 >> 1, 179, Painter.alignTop, (hoverIdx == 3) ? ((tick % 10 == 0) ? 0 : 0xFF0000) : 0);
	}

	public static void drawRewardPanel(Graphics g, Item[] rewards, int scrollRow, int selectedIdx, int rows, int cols, int highlight)
	{
		int ox = panelX + 30;
		int oy = 63;
		int pw = 110;
		int ph = 100;
		drawFilledBox(g, ox, oy, pw, ph, 0);
		// Passes showInfo true, so the selected reward's detail card pops up next to the grid.
		drawItemGrid(g, ox + 12, 73, rewards, true, scrollRow, selectedIdx, true, -1, rows, cols, 21, 21, highlight, true, (byte) 0);
	}

	public static void drawOptionsBox(Graphics g, String[] options, String description, int scrollIndex, int selectedOption)
	{
		int ox = panelX + 14;
		int oy = 59;
		int pw = 132;
		int ph = 27;
		int rowStep = 32;
		int[] gradColorsA =
				{5201504, 1848396};
		int[] textColorsA =
				{16777215, 0, 2372150};
		int[] textColorsB =
				{8355711, 1848396, 1848396};
		// Three option rows 32 pixels apart starting at scrollIndex. The selected row is drawn as
		// a speech bubble, the others as plain gradients.
		for (int i = 0; i < 3; ++i)
		{
			int oy2 = oy + i * rowStep;
			if (selectedOption == i + scrollIndex)
			{
				drawSpeechBubble2(g, ox, oy2, pw, ph, 0, true);
			} else
			{
				painter.drawGradientRect(g, ox, oy2, pw, ph, true, gradColorsA);
			}
			if (i + scrollIndex < options.length)
			{
				painter.drawText(g, options[scrollIndex + i], ox + 66 - 7, oy2 + 13, Painter.alignCenter, (selectedOption == i + scrollIndex) ? textColorsA : textColorsB, false, true);
			}
		}
		drawScrollbar(g, selectedOption, options.length, ox + pw + 4, oy, 94);
		ox = panelX + 12;
		oy = 155;
		pw = Viewport.width - 24;
		ph = 50;
		painter.drawGradientRect(g, ox, oy, pw, ph, true, gradientPairs);
		g.setColor(0xffffff);
		drawWrappedText(g, description, ox + pw / 2, 181, pw - 12, 2 | 1, 2);
	}

	public static void drawTextWithIcon(Graphics g, String text, int x, int y, int anchor)
	{
		Image arrow = Assets.loadImage("/ui_jiantou1.png");
		int iconW = arrow.getWidth();
		int iconH = arrow.getHeight();
		// The text is centred on the background image, which is placed by anchor.
		setClipAligned(x, y, iconW, iconH, anchor);
		int ix = clipX;
		int iy = clipY;
		g.drawImage(arrow, ix, iy, 0);
		painter.drawTextOutlined(g, text, ix + iconW / 2, iy + iconH / 2 + 1, 2 | 1, 0xffffff);
	}

	public static void drawHeroPick(Graphics g, int scrollRow, int selectedIdx, Item[] items, int rows, int cols, int highlight, boolean showCount)
	{
		int totalW = 121;
		int totalH = 116;
		// Centres the 121x116 bubble on screen at (99, 62).
		int ox = (320 - totalW) / 2;
		int oy = (240 - totalH) / 2;
		int innerX = ox + 8;
		int innerY = oy + 10;
		drawSpeechBubble(g, ox, oy, totalW, totalH, 0);
		int[] gradColors =
				{5188105, 16767644};
		painter.drawGradientRect(g, innerX, innerY, 106, 90, true, gradientPairs);
		drawMoneyCounter(g, ox + 60, oy + totalH - 6, 1 | 0x20, Assets.partner.getMoney());
		drawItemGrid(g, innerX + 5, innerY + 5, items, showCount, scrollRow, selectedIdx, true, 0, rows, cols, 21, 21, highlight, true, (byte) 0);
		drawSpeechTail2(g, ox, oy + totalH, totalW);
	}

	/**
	 * Draws the party as stacked cards in the lower-left corner, with the current hero's card
	 * largest and on top, followed by its name, hp and qi gauges and rage count. Changing
	 * currentIdx slides the cards 12, 8, 4 then 0 pixels over successive calls.
	 */
	public static void drawRoleStrip(Graphics g, Unit[] party, int currentIdx)
	{
		if (lastSelectedIndex != currentIdx)
		{
			lastSelectedIndex = currentIdx;
			slideOffset = 12;
		}
		int motion = 12;
		int rise = 7;
		int count = party.length;
		// x where the name and gauges start, right of all cards. Example: 3 members give 12 * 2 +
		// 4 + 60 = 88.
		int sidebarBaseW = motion * (count - 1) + 4 + 60;
		Hero role = (Hero) party[currentIdx];
		Assets.loadImage("/battle_role_0" + role.portrait + ".png");
		// Each other member's card is 25 wide and steps 12 right and 7 up, growing 7 taller.
		// Example: 3 members give heights 66 and 73 at y 174 and 167, with the current 60x80 card
		// at (24, 160) reaching y 240.
		int cardH = 80 - (count - 1) * rise;
		int offsetX = 0;
		int offsetY = 240 - cardH;
		boolean first = true;
		for (int i = 0; i < party.length; ++i)
		{
			if (i != currentIdx)
			{
				// Only the first other card slides right by slideOffset; the current card slides
				// left by the same amount.
				painter.drawGradientRect(g, offsetX + (first ? slideOffset : 0), offsetY, 25, cardH, true, 16777215);
				drawPanelBox2(g, offsetX + (first ? slideOffset : 0), offsetY, 25, cardH, 0);
				g.drawImage(Assets.loadImage("/battle_role_0" + party[i].portrait + ".png"), offsetX + (first ? slideOffset : 0), offsetY, 0);
				cardH += rise;
				offsetX += motion;
				offsetY -= rise;
				first = false;
			}
		}
		painter.drawGradientRect(g, offsetX - slideOffset, offsetY, 60, 80, true, 16777215);
		drawPanelBox2(g, offsetX - slideOffset, offsetY, 60, 80, 0);
		g.drawImage(Assets.loadImage("/battle_role_0" + role.portrait + ".png"), offsetX - slideOffset, offsetY, 0);
		if (slideOffset > 0)
		{
			slideOffset -= 4;
		}
		int rx = sidebarBaseW;
		int ry = 240 - 37;
		int ry2 = 240 - 26;
		int ry3 = 240 - 9;
		painter.drawText(g, role.name, rx, ry, 4 | 0x20, 0);
		drawText(g, role.hp + "/" + role.maxHp, rx + 1, ry2 - 1, 0x20 | 4);
		drawBarGauge(g, (byte) 0, role.hp, role.maxHp, rx, ry2, 78, 0);
		drawText(g, role.qi + "/" + role.maxQi, rx + 1, ry3 - 1, 0x20 | 4);
		drawBarGauge(g, (byte) 1, role.qi, role.maxQi, rx, ry3, 78, 0);
		g.drawImage(Assets.loadImage("/ui_nu.png"), 0, 0, 0);
		drawText(g, role.rage + "/" + role.maxRage, 23, 31, 1 | 0x10);
	}

	public static void drawHeroFace(Graphics g, Hero role)
	{
		Image icon = Assets.loadImage("/ui_guaiface.png");
		g.drawImage(icon, 0, 240, 4 | 0x20);
		int ry = 240 - 29;
		drawText(g, "" + role.hp + "/" + role.maxHp, 65, ry - 1, 4 | 0x20);
		drawBarGauge(g, (byte) 0, role.hp, role.maxHp, 64, ry, 78, 0);
		// role must be a Monster at runtime, or this cast fails.
		Monster npc = (Monster) role;
		boolean[] flags = {npc.firstStatus, npc.secondStatus, npc.thirdStatus, npc.fourthStatus, npc.fifthStatus, npc.sixthStatus, npc.seventhStatus};
		Image countImg = Assets.loadImage("/ui_wenzi3.png");
		// The status sheet has seven equal icons in the same order as flags. Only set flags are
		// drawn, packed left to right with a one-pixel overlap.
		int countDigitW = countImg.getWidth() / 7;
		int countDigitH = countImg.getHeight();
		int tagX = 66;
		int tagY = 240 - 20;
		for (int i = 0; i < flags.length; ++i)
		{
			if (flags[i])
			{
				painter.drawRegion(countImg, i * countDigitW, 0, countDigitW, countDigitH, 0, tagX, tagY, 0);
				tagX += countDigitW - 1;
			}
		}
	}

	public static void drawFilledBox4(Graphics g, int x, int y, int w, int h)
	{
		drawFilledBox(g, x, y, w, h, 0);
	}

	public static void drawCraftDetail(Graphics g, int scrollRow, int selectedIdx, Item[] items, int rows, int cols, int highlight, Item material)
	{
		int ox = panelX + 11;
		int oy = 56;
		int pw = 148;
		int ph = 96;
		painter.drawGradientRect(g, ox, oy, pw, ph, true, gradientPairs);
		String materialTag = "";
		if (material != null)
		{
			new StringBuffer().append("").append(material.tag).toString();
		}
		// Mode 1 and no counts, with the scrollbar right beside the grid.
		drawItemGrid(g, ox + 9, 65, items, false, scrollRow, selectedIdx, true, 0, rows, cols, 21, 21, highlight, false, (byte) 1);
		oy += ph + 2;
		ph = 51;
		painter.drawGradientRect(g, ox, oy, pw, ph, true, gradientPairs);
		if (material != null)
		{
			g.setColor(0xffffff);
			StringBuffer sb = new StringBuffer(material.name);
			// With hideStats non-zero only the name and description are listed.
			if (material.hideStats == 0)
			{
				if (material.minAttack > 0 || material.maxAttack > 0)
				{
					sb.append(new StringBuffer().append(" 攻击:").append(material.minAttack).append("-").append(material.maxAttack).toString());
				}
				if (material.hpBonus > 0)
				{
					sb.append(new StringBuffer().append(" 生命:").append(material.hpBonus).toString());
				}
				if (material.qiBonus > 0)
				{
					sb.append(new StringBuffer().append(" 精气:").append(material.qiBonus).toString());
				}
				if (material.defenseBonus > 0)
				{
					sb.append(new StringBuffer().append(" 防御:").append(material.defenseBonus).toString());
				}
				if (material.critBonus > 0)
				{
					sb.append(new StringBuffer().append(" 暴击:").append(material.critBonus / 100).append("%").toString());
				}
				if (material.dodgeBonus > 0)
				{
					sb.append(new StringBuffer().append(" 闪避:").append(material.dodgeBonus / 100).append("%").toString());
				}
			}
			sb.append(new StringBuffer().append(" ").append(material.description).toString());
			String desc = sb.toString();
			int textX = 320 / 2;
			int textY = oy + 25;
			// Larger fonts (lineHeight over 18) get one line per page, smaller ones two.
			drawWrappedText(g, desc, textX, textY, 138, 2 | 1, (Painter.lineHeight > 18) ? 1 : 2);
		}
		drawMoneyBar(g);
	}

	/**
	 * Draws three settings rows: volume bar, an on/off value for values[1] and one for values[2],
	 * highlighting row selected. A value of 1 shows the first of the two words, anything else the
	 * second.
	 */
	public static void drawSettingsMenu(Graphics g, int[] values, int selected, int mode)
	{
		int menuX = panelX + (panelWidth - 120) / 2;
		int titleX = panelX + 44;
		int rowX = panelX + 22;
		int rowW = 126;
		int rowH = 26;
		drawSpeechBubble2(g, titleX, 53, 81, 29, 0, true);
		painter.drawTextOutlined(g, "游戏设置", 160, 67, 3, 0);

		int[] colorsA =
				{16777215, 0, 2437685};
		int[] colorsB =
				{16777215, 0, 791839};
		int[] gradColorsA =
				{5267552, 5275801};
		int[] gradColorsB =
				{5275801, 1848396};
		Image blind = Assets.loadImage("/ui_jiantou1.png");
		int rowY = 86;
		painter.drawGradientRect(g, rowX, rowY, rowW, rowH, true, (selected == 0) ? gradColorsA : gradColorsB);
		g.drawImage(blind, rowX + 54, rowY + 3, 0);
		painter.drawText(g, "音量", rowX + 14, rowY + 13, 6, (selected == 0) ? colorsA : colorsB, true, true);
		Image spritesImg = Assets.loadImage("/ui_music.png");
		painter.drawRegion(spritesImg, 0, 0, spritesImg.getWidth(), spritesImg.getHeight() / 2, 0, menuX + 76, rowY + 13, 6);
		// The lower half of the music image is the filled bar, cut to 4 pixels per volume step.
		// Example: volume 5 shows 20 pixels over the full-width empty bar.
		painter.drawRegion(spritesImg, 0, spritesImg.getHeight() / 2, 4 * values[0], spritesImg.getHeight() / 2, 0, menuX + 76, rowY + 13, 6);
		rowY += 28;
		painter.drawGradientRect(g, rowX, rowY, rowW, rowH, true, (selected == 1) ? gradColorsA : gradColorsB);
		g.drawImage(blind, rowX + 54, rowY + 3, 0);
		painter.drawText(g, "半透明", rowX + 8, rowY + 13, 6, (selected == 1) ? colorsA : colorsB, true, true);
		painter.drawTextOutlined(g, (values[1] == 1) ? "开" : "关", rowX + 83, rowY + 13, 6, 0xffffff);
		rowY += 28;
		painter.drawGradientRect(g, rowX, rowY, rowW, rowH, true, (selected == 2) ? gradColorsA : gradColorsB);
		g.drawImage(blind, rowX + 54, rowY + 3, 0);
		painter.drawText(g, "震动", rowX + 14, rowY + 13, 6, (selected == 2) ? colorsA : colorsB, true, true);
		painter.drawTextOutlined(g, (values[2] == 1) ? "开" : "关", rowX + 83, rowY + 13, 6, 0xffffff);
	}
}
