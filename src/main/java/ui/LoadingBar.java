/*
 * Draws an animated white progress strip that, once started, cycles from empty to full and posts a
 * timeout event when its time runs out. Callers either share one instance through getInstance or
 * make a separate one. start arms it and reset returns it to idle.
 */
package ui;

import javax.microedition.lcdui.Graphics;

public final class LoadingBar extends Widget {

	private static LoadingBar instance = null;


	boolean idle;

	int x;

	int y;

	int width;

	int progress;

	int timeout;

	int timeoutEvent;

	long startTime;

	long lastStep;

	public static final LoadingBar getInstance() {
		if (instance == null) {
			instance = new LoadingBar(52);
		}
		return instance;
	}

	public static final LoadingBar newInstance() {
		return new LoadingBar(52);
	}

	private LoadingBar(int width) {
		if (width < 50) {
			width = 50;
		}
		this.width = width;
		progress = 0;
		idle = true;
		timeout = 0;
		timeoutEvent = 0;
		startTime = 0L;
		setPosition(36, 156);
	}

	public final void start(int timeoutMs, int timeoutEvent) {
		timeout = timeoutMs;
		this.timeoutEvent = timeoutEvent;
		startTime = System.currentTimeMillis();
		idle = false;
		progress = 0;
	}

	public final void reset() {
		progress = 0;
		idle = true;
		timeout = 0;
		timeoutEvent = 0;
		startTime = 0L;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void paint(Graphics g) {
		if (!idle) {
			// On timeout it posts an event of type 5 carrying the code given to start, then goes
			// idle.
			if (System.currentTimeMillis() - startTime > timeout) {
				Widget.addEvent(5, timeoutEvent);
				reset();
			} else if (System.currentTimeMillis() - lastStep > 100L) {
				lastStep = System.currentTimeMillis();
				if (progress < 100) {
					progress += 5;
				} else {
					progress = 0;
				}
			}
			g.setColor(16777215);
			// Strip length scales with progress: width 52 at progress 50 gives 26 pixels.
			g.fillRect(x, y, width * progress / 100, 3);
		}
	}

	public final boolean handleEvent(Event e) {
		return false;
	}

	public final void releaseMemory() {
		System.gc();
	}
}
