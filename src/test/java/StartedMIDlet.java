import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a window, as the phone would, and drives the
 * canvas through its pointer events and its own background thread.
 */
public abstract class StartedMIDlet
{
    protected MIDlet midlet;
    protected GameCanvas canvas;

    @Before
    public void startMIDlet() throws Exception
    {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // The emulator hands setCurrent to its event thread.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    protected void tap(int x, int y)
    {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** The gun at the bottom: below every figure and every button on any screen taller than 190. */
    protected void missTap()
    {
        tap(120, canvas.getHeight() - 20);
    }

    protected void missTaps(int count)
    {
        for (int i = 0; i < count; i++)
        {
            missTap();
        }
    }

    /** Start on the menu, then wait for the run thread to begin a fresh game. */
    protected void startGame() throws InterruptedException
    {
        tap(100, 70);
        waitFor(() -> flag("playing") && number("movesLeft") == 667);
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected boolean flag(String name)
    {
        return (Boolean) field(name);
    }

    protected int number(String name)
    {
        return (Integer) field(name);
    }

    protected Object field(String name)
    {
        try
        {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(canvas);
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
