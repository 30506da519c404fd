package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.garmevo.terrix.Application.GMidlet;

import calrarel.Phone;

public class GameTest extends Phone
{
    private static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, RIGHT = Canvas.RIGHT;

    /** The game's own state, read as it stands. */
    private static Object get(String name) throws Exception
    {
        Field field = CovertOpsGame.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(GMidlet.currentState);
    }

    /** A test's own shortcut to a state of play. */
    private static void set(String name, Object value) throws Exception
    {
        Field field = CovertOpsGame.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(GMidlet.currentState, value);
    }

    private static int number(String name) throws Exception
    {
        return ((Number) get(name)).intValue();
    }

    private static Sprite player() throws Exception
    {
        return (Sprite) get("player");
    }

    private static boolean solid(int x, int y) throws Exception
    {
        return ((boolean[][]) get("solidTiles"))[x][y];
    }

    private static void press(int gameAction) throws Exception
    {
        Phone.key(Phone.action(gameAction));
    }

    /** Puts the player in the middle of a tile, facing one way. */
    private static void moveTo(int x, int y, int direction) throws Exception
    {
        Sprite player = player();
        player.direction = direction;
        player.posX = (x << 5) + 16;
        player.posY = (y << 5) + 16;
        Thread.sleep(150);
    }

    private static void waitForDialog(int message) throws Exception
    {
        Phone.waitFor(() -> get("dialogLines") == CovertOpsGame.messages[message], 3000);
    }

    /** Steps on the switch of level 1 and waits for the wall it opens. */
    private static void stepOnTheSwitch() throws Exception
    {
        moveTo(4, 11, 1);
        Phone.waitFor(() -> !solid(12, 11), 1000);
    }

    /** Takes the door to level 2 and closes the hint shown on entering. */
    private static void throughTheDoor() throws Exception
    {
        moveTo(14, 12, 1);
        Phone.waitFor(() -> number("currentLevel") == 2, 2000);
        waitForDialog(2);
        press(FIRE);
    }

    /** Opens the game behind the activation check, takes New game at the middle difficulty and closes the briefing. */
    private static void newGame() throws Exception
    {
        Phone.mainMenu();
        press(FIRE);
        press(FIRE);
        press(FIRE);
        Phone.waitFor(() -> GMidlet.currentState instanceof CovertOpsGame && (Boolean) get("levelReady"), 5000);
    }

    /** A new game with its intro hint and map closed. */
    private static void playing() throws Exception
    {
        newGame();
        press(FIRE);
        press(FIRE);
    }

    /** The same with no enemies left. */
    private static void quietGame() throws Exception
    {
        playing();
        set("enemies", null);
    }

    @Test
    public void newGameStartsLevelOneWithTheIntroHintThenTheMap() throws Exception
    {
        Phone.mainMenu();
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        Phone.waitFor(() -> GMidlet.currentState instanceof CovertOpsGame && (Boolean) get("levelReady"), 5000);
        assertEquals(2, CovertOpsGame.difficulty);
        assertEquals(1, number("currentLevel"));
        assertEquals(2, number("lives"));
        assertEquals(2, player().posX >> 5);
        assertEquals(1, player().posY >> 5);
        waitForDialog(0);
        press(FIRE);
        assertNull(get("dialogLines"));
        assertTrue((Boolean) get("showingMap"));
        assertEquals(1, number("mapNumber"));
        press(FIRE);
        assertFalse((Boolean) get("showingMap"));
    }

    @Test
    public void arrowsWalkThePlayerAnimatedWallsStopItAndTheCameraFollows() throws Exception
    {
        quietGame();
        int x = player().posX;
        Phone.hold(Phone.action(RIGHT), 300);
        Sprite player = player();
        assertTrue(player.posX > x + 20);
        assertEquals(1, player.direction);
        assertNotEquals(0, player.walkFrame + player.walkTimer);
        assertEquals(player.posX - (StateCanvas.screenWidth >> 1), number("cameraX"));
        Phone.hold(Phone.action(UP), 400);
        assertEquals(0, player.direction);
        assertEquals(1, player.posY >> 5);
        assertFalse(solid(player.posX >> 5, player.posY >> 5));
    }

    @Test
    public void fireShootsTheTargetInViewUntilItDies() throws Exception
    {
        playing();
        Sprite enemy = (Sprite) get("enemies");
        assertEquals(1, enemy.type);
        set("enemies", enemy);
        enemy.next = null;
        enemy.pathIndex = -1;
        enemy.direction = 2;
        enemy.posX = 3 * 32 + 16;
        enemy.posY = 5 * 32 + 16;
        moveTo(3, 3, 2);
        Phone.waitFor(() -> get("target") == enemy, 2000);
        int ammo = number("ammo");
        press(FIRE);
        Phone.waitFor(() -> enemy.health < enemy.maxHealth, 1000);
        assertEquals(ammo - 1, number("ammo"));
        for (int shot = 0; shot < 5 && get("enemies") != null; shot++)
        {
            Thread.sleep(450);
            press(FIRE);
        }
        Thread.sleep(200);
        assertNull(get("enemies"));
    }

    @Test
    public void keyThreePicksTheNextTarget() throws Exception
    {
        playing();
        Sprite first = (Sprite) get("enemies");
        Sprite second = first.next;
        for (Sprite enemy = first; enemy != null; enemy = enemy.next)
        {
            enemy.pathIndex = -1;
            enemy.range = 1000;
            enemy.reloadTimer = 1000;
            enemy.posY = 5 * 32 + 16;
        }
        first.posX = 2 * 32 + 16;
        second.posX = 4 * 32 + 16;
        moveTo(3, 3, 2);
        Phone.waitFor(() -> get("target") != null, 2000);
        Object target = get("target");
        Phone.key('3');
        Thread.sleep(100);
        assertNotSame(target, get("target"));
        assertTrue(get("target") == first || get("target") == second);
    }

    @Test
    public void enemiesPatrolAndShootThePlayerTheyFaceArmourFirst() throws Exception
    {
        playing();
        Sprite patrol = (Sprite) get("enemies");
        Sprite chaser = patrol.next;
        int patrolX = patrol.posX, chaserY = chaser.posY;
        Thread.sleep(600);
        assertEquals(9, patrol.posY >> 5);
        assertNotEquals(patrolX, patrol.posX);
        assertTrue(chaser.posY < chaserY);
        chaser.next = null;
        set("enemies", chaser);
        player().armour = chaser.power + 1;
        moveTo(2, 3, 1);
        chaser.posX = 6 * 32 + 16;
        chaser.posY = 3 * 32 + 16;
        chaser.direction = 3;
        Phone.waitFor(() -> player().armour == 1 || player().health < 99, 3000);
        assertTrue(chaser.seesPlayer);
        assertEquals(99, player().health);
        Phone.waitFor(() -> player().armour == 0, 3000);
        assertEquals(99 - (chaser.power - 1), player().health);
        assertEquals(2, Phone.vibrations);
    }

    @Test
    public void aGrenadeBlowsUpAfterItsFuseOpensTheCrackedWallAndHurtsWhatStandsThere() throws Exception
    {
        quietGame();
        set("grenades", 1);
        moveTo(2, 6, 2);
        assertTrue(solid(2, 7));
        Phone.key('1');
        assertEquals(0, number("grenades"));
        Thread.sleep(1000);
        assertTrue(solid(2, 7));
        Phone.waitFor(() -> number("shakeOffset") != 0, 3000);
        Phone.waitFor(() -> !solid(2, 7), 1000);
        assertTrue(player().health < 99);
    }

    @Test
    public void pickupsChangeTheirCountersAndTheFirstOfAKindShowsItsHintOnce() throws Exception
    {
        quietGame();
        player().health = 50;
        moveTo(5, 5, 1);
        waitForDialog(1);
        assertEquals(20, number("ammo"));
        press(FIRE);
        moveTo(4, 5, 1);
        waitForDialog(3);
        assertEquals(1, number("grenades"));
        press(FIRE);
        moveTo(3, 5, 1);
        waitForDialog(4);
        assertEquals(1, number("powerupCount"));
        press(FIRE);
        moveTo(6, 5, 1);
        Phone.waitFor(() -> player().armour == 8, 1000);
        moveTo(7, 5, 1);
        Phone.waitFor(() -> player().health == 99, 1000);
        assertNull(get("dialogLines"));
        assertEquals(0, number("hintFlags") & (2 | 8 | 16));
    }

    @Test
    public void theSwitchOpensItsWallAndTheLockOpensOnlyWithAPowerUp() throws Exception
    {
        quietGame();
        moveTo(10, 13, 1);
        Thread.sleep(200);
        assertTrue(solid(12, 13));
        set("powerupCount", 1);
        Thread.sleep(200);
        assertFalse(solid(12, 13));
        assertEquals(0, number("powerupCount"));
        assertTrue(solid(12, 11));
        stepOnTheSwitch();
    }

    @Test
    public void theDoorLeadsToLevelTwoAndBackAndTheLevelKeepsItsChanges() throws Exception
    {
        quietGame();
        stepOnTheSwitch();
        moveTo(7, 5, 1);
        Thread.sleep(200);
        throughTheDoor();
        Sprite boss = (Sprite) get("enemies");
        assertEquals(3, boss.type);
        boss.posX = 5 * 32 + 16;
        boss.posY = 7 * 32 + 16;
        moveTo(3, 7, 1);
        Phone.waitFor(() -> get("target") == boss, 2000);
        press(FIRE);
        Phone.waitFor(() -> boss.health == 14, 1000);
        moveTo(1, 7, 3);
        Phone.waitFor(() -> number("currentLevel") == 1, 2000);
        assertNull(get("dialogLines"));
        assertEquals(13, player().posX >> 5);
        assertFalse(solid(12, 11));
        for (MapObject effect = (MapObject) get("mapObjects"); effect != null; effect = effect.next)
            assertNotEquals(133, effect.type);
        moveTo(14, 12, 1);
        Phone.waitFor(() -> number("currentLevel") == 2, 2000);
        assertNull(get("dialogLines"));
        assertEquals(14, ((Sprite) get("enemies")).health);
    }

    @Test
    public void theGameMenuResumesTurnsTheSoundAndLeavingSavesTheGame() throws Exception
    {
        quietGame();
        Phone.key(Phone.softKey(2));
        assertTrue((Boolean) get("inMenu"));
        press(FIRE);
        assertFalse((Boolean) get("inMenu"));
        Phone.key(Phone.softKey(1));
        press(DOWN);
        press(FIRE);
        assertFalse(GameScreen.soundEffectsOn);
        press(DOWN);
        press(FIRE);
        Phone.waitFor(() -> GMidlet.currentState instanceof GameScreen, 3000);
        RecordStore.openRecordStore("Game", false).closeRecordStore();
        MenuLoader menu = ((GameScreen) GMidlet.currentState).menu;
        assertTrue(menu.findItem(38).visible);
    }

    @Test
    public void continueRestoresTheLevelPositionCountersAndChanges() throws Exception
    {
        quietGame();
        stepOnTheSwitch();
        moveTo(5, 5, 1);
        waitForDialog(1);
        press(FIRE);
        moveTo(6, 8, 1);
        Phone.key(Phone.softKey(1));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        Phone.waitFor(() -> GMidlet.currentState instanceof GameScreen, 3000);
        Phone.stop();
        Phone.mainMenu();
        press(FIRE);
        Phone.waitFor(() -> GMidlet.currentState instanceof CovertOpsGame && (Boolean) get("levelReady"), 5000);
        assertEquals(1, number("currentLevel"));
        assertEquals(6, player().posX >> 5);
        assertEquals(8, player().posY >> 5);
        assertEquals(20, number("ammo"));
        assertFalse(solid(12, 11));
        for (MapObject effect = (MapObject) get("mapObjects"); effect != null; effect = effect.next)
            assertNotEquals(131, effect.type);
        for (MapObject change = (MapObject) get("levelChanges"); change != null; change = change.next)
            assertTrue(change.left < 64);
    }

    @Test
    public void continueWithABrokenSaveDoesNotOpenTheGame() throws Exception
    {
        Phone.mainMenu();
        RecordStore.openRecordStore("levels", true).closeRecordStore();
        RecordStore game = RecordStore.openRecordStore("Game", true);
        game.addRecord(new byte[3], 0, 3);
        game.closeRecordStore();
        Phone.stop();
        Phone.mainMenu();
        press(FIRE);
        Phone.waitFor(() -> GMidlet.currentState == null, 3000);
    }

    @Test
    public void theMapKeyOnALevelWithoutAMapShowsNone() throws Exception
    {
        quietGame();
        set("currentLevel", 9);
        set("mapImage", null);
        Phone.key('7');
        assertFalse((Boolean) get("showingMap"));
    }

    @Test
    public void theLoadingMessageShowsOnItsBlackScreen() throws Exception
    {
        Phone.mainMenu();
        MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(100);
        Image screen = Image.createImage(StateCanvas.screenWidth, StateCanvas.screenHeight);
        StateCanvas.graphics = screen.getGraphics();
        GMidlet.canvas.drawMessage("Loading...");
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        int lit = 0;
        for (int pixel : pixels)
            if ((pixel & 0xFFFFFF) != 0)
                lit++;
        assertTrue(lit > 0);
    }

    @Test
    public void soundsAreReadWholeHoweverLongOrEmpty()
    {
        assertEquals(20026, new ResourceByteStream("/long.amr").data.length);
        assertEquals(0, new ResourceByteStream("/empty.amr").data.length);
    }

    @Test
    public void deathTakesALifeAtTheEntryPointAndWithNoneLeftEndsTheGame() throws Exception
    {
        quietGame();
        set("lives", 1);
        set("grenades", 2);
        moveTo(6, 8, 1);
        player().health = 1;
        Phone.key('1');
        Phone.waitFor(() -> number("lives") == 0, 4000);
        assertEquals(1, player().posX >> 5);
        assertEquals(2, player().posY >> 5);
        assertEquals(99, player().health);
        moveTo(6, 8, 1);
        player().health = 1;
        Phone.key('1');
        Phone.waitFor(() -> get("dialogLines") == CovertOpsGame.storyPages[1], 4000);
        press(FIRE);
        Phone.waitFor(() -> GMidlet.currentState instanceof GameScreen, 3000);
        assertFalse(CovertOpsGame.hasSaves());
        assertFalse(((GameScreen) GMidlet.currentState).menu.findItem(38).visible);
    }

    @Test
    public void killingTheBossShowsMissionCompleteThenTheMainMenu() throws Exception
    {
        quietGame();
        throughTheDoor();
        Sprite boss = (Sprite) get("enemies");
        boss.health = 1;
        boss.posX = 5 * 32 + 16;
        boss.posY = 7 * 32 + 16;
        moveTo(3, 7, 1);
        Phone.waitFor(() -> get("target") == boss, 2000);
        press(FIRE);
        Phone.waitFor(() -> get("dialogLines") == CovertOpsGame.storyPages[0], 3000);
        press(FIRE);
        Phone.waitFor(() -> GMidlet.currentState instanceof GameScreen, 3000);
        assertFalse(CovertOpsGame.hasSaves());
    }

    @Test
    public void theHostsPauseStopsTheLoopAndOpensTheGameMenu() throws Exception
    {
        quietGame();
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(StateCanvas.paused);
        assertTrue((Boolean) get("inMenu"));
        Thread.sleep(100);
        int elapsed = StateCanvas.totalElapsed;
        Thread.sleep(300);
        assertEquals(elapsed, StateCanvas.totalElapsed);
        MIDletBridge.getMIDletAccess().startApp();
        assertFalse(StateCanvas.paused);
        press(FIRE);
        assertFalse((Boolean) get("inMenu"));
        int x = player().posX;
        Phone.hold(Phone.action(RIGHT), 200);
        assertTrue(player().posX > x);
    }
}
