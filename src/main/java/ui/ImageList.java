/*
 * Shows a paged list of labelled bar rows and draws a picture for the highlighted item at a
 * settable position. Pictures sit in a ten-slot array at the same index as their item.
 * releaseMemory drops them and rewinds the view to the top.
 */
package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageList extends PagedList {

	public Image[] images;

	public int imageX = 70;

	public int imageY = 42;

	public ImageList() {
		visibleRows = 6;
		images = new Image[10];
	}

	public final void setImagePosition(int x, int y) {
		this.imageX = x;
		this.imageY = y;
	}

	public final void addItem(int value, String name, String label, int command, int color, Image image) {
		addItem(name, value, label, command, color);
		// Only the first ten items get a picture; later ones are still added to the list.
		if (itemCount > 10) {
			return;
		}
		if (image != null) {
			images[itemCount - 1] = image;
		}
	}

	public final void paint(Graphics g) {
		int remaining = itemCount - topIndex;

		for (int i = 0; i < pageSize; i++) {
			UiPainter.drawBottomBar(g, x + 5, y + i * 18 + 2, 60);
		}

		if (remaining > pageSize) {
			remaining = pageSize;
		}

		for (int i = 0; i < remaining; i++) {
			if (cursorOffset == i) {
				UiPainter.drawSideBar(g, x + 5, y + i * 18 + 2, 60);
				g.setColor(super.items[topIndex + i].color);
				g.drawString(super.items[topIndex + i].label, x + 15,
						y + i * 18 + 2 + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setColor(super.items[topIndex + i].color);
				g.drawString(super.items[topIndex + i].label, x + 12,
						y + i * 18 + 2 + Widget.textBaseline, Graphics.TOP | Graphics.LEFT);
			}
		}

		drawSoftKeys(g);
		UiPainter.drawBottomBar(g, 32, 142, 64);

		// The indicator offset grows with the selected position. With pageSize 6 and 12 items,
		// selected index 5 gives 8 + 76 * 6 / 12 = 46. With no items the divisor becomes that
		// position itself.
		drawSideIndicator(g, y + 8 + (14 * pageSize - 8) * (topIndex + cursorOffset + 1)
				/ (itemCount > 0 ? itemCount : topIndex + cursorOffset + 1));

		if (topIndex + cursorOffset < images.length && images[topIndex + cursorOffset] != null) {
			g.drawImage(images[topIndex + cursorOffset], imageX, imageY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void releaseMemory() {
		super.releaseMemory();
		if (images != null) {
			for (int i = images.length - 1; i >= 0; i--) {
				images[i] = null;
			}
			images = null;
		}
		cursorOffset = 0;
		topIndex = 0;
	}
}
