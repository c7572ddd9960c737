import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * In a class, and so a JVM, of its own: once Exit is pressed the game thread goes on calling
 * destroyApp, as nothing on a phone outlives the MIDlet.
 */
public class ExitTest extends StartedMIDlet
{
    @Test
    public void exitDestroysTheMIDlet() throws Exception
    {
        tap(100, 150);
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
