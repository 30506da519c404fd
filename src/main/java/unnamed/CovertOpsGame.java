/*
 * Runs one session of a top-down, tile-based action game on a Java ME canvas. activate reads the
 * level index, the packed graphics and the sounds, then starts either a fresh game or a saved one;
 * each frame, update moves the player and then resolves shots, grenades, explosions, pickups and
 * enemies, and paint draws the tiles, objects, actors, HUD and any map, dialog or menu overlay.
 * The world is a 16x16 grid of 32-pixel cells, and pixel positions shifted right by 5 give the
 * cell. Changes to a level are recorded by storeChange: removed objects, replaced tiles and damage
 * to enemies. They are stored per level in the "levels" record store and replayed by loadLevel.
 * Almost all state lives in static fields, so activate must complete before update or paint use
 * it, and deactivate saves before it releases that state.
 */
package unnamed;

import com.garmevo.terrix.Application.GMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import calrarel.CalraRel;

public final class CovertOpsGame extends GameState implements PlayerListener
{

	/**
	 * Sound resources, one SoundPlayer each, created in activate. playSound takes an index into
	 * this array.
	 */
	private static String[] soundPaths;

	/**
	 * Read by activate to choose loadGame over a fresh start. The constructor clears it, so it has
	 * to be set after construction for a saved game to resume.
	 */
	public static boolean hasSavedGame = false;

	/**
	 * Scales explosion damage to 20 + 4 * difficulty and cuts armour pickups by 2 * difficulty. It
	 * is saved as a single byte.
	 */
	public static int difficulty = 0;

	/**
	 * World-pixel position of the top-left corner of the view. update centres it on the player,
	 * and paint clamps it to the map.
	 */
	private static int cameraX = 0;
	private static int cameraY = 0;

	/**
	 * Per-update movement in pixels, always 0 or ±3 on one axis only. keyPressed sets it;
	 * keyReleased, showDialog and showMap zero it.
	 */
	private static int moveDX = 0;
	private static int moveDY = 0;

	/**
	 * Its frames and direction use 0 up, 1 right, 2 down, 3 left, the same mapping keyPressed
	 * assigns to the arrow keys.
	 */
	private static Sprite player = null;

	/**
	 * Head of the enemy list, built from level objects of type 1–64. Each enemy takes its frames
	 * from enemyFrames[type - 1].
	 */
	private static Sprite enemies = null;

	/**
	 * Enemy the player's shots hit, or null. Only an enemy the player can see and is facing is
	 * kept here.
	 */
	private static Sprite target = null;

	private static Image targetIcon = null;
	private static Image spottedIcon = null;

	/**
	 * Indexed [enemy type - 1][direction]. Each entry is a strip of 18-pixel walk frames.
	 */
	private static Image[][] enemyFrames;

	/**
	 * Strip of digits 5 pixels apart. A single digit shows through a 5x10 clip.
	 */
	private static Image digitFont;
	private static Image topBar;
	private static Image bottomBar;

	/**
	 * Tile image per cell, indexed [x][y]. A null entry leaves the black background visible.
	 */
	private Image[][] tileImages;

	private Image explosionImage;

	private Image floorImage;

	/**
	 * Blocks movement and line of sight for each cell.
	 */
	private boolean[][] solidTiles;

	/**
	 * Solid cells that an explosion turns into passable floor.
	 */
	private boolean[][] breakableTiles;

	/**
	 * mapObjects holds doors (type 0), tile switches (65, 66), pickups (129–133), grenades (200)
	 * and area shots (220, 221). explosions holds flame cells whose left field counts frames,
	 * starting negative for delayed flames.
	 */
	private static MapObject mapObjects;
	private static MapObject explosions;

	private static int screenWidth = 0;
	private static int screenHeight = 0;

	/**
	 * targetVisible is true when some enemy drawn on screen is within one screen of the player
	 * this update. firing is set by the fire key and consumed by the next update.
	 */
	private static boolean targetVisible = false;
	private static boolean firing = false;

	/**
	 * False while a level is loading. update does nothing and paint shows only the loading text.
	 */
	private static boolean levelReady = false;

	/**
	 * Five pickup images indexed by type - 129. Index 1 is also used for a thrown grenade.
	 */
	private Image[] pickupImages;

	/**
	 * A type 65 object uses up one powerupCount. update caps ammo at 99; grenades and powerupCount
	 * have no cap.
	 */
	private static int powerupCount = 0;
	private static int ammo = 0;
	private static int grenades = 0;

	/**
	 * Cell centre of the last door entered. killPlayer restores the player here.
	 */
	private static int respawnX = 0;
	private static int respawnY = 0;

	/**
	 * killPlayer decrements lives and ends the game once it drops below zero, so a start value of
	 * 2 allows three deaths.
	 */
	private static int lives = 0;
	private static int currentLevel = 0;

	/**
	 * imageCache holds one entry per loaded tile image, keyed by its left field. levelChanges
	 * holds the recorded changes for currentLevel; pendingChanges holds changes for other levels
	 * until flushChanges writes them out.
	 */
	private static MapObject imageCache = null;
	private static MapObject levelChanges = null;
	private static MapObject pendingChanges = null;

	/**
	 * Level ids read from /ldef. The id at index i owns record i + 1 in the "levels" store.
	 */
	private static short[] levelIds = null;

	/**
	 * Set when any enemy sees the player during this update. paint then draws spottedIcon over the
	 * player.
	 */
	private boolean playerSpotted;

	private boolean inMenu;

	/**
	 * Highlighted pause-menu row, wrapping over 0..2: resume, toggle sound, quit to the main menu.
	 */
	private static int menuIndex = 0;

	private static SoundPlayer[] sounds = null;

	private static final int GAME_RUNNING = 0;
	private static final int GAME_OVER = 1;
	private static final int GAME_ENDED = 2;

	private static int gameState = GAME_RUNNING;

	/**
	 * While true, paint draws mapImage and keyPressed only accepts keys that close it.
	 */
	private static boolean showingMap = false;

	private static Image mapImage = null;

	/**
	 * Number of the map image in mapImage, or -1 for levels that have none. Used to skip reloading
	 * the same image.
	 */
	private static byte mapNumber = 0;

	/**
	 * Marker position inside the map image for the current level. loadLevel sets it, or sets -1
	 * for levels with no entry.
	 */
	private static byte flashX = 0;
	private static byte flashY = 0;

	/**
	 * One bit per one-time hint: 1, 2, 4, 8 and 16 show messages[0] to messages[4]. Each bit is
	 * cleared when its hint appears, and the whole value is saved with the game.
	 */
	private static int hintFlags;

	/**
	 * Text tables filled from outside this class. deactivate drops menuLabels and messages.
	 */
	public static char[][] menuLabels;
	public static char[][][] messages;
	public static char[][][] storyPages;

	/**
	 * Non-null while a dialog is open. update is then skipped and keys only scroll or close the
	 * dialog.
	 */
	private static char[][] dialogLines = null;
	private static int dialogScroll = 0;

	/**
	 * -1 when the player is not sliding around a corner. Otherwise it holds the direction of the
	 * last corner nudge, which update repeats on each blocked frame until a free move resets it.
	 */
	private static byte lastHeading;

	/**
	 * Vertical screen shake in pixels. explode adds 2, and update flips its sign every frame and
	 * sometimes halves it.
	 */
	private static int shakeOffset = 0;

	static
	{
		CalraRel.classLoaded("o");
		soundPaths = new String[] { "/0.amr", "/1.amr", "/2.amr", "/3.amr" };
		// All hint bits start set, so every hint shows once in a new game.
		hintFlags = 255;
	}

	/**
	 * The midlet argument is not used. The constructor records the canvas size that layout and
	 * camera maths rely on.
	 */
	public CovertOpsGame(CovertOpsMidlet midlet)
	{
		levelReady = false;
		screenWidth = GMidlet.canvas.getWidth();
		screenHeight = GMidlet.canvas.getHeight();
		hasSavedGame = false;
	}

	@Override
	public final boolean init()
	{
		return true;
	}

	@Override
	public final boolean activate()
	{
		// levelIds must be loaded first, because ensureLevelStore, loadLevel and saveLevel all
		// look up records through it. Any exception returns false and leaves whatever was loaded
		// so far.
		try
		{
			levelReady = false;
			DataInputStream stream = new DataInputStream(CalraRel.getResourceAsStream(
					GMidlet.canvas.getClass(), "/ldef", "o"));
			levelIds = new short[stream.readShort()];
			for (int i = 0; i < levelIds.length; i++)
				levelIds[i] = stream.readShort();
			stream.close();
			ensureLevelStore();
			// /gfx is a single stream of length-prefixed images in a fixed order. The reads below
			// must keep that order or every image after a change would be wrong.
			InputStream sourceImage = CalraRel.getResourceAsStream(getClass(),
					"/gfx", "o");
			targetIcon = readImage(sourceImage);
			spottedIcon = readImage(sourceImage);
			target = null;
			floorImage = readImage(sourceImage);
			pickupImages = new Image[5];
			for (int i = 0; i < pickupImages.length; i++)
				pickupImages[i] = readImage(sourceImage);
			explosionImage = readImage(sourceImage);
			Image[] frames = new Image[4];
			// The stream holds the frames in the order down, left, right, up, so they are stored
			// by direction index as they are read.
			frames[2] = readImage(sourceImage);
			frames[3] = readImage(sourceImage);
			frames[1] = readImage(sourceImage);
			frames[0] = readImage(sourceImage);
			player = new Sprite(null);
			player.setState(48, 80, frames, -10000, -10000);
			ammo = 15;
			lives = 2;
			// These respawn values are taken straight after setState. A fresh game moves the
			// player afterwards without updating them.
			respawnX = player.posX;
			respawnY = player.posY;
			enemyFrames = new Image[3][4];
			for (int i = 1; i <= 3; i++)
			{
				// Each of the three enemy types follows the same down, left, right, up order as
				// the player.
				enemyFrames[i-1][2] = readImage(sourceImage);
				enemyFrames[i-1][3] = readImage(sourceImage);
				enemyFrames[i-1][1] = readImage(sourceImage);
				enemyFrames[i-1][0] = readImage(sourceImage);
			}
			sourceImage.close();
			digitFont = CalraRel.createImage("/hf.png", "o");
			topBar = CalraRel.createImage("/h1.png", "o");
			bottomBar = CalraRel.createImage("/h2.png", "o");
			sounds = new SoundPlayer[soundPaths.length];
			for (int i = 0; i < soundPaths.length; i++)
				sounds[i] = new SoundPlayer(soundPaths[i], 1);
			// With currentLevel at 0, loadLevel first saves the outgoing changes under id 0.
			// loadGame avoids that save by setting -1 instead.
			currentLevel = 0;
			if (!hasSavedGame)
			{
				gameState = GAME_RUNNING;
				loadLevel(1);
				player.posX = 80;
				player.posY = 48;
				player.health = 100;
				player.armour = 0;
				ammo = 15;
				grenades = 0;
				powerupCount = 0;
				hintFlags = 255;
				lives = 2;
			} else loadGame();
		} catch (Exception e)
		{
			return false;
		}
		player.onScreen = true;
		// Centres the view on the player for the first paint, before any update runs.
		cameraX = player.posX - (screenWidth >> 1);
		cameraY = player.posY - (screenHeight >> 1);
		inMenu = false;
		lastHeading = -1;
		// On a new game the first hint opens at once. Closing it opens the map, as handled in
		// keyPressed.
		if ((hintFlags & 1) != 0)
		{
			showDialog(messages[0]);
			hintFlags &= ~1;
		}
		return true;
	}

	/**
	 * Reads a two-byte big-endian length and then that many image bytes. For example, bytes 0x01
	 * 0x2C give 300. A fresh DataInputStream wrapper adds no buffering, so the underlying stream
	 * stays exactly after this image, and readFully throws if the data runs short.
	 */
	private static Image readImage(InputStream stream) throws Exception
	{
		int length = ((stream.read() & 255) << 8) | (stream.read() & 255);
		byte[] data = new byte[length];
		new DataInputStream(stream).readFully(data);
		return Image.createImage(data, 0, length);
	}

	@Override
	public final void deactivate()
	{
		// State is saved only while the game is running. After game over or the ending, keyPressed
		// deletes the saves instead.
		if (gameState == GAME_RUNNING)
		{
			// The current level's changes are written first. flushChanges then reuses levelChanges
			// for each pending level, and saveGame records the player and counters.
			saveLevel(currentLevel, levelChanges);
			if (levelChanges != null)
				levelChanges.clearList();
			levelChanges = null;
			flushChanges();
			saveGame();
		}
		// Drops the level and actor data. topBar, bottomBar, sounds and mapImage stay loaded.
		levelIds = null;
		player = null;
		targetIcon = null;
		spottedIcon = null;
		target = null;
		digitFont = null;
		enemyFrames = null;
		pickupImages = null;
		explosionImage = null;
		floorImage = null;
		tileImages = null;
		solidTiles = null;
		breakableTiles = null;
		messages = null;
		menuLabels = null;
		if (enemies != null)
		{
			enemies.unlinkAll();
			enemies = null;
		}
		if (mapObjects != null)
		{
			mapObjects.clearList();
			mapObjects = null;
		}
		if (explosions != null)
		{
			explosions.clearList();
			explosions = null;
		}
		if (imageCache != null)
		{
			imageCache.clearList();
			imageCache = null;
		}
		if (levelChanges != null)
		{
			levelChanges.clearList();
			levelChanges = null;
		}
		if (pendingChanges != null)
		{
			pendingChanges.clearList();
			pendingChanges = null;
		}
	}

	@Override
	public final void pause()
	{
		// Opening the pause menu stops update until the player resumes.
		inMenu = true;
	}

	private static void showMap()
	{
		moveDX = 0;
		moveDY = 0;
		int iconIndex = -1;
		// Maps a level id to the image number of the map covering it. For example, level 8 gives
		// /m2.png. Other levels keep -1.
		switch (currentLevel)
		{
		case 1:
		case 5:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 66:
		case 68:
			iconIndex = 1;
			break;
		case 2:
		case 3:
			iconIndex = 4;
			break;
		case 8:
		case 40:
		case 41:
		case 42:
		case 72:
		case 73:
			iconIndex = 2;
			break;
		case 12:
		case 44:
		case 75:
		case 76:
		case 107:
		case 108:
		case 140:
			iconIndex = 3;
			break;
		}
		// The image is reloaded only when the number changes. If loading fails, mapNumber is still
		// updated but mapImage keeps its previous value.
		if (mapImage == null || iconIndex != mapNumber)
		{
			mapNumber = (byte) iconIndex;
			try
			{
				mapImage = CalraRel.createImage("/m" + mapNumber + ".png", "o");
			} catch (Exception exc)
			{
			}
		}
		// The overlay opens only when some map image is loaded.
		showingMap = mapImage != null;
	}

	@Override
	public final void keyPressed(int keyIndex, int gameKey)
	{
		// An open dialog takes every key. Fire and both softkeys close it; up and down scroll it.
		if (dialogLines != null)
		{
			if (gameKey == GMidlet.GKEY_FIRE || gameKey == GMidlet.GKEY_SOFTKEY1
					|| gameKey == GMidlet.GKEY_SOFTKEY2)
			{
				// Closing the first hint moves straight on to the map.
				if (dialogLines == messages[0])
					showMap();
				dialogLines = null;
				// Once the game is over or has ended, closing the final story removes both saves
				// and returns to the main menu.
				if (gameState != GAME_RUNNING)
				{
					deleteSaves();
					GameScreen.midlet.activateState(CovertOpsMidlet.STATE_MENU);
				}
			} else if (gameKey == GMidlet.GKEY_UP)
			{
				dialogScroll--;
				if (dialogScroll < 0)
					dialogScroll = 0;
			} else if (gameKey == GMidlet.GKEY_DOWN)
			{
				dialogScroll++;
				// The scroll limit matches drawDialog's visible rows minus one. For example, with
				// lineHeight 15 and a 208-pixel screen, lines = 178 / 15 - 1 = 10; a 14-line
				// dialog then scrolls to 3, because 4 + 10 reaches 14 and is undone.
				int lineHeight = GameScreen.font.lineHeight + 3;
				int lines = (screenHeight - 2 * lineHeight) / lineHeight - 1;
				if (lines >= dialogLines.length)
					lines = dialogLines.length - 1;
				if (dialogScroll + lines >= dialogLines.length)
					dialogScroll--;
			}
			return;
		}
		if (!inMenu)
		{
			if (showingMap)
			{
				// The map overlay swallows every other key.
				if (keyIndex == GMidlet.GKEY_NUM7 || gameKey == GMidlet.GKEY_FIRE
						|| gameKey == GMidlet.GKEY_SOFTKEY1 || gameKey == GMidlet.GKEY_SOFTKEY2)
					showingMap = false;
				return;
			}
			if (keyIndex == GMidlet.GKEY_NUM7)
			{
				showMap();
				return;
			}
			if (gameKey == GMidlet.GKEY_SOFTKEY1 || gameKey == GMidlet.GKEY_SOFTKEY2)
			{
				inMenu = true;
				menuIndex = 0;
				return;
			}
			// Movement is four-way. Each arrow press sets one axis, zeroes the other and turns the
			// player.
			if (gameKey == GMidlet.GKEY_LEFT)
			{
				moveDX = -3;
				player.direction = 3;
				moveDY = 0;
			}
			if (gameKey == GMidlet.GKEY_RIGHT)
			{
				moveDX = 3;
				moveDY = 0;
				player.direction = 1;
			}
			if (gameKey == GMidlet.GKEY_UP)
			{
				moveDY = -3;
				moveDX = 0;
				player.direction = 0;
			}
			if (gameKey == GMidlet.GKEY_DOWN)
			{
				moveDY = 3;
				moveDX = 0;
				player.direction = 2;
			}
			// Key 3 cycles the target to the next visible enemy after the current one.
			if (keyIndex == GMidlet.GKEY_NUM3 && target != null)
				chooseTarget(target, true);
			// A grenade goes down in the player's current cell. left = 70 is the number of updates
			// before it explodes, and reloadTimer = 6 stops a second throw right away.
			if (keyIndex == GMidlet.GKEY_NUM1 && grenades > 0 && player.reloadTimer <= 0)
			{
				player.reloadTimer = 6;
				grenades--;
				MapObject grenade = new MapObject(player.posX >> 5, player.posY >> 5,
						pickupImages[1]);
				grenade.type = 200;
				grenade.left = 70;
				if (mapObjects == null)
					mapObjects = grenade;
				else grenade.link(mapObjects, true);
			}
			// Only ammo and the reload delay are handled here. The shot itself is resolved in the
			// next update.
			if (gameKey == GMidlet.GKEY_FIRE && ammo > 0 && player.reloadTimer <= 0)
			{
				player.reloadTimer = 15;
				firing = true;
				if (firing)
					ammo--;
			}
		} else
		{
			if (gameKey == GMidlet.GKEY_SOFTKEY1 || gameKey == GMidlet.GKEY_FIRE)
			{
				// Selection acts on the highlighted row. Row 1 toggles sound and keeps the menu
				// open.
				switch (menuIndex)
				{
				case 0:
					inMenu = false;
					return;
				case 1:
					GameScreen.soundEffectsOn = !GameScreen.soundEffectsOn;
					return;
				case 2:
					GameScreen.midlet.activateState(CovertOpsMidlet.STATE_MENU, true);
					return;
				}
			}
			if (gameKey == GMidlet.GKEY_SOFTKEY2)
			{
				inMenu = false;
				return;
			}
			// Rows wrap around at both ends.
			if (gameKey == GMidlet.GKEY_DOWN)
			{
				menuIndex++;
				if (menuIndex > 2)
					menuIndex = 0;
			}
			if (gameKey == GMidlet.GKEY_UP)
			{
				menuIndex--;
				if (menuIndex < 0)
					menuIndex = 2;
			}
		}
	}

	@Override
	public final void keyReleased(int gameKey)
	{
		// Releasing either key of an axis stops that axis, even if the opposite key is still held.
		if (gameKey == GMidlet.GKEY_LEFT || gameKey == GMidlet.GKEY_RIGHT)
			moveDX = 0;
		if (gameKey == GMidlet.GKEY_UP || gameKey == GMidlet.GKEY_DOWN)
			moveDY = 0;
	}

	@Override
	public final void update(int frameTime)
	{
		// Nothing advances while a level loads, the game is over, the menu is open or a dialog is
		// shown.
		if (!levelReady)
			return;
		if (gameState != GAME_RUNNING)
			return;
		if (inMenu)
			return;
		if (dialogLines != null)
			return;
		// loadLevel sets this flag, and the first running update clears it again.
		StateCanvas.pauseSuppressed = false;
		int oldX = player.posX;
		int oldY = player.posY;
		// The move is applied before the collision checks below. A blocked move is undone later
		// using oldX and oldY.
		player.posX += moveDX;
		player.posY += moveDY;
		cameraX = player.posX - (screenWidth >> 1);
		cameraY = player.posY - (screenHeight >> 1);
		if (moveDX != 0 || moveDY != 0)
		{
			// The walk frame advances once per 130 ms of frameTime and cycles through 0..2.
			player.walkTimer -= frameTime;
			if (player.walkTimer < 0)
			{
				player.walkTimer = 130;
				player.walkFrame++;
			}
			if (player.walkFrame >= 3)
				player.walkFrame = 0;
		}
		if (firing)
		{
			firing = false;
			player.muzzleFlash = 4;
			playSound(0);
			if (target != null)
			{
				// Damage is 1 << power, so power 2 deals 4. The same amount is recorded as a type
				// 64 change at the enemy's home cell, and loadLevel matches that cell against the
				// freshly loaded enemy positions.
				damageActor(target, 1 << player.power);
				storeChange(64, currentLevel, (target.homeX >> 5), (target.homeY >> 5),
						(1 << player.power));
				if (target.health <= 0)
					target = null;
			}
		}
		if (player.reloadTimer > 0)
			player.reloadTimer--;
		// Each flame counts up once per update and acts once when it reaches 5. The centre flame
		// starts at 0 and its neighbours at -2, so the neighbours act two updates later and the
		// blast spreads outward.
		for (MapObject flame = explosions; flame != null; flame = flame.next)
		{
			flame.left++;
			if (flame.left == 5)
			{
				// Adding 16 before the shift picks the cell containing the flame's centre point.
				int x = (flame.x + 16) >> 5;
				int y = (flame.y + 16) >> 5;
				// A breakable cell becomes floor. That is recorded as tile 63, which getTileImage
				// maps to floorImage, and a new explosion starts there, so blasts chain through
				// breakable walls.
				if (breakableTiles[x][y])
				{
					breakableTiles[x][y] = false;
					solidTiles[x][y] = false;
					tileImages[x][y] = floorImage;
					storeChange(0, currentLevel, x, y, 63);
					explode(x, y);
				}
				// Enemies and the player in the flame's cell take 20 + 4 * difficulty each; for
				// example, difficulty 2 gives 28.
				for (Sprite sp = enemies; sp != null; sp = sp.next)
					if (sp.posX >> 5 == x && sp.posY >> 5 == y)
					{
						damageActor(sp, 20 + (difficulty << 2));
						storeChange(64, currentLevel, (sp.homeX >> 5), (sp.homeY >> 5),
								20 + (difficulty << 2));
					}
				if (player.posX >> 5 == x && player.posY >> 5 == y)
				{
					damageActor(player, 20 + (difficulty << 2));
					if (GameScreen.vibrationOn)
						GMidlet.display.vibrate(250);
					if (player.health <= 0)
						killPlayer();
				}
				// Removing the head has to move the list variable itself, because that variable is
				// the only reference to the list.
				if (flame == explosions)
				{
					explosions = flame.next;
					if (explosions != null)
						explosions.prev = null;
				} else flame.unlink();
			}
		}
		for (MapObject sp = mapObjects; sp != null; sp = sp.next)
		{
			boolean done = false;
			// Pickups, doors and switches trigger when the player's cell equals the object's cell.
			if (sp.x >> 5 == player.posX >> 5 && sp.y >> 5 == player.posY >> 5)
			{
				switch (sp.type)
				{
				case 0:
					try
					{
						loadLevel(sp.left);
						player.posX = sp.top << 5;
						player.posX += 16;
						player.posY = ((sp.right) << 5) + 16;
						respawnX = player.posX;
						respawnY = player.posY;
					} catch (Exception e)
					{
					}
					if ((hintFlags & 4) != 0)
					{
						showDialog(messages[2]);
						hintFlags &= ~4;
					}
					// update stops here because loadLevel has just replaced the lists this loop
					// walks.
					return;
				case 65:
					// Type 65 needs one powerup and uses it up before falling through to the type
					// 66 behaviour. Without a powerup nothing happens and the object stays.
					if (powerupCount <= 0)
						break;
					powerupCount--;
				case 66:
					// left is the level the switch affects, (top, right) is the cell and bottom is
					// the new tile id. Only the current level is changed live; for other levels
					// the change is only recorded.
					if (sp.left == currentLevel)
					{
						tileImages[sp.top][sp.right] = getTileImage(sp.bottom);
						solidTiles[sp.top][sp.right] = false;
						breakableTiles[sp.top][sp.right] = false;
					}
					storeChange(0, sp.left, sp.top, sp.right, sp.bottom);
					done = true;
					break;
				case 129:
					if ((hintFlags & 16) != 0)
					{
						showDialog(messages[4]);
						hintFlags &= ~16;
					}
					powerupCount++;
					done = true;
					break;
				case 130:
					if ((hintFlags & 8) != 0)
					{
						showDialog(messages[3]);
						hintFlags &= ~8;
					}
					grenades++;
					done = true;
					break;
				case 131:
					if ((hintFlags & 2) != 0)
					{
						showDialog(messages[1]);
						hintFlags &= ~2;
					}
					// Ammo gained is left + 4; a left of 6 gives 10.
					ammo += (sp.left + 4);
					done = true;
					break;
				case 132:
					// For example, a left of 20 at difficulty 1 adds 18 armour, and the result is
					// capped at 30.
					player.armour += (sp.left - (difficulty << 1));
					if (player.armour > 30)
						player.armour = 30;
					done = true;
					break;
				case 133:
					player.health = 99;
					done = true;
					break;
				}
			}
			if (sp.type == 200)
			{
				// Grenade countdown. At 0 the grenade explodes in its own cell.
				sp.left--;
				if (sp.left == 0)
				{
					explode(sp.x >> 5, sp.y >> 5);
					done = true;
				}
			} else if (sp.type == 220)
			{
				// The radius grows by top, and top then halves. From radius 4 and top 48, the
				// radius goes 52, 76, 88, 94, 97, 98 and the shot ends when top reaches 0. While
				// the player is inside, each update deals top / 2 after halving: 12, then 6, 3, 1.
				sp.left += sp.top;
				sp.top = sp.top >> 1;
				if (sp.top == 0)
					done = true;
				int dx = player.posX - sp.x;
				int dy = player.posY - sp.y;
				if (dx * dx + dy * dy < sp.left * sp.left)
				{
					damageActor(player, sp.top >> 1);
					if (GameScreen.vibrationOn)
						GMidlet.display.vibrate(250);
					if (player.health <= 0)
						killPlayer();
				}
			} else if (sp.type == 221)
			{
				// left counts down from 48 in steps of 2, which is 24 updates. The shot then hits
				// only if the player is in the cell of the position stored when it was fired.
				sp.left -= 2;
				if (sp.left == 0)
				{
					done = true;
					if (player.posX >> 5 == sp.right >> 5 && player.posY >> 5 == sp.bottom >> 5)
					{
						damageActor(player, sp.top);
						if (GameScreen.vibrationOn)
							GMidlet.display.vibrate(250);
						if (player.health <= 0)
							killPlayer();
					}
				}
			}
			if (done)
			{
				// Every finished object is also recorded as a type 128 change for its cell. When
				// the level reloads, loadLevel removes every loaded map object in that cell.
				storeChange(128, currentLevel, sp.x >> 5, sp.y >> 5, 0);
				if (sp == mapObjects)
				{
					mapObjects = sp.next;
					if (mapObjects != null)
						mapObjects.prev = null;
				} else sp.unlink();
			}
		}
		targetVisible = false;
		playerSpotted = false;
		for (Sprite sp = enemies; sp != null; sp = sp.next)
		{
			// Enemies that are not spawned are skipped in both update and paint.
			if (!sp.spawned)
				continue;
			// Dead enemies are unlinked here, one update after the damage that killed them.
			if (sp.health <= 0)
			{
				if (sp == enemies)
				{
					enemies = sp.next;
					if (enemies != null)
						enemies.prev = null;
				} else sp.unlink();
			} else
			{
				// A type 3 enemy fires an expanding area shot when the player is within a
				// Manhattan distance of 72 and it has reloaded.
				if (sp.type == 3 && sp.reloadTimer <= 0
						&& (Math.abs(player.posX - sp.posX) + Math.abs(player.posY - sp.posY)) < 72)
				{
					playSound(3);
					spawnShot(sp.posX, sp.posY, sp.power, false);
					sp.reloadTimer = 30;
				}
				// An enemy that sees the player leaves its patrol path and chases. Any type other
				// than 3 also fires a direct hit of power damage and then waits 30 updates.
				sp.seesPlayer = canSee(sp, player);
				if (sp.seesPlayer)
				{
					playerSpotted = true;
					sp.pathIndex = -1;
					if (sp.reloadTimer <= 0 && sp.type != 3)
					{
						damageActor(player, sp.power);
						if (GameScreen.vibrationOn)
							GMidlet.display.vibrate(250);
						if (player.health <= 0)
							killPlayer();
						playSound(1);
						sp.muzzleFlash = 4;
						sp.reloadTimer = 30;
					}
				}
				if (sp.reloadTimer > 0)
					sp.reloadTimer--;
				// In chase mode the enemy steps 3 pixels along the axis with the larger distance
				// to the player and stops within range on that axis. Type 3 moves only when its
				// reloadTimer is 0. A probe 10 pixels ahead horizontally or 5 vertically finds
				// walls, and a blocked step is undone. For example, px = 100, py = -40 and range
				// 32 moves it left.
				if (sp.pathIndex < 0)
				{
					int px = sp.posX - player.posX;
					int py = sp.posY - player.posY;
					if (Math.abs(px) > Math.abs(py))
					{
						if (px > sp.range)
						{
							int ox = sp.posX;
							if (sp.type != 3)
								sp.posX -= 3;
							else if (sp.reloadTimer == 0)
								sp.posX -= 3;
							sp.direction = 3;
							if (solidTiles[(sp.posX - 10) >> 5][sp.posY >> 5])
							{
								sp.posX = ox;
							} else
							{
								sp.walkTimer -= frameTime;
								if (sp.walkTimer < 0)
								{
									sp.walkTimer = 130;
									sp.walkFrame++;
								}
							}
						} else if (px < -sp.range)
						{
							int ox = sp.posX;
							if (sp.type != 3)
								sp.posX += 3;
							else if (sp.reloadTimer == 0)
								sp.posX += 3;
							sp.direction = 1;
							if (solidTiles[(sp.posX + 10) >> 5][sp.posY >> 5])
							{
								sp.posX = ox;
							} else
							{
								sp.walkTimer -= frameTime;
								if (sp.walkTimer < 0)
								{
									sp.walkTimer = 130;
									sp.walkFrame++;
								}
							}
						}
					} else if (py > sp.range)
					{
						int oy = sp.posY;
						if (sp.type != 3)
							sp.posY -= 3;
						else if (sp.reloadTimer == 0)
							sp.posY -= 3;
						sp.direction = 0;
						if (solidTiles[sp.posX >> 5][(sp.posY - 5) >> 5])
						{
							sp.posY = oy;
						} else
						{
							sp.walkTimer -= frameTime;
							if (sp.walkTimer < 0)
							{
								sp.walkTimer = 130;
								sp.walkFrame++;
							}
						}
					} else if (py < -sp.range)
					{
						int oy = sp.posY;
						if (sp.type != 3)
							sp.posY += 3;
						else if (sp.reloadTimer == 0)
							sp.posY += 3;
						sp.direction = 2;
						if (solidTiles[sp.posX >> 5][(sp.posY + 5) >> 5])
						{
							sp.posY = oy;
						} else
						{
							sp.walkTimer -= frameTime;
							if (sp.walkTimer < 0)
							{
								sp.walkTimer = 130;
								sp.walkFrame++;
							}
						}
					}
					// An enemy that cannot see the player turns toward the axis with the larger
					// distance, so a later canSee may succeed. For example, px = -50 and py = -20
					// faces it right.
					if (!sp.seesPlayer && sp.pathIndex == -1)
					{
						if (px < 0 && py < 0)
						{
							sp.direction = px < py ? 1 : 2;
						} else if (px > 0 && py < 0)
						{
							sp.direction = -px < py ? 3 : 2;
						}
						if (px < 0 && py > 0)
						{
							sp.direction = -px > py ? 1 : 0;
						} else if (px > 0 && py > 0)
						{
							sp.direction = px > py ? 3 : 0;
						}
					}
				} else
				{
					// In patrol mode the enemy walks 3 pixels per update toward waypoint
					// pathIndex. On reaching it, the enemy snaps onto it, advances the index with
					// wrap-around and picks a vertical direction if the next waypoint shares its
					// x, or a horizontal one otherwise. The waypoints are therefore treated as
					// axis-aligned.
					boolean reached = false;
					int pathIndex = sp.pathIndex;
					sp.walkTimer -= frameTime;
					if (sp.walkTimer < 0)
					{
						sp.walkTimer = 130;
						sp.walkFrame++;
					}
					switch (sp.direction)
					{
					case 0:
						sp.posY -= 3;
						reached = sp.posY <= sp.pathY[pathIndex];
						break;
					case 1:
						sp.posX += 3;
						reached = sp.posX >= sp.pathX[pathIndex];
						break;
					case 2:
						sp.posY += 3;
						reached = sp.posY >= sp.pathY[pathIndex];
						break;
					case 3:
						sp.posX -= 3;
						reached = sp.posX <= sp.pathX[pathIndex];
						break;
					}

					if (reached)
					{
						sp.posY = sp.pathY[pathIndex];
						sp.posX = sp.pathX[pathIndex];
						pathIndex++;
						sp.pathIndex = pathIndex;
						if (pathIndex == sp.pathX.length)
						{
							sp.pathIndex = 0;
							pathIndex = 0;
						}
						if (sp.posX == sp.pathX[pathIndex])
						{
							if (sp.posY < sp.pathY[pathIndex])
								sp.direction = 2;
							else 
								sp.direction = 0;
						} else if (sp.posX <= sp.pathX[pathIndex])
						{
							sp.direction = 1;
						} else 
							sp.direction = 3;
					}
				}
				// onScreen comes from the previous paint, so this uses last frame's visibility.
				if (sp.onScreen && !targetVisible)
				{
					targetVisible = Math.abs((sp.posX) - player.posX) < screenWidth
							&& Math.abs((sp.posY) - player.posY) < screenHeight;
				}
			}
		}
		// The current target is kept while it is still spawned and on screen. Otherwise the search
		// moves on from it, and with no visible enemy the target is cleared.
		if (targetVisible)
		{
			if (target == null)
				chooseTarget(null, false);
			else if (target.spawned && target.onScreen)
				;
			else chooseTarget(target, true);
		} else
			target = null;
		if (target != null)
		{
			// A target behind the direction the player faces is dropped. For example, facing up
			// (0) with the target below clears it.
			switch (player.direction)
			{
			case 0:
				if (target.posY - player.posY > 0)
					target = null;
				break;
			case 1:
				if (target.posX - player.posX < 0)
					target = null;
				break;
			case 2:
				if (target.posY - player.posY < 0)
					target = null;
				break;
			case 3:
				if (target.posX - player.posX > 0)
					target = null;
				break;
			}
		}
		// The move is blocked if the player's centre cell is solid. Otherwise a wall within 10
		// pixels to the side pushes the player 3 pixels away from it, and a wall within 5 pixels
		// along the move blocks it; vertical moves check sides on x, horizontal moves check sides
		// on y.
		boolean isSolid = solidTiles[player.posX >> 5][player.posY >> 5];
		if (!isSolid)
			switch (player.direction)
			{
			case 0:
			case 2:
				if (solidTiles[(player.posX - 10) >> 5][(player.posY >> 5)])
					player.posX += 3;
				else if (solidTiles[(player.posX + 10) >> 5][(player.posY >> 5)])
					player.posX -= 3;
				else if (solidTiles[player.posX >> 5][(player.posY - 5) >> 5])
					isSolid = true;
				else if (solidTiles[player.posX >> 5][(player.posY + 5) >> 5])
					isSolid = true;
				break;
			case 1:
			case 3:
				if (solidTiles[player.posX >> 5][(player.posY - 5) >> 5])
					player.posY += 3;
				else if (solidTiles[player.posX >> 5][(player.posY + 5) >> 5])
					player.posY -= 3;
				else if (solidTiles[(player.posX - 10) >> 5][(player.posY >> 5)])
					isSolid = true;
				else if (solidTiles[(player.posX + 10) >> 5][(player.posY >> 5)])
					isSolid = true;
				break;
			}
		if (isSolid)
		{
			// A blocked move is undone first, and the corner slide then works from the old
			// position.
			player.posX = oldX;
			player.posY = oldY;
			// slide around corners the player is nearly past
			switch (lastHeading)
			{
			// With no slide active, a player within 8 pixels of a cell edge is nudged 3 pixels
			// toward that edge, provided both cells on that side are free. The nudge direction is
			// remembered, and later blocked frames keep nudging that way until a free move resets
			// lastHeading. For example, moving up with posX & 31 = 6 nudges left.
			case -1:
				int ix = player.posX & 31;
				int iy = player.posY & 31;
				int cellX = player.posX >> 5;
				int cellY = player.posY >> 5;
				switch (player.direction)
				{
				case 0:
					if (ix <= 8)
					{
						if (!solidTiles[cellX - 1][cellY] && !solidTiles[cellX - 1][cellY - 1])
						{
							player.posX -= 3;
							lastHeading = 3;
						}
					} else if (ix >= 24)
					{
						if (!solidTiles[cellX + 1][cellY] && !solidTiles[cellX + 1][cellY - 1])
						{
							player.posX += 3;
							lastHeading = 1;
						}
					}
					break;
				case 1:
					if (iy <= 8)
					{
						if (!solidTiles[cellX][cellY - 1] && !solidTiles[cellX + 1][cellY - 1])
						{
							player.posY -= 3;
							lastHeading = 0;
						}
					} else if (iy >= 24)
					{
						if (!solidTiles[cellX][cellY + 1] && !solidTiles[cellX + 1][cellY + 1])
						{
							player.posY += 3;
							lastHeading = 2;
						}
					}
					break;
				case 2:
					if (ix <= 8)
					{
						if (!solidTiles[cellX - 1][cellY] && !solidTiles[cellX - 1][cellY + 1])
						{
							player.posX -= 3;
							lastHeading = 3;
						}
					} else if (ix >= 24)
					{
						if (!solidTiles[cellX + 1][cellY] && !solidTiles[cellX + 1][cellY + 1])
						{
							player.posX += 3;
							lastHeading = 1;
						}
					}
					break;
				case 3:
					if (iy <= 8)
					{
						if (!solidTiles[cellX][cellY - 1] && !solidTiles[cellX - 1][cellY - 1])
						{
							player.posY -= 3;
							lastHeading = 0;
						}
					} else if (iy >= 24)
					{
						if (!solidTiles[cellX][cellY + 1] && !solidTiles[cellX - 1][cellY + 1])
						{
							player.posY += 3;
							lastHeading = 2;
						}
					}
					break;
				}
				break;
			case 0:
				player.posY -= 3;
				break;
			case 1:
				player.posX += 3;
				break;
			case 2:
				player.posY += 3;
				break;
			case 3:
				player.posX -= 3;
				break;
			}
		} else lastHeading = -1;
		// These caps also keep the HUD's two-digit readout in range.
		if (player.health > 99)
			player.health = 99;
		if (player.armour > 99)
			player.armour = 99;
		if (ammo > 99)
			ammo = 99;
		if (shakeOffset != 0)
		{
			// The shake flips sign every frame and halves while the low byte of totalElapsed is
			// below 64. Because -1 >> 1 stays -1, it reaches 0 only when a positive 1 is halved.
			shakeOffset = -shakeOffset;
			if ((StateCanvas.totalElapsed & 255) < 64)
				shakeOffset = shakeOffset >> 1;
		}
	}

	private static void drawMap(Graphics g)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		int offsetY = (screenHeight >> 1) - (mapImage.getHeight() >> 1);
		int offsetX = (screenWidth >> 1) - (mapImage.getWidth() >> 1);
		g.drawImage(mapImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
		// The marker's half-size cycles 0..3 with bits 6–7 of totalElapsed and brightens as it
		// grows. At 0 the rectangle is empty, which makes it blink.
		int size = (StateCanvas.totalElapsed & 255) >> 6;
		g.setColor(0x9999 + size * 0x222222);
		g.fillRect(offsetX + flashX - size, offsetY + flashY - size, size << 1, size << 1);
	}

	@Override
	public final void paint(Graphics g)
	{
		if (!levelReady)
		{
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.drawString("Loading...", (screenWidth >> 1) - 20, screenHeight >> 1, Graphics.TOP
					| Graphics.LEFT);
			return;
		}
		if (shakeOffset != 0)
			g.translate(0, shakeOffset);
		// Everything up to the HUD is drawn shifted down by the top bar height and the shake. Both
		// shifts are undone before the HUD is drawn.
		g.translate(0, topBar.getHeight());
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		// Visible cells across, and down with 34 pixels left out for the bars. For example, a
		// width of 176 gives 5.
		int mapWidth = screenWidth >> 5;
		int mapHeight = (screenHeight - 34) >> 5;
		if (cameraX < 0)
			cameraX = 0;
		if (cameraY < 0)
			cameraY = 0;
		// The world is 16 cells, or 512 pixels, so the camera is clamped to 510 minus the visible
		// span. A width of 176 allows cameraX up to 350.
		if (cameraX > 510 - (mapWidth << 5))
			cameraX = 510 - (mapWidth << 5);
		if (cameraY >= 510 - (mapHeight << 5))
			cameraY = 510 - (mapHeight << 5);
		int startX = cameraX >> 5;
		int startY = cameraY >> 5;
		// An extra row or column is added only when one is left before index 15, so the loops draw
		// partial edge cells without reading past the 16-cell arrays. At cameraX 350, startX is 10
		// and columns 10..15 are drawn.
		if (startY + mapHeight < 15)
			mapHeight++;
		if (startX + mapWidth < 15)
			mapWidth++;
		int drawX = startX;
		// This is minus the pixel offset within the first cell, so tiles start partly scrolled off
		// the left and top edges.
		int offsetX = -(cameraX - ((cameraX >> 5) << 5));
		int offsetY = -(cameraY - ((cameraY >> 5) << 5));
		for (int i = mapHeight; i >= 0; i--)
		{
			int targetX = offsetX;
			int drawX2 = drawX;
			for (int j = mapWidth; j >= 0; j--)
			{
				Image img = tileImages[drawX2][startY];
				if (img != null)
					g.drawImage(img, targetX, offsetY, Graphics.TOP | Graphics.LEFT);
				targetX += 32;
				drawX2++;
			}
			offsetY += 32;
			startY++;
		}
		for (MapObject sprite = mapObjects; sprite != null; sprite = sprite.next)
		{
			if (sprite.image != null)
			{
				// An object image is clipped to its 32x32 cell, so images wider than a cell show
				// only their first 32 pixels.
				g.setClip(sprite.x - cameraX, sprite.y - cameraY, 32, 32);
				g.drawImage(sprite.image, sprite.x - cameraX, sprite.y - cameraY, Graphics.TOP
						| Graphics.LEFT);
			}
			if (sprite.type == 200)
			{
				// The grenade's fuse dot switches between red and green as bit 1 of its countdown
				// changes.
				if ((sprite.left & 2) != 0)
					g.setColor(0xff4444);
				else g.setColor(0x3fcf31);
				g.fillRect(sprite.x - cameraX + 15, sprite.y - cameraY + 14, 3, 3);
			} else if (sprite.type == 220)
			{
				g.setClip(0, 0, screenWidth, screenHeight);
				int r;
				for (int i = 3; i >= 0; i--)
				{
					g.setColor(0x9999ff - i * 0x222222);
					// Four concentric rings, each 4 pixels inside the last, sized from the current
					// radius and never below 1.
					r = sprite.left - (i << 2);
					if (r <= 0)
						r = 1;
					g.drawArc(sprite.x - cameraX - r, sprite.y - cameraY - r, r << 1, r << 1, 0,
							359);
				}
			} else if (sprite.type == 221)
			{
				g.setClip(0, 0, screenWidth, screenHeight);
				for (int i = 3; i >= 0; i--)
				{
					g.setColor(0x99ff99 - i * 0x222222);
					// Rings shrinking around the origin are drawn together with rings closing in
					// on the stored impact point.
					int r = 48 - sprite.left - (i << 2);
					if (r <= 0)
						r = 1;
					g.drawArc(sprite.x - cameraX - r, sprite.y - cameraY - r, r << 1, r << 1, 0,
							359);
					int x = sprite.right - cameraX;
					int y = sprite.bottom - cameraY;
					r = sprite.left - (i << 2);
					g.setColor(0x339933 + i * 0x222222);
					g.drawArc(x - r, y - r, r << 1, r << 1, 0, 359);
				}
			}
		}
		if (gameState != GAME_OVER)
		{
			// The player's feet are at (posX, posY). The 18x32 clip shows one frame of the walk
			// strip, and walk frame 3 shows frame 1.
			int x = player.posX - 9 - cameraX;
			int y = player.posY - 29 - cameraY;
			g.setClip(x, y, 18, 32);
			if (player.blinkTimer != 0)
				player.blinkTimer--;
			// blinkTimer counts down once per paint, and odd values hide the sprite, so a damaged
			// actor flickers.
			if ((player.blinkTimer & 1) == 0)
			{
				if (player.walkFrame == 3)
					g.drawImage(player.frames[player.direction], x - 18, y, Graphics.TOP
							| Graphics.LEFT);
				else g.drawImage(player.frames[player.direction], x - (player.walkFrame * 18), y,
						Graphics.TOP | Graphics.LEFT);
			}
			if (playerSpotted)
				g.drawImage(spottedIcon, x, y, Graphics.TOP | Graphics.LEFT);
			// muzzle flash, drawn over four frames
			if (player.muzzleFlash > 0)
			{
				switch (player.direction)
				{
				case 0:
					break;
				case 1:
					x = x + 9 + 9 + 2;
					y = y + 19;
					g.setClip(0, 0, screenWidth, screenHeight);
					if (player.muzzleFlash == 4)
					{
						g.setColor(0xffba00);
						g.drawLine(x - 1, y, x, y);
						g.setColor(0xcc6a00);
						g.drawLine(x - 1, y - 1, x, y - 1);
						g.drawLine(x - 2, y, x - 1, y);
						g.drawLine(x - 1, y + 1, x, y + 1);
						g.drawLine(x - 2, y - 2, x - 1, y - 2);
						g.drawLine(x - 1, y + 2, x, y + 2);
					} else if (player.muzzleFlash == 3)
					{
						g.setColor(0xffba00);
						g.drawLine(x - 1, y, x, y);
						g.setColor(0xcc6a00);
						g.drawLine(x, y - 1, x + 1, y - 1);
						g.drawLine(x, y + 1, x + 1, y + 1);
						g.drawLine(x, y - 2, x + 1, y - 2);
						g.drawLine(x, y + 2, x + 1, y + 2);
						g.setColor(0xcc9500);
						g.drawLine(x + 1, y, x + 2, y);
					} else if (player.muzzleFlash == 2)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x + 3, y);
						g.setColor(0xcc6a00);
						g.drawLine(x, y - 1, x + 3, y - 1);
						g.drawLine(x + 1, y + 1, x + 3, y + 1);
						g.setColor(0xcc9500);
						g.drawLine(x + 4, y, x + 5, y);
					} else if (player.muzzleFlash == 1)
					{
						g.setColor(0xcc9500);
						g.drawLine(x + 3, y - 1, x + 5, y - 1);
						g.drawLine(x + 4, y, x + 6, y);
						g.drawLine(x + 2, y + 1, x + 4, y + 1);
					}
					break;
				case 2:
					x = x + 4 + 4;
					y = y - 2 + 24;
					g.setClip(0, 0, screenWidth, screenHeight);
					if (player.muzzleFlash == 4)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x, y + 1);
						g.setColor(0xcc6a00);
						g.drawLine(x - 1, y, x - 1, y + 1);
						g.drawLine(x, y, x, y + 1);
						g.drawLine(x + 1, y, x + 1, y + 1);
						g.drawLine(x - 2, y, x - 2, y + 1);
						g.drawLine(x + 2, y, x + 2, y + 1);
					} else if (player.muzzleFlash == 3)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x, y + 1);
						g.setColor(0xcc6a00);
						g.drawLine(x - 1, y, x - 1, y + 1);
						g.drawLine(x + 1, y, x + 1, y + 1);
						g.drawLine(x - 2, y, x - 2, y + 1);
						g.drawLine(x + 2, y, x + 2, y + 1);
						g.setColor(0xcc9500);
						g.drawLine(x, y + 1, x, y + 2);
					} else if (player.muzzleFlash == 2)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x, y + 2);
						g.setColor(0xcc6a00);
						g.drawLine(x - 1, y, x - 1, y + 2);
						g.drawLine(x + 1, y + 1, x + 1, y + 2);
						g.drawLine(x - 2, y, x - 2, y + 2);
						g.drawLine(x + 2, y + 1, x + 2, y + 2);
						g.setColor(0xcc9500);
						g.drawLine(x, y + 2, x, y + 3);
					} else if (player.muzzleFlash == 1)
					{
						g.setColor(0xcc9500);
						g.drawLine(x - 1, y + 2, x - 1, y + 3);
						g.drawLine(x, y + 1, x, y + 6);
						g.drawLine(x + 1, y + 2, x + 1, y + 1);
						g.drawLine(x - 2, y + 1, x - 2, y + 3);
						g.drawLine(x + 2, y + 1, x + 2, y + 3);
					}
					break;
				case 3:
					x = x - 2;
					y = y + 24 - 5;
					g.setClip(0, 0, screenWidth, screenHeight);
					if (player.muzzleFlash == 4)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x + 1, y);
						g.setColor(0xcc6a00);
						g.drawLine(x, y - 1, x + 1, y - 1);
						g.drawLine(x - 1, y, x, y);
						g.drawLine(x, y + 1, x + 1, y + 1);
						g.drawLine(x - 1, y - 2, x, y - 2);
						g.drawLine(x, y + 2, x + 1, y + 2);
					} else if (player.muzzleFlash == 3)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x + 1, y);
						g.setColor(0xcc6a00);
						g.drawLine(x - 1, y - 1, x, y - 1);
						g.drawLine(x - 1, y + 1, x, y + 1);
						g.drawLine(x - 1, y - 2, x, y - 2);
						g.drawLine(x - 1, y + 2, x, y + 2);
						g.setColor(0xcc9500);
						g.drawLine(x - 2, y, x - 1, y);
					} else if (player.muzzleFlash == 2)
					{
						g.setColor(0xffba00);
						g.drawLine(x - 3, y, x, y);
						g.setColor(0xcc6a00);
						g.drawLine(x - 3, y - 1, x - 1, y - 1);
						g.drawLine(x - 3, y + 1, x - 1, y + 1);
						g.setColor(0xcc9500);
						g.drawLine(x - 5, y, x - 4, y);
					} else if (player.muzzleFlash == 1)
					{
						g.setColor(0xcc9500);
						g.drawLine(x - 5, y - 1, x - 3, y - 1);
						g.drawLine(x - 6, y, x - 4, y);
						g.drawLine(x - 4, y + 1, x - 2, y + 1);
					}
					break;
				}
				player.muzzleFlash--;
			}
		}
		for (Sprite sp = enemies; sp != null; sp = sp.next)
		{
			if (!sp.spawned)
				continue;
			if (sp.walkFrame >= 3)
				sp.walkFrame = 0;
			int x = sp.posX - 9 - cameraX;
			int y = sp.posY - 29 - cameraY;
			// For an enemy off screen, onScreen becomes false, which makes canSee fail for it in
			// the next update. An arrow is drawn at the nearest screen edge, red when it sees the
			// player and green otherwise.
			if (x < -16 || y < -29 || x > screenWidth || y > screenHeight)
			{
				// off screen: point an arrow at the enemy from the screen edge
				sp.onScreen = false;
				if (sp.seesPlayer)
					g.setColor(0xff0000);
				else g.setColor(0x00ff00);
				g.setClip(0, 0, 1000, 1000);
				if (x < 0)
				{
					if (y < 0)
						g.fillTriangle(0, 0, 10, 0, 0, 10);
					else if (y > screenHeight - 34)
						g.fillTriangle(0, screenHeight - 34, 10, screenHeight - 34, 0, screenHeight
								- 34 - 10);
					else g.fillTriangle(0, y, 10, y - 5, 10, y + 5);
				} else if (x > screenWidth)
				{
					if (y < 0)
						g.fillTriangle(screenWidth, 0, screenWidth - 10, 0, screenWidth, 10);
					else if (y > screenHeight - 34)
						g.fillTriangle(screenWidth, screenHeight - 34, screenWidth - 10,
								screenHeight - 34, screenWidth, screenHeight - 34 - 10);
					else g.fillTriangle(screenWidth, y, screenWidth - 10, y - 5, screenWidth - 10,
							y + 5);
				} else
				{
					if (y < 0)
						g.fillTriangle(x, 0, x - 5, 10, x + 5, 10);
					else g.fillTriangle(x, screenHeight - 34, x - 5, screenHeight - 34 - 10, x + 5,
							screenHeight - 34 - 10);
				}
				continue;
			}
			g.setClip(x, y, 18, 32);
			if (sp.blinkTimer != 0) sp.blinkTimer--;
			if ((sp.blinkTimer & 1) == 0)
			{
				if (sp.walkFrame == 3)
					g.drawImage(sp.frames[sp.direction], x - 18, y, Graphics.TOP | Graphics.LEFT);
				else g.drawImage(sp.frames[sp.direction], x - (sp.walkFrame * 18), y, Graphics.TOP
						| Graphics.LEFT);
			}
			sp.onScreen = true;
			g.setClip(0, 0, screenWidth, screenHeight);
			if (target == sp)
				g.drawImage(targetIcon, x, y, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			g.fillRect(x, y - 6, 18, 3);
			// The health bar spans 16 pixels scaled by health / maxHealth; health 30 of 60 fills
			// 8.
			int xx = (sp.health * 16) / sp.maxHealth;
			g.setColor(0x00ff00);
			g.drawLine(x + 1, y - 5, x + xx, y - 5);
			if (sp.muzzleFlash > 0)
			{
				switch (sp.direction)
				{
				case 0:
					break;
				case 1:
					x = x + 9 + 9 + 2;
					y = y + 19;
					g.setClip(0, 0, screenWidth, screenHeight);
					if (sp.muzzleFlash == 4)
					{
						g.setColor(0xffba00);
						g.drawLine(x - 1, y, x, y);
						g.setColor(0xcc6a00);
						g.drawLine(x - 1, y - 1, x, y - 1);
						g.drawLine(x - 2, y, x - 1, y);
						g.drawLine(x - 1, y + 1, x, y + 1);
						g.drawLine(x - 2, y - 2, x - 1, y - 2);
						g.drawLine(x - 1, y + 2, x, y + 2);
					} else if (sp.muzzleFlash == 3)
					{
						g.setColor(0xffba00);
						g.drawLine(x - 1, y, x, y);
						g.setColor(0xcc6a00);
						g.drawLine(x, y - 1, x + 1, y - 1);
						g.drawLine(x, y + 1, x + 1, y + 1);
						g.drawLine(x, y - 2, x + 1, y - 2);
						g.drawLine(x, y + 2, x + 1, y + 2);
						g.setColor(0xcc9500);
						g.drawLine(x + 1, y, x + 2, y);
					} else if (sp.muzzleFlash == 2)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x + 3, y);
						g.setColor(0xcc6a00);
						g.drawLine(x, y - 1, x + 3, y - 1);
						g.drawLine(x + 1, y + 1, x + 3, y + 1);
						g.setColor(0xcc9500);
						g.drawLine(x + 4, y, x + 5, y);
					} else if (sp.muzzleFlash == 1)
					{
						g.setColor(0xcc9500);
						g.drawLine(x + 3, y - 1, x + 5, y - 1);
						g.drawLine(x + 4, y, x + 6, y);
						g.drawLine(x + 2, y + 1, x + 4, y + 1);
					}
					break;
				case 2:
					x = x + 4 + 4;
					y = y - 2 + 24;
					g.setClip(0, 0, screenWidth, screenHeight);
					if (sp.muzzleFlash == 4)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x, y + 1);
						g.setColor(0xcc6a00);
						g.drawLine(x - 1, y, x - 1, y + 1);
						g.drawLine(x, y, x, y + 1);
						g.drawLine(x + 1, y, x + 1, y + 1);
						g.drawLine(x - 2, y, x - 2, y + 1);
						g.drawLine(x + 2, y, x + 2, y + 1);
					} else if (sp.muzzleFlash == 3)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x, y + 1);
						g.setColor(0xcc6a00);
						g.drawLine(x - 1, y, x - 1, y + 1);
						g.drawLine(x + 1, y, x + 1, y + 1);
						g.drawLine(x - 2, y, x - 2, y + 1);
						g.drawLine(x + 2, y, x + 2, y + 1);
						g.setColor(0xcc9500);
						g.drawLine(x, y + 1, x, y + 2);
					} else if (sp.muzzleFlash == 2)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x, y + 2);
						g.setColor(0xcc6a00);
						g.drawLine(x - 1, y, x - 1, y + 2);
						g.drawLine(x + 1, y + 1, x + 1, y + 2);
						g.drawLine(x - 2, y, x - 2, y + 2);
						g.drawLine(x + 2, y + 1, x + 2, y + 2);
						g.setColor(0xcc9500);
						g.drawLine(x, y + 2, x, y + 3);
					} else if (sp.muzzleFlash == 1)
					{
						g.setColor(0xcc9500);
						g.drawLine(x - 1, y + 2, x - 1, y + 3);
						g.drawLine(x, y + 1, x, y + 6);
						g.drawLine(x + 1, y + 2, x + 1, y + 1);
						g.drawLine(x - 2, y + 1, x - 2, y + 3);
						g.drawLine(x + 2, y + 1, x + 2, y + 3);
					}
					break;
				case 3:
					x = x - 2;
					y = y + 24 - 5;
					g.setClip(0, 0, screenWidth, screenHeight);
					if (sp.muzzleFlash == 4)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x + 1, y);
						g.setColor(0xcc6a00);
						g.drawLine(x, y - 1, x + 1, y - 1);
						g.drawLine(x - 1, y, x, y);
						g.drawLine(x, y + 1, x + 1, y + 1);
						g.drawLine(x - 1, y - 2, x, y - 2);
						g.drawLine(x, y + 2, x + 1, y + 2);
					} else if (sp.muzzleFlash == 3)
					{
						g.setColor(0xffba00);
						g.drawLine(x, y, x + 1, y);
						g.setColor(0xcc6a00);
						g.drawLine(x - 1, y - 1, x, y - 1);
						g.drawLine(x - 1, y + 1, x, y + 1);
						g.drawLine(x - 1, y - 2, x, y - 2);
						g.drawLine(x - 1, y + 2, x, y + 2);
						g.setColor(0xcc9500);
						g.drawLine(x - 2, y, x - 1, y);
					} else if (sp.muzzleFlash == 2)
					{
						g.setColor(0xffba00);
						g.drawLine(x - 3, y, x, y);
						g.setColor(0xcc6a00);
						g.drawLine(x - 3, y - 1, x - 1, y - 1);
						g.drawLine(x - 3, y + 1, x - 1, y + 1);
						g.setColor(0xcc9500);
						g.drawLine(x - 5, y, x - 4, y);
					} else if (sp.muzzleFlash == 1)
					{
						g.setColor(0xcc9500);
						g.drawLine(x - 5, y - 1, x - 3, y - 1);
						g.drawLine(x - 6, y, x - 4, y);
						g.drawLine(x - 4, y + 1, x - 2, y + 1);
					}
					break;
				}
				sp.muzzleFlash--;
			}
		}
		for (MapObject sprite = explosions; sprite != null; sprite = sprite.next)
		{
			// A flame with a negative counter is still delayed and is not drawn yet.
			if (sprite.left < 0)
				continue;

			g.setClip(sprite.x - cameraX, sprite.y - cameraY, 32, 32);
			// The explosion image is a strip of 32-pixel frames, and the counter selects the
			// frame.
			g.drawImage(explosionImage, sprite.x - (sprite.left << 5) - cameraX, sprite.y - 8
					- cameraY, Graphics.TOP | Graphics.LEFT);
		}
		if (shakeOffset != 0)
			g.translate(0, -shakeOffset);
		g.translate(0, -topBar.getHeight());
		g.setClip(0, 0, 1000, 1000);
		g.drawImage(topBar, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bottomBar, 0, StateCanvas.screenHeight - bottomBar.getHeight(), Graphics.TOP
				| Graphics.LEFT);
		g.setClip(25, 4, 5, 10);
		// Each digit is shown by shifting the strip left by 5 pixels per digit value behind a
		// 5-pixel clip. For ammo 47, the tens digit draws the strip at 110 - 20 = 90.
		g.drawImage(digitFont, 25 - (5 * (grenades / 10)), 4, Graphics.TOP | Graphics.LEFT);
		g.setClip(32, 4, 5, 10);
		g.drawImage(digitFont, 32 - (5 * (grenades % 10)), 4, Graphics.TOP | Graphics.LEFT);
		g.setClip(110, 4, 5, 10);
		g.drawImage(digitFont, 110 - (5 * (powerupCount / 10)), 4, Graphics.TOP | Graphics.LEFT);
		g.setClip(117, 4, 5, 10);
		g.drawImage(digitFont, 117 - (5 * (powerupCount % 10)), 4, Graphics.TOP | Graphics.LEFT);
		int yy = StateCanvas.screenHeight - 16 + 3;
		g.setClip(25, yy, 5, 10);
		g.drawImage(digitFont, 25 - (5 * (player.health / 10)), yy, Graphics.TOP | Graphics.LEFT);
		g.setClip(32, yy, 5, 10);
		g.drawImage(digitFont, 32 - (5 * (player.health % 10)), yy, Graphics.TOP | Graphics.LEFT);
		g.setClip(67, yy, 5, 10);
		g.drawImage(digitFont, 67 - (5 * (player.armour / 10)), yy, Graphics.TOP | Graphics.LEFT);
		g.setClip(74, yy, 5, 10);
		g.drawImage(digitFont, 74 - (5 * (player.armour % 10)), yy, Graphics.TOP | Graphics.LEFT);
		g.setClip(110, yy, 5, 10);
		g.drawImage(digitFont, 110 - (5 * (ammo / 10)), yy, Graphics.TOP | Graphics.LEFT);
		g.setClip(117, yy, 5, 10);
		g.drawImage(digitFont, 117 - (5 * (ammo % 10)), yy, Graphics.TOP | Graphics.LEFT);
		// The map takes priority over a dialog, and a dialog over the end screens and the menu.
		if (showingMap)
			drawMap(g);
		else if (dialogLines != null)
			drawDialog(g);
		else
		{
			if (gameState != GAME_RUNNING)
			{
				// At game end or game over, paint opens the matching story page as a dialog.
				// Closing it then runs the cleanup in keyPressed.
				if (gameState == GAME_ENDED)
					showDialog(storyPages[0]);
				else if (gameState == GAME_OVER)
					showDialog(storyPages[1]);
				return;
			}
			if (inMenu)
			{
				drawMenu(g);
				return;
			}
		}
	}

	private static void spawnShot(int x, int y, int range, boolean enemyShot)
	{
		MapObject shot;
		// The non-enemy form is the expanding area shot: radius 4, growth 48, range stored in
		// right. The other form is a delayed strike of range damage aimed at where the player
		// stands now.
		if (!enemyShot)
			shot = new MapObject(220, x, y, 4, 32 + 16, range, 0);
		else shot = new MapObject(221, x, y, 48, range, player.posX, player.posY);
		if (mapObjects == null)
			mapObjects = shot;
		else shot.link(mapObjects, false);
	}

	@Override
	public final void playerUpdate(Player player, String event, Object eventData)
	{
	}

	private static void playSound(int clipIndex)
	{
		// Does nothing while sound effects are switched off in the pause menu.
		if (!GameScreen.soundEffectsOn)
			return;
		sounds[clipIndex].play();
	}

	private static void drawMenu(Graphics g)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		BitmapFont font = GameScreen.font;
		// The box is five line heights tall and sized to the title label. The highlight bar sits
		// two lines below the title, offset by menuIndex rows.
		int lineHeight = (font.lineHeight + 3);
		int height = lineHeight * 5;
		int yy = (screenHeight >> 1) - (height >> 1);
		int xx = screenWidth >> 1;
		int width = font.measureText(menuLabels[0]) + 10;
		g.setColor(0);
		g.fillRect(xx - (width >> 1), yy - (lineHeight >> 1), width, height + (lineHeight >> 1));
		g.setColor(0x999999);
		g.drawRect(xx - (width >> 1) + 1, yy - (lineHeight >> 1) + 1, width - 3, height
				+ (lineHeight >> 1) - 3);
		g.setColor(0x990000);
		g.fillRect(xx - (width >> 1) + 4, yy + lineHeight * 2
				+ (menuIndex * lineHeight) - 12 + (lineHeight >> 1), width - 7, lineHeight);
		font.drawText(g, xx, yy, menuLabels[0], 19);
		yy += 2 * lineHeight;
		font.drawText(g, xx, yy, menuLabels[1], 19);
		yy += lineHeight;
		// The sound row's label depends on the current sound setting.
		if (!GameScreen.soundEffectsOn)
			font.drawText(g, xx, yy, menuLabels[2], 19);
		else font.drawText(g, xx, yy, menuLabels[3], 19);
		yy += lineHeight;
		font.drawText(g, xx, yy, menuLabels[4], 19);
		// Softkey labels are drawn on a black strip along the bottom edge of the screen.
		yy = screenHeight - lineHeight;
		g.setColor(0);
		g.setClip(0, 0, 1000, 1000);
		g.fillRect(0, yy - 2, screenWidth, lineHeight + 2);
		font.drawText(g, 0, yy, menuLabels[5], 17);
		font.drawText(g, screenWidth, yy, menuLabels[6], 18);
	}

	private static void showDialog(char[][] txt)
	{
		// Scroll resets to the top, and movement stops so the player stays still while the dialog
		// is open.
		dialogLines = txt;
		dialogScroll = 0;
		moveDX = 0;
		moveDY = 0;
	}

	private static void drawDialog(Graphics g)
	{
		if (dialogLines == null)
			return;
		g.setClip(0, 0, screenWidth, screenHeight);
		BitmapFont font = GameScreen.font;
		int lineHeight = (font.lineHeight + 3);
		// The visible row count drops two lines for margins and is capped at the dialog's length.
		// keyPressed limits scrolling with the same calculation.
		int drawLines = (screenHeight - lineHeight * 2) / lineHeight;
		if (drawLines > dialogLines.length)
			drawLines = dialogLines.length;
		int offsetY = (screenHeight - (lineHeight * drawLines)) / 2;
		int xx = screenWidth >> 1;
		int width = screenWidth - 12;
		g.setColor(0);
		g.fillRect(xx - (width >> 1), offsetY - (lineHeight >> 1), width, lineHeight * drawLines
				+ (lineHeight >> 1));
		g.setColor(0x999999);
		g.drawRect(xx - (width >> 1) + 1, offsetY - (lineHeight >> 1) + 1, width - 3, lineHeight
				* drawLines + (lineHeight >> 1) - 3);
		for (int i = dialogScroll; i < dialogScroll + drawLines; i++)
		{
			if (i >= dialogLines.length)
				break;
			font.drawText(g, xx, offsetY, dialogLines[i], 19);
			offsetY += lineHeight;
		}
		// blinking scroll arrows
		g.setColor(0x00ff00);
		g.setClip(0, 0, screenWidth, screenHeight);
		int yy;
		// The up arrow shows only when scrolled down, and the down arrow only while lines remain
		// below. Both bob with totalElapsed.
		if (dialogScroll > 0)
		{
			yy = 4 - ((StateCanvas.totalElapsed & 255) >> 6);
			g.fillTriangle(xx, yy, xx - 5, yy + 5, xx + 4, yy + 5);
		}
		if (dialogScroll + drawLines < dialogLines.length)
		{
			yy = 10;
			yy += (StateCanvas.totalElapsed & 255) >> 6;
			g.fillTriangle(xx, yy + 4, xx - 4, yy, xx + 4, yy);
		}
	}

	/**
	 * Makes sure "levels" has exactly one record per level id, so record i + 1 lines up with
	 * levelIds[i]. A store with the wrong count is deleted and rebuilt with 1-byte placeholders,
	 * which loadLevelChanges reads as no changes. Returns false on other errors, which activate
	 * ignores.
	 */
	private static boolean ensureLevelStore()
	{
		RecordStore rs = null;
		boolean freshStore = false;
		try
		{
			rs = CalraRel.openRecordStore("levels", false, "o");
			if (rs.getNumRecords() != levelIds.length)
			{
				rs.closeRecordStore();
				rs = null;
				CalraRel.deleteRecordStore("levels", "o");
				throw new RecordStoreNotFoundException();
			}
			rs.closeRecordStore();
		} catch (RecordStoreNotFoundException exc)
		{
			freshStore = true;
		} 
		catch (Exception exc)
		{
			try
			{
				if (rs != null)
				 	rs.closeRecordStore();
			} catch (Exception ex2)
			{
			}
			return false;
		}
		if (freshStore == true)
			try
			{
				// one placeholder record per level
				rs = CalraRel.openRecordStore("levels", true, "o");
				byte[] empty = " ".getBytes();
				for (int i = 0; i < levelIds.length; i++)
					rs.addRecord(empty, 0, 1);
				rs.closeRecordStore();
			} catch (Exception exc)
			{
				try
				{
					if (rs != null)
						rs.closeRecordStore();
				} catch (Exception ex2)
				{
				}
				return false;
			}
		return true;
	}

	/**
	 * Starts a flame in cell (x, y) and in each in-grid neighbour that is open or breakable; the
	 * neighbours act two updates later. For example, explode(5, 7) adds flames at (5,7), (4,7),
	 * (6,7), (5,6) and (5,8). It also plays the blast sound and adds 2 pixels of shake.
	 */
	private void explode(int x, int y)
	{
		playSound(2);
		MapObject flame = new MapObject(x, y, null);
		flame.left = 0;
		if (explosions == null)
			explosions = flame;
		else flame.link(explosions, true);
		// x is stepped through x-1, x+1 and back to x, and y through y-1 and y+1, so each bound
		// check covers the 0..15 grid.
		if (--x >= 0 && (!solidTiles[x][y] || (solidTiles[x][y] && breakableTiles[x][y])))
		{
			flame = new MapObject(x, y, null);
			flame.left = -2;
			flame.link(explosions, true);
		}
		x += 2;
		if (x < 16 && (!solidTiles[x][y] || (solidTiles[x][y] && breakableTiles[x][y])))
		{
			flame = new MapObject(x, y, null);
			flame.left = -2;
			flame.link(explosions, true);
		}
		x--;
		if (--y >= 0 && (!solidTiles[x][y] || (solidTiles[x][y] && breakableTiles[x][y])))
		{
			flame = new MapObject(x, y, null);
			flame.left = -2;
			flame.link(explosions, true);
		}
		y += 2;
		if (y < 16 && (!solidTiles[x][y] || (solidTiles[x][y] && breakableTiles[x][y])))
		{
			flame = new MapObject(x, y, null);
			flame.left = -2;
			flame.link(explosions, true);
		}
		shakeOffset += 2;
	}

	/**
	 * Splits the segment at its midpoint and fails if the midpoint's cell is solid, then checks
	 * both halves recursively. It stops once both offsets are under 8 pixels. For (40,40) to
	 * (140,40), the first midpoint is (90,40) in cell (2,1).
	 */
	private final boolean hasLineOfSight(int fromX, int fromY, int toX, int toY)
	{
		int dy, dx = toX - fromX;
		if (dx < 0)
			dx = -dx;
		dy = toY - fromY;
		if (dy < 0)
			dy = -dy;
		if (dx < 8 && dy < 8)
			return true;
		dx = fromX + ((toX - fromX) >> 1);
		dy = fromY + ((toY - fromY) >> 1);
		if (solidTiles[dx >> 5][dy >> 5])
			return false;
		if (!hasLineOfSight(fromX, fromY, dx, dy))
			return false;
		return hasLineOfSight(dx, dy, toX, toY);
	}

	private final boolean canSee(Sprite from, Sprite to)
	{
		// Both actors must have been on screen at the last paint.
		if (!to.onScreen || !from.onScreen)
			return false;
		// The target must lie strictly ahead along the facing direction, and an unknown direction
		// fails.
		switch (from.direction)
		{
		case 0:
			if (to.posY - from.posY >= 0)
				return false;
			break;
		case 1:
			if (to.posX - from.posX <= 0)
				return false;
			break;
		case 2:
			if (to.posY - from.posY <= 0)
				return false;
			break;
		case 3:
			if (to.posX - from.posX >= 0)
				return false;
			break;
		default:
			return false;
		}
		boolean l = hasLineOfSight(from.posX, from.posY - 14, to.posX, to.posY - 14);
		return l | hasLineOfSight(from.posX, from.posY, to.posX, to.posY);
	}

	/**
	 * Searches from prev, or from the enemy after it when skip is set, for the first spawned,
	 * on-screen enemy the player can see. The search starts at the head when that position is
	 * null, but it never wraps back over enemies before the starting point.
	 */
	private void chooseTarget(Sprite prev, boolean skip)
	{
		Sprite sp;
		if (skip)
			sp = prev.next;
		else sp = prev;
		if (sp == null)
			sp = enemies;
		for (; sp != null; sp = sp.next)
			if (sp.spawned && sp.onScreen && canSee(player, sp))
			{
				target = sp;
				return;
			}
		target = null;
	}

	private static void killPlayer()
	{
		// The player restarts at the last door entered with full health, no armour and 15 ammo,
		// and loses one life.
		player.posX = respawnX;
		player.posY = respawnY;
		player.health = 99;
		player.armour = 0;
		ammo = 15;
		lives--;
		if (lives < 0)
		{
			gameState = GAME_OVER;
		}
	}

	private void damageActor(Sprite actor, int damage)
	{
		// Armour takes damage first, and any excess comes off health. For example, armour 5 hit
		// for 8 leaves armour 0 and health down by 3.
		if(actor.armour > 0)
		{
			actor.armour -= damage;
			if(actor.armour < 0)
			{
				actor.health += actor.armour;
				actor.armour = 0;
			}
		}
		else
		{
			actor.health -= damage;
		}
		// A blink already running is not restarted.
		if(actor.blinkTimer == 0)
			actor.blinkTimer = 16;
		// A type 3 actor answers every hit with a strike aimed at the player, and its death ends
		// the game.
		if (actor.type == 3)
		{
			spawnShot(actor.posX, actor.posY, actor.power, true);
			if (actor.health <= 0)
				gameState = GAME_ENDED;
		}
		// Each hit delays a non-player actor's next shot by 15 updates.
		if (player != actor)
			actor.reloadTimer += 15;
	}

	/**
	 * Loads /<tileId>.png once and caches it keyed by tile id. The early return needs a non-null
	 * image, so a failed load adds another null entry and is tried again on the next call.
	 */
	private void ensureTileImage(int tileId)
	{
		if (getTileImage(tileId) != null)
			return;
		Image sourceImage = null;
		try
		{
			sourceImage = CalraRel.createImage("/" + tileId + ".png", "o");
		} catch (Exception cause)
		{
		}
		MapObject sprite = new MapObject(0, 0, sourceImage);
		sprite.left = tileId;
		sprite.top = 0;
		if (imageCache == null)
			imageCache = sprite;
		else sprite.link(imageCache, false);
	}

	private Image getTileImage(int tileId)
	{
		// Tile id 63 is the floor image, which destroyed walls use.
		if (tileId == 63)
			return floorImage;
		for (MapObject iter = imageCache; iter != null; iter = iter.next)
			if (iter.left == tileId)
				return iter.image;
		return null;
	}

	/**
	 * Shows the loading message and sets the map marker for the new level. It then saves and
	 * flushes the outgoing level, unless currentLevel is negative, and loads the new level's
	 * stored changes. Next it reads /<id>.l and builds the grid and object lists, and finally
	 * replays the stored changes before marking the level ready.
	 */
	private void loadLevel(int levelID) throws Exception
	{
		StateCanvas.pauseSuppressed = true;
		GMidlet.canvas.drawMessage("Loading...");
		switch (levelID)
		{
		case 1:
			flashX = 23;
			flashY = 28;
			break;
		case 2:
			flashX = 56;
			flashY = 56;
			break;
		case 3:
			flashX = 80;
			flashY = 65;
			break;
		case 5:
			flashX = 89;
			flashY = 55;
			break;
		case 8:
			flashX = 42;
			flashY = 37;
			break;
		case 12:
			flashX = 78;
			flashY = 7;
			break;
		case 33:
			flashX = 25;
			flashY = 53;
			break;
		case 34:
			flashX = 44;
			flashY = 55;
			break;
		case 35:
			flashX = 63;
			flashY = 68;
			break;
		case 36:
			flashX = 89;
			flashY = 71;
			break;
		case 37:
			flashX = 104;
			flashY = 71;
			break;
		case 40:
			flashX = 45;
			flashY = 58;
			break;
		case 41:
			flashX = 62;
			flashY = 40;
			break;
		case 42:
			flashX = 84;
			flashY = 59;
			break;
		case 44:
			flashX = 75;
			flashY = 28;
			break;
		case 66:
			flashX = 44;
			flashY = 68;
			break;
		case 68:
			flashX = 88;
			flashY = 89;
			break;
		case 72:
			flashX = 39;
			flashY = 84;
			break;
		case 73:
			flashX = 60;
			flashY = 80;
			break;
		case 75:
			flashX = 54;
			flashY = 45;
			break;
		case 76:
			flashX = 83;
			flashY = 53;
			break;
		case 107:
			flashX = 35;
			flashY = 71;
			break;
		case 108:
			flashX = 69;
			flashY = 77;
			break;
		case 140:
			flashX = 76;
			flashY = 101;
			break;
		default:
			flashX = -1;
			flashY = -1;
			break;
		}
		if (currentLevel >= 0)
			saveLevel(currentLevel, levelChanges);
		if (levelChanges != null)
			levelChanges.clearList();
		levelChanges = null;
		if (currentLevel >= 0)
			flushChanges();
		currentLevel = levelID;
		// The incoming level's changes are loaded before its file is parsed, so the replay below
		// can apply them.
		levelChanges = loadLevelChanges(currentLevel);
		levelReady = false;
		InputStream sourceImage = CalraRel.getResourceAsStream(GMidlet.canvas.getClass(),
				"/" + levelID + ".l", "o");
		DataInputStream stream = new DataInputStream(sourceImage);
		// The count byte is read as unsigned, so 0xC8 means 200 tiles to preload.
		byte[] imageIds = new byte[stream.readByte() & 255];
		for (int i = 0; i < imageIds.length; i++)
			imageIds[i] = stream.readByte();
		for (int i = 0; i < imageIds.length; i++)
		{
			byte tile = imageIds[i];
			if (tile != 0)
				ensureTileImage(tile);
		}
		// Two bytes in the level file that this code skips.
		stream.readByte();
		stream.readByte();
		tileImages = new Image[16][16];
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 16; j++)
			{
				byte tile = stream.readByte();
				// Tile bytes are stored row by row, so i is y and j is x in the [x][y] array.
				tileImages[j][i] = getTileImage(tile);
			}
		// one bit per tile, two bytes per row
		solidTiles = new boolean[16][16];
		for (int i = 0; i < 16; i++)
		{
			// Within each byte, getBit takes the most significant bit as column 0; a byte of
			// binary 10100000 marks columns 0 and 2 of the row's half.
			byte data = stream.readByte();
			for (int j = 0; j < 8; j++)
				solidTiles[j][i] = getBit(data, j);
			data = stream.readByte();
			for (int j = 0; j < 8; j++)
				solidTiles[j + 8][i] = getBit(data, j);
		}
		breakableTiles = new boolean[16][16];
		for (int i = 0; i < 16; i++)
		{
			byte data = stream.readByte();
			for (int j = 0; j < 8; j++)
				breakableTiles[j][i] = getBit(data, j);
			data = stream.readByte();
			for (int j = 0; j < 8; j++)
				breakableTiles[j + 8][i] = getBit(data, j);
		}
		MapObject sp;
		if (mapObjects != null)
			mapObjects.clearList();
		mapObjects = null;
		if (enemies != null)
			enemies.unlinkAll();
		enemies = null;
		// Objects are sorted by type. Enemies get a Sprite and frames chosen by type; doors,
		// switches and pickups go to mapObjects.
		int numObjects = stream.readShort();
		for (int i = 0; i < numObjects; i++)
		{
			sp = new MapObject(stream);
			if (sp.type == 0)
			{
				if (mapObjects == null)
					mapObjects = sp;
				else sp.link(mapObjects, true);
			} else if (sp.type >= 1 && sp.type < 65)
			{
				if (enemies == null)
				{
					enemies = new Sprite(sp);
					enemies.frames = enemyFrames[enemies.type-1];
					enemies.spawned = true;
				} else
				{
					Sprite e = new Sprite(sp);
					e.linkAfter(enemies, true);
					e.frames = enemyFrames[e.type-1];
					e.spawned = true;
				}
			} else if (sp.type >= 65 && sp.type < 129)
			{
				if (mapObjects == null)
					mapObjects = sp;
				else sp.link(mapObjects, true);
			} else
			{
				if (mapObjects == null)
					mapObjects = sp;
				else sp.link(mapObjects, true);
				// Pickup types 129–133 take images 0–4.
				sp.image = pickupImages[sp.type - 129];
			}
		}
		stream.close();
		// replay the changes stored for this level
		MapObject nextSprite;
		for (MapObject sprite = levelChanges; sprite != null; sprite = sprite.next)
		{
			// A type 128 change removes every map object in that cell.
			if (sprite.type == 128)
			{
				for (sp = mapObjects; sp != null; sp = nextSprite)
				{
					nextSprite = sp.next;
					if (sp.x >> 5 == sprite.x && sp.y >> 5 == sprite.y)
					{
						// The head variable is moved before unlinking so that the list keeps a
						// valid head.
						if (sp == mapObjects)
							mapObjects = mapObjects.next;
						sp.unlink();
					}
				}
			} else if (sprite.type == 64)
			{
				// Damage is replayed against enemies whose loaded position matches the recorded
				// cell. It goes through damageActor, so its side effects, including type 3
				// retaliation, also happen here during loading.
				for (Sprite spr = enemies; spr != null; spr = spr.next)
				{
					if (spr.posX >> 5 == sprite.x && spr.posY >> 5 == sprite.y)
						damageActor(spr, sprite.left);
				}
			} else if (sprite.type == 0)
			{
				// A replaced tile is loaded on demand and becomes passable.
				ensureTileImage(sprite.left);
				tileImages[sprite.x][sprite.y] = getTileImage(sprite.left);
				solidTiles[sprite.x][sprite.y] = false;
				breakableTiles[sprite.x][sprite.y] = false;
			}
		}
		// Set only after the replay, so update and paint never see a half-built level.
		levelReady = true;
	}

	/**
	 * Records a change for the current level in levelChanges, or for another level in
	 * pendingChanges with the level id kept in top. A record with the same type and cell, and for
	 * pending ones the same level, is updated instead: damage (64) adds up and other types
	 * overwrite. For example, two 4-point hits on one enemy leave a single record of 8.
	 */
	private static void storeChange(int eventCode, int level, int x, int y, int value)
	{
		if (level == currentLevel)
		{
			MapObject sprite = levelChanges;
			while (sprite != null)
			{
				if (sprite.type == eventCode && sprite.x == x && sprite.y == y)
				{
					if (eventCode == 64)
						sprite.left += value;
					else sprite.left = value;
					return;
				}
				sprite = sprite.next;
			}
			sprite = new MapObject(eventCode, x, y, value, level, 0, 0);
			if (levelChanges == null)
				levelChanges = sprite;
			else sprite.link(levelChanges, true);
		} else
		{
			MapObject sprite = pendingChanges;
			while (sprite != null)
			{
				if (sprite.type == eventCode && sprite.top == level && sprite.x == x
						&& sprite.y == y)
				{
					if (eventCode == 64)
						sprite.left += value;
					else sprite.left = value;
					return;
				}
				sprite = sprite.next;
			}
			sprite = new MapObject(eventCode, x, y, value, level, 0, 0);
			if (pendingChanges == null)
				pendingChanges = sprite;
			else sprite.link(pendingChanges, true);
		}
	}

	/**
	 * For each level with pending changes, this gathers all its entries behind the first one,
	 * reloads that level's stored list into levelChanges and merges the entries in. It passes
	 * currentLevel so storeChange always targets levelChanges, then saves and clears the entries.
	 * levelChanges ends up holding the last flushed level's list, so callers must save the current
	 * level first and reset or replace levelChanges afterwards.
	 */
	private void flushChanges()
	{
		if (pendingChanges == null)
			return;
		while (pendingChanges != null)
		{
			MapObject sprite = pendingChanges;
			pendingChanges = pendingChanges.next;
			sprite.unlink();
			MapObject iter = pendingChanges;
			while (iter != null)
			{
				MapObject next = iter.next;
				if (iter.top == sprite.top)
				{
					if (iter == pendingChanges)
						pendingChanges = next;
					iter.unlink();
					iter.link(sprite, true);
				}
				iter = next;
			}
			if (levelChanges != null)
				levelChanges.clearList();
			levelChanges = loadLevelChanges(sprite.top);
			iter = sprite;
			while (iter != null)
			{
				storeChange(iter.type, currentLevel, iter.x, iter.y, iter.left);
				iter = iter.next;
			}
			saveLevel(sprite.top, levelChanges);
			sprite.clearList();
		}
	}

	/**
	 * Writes the change list into the record for levelID. An empty list writes one byte, which
	 * loadLevelChanges reads as no changes. Errors are ignored, and a level id with no record is
	 * skipped.
	 */
	private static void saveLevel(int levelID, MapObject objects)
	{
		RecordStore rs = null;
		int size = 0;
		if(objects != null)
			size = objects.size();
		byte[] data = null;
		if (size > 0)
		{
			// two bytes per change: type with value, then packed cell x/y
			int index = 0;
			data = new byte[size * 2];
			MapObject sprite = objects;
			while (sprite != null)
			{
				// The type codes 0, 64 and 128 sit in the top two bits, and the value keeps only
				// its low six bits, 0–63. The second byte packs the cell as x in the high nibble
				// and y in the low one, each 0–15.
				data[index] = (byte) (sprite.type | (sprite.left & 63));
				index++;
				data[index] = (byte) (((sprite.x & 15) << 4) | (sprite.y & 15));
				index++;
				sprite = sprite.next;
			}
		}
		try
		{
			rs = CalraRel.openRecordStore("levels", false, "o");
			// Searches from the end, as loadLevelChanges does, so both pick the same record for a
			// given id.
			for (int i = levelIds.length - 1; i >= 0; i--)
			{
				if (levelIds[i] != levelID)
					continue;
				if (data == null)
					rs.setRecord(i + 1, "0".getBytes(), 0, 1);
				else rs.setRecord(i + 1, data, 0, data.length);
				break;
			}
		} catch (Exception exc)
		{
		}
		if (rs != null)
		{
			try
			{
				rs.closeRecordStore();
			} catch (Exception exc)
			{
			}
		}
	}

	/**
	 * Returns the stored change list for levelID, or null if the record is the placeholder or
	 * cannot be read. Each two-byte pair written by saveLevel becomes one entry in the list.
	 */
	private static MapObject loadLevelChanges(int levelID)
	{
		RecordStore rs = null;
		MapObject objects = null;
		byte[] data = null;
		try
		{
			rs = CalraRel.openRecordStore("levels", false, "o");
			for (int i = levelIds.length - 1; i >= 0; i--)
			{
				if (levelIds[i] != levelID)
					continue;
				int size = rs.getRecordSize(i + 1);
				if (size > 1)
				{
					data = new byte[size];
					rs.getRecord(i + 1, data, 0);
				}
				break;
			}
		} catch (Exception exc)
		{
		}
		if (rs != null)
		{
			try
			{
				rs.closeRecordStore();
			} catch (Exception exc)
			{
			}
		}
		if (data != null)
			for (int i = 0; i < data.length; i += 2)
			{
				MapObject sprite = new MapObject(data[i], data[i + 1], levelID);
				if (objects == null)
					objects = sprite;
				else sprite.link(objects, true);
			}
		return objects;
	}

	/**
	 * Bit 0 is the most significant bit of the byte.
	 */
	private static boolean getBit(byte data, int bit)
	{
		if ((data & (1 << (7 - bit))) != 0)
			return true;
		return false;
	}

	/**
	 * Replaces "Game" with a single record holding hintFlags, difficulty, position, health,
	 * armour, ammo, grenades, powerups, lives and level. Errors are ignored. loadGame reads the
	 * fields back in this exact order.
	 */
	private static void saveGame()
	{
		RecordStore rs = null;
		try
		{
			try
			{
				CalraRel.deleteRecordStore("Game", "o");
			} catch (Exception e)
			{
			}
			rs = CalraRel.openRecordStore("Game", true, "o");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(hintFlags);
			dos.writeByte(difficulty);
			dos.writeInt(player.posX);
			dos.writeInt(player.posY);
			dos.writeShort(player.health);
			dos.writeShort(player.armour);
			dos.writeShort(ammo);
			dos.writeShort(grenades);
			dos.writeShort(powerupCount);
			dos.writeShort(lives);
			dos.writeShort(currentLevel);
			byte[] data = baos.toByteArray();
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e)
		{
		}
		try
		{
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception exc)
		{
		}
	}

	/**
	 * Reads the fields in saveGame's order. currentLevel is set to -1 first so that loadLevel
	 * skips saving an outgoing level. Any failure closes the store and rethrows, and activate then
	 * returns false.
	 */
	private void loadGame() throws Exception
	{
		RecordStore rs = null;
		try
		{
			rs = CalraRel.openRecordStore("Game", false, "o");
			byte[] data = new byte[rs.getRecordSize(1)];
			rs.getRecord(1, data, 0);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			hintFlags = dis.readInt();
			difficulty = dis.readByte();
			player.posX = dis.readInt();
			player.posY = dis.readInt();
			player.health = dis.readShort();
			player.armour = dis.readShort();
			ammo = dis.readShort();
			grenades = dis.readShort();
			powerupCount = dis.readShort();
			lives = dis.readShort();
			rs.closeRecordStore();
			rs = null;
			currentLevel = -1;
			// The level is read from the in-memory copy, so it can still be read after the store
			// has been closed.
			int level = dis.readShort();
			loadLevel(level);
		} catch (Exception exc)
		{
			if (rs != null)
				rs.closeRecordStore();
			throw exc;
		}
		try
		{
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception exc)
		{
		}
	}

	/**
	 * Removes both stores, and a store that is missing is ignored.
	 */
	public static void deleteSaves()
	{
		try
		{
			CalraRel.deleteRecordStore("Game", "o");
		} catch (Exception exc)
		{
		}
		try
		{
			CalraRel.deleteRecordStore("levels", "o");
		} catch (Exception exc)
		{
		}
	}

	/**
	 * True only if both "Game" and "levels" can be opened.
	 */
	public static boolean hasSaves()
	{
		try
		{
			RecordStore rs = CalraRel.openRecordStore("Game", false, "o");
			rs.closeRecordStore();
			rs = CalraRel.openRecordStore("levels", false, "o");
			rs.closeRecordStore();
		} catch (Exception exc)
		{
			return false;
		}
		return true;
	}

	/**
	 * Repeats the static initializer's assignments.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("o");
		soundPaths = new String[] { "/0.amr", "/1.amr", "/2.amr", "/3.amr" };
		hintFlags = 255;
	}

	/**
	 * Puts every static field back to its zero default. hintFlags becomes 0 here, not the 255 that
	 * the static initializer and staticClinitSuperClone assign.
	 */
	public static void staticSuperCleaningRoutine()
	{
		hasSavedGame = false;
		difficulty = 0;
		cameraX = 0;
		cameraY = 0;
		moveDX = 0;
		moveDY = 0;
		player = null;
		enemies = null;
		target = null;
		targetIcon = null;
		spottedIcon = null;
		enemyFrames = null;
		digitFont = null;
		topBar = null;
		bottomBar = null;
		mapObjects = null;
		explosions = null;
		screenWidth = 0;
		screenHeight = 0;
		targetVisible = false;
		firing = false;
		levelReady = false;
		powerupCount = 0;
		ammo = 0;
		grenades = 0;
		respawnX = 0;
		respawnY = 0;
		lives = 0;
		currentLevel = 0;
		imageCache = null;
		levelChanges = null;
		pendingChanges = null;
		levelIds = null;
		menuIndex = 0;
		sounds = null;
		gameState = 0;
		showingMap = false;
		mapImage = null;
		mapNumber = 0;
		flashX = 0;
		flashY = 0;
		hintFlags = 0;
		menuLabels = null;
		messages = null;
		storyPages = null;
		dialogLines = null;
		dialogScroll = 0;
		lastHeading = 0;
		shakeOffset = 0;
	}
}
