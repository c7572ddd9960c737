import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMIDlet extends MIDlet
{
    protected final void startApp()
    {
        try
        {
            // If any image fails to load, the constructor throws and nothing is shown. A resume
            // after pauseApp keeps the canvas, its game and its one thread.
            if (Display.getDisplay(this).getCurrent() == null)
            {
                Display.getDisplay(this).setCurrent(new GameCanvas(this));
            }
        }
        catch (Exception ex)
        {

        }
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
