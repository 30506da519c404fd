package calrarel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.CovertOpsMidlet;
import unnamed.DemoShellActivator;

// The MIDlet the host starts: it runs the activation shell and, behind it, the game.
public class CalraRel extends MIDlet
{
    static CalraRel instance;
    static FakeMIDlet front;
    private static FakeMIDlet shell;
    private static FakeMIDlet game;
    private static Vector loadedClasses = new Vector();
    private static boolean cleaned = false;

    public static void classLoaded(String name)
    {
        if (!loadedClasses.contains(name))
            loadedClasses.addElement(name);
    }

    public static InputStream getResourceAsStream(Class c, String path, String owner)
    {
        return c.getResourceAsStream(path);
    }

    public static Image createImage(String path, String owner) throws IOException
    {
        return Image.createImage(path);
    }

    public static RecordStore openRecordStore(String name, boolean create, String owner) throws RecordStoreException
    {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String owner) throws RecordStoreException
    {
        RecordStore.deleteRecordStore(name);
    }

    // the layer puts no commands of its own on the shell's screens: every command goes through
    public static boolean previewCommandAction(Displayable screen, Command c, Displayable d)
    {
        return false;
    }

    protected void startApp()
    {
        if (instance == this)
        {
            shell.startApp();
            if (game != null)
                game.startApp();
            return;
        }
        if (cleaned)
        {
            for (int i = 0; i < loadedClasses.size(); i++)
                ClassManager.reinitClass((String) loadedClasses.elementAt(i));
            cleaned = false;
        }
        instance = this;
        game = null;
        shell = new DemoShellActivator();
        front = shell;
        shell.startApp();
    }

    protected void pauseApp()
    {
        shell.pauseApp();
        if (game != null)
            game.pauseApp();
    }

    protected void destroyApp(boolean unconditional)
    {
        if (game != null)
            game.destroyApp(unconditional);
        shell.destroyApp(unconditional);
    }

    static String appProperty(String key)
    {
        if (key.equals("RFTDSrelease"))
        {
            game = new CovertOpsMidlet();
            game.startApp();
        }
        else if (key.equals("RFTDSsmsSent"))
        {
            front = game;
            Display.getDisplay(instance).setCurrent(FakeDisplay.getDisplay(game).getCurrent());
        }
        else if (key.equals("RFTDSsmsRejected"))
        {
            // the game's exit tells the host; without a game the suite ends here
            if (game != null)
                game.destroyApp(true);
            else instance.notifyDestroyed();
        }
        else return instance.getAppProperty(key);
        return null;
    }

    static void appDestroyed()
    {
        for (int i = 0; i < loadedClasses.size(); i++)
            ClassManager.cleanClass((String) loadedClasses.elementAt(i));
        cleaned = true;
        instance.notifyDestroyed();
    }
}
