package calrarel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import com.garmevo.terrix.Application.GMidlet;

import unnamed.DemoShellActivator;

/**
 * Starts the suite jar in MicroEmulator's headless host, in this VM, as a phone starts it. Each test of a class that
 * extends it has a phone with no record stores, and ends the suite after it.
 */
public class Phone
{
    public interface Condition
    {
        boolean holds() throws Exception;
    }

    /** The host keeps its record stores under the first user.home it sees: a folder of the test's own. */
    private static final File home;

    static
    {
        try
        {
            home = Files.createTempDirectory("phone").toFile();
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("user.home", home.getPath());
    }

    /** A phone with no record stores. */
    @Before
    public void fresh() throws Exception
    {
        File[] suites = new File(home, ".microemulator").listFiles();
        for (int i = 0; suites != null && i < suites.length; i++)
            for (File store : suites[i].listFiles())
                store.delete();
    }

    /**
     * Starts the MIDlet that the suite jar's manifest names in MIDlet-1, with the manifest as its properties. The host
     * loads it through this VM's class path, the jar's classes, so that the test sees the suite's own state.
     */
    public static void start() throws Exception
    {
        File properties = new File(home, "covertops.jad");
        try (JarFile jar = new JarFile("target/covertops.jar"); OutputStream out = new FileOutputStream(properties))
        {
            jar.getManifest().write(out);
            String[] midlet = jar.getManifest().getMainAttributes().getValue("MIDlet-1").split(",");
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", properties.getPath(), midlet[2].trim()});
        }
        waitFor(() -> running() && screen() != null, 5000);
    }

    /** Ends the suite the way the shell does, and waits until the game, if any, has exited. */
    @After
    public void end() throws Exception
    {
        stop();
    }

    public static void stop() throws Exception
    {
        if (CalraRel.instance == MIDletBridge.getCurrentMIDlet() && DemoShellActivator.ref != null)
            DemoShellActivator.ref.getAppProperty("RFTDSsmsRejected");
        waitFor(() -> GMidlet.midlet == null && !running(), 5000);
    }

    public static boolean running()
    {
        return MIDletBridge.getCurrentMIDlet() instanceof CalraRel;
    }

    public static Displayable screen()
    {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    /** The user picks the command with this label on the current screen, once the screen offers it. */
    public static void press(String label) throws Exception
    {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command[] found = new Command[1];
        waitFor(() -> {
            for (Object command : (Vector) commands.invoke(screen()))
                if (((Command) command).getLabel().equals(label))
                    found[0] = (Command) command;
            return found[0] != null;
        }, 2000);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(found[0], screen());
    }

    /** The user selects a line of the current list. */
    public static void select(int index)
    {
        List list = (List) screen();
        list.setSelectedIndex(index, true);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
    }

    /** Starts the suite, chooses a country and, as a sent SMS would, brings the game to the front. */
    public static void startGame() throws Exception
    {
        start();
        if (screen() instanceof unnamed.CountrySelector)
            select(1);
        waitFor(() -> GMidlet.canvas != null && screen() instanceof unnamed.ActivationForm, 3000);
        DemoShellActivator.ref.getAppProperty("RFTDSsmsSent");
        waitFor(() -> screen() == GMidlet.canvas && GMidlet.currentState != null, 5000);
        countVibrations();
    }

    /** How often the game has had the phone vibrate since it came to the front. */
    public static int vibrations;

    private static Device device;

    /** The host's device does not vibrate: count its calls instead. */
    private static void countVibrations()
    {
        if (!Proxy.isProxyClass(DeviceFactory.getDevice().getClass()))
            device = DeviceFactory.getDevice();
        vibrations = 0;
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Phone.class.getClassLoader(), new Class<?>[] {Device.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate"))
                        vibrations++;
                    return method.invoke(device, args);
                }));
    }

    /** Starts the game and skips its splash with fire. */
    public static void mainMenu() throws Exception
    {
        startGame();
        key(action(javax.microedition.lcdui.Canvas.FIRE));
        waitFor(() -> unnamed.StateCanvas.splashEnabled < 0, 2000);
    }

    /** Presses and releases a phone key (a key code). */
    public static void key(int keyCode) throws Exception
    {
        hold(keyCode, 0);
    }

    /** Holds a phone key down for a while. */
    public static void hold(int keyCode, long ms) throws Exception
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(ms + 60);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(60);
    }

    /** The key code of a game action (Canvas.FIRE, UP, ...). */
    public static int action(int gameAction)
    {
        return GMidlet.canvas.getKeyCode(gameAction);
    }

    /** The key codes of the left (1) and right (2) soft keys. */
    public static int softKey(int n)
    {
        return -6 - (n - 1);
    }

    public static void waitFor(Condition condition, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
