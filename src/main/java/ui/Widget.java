/*
 * Abstract base for screen widgets. It supplies shared font metrics, a shared event queue that any
 * code can append to, optional left and right soft-key labels drawn at fixed spots, and empty show
 * and activate hooks.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {

	public static final Font font = Font.getFont(0, 0, 8);

	public static final byte charWidth = (byte) font.stringWidth("一");

	public static final byte fontHeight = (byte) font.getHeight();

	/**
	 * This centres text in a 14-pixel row. The subtraction binds before the shift, so a 12-pixel
	 * font gives 1.
	 */
	public static final byte textBaseline = (byte) (14 - font.getHeight() >> 1);

	public static final Vector events = new Vector();

	protected int backgroundColor;

	protected String leftText;

	protected String rightText;

	/**
	 * Command codes stay -1 until the matching setter runs.
	 */
	protected int leftKey = -1;

	protected int rightKey = -1;

	public Widget() {
		backgroundColor = 1530800;
	}

	public static final void addEvent(int type, int param) {
		events.addElement(new Event(type, param));
	}

	public static final void addEventWithData(int type, int param, Object data) {
		events.addElement(new Event(type, param, data));
	}

	public void setLeftSoftKey(int cmd, String label) {
		leftKey = cmd;
		leftText = label;
	}

	public void setRightSoftKey(int cmd, String label) {
		rightKey = cmd;
		rightText = label;
	}

	public final void drawSoftKeys(Graphics g) {
		// Each label is drawn only once it is set, centred on a 32-pixel bar in a bottom corner.
		if (leftText != null) {
			UiPainter.drawBottomBar(g, 0, 142, 32);
			g.setColor(16777215);
			g.drawString(leftText, 16, 144 + textBaseline, Graphics.TOP | Graphics.HCENTER);
		}
		if (rightText != null) {
			UiPainter.drawBottomBar(g, 96, 142, 32);
			g.setColor(16777215);
			g.drawString(rightText, 112, 144 + textBaseline, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void onShow() {
		return;
	}

	public void onActivate() {
		return;
	}

	public abstract boolean handleEvent(Event e);

	public abstract void paint(Graphics g);

	public abstract void releaseMemory();
}
