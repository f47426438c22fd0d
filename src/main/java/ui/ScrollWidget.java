/*
 * Abstract widget base that only stores a position and a size for subclasses.
 */
package ui;

public abstract class ScrollWidget extends Widget {

	int x;

	int y;

	int width;

	int height;

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
