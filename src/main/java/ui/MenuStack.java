package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import app.ui.GameCanvas;

// A tabbed container: a bar of tab icons at the top of the screen (y 0..30,
// the pages start at y 30) and the current page below it. Left/right keys
// the page does not use switch to the previous/next tab; selecting a tab runs
// the page's activation hook (onActivate).
public final class MenuStack extends Widget {

	MIDlet midlet;

	Widget[] pages = new Widget[4]; // Tab pages (may be null)

	int[] tabIds = new int[4]; // Tab icon ids (GameCanvas.tileImages index)

	int count; // Number of tabs

	int current; // Position of the current tab

	int[] tabX; // Centers of the tabs in the bar

	public MenuStack(MIDlet midlet) {
		this.midlet = midlet;
	}

	// Adds a tab with its page and icon id.
	public final void add(Widget page, int tabId) {
		// The arrays grow four slots at a time. Tab ids and pages always stay at the same index.
		if (count == pages.length) { // Grow
			Widget[] newPages = new Widget[count + 4];
			int[] newIds = new int[count + 4];
			System.arraycopy(pages, 0, newPages, 0, count);
			System.arraycopy(tabIds, 0, newIds, 0, count);
			pages = newPages;
			tabIds = newIds;
		}
		pages[count] = page;
		tabIds[count] = tabId;
		count++;
	}

	// Loads the tab images and computes the tab bar; keeps the current tab.
	public final void layout() {
		GameCanvas.loadTileImages();
		int side = GameCanvas.sideImage != null ? GameCanvas.sideImage.getWidth() : 0;
		tabX = new int[count];
		if (count > 0) {
			// The bar is 128 pixels wide, less a side hint image at each end, split evenly between
			// the tabs. For example, side 10 and 4 tabs give slot 27 and centers 23, 50, 77, 104.
			int slot = (128 - 2 * side) / count;
			for (int i = 0; i < count; i++) {
				tabX[i] = side + slot * i + (slot >> 1);
			}
		}
		// This keeps current in range after tabs were dropped. With no tabs it is 0.
		if (current >= count) {
			current = 0;
		}
	}

	// Makes the tab at the given position current and activates its page.
	public final void select(int position) {
		if (position < 0 || position >= count) {
			return;
		}
		current = position;
		if (pages[position] != null) {
			pages[position].onActivate();
		}
	}

	// Re-lays out the bar and re-activates the current tab.
	public final void onActivate() {
		layout();
		select(current);
	}

	// Re-activates the current tab (after an overlay above it was closed).
	public final void reselect() {
		select(current);
	}

	public final boolean handleEvent(Event e) {
		// The current page sees every event first. Only the keys it leaves unused can switch tabs.
		// The current < count test covers the empty stack after releaseMemory.
		if (current < count && pages[current] != null && pages[current].handleEvent(e)) {
			return true;
		}
		if (e.type == 2 && (e.param == 15 || e.param == 16) && count > 1) {
			// Previous/next tab, skipping tabs without a page
			int step = e.param == 15 ? count - 1 : 1;
			int next = current;
			do {
				next = (next + step) % count;
			} while (next != current && pages[next] == null);
			if (next != current) {
				select(next);
				return true;
			}
		}
		return false;
	}

	public final void paint(Graphics g) {
		// Lays out lazily if tabs were added or released since the last layout.
		if (tabX == null || tabX.length != count) {
			layout();
		}
		// Tab bar
		g.setColor(backgroundColor);
		g.fillRect(0, 0, 128, 30);
		Image side = GameCanvas.sideImage;
		if (side != null && count > 1) { // Left/right switch hints
			g.drawImage(side, 0, 15, Graphics.LEFT | Graphics.VCENTER);
			UiPainter.drawTransformed(g, side, 128, 15, Graphics.RIGHT | Graphics.VCENTER, Sprite.TRANS_MIRROR);
		}
		Image tab = GameCanvas.tabImage;
		Image[] icons = GameCanvas.tileImages;
		for (int i = 0; i < count; i++) {
			if (i == current) {
				if (tab != null) {
					g.drawImage(tab, tabX[i], 30, Graphics.HCENTER | Graphics.BOTTOM);
				} else {
					UiPainter.drawPixelBlock(g, tabX[i] - 14, 16, 28, 14);
				}
			}
			if (icons != null && tabIds[i] >= 0 && tabIds[i] < icons.length && icons[tabIds[i]] != null) {
				// The current tab's icon sits 2 pixels higher than the others.
				g.drawImage(icons[tabIds[i]], tabX[i], i == current ? 28 : 30, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		// Current page
		if (current < count && pages[current] != null) {
			pages[current].paint(g);
		}
	}

	// Releases the pages and the tabs.
	public final void releaseMemory() {
		for (int i = 0; i < count; i++) {
			if (pages[i] != null) {
				pages[i].releaseMemory();
			}
			// The slots are cleared so the pages can be collected. The arrays keep their grown
			// length.
			pages[i] = null;
		}
		count = 0;
		current = 0;
		tabX = null;
		System.gc();
	}
}
