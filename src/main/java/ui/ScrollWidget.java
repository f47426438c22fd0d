package ui;

public abstract class ScrollWidget extends Widget {

	int x;

	int y;

	int scrollOffset;

	int scrollLength;

	public final void setScroll(int offset, int length) {
		scrollOffset = offset;
		scrollLength = length;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
