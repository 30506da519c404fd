/*
 * A map entity record that can also act as a node in a doubly linked list through next and prev.
 * The constructors fill it from explicit values, a packed byte pair, a tile position with an
 * image, or a stream. link, unlink and clearList rewire neighbours, and size counts from this node
 * forward.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class MapObject
{

	public int type;

	public int x;
	public int y;

	public int left;
	public int top;
	public int right;
	public int bottom;

	public MapObject next;
	public MapObject prev;

	public int[] pointsX;
	public int[] pointsY;

	public Image image;

	static
	{
		CalraRel.classLoaded("v");
	}

	public MapObject(int type, int x, int y, int left, int top, int right, int bottom)
	{
		this.type = type;

		this.x = x;
		this.y = y;

		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	// Unpacks the type and position from two encoded bytes
	public MapObject(byte typeAndState, byte posEncoded, int entityIndex)
	{
		// The top two bits give type and the low six go to left, so 0xC5 yields type 0xC0 and left
		// 5.
		type = typeAndState & 0xC0;
		left = typeAndState & 0x3F;

		// The high nibble is x and the low nibble is y, so 0x3A gives x 3 and y 10.
		x = (posEncoded & 240) >> 4;
		y = posEncoded & 0x0F;

		top = entityIndex;
	}

	// Position is given in tiles and stored scaled by 32
	public MapObject(int x, int y, Image image)
	{
		this.x = x << 5;
		this.y = y << 5;

		this.image = image;
	}

	public MapObject(DataInputStream dis) throws Exception
	{
		x = (dis.readByte() & 0xFF) << 5;
		y = (dis.readByte() & 0xFF) << 5;

		type = dis.readByte() & 0xFF;

		left = dis.readShort();
		top = dis.readShort();
		right = dis.readShort();
		bottom = dis.readShort();

		// The count is a signed byte, so counts of 128 or more read as negative and load no
		// points.
		byte count;

		// Optional list of points, centered in their tiles
		if ((count = dis.readByte()) <= 0) return;

		pointsX = new int[count];
		pointsY = new int[count];

		for (int i = 0; i < count; i++)
		{
			// Adding 16 puts each point at the middle of its 32-unit tile.
			pointsX[i] = ((dis.readByte() & 0xFF) << 5) + 16;
			pointsY[i] = ((dis.readByte() & 0xFF) << 5) + 16;
		}

	}

	public final void link(MapObject node, boolean isHead)
	{
		if (node == null) return;

		// With isHead set, walks to the tail first so this node is appended. Otherwise this node
		// goes right after node.
		if (isHead)
		{
			while (node.next != null)
				node = node.next;
		}

		next = node.next;

		prev = node;

		if (node.next != null) node.next.prev = this;

		node.next = this;
	}

	public final void unlink()
	{
		if (next != null) next.prev = prev;

		if (prev != null) prev.next = next;

		next = null;
		prev = null;
	}

	/**
	 * Detaches every node after this one and clears each node's links. This node's prev is left as
	 * it is.
	 */
	public final void clearList()
	{
		MapObject lastKeep;
		MapObject current = next;

		while (current != null)
		{
			lastKeep = current.next;

			current.prev = null;
			current.next = null;

			current = lastKeep;
		}
		next = null;
	}

	public final int size()
	{
		// Starts at 1 because this node counts itself.
		int i = 1;

		for (MapObject current = next; current != null; current = current.next)
		{
			i++;
		}

		return i;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("v");
	}

	public static void staticSuperCleaningRoutine()
	{

	}

}
