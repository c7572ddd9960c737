import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * In a class, and so a JVM, of its own: after Exit the game thread goes on calling destroyApp, which
 * would end any MIDlet started after it in the same JVM.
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
