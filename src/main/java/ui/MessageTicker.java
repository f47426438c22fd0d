/*
 * Scrolls queued text messages across a clipped strip, one message at a time from right to left.
 * enqueue and advance lock the shared messages Vector, so messages can be queued from another
 * thread while paint uses them. Each paint moves the current message two pixels to the left. Once
 * a message has fully passed, it is removed and the next one starts at the right edge of the
 * strip.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageTicker extends ScrollWidget {

	Vector messages;
	String currentMessage;
	int currentWidth;
	int scrollX;
	boolean active;

	public MessageTicker() {
		messages = new Vector();
		backgroundColor = 4482747;
	}
	public void enqueue(String aMessage) {
		synchronized (messages) {
			messages.addElement(aMessage);
			// Past eight queued messages, the four oldest are dropped and the current scroll is
			// reset, so the new head of the queue starts from the right edge.
			if (messages.size() > 8) {
				int i = 0;
				for (; i < 4; ++i) {
					messages.removeElementAt(0);
				}
				currentMessage = null;
				active = false;
			}
		}
	}

	final void advance() {
		synchronized (messages) {
			if (messages.size() > 0) {
				if (active == false) {
					currentMessage = (String) messages.elementAt(0);
					currentWidth = TextUtil.textWidth(currentMessage);
					// Starts at x + width - 4, the right edge of the clipped area.
					scrollX = x + 4 + width - 8;
					active = true;
				} else {
					scrollX -= 2;
					// The message is finished once its right end reaches screen x 0. The recursive
					// call then starts the next message at once, and it recurses only one level
					// because active is now false.
					if (scrollX <= -currentWidth) {
						messages.removeElementAt(0);
						active = false;
						advance();
					}
				}
			} else {
				currentMessage = null;
				active = false;
			}
		}
	}

	public boolean handleEvent(Event e) {
		return false;
	}

	public void paint(Graphics g) {
		UiPainter.drawBevelPanel(g, x, y, this.width,
				this.height, backgroundColor);
		advance();
		if (currentMessage != null) {
			// The caller's clip is saved and restored so that later painting is not limited to the
			// strip.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();

			g.setClip(x + 4, y, this.width - 8, this.height);
			g.setColor(16776960);
			g.drawString(currentMessage, scrollX, y
					+ (this.height - 14) / 2 + Widget.textBaseline,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	public void releaseMemory() {
		currentMessage = null;
		messages.removeAllElements();
		messages = null;
	}
}
