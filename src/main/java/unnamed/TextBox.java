/*
 * Shows zero-terminated text in a scrollable, word-wrapped box. paint rebuilds the layout when
 * there is none or when the font or width has changed, storing an offset, length and indent per
 * line. It then draws the visible lines from scrollLine, any image runs and a proportional scroll
 * bar. setAttribute and onCommand change the font, bar geometry and scroll position, and changing
 * the bar width or margin discards the layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class TextBox extends Widget
{
	public int fontId;
	public char[] text;
	public int scrollLine;
	/**
	 * Three shorts per line: text offset, length and indent in pixels. lineCapacity counts lines,
	 * not shorts.
	 */
	public short[] lineData;
	public int lineCount;
	public int lineCapacity;
	/**
	 * Four shorts per run: first line, height in lines, image id and x offset.
	 */
	public short[] imageRuns;
	public int imageRunCount;
	public int scrollBarWidth;
	public int scrollBarMargin;
	public int scrollBarColor;
	/**
	 * Pixel range of the bar track, measured from the top. An empty range means the full height.
	 */
	public int scrollBarStart;
	public int scrollBarEnd;
	public int visibleLines;
	/**
	 * The width and font the current layout was built for. paint lays out again when either
	 * differs.
	 */
	public int layoutWidth;
	public BitmapFont cachedFont;

	static
	{
		CalraRel.classLoaded("y");
	}

	public TextBox(int left, int top, char[] text, int width, int height, int layoutFlags)
	{

		fontId = -1;

		this.left = left;
		this.top = top;

		this.width = width;
		this.height = height;

		this.layoutFlags = layoutFlags;

		// Copies with a trailing 0 because layout scans for the 0 instead of using the length.
		this.text = new char[text.length + 1];

		for (int i = 0; i < text.length; i++)
			this.text[i] = text[i];

		this.text[text.length] = 0;

		scrollLine = 0;
		lineData = null;
		lineCount = 0;
		lineCapacity = 0;
		scrollBarWidth = 2;
		scrollBarMargin = 0;
		scrollBarStart = 0;
		scrollBarEnd = 0;
		visibleLines = 0;
		cachedFont = null;
		layoutWidth = 0;
	}

	public final int getContentWidth()
	{
		return width;
	}

	public final int getContentHeight()
	{
		return height;
	}

	public final void enter()
	{
		super.enter();
		scrollLine = 0;
	}

	public final ItemGroup getContainer()
	{
		return null;
	}

	public final int getIndex()
	{
		return 0;
	}

	public final int getId()
	{
		return 0;
	}

	public final boolean isSelectable()
	{
		return true;
	}

	public final boolean isFocusable()
	{
		return true;
	}

	public final void setFocused(boolean flag)
	{
		highlighted = flag;
	}

	public final boolean setAttribute(int id, int value)
	{
		switch (id)
		{
			case 16777222:
				fontId = value;
				return true;
			default:
				return false;
			// Bar width and margin change the text width, so the layout is discarded and rebuilt
			// on the next paint.
			case 16777217:
				scrollBarWidth = value;
				clearLines();
				return true;
			case 16777218:
				scrollBarColor = value;
				return true;
			case 16777219:
				// Clamps to 0..lineCount-visibleLines, so 20 lines with 8 visible allow 0 to 12.
				// With fewer lines than are visible, the result is 0.
				if (value >= lineCount - visibleLines)
				{
					value = lineCount - visibleLines;
				}

				if (value < 0)
				{
					value = 0;
				}

				scrollLine = value;
				return true;
			case 16777224:
				scrollBarMargin = value;
				clearLines();
				return true;
			case 16777234:
				scrollBarEnd = value;

				// A negative end counts from the bottom, so a height of 100 with -10 gives 90.
				if (value < 0)
				{
					scrollBarEnd += height;
				}

				return true;
			case 16777235:
				scrollBarStart = value;
				return true;
			case 1090519047:
				int temp;

				// Relative scroll with the same clamp: scrollLine 5 moved by -7 ends at 0.
				if ((temp = value + scrollLine) >= lineCount - visibleLines) temp = lineCount - visibleLines;

				if (temp < 0) temp = 0;

				scrollLine = temp;
				return true;
		}
	}

	// LAYOUT TEXT

	private void addLine(short offset, short len, short indent)
	{
		// Stores into spare capacity when there is any. Otherwise it grows by 16 lines and copies
		// the existing triples, which also covers the first call when lineData is null.
		if (lineData != null && lineCount < lineCapacity)
		{
			lineData[lineCount * 3 + 0] = offset;
			lineData[lineCount * 3 + 1] = len;
			lineData[lineCount * 3 + 2] = indent;

			lineCount++;
		}
		else
		{
			int i = 0;

			if (lineCount + 1 > lineCapacity) lineCapacity += 16;

			short[] newLD = new short[lineCapacity * 3];

			for (i = 0; i < lineCount * 3; i++)
				newLD[i] = lineData[i];

			lineData = null;

			lineData = newLD;

			lineData[lineCount * 3 + 0] = offset;
			lineData[lineCount * 3 + 1] = len;
			lineData[lineCount * 3 + 2] = indent;

			lineCount++;
		}
	}

	// Clear lines to display cache
	private void clearLines()
	{
		lineData = null;
		lineCount = 0;
		lineCapacity = 0;

		imageRuns = null;
		imageRunCount = 0;

		scrollLine = 0;
	}

	// Generates boundaries (lines array)
	private void layoutText()
	{
		// Reset lines
		clearLines();

		BitmapFont currentFont = container.owner.getFont(fontId);

		// Space reserved for the scroll bar
		int barSpace = scrollBarWidth + scrollBarMargin * 2;

		// Adds a 2 px gap whenever a bar or margin is set, so width 2 with margin 0 reserves 4.
		if (barSpace != 0) barSpace += 2;

		int maxWidth = width - barSpace;


		int wtemp = 0; // PIXELS indicator, includes whitespace and earlier words
		short offset = 0; // scan position
		short start = 0; // start of the current line
		short len = 0; // length of the current line
		short wlen = 0; // Word length, from current offset
		int wwidth = 0; // WORD width, in pixels

		while (true)
		{
			// Stops at the terminator once the pending line is empty. A last line that is not
			// empty is emitted below first.
			if (text[start + len] == 0 && len <= 0) break;

			// Leading spaces are counted into the word, so they are measured and consumed with it.
			for (wlen = 0; text[offset + wlen] == ' '; wlen++)
			{
			}

			if (text[offset + wlen] != 0 && text[offset + wlen] != '\n')
			{
				for (; text[offset + wlen] != ' ' && text[offset + wlen] != '\n' && text[offset + wlen] != 0;
						wlen++)
				{
				}

				// Measure text size
				wwidth = currentFont.measureTextPart(text, offset, wlen);

				// A word fits only when the line stays under maxWidth. A word wider than the whole
				// line is still taken alone on an empty line, so layout always advances.
				if (wtemp + wwidth < maxWidth || (wtemp == 0 && wwidth >= maxWidth))
				{
					// If word able to fit
					offset += wlen;
					len += wlen;
					wtemp += wwidth;

					continue;
				}
			}

			// End of text, newline, or the word does not fit

			short indent = 0;

			// Reached at the terminator, at a newline, or when a word does not fit. The indent
			// uses the line's measured width, and centring halves the gap because >> binds looser
			// than -.
			if ((layoutFlags & 3) == 2) // if align right
				indent += maxWidth - wtemp;
			else if ((layoutFlags & 3) == 3) // if align center
				indent += maxWidth - wtemp >> 1;

			addLine(start, len, indent);

			start += len;

			len = 0;

			// Skips spaces, then one newline, then spaces, so two newlines in a row produce a
			// zero-length line.
			while (text[start] == ' ')
				start++;

			if (text[start] == '\n') start++;

			while (text[start] == ' ')
				start++;

			offset = start;

			wtemp = 0;
		}
	}

	public final boolean paint(Graphics g)
	{

		int i;
		int _ax;
		int _ay;
		int _bx;
		int _by;
		int h;

		BitmapFont currentFont;
		Image currentImage;

		if (!drawItem(g)) return false;

		// Draw item in FOCUS
		if (highlighted && (container.owner.scrollable || container.owner.loaded)
				&& this != container.owner.activeItem)
		{
			// Outlines the box in white when it is highlighted and is not the owner's active item,
			// while the owner is scrollable or loaded.
			g.setColor(16777215);
			g.setClip(drawX - 1, drawY - 1, width + 2, height + 2);
			g.drawRect(drawX - 1, drawY - 1, width + 1, height + 1);
		}

		currentFont = container.owner.getFont(fontId);

		if ((lineData == null || currentFont != cachedFont || layoutWidth != width))
		{
			layoutWidth = width;
			layoutText();

			cachedFont = currentFont;
		}

		h = currentFont.lineHeight;

		// Counts whole lines only, so a height of 100 with 12 px lines gives 8.
		visibleLines = (height) / h;

		// Draw images inside textbox
		for (i = 0; i < imageRunCount; i++)
		{
			_ay = imageRuns[i * 4 + 0]; // run Y
			_by = imageRuns[i * 4 + 0 + 1]; // run height

			// Run positions are in lines, and a run is drawn when it overlaps the visible range.
			if (_ay + _by > scrollLine && _ay < scrollLine + visibleLines)
			{
				_bx = imageRuns[i * 4 + 2]; // run img ID
				_ax = imageRuns[i * 4 + 3]; // run X

				if ((currentImage = container.owner.getImage(_bx)) != null)
				{
					g.setClip(drawX, drawY, width, height);
					g.drawImage(currentImage, _ax + drawX, (_ay - scrollLine) * h + drawY, 0);

					// Outline the image
					if (container.owner.active)
					{
						g.setColor(16711680);
						g.drawRect(_ax + drawX, (_ay - scrollLine) * h + drawY, currentImage.getWidth(),
								currentImage.getHeight());
					}
				}
			}
		}

		_ay = drawY;

		for (int l = 0, j = scrollLine * 3; l < visibleLines && j < lineCount * 3; l++)
		{
			_bx = lineData[j++]; // offset 
			_by = lineData[j++]; // length
			_ax = lineData[j++]; // Indent

			// Zero-length lines are not drawn but still take up a line of height.
			if (_by != 0)
			{
				ItemGroup.drawTextRange(g, currentFont, _ax + drawX, _ay, text, _bx, _by);
			}

			_ay += h;
		}

		if (scrollBarWidth > 0)
		{
			g.setColor(scrollBarColor);

			_ay = scrollBarStart; // bar offset from the top
			h = scrollBarEnd - scrollBarStart;
			_by = h; // bar length

			if (h == 0)
			{
				h = height;
				_by = height;
			}

			// The thumb length is the visible share of the track, and its offset follows
			// scrollLine. With a track of 100, 8 of 20 lines visible and scrollLine 6, the thumb
			// has length 40 at offset 30.
			if ((lineCount > visibleLines))
			{
				// Bar length follows the share of lines that is visible
				_by = (h * visibleLines) / lineCount;
				_ay = scrollBarStart + (scrollLine * (h - _by)) / (lineCount - visibleLines);
			}

			g.setClip(drawX + width - scrollBarMargin - scrollBarWidth, drawY + _ay, scrollBarWidth, _by);
			g.fillRect(drawX + width - scrollBarMargin - scrollBarWidth, drawY + _ay, scrollBarWidth, _by);

			g.setClip(0, 0, 1000, 10000);

			// Up and down arrows are drawn at the top and bottom right whenever the bar is
			// enabled, whatever the scroll position.
			_bx = drawX + width - 7;

			g.fillTriangle(_bx, drawY + 4, _bx + 4, drawY, _bx + 4 + 3, drawY + 4);
			g.fillTriangle(_bx, drawY + height - 4, _bx + 4 - 1, drawY + height, _bx + 4 + 3, drawY + height - 4);
		}

		return true;
	}

	public final void release()
	{
		lineData = null;
		text = null;
		clearAnimations();
	}

	public final void onCommand(int cmd)
	{
		// Commands 1 and 4 scroll up a line, 0 and 5 scroll down a line, and 6 and 7 scroll by a
		// page of visibleLines.
		switch (cmd)
		{
			case 1:
			case 4:
				setAttribute(1090519047, -1);
				break;
			case 0:
			case 5:
				setAttribute(1090519047, 1);
				break;
			case 6:
				setAttribute(1090519047, -visibleLines);
				break;
			case 7:
				setAttribute(1090519047, visibleLines);
				break;
			default:
				break;
		}
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("y");
	}

	public static void staticSuperCleaningRoutine()
	{

	}

}
