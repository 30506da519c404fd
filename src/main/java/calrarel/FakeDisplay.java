package calrarel;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class FakeDisplay
{
    private FakeMIDlet app;
    private Displayable current;

    private FakeDisplay(FakeMIDlet app)
    {
        this.app = app;
    }

    public static FakeDisplay getDisplay(FakeMIDlet app)
    {
        if (app.display == null)
            app.display = new FakeDisplay(app);
        return app.display;
    }

    public void setCurrent(Displayable screen)
    {
        current = screen;
        if (CalraRel.front == app)
            Display.getDisplay(CalraRel.instance).setCurrent(screen);
    }

    public Displayable getCurrent()
    {
        return current;
    }

    public boolean vibrate(int duration)
    {
        return Display.getDisplay(CalraRel.instance).vibrate(duration);
    }
}
