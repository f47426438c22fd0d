package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A titled text viewer (help screens): the text is wrapped to the box width
// and scrolled line by line (up/down) or page by page (left/right). The soft
// keys post their commands.
public final class Dialog extends ScrollWidget {

	String title; // Title line (yellow)

	int align = Graphics.HCENTER; // Text alignment: Graphics.LEFT, HCENTER or RIGHT

	String[] lines; // Wrapped text

	int firstLine; // First visible line

	Image background; // Background image

	// Sets the title line.
	public final void setTitle(String title) {
		this.title = title;
	}

	// Sets the text alignment (Graphics.LEFT, HCENTER or RIGHT).
	public final void setStyle(int style) {
		align = style;
	}

	// Sets and wraps the text; call after setSize.
	public final void setText(String text) {
		// Wraps to the box width less 12 px margins on each side. Before setSize, 128 is assumed,
		// giving 104 px. Null text becomes empty.
		lines = TextUtil.wrapText(text == null ? "" : text, (width > 0 ? width : 128) - 24);
		firstLine = 0;
	}

	// Sets the background image.
	public final void setImage(Image image) {
		background = image;
	}

	// Number of text lines that fit in the box.
	final int pageLines() {
		// Counts 14 px rows between 12 px margins, less one row for a title. E.g. height 160 with
		// a title gives 136/14 - 1 = 8. Never below 1.
		int rows = (height - 24) / 14 - (title != null ? 1 : 0);
		return rows > 0 ? rows : 1;
	}

	// Scrolls the text by the given number of lines.
	final void scrollBy(int delta) {
		if (lines == null) {
			return;
		}
		firstLine += delta;
		// Clamps to the last full page first. With text shorter than a page this goes negative,
		// and the next check sets 0.
		if (firstLine > lines.length - pageLines()) {
			firstLine = lines.length - pageLines();
		}
		if (firstLine < 0) {
			firstLine = 0;
		}
	}

	public final boolean handleEvent(Event e) {
		if (e.type == 2) {
			switch (e.param) {
			case 3: // Line up
			case 13:
				scrollBy(-1);
				break;
			case 9: // Line down
			case 14:
				scrollBy(1);
				break;
			case 15: // Page up
				scrollBy(-pageLines());
				break;
			case 16: // Page down
				scrollBy(pageLines());
				break;
			default:
				break;
			}
			// Every key is consumed, even unused ones, so none reach the widgets below.
			return true;
		}
		if (e.type == 4) {
			if (e.param == 18) { // Left Softkey
				// A negative command means the soft key posts nothing.
				if (leftKey >= 0)
					Widget.addEvent(5, leftKey);
			} else if (e.param == 19) { // Right Softkey
				if (rightKey >= 0)
					Widget.addEvent(5, rightKey);
			}
			return true;
		}
		return false;
	}

	public final void paint(Graphics g) {
		if (background != null) { // Background shows through, border only
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			UiPainter.drawBevelPanel(g, x, y, width, height, -1);
		} else {
			UiPainter.drawBevelPanel(g, x, y, width, height, backgroundColor);
		}
		int top = y + 12;
		if (title != null) { // Title
			g.setColor(0xFFFF00);
			g.drawString(title, x + (width >> 1), top + Widget.textBaseline, Graphics.TOP | Graphics.HCENTER);
			top += 14;
		}
		if (lines != null) {
			int textX = x + 12;
			// HCENTER draws at the box centre and RIGHT 12 px from the right edge. Any other value
			// uses the 12 px left margin.
			if (align == Graphics.HCENTER) {
				textX = x + (width >> 1);
			} else if (align == Graphics.RIGHT) {
				textX = x + width - 12;
			}
			g.setColor(0xFFFFFF);
			int rows = pageLines();
			for (int i = 0; i < rows && firstLine + i < lines.length; i++) {
				g.drawString(lines[firstLine + i], textX, top + 14 * i + Widget.textBaseline, Graphics.TOP | align);
			}
			// Scroll arrows
			if (firstLine > 0) {
				UiPainter.drawArrow(g, x + width - 8, top + 4, 2, 0xFFFF00);
			}
			// The down arrow shows only when lines remain below the visible page.
			if (firstLine + rows < lines.length) {
				UiPainter.drawArrow(g, x + width - 8, top + 14 * rows - 4, 0, 0xFFFF00);
			}
		}
		drawSoftKeys(g);
	}

	public final void releaseMemory() {
		title = null;
		lines = null;
		background = null;
		System.gc();
	}
}
