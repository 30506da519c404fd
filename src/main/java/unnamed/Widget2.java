package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public abstract class Widget2
{
	public int layer;
	public Widget2 parent;
	public boolean active;

	static
	{
		CalraRel.classLoaded("w");
	}

	public Widget2()
	{
		layer = 0;
		active = false;
	}

	public abstract boolean canClose();

	public abstract boolean canOpen();

	public abstract void release();

	public abstract void deactivate();

	public abstract void keyPressed(int keyIndex, int action);

	public abstract void keyReleased(int action);

	public abstract void update(int elapsed);

	public abstract void paint(Graphics g);

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("w");
	}

	public static void staticSuperCleaningRoutine()
	{

	}

}
