/*
 * Draws a progress bar scaled to a percent of its width, with both soft keys raising command 4998.
 * An overlay widget, if set, paints on top and sees each event first; command 4998 installs a
 * confirmation popup as that overlay and command 4999 removes it.
 */
package ui;

import javax.microedition.lcdui.Graphics;

public final class ProgressDialog extends Widget {

	public static boolean cancelRequested;

	int x, y, width;

	int percent = 5;

	Widget overlay;

	public ProgressDialog(int width) {
		// Widths below 50 are raised to 50.
		if (width < 50) {
			width = 50;
		}
		this.width = width;
		setLeftSoftKey(4998, "中断");
		setRightSoftKey(4998, "中断");
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setPercent(int percent) {
		// Out-of-range values are ignored, keeping the previous percent.
		if (percent < 0 || percent > 100) {
			return;
		}
		this.percent = percent;
	}

	public final void paint(Graphics g) {
		g.setColor(16777215);
		// Bar length is width * percent / 100, so width 200 at the initial 5 percent draws 10.
		UiPainter.drawSideBar(g, x, y, width * percent / 100);
		if (overlay != null) {
			overlay.paint(g);
		}
		drawSoftKeys(g);
	}

	public final boolean handleEvent(Event e) {
		if (overlay != null && overlay.handleEvent(e)) {
			return true;
		}
		if (e.type == 2) {
			return true;
		}
		if (e.type == 4) {
			switch (e.param) {
			case 18: // left soft
				if (leftKey > 0) {
					Widget.addEvent(5, leftKey);
				}
				break;
			case 19: // right soft
				if (rightKey > 0) {
					Widget.addEvent(5, rightKey);
				}
				break;
			}
			// Every type 4 event is consumed, even keys other than the soft keys.
			return true;
		}
		if (e.type == 5) {
			switch (e.param) {
			case 4998: {
				PopupMenu m = new PopupMenu();
				m.setMessage("中断下载？");
				m.addItem(4994 + 1, "确定");
				m.addItem(5003 - 4, "取消");
				setOverlay(m);
				break;
			}
			case 5003 - 4:
				clearOverlay();
				break;
			default:
				return false;
			}
			return true;
		}
		if (e.type == 6) {
			switch (e.param) {
			case 200003:
				// Forward complete message with data
				Widget.addEventWithData(5, 4997, e.data);
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	public final void releaseMemory() {
		System.gc();
	}

	public final void setOverlay(Widget ovl) {
		overlay = ovl;
	}

	public final void clearOverlay() {
		overlay = null;
		System.gc();
	}
}
