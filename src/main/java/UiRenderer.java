/*
 * Draws the game's 240x320 user interface as static routines: panels, nested frames, item grids,
 * tabs, bars, scrollbars, bitmap digits and letters, tooltips, role and monster cards, and dialog
 * boxes. Most methods first place a box through alignAndStore, which writes the box's top-left
 * corner into the shared originX/originY fields that the caller reads back at once. They then draw
 * frames, images from Assets.loadImage and text through the shared UiCanvas painter. Three text
 * helpers keep animation state in static fields and advance it by one step on each call: vertical
 * line scrolling, paged wrapping and a horizontal marquee. Passing different text resets that
 * helper's state. Clipped drawing pushes a clip, and drawBackdrop later resets the clip to the
 * whole screen; GameUi.slideOffset shifts many panels sideways.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer {
	/**
	 * Read once when the class is initialized, so later reassignment of Assets.ui is not seen
	 * here; every painter call in this file goes to this instance.
	 */
	public static UiCanvas painter = Assets.ui;

	/**
	 * Math.min(170, 240) gives 170, so panelX = (240 - 170) / 2 = 35 and panelRight = 205; most
	 * panels are laid out from these numbers.
	 */
	public static final int panelWidth = Math.min(170, 240);
	public static final int panelX = (240 - panelWidth) / 2;
	public static final int panelRight = panelX + panelWidth;

	public static int lightColor = 16439205;
	public static int slotHeight = 58;

	private static final int[] paletteLight = { 2957568, 16438944, 5379080, 16438944 };
	public static int colorFocus = 61;
	public static int colorAccent = 21;
	public static int colorMuted = 137;
	public static int[] colorSet = { 9276018, 9184772, 0 };
	public static int iconPad = 33;
	/**
	 * Cache for drawScrollingText: the last text drawn and its split lines, kept until a call
	 * passes text that differs by content.
	 */
	public static String lastText;
	public static String[] lastLines;
	public static int scrollOffset = 0;
	/**
	 * wrapCounter counts the frames a line has rested in drawScrollingText; wrapLimit is the box
	 * height times the line count, the scroll distance after which scrollPos wraps back to 0.
	 */
	public static int wrapCounter = 0;
	public static int wrapLimit = 0;
	public static int scrollPos = 0;
	/**
	 * Paging state for drawWrappedTextColored: first visible line, frames left in the hold phase,
	 * cached rows and width, pixel shift while sliding, and the cached text with its wrapped
	 * lines.
	 */
	private static int pageStart = 0;
	private static int pageTimer = 0;
	private static int pageRows = 0;
	private static int pageWidth = 0;
	private static int pageShift = 0;
	private static String pageText = "";
	private static String[] pageLines;
	/**
	 * Marquee state for drawMarqueeText: the text being scrolled, its current x offset, its width
	 * in pixels and the frames left to pause.
	 */
	public static String marqueeText = "";
	public static int marqueeX = 0;
	public static int marqueeLen = 0;
	public static int marqueePause = 30;
	public static final String[] menuLabels = { "\u72b6\u6001", "\u88c5\u5907", "\u5546\u5e97", "\u4efb\u52a1",
			"\u7cfb\u7edf", "\u884c\u56ca", "\u63d0\u793a", "\u6280\u80fd" };
	private static final String[] buttonLabels = { "\u786e\u8ba4", "\u53d6\u6d88", "\u8fd4\u56de", "\u53d1\u9001",
			"\u70b9\u64ad", "\u6280\u80fd", "\u66ff\u6362", "\u5378\u4e0b", "\u67e5\u770b", "\u8d2d\u4e70",
			"\u51fa\u552e", "\u88c5\u5907", "\u9009\u62e9", "\u7ee7\u7eed", "\u6311\u6218",
			"\u514d\u8d39\u4e0b\u8f7d", "\u9000\u51fa" };
	/**
	 * A 24x24 block (576 ints) filled with one color, reused by fillPatternRect while the
	 * requested color matches its first entry.
	 */
	public static int[] fillBuffer;
	private static final int[] paletteGreen = { 3484416, 5456896 };
	private static final int[] paletteBlue = { 14805950, 5201468, 11255407 };
	private static final int[] paletteGold = { 12870915, 16770660 };
	private static final int[] paletteRed = { 10324796, 16373382 };
	private static int[] paletteDark = { 526088, 1643800, 2498339 };
	public static final int[] paletteBorder = { 16746496, 16777153 };
	public static final int[] paletteFrame = { 5069662, 5275801 };

	/**
	 * Output of alignAndStore; callers copy them into locals right away, because the next
	 * alignAndStore call, including one inside a nested draw, overwrites them.
	 */
	public static int originX = 0;
	public static int originY = 0;

	private static final int[] paletteAttack = { 5188105, 16373382, 13940120, 10324796 };
	private static final int[] paletteDefense = { 5188105, 16373382, 13940120, 16767644 };
	private static final int[] paletteBar = { 1975077, 6121833 };
	/**
	 * One row of colors per bar kind, each drawn by drawBar as a one-pixel horizontal line; kinds
	 * 0 and 1 give five rows and kind 2 gives four.
	 */
	private static final int[][] barColors = {
			{ 16750166, 16407808, 16407808, 16407808, 12058660 },
			{ 6206207, 100351, 100351, 100351, 153545 },
			{ 7680713, 7680713, 5708199, 3677019 } };
	public static final int[] paletteTitle = { 12870915, 1575178 };
	private static int flagCounter = 0;
	public static final String[] petNames = { "\u7aef\u6728\u88ad", "\u53f6\u5a9a\u513f", "\u9646\u5c0f\u51e4" };

	public static GameEntity currentMenu;
	public static final String[] statNames = { "\u4f4e\u653b", "\u9ad8\u653b", "\u751f\u547d", "\u7cbe\u6c14",
			"\u9632\u5fa1", "\u66b4\u51fb", "\u95ea\u907f" };
	public static int colorDefault = 6560544;
	public static int sizeDefault = 18;
	public static int[] levelSteps = { 75295, 10347609 };
	public static int colorDark = 1575178;
	private static final int[] paletteTabs = { 16510118, 10292736, 16774766 };
	private static final int[] paletteInfo = { 16753701, 4859137 };
	private static final int[] paletteHover = { 16767644, 1519154 };
	private static final int[] paletteSelect = { 9310208, 16767644 };
	private static final int[] paletteSelected = { 9310208, 16767644 };
	public static final int[] paletteButton = { 1458246, 16753701 };
	private static final int[] paletteCard = { 15524267, 341352 };
	static final int[] statCodes = { 75295, 10347609, 1575178 };
	private static final int[] paletteHp = { 12870915, 1575178 };
	private static int[] paletteAttr = { 5378825, 16768411, 15638801 };
	private static int[] paletteStats = { 16510117, 11827200, 16237927 };
	/**
	 * selectedRole and shakeOffset let drawRoleCards notice a change of selection and play a short
	 * slide of the cards.
	 */
	public static int selectedRole = 0;
	private static int shakeOffset = 0;
	private static final int[] paletteOk = { 407581, 8572747 };
	private static final int[] paletteCancel = { 15466403, 10777600 };

	public static boolean keepRunningWhenHidden = false;
	public static boolean hasPending = false;
	public static boolean isLocked = false;
	public static String pendingText = "";
	public static int pendingCount = 0;
	public static String showFlag = "";
	public static boolean flagA = false;
	public static String infoText = "";
	public static int infoCount = 0;
	public static boolean flagB = false;
	public static boolean flagC = false;
	public static boolean flagD = false;
	public static boolean flagE = false;

	/**
	 * Draws the shared Assets.world, advancing it first through drawView.
	 */
	public static void drawPanel(Graphics graphics) {
		drawView(graphics, Assets.world);
	}

	public static void drawView(Graphics graphics, GameWorld world) {
		drawViewWithUpdate(graphics, world, true);
	}

	/**
	 * Returns without drawing when the world, its map or its entity pool is null; otherwise the
	 * optional update runs before render, so the frame shows the state after that step.
	 */
	public static void drawViewWithUpdate(Graphics graphics, GameWorld world,
			boolean update) {
		if (world == null || world.map == null || world.entityPool == null) {
			return;
		} else {

			if (update) {
				world.update();
			}
			world.render(graphics);
			return;
		}
	}

	/**
	 * Lays tiles of ui_bg4 under the text, closes them with a mirrored ui_bg1 cap, writes the text
	 * and then draws the speech box below, so the banner sits 26 px above the bottom bar.
	 */
	public static void drawBanner(Graphics graphics, String text) {
		int bannerRowHeight = 26;
		int bannerY = 320 - GameUi.bottomBarHeight - bannerRowHeight;
		int bannerMarginX = 5;
		int textWidth = ArrayUtils.textWidth(text);
		int tileSpan = 20;
		int tileStep = 30;
		// Tiles needed to cover the text: for a text width of 100, (100 - 20 + 5) / 30 + 1 = 3
		// tiles at x 0, 30 and 60, with the cap at 90. Very short text still gets one tile, since
		// Java division truncates toward zero.
		int tileCount = (textWidth - tileSpan + bannerMarginX) / tileStep + 1;

		Image image = Assets.loadImage("/ui_bg4.png");
		Image image1 = Assets.loadImage("/ui_bg1.png");

		for (int tile = 0; tile < tileCount; tile++) {
			graphics.drawImage(image, tile * tileStep, bannerY, 0);
		}

		// The (true, false) flags mirror ui_bg1 horizontally, the same way the right-hand corners
		// are drawn elsewhere in this file.
		painter.drawImage(image1,
				UiCanvas.combineFlags(true, false),
				tileCount * tileStep, bannerY,
				0);

		int[] textColors = { 16777215, 198152, 144703 };
		painter.drawStyledTextFull(graphics, text, bannerMarginX, bannerY + 14, UiCanvas.anchorMiddleLeft, textColors,
				false, true);
		drawSpeechBox(graphics);
	}

	/**
	 * Draws a box outline whose corners are cut by diagonal lines; radius shortens each straight
	 * edge by radius + 1 pixels at both ends.
	 */
	public static void drawRoundedOutline(Graphics graphics, int color, int radius, int x, int y,
			int w, int h) {

		// Turns the size into the offset of the last pixel, so a box at x = 0 with w = 10 has its
		// right edge at x = 9.
		w--;
		h--;
		graphics.setColor(color);
		graphics.drawLine(x + radius + 1, y, x + w - radius - 1, y);
		graphics.drawLine(x + radius + 1, y + h, x + w - radius - 1, y + h);
		graphics.drawLine(x, y + radius + 1, x, y + h - radius - 1);
		graphics.drawLine(x + w, y + radius + 1, x + w, y + h - radius - 1);
		// The four diagonals join the shortened edges. With radius 1 on a 10-wide box the top edge
		// covers x 2..7 and each diagonal cuts two pixels off its corner.
		graphics.drawLine(x + radius + 1, y, x, y + radius + 1);
		graphics.drawLine(x + w - radius - 1, y, x + w, y + radius + 1);
		graphics.drawLine(x, y + h - radius - 1, x + radius + 1, y + h);
		graphics.drawLine(x + w, y + h - radius - 1, x + w - radius - 1, y + h);

	}

	/**
	 * colors[0] is the outermost ring and each later color is drawn one pixel further in; for
	 * three colors on a 20x10 box the rings sit at insets 0, 1 and 2.
	 */
	public static void drawLayeredBox(Graphics graphics, int[] colors, boolean fill, int x,
			int y, int w, int h) {
		int length = colors.length;

		// The fill uses the innermost color and is drawn before the rings so they overdraw its
		// edge; with three colors a 20x10 box is filled at offset 2 with size 16x6.
		if (fill) {
			graphics.setColor(colors[length - 1]);
			graphics.fillRect(x + length - 1, y + length - 1, w - 2 * (length - 1), h - 2
					* (length - 1));
		}

		for (int layer = 0; layer < length; layer++) {
			drawBorder(graphics, colors[layer], x + layer, y + layer, w - 2 * layer,
					h - 2 * layer);
		}

	}

	/**
	 * Drawing the outline with radius 1 and again with radius 0 thickens the cut corners into a
	 * two-step chamfer.
	 */
	public static void drawBorder(Graphics graphics, int color, int x, int y, int w,
			int h) {
		drawRoundedOutline(graphics, color, 1, x, y, w, h);
		drawRoundedOutline(graphics, color, 0, x, y, w, h);
	}

	/**
	 * Builds a 32x32 single-color image with ArrayUtils.solidImage, passing mode through, and
	 * tiles it over the rectangle.
	 */
	public static void drawTiledImage(Graphics graphics, int color, int mode, int x,
			int y, int w, int h) {
		Image image = ArrayUtils.solidImage(color, mode, 32, 32);

		tileImage(graphics, image, x, y, w, h);
	}

	/**
	 * Tiles one more image than fits in each direction so a partial tile covers the edge, and
	 * relies on the pushed clip to trim the overflow.
	 */
	private static void tileImage(Graphics graphics, Image image, int x, int y,
			int w, int h) {
		int tileW = image.getWidth();
		int tileH = image.getHeight();
		// For w = 70 and 32 px tiles this gives 70 / 32 + 1 = 3 columns covering 96 px; when w is
		// an exact multiple, the extra column lies entirely outside the clip.
		int countX = w / tileW + 1;
		int countY = h / tileH + 1;

		painter.pushClip(graphics, x, y, w, h);

		for (int ix = 0; ix < countX; ix++) {
			for (int iy = 0; iy < countY; iy++) {
				graphics.drawImage(image, x + ix * tileW, y + iy * tileH, 0);
			}
		}

		painter.popClip(graphics);
	}

	/**
	 * Draws the box that fills the bottom bar: a translucent pattern fill when alpha is supported,
	 * otherwise an opaque frame, then four frame rings and ui_speak1 corner images.
	 */
	public static void drawSpeechBox(Graphics graphics) {
		int boxX = 0;
		int boxY = 320 - GameUi.bottomBarHeight;
		int boxW = 240;
		int boxH = GameUi.bottomBarHeight;
		if (UiCanvas.alphaSupported) {
			fillPatternRect(graphics, boxX, boxY, boxW, boxH, -863839006);
		} else {
			painter.drawFrame(graphics, boxX, boxY, boxW, boxH, true, 8837340);
		}

		int[] frameColors = { 198152, 4806489, 2107946, 5205333 };
		painter.drawNestedFrames(graphics, boxX, boxY, boxW, boxH, false, frameColors);
		drawCornerImages(graphics, Assets.loadImage("/ui_speak1.png"), boxX, boxY,
				boxW, boxH);
	}

	// Resets the clip of the screen graphics to the whole screen.
	public static void drawBackdrop() {
		painter.pushClip(Assets.graphics, 0, 0, 240, 320);
	}

	public static void drawScrollingText(Graphics graphics, String text, int x, int y,
			int w, int h, int color, int[] colors, boolean centered) {
		if (text == null) {
			return;
		}

		// h must be even because scrollPos moves in steps of 2 and a line only rests when
		// scrollPos % h == 0. With h = 15 the positions 15, 45 and so on would be skipped, so
		// every other line would never pause.
		if (h % 2 == 1) {
			h--;
		}

		int lineLimit = 15;
		int lineStep = 2;
		// Set directly on graphics rather than through painter.pushClip; drawBackdrop at the end
		// resets it to the full screen, not to the caller's previous clip.
		graphics.setClip(x, y, w, h);

		if (!text.equals(lastText)) {
			lastText = new String(text);
			lastLines = ArrayUtils.splitText(lastText, '|', w);
			scrollPos = 0;
			wrapCounter = 0;
			wrapLimit = h * lastLines.length;
		}

		if (scrollPos % h == 0) {
			graphics.setColor(color);
			int lineIndex = scrollPos / h;

			// True draws plain text in the current color and false draws through drawTextStyled
			// with the colors array; both are centered in the box.
			if (centered) {
				painter.drawPlainText(graphics, lastLines[lineIndex], x + w / 2, y
						+ h / 2, UiCanvas.anchorCenter);
			} else {
				painter.drawTextStyled(graphics, lastLines[lineIndex], x + w / 2, y
						+ h / 2, UiCanvas.anchorCenter, colors);
			}

			++wrapCounter;

			// The counter is checked only while resting, and single-line text never leaves
			// position 0.
			if (wrapCounter >= lineLimit && lastLines.length > 1) {
				scrollPos += lineStep;
				scrollPos %= wrapLimit;
				wrapCounter = 0;
			}
		} else {
			// Sliding case: the current line moves up by offset and the next line is drawn one box
			// height below it, so the two pass through the clip together.
			int offset = scrollPos % h;
			int lineA = scrollPos / h;
			int lineB = lineA >= lastLines.length - 1 ? 0 : lineA + 1;
			graphics.setColor(color);

			if (centered) {
				painter.drawPlainText(graphics, lastLines[lineA], x + w / 2, y
						+ h / 2 - offset, UiCanvas.anchorCenter);
				painter.drawPlainText(graphics, lastLines[lineB], x + w / 2, y
						+ h / 2 - offset + h, UiCanvas.anchorCenter);
			} else {
				painter.drawTextStyled(graphics, lastLines[lineA], x + w / 2, y
						+ h / 2 - offset, UiCanvas.anchorCenter, colors);
				painter.drawTextStyled(graphics, lastLines[lineB], x + w / 2, y
						+ h / 2 - offset + h, UiCanvas.anchorCenter, colors);
			}

			scrollPos += lineStep;
			scrollPos %= wrapLimit;
		}
		drawBackdrop();
	}

	/**
	 * Uses the current graphics color as the only color, which sends drawWrappedTextColored down
	 * its plain-text path.
	 */
	public static void drawWrappedText(Graphics graphics, String text, int x, int y,
			int w, int anchor, int rows) {
		drawWrappedTextColored(graphics, text, x, y, w, anchor, rows,
				new int[] { graphics.getColor() });
	}

	/**
	 * Wraps text into lines at width w and shows rows lines at a time. When every line fits it
	 * draws them still. Otherwise each page holds for 15 calls, then slides up 2 px per call until
	 * the next page is in place. The state lives in the page* fields, so each call advances the
	 * animation by one step.
	 */
	public static void drawWrappedTextColored(Graphics graphics, String text, int x, int y,
			int w, int anchor, int rows, int[] colors) {
		int lineLimit = 15;
		int lineStep = 2;

		if (text == null || text.length() == 0) {
			return;
		}

		// A change of rows, width or text content resets paging to the first page, restarts the
		// hold timer and records the graphics color in painter.currentColor and previousColor.
		if (pageRows != rows || pageWidth != w || !text.equals(pageText)) {
			pageText = text;
			pageLines = ArrayUtils.splitTextWrap(pageText, '|', w, true);
			pageRows = rows;
			pageWidth = w;
			pageStart = 0;
			pageShift = 0;
			pageTimer = lineLimit;
			painter.currentColor = graphics.getColor();
			painter.previousColor = painter.currentColor;
		}

		int lineSpace = 2;
		// Box height for the rows: with rows = 2 and a line height of 16 this is 2 * 16 + 1 * 2 =
		// 34, so one page slide takes 17 calls at 2 px each.
		int boxHeight = rows * painter.lineHeight + (rows - 1) * lineSpace;

		alignAndStore(x, y, w, boxHeight, anchor);

		int textX = originX;
		int textY = originY;
		// The clip spans the full 240 px width but only the box height, so lines sliding above or
		// below the box are hidden while long lines are not trimmed sideways.
		painter.pushClip(graphics, 0, textY, 240, boxHeight);

		// Static case: all wrapped lines fit, so they are drawn without moving, each shifted down
		// by half the gap between line height and glyph height.
		if (rows >= pageLines.length) {
			for (int line = 0; line < rows && line + pageStart < pageLines.length; line++) {
				if (colors.length == 1) {
					painter.drawPlainText(graphics, pageLines[line + pageStart],
							textX, textY
									+ (painter.lineHeight - painter.glyphHeight)
									/ 2
									+ line
									* (painter.lineHeight + lineStep), 0);
				} else {
					painter.drawTextStyled(graphics, pageLines[line + pageStart],
							textX, textY
									+ (painter.lineHeight - painter.glyphHeight)
									/ 2
									+ line
									* (painter.lineHeight + lineStep),
							0, colors);
				}
			}
		} else if (pageTimer > 0) {
			// Hold phase: draws the current page with no shift while pageTimer counts down from
			// 15.
			for (int line = 0; line < rows && line + pageStart < pageLines.length; line++) {
				if (colors.length == 1) {
					// Re-applies painter.currentColor before drawing the final line of the whole
					// text; the other lines use whatever color graphics holds.
					if (line + pageStart == pageLines.length - 1) {
						graphics.setColor(painter.currentColor);
					}

					painter.drawPlainText(graphics, pageLines[line + pageStart],
							textX, textY
									+ line
									* (painter.lineHeight + lineStep), 0);
				} else {
					painter.drawTextStyled(graphics, pageLines[line + pageStart],
							textX, textY
									+ line
									* (painter.lineHeight + lineStep),
							0, colors);
				}
			}

			--pageTimer;
		} else {
			// Slide phase: draws up to two pages, the current one and the next, both shifted up by
			// pageShift, so the next page rises into view.
			for (int line = 0; line < rows * 2
					&& line + pageStart < pageLines.length; line++) {
				if (colors.length == 1) {
					if (line + pageStart == pageLines.length - 1) {
						graphics.setColor(painter.currentColor);
					}

					painter.drawPlainText(graphics, pageLines[line + pageStart],
							textX, textY - pageShift + line
									* (painter.lineHeight + lineStep), 0);
				} else {
					painter.drawTextStyled(graphics, pageLines[line + pageStart],
							textX, textY - pageShift + line
									* (painter.lineHeight + lineStep),
							0, colors);
				}
			}

			// Each call raises the text 2 px; once the shift reaches the box height, the next page
			// is exactly in place.
			pageShift += lineStep;

			if (pageShift >= boxHeight) {
				pageStart += rows;

				if (pageStart >= pageLines.length) {
					pageStart = 0;
				}

				pageTimer = lineLimit;
				pageShift = 0;
			}
		}

		drawBackdrop();
	}

	/**
	 * Scrolls one line of text leftward inside a w x h clip 2 px per call, centering it instead
	 * when it fits. The text pauses at its starting position: 10 calls after a change of text and
	 * 30 calls on every later pass.
	 */
	public static void drawMarqueeText(Graphics graphics, String text, int x, int y,
			int w, int h) {
		if (text == null || text.equals("")) {
			return;
		}

		int textWidth = ArrayUtils.textWidth(text);
		int lineSpace = 0;

		if (!marqueeText.equals(text)) {
			marqueeText = text;
			marqueeX = 0;
			// New text starts with the shorter pause of 10; the existing pause logic below then
			// reloads 30 for each later pass.
			marqueePause = 10;
			marqueeLen = textWidth + lineSpace;
		}

		painter.pushClip(graphics, x, y, w, h);
		int drawX = x;
		int anchor = 0;

		// Text that fits is centered, and adding 2 here cancels the 2 subtracted after drawing, so
		// marqueeX stays at 0 and the text does not move.
		if (textWidth <= w) {
			drawX = x + (w >> 1);
			anchor = UiCanvas.anchorTopCenter;
			marqueeX += 2;
		}

		// The vertical position centers the glyphs in h; because - binds tighter than >>, this is
		// (h - glyphHeight) >> 1.
		painter.drawPlainText(graphics, text, drawX + marqueeX, y + (h - painter.glyphHeight >> 1),
				anchor);
		marqueeX -= 2;

		// While marqueeX sits at -2, each frame undoes the step and counts marqueePause down,
		// holding the text. When the count reaches 0 it is rearmed at 30 and the step goes
		// through.
		if (marqueeX == -2 && marqueePause > 0) {
			--marqueePause;
			marqueeX += 2;

			if (marqueePause == 0) {
				marqueePause = 30;
				marqueeX -= 2;
			}
		} else {
			// Outside the pause, ArrayUtils.wrapValue keeps marqueeX within the bounds -marqueeLen
			// and w, so the text can scroll fully off the left side.
			marqueeX = ArrayUtils.wrapValue(marqueeX, -marqueeLen, w);
		}

		drawBackdrop();
	}

	/**
	 * The end point is x + w - 1, so the line covers exactly w pixels; drawVLine does the same
	 * vertically.
	 */
	public static void drawHLine(Graphics graphics, int x, int y, int w, int color) {
		graphics.setColor(color);
		graphics.drawLine(x, y, x + w - 1, y);
	}

	public static void drawVLine(Graphics graphics, int x, int y, int h, int color) {
		graphics.setColor(color);
		graphics.drawLine(x, y, x, y + h - 1);
	}

	/**
	 * Draws the standard menu screen: an optional name bar, the main panel frame and the two
	 * corner buttons.
	 */
	public static void drawHeader(Graphics graphics, byte kind, byte left, byte right) {
		if (kind >= 0) {
			drawNameBar(graphics, kind);
		}

		int topOffset = 27;

		// kind >= 0 adds the name bar above a frame that starts at y 83 and is 181 tall. kind ==
		// -1 keeps that frame but draws no name bar. kind < -1 draws no name bar and starts the
		// frame at y 56 with height 208.
		if (kind < -1) {
			topOffset = 0;
		}

		drawPanelFrame(graphics, panelX + GameUi.slideOffset, 56 + topOffset, panelWidth, 208
				- topOffset);
		drawChoicePair(graphics, left, right);
	}

	/**
	 * Ten nested rings, then ui_bg2 pieces on the top corners and ui_bg3 pieces on the bottom
	 * corners. The right-hand pieces are mirrored, and each piece sits 2 to 3 px outside the
	 * frame.
	 */
	public static void drawPanelFrame(Graphics graphics, int x, int y, int w, int h) {
		int[] frameColors = { 331788, 5069662, 1909539, 5069662, 1909539, 3952451,
				6192999, 7905923, 9091735, 9684896 };
		painter.drawNestedFrames(graphics, x, y, w, h, true, frameColors);
		Image image = Assets.loadImage("/ui_bg2.png");
		Image image1 = Assets.loadImage("/ui_bg3.png");

		painter.drawImage(image, 0, x - 3, y, 0);

		painter.drawImage(image,
				UiCanvas.combineFlags(true, false),
				x + w + 3, y,
				UiCanvas.anchorTopRight);
		painter.drawImage(image1, 0, x - 2, y + h,
				UiCanvas.anchorBottomLeft);
		painter.drawImage(image1,
				UiCanvas.combineFlags(true, false),
				x + w + 2, y + h,
				UiCanvas.anchorBottomRight);
	}

	/**
	 * The bar is ui_bg1 drawn once and then mirrored from the panel center, so the two halves form
	 * a symmetrical bar.
	 */
	public static void drawNameBar(Graphics graphics, byte kind) {
		Image image = Assets.loadImage("/ui_bg1.png");

		painter.drawImage(image, 0, panelX - 3 + GameUi.slideOffset, 56,
				0);

		painter.drawImage(image,
				UiCanvas.combineFlags(true, false),
				panelX + panelWidth / 2 + GameUi.slideOffset, 56,
				0);

		Image image1 = Assets.loadImage("/ui_name.png");
		int nameStep = 19;
		int width = image1.getWidth();

		// ui_name is a vertical strip of 19 px high rows, one per kind; kind 2 reads the row at y
		// 38, centered on screen x 120.
		painter.drawImageRegion(image1, 0, kind * nameStep, width, nameStep, 0,
				240 / 2 + GameUi.slideOffset, 62, UiCanvas.anchorTopCenter);
	}

	/**
	 * Draws the left button at (x, y) anchored bottom-left and the right button at (x + w, y)
	 * anchored bottom-right.
	 */
	public static void drawStatusPair(Graphics graphics, byte left, byte right, int x, int y,
			int w) {
		// Stores the button positions on the painter before drawing: right button 50 px in from
		// the right edge and both 30 px above y. These are the only painter fields this method
		// sets.
		painter.leftButtonX = x;
		painter.rightButtonX = x + w - 50;

		painter.buttonY = y - 30;

		drawOptionButton(graphics, left, x, y, UiCanvas.anchorBottomLeft);
		drawOptionButton(graphics, right, x + w, y, UiCanvas.anchorBottomRight);
	}

	/**
	 * kind < 0 means no button, and kind indexes buttonLabels, so the valid range is 0 to 16.
	 */
	public static void drawOptionButton(Graphics graphics, byte kind, int x, int y, int anchor) {
		if (kind < 0) {
			return;
		}

		int[] textColors = { 16777215, 197122, 145718 };
		int buttonW = 35;
		int buttonH = 21;

		alignAndStore(x, y, buttonW, buttonH, anchor);
		int buttonX = originX;
		int buttonY = originY;
		Image image = Assets.loadImage("/ui_jiaobiaokuang.png");

		// The button image is mirrored when its left edge lies right of the screen center. A right
		// button at x 240 anchored bottom-right starts at 205, which is past 120, so it is
		// mirrored.
		painter.drawImage(image,
				UiCanvas.combineFlags(buttonX > 240 / 2, false),
				buttonX, buttonY, 0);
		painter.drawTextWithSheet(graphics, buttonLabels[kind], buttonX + 17 + 1,
				buttonY + 10 + 1, UiCanvas.anchorCenter, textColors, true);
	}

	/**
	 * Places the pair across the whole 240 px screen width, with bottoms on the screen's bottom
	 * edge.
	 */
	public static void drawChoicePair(Graphics graphics, byte left, byte right) {
		drawStatusPair(graphics, left, right, 0, 320, 240);
	}

	/**
	 * Fills the rectangle with color, alpha included, by blitting the cached 24x24 block across it
	 * with alpha processing; without alpha support it does a plain fill of the low 24 bits.
	 */
	public static void fillPatternRect(Graphics graphics, int x, int y,
			int w, int h, int color) {
		// Only the first entry is checked, because the whole buffer is filled with the same color
		// whenever it is rebuilt.
		if (fillBuffer == null || fillBuffer[0] != color) {
			fillBuffer = new int[576];

			for (int i = 0; i < fillBuffer.length; i++) {
				fillBuffer[i] = color;
			}
		}

		// One extra block in each direction covers the partial edge: w = 50 needs 50 / 24 + 1 = 3
		// columns, and the clip trims the 22 px surplus.
		painter.pushClip(graphics, x, y, w, h);
		int cols = w / 24 + 1;
		int rows = h / 24 + 1;

		if (UiCanvas.alphaSupported) {
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					painter.drawPixels(fillBuffer, x + col * 24, y + row
							* 24, 24, 24, true);
				}
			}
		} else {
			graphics.setColor(color & 0xffffff);
			graphics.fillRect(x, y, w, h);
		}

		// Resets the clip to the whole screen, so a clip the caller had set before this call is
		// not restored.
		drawBackdrop();
	}

	/**
	 * Draws a vertical track with arrow images at both ends and, when count > 1, a thumb image
	 * whose offset scales index over 0..count-1.
	 */
	public static void drawScrollbar(Graphics graphics, int index, int count, int x,
			int y, int h) {
		int barHeight = 9;
		Image image = Assets.loadImage("/ui_jiantou2.png");

		int arrowW = 9;

		int[] frameColors = { 8557711, 5069662, 331788 };
		// The track starts 7 px below y and ends 2 px past the bottom, so the arrow images overlap
		// both of its ends.
		painter.drawNestedFrames(graphics, x, y + barHeight - 2, arrowW, h
				- barHeight + 4, true, frameColors);
		drawVLine(graphics, x + arrowW - 1, y + 3, h - 3, 331788);
		painter.drawImage(image, UiCanvas.combineFlags(false, false), x, y, 0);

		// The same arrow image flipped vertically with (false, true) and anchored bottom-left at y
		// + h forms the lower arrow.
		painter.drawImage(image,
				UiCanvas.combineFlags(false, true),
				x, y + h,
				UiCanvas.anchorBottomLeft);

		// With zero or one position there is nothing to scroll; returning here also keeps count -
		// 1 out of the division below.
		if (count <= 1) {
			return;
		}

		int thumbPos = ArrayUtils.clamp(index, 0, count - 1);
		Image image1 = Assets.loadImage("/ui_huakuai.png");

		// The thumb travels over h - 18 minus its own height: with h = 122, a thumb 10 px tall,
		// count = 5 and index = 2, it sits at y + 9 + 94 * 2 / 4 = y + 56.
		graphics.drawImage(image1, x + 2, y + barHeight + (h - 18 - image1.getHeight())
				* thumbPos / (count - 1), 0);
	}

	/**
	 * Draws the five inventory tabs, the item grid for the current tab, a detail box describing
	 * the selected item, and the gold counter.
	 */
	public static void drawItemListPanel(Graphics graphics, int rows, int cols, int tab, int scroll,
			int selectedIndex, Item[] items, int highlight, Item selected) {
		drawTabs(graphics, new String[] { "\u88c5\u5907", "\u836f\u54c1", "\u793c\u5305", "\u4efb\u52a1",
				"\u6750\u6599" }, tab, selectedIndex > -1);

		int gridX = panelX + 61 + GameUi.slideOffset;
		int gridY = 105;

		drawItemGrid(graphics, gridX, gridY, items, true, scroll, selectedIndex, true, -1, rows, cols, -1, -1,
				highlight, false, (byte) 0);
		int detailX = panelX + 11 + GameUi.slideOffset;
		int detailY = 195;
		int detailW = 148;
		int detailH = 48;

		painter.drawNestedFrames(graphics, detailX, detailY, detailW, detailH, true, paletteFrame);

		if (selected != null) {
			graphics.setColor(16777215);

			StringBuffer buffer = new StringBuffer(selected.name);

			// Stat text is added only on tab 0; other tabs show just the name and description.
			if (tab == 0) {
				if (selected.attackMin > 0 || selected.attackMax > 0) {
					buffer.append(" \u653b\u51fb:" + selected.attackMin + "-"
							+ selected.attackMax);
				}

				if (selected.hpBonus > 0) {
					buffer.append(" \u751f\u547d:" + selected.hpBonus);
				}

				if (selected.qiBonus > 0) {
					buffer.append(" \u7cbe\u6c14:" + selected.qiBonus);
				}

				if (selected.defBonus > 0) {
					buffer.append(" \u9632\u5fa1:" + selected.defBonus);
				}

				if (selected.critRate > 0) {
					// Crit and dodge are shown divided by 100 with a percent sign, so a stored
					// 1500 appears as 15%.
					buffer.append(" \u66b4\u51fb:" + selected.critRate / 100 + "%");
				}

				if (selected.dodgeRate > 0) {
					buffer.append(" \u95ea\u907f:" + selected.dodgeRate / 100 + "%");
				}
			}

			buffer.append(" " + selected.desc);

			String text = buffer.toString();

			// Two rows at width 138, centered in the 148-wide detail box; the text scrolls through
			// drawWrappedText's paging when longer.
			drawWrappedText(graphics, text, 240 / 2 + GameUi.slideOffset, 219, 138,
					UiCanvas.anchorCenter, 2);
		}

		drawBottomCoins(graphics);
	}

	public static void drawBottomCoins(Graphics graphics) {
		drawCoinCount(graphics, 240 / 2 + GameUi.slideOffset, 255, UiCanvas.anchorBottomCenter,
				Assets.inventory.getGold());
	}

	/**
	 * Draws the ui_qianbiao icon followed by the value in the letter font, with the whole group
	 * aligned as one box.
	 */
	public static void drawCoinCount(Graphics graphics, int x, int y, int align,
			int value) {
		// The width assumes a 9 px icon plus 6 px per digit: 1234 gives 4 * 6 + 9 = 33 px, which
		// bottom-center anchoring at x 120 starts at 104.
		alignAndStore(x, y,
				ArrayUtils.digitCount(value) * 6 + 9, 7, align);
		int coinX = originX;
		int coinY = originY;
		Image image = Assets.loadImage("/ui_qianbiao.png");

		graphics.drawImage(image, coinX, coinY, 0);
		drawLetters(graphics, "" + value, coinX + 9, coinY, 0);
	}

	/**
	 * Draws a rows x cols window onto items, starting scroll rows down. It can add a scrollbar to
	 * the right and a popup for the selected item. Empty or missing slots still get an empty card.
	 */
	public static void drawItemGrid(Graphics graphics, int x, int y,
			Item[] items, boolean showCount, int scroll, int selectedIndex,
			boolean showScroll, int scrollGap, int rows, int cols, int cellW,
			int cellH, int highlight, boolean showTip, byte mode) {
		int iconSize = 16;
		int count = -1;

		if (items != null) {
			count = items.length;
		}

		// -1 asks for the default 21 px cell, which leaves a 5 px gap around each 16 px card.
		if (cellW == -1) {
			cellW = 21;
		}

		if (cellH == -1) {
			cellH = 21;
		}

		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				int cellIndex = row * cols + col;
				// scroll counts whole rows: with cols = 4 and scroll = 2, the first visible cell
				// shows item 8.
				int itemIndex = cellIndex + scroll * cols;
				Item item;

				if (itemIndex >= 0 && itemIndex < count && items != null
						&& items[itemIndex] != null) {
					item = items[itemIndex];
				} else {
					item = null;
				}

				// selectedIndex is an item index, so it is turned into a visible cell index before
				// comparing; only that cell receives highlight.
				if (selectedIndex >= 0
						&& selectedIndex - scroll * cols == cellIndex) {
					drawItemCard(graphics, x + col * cellW,
							y + row * cellH, item, highlight);
				} else {
					drawItemCard(graphics, x + col * cellW,
							y + row * cellH, item, -1);
				}

				// When items is null, count is -1, so this test fails and items is never read.
				if (itemIndex < count) {
					drawItemIconAt(items[itemIndex], x + col * cellW + 2, y
							+ row * cellH + 2, 0);
				}

				// The stack count is drawn bottom-right at the icon's 16 px corner, over the card.
				if (item != null && showCount) {
					drawNumbers(graphics, "" + item.count, x + col * cellW
							+ iconSize, y + row * cellH + iconSize,
							UiCanvas.anchorBottomRight);
				}
			}
		}

		if (showScroll) {
			// Scroll positions are the item rows beyond the visible ones plus one. 20 items in 4
			// columns with 3 rows give 5 - 3 + 1 = 3 positions, while 10 items give max(3, 2) - 3
			// + 1 = 1, so no thumb is drawn.
			drawScrollbar(graphics, scroll,
					Math.max(rows, count / cols) - rows + 1, x + cols * cellW
							+ scrollGap, y, (rows - 1) * cellH + iconSize);
		}

		if (showTip && selectedIndex >= 0 && selectedIndex < count) {
			int selRow = selectedIndex / cols - scroll;

			// A selection in the upper half of the visible rows and above y 160 gets its popup
			// below the cell; otherwise the popup hangs above the cell, anchored bottom-left.
			if (selRow < rows / 2 && y + iconSize * selRow < 160) {
				drawItemIcon(graphics, items[selectedIndex], x - 4, y
						+ cellH * selRow + 18, 0);
			} else {
				drawItemIcon(graphics, items[selectedIndex], x - 4, y
						+ cellH * selRow, UiCanvas.anchorBottomLeft);
			}
		}
	}

	/**
	 * Draws a 16x16 two-ring card, the item's icon inset by 1 px, and the ui_xuanzekuang selection
	 * image 3 px outside the card when highlight >= 0.
	 */
	public static void drawItemCard(Graphics graphics, int x, int y, Item item,
			int highlight) {
		int cardSize = 16;
		int[] frameColors = { 9684896, 197122 };
		painter.drawNestedFrames(graphics, x, y, cardSize, cardSize, true,
				frameColors);

		if (item != null) {
			drawItemIconAt(item, x + 1, y + 1, 0);
		}

		Image image = Assets.loadImage("/ui_xuanzekuang.png");

		if (highlight >= 0) {
			painter.drawImage(image, 0, x - 3, y - 3, 0);
		}
	}

	/**
	 * A null item draws nothing; otherwise it draws the item's icon index through drawIconSlot.
	 */
	public static void drawItemIconAt(Item item, int x, int y,
			int anchor) {
		if (item == null) {
			return;
		}

		drawIconSlot(item.iconIndex, x, y, anchor);
	}

	/**
	 * ui_icon is a vertical strip of 12x12 icons indexed by icon, so icon 5 is read at source y
	 * 60; negative indices draw nothing.
	 */
	public static void drawIconSlot(int icon, int x, int y, int anchor) {
		if (icon < 0) {
			return;
		}

		int iconW = 12;
		int iconH = 12;
		alignAndStore(x, y, iconW, iconH, anchor);
		int iconX = originX;
		int iconY = originY;
		Image image = Assets.loadImage("/ui_icon.png");

		painter.drawImageRegion(image, 0,
				icon * iconH, iconW, iconH, 0, iconX, iconY, 0);
	}

	/**
	 * Stacks tab buttons downward at 18 px steps from y 98, styling the selected one, then draws
	 * the content frame right of the tabs.
	 */
	private static void drawTabs(Graphics graphics, String[] tabs, int selected,
			boolean locked) {
		int tabX = panelX + 11 + GameUi.slideOffset;
		int tabY = 98;
		int tabH = 43;
		int tabBtnH = 17;
		int tabGap = 18;

		int[] selectedText = { 16777215, 197122, 2372149 };
		int[] selectedFrame = { 5069662, 5275801 };
		int tabColor = 8487297;
		int[] plainFrame = { 5069662, 1848396 };

		// The selected tab gets the brighter frame and styled text; the others get the plain frame
		// and the single color 8487297.
		for (int i = 0; i < tabs.length; i++) {
			int tabTop = tabY + i * tabGap;

			if (i == selected) {
				painter.drawNestedFrames(graphics, tabX, tabTop, tabH, tabBtnH,
						true, selectedFrame);
				painter.drawTextStyled(graphics, tabs[i], tabX
						+ tabH / 2, tabTop + tabBtnH / 2 + 1,
						UiCanvas.anchorCenter, selectedText);
			} else {
				painter.drawNestedFrames(graphics, tabX, tabTop, tabH, tabBtnH,
						true, plainFrame);
				painter.drawTextCenteredColored(graphics, tabs[i], tabX
						+ tabH / 2, tabTop + tabBtnH / 2 + 1,
						UiCanvas.anchorCenter, tabColor);
			}
		}

		// The content frame starts one pixel left of the tabs' right edge and is 106 wide and 96
		// tall.
		int cursorX = tabX + tabH - 1;
		int cursorY = 97;
		int cursorH = 106;
		int cursorW = 96;
		painter.drawNestedFrames(graphics, cursorX, cursorY, cursorH, cursorW,
				true, paletteFrame);
		int selTop = tabY + selected * tabGap;

		if (selected >= 0 && selected < tabs.length) {
			// Redraws the frame's left edge beside the selected tab in the frame's inner color; an
			// out-of-range selection skips it.
			drawVLine(graphics, cursorX, selTop + 1, 15,
					paletteFrame[1]);
		}
	}

	/**
	 * Draws text with the ui_58 digit strip, cut into 11 equal cells, advancing one full cell per
	 * character.
	 */
	public static void drawNumbers(Graphics graphics, String text, int x, int y,
			int align) {
		Image image = Assets.loadImage("/ui_58.png");

		int height = image.getHeight();

		int cellCount = 11;

		// The whole string's width, length * cellW, is aligned first, so anchors apply to the full
		// number.
		int cellW = image.getWidth() / cellCount;
		alignAndStore(x, y, text.length() * cellW, height, align);
		int baseX = originX;
		int baseY = originY;
		int curX = baseX;

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Digits map to cells 0 to 9; '/' and ':' share cell 10, and '+' and '-' map to 11 and
			// 12. Any other character keeps its raw code minus 48.
			int glyph = ch - 48;

			if (glyph < 0 || glyph > 9) {
				if (ch == '/') {
					glyph = 10;
				} else if (ch == '+') {
					glyph = 11;
				} else if (ch == '-') {
					glyph = 12;
				} else if (ch == ':') {
					glyph = 10;
				}
			}

			// A space draws nothing but still advances one cell.
			if (ch != ' ') {
				painter.drawImageRegion(image, cellW
						* glyph, 0, cellW, height, 0, curX, baseY, 0);
			}

			curX += cellW;
		}
	}

	/**
	 * Same scheme as drawNumbers with the ui_wenzi strip of 15 cells. Here ':' and '%' get cells
	 * 13 and 14, and each character overlaps the previous one by one pixel.
	 */
	public static void drawLetters(Graphics graphics, String text, int x, int y,
			int align) {
		Image image = Assets.loadImage("/ui_wenzi.png");

		int height = image.getHeight();

		int cellCount = 15;

		int cellW = image.getWidth() / cellCount;
		// Aligned width is length * (cellW - 1): a 150 px strip gives 10 px cells, so "12/30" is 5
		// * 9 = 45 px wide.
		alignAndStore(x, y, text.length() * (cellW - 1), height, align);
		int baseX = originX;
		int baseY = originY;
		int curX = baseX;

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int glyph = ch - 48;

			if (glyph < 0 || glyph > 9) {
				if (ch == '/') {
					glyph = 10;
				} else if (ch == '+') {
					glyph = 11;
				} else if (ch == '-') {
					glyph = 12;
				} else if (ch == ':') {
					glyph = 13;
				} else if (ch == '%') {
					glyph = 14;
				}
			}

			if (ch != ' ') {
				painter.drawImageRegion(image, cellW
						* glyph, 0, cellW, height, 0, curX, baseY, 0);
			}

			curX += cellW - 1;
		}
	}

	// Stores the top-left corner of a w x h box anchored at (x, y) in originX/originY.
	public static void alignAndStore(int x, int y, int w, int h, int align) {
		// The bits match the MIDP Graphics anchors: RIGHT (8) moves x left by the full width,
		// HCENTER (1) by half. Any other value leaves x as the left edge, so x = 120, w = 35 and
		// HCENTER give 103.
		if ((align & 8) != 0) {
			x -= w;
		} else if ((align & 1) != 0) {
			x -= w >> 1;
		}

		// BOTTOM (0x20) moves y up by the full height and VCENTER (2) by half; any other value
		// leaves y as the top edge.
		if ((align & 0x20) != 0) {
			y -= h;
		} else if ((align & 2) != 0) {
			y -= h >> 1;
		}

		originX = x;
		originY = y;
	}

	/**
	 * Draws a 7 px tall bar of width w whose fill is value/max of the inner width, colored by the
	 * rows of barColors[kind], with ui_xietiaojiao caps on both ends.
	 */
	public static void drawBar(Graphics graphics, byte kind, int value, int max, int x,
			int y, int w, int anchor) {
		int barH = 7;
		alignAndStore(x, y, w, barH, anchor);

		int baseX = originX;

		int baseY = originY;
		int barW = w - 2;
		int fillW;

		// With max == 0 the fill is a single pixel, which also keeps the division below from
		// running.
		if (max == 0) {
			fillW = 1;
		} else {
			// The inner width is w - 2: w = 78 with 50 of 200 gives 76 * 50 / 200 = 19 px. A value
			// above max makes the fill wider than the track, and zero or negative values give no
			// fill.
			fillW = barW * value / max;
		}

		painter.drawNestedFrames(graphics, baseX + 1, baseY, w - 2, barH, true, paletteBar);

		if (fillW > 0) {
			for (int row = 0; row < barColors[kind].length; row++) {
				drawHLine(graphics, baseX + 1, baseY + 1 + row, fillW,
						barColors[kind][row]);
			}
		}

		Image image = Assets.loadImage("/ui_xietiaojiao.png");
		painter.drawImage(image, 0, baseX, baseY, 0);

		// The right cap is the left cap mirrored and anchored top-right at the bar's right end.
		painter.drawImage(image, UiCanvas.combineFlags(true, false),
				baseX + w, baseY, UiCanvas.anchorTopRight);
	}

	/**
	 * Aligns a w-wide span at the arrow image's height and draws the arrow at its left end with
	 * the (false, true) transform and at its right end untransformed, each only when its flag is
	 * set.
	 */
	public static void drawFrameWithImage(Graphics graphics, int arrowGap, int x, int y,
			int w, int align, boolean left, boolean right) {
		Image image = Assets.loadImage("/ui_jiantou3.png");

		int imgH = image.getHeight();
		alignAndStore(x, y, w, imgH, align);
		int baseX = originX;
		int baseY = originY;

		if (left) {
			painter.drawImage(image,
					UiCanvas.combineFlags(false, true),
					baseX, baseY, 0);
		}

		if (right) {
			painter.drawImage(image, UiCanvas.combineFlags(false, false),
					baseX + w, baseY, UiCanvas.anchorTopRight);
		}
	}

	/**
	 * Shows the portrait ui_ren_<index>, the name plate, a grid of items, and six label/value rows
	 * for the hero at heroes[index].
	 */
	public static void drawRoleSkillPanel(Graphics graphics, Hero[] heroes, int index,
			int rows, int cols, Item[] items, int selectedIndex, int highlight) {
		Character role = heroes[index];
		int panelLeft = panelX + 11 + GameUi.slideOffset;
		int panelTop = 97;
		int panelW = 148;
		int panelH = 96;
		painter.drawNestedFrames(graphics, panelLeft, panelTop, panelW, panelH, true,
				paletteFrame);
		Image image = Assets.loadImage("/ui_ren_" + index + ".png");

		int portraitX = 25;

		graphics.drawImage(image, panelLeft + portraitX, 191, UiCanvas.anchorBottomLeft);
		int nameX = panelLeft + 3;
		int nameY = 103;
		drawTextBox(graphics, role.name, nameX, nameY, 0);
		int gridX = panelLeft + 10;
		int gridY = 129;
		int cellW = 37;
		int cellH = 21;
		drawItemGrid(graphics, gridX, gridY, items, false, 0, selectedIndex, false, 0, rows, cols,
				cellW, cellH, highlight, false, (byte) 0);
		// Each value lines up with the label of the same index; crit and dodge are divided by 100
		// and shown as percent.
		String[] values = {
				role.hp + "/" + role.maxHp,
				role.mp + "/" + role.maxMp,
				role.attack + "/" + role.attackMax,
				"" + role.defence,
				(role.critRate / 100) + "%",
				(role.dodgeRate / 100) + "%" };
		String[] labels = { "\u4f53\u9b44", "\u7075\u6c14", "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb",
				"\u95ea\u907f" };
		int labelX = panelLeft + 72;
		int labelRowY = 104;
		int valueX = labelX + 25;
		int valueLabelH = 13;
		int valueW = 49;
		int valueSpace = 14;

		// Rows are 14 px apart, and each value is centered at x + 24 in its 49 px box.
		for (int i = 0; i < labels.length; i++) {
			painter.drawTextCenteredColored(graphics, labels[i], labelX, 105
					+ i * valueSpace, 0, 534578);
			painter.drawFrame(graphics, valueX, labelRowY + i * valueSpace,
					valueW, valueLabelH, true, 1848396);
			drawLetters(graphics, values[i], valueX + 24, labelRowY + i * valueSpace
					+ 6,
					UiCanvas.anchorCenter);
		}
	}

	/**
	 * Shows level and stars in small boxes and experience as current/needed, with the current
	 * value capped at the last entry of Assets.levelExp.
	 */
	public static void drawRoleStats(Graphics graphics, Hero hero) {
		int panelX1 = panelX + 11 + GameUi.slideOffset;
		int panelY = 195;
		int panelW = 148;
		int panelH = 51;
		painter.drawNestedFrames(graphics, panelX1, panelY, panelW, panelH, true,
				paletteFrame);
		int col1 = panelX1 + 12;
		int col2 = panelX1 + 79;
		int labelW = 27;
		int valueY = 205;
		int valueY2 = 225;
		int valueW = 29;
		int valueH = 64;
		int valueBoxH = 13;
		painter.drawTextCenteredColored(graphics, "\u7b49\u7ea7", col1, 206, 0, 534578);

		painter.drawFrame(graphics, col1 + labelW, valueY, valueW, valueBoxH,
				true, 1848396);
		drawLetters(graphics, "" + hero.level, col1 + labelW + 14, 211,
				UiCanvas.anchorCenter);
		painter.drawTextCenteredColored(graphics, "\u661f\u8574", col2, 206, 0, 534578);
		painter.drawFrame(graphics, col2 + labelW, valueY, valueW, valueBoxH,
				true, 1848396);
		drawLetters(graphics, "" + hero.stars, col2 + labelW + 14, 211,
				UiCanvas.anchorCenter);
		painter.drawTextCenteredColored(graphics, "\u7ecf\u9a8c", col1, 226, 0, 534578);
		painter.drawFrame(graphics, col1 + labelW, valueY2, valueH, valueBoxH,
				true, 1848396);
		// The needed amount is Assets.levelExp[hero.level], so the table must have an entry at the
		// hero's level.
		drawLetters(graphics, ""
				+ String.valueOf(Math.min(hero.expValue,
						Assets.levelExp[Assets.levelExp.length - 1])) + "/"
				+ Assets.levelExp[hero.level], col1 + labelW + 32,
				231,
				UiCanvas.anchorCenter);
	}

	/**
	 * Shows either a description of item, with its stats and any paired items, or the name of the
	 * empty equipment slot when item is null.
	 */
	public static void drawItemTooltip(Graphics graphics, Hero hero, Item item,
			int slot) {
		String[] slotNames = { "\u6b66\u5668", "\u94e0\u7532", "\u9774\u5b50", "\u6212\u6307", "\u9879\u94fe",
				"\u6cd5\u5b9d" };
		int tipX = panelX + 11;
		int tipY = 195;
		int tipW = 148;
		int tipH = 51;
		painter.drawNestedFrames(graphics, tipX, tipY, tipW, tipH, true, paletteFrame);
		graphics.setColor(16777215);

		// The description is built as in the item list panel, but the stats are always included
		// here.
		if (item != null) {
			StringBuffer buffer = new StringBuffer(item.name);

			if (item.attackMin > 0 || item.attackMax > 0) {
				buffer.append(" \u653b\u51fb:" + item.attackMin + "-"
						+ item.attackMax);
			}

			if (item.hpBonus > 0) {
				buffer.append(" \u751f\u547d:" + item.hpBonus);
			}

			if (item.qiBonus > 0) {
				buffer.append(" \u7cbe\u6c14:" + item.qiBonus);
			}

			if (item.defBonus > 0) {
				buffer.append(" \u9632\u5fa1:" + item.defBonus);
			}

			if (item.critRate > 0) {
				buffer.append(" \u66b4\u51fb:" + item.critRate / 100 + "%");
			}

			if (item.dodgeRate > 0) {
				buffer.append(" \u95ea\u907f:" + item.dodgeRate / 100 + "%");
			}

			buffer.append(" " + item.desc);

			String text = buffer.toString();

			// Each non-null paired item adds its name on a new '|'-separated line, prefixed with
			// "#0xff0000" and ended with '&', and then its description on another line.
			Item[] pairs = hero.getPairedItems(item);
			for (int i = 0; i < pairs.length; i++) {
				if (pairs[i] != null) {

					text = text + "|#0xff0000"
							+ pairs[i].name + "&|" + pairs[i].desc;
				}
			}

			// Two rows when the font's line height is below 20, otherwise one, so a taller font
			// still fits the 51 px box.
			drawWrappedText(graphics, text, tipX + 74, 220, 138, UiCanvas.anchorCenter,
					painter.lineHeight < 20 ? 2 : 1);
		} else {
			// slot indexes the six slot names, so it must be 0 to 5 when item is null.
			String text = slotNames[slot];
			drawWrappedText(graphics, text, tipX + 74, 220, 138, UiCanvas.anchorCenter,
					painter.lineHeight < 20 ? 2 : 1);
		}
	}

	/**
	 * Draws image at the four corners of the box, mirrored horizontally on the right and flipped
	 * vertically at the bottom, each anchored to its own corner.
	 */
	private static void drawCornerImages(Graphics graphics, Image image, int x, int y, int w,
			int h) {
		painter.drawImage(image, 0, x, y, 0);

		painter.drawImage(image,
				UiCanvas.combineFlags(true, false),
				x + w, y,
				UiCanvas.anchorTopRight);

		painter.drawImage(image,
				UiCanvas.combineFlags(false, true), x, y + h,
				UiCanvas.anchorBottomLeft);

		painter.drawImage(image,
				UiCanvas.combineFlags(true, true), x + w,
				y + h, UiCanvas.anchorBottomRight);
	}

	/**
	 * Draws the equipment slot panel: the slot's name in a narrow side column, the grid of
	 * candidate items, and the selected item's popup above the panel.
	 */
	public static void drawRoleStatusPanel(Graphics graphics, int rows, int cols, int scroll,
			int selectedIndex, int slot, Item[] items, int highlight, Item selected) {
		String[] slotNames = { "\u6b66\u5668", "\u94e0\u7532", "\u9774\u5b50", "\u6212\u6307", "\u9879\u94fe",
				"\u6cd5\u5b9d" };
		int panelX1 = panelX + 11;
		int panelY = 195;
		int panelW = 148;
		int panelH = 51;
		painter.drawNestedFrames(graphics, panelX1, panelY, panelW, panelH, true,
				paletteFrame);
		int headerW = 18;
		painter.drawFrame(graphics, panelX1 + 1, 196, headerW,
				49, true, 1848396);
		// The slot name is drawn with UiCanvas.glyphTop starting near the top of the 18 px column,
		// so slot must be 0 to 5.
		painter.drawImageText(graphics, UiCanvas.glyphTop, slotNames[slot],
				panelX1 + 1 + 4, 209,
				0, new int[] { 16777215, 1848396 },
				true, false);
		drawItemGrid(graphics, panelX1 + 29, 202, items, true, scroll, selectedIndex,
				true, -1, rows, cols, 21, 21, highlight, false, (byte) 0);

		if (selected != null) {
			// Anchored bottom-left at y 193, the popup sits just above the panel, which starts at
			// y 195.
			drawItemIcon(graphics, selected, panelX1 - 11, 193,
					UiCanvas.anchorBottomLeft);
		}
	}

	/**
	 * Draws an item popup: name, one row for each non-zero stat unless hideStats is set, and the
	 * description as a marquee, inside a translucent pattern box sized to fit.
	 */
	public static void drawItemIcon(Graphics graphics, Item item, int x, int y,
			int align) {
		int padding = 6;
		int barH = 14;
		int statW = 84;
		int[] statValues = { item.hpBonus, item.qiBonus, item.attackMin, item.attackMax,
				item.defBonus, item.critRate, item.dodgeRate };

		String[] labels = { "\u4f53\u9b44", "\u7075\u6c14", "\u4f4e\u653b", "\u9ad8\u653b", "\u9632\u5fa1",
				"\u66b4\u51fb", "\u95ea\u907f" };

		int[] statColors = { 130626, 55551, 16696577, 16696577, 16711680, 10158335,
				16777215 };
		int shadowColor = 65536;
		int outlineColor = 3952706;
		// Counts the non-zero stats, negative ones included, because each one adds a 14 px row.
		int nonZero = 0;

		for (int i = 0; i < statValues.length; i++) {
			if (statValues[i] != 0) {
				nonZero++;
			}
		}

		int boxW = Math.max(ArrayUtils.textWidth(item.name), statW);

		// Base height fits the padding, the title and the description. With a line height of 16
		// that is 12 + 4 + 32 = 48, and three stats add 3 * 14 - 2 + 4 = 44, giving 92.
		int boxH = padding * 2 + 4 + 2 * painter.lineHeight;

		// A non-zero hideStats keeps the stat rows out of both the height and the drawing below.
		if (item.hideStats == 0) {
			boxH += nonZero * barH - 2 + 4;
		}

		alignAndStore(x, y, boxW, boxH, align);
		int boxX = originX;
		int boxY = originY;
		drawPatternBox(graphics, boxX, boxY, boxW, boxH, 0);

		int titleY = boxY + padding;
		painter.drawColoredText(graphics, item.name, boxX + boxW / 2, titleY,
				UiCanvas.anchorTopCenter, 12796928);
		int rowY = titleY + (painter.lineHeight + 2);
		int labelOffset = 8;
		int valueOffset = 34;

		if (item.hideStats == 0) {
			for (int i = 0; i < statValues.length; i++) {
				if (statValues[i] != 0) {
					if (UiCanvas.alphaSupported) {
						painter.drawTextCenteredColored(graphics, labels[i],
								boxX + labelOffset, rowY,
								0, statColors[i]);
					} else {
						painter.drawTextStyled(graphics, labels[i], boxX
								+ labelOffset, rowY, 0, new int[] {
								statColors[i], shadowColor, outlineColor });
					}

					String valueText;

					// The first five stats are shown as plain "+N"; crit and dodge, the last two,
					// are divided by 100 and shown as percent.
					if (i < 5) {
						valueText = "+" + statValues[i];
					} else {
						valueText = "+" + (statValues[i] / 100) + "%";
					}

					drawLetters(graphics, valueText, boxX + valueOffset, rowY
							+ 2, 0);
					rowY += barH;
				}
			}
		}

		graphics.setColor(5275801);
		String desc = item.desc;

		// The description gets the space left below the stat rows, one line high, inset by the
		// padding on both sides.
		drawMarqueeText(graphics, desc, boxX + padding, rowY, boxW
				- padding * 2, painter.lineHeight + 1);
	}

	/**
	 * Draws a centered card with a vertical list of options and frames the selected one. The card
	 * is sized for at least three rows, and the list is centered vertically inside it.
	 */
	public static void drawRoleListPanel(Graphics graphics, int selectedIndex, String name, String[] options,
			GameWorld world, boolean showHeader) {
		int gap = 9;
		int rowH = 15;
		int optionGap = 8;
		int panelW = 60;

		// Without the header style, rows follow the font's line height and the card widens to the
		// longest option plus 12 px, never below 60.
		if (!showHeader) {
			rowH = painter.lineHeight + 4;
			panelW = Math.max(60, ArrayUtils.maxWidth(options) + 12);
		}

		int rowW = panelW;
		// Two options with 15 px rows: rowCount 3 gives boxH = 45 + 16 + 18 = 79, listH = 30 + 8 =
		// 38, and the list starts (79 - 38) / 2 = 20 px into the card.
		int rowCount = options.length < 3 ? 3 : options.length;
		int boxH = rowH * rowCount + optionGap * (rowCount - 1) + gap * 2;
		int listH = rowH * options.length + optionGap * (options.length - 1);
		int boxX = (240 - rowW) / 2;
		int boxY = (320 - boxH) / 2;
		int listY = boxY + (boxH - listH) / 2;

		drawCardBox(graphics, boxX, boxY, rowW, boxH, 0);
		int[] textColors = { 16777215, 131329, 2372150 };

		for (int i = 0; i < options.length; i++) {
			// Options are centered on screen x 120, which is also the center of the card.
			if (i == selectedIndex) {
				painter.drawFrame(graphics, boxX + 3, listY + i
						* (rowH + optionGap), rowW - 6, rowH,
						true, 5275801);
				painter.drawStyledTextFull(graphics, options[i],
						120, listY + i * (rowH + optionGap) + rowH / 2 + 1, UiCanvas.anchorCenter, textColors,
						showHeader, true);
			} else if (showHeader) {
				painter.drawTextCenteredColored(graphics, options[i],
						120, listY + i * (rowH + optionGap) + rowH / 2
								+ 1, UiCanvas.anchorCenter, 8487297);
			} else {
				painter.drawColoredText(graphics, options[i], 120, listY
						+ i * (rowH + optionGap) + rowH / 2 + 1, UiCanvas.anchorCenter,
						8487297);
			}
		}
	}

	public static void drawSimpleBox(Graphics graphics, int x, int y, int w,
			int h, int anchor) {
		drawCardBox(graphics, x, y, w, h, anchor);
	}

	/**
	 * Draws the buy or sell quantity dialog: item label and name, an amount/max counter with
	 * arrows, the price and two buttons.
	 */
	public static void drawMonsterNameBox(Graphics graphics, String label, Item item, int amount,
			int maxAmount, int price, boolean selling) {
		int boxW = 136;
		int boxH = 100;
		int textW = ArrayUtils.textWidth(label + item.name) + 6;

		// The card widens to the panel width when the label plus item name plus 6 px exceeds 136.
		if (textW > boxW) {
			boxW = panelWidth;
		}

		// Because - binds tighter than >>, this is (240 - boxW) >> 1: 52 for a 136-wide card.
		int boxX = 240 - boxW >> 1;
		int boxY = 110;
		drawCardBox(graphics, boxX, boxY, boxW, boxH, 0);
		// Label and name are centered together as one run, with a 6 px gap between them.
		int labelX = boxX + (boxW - textW) / 2;
		int rowY = 129;
		painter.drawColoredText(graphics, label, labelX, rowY,
				UiCanvas.anchorMiddleLeft, 131329);
		int valueX = labelX + 6 + ArrayUtils.textWidth(label);
		painter.drawColoredText(graphics, item.name, valueX, rowY,
				UiCanvas.anchorMiddleLeft, 12797185);
		int barX = boxX + (boxW - 49) / 2;
		painter.drawFrame(graphics, barX, 145, 49, 13, true, 1848396);
		// The left arrow is shown unless amount is 1 and the right one unless amount equals
		// maxAmount, hinting which way the count can still move.
		drawFrameWithImage(graphics, 6, 240 / 2 - 1, 151, 69,
				UiCanvas.anchorCenter, amount != 1, amount != maxAmount);
		String counter = "" + amount + "/" + maxAmount;

		drawLetters(graphics, counter, 240 / 2, 151, UiCanvas.anchorCenter);

		int footY = 164;
		int footH = 13;

		int footX = (240 - 63) / 2;

		painter.drawFrame(graphics, footX, footY, 63, footH, true, 1848396);
		drawCoinCount(graphics, footX + 31, 170,
				UiCanvas.anchorCenter, price);
		// The left button uses label index 10 when selling and 9 when buying; the right one uses
		// 1.
		drawStatusPair(graphics, selling ? (byte) 10 : (byte) 9, (byte) 1, boxX,
				210, boxW);
	}

	/**
	 * Draws a hero's stat sheet that lists only the stats whose text is not "0", with the check
	 * images on the bottom corners when showChecks is set.
	 */
	public static void drawRoleDetailPanel(Graphics graphics, Hero hero,
			String[] lines, boolean flagA1, boolean showChecks) {
		String[] statLabels = { "\u4f4e\u653b", "\u9ad8\u653b", "\u4f53\u9b44", "\u7075\u6c14", "\u9632\u5fa1",
				"\u66b4\u51fb", "\u547d\u4e2d", "\u95ea\u907f", "\u6297\u6027" };
		int shown = 0;

		// lines runs parallel to the nine stat labels, so it needs at least nine entries; the
		// count of shown rows sizes the box.
		for (int i = 0; i < lines.length; i++) {
			if (!lines[i].equals("0")) {
				shown++;
			}
		}

		int rowH = painter.glyphHeight + 2;
		int boxW = 130;
		int boxXPad = 27;
		int innerPad = 7;
		// Height is 27 for the title, one row per shown stat, 14 for padding, and 17 or 8 at the
		// bottom depending on the check images.
		int boxH = boxXPad + shown * rowH + 2 * innerPad + (showChecks ? 17 : 8);
		int boxX = (240 - boxW) / 2;
		// Puts 3/7 of the free space above the box, so it sits a little above center: a 100 px box
		// gives 220 * 3 / 7 = 94.
		int boxY = (320 - boxH) * 3 / 7;
		drawCharPanel(graphics, boxX, boxY, boxW, boxH, 0);
		int[] textColors = { 16777215, 0, 3952706 };
		painter.drawTextStyled(graphics, hero.name,
				240 / 2, boxY + 13 + 3, UiCanvas.anchorCenter, textColors);
		int rowX = boxX + 8;
		int rowW = 114;
		int rowTop = boxY + boxXPad;
		painter.drawNestedFrames(graphics, rowX, rowTop, rowW, shown * rowH + 2 * innerPad, true,
				paletteFrame);
		int labelX = rowX + 10;
		int valueX = rowX + 60;
		int valueW = 49;
		int valueH = 13;
		int curY = rowTop + innerPad;

		// curY advances only for shown stats, so hidden ones leave no gaps.
		for (int i = 0; i < statLabels.length; i++) {
			if (!lines[i].equals("0")) {
				painter.drawColoredText(graphics, statLabels[i], labelX, curY,
						0, 469041);
				painter.drawFrame(graphics, valueX, curY, valueW, valueH, true,
						1848396);
				drawLetters(graphics, lines[i], valueX + 24 + 10, curY + 6,
						UiCanvas.anchorCenter);
				curY += rowH;
			}
		}

		if (showChecks) {
			drawCheckMarks(graphics, boxX, boxY + boxH, boxW);
		}
	}

	/**
	 * Draws ui_true at the bottom-left and ui_false at the bottom-right, both resting on the
	 * bottom edge at y.
	 */
	public static void drawCheckMarks(Graphics graphics, int x, int y, int w) {
		Image image = Assets.loadImage("/ui_true.png");
		Image image1 = Assets.loadImage("/ui_false.png");
		graphics.drawImage(image, x, y, UiCanvas.anchorBottomLeft);
		graphics.drawImage(image1, x + w, y, UiCanvas.anchorBottomRight);
	}

	/**
	 * Draws a collection header with a progress counter and bar, four rows of entries starting at
	 * scroll, and a scrollbar positioned by selectedIndex.
	 */
	public static void drawTeamCards(Graphics graphics, int progress, Item[] items,
			int scroll, int selectedIndex, int rowCount, Image image) {
		int cardX = panelX + 24 + GameUi.slideOffset;
		int cardY = 92;
		int cardW = 125;
		int cardH = 31;
		drawSpeechPanel(graphics, cardX, cardY, cardW, cardH, 0, true);
		int barX = 66;

		// items[0] is read before any bounds check, so items must not be empty.
		painter.drawTextCenteredColored(graphics, items[0].kind == 6 ? "\u5b8c\u6210\u5ea6"
				: "\u83b7\u5f97\u6570\u91cf", cardX + barX, 111, UiCanvas.anchorBottomRight, 0);

		drawLetters(graphics, "" + progress + "/" + items.length, cardX + barX + 3,
				111, UiCanvas.anchorBottomLeft);

		int barInnerX = 16;
		int barInnerH = 3;
		int barInnerW = 93;
		// The bar fill is proportional: 3 of 12 gives 93 * 3 / 12 = 23 px of the 93 px track.
		int fillW = barInnerW * progress / items.length;

		painter.drawFrame(graphics, cardX + barInnerX, 114, barInnerW, barInnerH, true, 331788);
		painter.drawFrame(graphics, cardX + barInnerX, 114, fillW, barInnerH, true, 15645952);
		int visibleRows = 4;
		int firstRowY = 128;
		int rowW = 112;
		int rowH = 26;
		int rowStep = 31;
		int[] selectedFrame = { 5069662, 5275801 };
		int[] plainFrame = { 5201504, 1848396 };
		int[] selectedText = { 16777215, 0, 2372150 };
		int[] plainText = { 8355711, 1848396, 1848396 };

		// Each of the four rows gets its background and frame even when it is past the list, so
		// the card keeps a fixed height.
		for (int row = 0; row < visibleRows; row++) {
			int rowY = firstRowY + row * rowStep;

			// Layered box first, then the nested frame on the same rectangle, so the selection
			// frame is drawn over the background.
			drawLayeredBox(graphics, paletteHp, true, cardX, rowY, rowW,
					rowH);
			painter.drawNestedFrames(graphics, cardX, rowY, rowW, rowH,
					true, selectedIndex == row + scroll ? selectedFrame : plainFrame);

			if (row + scroll < items.length) {
				graphics.setColor(8873111);

				// An entry whose role has negative progress and is not unlocked shows a
				// placeholder instead of its name.
				if (Assets.roleProgress[items[row + scroll].roleIndex] < 0
						&& !Assets.roleUnlocked[items[row + scroll].roleIndex]) {
					painter.drawStyledTextFull(graphics, "\uff1f\uff1f\uff1f",
							cardX + 56 - 7, rowY + 13, UiCanvas.anchorCenter,
							selectedIndex == row + scroll ? selectedText : plainText, false, true);
				} else {
					painter.drawStyledTextFull(graphics, items[scroll + row].name,
							cardX + 56 - 7, rowY + 13, UiCanvas.anchorCenter,
							selectedIndex == row + scroll ? selectedText : plainText, false, true);

					if (Assets.roleUnlocked[items[row + scroll].roleIndex]) {
						// The marker image holds two states stacked vertically: the top half is
						// used for the selected row and the bottom half for the others.
						painter.drawImageRegion(image, 0, selectedIndex == row + scroll ? 0
								: image.getHeight() / 2, image.getWidth(),
								image.getHeight() / 2, 0, cardX + rowW - 4, rowY + 13, UiCanvas.anchorMiddleRight);
					}
				}
			}
		}

		// The thumb follows selectedIndex rather than scroll, so it tracks the highlighted entry.
		drawScrollbar(graphics, selectedIndex, items.length, cardX + rowW + 4, firstRowY,
				122);
	}

	/**
	 * Lists names[ids[i]] in 100 px wide rows, 20 px apart, centered vertically in the 181 px area
	 * starting at y 83.
	 */
	public static void drawSkillListPanel(Graphics graphics, int[] ids, String[] names,
			int selected) {
		int listX = 110;
		// listLeft is panelX + (170 - 110) / 2 = 35 + 30 = 65 before the slide offset.
		int listW = (panelWidth - listX) / 2;
		int listLeft = panelX + listW + GameUi.slideOffset;
		int rowGap = 5;
		int padding = 10;
		int rowH = 18;
		int rowPitch = 20;
		// Five entries need 20 * 5 - 2 + 20 = 118 px, so startY = 83 + (181 - 118) / 2 + 10 = 124.
		int startY = 83 + (181 - (rowPitch * ids.length - 2 + padding * 2)) / 2 + padding;
		int colorMode = 0;

		int[] selectedFrame = { 5333346, 5275801 };
		int[] plainFrame = { 5201504, 1848396 };
		int[] normalText = { 16777215, 0, 2372407 };
		int[] highlightText = { 16719904, 0, 2372407 };
		int normalColor = 12632256;
		int highlightColor = 12845056;

		for (int i = 0; i < ids.length; i++) {
			painter.drawNestedFrames(graphics, listLeft + rowGap, startY + rowPitch
					* i, 100, rowH, true, i == selected ? selectedFrame : plainFrame);
			if (i == selected) {
				painter.drawStyledTextFull(graphics, names[ids[i]],
						120 + GameUi.slideOffset, startY + rowPitch * i + 9 + 1, UiCanvas.anchorCenter,
						colorMode != 0 ? (i >= 3 ? (i <= 6 ? highlightText : normalText) : normalText)
								: normalText, true, true);
			} else {
				painter.drawTextCenteredColored(graphics, names[ids[i]],
						120 + GameUi.slideOffset, startY + rowPitch * i + 9 + 1, UiCanvas.anchorCenter,
						colorMode != 0 ? (i >= 3 ? (i <= 6 ? highlightColor : normalColor)
								: normalColor) : normalColor);
			}
		}
	}

	/**
	 * Draws a full-width box of the given height centered vertically, then renders the listed
	 * entities at offsets from its bottom corner on the chosen side.
	 */
	public static void drawStageMap(Graphics graphics, int height, int side, int width,
			int[] ids, int[] xs, int[] ys) {
		int x0;
		// side 0 measures xs from the left edge; any other side measures from 240 - width, pinning
		// the content to the right.
		if (side == 0) {
			x0 = 0;
		} else {
			x0 = 240 - width;
		}

		int boxH = height;
		int boxY = (320 - boxH) / 2;
		int bottomY = boxY + boxH;

		// The background is a translucent pattern fill when saved setting 1 equals 1, and an
		// opaque frame otherwise.
		if (GameUi.savedSettings[1] == 1) {
			fillPatternRect(graphics, 2, boxY + 2, 236, boxH - 4, 1879048192);
		} else {
			painter.drawFrame(graphics, 2, boxY + 2, 236, boxH - 4, true, 0);
		}

		int[] frameColors = { 15837527, 16750899 };
		painter.drawStackedFrames(graphics, 0, boxY, 240, boxH, frameColors, false);
		// Negative ids are skipped; xs and ys must have an entry for each id, with ys measured
		// upward from the box's bottom.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] >= 0) {
				GameEntity entity = Assets.world.entityPool[ids[i]];

				entity.posX = x0 + xs[i];
				entity.posY = bottomY - ys[i];
				entity.render(graphics);
				// Each entity is moved in only for this render and then parked at x 10000; posY
				// keeps the value set here.
				entity.posX = 10000;
			}
		}
	}

	/**
	 * Aligns the box and draws five filled rings with ui_speak1 corners; drawSpeechPanel is the
	 * same with a different inner color and an optional fill.
	 */
	public static void drawCharPanel(Graphics graphics, int x, int y, int w,
			int h, int anchor) {
		alignAndStore(x, y, w, h, anchor);
		int baseX = originX;
		int baseY = originY;
		int[] frameColors = { 198152, 4806489, 2107946, 5205333, 9684896 };
		painter.drawNestedFrames(graphics, baseX, baseY, w, h, true, frameColors);
		drawCornerImages(graphics, Assets.loadImage("/ui_speak1.png"), baseX,
				baseY, w, h);
	}

	public static void drawSpeechPanel(Graphics graphics, int x, int y, int w,
			int h, int anchor, boolean fill) {
		alignAndStore(x, y, w, h, anchor);
		int baseX = originX;
		int baseY = originY;
		int[] frameColors = { 198152, 4806489, 2107946, 5205333, 35715 };

		painter.drawNestedFrames(graphics, baseX, baseY, w, h, fill, frameColors);
		drawCornerImages(graphics, Assets.loadImage("/ui_speak1.png"), baseX,
				baseY, w, h);
	}

	/**
	 * Aligns the box, draws a bevelled border, then three filled rings inset by one pixel and
	 * ui_jiao1 corners.
	 */
	public static void drawCardBox(Graphics graphics, int x, int y, int w, int h,
			int align) {
		alignAndStore(x, y, w, h, align);
		int baseX = originX;
		int baseY = originY;
		int[] frameColors = { 5069662, 331788, 9684896 };

		painter.drawBeveledBorder(graphics, baseX, baseY, w, h, 3,
				331788);

		painter.drawNestedFrames(graphics, baseX + 1, baseY + 1, w - 2,
				h - 2, true, frameColors);
		drawCornerImages(graphics, Assets.loadImage("/ui_jiao1.png"), baseX,
				baseY, w, h);
	}

	/**
	 * Without alpha support a full card box is drawn first; in both cases the translucent tiled
	 * fill, border, unfilled rings and corners follow on the same rectangle.
	 */
	public static void drawPatternBox(Graphics graphics, int x, int y, int w, int h,
			int anchor) {
		if (!UiCanvas.alphaSupported) {
			drawCardBox(graphics, x, y, w, h, anchor);
		}
		alignAndStore(x, y, w, h, anchor);

		int baseX = originX;

		int baseY = originY;
		int[] frameColors = { 5069662, 331788 };

		// The fill comes from a tiled 32x32 image of a color with alpha, so with alpha support the
		// content below shows through.
		drawTiledImage(graphics, -872415232, 0, baseX, baseY, w, h);
		painter.drawBeveledBorder(graphics, baseX, baseY, w, h, 3,
				331788);

		painter.drawNestedFrames(graphics, baseX + 1, baseY + 1, w - 2,
				h - 2, false, frameColors);
		drawCornerImages(graphics, Assets.loadImage("/ui_jiao1.png"), baseX,
				baseY, w, h);
	}

	/**
	 * Same layout as drawCardBox but unfilled and with other colors, so whatever was drawn first
	 * stays visible inside.
	 */
	public static void drawPanelBox(Graphics graphics, int x, int y, int w, int h,
			int anchor) {
		alignAndStore(x, y, w, h, anchor);
		int baseX = originX;
		int baseY = originY;
		int[] frameColors = { 5135455, 331788 };
		painter.drawBeveledBorder(graphics, baseX, baseY, w, h, 3,
				725008);
		painter.drawNestedFrames(graphics, baseX + 1, baseY + 1, w - 2,
				h - 2, false, frameColors);
		drawCornerImages(graphics, Assets.loadImage("/ui_jiao1.png"), baseX,
				baseY, w, h);
	}

	/**
	 * Draws a titled list dialog over the standard header. Each row shows a hint and, when
	 * flags[i] is false, also a value in the letter font.
	 */
	public static void drawTitleDialog(Graphics graphics, String title, int selectedIndex,
			boolean[] flags, Image[] images, String[] labels, String[] hints,
			int mode) {
		int boxX = panelX + 44;
		int boxY = 92;
		int boxW = 81;
		int boxH = 29;
		int listW = 154;
		int listX = panelX + (panelWidth - listW) / 2;
		int rowX = listX + 5;
		int rowTop = 124;
		int rowW = 144;
		int rowH = 36;
		int rowSpacing = 40;

		// Header kind 4 selects a name-bar row and places buttons 0 and 2 in the corners.
		drawHeader(graphics, (byte) 4, (byte) 0, (byte) 2);
		drawSpeechPanel(graphics, boxX, boxY, boxW, boxH, 0, true);
		painter.drawTextCenteredColored(graphics, title, boxX + 40, 106,
				UiCanvas.anchorCenter, 0);
		int[] selectedFrame = { 5333346, 5275801 };
		int[] plainFrame = { 5201504, 1848396 };
		int[] selectedText = { 16777215, 0, 2372407 };
		int mutedColor = 8355711;

		for (int i = 0; i < labels.length; i++) {
			int rowY = rowTop + i * rowSpacing;

			painter.drawNestedFrames(graphics, rowX, rowY, rowW, rowH, true,
					selectedIndex == i ? selectedFrame : plainFrame);

			// Rows with the flag set center the hint at the row middle (y + 18); others raise it
			// to y + 14 to leave room for labels[i] below. flags and hints must be at least as
			// long as labels.
			if (flags[i]) {
				if (selectedIndex == i) {
					painter.drawStyledTextFull(graphics, hints[i], rowX + 72, rowY + 18, UiCanvas.anchorCenter,
							selectedText, false, true);
				} else {
					painter.drawColoredText(graphics, hints[i], rowX + 72, rowY + 18, UiCanvas.anchorCenter,
							mutedColor);
				}
			} else if (selectedIndex == i) {
				painter.drawStyledTextFull(graphics, hints[i], rowX + 72, rowY + 14, UiCanvas.anchorCenter,
						selectedText, false, true);
				drawLetters(graphics, labels[i], rowX + 72, rowY + 25, UiCanvas.anchorTopCenter);
			} else {
				painter.drawColoredText(graphics, hints[i], rowX + 72, rowY + 14, UiCanvas.anchorCenter,
						mutedColor);
				drawLetters(graphics, labels[i], rowX + 72, rowY + 25, UiCanvas.anchorTopCenter);
			}
		}
	}

	/**
	 * Renders GameUi.iconSprite at whatever position the sprite already holds.
	 */
	public static void drawStatusPanelMenu(Graphics graphics, int index) {
		GameUi.iconSprite.render(graphics);
	}

	/**
	 * Draws a skill picker card: three rows of items from scroll, a scrollbar, the selected item's
	 * cost against the hero's current pool, its description and the check images.
	 */
	public static void drawRoleInfoPanel(Graphics graphics, Hero hero, Item[] items,
			int scroll, int selectedIndex, int unusedA) {
		int boxH = 156;
		int boxW = 122;
		int lineH = 21;

		// The card grows with the font. Above 18 px line height it is 157x166, above 14 it is
		// 142x156, otherwise 122x156 (width by height).
		if (painter.lineHeight > 18) {
			boxH += 10;
		}

		if (painter.lineHeight > 18) {
			boxW += 35;
		} else if (painter.lineHeight > 14) {
			boxW += 20;
		}

		int boxX = (240 - boxW) / 2;
		int boxY = (320 - boxH) / 2;
		int innerX = 8;
		int innerY = 10;
		drawCharPanel(graphics, boxX, boxY, boxW, boxH, 0);

		int listY = boxY + innerY;
		int listX = boxX + innerX;
		int listW = boxW - 16;
		int listH = lineH * 3 + 6;
		painter.drawNestedFrames(graphics, listX, listY, listW, listH, true, paletteFrame);
		int nameOffset = 24;
		int rowX = listX + 8;
		int rowW = listW - 8 - 18;
		int firstRowY = listY + 6;

		for (int i = 0; i < 3; i++) {
			int rowY = firstRowY + i * lineH;

			// Row highlight and scrollbar both follow selectedIndex, which must index a real item
			// because it is read below without a check.
			if (scroll + i == selectedIndex) {
				painter.drawFrame(graphics, rowX - 2, rowY - 3, rowW
						+ 2, 22, true, 1848396);
			}

			int itemIndex = scroll + i;

			if (itemIndex < items.length) {
				drawItemCard(graphics, rowX, rowY, items[itemIndex],
						0);
				painter.drawColoredText(graphics, items[itemIndex].name, rowX
						+ nameOffset, rowY + 8, UiCanvas.anchorMiddleLeft,
						scroll + i == selectedIndex ? 16777215 : 0);
			}
		}

		drawScrollbar(graphics, selectedIndex, items.length, listX + listW - 15,
				listY + 3, listH - 6);
		String label1 = "";
		String label2 = "";

		// Cost type 0 draws from qi: qiRate percent of maxMp plus qiBase, shown as an absolute
		// value, so rate 10, maxMp 300 and base 5 give "35/" plus current mp. Type 1 uses rage the
		// same way; other types leave both labels empty.
		if (items[selectedIndex].costType == 0) {
			label2 = "\u7cbe\u6c14";
			label1 = ""
					+ Math.abs(items[selectedIndex].qiRate * hero.maxMp / 100
							+ items[selectedIndex].qiBase) + "/" + hero.mp;
		} else if (items[selectedIndex].costType == 1) {
			label2 = "\u6012\u6c14";
			label1 = ""
					+ Math.abs(items[selectedIndex].rageRate * hero.rageMax / 100
							+ items[selectedIndex].rageBase) + "/" + hero.rage;
		}

		int labelX = 240 / 2 - 39;
		int labelY = listY + listH + 5;
		int barX = 240 / 2 - 8;
		int barY = listY + listH + 4;
		int barW = 52;
		int barH = 13;

		painter.drawTextCenteredColored(graphics, label2, labelX, labelY, 0, 534578);
		painter.drawFrame(graphics, barX, barY, barW, barH, true, 1848396);
		drawLetters(graphics, label1, barX + 26, barY + 6 + 1,
				UiCanvas.anchorCenter);
		int descY = listY + listH + 21;
		int descX = listX;
		int descW = listW;
		int descH = 48 + (painter.lineHeight > 18 ? 10 : 0);

		painter.drawNestedFrames(graphics, descX, descY, descW, descH, true,
				paletteFrame);
		graphics.setColor(16777215);
		drawWrappedText(graphics, items[selectedIndex].desc, descX + descW / 2,
				descY + descH / 2 + 1, descW - 12, UiCanvas.anchorCenter, 2);
		drawCheckMarks(graphics, boxX, boxY + boxH, boxW);
	}

	/**
	 * Draws a hero's skill list with learned marks, scrolling or plain names, a scrollbar, and a
	 * description of the selected skill and what it leads to.
	 */
	public static void drawRoleMenu(Graphics graphics, Hero[] heroes,
			int heroIndex, Item[] items, int scroll, int selectedIndex, int unusedA) {
		Hero hero = heroes[heroIndex];
		int listX = panelX + 11 + GameUi.slideOffset;
		int listY = 96;
		int listW = 148;
		int listH = 96;
		painter.drawNestedFrames(graphics, listX, listY, listW, listH, true,
				paletteFrame);
		String title = hero.name;

		drawTextBox(graphics, title, 240 / 2 + GameUi.slideOffset, 99, UiCanvas.anchorTopCenter);

		int rowH = 21;
		int rowX = panelX + 16 + GameUi.slideOffset;
		int rowBtnX = rowX - 2;
		int rowY0 = 126;
		int rowTextX = rowX + 20;
		int rowBtnW = 123;
		int rowBtnH = 22;
		int rowCount = 3;
		Image image = Assets.loadImage("/ui_jiahao.png");

		for (int i = 0; i < rowCount; i++) {
			int rowY = rowY0 + i * rowH;
			int index = scroll + i;
			if (index < items.length) {
				if (scroll + i == selectedIndex) {
					painter.drawFrame(graphics, rowBtnX, rowY - 3,
							rowBtnW, rowBtnH,
							true, 1848396);
				}

				drawItemCard(graphics, rowX, rowY, items[index], -1);

				// hero.learned is indexed by the same index as items, so it must be at least as
				// long.
				if (hero.learned[index]) {
					painter.drawImage(image, 0, rowBtnX
							+ rowBtnW - 2, rowY + 11,
							UiCanvas.anchorMiddleRight);
				}

				// Unselected names are clipped to 98 px; the selected name scrolls as a marquee
				// only when it is wider than that.
				if (scroll + i != selectedIndex) {
					painter.pushClip(graphics, rowTextX - 1, 0, 98, 320);
					painter.drawColoredText(graphics, items[index].name, rowTextX,
							rowY + 8 + 1, UiCanvas.anchorMiddleLeft, 0);
					drawBackdrop();
				} else if (ArrayUtils.textWidth(items[index].name) > 98) {
					graphics.setColor(16777215);
					drawMarqueeText(graphics, items[index].name,
							rowTextX - 1, rowY - 3, 90, 22);
				} else {
					painter.drawColoredText(graphics, items[index].name, rowTextX,
							rowY + 8 + 1, UiCanvas.anchorMiddleLeft, 16777215);
				}
			}
		}

		drawScrollbar(graphics, selectedIndex, items.length, rowBtnX + rowBtnW + 5, 124,
				63);

		int descY = listY + listH + 2;
		int descW = 148;
		int descX = listX;
		int descH = 51;
		painter.drawNestedFrames(graphics, descX, descY, descW,
				descH, true, paletteFrame);
		graphics.setColor(16115891);

		String desc = items[selectedIndex].desc;
		String detail;

		// A non-negative linkedSkill is looked up in ItemTable category 2. The header depends on
		// whether that entry's tier equals the skill's roleIndex, and the entry's description
		// follows.
		if (items[selectedIndex].linkedSkill >= 0) {
			Item entry = ItemTable.lookup(2,
					items[selectedIndex].linkedSkill);
			String header;

			if (entry.tier == items[selectedIndex].roleIndex) {
				header = desc + "|\u4e0b\u7ea7\u5a01\u529b";
			} else {
				header = desc + "|\u9886\u609f " + entry.name;
			}

			detail = header + "|" + entry.desc;

			// When the hero meets the entry's level requirement, a positive cost is appended;
			// otherwise the required level is appended instead.
			if (entry.requiredLevel <= hero.level) {
				if (items[selectedIndex].cost > 0) {
					detail += "|\u82b1\u8d39:" + items[selectedIndex].cost;
				}
			} else {
				detail += "|\u9700\u8981\u7b49\u7ea7:" + entry.requiredLevel;
			}
		} else {
			detail = desc + "|\u5df2\u63d0\u5347\u81f3\u9876\u7ea7";
		}

		// One row when the line height is above 20, two otherwise, so the 51 px box fits either
		// font.
		if (painter.lineHeight > 20) {
			drawWrappedTextColored(graphics, detail, descX + 74, descY + 25 + 1,
					136, UiCanvas.anchorCenter, 1, new int[] { 16777215 });
		} else {
			drawWrappedTextColored(graphics, detail, descX + 74, descY + 25 + 1,
					136, UiCanvas.anchorCenter, 2, new int[] { 16777215 });
		}
	}

	/**
	 * Draws a description wrapped to the panel width, clipped to a 156 px tall area; a negative
	 * index draws nothing.
	 */
	public static void drawSkillInfo(Graphics graphics, int index, int scroll) {
		if (index < 0) {
			return;
		}

		int textX = GameUi.panelOffset + 20;
		int textY = 100;
		int clipH = 156;
		int lineGap = 2;
		String[] lines = ArrayUtils.wrapText(Assets.descriptions[index],
				GameUi.panelWidth - 40);

		graphics.setColor(16777215);
		painter.pushClip(graphics, textX - 2, textY - 2,
				GameUi.panelWidth - 36, clipH);

		for (int i = 0; i < lines.length; i++) {
			// scroll is the y of the first line itself rather than an offset from textY, which is
			// used only for the clip, so callers scroll by lowering scroll.
			painter.drawPlainText(graphics, lines[i], textX + GameUi.slideOffset, scroll
					+ i * (painter.glyphHeight + lineGap), 0);
		}

		// popClip restores the clip that was in place before pushClip.
		painter.popClip(graphics);
	}

	/**
	 * Draws the stage selection panels: a frame, the star count, the luck image, a set of sprites
	 * and a requirements or cleared text for stage index.
	 */
	public static void drawRoleSelectBox(Graphics graphics, int index, int starCount) {
		int boxX = panelX + 11 + GameUi.slideOffset;
		int boxY = 96;
		int boxW = 148;
		int boxH = 107;
		painter.drawNestedFrames(graphics, boxX, boxY, boxW, boxH, false,
				paletteFrame);
		int nextY = boxY + boxH + 2;
		int nextX = boxX;
		int nextH = 40;
		painter.drawNestedFrames(graphics, nextX, nextY, boxW, nextH, true,
				paletteFrame);
		int centerX = (240 >> 1) + 5 + GameUi.slideOffset;

		drawStarCounter(graphics, starCount, centerX, nextY + nextH + 1,
				(240 >> 1) + 6 + GameUi.slideOffset, nextY + nextH + 3);
		painter.drawImage(GameUi.luckImage, 0, boxX + 1, 97,
				0);
		// ziSprite is positioned here before it renders; the nine slot sprites render at positions
		// they already hold.
		GameUi.ziSprite.posX = (240 >> 1) - 5 + GameUi.slideOffset;
		GameUi.ziSprite.posY = 153;
		GameUi.ziSprite.render(graphics);

		for (int i = 0; i < 9; i++) {
			GameUi.slotSprites[i].render(graphics);
		}

		StringBuffer buffer = new StringBuffer();

		// Cleared stages get one fixed line; otherwise the text lists star cost, level requirement
		// and four bonuses from parallel Assets tables at index, with '|' line breaks.
		if (Assets.stageCleared[index]) {
			buffer.append("\u5df2\u7ecf\u6253\u901a\u4e86");
		} else {
			buffer.append("\u9700\u8981\u661f\u8574\uff1a");
			buffer.append(Assets.starCosts[index]);
			buffer.append("\u4e2a|\u9700\u8981\u7b49\u7ea7\uff1a");
			buffer.append(Assets.levelRequirements[index]);
			buffer.append("\u7ea7|\u4fee\u6210\u6548\u679c\uff1a|");
			buffer.append("\u8840+" + Assets.hpBonuses[index]);
			buffer.append(".\u6c14+" + Assets.qiBonuses[index]);
			buffer.append(".|\u653b+" + Assets.attackBonuses[index]);
			buffer.append(".\u9632+" + Assets.defenseBonuses[index]);
		}

		if (painter.lineHeight > 20) {
			drawWrappedTextColored(graphics, buffer.toString(), nextX + 74,
					nextY + 20 + 1, 136, UiCanvas.anchorCenter, 1, new int[] { 16777215 });
		} else {
			drawWrappedTextColored(graphics, buffer.toString(), nextX + 74,
					nextY + 20 + 1, 136, UiCanvas.anchorCenter, 2, new int[] { 16777215 });
		}
	}

	/**
	 * Returns the inventory amount stored for key 47, or 0 when the key is absent.
	 */
	public static int getItem47Count() {
		short value = 0;

		// The scan runs to the end, so with duplicate keys the last match wins; the short value
		// widens to int on return.
		for (int index = 0; index < Assets.inventory.keys.length; index++) {
			if (Assets.inventory.keys[index] == 47) {
				value = Assets.inventory.values[index];
			}
		}

		return value;
	}

	/**
	 * The label is anchored top-right ending at screen center + 5 and the count starts at center +
	 * 6, so the two meet at the middle of the screen.
	 */
	public static void drawStarCounter(Graphics graphics, int count, int x1,
			int y1, int x2, int y2) {
		System.out.println("x1=" + x1 + ",y1=" + y1 + ",x2=" + x2 + ",y2="
				+ y2);
		painter.drawTextCenteredColored(graphics, "\u661f\u8574\u6570\u91cf",
				(240 >> 1) + 5 + GameUi.slideOffset, y1,
				UiCanvas.anchorTopRight, 8388736);

		String text = String.valueOf(count);

		drawLetters(graphics, text, (240 >> 1) + 6
				+ GameUi.slideOffset, y2, 0);
	}

	/**
	 * Draws a fixed frame with text split on '|' at 140 px, centered as a block, and the star
	 * counter below it.
	 */
	public static void drawSimpleMessage(Graphics graphics, String text, int starCount) {
		int boxX = panelX + 10;
		int boxY = 96;
		int boxW = 150;
		int boxH = 149;
		painter.drawNestedFrames(graphics, boxX, boxY, boxW, boxH, true,
				paletteFrame);
		String[] lines = ArrayUtils.splitText(text, '|', 140);
		int lineGap = 2;
		int count = lines.length;
		// Because - binds tighter than >>, this is (boxH - count * step) >> 1. With a glyph height
		// of 12 and three lines that is (149 - 42) >> 1 = 53, so the first line is at y 149.
		int firstY = boxY + (boxH - count * (painter.glyphHeight + lineGap) >> 1);

		for (int i = 0; i < lines.length; i++) {
			painter.drawColoredText(graphics, lines[i], 240 >> 1,
					firstY + i * (painter.glyphHeight + lineGap),
					UiCanvas.anchorTopCenter, 16777215);
		}

		drawStarCounter(graphics, starCount, 125, 246, 126, 248);
	}

	/**
	 * Draws the crafting screen: three input slots, a line of help or result text, and a craft
	 * button. selectedSlot 3 marks the button and reads items[3] as the result.
	 */
	public static void drawCraftPanel(Graphics graphics, int selectedSlot, Item[] items,
			int successRate, int tick, boolean scrolling) {
		int boxX = panelX + 11;
		int boxY = 96;
		int boxW = 148;
		painter.drawNestedFrames(graphics, boxX, boxY, boxW, 152, true, paletteFrame);
		// Holds x, y pairs for the slots: slot 0 at the screen center on y 101, and slots 1 and 2
		// at panelX + 42 and panelX + 128 on y 141.
		int[] slotPos = new int[6];

		slotPos[0] = 240 >> 1;
		slotPos[1] = 101;
		slotPos[2] = panelX + 42;
		slotPos[3] = 141;
		slotPos[4] = panelX + 128;
		slotPos[5] = 141;
		String[] slotNames = { "\u88c5\u5907", "\u6750\u6599", "\u6676\u77f3" };

		for (int i = 0; i < 3; i++) {
			drawItemCard(graphics, slotPos[i * 2] - 8, slotPos[i * 2 + 1],
					items[i], i == selectedSlot ? 0 : -1);
			int labelX = slotPos[i * 2] - 30;
			int labelY = slotPos[i * 2 + 1] + 18;

			drawCardBox(graphics, labelX, labelY, 60,
					painter.glyphHeight + 8, 0);

			if (items[i] != null) {
				int nameW = ArrayUtils.textWidth(items[i].name);
				int nameX = slotPos[i * 2] - 25;
				int nameAlign = 0;

				// Names up to 50 px are centered under the slot; longer ones start 25 px left of
				// the slot center and are cut by the 50 px clip.
				if (nameW <= 50) {
					nameX = slotPos[i * 2];
					nameAlign = UiCanvas.anchorTopCenter;
				}

				painter.pushClip(graphics, slotPos[i * 2] - 25, slotPos[i
						* 2 + 1] + 18 + 4, 50, painter.lineHeight);

				painter.drawColoredText(graphics, items[i].name, nameX,
						slotPos[i * 2 + 1] + 18 + 4, nameAlign, 0);

				painter.popClip(graphics);
			} else {
				painter.drawColoredText(graphics, slotNames[i], slotPos[i * 2],
						slotPos[i * 2 + 1] + 18 + 4, UiCanvas.anchorTopCenter, 0);
			}
		}

		String text = null;

		// Slots 0 to 2 show the item's description, or a prompt for that slot when it is empty.
		if (selectedSlot < 3) {
			if (items[selectedSlot] != null) {
				text = items[selectedSlot].desc;
			} else {
				switch (selectedSlot) {
				case 0:
					text = "\u8bf7\u9009\u62e9\u5408\u9002\u7684\u88c5\u5907";
					break;

				case 1:
					text = "\u8bf7\u9009\u62e9\u5408\u9002\u7684\u6750\u6599";
					break;

				case 2:
					text = "\u8bf7\u9009\u62e9\u5408\u9002\u7684\u6676\u77f3";
					break;

				default:
					break;
				}
			}
		} else if (items[selectedSlot] != null) {
			// For the button, the text includes successRate and the result's name; an empty result
			// slot gets a fixed message instead.
			text = "\u73b0\u5728\u6709" + successRate
					+ "%\u7684\u6210\u529f\u7387\uff0c\u53ef\u4ee5\u953b\u9020\u51fa\u201c"
					+ items[selectedSlot].name + "\u201d";
		} else {
			text = "\u953b\u9020\u4e0d\u51fa\u4efb\u4f55\u4e1c\u4e1c\uff0c\u80af\u5b9a\u54ea\u4ef6\u7269\u54c1\u9009\u9519\u4e86";
		}

		graphics.setColor(16777215);
		// The text either scrolls as a marquee or is drawn once, clipped to one line of the 120 px
		// area.
		if (scrolling) {
			drawMarqueeText(graphics, text, panelX + 25, 191, panelWidth - 50,
					painter.lineHeight);
		} else {
			painter.pushClip(graphics, panelX + 25, 191, panelWidth - 50,
					painter.lineHeight);
			painter.drawPlainText(graphics, text, panelX + 25, 191, 0);

			painter.popClip(graphics);
		}

		drawSpeechPanel(graphics, (240 >> 1) - 30, 214, 60,
				painter.glyphHeight + 10, 0, true);

		// When the button is selected, its label uses color 16711680 except on ticks divisible by
		// 10, where it uses 0, so it blinks.
		painter.drawColoredText(graphics, "\u953b\u9020", 240 >> 1, 219, UiCanvas.anchorTopCenter,
				selectedSlot == 3 ? (tick % 10 == 0 ? 0 : 16711680) : 0);
	}

	/**
	 * Draws a card box with a grid of candidate items, its scrollbar and the popup for the
	 * selected entry.
	 */
	public static void drawCraftTarget(Graphics graphics, Item[] items, int scroll,
			int selectedIndex, int rows, int cols, int highlight) {
		int gridX = panelX + 30;
		int gridY = 103;
		int gridW = 110;
		int gridH = 100;
		drawCardBox(graphics, gridX, gridY, gridW, gridH, 0);
		drawItemGrid(graphics, gridX + 12, 113, items, true, scroll, selectedIndex, true,
				-1, rows, cols, 21, 21, highlight, true, (byte) 0);
	}

	/**
	 * Shows three option rows from scroll, with the selected one drawn as a speech panel, plus a
	 * scrollbar and a box with title wrapped to two rows.
	 */
	public static void drawSettingsMenu(Graphics graphics, String[] options, String title,
			int scroll, int selectedIndex) {
		int boxX = panelX + 14;
		int boxY = 99;
		int boxW = 132;
		int boxH = 27;
		int rowH = 32;
		int[] plainFrame = { 5201504, 1848396 };
		int[] selectedText = { 16777215, 0, 2372150 };
		int[] plainText = { 8355711, 1848396, 1848396 };

		for (int i = 0; i < 3; i++) {
			int rowY = boxY + i * rowH;

			if (selectedIndex == i + scroll) {
				drawSpeechPanel(graphics, boxX, rowY, boxW, boxH, 0, true);
			} else {
				painter.drawNestedFrames(graphics, boxX, rowY, boxW, boxH, true,
						plainFrame);
			}

			// All three row frames are drawn even past the list's end; only existing options get
			// text.
			if (i + scroll < options.length) {
				painter.drawStyledTextFull(graphics, options[scroll + i],
						boxX + 66 - 7, rowY + 13, UiCanvas.anchorCenter, selectedIndex == i
								+ scroll ? selectedText : plainText, false, true);
			}
		}

		drawScrollbar(graphics, selectedIndex, options.length, boxX + boxW + 4,
				boxY, 94);
		int msgX = panelX + 12;
		int msgY = 195;
		int msgW = GameUi.panelWidth - 24;
		int msgH = 50;
		painter.drawNestedFrames(graphics, msgX, msgY, msgW, msgH, true,
				paletteFrame);
		graphics.setColor(16777215);
		drawWrappedText(graphics, title, msgX + msgW / 2, msgY + msgH / 2
				+ 1, msgW - 2 * 6, UiCanvas.anchorCenter, 2);
	}

	/**
	 * Uses ui_jiantou1 as a plate aligned at its own size and centers text on it, one pixel below
	 * the middle.
	 */
	public static void drawTextBox(Graphics graphics, String text, int x, int y, int align) {
		Image image = Assets.loadImage("/ui_jiantou1.png");

		int width = image.getWidth();

		int height = image.getHeight();
		alignAndStore(x, y, width, height, align);
		int baseX = originX;
		int baseY = originY;

		graphics.drawImage(image, baseX, baseY, 0);

		painter.drawTextCenteredColored(graphics, text, baseX + width / 2, baseY + height / 2 + 1, UiCanvas.anchorCenter,
				16777215);
	}

	/**
	 * Draws the bag card: inner frame, gold count at the bottom, an item grid with scrollbar and
	 * popup, and the check images.
	 */
	public static void drawSaveSlots(Graphics graphics, int scroll, int selectedIndex, Item[] items,
			int rows, int cols, int highlight, boolean showCount) {
		int boxW = 121;
		int boxH = 116;
		int boxX = (240 - boxW) / 2;
		int boxY = (320 - boxH) / 2;

		int innerX = boxX + 8;

		int innerY = boxY + 10;

		int innerW = 106;
		int innerH = 90;
		int gridInset = 5;
		drawCharPanel(graphics, boxX, boxY, boxW, boxH, 0);
		painter.drawNestedFrames(graphics, innerX, innerY, innerW, innerH, true, paletteFrame);
		drawCoinCount(graphics, boxX + 60, boxY + boxH - 6, UiCanvas.anchorBottomCenter,
				Assets.inventory.getGold());
		drawItemGrid(graphics, innerX + gridInset, innerY + gridInset, items, showCount, scroll, selectedIndex,
				true, 0, rows, cols, 21, 21, highlight, true, (byte) 0);

		drawCheckMarks(graphics, boxX, boxY + boxH, boxW);
	}

	/**
	 * Shows the party at the bottom left, with unselected heroes as small stepped cards and the
	 * selected hero as a large card. Next to them go that hero's name, hp and mp with bars, and
	 * rage at the top left.
	 */
	public static void drawRoleCards(Graphics graphics, Hero[] heroes, int selected) {
		// A change of selection starts a 12 px slide: the first small card shifts right and the
		// large card shifts left, easing back by 4 px per call (12, 8, 4, 0).
		if (selectedRole != selected) {
			selectedRole = selected;
			shakeOffset = 12;
		}

		int cardShift = 12;
		int cardStep = 7;
		int selectedW = 60;
		int selectedH = 80;
		int cardGap = 4;
		int count = heroes.length;
		// Stats start right of the card stack: with 3 heroes, 12 * 2 + 4 + 60 = 88.
		int statsX = cardShift * (count - 1) + cardGap + selectedW;
		int stackedW = 25;
		int barW = 78;
		Character role = heroes[selected];
		Image image = Assets.loadImage("/battle_role_0" + role.imageId
				+ ".png");
		// Small cards grow 7 px taller at each step so the last reaches the large card's height.
		// With 3 heroes the first is 66 tall at y 254, the next 73 tall at y 247, and the large
		// card sits at y 240 and ends at the screen bottom.
		int stackedH = selectedH - cardStep * (count - 1);
		int offsetX = 0;

		int rowY = 320 - stackedH;
		int first = 1;

		// Each unselected card moves 12 px right and 7 px up; only the first of them carries the
		// slide offset.
		for (int i = 0; i < heroes.length; i++) {
			if (i != selected) {
				painter.drawFrame(graphics, offsetX + (first != 0
						? shakeOffset
						: 0), rowY, stackedW, stackedH, true, 16777215);
				drawPanelBox(graphics, offsetX + (first != 0
						? shakeOffset
						: 0), rowY, stackedW, stackedH, 0);
				graphics.drawImage(Assets.loadImage("/battle_role_0"
						+ heroes[i].imageId + ".png"), offsetX
						+ (first != 0 ? shakeOffset : 0), rowY, 0);
				stackedH += cardStep;
				offsetX += cardShift;
				rowY -= cardStep;
				first = 0;
			}
		}

		painter.drawFrame(graphics, offsetX - shakeOffset, rowY, selectedW, selectedH,
				true, 16777215);
		drawPanelBox(graphics, offsetX - shakeOffset, rowY, selectedW, selectedH, 0);
		graphics.drawImage(image, offsetX - shakeOffset, rowY, 0);

		// Decrements by cardGap (4) while positive, so the slide ends after three calls.
		if (shakeOffset > 0) {
			shakeOffset -= cardGap;
		}

		int nameY = 320 - 37;
		int hpY = 320 - 26;
		int statY = 320 - 9;
		painter.drawColoredText(graphics, role.name, statsX, nameY, UiCanvas.anchorBottomLeft,
				0);
		drawLetters(graphics, role.hp + "/" + role.maxHp, statsX + 1, hpY - 1, UiCanvas.anchorBottomLeft);
		drawBar(graphics, (byte) 0, role.hp, role.maxHp, statsX, hpY,
				barW, 0);
		drawLetters(graphics, role.mp + "/" + role.maxMp, statsX + 1, statY - 1, UiCanvas.anchorBottomLeft);

		drawBar(graphics, (byte) 1, role.mp, role.maxMp, statsX, statY,
				barW, 0);

		int rageX = 23;
		int rageY = 31;

		// ui_nu is drawn at the top-left corner and the rage value is centered on x 23 below it.
		graphics.drawImage(Assets.loadImage("/ui_nu.png"), 0, 0,
				0);
		drawLetters(graphics, role.rage + "/" + role.rageMax, rageX, rageY,
				UiCanvas.anchorTopCenter);
	}

	/**
	 * Draws the monster's face, hp text and bar at the bottom left, and one small marker for each
	 * flag that is set.
	 */
	public static void drawMonsterCard(Graphics graphics, Character monster) {
		Image image = Assets.loadImage("/ui_guaiface.png");

		graphics.drawImage(image, 0, 320, UiCanvas.anchorBottomLeft);
		int faceX = 64;
		int faceY = 320 - 29;
		int faceH = 78;

		drawLetters(graphics, "" + monster.hp + "/" + monster.maxHp, 65,
				faceY - 1, UiCanvas.anchorBottomLeft);
		drawBar(graphics, (byte) 0, monster.hp, monster.maxHp, faceX, faceY,
				faceH, 0);

		// The cast requires monster to be an Npc; any other Character subtype throws
		// ClassCastException here.
		Npc npc = (Npc) monster;
		boolean[] flags = { npc.flagHidden, npc.flagTalked, npc.flagGift,
				npc.flagQuest, npc.flagSeen, npc.flagSaved, npc.flagRecruited };
		Image image1 = Assets.loadImage("/ui_wenzi3.png");

		int cellW = image1.getWidth() / 7;
		int height = image1.getHeight();
		int flagX = 66;
		int flagY = 320 - 20;

		// ui_wenzi3 holds seven markers in flag order; only set flags are drawn, packed left to
		// right with a one-pixel overlap.
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				painter.drawImageRegion(image1, i * cellW, 0, cellW,
						height, 0, flagX, flagY, 0);
				flagX += cellW - 1;
			}
		}
	}

	public static void drawFrame3(Graphics graphics, int x, int y, int w, int h) {
		drawCardBox(graphics, x, y, w, h, 0);
	}

	/**
	 * Like the item list panel, but without tabs, and the stat text is gated on hideStats instead
	 * of the tab.
	 */
	public static void drawCraftBox(Graphics graphics, int scroll, int selectedIndex, Item[] items,
			int rows, int cols, int highlight, Item selected) {
		int boxX = panelX + 11;
		int boxY = 96;
		int boxW = 148;
		int boxH = 96;
		painter.drawNestedFrames(graphics, boxX, boxY, boxW, boxH, true, paletteFrame);
		drawItemGrid(graphics, boxX + 9, 105, items, false, scroll, selectedIndex, true, 0, rows,
				cols, 21, 21, highlight, false, (byte) 1);
		int nextY = boxY + boxH + 2;
		int nextW = 148;
		int nextX = boxX;
		int nextH = 51;

		painter.drawNestedFrames(graphics, nextX, nextY, nextW, nextH, true,
				paletteFrame);

		if (selected != null) {
			graphics.setColor(16777215);

			StringBuffer buffer = new StringBuffer(selected.name);

			// A non-zero hideStats leaves only the name and description in the text.
			if (selected.hideStats == 0) {
				if (selected.attackMin > 0 || selected.attackMax > 0) {
					buffer.append(" \u653b\u51fb:" + selected.attackMin + "-"
							+ selected.attackMax);
				}

				if (selected.hpBonus > 0) {
					buffer.append(" \u751f\u547d:" + selected.hpBonus);
				}

				if (selected.qiBonus > 0) {
					buffer.append(" \u7cbe\u6c14:" + selected.qiBonus);
				}

				if (selected.defBonus > 0) {
					buffer.append(" \u9632\u5fa1:" + selected.defBonus);
				}

				if (selected.critRate > 0) {
					buffer.append(" \u66b4\u51fb:" + selected.critRate / 100 + "%");
				}

				if (selected.dodgeRate > 0) {
					buffer.append(" \u95ea\u907f:" + selected.dodgeRate / 100 + "%");
				}
			}

			buffer.append(" " + selected.desc);

			String text = buffer.toString();

			drawWrappedText(graphics, text, 240 / 2, nextY
					+ 0x19, 138, UiCanvas.anchorCenter,
					painter.lineHeight > 18 ? 1 : 2);
		}

		drawBottomCoins(graphics);
	}

	/**
	 * Draws the settings screen: a title plate and three 26 px rows, 28 px apart, for volume and
	 * two on/off values, framed by which row is selected.
	 */
	public static void drawGameSettings(Graphics graphics, int[] values,
			int selected, int unusedA) {
		int menuW = 120;
		int menuX = panelX + (panelWidth - menuW) / 2;
		int sidebarX = panelX + 22;
		int sidebarY = 126;
		int sidebarW = 126;

		drawSpeechPanel(graphics, panelX + 44, 93, 81, 29, 0, true);
		painter.drawTextCenteredColored(graphics, "\u6e38\u620f\u8bbe\u7f6e", 120,
				107, UiCanvas.anchorCenter, 0);
		int[] selectedText = { 16777215, 0, 2437685 };
		int[] plainText = { 16777215, 0, 791839 };
		int[] selectedFrame = { 5267552, 5275801 };
		int[] plainFrame = { 5275801, 1848396 };
		Image image = Assets.loadImage("/ui_jiantou1.png");

		int rowY = sidebarY;

		painter.drawNestedFrames(graphics, sidebarX, rowY, sidebarW, 26, true,
				selected == 0 ? selectedFrame : plainFrame);
		graphics.drawImage(image, sidebarX + 54, rowY + 3, 0);
		painter.drawStyledTextFull(graphics, "\u97f3\u91cf", sidebarX + 14, rowY + 13, UiCanvas.anchorMiddleLeft,
				selected == 0 ? selectedText : plainText, true, true);
		int musicX = menuX + 76;
		Image image1 = Assets.loadImage("/ui_music.png");

		// The top half of ui_music is drawn as the empty level indicator at full width.
		painter.drawImageRegion(image1, 0, 0, image1.getWidth(),
				image1.getHeight() / 2, 0, musicX, rowY + 13, UiCanvas.anchorMiddleLeft);
		// Over it, 4 * values[0] px of the bottom half are drawn as the filled part, so a volume
		// of 5 fills 20 px.
		painter.drawImageRegion(image1, 0, image1.getHeight() / 2, 4
				* values[0], image1.getHeight() / 2, 0, musicX, rowY + 13, UiCanvas.anchorMiddleLeft);
		rowY += 28;

		painter.drawNestedFrames(graphics, sidebarX, rowY, sidebarW, 26, true,
				selected == 1 ? selectedFrame : plainFrame);
		graphics.drawImage(image, sidebarX + 54, rowY + 3, 0);

		painter.drawStyledTextFull(graphics, "\u534a\u900f\u660e", sidebarX + 8, rowY + 13, UiCanvas.anchorMiddleLeft,
				selected == 1 ? selectedText : plainText, true, true);

		// values[1] and values[2] are shown as one of two words depending on whether they equal 1.
		painter.drawTextCenteredColored(graphics, values[1] == 1 ? "\u5f00" : "\u5173", sidebarX + 83,
				rowY + 13, UiCanvas.anchorMiddleLeft, 16777215);
		rowY += 28;

		painter.drawNestedFrames(graphics, sidebarX, rowY, sidebarW, 26, true,
				selected == 2 ? selectedFrame : plainFrame);
		graphics.drawImage(image, sidebarX + 54, rowY + 3, 0);

		painter.drawStyledTextFull(graphics, "\u9707\u52a8", sidebarX + 14, rowY + 13, UiCanvas.anchorMiddleLeft,
				selected == 2 ? selectedText : plainText, true, true);

		painter.drawTextCenteredColored(graphics, values[2] == 1 ? "\u5f00" : "\u5173",
				sidebarX + 83, rowY + 13, UiCanvas.anchorMiddleLeft, 16777215);
	}
}
