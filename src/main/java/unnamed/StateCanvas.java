/*
 * Runs the game loop on its own thread and routes input to the midlet and its current GameState.
 * run initialises the midlet, then each pass waits for frameInterval ms, performs any pending
 * state switch, updates and paints the midlet and current state, and flushes. setKeyState
 * translates key events into GMidlet key indexes held in keyStates, and the midlet sees each key
 * before the state does. Timing, pause and switch flags are static fields shared with GMidlet.
 */
package unnamed;

import com.garmevo.terrix.Application.GMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import calrarel.CalraRel;

public final class StateCanvas extends GameCanvas implements Runnable
{

	public static Thread thread;
	public static boolean initialized;
	public static boolean paused;
	public static boolean switchPending;
	public static Graphics graphics;
	public static boolean exitRequested;
	public static int screenWidth;
	public static int screenHeight;
	public static GMidlet midlet;
	/**
	 * Pressed flags, indexed by the GMidlet key constants.
	 */
	public static boolean[] keyStates;
	public static long lastFrameTime;
	public static long pauseStart;
	public static int totalElapsed;
	public static int frameDelta;
	/**
	 * Minimum milliseconds between frames. The value 25 allows at most 40 frames per second.
	 */
	public static int frameInterval;
	public static boolean pauseSuppressed;
	public static Image splashImage;
	/**
	 * Set to 1 when the splash image loaded and -1 when loading threw. The loop draws the splash
	 * whenever this is not negative.
	 */
	public static int splashEnabled;
	/**
	 * The last translated key, read by keyPressed and keyReleased straight after setKeyState.
	 */
	private int keyIndex;
	private int gameAction;

	static
	{
		CalraRel.classLoaded("z");
		frameInterval = 25;
	}

	public StateCanvas(GMidlet midlet)
	{
		// Do not suppress key events
		super(false);

		StateCanvas.thread = null;
		StateCanvas.initialized = false;
		StateCanvas.paused = false;
		StateCanvas.switchPending = false;
		StateCanvas.graphics = null;
		StateCanvas.exitRequested = false;

		StateCanvas.lastFrameTime = 0;
		StateCanvas.totalElapsed = 0;
		StateCanvas.frameDelta = 0;

		StateCanvas.screenWidth = 0;
		StateCanvas.screenHeight = 0;

		StateCanvas.keyStates = new boolean[50];

		StateCanvas.midlet = midlet;

		try
		{
			StateCanvas.splashImage = CalraRel.createImage("/sp1.png", "z");
			StateCanvas.splashEnabled = 1;
		}
		catch (Throwable e)
		{
			StateCanvas.splashEnabled = -1;
		}
	}

	private void setKeyState(int keyCode, boolean state)
	{
		// Reset so that keys which map to nothing report 0.
		keyIndex = 0;
		gameAction = 0;

		int base, firstSpecialKey, secondSpecialKey;

		// Two key codes derived from the FIRE key code
		if ((base = Math.abs(getKeyCode(FIRE))) == KEY_NUM5) base = 5;

		// When FIRE's code has magnitude 5, or is KEY_NUM5, base is 5 and the soft keys are codes
		// of magnitude 6 and 7. A base of 14 selects 20 and 21 instead.
		firstSpecialKey = base + 1;
		secondSpecialKey = base + 1 + 1;

		if (base == 14)
		{
			firstSpecialKey = 20;
			secondSpecialKey = 21;
		}

		// Soft keys return early, so they never also set a game action.
		if (Math.abs(keyCode) == firstSpecialKey)
		{
			gameAction = GMidlet.GKEY_SOFTKEY1;
			keyStates[gameAction] = state;
			return;
		}
		else if (Math.abs(keyCode) == secondSpecialKey)
		{
			gameAction = GMidlet.GKEY_SOFTKEY2;
			keyStates[gameAction] = state;
			return;
		}

		// A digit can set keyIndex here and also set gameAction below, if the device maps it to a
		// game action.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
		{
			keyIndex = GMidlet.GKEY_NUM0 + (keyCode - KEY_NUM0); // 10 - 19
			keyStates[keyIndex] = state;
		}

		if (keyCode == KEY_STAR)
		{
			keyIndex = GMidlet.GKEY_STAR;
			keyStates[keyIndex] = state;
		}

		if (keyCode == KEY_POUND)
		{
			keyIndex = GMidlet.GKEY_HASH;
			keyStates[keyIndex] = state;
		}

		// ------ Switch keyCode ------

		switch (getGameAction(keyCode))
		{
			case LEFT:
				gameAction = GMidlet.GKEY_LEFT;
				break;
			case RIGHT:
				gameAction = GMidlet.GKEY_RIGHT;
				break;
			case UP:
				gameAction = GMidlet.GKEY_UP;
				break;
			case DOWN:
				gameAction = GMidlet.GKEY_DOWN;
				break;
			case GAME_A:
				gameAction = GMidlet.GKEY_GAME_A;
				break;
			case GAME_B:
				gameAction = GMidlet.GKEY_GAME_B;
				break;
			case GAME_C:
				gameAction = GMidlet.GKEY_GAME_C;
				break;
			case GAME_D:
				gameAction = GMidlet.GKEY_GAME_D;
				break;

			case FIRE:
				gameAction = GMidlet.GKEY_FIRE;
				break;
			default:
		}

		// Record the game action key
		if (gameAction != 0)
		{
			keyStates[gameAction] = state;
		}
	}

	public final void keyPressed(int keyCode)
	{
		// setKeyState can throw, for example IllegalArgumentException from getGameAction on an
		// undefined code. Any Throwable here is caught and ignored.
		try
		{
			setKeyState(keyCode, true);

			// Fully handled by Super
			if (midlet.lSuperKeypress(keyIndex, gameAction))
			{

			}
			else
			{
				// The current state sees the key only when the midlet's handler returned false.
				if (GMidlet.currentState != null) GMidlet.currentState.keyPressed(keyIndex, gameAction);
			}
		}
		catch (Throwable t)
		{
		}
	}

	public final void keyReleased(int keyCode)
	{
		try
		{
			setKeyState(keyCode, false);

			// Fully handled by Super
			if (midlet.lSuperKeyrelease(keyIndex, gameAction))
			{

			}
			else
			{
				if (GMidlet.currentState != null) GMidlet.currentState.keyReleased(gameAction);
			}
		}
		catch (Throwable t)
		{
		}
	}

	public final void drawMessage(String message)
	{
		// Clears a 1000-pixel square to black and draws the message in white, centred horizontally
		// with its top at mid-height, then flushes at once.
		graphics.setClip(0, 0, 1000, 1000);

		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 1000, 1000);

		Font font = graphics.getFont();

		int x = (getWidth() - font.stringWidth(message)) / 2;

		graphics.setColor(0xFFFFFF);
		graphics.drawString(message, x, getHeight() / 2, Graphics.TOP | Graphics.LEFT);

		flushGraphics();

		Thread.yield();
	}

	public static void clearKeyStates()
	{
		keyStates = null;
	}

	public static void busyWait(int milli)
	{
		// Spins without sleeping. It also overwrites pauseStart, which the loop's stall check
		// reads.
		pauseStart = System.currentTimeMillis();

		while (System.currentTimeMillis() - pauseStart < milli)
		{
			// Do nothing
		}
	}

	public final void run()
	{
		// Fetches the Graphics and screen size before the midlet initialises.
		sizeChanged(getWidth(), getHeight());

		try
		{
			initialized = midlet.lInitapp(this);
		}
		catch (Throwable e)
		{
			initialized = false;
			midlet.error(new StringBuffer().append("Initialization Failed:\n").append(e.toString()).toString());
		}

		// On failure the loop below is skipped and destroyApp runs at once.
		if (!initialized)
		{
			midlet.error("SYSTEM::Initialization failed.");
		}
		else
		{
			System.gc();
			busyWait(200);

			// Used by "frameDelta"
			lastFrameTime = System.currentTimeMillis();
		}

		pauseStart = 0L;

		// Game loop
		while (initialized && !exitRequested)
		{
			// Spin while paused
			if (paused) continue;

			try
			{
				long currentTime;

				// Recalculate elapsed time
				frameDelta = (int) ((currentTime = System.currentTimeMillis()) - lastFrameTime) + 1;

				// The +1 lets a frame run one ms early: 24 ms elapsed gives frameDelta 25, which
				// meets the 25 ms interval. Shorter gaps skip to the next pass.
				if (frameDelta < frameInterval) continue;

				lastFrameTime = currentTime;

				// Switch state
				if (switchPending)
				{
					// Modifying states here
					GMidlet.stateSwitchLocked = true;

					// The old state is deactivated only if it is still marked active, and
					// currentState is cleared before the new state is activated.
					if (GMidlet.currentState != null)
					{
						if (GMidlet.currentState.active)
						{
							GMidlet.currentState.deactivate();
							GMidlet.currentState.active = false;
						}

						GMidlet.currentState = null;
					}

					if (GMidlet.requestedState != null)
					{
						if (!GMidlet.requestedState.active)
						{
							// If activate returns false, the new state is not made current, so no
							// state is current and the request is dropped below.
							GMidlet.requestedState.active = GMidlet.requestedState.activate();
							System.gc();
						}

						if (GMidlet.requestedState.active)
						{
							midlet.killKeys();

							GMidlet.currentState = GMidlet.requestedState;
						}
					}

					GMidlet.requestedState = null;
					switchPending = false;

					// Restart frame timing
					lastFrameTime = System.currentTimeMillis();
					// Restarting the clock keeps the activation time out of the next frame's
					// delta.
					frameDelta = 0;

					GMidlet.stateSwitchLocked = false;
				}

				// After a long stall, cycle the pause and resume notifications
				if (!pauseSuppressed && frameDelta > 3000 && pauseStart == 0L)
				{
					// A delta over 3000 ms runs pauseApp and startApp through the notify guards
					// and skips the frame. A nonzero pauseStart left by busyWait, or a set
					// pauseSuppressed, lets the long delta through instead, and the else branch
					// then clears pauseStart.
					hideNotify();
					showNotify();

					lastFrameTime = System.currentTimeMillis();
					frameDelta = 0;

					continue;
				}
				else
				{
					pauseStart = 0L;
				}

				// Running total of milliseconds passed to updates. As an int, it wraps after about
				// 24 days.
				totalElapsed += frameDelta;

				// Super update
				midlet.lSuperUpdate(frameDelta);

				// GameLoop update (run time)
				if (GMidlet.currentState != null)
				{
					if (GMidlet.currentState.active)
					{
						// Update runs before paint, and both run only while the state stays
						// active.
						GMidlet.currentState.update(frameDelta);

						// Draw splash image

						if (splashEnabled >= 0)
						{
							// The splash fills the screen white and centres the image, with
							// (screen - image) halved because >> binds looser than -. The state
							// then paints over it.
							graphics.setColor(0xFFFFFF);
							graphics.fillRect(0, 0, getWidth(), getHeight());

							graphics.drawImage(splashImage, getWidth() - splashImage.getWidth() >> 1,
									getHeight() - splashImage.getHeight() >> 1,
									Graphics.TOP | Graphics.LEFT);
						}

						// GameLoop draw
						GMidlet.currentState.paint(graphics);
					}
				}

				// Super draw
				midlet.lSuperDraw(graphics);

				flushGraphics();
				Thread.sleep(0);

			}
			catch (Throwable error)
			{
				// A failing frame is dropped and the switch lock is released so GMidlet is not
				// left locked. The loop then continues.
				GMidlet.stateSwitchLocked = false;
			}
		}

		// Reached on an exit request or after failed initialisation.
		initialized = false;
		midlet.destroyApp(true);
	}

	public final void showNotify()
	{
		// Both notifications are ignored before initialisation finishes and after exit is
		// requested.
		if (initialized && !exitRequested) midlet.startApp();
	}

	public final void hideNotify()
	{
		if (initialized && !exitRequested) midlet.pauseApp();
	}

	public final void sizeChanged(int width, int height)
	{
		// Re-fetches the Graphics, blanks the screen to black and leaves the colour at 0x00FFFF.
		graphics = getGraphics();

		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		graphics.setColor(0xFFFF);

		flushGraphics();

		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	/**
	 * Resets every static, including frameInterval to 0. staticClinitSuperClone sets frameInterval
	 * back to 25.
	 */
	public static void staticSuperCleaningRoutine()
	{
		thread = null;
		initialized = false;
		paused = false;
		switchPending = false;
		graphics = null;
		exitRequested = false;
		screenWidth = 0;
		screenHeight = 0;
		midlet = null;
		keyStates = null;
		lastFrameTime = 0;
		pauseStart = 0;
		totalElapsed = 0;
		frameDelta = 0;
		frameInterval = 0;
		pauseSuppressed = false;
		splashImage = null;
		splashEnabled = 0;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("z");
		frameInterval = 25;
	}

}
