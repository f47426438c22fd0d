/*
 * Holds one image and up to frameCount rectangles cut from it; addFrame fills the slots in order,
 * and drawFrame paints one slot by clipping to its rectangle.
 */
package app.media;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameStrip
{
	private Image image;
	public int frameCount;
	private int[][] regions;
	private int addedCount;

	public FrameStrip(Image image, int frameCount)
	{
		this.frameCount = frameCount;
		regions = new int[frameCount][4];
		addedCount = 0;
		this.image = image;
	}

	public final boolean addFrame(int x, int y, int width, int height)
	{
		// Returns true while free slots remain; with frameCount 3, three calls return true, true,
		// false, and later calls change nothing and return false.
		if (addedCount < frameCount)
		{
			if (width > 0 && height > 0)
			{
				regions[addedCount][0] = x;
				regions[addedCount][1] = y;
				regions[addedCount][2] = width;
				regions[addedCount][3] = height;
			}
			else if (image == null)
			{
				image = Image.createImage(1, 1);
			}
			else
			{
				regions[addedCount][0] = 0;
				regions[addedCount][1] = 0;
				regions[addedCount][2] = image.getWidth();
				regions[addedCount][3] = image.getHeight();
			}
			++addedCount;
		}

		if (addedCount >= frameCount)
		{
			return false;
		}
		return true;
	}

	public final int getFrameHeight(int index)
	{
		// A zero width, as in a slot that was never filled, falls back to the image height.
		if (regions[index][2] == 0)
		{
			return image.getHeight();
		}
		else
		{
			return regions[index][3];
		}
	}

	public final void drawFrame(Graphics g, int index, int x, int y)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		g.setClip(x, y, regions[index][2], regions[index][3]);
		// Anchor 20 is TOP|LEFT; shifting by the region origin puts that region's corner at (x,
		// y), and the old clip is restored afterwards.
		g.drawImage(image, x - regions[index][0], y - regions[index][1], 20);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
