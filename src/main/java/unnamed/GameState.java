/*
 * Abstract base for one screen or mode of the game, driven by StateCanvas's loop. activate runs
 * when the state becomes current, update and paint run each frame while it stays active, and
 * deactivate runs when the loop switches away.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public abstract class GameState
{
	public int stateId;
	public GameState next;
	public boolean active;

	static
	{
		CalraRel.classLoaded("w");
	}

	public GameState()
	{
		stateId = 0;
		active = false;
	}

	public abstract boolean init();

	public abstract boolean activate();

	public abstract void pause();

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
