/*
 * Runs the main menu. activate loads the menu definition, its font, the background images and the
 * sound, music and vibration preferences, then starts music. keyPressed feeds keys to the menu and
 * acts on the result code it reports, while update and paint drive key repeat, focus animation, a
 * rising fire effect and the menu itself. While StateCanvas.splashEnabled is not negative,
 * keyPressed and update only step through splash images /spN.png with N counting up, and paint
 * draws nothing. The first image that fails to load ends the splash by setting it to -1.
 * deactivate saves the preferences, stops music and copies wrapped menu texts into the game's
 * static arrays before dropping the menu.
 */
package unnamed;

import com.garmevo.terrix.Application.GMidlet;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

public final class GameScreen extends GameState implements PlayerListener
{
   public static CovertOpsMidlet midlet = null;
   public StateCanvas stage = null;
   public MenuLoader menu = null;
   public int frameTimer;
   /**
    * Milliseconds each splash image stays up before update moves to the next.
    */
   public int frameDelay = 5000;
   public static BitmapFont font;
   public static boolean musicOn;
   public static boolean soundEffectsOn;
   public static boolean vibrationOn;
   /**
    * The current music player; playerUpdate compares against it to tell it apart from a player
    * that has already been replaced.
    */
   private Player musicPlayer;
      
   public GameScreen(CovertOpsMidlet mid)
   {
      this.midlet = mid;
      stage = GMidlet.canvas;
   }

   /**
    * Music loops by recreation: startMusic plays once, and when a player stops or ends it is
    * closed here and, if it is still the current one, replaced by a fresh player. Turning music
    * off stops the player, this runs, and startMusic returns at once because musicOn is false.
    */
   public final void playerUpdate(Player player, String event, Object eventData)
   {
      if(event == PlayerListener.STOPPED || event == PlayerListener.STOPPED_AT_TIME || event == PlayerListener.END_OF_MEDIA)
      {
         player.removePlayerListener(this);
         player.close();
         if(player != musicPlayer) return;
         musicPlayer = null;
         startMusic();
      }
   }
   private void startMusic()
   {
      if(!musicOn) return;
      // Any failure to load or start the MIDI resource is ignored, leaving no music playing.
      try {
         InputStream in = CalraRel.getResourceAsStream(GMidlet.canvas.getClass(),"/0.mid", "r");
         this.musicPlayer = Manager.createPlayer(in, "audio/midi");
         this.musicPlayer.realize();
         this.musicPlayer.prefetch();
         // One play per player; the looping comes from playerUpdate.
         this.musicPlayer.setLoopCount(1);
         this.musicPlayer.addPlayerListener(this);
         this.musicPlayer.start();
      }
      catch(Exception e) {}
   }

   public final boolean init()
   {
      return true;
   }

   public final boolean activate()
   {
      repeatKey = 0;
      font = null;
      menu = null;
      System.gc();
      menu = new MenuLoader();
      menu.load("/covertops.mmf");
      menu.loaded = false;
      font = menu.getFont(0);
      menu.selectMenuByIndex(0);
      menu.scrollable = true;
      // Item 38 is shown and focusable only when saves exist.
      menu.findItem(38).focusable = CovertOpsGame.hasSaves();
      menu.findItem(38).setVisible(CovertOpsGame.hasSaves());
      try {
         bgTile = CalraRel.createImage("/mm.png", "r");
         groundImage = CalraRel.createImage("/mm1.png", "r");
         signImage = CalraRel.createImage("/mm2.png", "r");
         lowerSignImage = CalraRel.createImage("/mm3.png", "r");
         leftImage = CalraRel.createImage("/mm4.png", "r");
         cornerImage = CalraRel.createImage("/mm5.png", "r");
      }
      catch(Exception e) {}

      try {
         RecordStore p;
         // Preferences are record 1 of the "prefs" store, one byte each for sound effects, music
         // and vibration, with nonzero meaning on. If reading fails, all three default to on and a
         // new record is added, which becomes record 1 in a fresh store.
         byte[] prefs = (p = CalraRel.openRecordStore("prefs", false, "r")).getRecord(1); p.closeRecordStore();
         soundEffectsOn = prefs[0] != 0;
         musicOn = prefs[1] != 0;
         vibrationOn = prefs[2] != 0;
      }
      catch (Exception e)
      {
         soundEffectsOn = true;
         vibrationOn = true;
         musicOn = true;
         savePrefs(true);
      }
      // Each toggle item gets 0 when its setting is on and 1 when it is off; keyPressed keeps this
      // in step after every toggle.
      menu.findItem(30).setAttribute(33554433, soundEffectsOn ? 0 : 1);
      menu.findItem(31).setAttribute(33554433, musicOn ? 0 : 1);
      menu.findItem(32).setAttribute(33554433, vibrationOn ? 0 : 1);
      startMusic();
      return true;
   }

   private static void savePrefs(boolean add)
   {
      try {
         RecordStore p = CalraRel.openRecordStore("prefs", true, "r");
         byte[] prefs = new byte[3];
         prefs[0] = (byte)(soundEffectsOn ? 1 : 0);
         prefs[1] = (byte)(musicOn ? 1 : 0);
         prefs[2] = (byte)(vibrationOn ? 1 : 0);
         // add is true only after a failed read; otherwise record 1 is overwritten. All failures
         // are ignored, so settings can go unsaved without notice.
         if (add)
            p.addRecord(prefs, 0, prefs.length);
         else p.setRecord(1, prefs, 0, prefs.length);
         p.closeRecordStore();
         return;
      }
      catch (Exception e) {}
   }

   public final void deactivate()
   {
      repeatKey = 0;
      savePrefs(false);
      // The listener is removed before closing so playerUpdate does not start a new player.
      if(musicPlayer != null) {
         musicPlayer.removePlayerListener(this);
         musicPlayer.close();
         musicPlayer = null;
      }
      // Must run before menu.clear, since it reads its texts from the menu.
      loadLevelText();
      menu.clear();
      menu = null;
   }

   public final void pause() {}

   public final void keyPressed(int type, int key)
   {
      // During the splash, fire skips to the next image and every other key is ignored.
      if(StateCanvas.splashEnabled >= 0) {
         if(key == GMidlet.GKEY_FIRE) {
            StateCanvas.splashEnabled++;
            try {
               StateCanvas.splashImage = CalraRel.createImage("/sp"+StateCanvas.splashEnabled+".png", "r");
            }
            catch(Throwable t) {
               StateCanvas.splashImage = null;
               StateCanvas.splashEnabled = -1;
            }
         }
         return;
      }
      if(key == GMidlet.GKEY_FIRE)
         menu.handleKey(2);
      else if(key == GMidlet.GKEY_UP) {
         menu.handleKey(4);
         // Up and down set repeatKey to the same code passed to the menu, so update can repeat it
         // while the key is held; keyReleased clears it.
         repeatKey = 4;
      }
      else if(key == GMidlet.GKEY_DOWN)
      {
         menu.handleKey(5);
         repeatKey = 5;
      }
      else if(key == GMidlet.GKEY_SOFTKEY1) {
         menu.handleKey(8);
      }
      else if(key == GMidlet.GKEY_SOFTKEY2)
         menu.handleKey(9);

    int m;
      if((m = menu.takePendingResult()) != 0) {
         // Codes 201 to 203 set difficulty 0 to 2 here, since the switch has no case for them.
         if(m >= 201 && m <= 203)
            CovertOpsGame.difficulty = m-201;
         switch(m) {
            case 401:
               soundEffectsOn = !soundEffectsOn;
               menu.findItem(30).setAttribute(33554433, soundEffectsOn ? 0 : 1);
               break;

            case 402:
               musicOn = !musicOn;
               menu.findItem(31).setAttribute(33554433, musicOn ? 0 : 1);
               try {
                  // Stopping the player triggers playerUpdate, which closes it; turning music on
                  // starts a new player.
                  if(!musicOn) {
                     if(musicPlayer != null)
                        musicPlayer.stop();
                  }
                  else
                     startMusic();
               }
               catch(Exception e) {}
               break;

            case 404:
               vibrationOn = !vibrationOn;
               // A 250 ms vibration confirms that vibration is now on.
               if(vibrationOn) GMidlet.display.vibrate(250);
               menu.findItem(32).setAttribute(33554433, vibrationOn ? 0 : 1);
               break;

            // 841 deletes the saves and starts a new game; 842 starts the game with hasSavedGame
            // set.
            case 841:
               CovertOpsGame.hasSavedGame = false;
               CovertOpsGame.deleteSaves();
               midlet.activateState(CovertOpsMidlet.STATE_GAME, true);
               break;

            case 842:
               CovertOpsGame.hasSavedGame = true;
               midlet.activateState(CovertOpsMidlet.STATE_GAME, true);
               break;

            // Returns right after terminate so nothing else runs.
            case 999:
               midlet.terminate();
               return;
         }
      }

   }

   public final void keyReleased(int key)
   {
      repeatKey = 0;
   }

   private static int animFrame;
   private static int tickCounter;

   // menu key repeated while up or down is held
   private static int repeatKey;
   private static int repeatTimer;
   // ARGB pixels of the fire
   private static int[] frameBuffer;

   public final void update(int ms)
   {
            
      if(StateCanvas.splashEnabled >= 0) {
         frameTimer += ms;
         if(frameTimer > frameDelay) {
            StateCanvas.splashEnabled++;
            frameTimer = 0;
            try {
               StateCanvas.splashImage = CalraRel.createImage("/sp"+StateCanvas.splashEnabled+".png", "r");
            }
            catch(Throwable t) {
               StateCanvas.splashImage = null;
               StateCanvas.splashEnabled = -1;
            }
         }
         return;
      }
      // While a menu key is held, it is repeated each time more than 200 ms has passed, but only
      // when the focused item is a TextBox.
      if(repeatKey != 0) {
         repeatTimer += ms;
         if(repeatTimer > 200) {
            repeatTimer = 0;
            if(menu.currentMenu.focusList != null) {
               int index = menu.currentMenu.focusIndex;
               if(menu.currentMenu.focusList[index] instanceof TextBox) {
                  menu.handleKey(repeatKey);
               }
            }
         }
      }
      // Every time more than 100 ms has passed, animFrame steps through 0 to 5, and the focused
      // label or image label gets frame 1 + animFrame, so 1 to 6.
      tickCounter += ms;
      if(tickCounter > 100) {
         animFrame += 1;
         if(animFrame >= 6) 
            animFrame = 0;
         tickCounter = 0;
         int i = menu.currentMenu.focusIndex;
         if(menu.currentMenu.focusList != null) {
            if(menu.currentMenu.focusList[i] instanceof LabelItem) {
               menu.currentMenu.focusList[i].setAttribute(83886084, 1+animFrame);
            }
            if(menu.currentMenu.focusList[i] instanceof ImageLabel) {
               menu.currentMenu.focusList[i].setAttribute(33554437, 1+animFrame);
            }
         }
      }   
      menu.advance(ms);
   }

   /**
    * Loaded in activate, where load failures are ignored.
    */
   private static Image bgTile, groundImage, signImage, lowerSignImage, leftImage, cornerImage;

   public final void paint(Graphics g)
   {
      // the background is a tiled image, the side images and the fire; the menu is drawn over them
      if(StateCanvas.splashEnabled >= 0)
         return;
      // Widens the clip to cover the whole screen before the background is drawn.
      g.setClip(0, 0, 1000, 1000);
      // Tiles 128-pixel squares over the screen; the outer variable y is the horizontal coordinate
      // and x the vertical one.
      for(int y = 0; y < StateCanvas.screenWidth; y += 128)
         for(int x = 0; x < StateCanvas.screenHeight; x += 128)
            g.drawImage(bgTile, y, x, Graphics.TOP | Graphics.LEFT);
      g.drawImage(groundImage, 0, StateCanvas.screenHeight - groundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      // The sign's top sits at the screen's vertical centre. Example: screen height 208 and sign
      // height 40 give (208 - 40) / 2 + 20 = 104, and the lower sign is drawn directly beneath it,
      // at 144.
      int signImageY = (StateCanvas.screenHeight - signImage.getHeight()) >> 1;
      signImageY += signImage.getHeight() >> 1;
      g.drawImage(signImage, StateCanvas.screenWidth - signImage.getWidth() - 30, signImageY, Graphics.TOP | Graphics.LEFT);
      signImageY += signImage.getHeight();
      g.drawImage(lowerSignImage, StateCanvas.screenWidth - lowerSignImage.getWidth(), signImageY, Graphics.TOP | Graphics.LEFT);
      g.drawImage(leftImage, 0, StateCanvas.screenHeight - leftImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      // Shift binds looser than minus, so this is (screenHeight - height) / 2, which centres the
      // image vertically.
      g.drawImage(cornerImage, 0, StateCanvas.screenHeight - cornerImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);

      int FIRE_HEIGHT = 50;

      updateFire();
         // frameBuffer holds 176 by 50 pixels with 176 per row, drawn with per-pixel alpha over
         // the bottom 50 rows of the screen. It is drawn before the menu so the menu lies on top.
         g.drawRGB(frameBuffer, 0, 176, 0, StateCanvas.screenHeight - FIRE_HEIGHT, 176, FIRE_HEIGHT, true);
         menu.paint(g);
   }

   private void loadLevelText()
   {
      int i ;
      // Texts 6 to 12 become the seven menu labels.
      CovertOpsGame.menuLabels = new char[7][];
      for(i = 0; i < 7; i++) {
         CovertOpsGame.menuLabels[i] = menu.getText(6+i);
      }

      // message queue
      int cols = (StateCanvas.screenWidth-10)/10;
      // Texts 13 to 17 become five messages, and texts 3 to 5 become three story pages, all
      // wrapped at cols characters. Example: a 176-pixel-wide screen gives (176 - 10) / 10 = 16.
      CovertOpsGame.messages = new char[5][][];
      for(i = 0; i < 5; i++)
      {
         char[] p = menu.getText(13+i);
         CovertOpsGame.messages[i] = wrapText(p, cols);
      }

      // story pages
      CovertOpsGame.storyPages = new char[3][][];
      for(i = 0; i < 3; i++)
      {
         char[] p = menu.getText(3+i);
         CovertOpsGame.storyPages[i] = wrapText(p, cols);
      }
   }

   // splits text into lines at spaces and dots once wordLen is reached; '$' forces a line break
   private static char[][] wrapText(char[] p, int wordLen)
   {
      // Returns null once StateCanvas.exitRequested is set.
      if(StateCanvas.exitRequested)
         return null;
      int i, j, n, k, line;
      i = j = n = k = line = 0;
      // p.length / wordLen + 35 slots; unused slots stay null and are dropped at the end.
      char[][] lines = new char[(p.length/(wordLen))+10+25][];
      // j is the start of the pending line, n its end so far and i the next space or dot; a line
      // is cut once extending it to i would reach wordLen. Example: "ab cd ef" with wordLen 4: the
      // space at 2 extends the line to 3, then the space at 5 gives 5 >= 4, so "ab " is emitted.
      // Likewise "cd " follows, then the rest, "ef".
      while(true)
      {
         i = 0;
         char f = 0; // break bool
         for(k = n; k < p.length; k++) {
            if(p[k] == ' ' || p[k] == '.') {
               i = k;
               break;
            }
            // A '$' is turned into a space in the caller's array and ends the line there, whatever
            // its length.
            if(p[k] == '$') {
               i = k;
               p[k] = ' ';
               n = k+1;
               f = 1;
               break;
            }
         }
         // With no further delimiter, i becomes p.length; a delimiter at index 0 is treated the
         // same way.
         if(i == 0) 
            i = p.length;
         else if(i-j < wordLen && f == 0) {
            n = i+1;
            continue;
         }
         // Each line gets one extra slot left as '\0', which the font's numChars-0 paths stop at.
         lines[line] = new char[n-j+1];
         System.arraycopy(p, j, lines[line], 0, n-j);
         j = n;
         n = i;
         line++;
         if(n >= p.length)
         {
            lines[line] = new char[n-j+1];
            System.arraycopy(p, j, lines[line], 0, n-j);
            break;
         }
      }
      int count = 0;
      // Lines fill from slot 0 without gaps, so the first count slots are exactly the used ones.
      for(i = 0; i < lines.length; i++) {
         if(lines[i] != null)
            count++;
      }
      char[][] retVal = new char[count][];
      for(i = 0; i < count; i++) {
         retVal[i] = lines[i];
      }
      return retVal;
   }

   // seeds random embers in the bottom row, then averages the rows into the fire pixels
   private static void updateFire()
   {
      // During the first 200 ms of each second, two walkers seed the bottom row. Each starts at a
      // column from 0 to 15 and steps 0 to 63 columns at a time; pos writes values of at least 128
      // and start writes 0.
      if(StateCanvas.totalElapsed%1000 < 200) {
         int pos = random.nextInt()&0xF;
         int start = random.nextInt()&0xF;
         int i = 99;
         while(i >= 0 && pos < 176 && start < 176)
         {
            fireBuffer[49][pos] = 128+(random.nextInt()&0x127);
            pos += random.nextInt()&0x3f;
            fireBuffer[49][start] = 0;
            start += random.nextInt()&0x3f;
            i--;
         }
      }

      // Each row y becomes a scaled sum of three cells of itself and three of the row below,
      // written back in place, so heat climbs one row per frame. With all six cells at 255, q is
      // 1530: at y 48, h is 1001 and r is 252, while at y 0, h is 1049 and r is 240, so heat cools
      // as it rises.
      for(int y = 0; y < 49; y++)
      {
         int h = 1049-y;
         int prev[] = fireBuffer[y];
         int temp[] = fireBuffer[y+1];
         int offset = y*176;
         // Alpha grows from 0 at row 0 to 240 at row 48, so the fire fades toward its top. Row 49
         // and columns outside 2 to 172 are never written and stay 0, fully transparent.
         int aa = (y*5)<<24;
         for(int x = 2; x < 173; x++)
         {
            int q = prev[x-1]
                  + prev[x]
                  + prev[x+1]
                  + temp[x-1]
                  + temp[x]
                  + temp[x+1];

            int r = ((q*165)/h);

            if(r>255) r = 255;
            // r 0 takes palette entry 15 and r 255 takes entry 0.
            frameBuffer[offset + x] = aa | palette[15 - (r >> 4)];
            prev[x] = r;
         }
      }
   }

/**
 * frameBuffer holds 176 × 50 = 8800 pixels, matching the 50 by 176 fireBuffer.
 */
static
{
	CalraRel.classLoaded("r");
	midlet = null;
	frameBuffer = new int[8800];
	fireBuffer = new int[50][176];
	random = new Random();
	palette  = new int[] {
        16709335, 16706219, 16506234, 16706219, 16506234, 16503118, 16433966, 16300840, 16298530,
        16230683, 16094738, 16094738, 16024592, 15948814, 15871498, 15731976 };
}

   private static Random random;

   private static int fireBuffer[][];
   private static int palette[];

/**
 * Repeats the static initialiser.
 */
public static void staticClinitSuperClone()
{
	CalraRel.classLoaded("r");
	midlet = null;
	frameBuffer = new int[8800];
	fireBuffer = new int[50][176];
	random = new Random();
	palette  = new int[] {
        16709335, 16706219, 16506234, 16706219, 16506234, 16503118, 16433966, 16300840, 16298530,
        16230683, 16094738, 16094738, 16024592, 15948814, 15871498, 15731976 };
}

/**
 * Drops every static reference and resets the settings and timers to false and 0.
 */
public static void staticSuperCleaningRoutine()
{
	midlet = null;
	font = null;
	musicOn = soundEffectsOn = vibrationOn = false;
	animFrame = tickCounter = repeatKey = repeatTimer = 0;
	frameBuffer = null;
	fireBuffer = null;
	random = null;
	palette = null;
	bgTile = groundImage = signImage = lowerSignImage = leftImage = cornerImage = null;
}

}
