package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.garmevo.terrix.Application.GMidlet;

import calrarel.Phone;

public class MenuTest extends Phone
{
    private static MenuLoader menu()
    {
        return ((GameScreen) GMidlet.currentState).menu;
    }

    private static Widget focused()
    {
        return menu().currentMenu.focusList[menu().currentMenu.focusIndex];
    }

    private static String label(Widget item)
    {
        char[] text = item instanceof LabelItem ? ((LabelItem) item).text
                : ((ImageLabel) item).lines[((ImageLabel) item).currentLine];
        return new String(text, 0, new String(text).indexOf('\0'));
    }

    private static Player music() throws Exception
    {
        Field field = GameScreen.class.getDeclaredField("musicPlayer");
        field.setAccessible(true);
        return (Player) field.get(GMidlet.currentState);
    }

    private static void open(String item) throws Exception
    {
        while (!label(focused()).equals(item))
            Phone.key(Phone.action(Canvas.DOWN));
        Phone.key(Phone.action(Canvas.FIRE));
    }

    @Test
    public void afterTheSplashTheMainMenuShowsAndUpDownMoveTheFocus() throws Exception
    {
        Phone.startGame();
        assertTrue(StateCanvas.splashEnabled >= 0);
        Phone.waitFor(() -> StateCanvas.splashEnabled < 0, 7000);
        assertSame(menu().menus[0], menu().currentMenu);
        assertEquals("New game", label(focused()));
        Phone.key(Phone.action(Canvas.DOWN));
        assertEquals("Options", label(focused()));
        Phone.key(Phone.action(Canvas.UP));
        Phone.key(Phone.action(Canvas.UP));
        assertEquals("Exit", label(focused()));
        assertEquals(Player.STARTED, music().getState());
    }

    @Test
    public void optionsFlipTheirLabelsAndAreSavedWhenTheMenuClosesThenReadBack() throws Exception
    {
        mainMenu();
        open("Options");
        assertSame(menu().menus[3], menu().currentMenu);
        assertEquals("Sound: On", label(focused()));
        Phone.key(Phone.action(Canvas.FIRE));
        assertFalse(GameScreen.soundEffectsOn);
        assertEquals("Sound: Off", label(focused()));
        Phone.key(Phone.action(Canvas.DOWN));
        Phone.key(Phone.action(Canvas.FIRE));
        assertEquals("Music: Off", label(focused()));
        Phone.waitFor(() -> music() == null || music().getState() != Player.STARTED, 2000);
        Phone.key(Phone.action(Canvas.FIRE));
        assertEquals("Music: On", label(focused()));
        assertEquals(Player.STARTED, music().getState());
        Phone.key(Phone.action(Canvas.DOWN));
        Phone.key(Phone.action(Canvas.FIRE));
        assertFalse(GameScreen.vibrationOn);
        assertEquals("Vibration: Off", label(focused()));
        Phone.key(Phone.action(Canvas.FIRE));
        assertEquals(1, Phone.vibrations);
        Phone.key(Phone.action(Canvas.FIRE));
        Phone.key(Phone.softKey(2));
        assertSame(menu().menus[0], menu().currentMenu);
        open("Exit");
        Phone.key(Phone.softKey(1));
        Phone.waitFor(() -> !Phone.running(), 3000);
        Phone.startGame();
        assertFalse(GameScreen.soundEffectsOn);
        assertTrue(GameScreen.musicOn);
        assertFalse(GameScreen.vibrationOn);
    }

    @Test
    public void helpScrollsWithUpDownAndTheRightSoftKeyGoesBack() throws Exception
    {
        mainMenu();
        open("Help");
        assertSame(menu().menus[4], menu().currentMenu);
        TextBox text = (TextBox) focused();
        assertEquals(0, text.scrollLine);
        Phone.key(Phone.action(Canvas.DOWN));
        Phone.key(Phone.action(Canvas.DOWN));
        int scrolled = text.scrollLine;
        assertTrue(scrolled >= 2);
        Phone.key(Phone.action(Canvas.UP));
        assertTrue(text.scrollLine < scrolled);
        text.text = "AAAA\0".toCharArray();
        int bar = text.scrollBarWidth + 2 * text.scrollBarMargin;
        text.width = menu().getFont(text.fontId).measureText(text.text) + (bar == 0 ? 0 : bar + 2);
        Phone.waitFor(() -> text.lineCount == 1, 1000);
        Phone.key(Phone.softKey(2));
        assertSame(menu().menus[0], menu().currentMenu);
    }

    @Test
    public void aFixedWidthFontAndFramesCutFromASheetLoadTheirImages() throws Exception
    {
        Phone.startGame();
        MenuLoader loader = new MenuLoader();
        assertTrue(loader.load("/fixed.mmf"));
        assertEquals(60, loader.getImage(0).getWidth());
    }

    @Test
    public void continueShowsOnlyWhileASavedGameExists() throws Exception
    {
        mainMenu();
        assertFalse(menu().findItem(38).visible);
        assertNotSame(menu().findItem(38), focused());
        RecordStore.openRecordStore("Game", true).closeRecordStore();
        RecordStore.openRecordStore("levels", true).closeRecordStore();
        Phone.stop();
        mainMenu();
        assertTrue(menu().findItem(38).visible);
        assertEquals("Continue", label(focused()));
    }

    @Test
    public void exitThenTheLeftSoftKeyEndsTheSuite() throws Exception
    {
        mainMenu();
        open("Exit");
        assertSame(menu().menus[6], menu().currentMenu);
        Thread canvasThread = GMidlet.canvas.thread;
        Phone.key(Phone.softKey(1));
        Phone.waitFor(() -> !Phone.running(), 3000);
        canvasThread.join(1000);
        assertFalse(canvasThread.isAlive());
        assertSame(null, GMidlet.canvas);
    }
}
