/*
 * Static drawing helpers shared by the widgets: three-part bars, a bevelled panel, arrows, a
 * scroll marker, a translucent overlay and vertical digit strips. Images and the overlay buffer
 * are set up once when the class loads. setGlyphs must run before drawDigits draws anything.
 */
package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.media.BinaryUtils;
import app.media.FrameStrip;

public final class UiPainter {

	private static int[] overlayPixels = new int[128 * 14];

	private static Image barLeft;

	private static Image barRight;

	private static Image barMiddle;

	private static Image sideLeft;

	private static Image sideRight;

	private static Image sideMiddle;

	private static Image scrollImage;

	public static FrameStrip digitFont; // digit font

	/**
	 * This is the frame index in digitFont holding the glyph for '0'; the other digits follow it
	 * in order.
	 */
	private static int digitStartFrame;

	public static int charSpacing;

	static {
		// Translucent fill used by drawPixelBlock
		int color = 0x88FF4444;
		for (int i = overlayPixels.length - 1; i >= 0; i--) {
			overlayPixels[i] = color;
		}
		barLeft = BinaryUtils.loadImage("bl");
		barRight = BinaryUtils.loadImage("br");
		barMiddle = BinaryUtils.loadImage("bm");
		sideLeft = BinaryUtils.loadImage("sl");
		sideRight = BinaryUtils.loadImage("sr");
		sideMiddle = BinaryUtils.loadImage("sm");
		scrollImage = BinaryUtils.loadImage("scroll");
	}

	public static final void drawPixelBlock(Graphics g, int x, int y, int w, int h) {
		if (w < 0 || h < 0) {
			return;
		}
		// The buffer is 128 by 14 and is read with scan length 128, so a larger width or height
		// makes drawRGB read past it and throw. Alpha is applied.
		g.drawRGB(overlayPixels, 0, 128, x, y, w, h, true);
	}

	public static final void drawBevelPanel(Graphics g, int x, int y, int width, int height, int fillColor) {
		if (width < 4 || height < 4) {
			return;
		}
		// A negative fillColor (top bit set) skips the fill and draws only the outline.
		if (fillColor >= 0) {
			int rr = (fillColor & 0x00FF0000) >> 16;
			int gg = (fillColor & 0x0000FF00) >> 8;
			int bb = fillColor & 0x000000FF;

			// The fill runs in five horizontal bands, two lighter on top and two darker below,
			// with each channel clamped to 0..255. For 0x175BB0 the top band is 39, 141, 214.
			int r1 = rr + 16 > 255 ? 255 : rr + 16;
			int gg1 = gg + 50 > 255 ? 255 : gg + 50;
			int bb1 = bb + 38 > 255 ? 255 : bb + 38;
			g.setColor(r1, gg1, bb1);
			g.fillRect(x + 3, y + 3, width - 4, 2);

			int r2 = rr + 5 > 255 ? 255 : rr + 5;
			int gg2 = gg + 33 > 255 ? 255 : gg + 33;
			int bb2 = bb + 17 > 255 ? 255 : bb + 17;
			g.setColor(r2, gg2, bb2);
			g.fillRect(x + 3, y + 5, width - 4, 3);

			g.setColor(fillColor);
			g.fillRect(x + 3, y + 8, width - 4, height - 4 - 12);

			int r3 = rr - 5 < 0 ? 0 : rr - 5;
			int gg3 = gg - 17 < 0 ? 0 : gg - 17;
			int bb3 = bb - 17 < 0 ? 0 : bb - 17;
			g.setColor(r3, gg3, bb3);
			g.fillRect(x + 3, y + height - 10, width - 4, 4);

			int r4 = rr - 16 < 0 ? 0 : rr - 16;
			int gg4 = gg - 34 < 0 ? 0 : gg - 34;
			int bb4 = bb - 34 < 0 ? 0 : bb - 34;
			g.setColor(r4, gg4, bb4);
			g.fillRect(x + 3, y + height - 6, width - 4, 3);
		}

		// The outline is three nested blue rings. The outer one stops three pixels short of each
		// corner and joins the sides with short diagonals.
		g.setColor(0x2B89B8);
		g.drawLine(x + 3, y, x + width - 4, y);
		g.drawLine(x + 3, y + height - 1, x + width - 4, y + height - 1);
		g.drawLine(x, y + 3, x, y + height - 4);
		g.drawLine(x + width - 1, y + 3, x + width - 1, y + height - 4);
		g.drawLine(x + 1, y + 2, x + 2, y + 1);
		g.drawLine(x + width - 3, y + 1, x + width - 2, y + 2);
		g.drawLine(x + 2, y + height - 2, x + 1, y + height - 3);
		g.drawLine(x + width - 3, y + height - 2, x + width - 2, y + height - 3);

		g.setColor(0x3EA7F4);
		g.drawLine(x + 4, y + 1, x + width - 5, y + 1);
		g.drawLine(x + 4, y + height - 2, x + width - 5, y + height - 2);
		g.drawLine(x + 1, y + 4, x + 1, y + height - 5);
		g.drawLine(x + width - 2, y + 4, x + width - 2, y + height - 5);
		g.drawLine(x + 1, y + 3, x + 3, y + 1);
		g.drawLine(x + width - 4, y + 1, x + width - 2, y + 3);
		g.drawLine(x + 3, y + height - 2, x + 1, y + height - 4);
		g.drawLine(x + width - 4, y + height - 2, x + width - 2, y + height - 4);

		g.setColor(0x44B3FF);
		g.drawLine(x + 3, y + 2, x + width - 4, y + 2);
		g.drawLine(x + 3, y + height - 3, x + width - 4, y + height - 3);
		g.drawLine(x + 2, y + 3, x + 2, y + height - 4);
		g.drawLine(x + width - 3, y + 3, x + width - 3, y + height - 4);
	}

	public static final void drawScrollMarker(Graphics g, int x, int y, int type) {
		// The marker is centred vertically on y. Type 0 is mirrored with its right edge at x, type
		// 1 has its left edge at x, and other types draw nothing.
		switch (type) {
		case 0:
			drawTransformed(g, scrollImage, x, y - scrollImage.getHeight() / 2, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
			break;
		case 1:
			g.drawImage(scrollImage, x, y - scrollImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			break;
		}
	}

	public static final void drawArrow(Graphics g, int x, int y, int direction, int color) {
		g.setColor(color);
		// Each pass is one pixel shorter at each end, building a triangle from a 7-pixel base to a
		// 1-pixel tip; for down the tip is at y + 2. Unknown directions draw nothing.
		for (int i = 0; i < 4; i++) {
			switch (direction) {
			case 0: // down
				g.drawLine(x - 3 + i, y - 1 + i, x + 3 - i, y - 1 + i);
				break;
			case 2: // up
				g.drawLine(x - 3 + i, y + 1 - i, x + 3 - i, y + 1 - i);
				break;
			case 1: // right
				g.drawLine(x - 1 + i, y - 3 + i, x - 1 + i, y + 3 - i);
				break;
			case 3: // left
				g.drawLine(x + 1 - i, y - 3 + i, x + 1 - i, y + 3 - i);
				break;
			}
		}
	}

	public static final void setGlyphs(FrameStrip fs, int spacing, int startFrame) {
		digitStartFrame = startFrame;
		digitFont = fs;
		charSpacing = spacing;
	}

	public static final void drawDigits(Graphics g, String digits, int x, int y, int anchor) {
		if (digitFont == null || digits == null) {
			return;
		}
		if (anchor == 8) {
			// Digits stack vertically at one x, one glyph height plus charSpacing apart, each
			// frame being the start frame plus the character minus '0'. Anchor 8 puts the string
			// above y.
			for (int i = digits.length() - 1; i >= 0; i--) {
				digitFont.drawFrame(g, digitStartFrame + digits.charAt(i) - 48, x,
						y + (i - digits.length()) * (digitFont.getFrameHeight(digitStartFrame) + charSpacing));
			}
		} else if (anchor == 4) {
			for (int i = digits.length() - 1; i >= 0; i--) {
				digitFont.drawFrame(g, digitStartFrame + digits.charAt(i) - 48, x,
						y + i * (digitFont.getFrameHeight(digitStartFrame) + charSpacing));
			}
		} else if (anchor == 1) {
			// Centred stacking: "123" with a 10-pixel step starts its digits at y - 10, y and y +
			// 10. Anchors other than 8, 4 and 1 draw nothing.
			for (int i = digits.length() - 1; i >= 0; i--) {
				digitFont.drawFrame(g, digitStartFrame + digits.charAt(i) - 48, x,
						y + (i - (digits.length() >> 1)) * (digitFont.getFrameHeight(digitStartFrame) + charSpacing));
			}
		}
	}

	public static final void drawTransformed(Graphics g, Image img, int x, int y, int anchor, int transform) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	public static final void drawBar(Graphics g, Image left, Image right, Image tileMid, int x, int y, int length) {
		g.drawImage(left, x, y, Graphics.TOP | Graphics.LEFT);
		int rw = right.getWidth();
		int tw = tileMid.getWidth();
		int tiles = (length - 2 * rw) / tw;

		// If the bar is too short for one tile, only the caps are drawn, with the right cap ending
		// at x plus twice its width.
		if (length < 2 * rw + tw) {
			g.drawImage(right, x + 2 * rw, y, Graphics.TOP | Graphics.RIGHT);
			return;
		}

		for (int i = 0; i < tiles; i++) {
			g.drawImage(tileMid, x + i * tw + rw, y, Graphics.TOP | Graphics.LEFT);
		}
		// One extra right-aligned tile covers the remainder. With length 60, caps 4 and tiles 8,
		// six tiles span x+4 to x+52, this one x+48 to x+56, and the cap x+56 to x+60.
		g.drawImage(tileMid, x + length - rw, y, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(right, x + length, y, Graphics.TOP | Graphics.RIGHT);
	}

	public static final void drawBottomBar(Graphics g, int x, int y, int length) {
		drawBar(g, barLeft, barRight, barMiddle, x, y, length);
	}

	public static final void drawSideBar(Graphics g, int x, int y, int length) {
		drawBar(g, sideLeft, sideRight, sideMiddle, x, y, length);
	}

	public static final void release() {
		// The scroll image and digit font stay loaded. The overlay and bar helpers must not be
		// called after this.
		overlayPixels = null;
		barLeft = null;
		barRight = null;
		barMiddle = null;
		sideLeft = null;
		sideRight = null;
		sideMiddle = null;
		System.gc();
	}
}
