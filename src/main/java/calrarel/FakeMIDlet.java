package calrarel;

public abstract class FakeMIDlet
{
    FakeDisplay display;

    public abstract void startApp();

    public abstract void pauseApp();

    public abstract void destroyApp(boolean unconditional);

    // the shell's events arrive here as property keys; any other key is the suite's own property
    public String getAppProperty(String key)
    {
        return CalraRel.appProperty(key);
    }

    // the game's exit
    public void notifyDestroyed()
    {
        CalraRel.appDestroyed();
    }
}
