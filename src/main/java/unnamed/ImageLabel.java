/*
 * Shows one line of a '|'-separated label that cannot be selected, optionally over an idle or
 * highlighted image. The constructor splits the text into zero-terminated lines, and setAttribute
 * picks the line, fonts and images by id. paint resolves those ids through container.owner and
 * aligns the text inside the box given by getContentWidth and getContentHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class ImageLabel extends Widget
{
	/**
	 * Font and image ids are resolved through container.owner, and each starts at -1.
	 */
	public int idleFontId;
	public int activeFontId;
	public int idleImageId;
	public int activeImageId;
	public int value;
	/**
	 * Each entry is one zero-terminated line. lineCount is the number of entries and currentLine
	 * indexes the one drawn.
	 */
	public char[][] lines;
	public int lineCount;
	public int currentLine;

	static
	{
		CalraRel.classLoaded("x");
	}

	public ImageLabel(int left, int top, char[] text, int width, int height, int layoutFlags, int value)
	{
		this.left = left;
		this.top = top;

		this.width = width;
		this.height = height;

		this.value = value;
		this.layoutFlags = layoutFlags;

		idleFontId = -1;
		activeFontId = -1;
		idleImageId = -1;
		activeImageId = -1;

		splitLines(text);
	}

	// Splits a zero-terminated array into lines separated by '|'
	private void splitLines(char[] items)
	{
		// Drops the previous lines first, so release can clear them by passing null.
		if (lines != null)
		{
			for (int i = 0; i < lineCount; i++)
				lines[i] = null;

			lines = null;
		}

		lineCount = 0;

		// Null, or a 0 first character, leaves lineCount 0 and lines null. Any other array must
		// contain a 0 terminator.
		if (items == null || items[0] == 0) return;

		lineCount = 1;

		// Counts separators, so "ab|c" followed by 0 gives lineCount 2.
		for (int i = 0; items[i] != 0; i++)
		{
			if (items[i] == '|') lineCount++;
		}

		lines = new char[lineCount][];

		for (int i = 0, start = 0, length = 0; i < lineCount; i++)
		{
			length = 0;
			// Scans to the next '|' or the terminator. For "ab|c" the first pass copies 2 chars
			// from offset 0 and the second copies 1 char from offset 3.
			while (items[start + length] != '|' && items[start + length] != 0)
				length++;

			lines[i] = new char[length + 1];

			for (int j = 0; j < length; j++)
				lines[i][j] = items[start + j];

			lines[i][length] = 0;
			// Skips the separator so the next line starts after it.
			start += length + 1;
		}

		// Keeps currentLine a valid index after the text changes.
		if (currentLine >= lineCount) currentLine = 0;

	}

	public final ItemGroup getContainer()
	{
		return null;
	}

	// Advances to the next line, wrapping around
	public final int getIndex()
	{
		currentLine++;

		if (currentLine >= lineCount)
		{
			currentLine = 0;
		}

		// Returns the fixed value, not the new line index.
		return value;
	}

	public final int getId()
	{
		return value;
	}

	public final boolean isSelectable()
	{
		return false;
	}

	public final boolean isFocusable()
	{
		return true;
	}

	public final void onCommand(int cmd)
	{

	}

	public final void setFocused(boolean flag)
	{
		highlighted = flag;
	}

	public final int getContentWidth()
	{
		Image currentImage; // larger of the idle and active images

		// Width is the wider of the idle and active images. With neither image found, it is the
		// current line measured in the idle font.
		if ((currentImage = container.owner.getImage(idleImageId)) == null)
		{
			currentImage = container.owner.getImage(activeImageId);
		}

		if (currentImage == null)
		{
			return container.owner.getFont(idleFontId).measureText(lines[currentLine]);
		}
		else
		{
			int size = currentImage.getWidth();
			Image temp;

			if ((temp = container.owner.getImage(activeImageId)) == null)
				return size;
			else
				return size < temp.getWidth() ? temp.getWidth() : size;
		}
	}

	public final int getContentHeight()
	{
		Image currentImage; // larger of the idle and active images

		if ((currentImage = container.owner.getImage(idleImageId)) == null)
		{
			currentImage = container.owner.getImage(activeImageId);
		}

		if (currentImage == null)
		{
			// Without any image, the height falls back to the height passed to the constructor.
			return height;
		}
		else
		{
			int size = currentImage.getHeight();
			Image temp;

			if ((temp = container.owner.getImage(activeImageId)) == null)
				return size;
			else
				return size < temp.getHeight() ? temp.getHeight() : size;
		}
	}

	public final boolean setAttribute(int id, int value)
	{
		switch (id)
		{
			case 33554433:
				// Line selection is range-checked, while the font and image ids below are stored
				// without checks.
				if (value >= lineCount || value < 0)
				{
					return false;
				}
				else
				{
					currentLine = value;
					return true;
				}
			case 33554434:
				idleFontId = value;
				return true;
			case 33554435:
				activeFontId = value;
				return true;
			case 33554436:
				idleImageId = value;
				return true;
			case 33554437:
				activeImageId = value;
				return true;
			default:
				return false;
		}
	}

	public final void release()
	{
		splitLines(null);
		clearAnimations();
	}

	public final boolean paint(Graphics g)
	{

		BitmapFont currentFont;

		if (!drawItem(g)) return false;

		ItemGroup.drawImage(g, drawX, drawY, container.owner.getImage(!highlighted ? idleImageId : activeImageId));

		if (lines != null)
		{
			currentFont = container.owner.getFont(highlighted ? activeFontId : idleFontId);

			// The low two bits of layoutFlags pick horizontal alignment and bits 4-5 pick vertical
			// alignment. Since >> binds looser than -, centring halves the whole gap: a width of
			// 40 with 20 px of text shifts drawX by 10.
			if ((layoutFlags & 3) == 2) // if align right
				drawX += getContentWidth() - currentFont.measureText(lines[currentLine]);
			else if ((layoutFlags & 3) == 3) // if align center
				drawX += getContentWidth() - currentFont.measureText(lines[currentLine]) >> 1;

			if ((layoutFlags & 48) == 32) // if aligning bottom
				drawY += getContentHeight() - currentFont.lineHeight;
			else if ((layoutFlags & 48) == 48) // if aligning center
				drawY += getContentHeight() - currentFont.lineHeight >> 1;

			ItemGroup.drawTextLine(g, container.owner.getFont(!highlighted ? idleFontId : activeFontId), drawX, drawY,
					lines[currentLine]);
		}

		return true;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("x");
	}

	public static void staticSuperCleaningRoutine()
	{

	}

}
