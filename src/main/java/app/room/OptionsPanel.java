package app.room;

import ui.Event;
import ui.PagedList;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

// The wallet tab (钱包) of My Show and the music hall: recharge G or M coins.
// Its rows post 2267 with 166 / 167 as value: the host opens a dialog whose 现在充值 posts it, as its
// "不够" dialogs do (GameCanvas: ChargeRequest -> SMS payment; 168 then closes the dialog).
public final class OptionsPanel extends Widget {

	public PagedList menu;

	Dance midlet;

	public OptionsPanel(Dance midlet) {
		this.midlet = midlet;
		menu = new PagedList();
		menu.setCapacity(8);
		menu.setLeftSoftKey(0, "");
		menu.setRightSoftKey(125, "\u8fd4\u56de");
		fill();
	}

	// Tab activated: rebuild the wallet list.
	public final void onActivate() {
		fill();
	}

	/**
	 * Rebuilds the list from scratch, so each activation shows the same four rows.
	 */
	final void fill() {
		menu.clearItems();
		// Row 0 is a yellow heading with no command. cursorOffset = 1 below starts the cursor on
		// the first recharge row.
		menu.addItem(null, 0, "\u94b1\u5305", 0, 0xFFFF00);
		// The value (166 for G, 167 for M) travels with command 2267, so the host knows which coin
		// to recharge.
		menu.addItem(null, 166, "\u5145\u503cG\u5e01", 2267, 0xFFFFFF);
		menu.addItem(null, 167, "\u5145\u503cM\u5e01", 2267, 0xFFFFFF);
		menu.addItem(null, 0, "G\u5e01\u548cM\u5e01\u7528\u6765\u8d2d\u4e70\u9053\u5177\u548c\u97f3\u4e50\uff0c\u901a\u8fc7\u77ed\u4fe1\u5145\u503c\u3002", 0, 0xC0C0C0);
		menu.cursorOffset = 1;
	}

	public final boolean handleEvent(Event e) {
		return menu.handleEvent(e);
	}

	public final void paint(Graphics g) {
		menu.paint(g);
	}

	public final void releaseMemory() {
		if (menu != null) {
			menu.releaseMemory();
			menu = null;
		}
	}
}
