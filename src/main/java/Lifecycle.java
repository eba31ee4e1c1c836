/*
 * MIDlet entry point: the constructor stores itself and the Display in statics that every screen
 * uses, creates the AppMain instance, and shows SplashCanvas first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Lifecycle extends MIDlet
{
    private static Lifecycle lifecycle = null;
    public static Display display = null;

    public Lifecycle()
    {
        lifecycle = this;
        display = Display.getDisplay(this);
        AppMain.getInstance();
        display.setCurrent(new SplashCanvas());
    }

    public static Lifecycle getInstance()
    {
        return lifecycle;
    }

    public void startApp()
    {
    }

    public void pauseApp()
    {
    }

    /**
     * notifyDestroyed tells the platform the application has ended.
     */
    public void destroyApp(boolean unconditional)
    {
        this.notifyDestroyed();
    }
}
