/*
 * Drives the game MIDlet end to end in the headless emulator, which the base class starts before
 * each test, so every test begins on the menu. Tests press screen coordinates with tap, read the
 * canvas's private fields by reflection, and use waitFor wherever the background thread rather
 * than the tap makes the change. They cover the menu paint, starting, scoring, the result box,
 * continuing, pause and resume, and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameCanvasTest extends StartedMIDlet
{
    @Test
    public void opensOnTheMenu() throws Exception
    {
        assertTrue(midlet instanceof MainMIDlet);
        assertTrue(flag("onMenu"));
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 100, 60, 1, 1);
        // The mask drops the alpha byte, so only the RGB of the pixel at (100, 60) is compared.
        assertEquals("the Start button", 0x3060C0, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void startBeginsAGameAtScoreZeroWith667Moves() throws Exception
    {
        tap(100, 70);
        waitFor(() -> flag("playing") && number("score") == 0 && number("movesLeft") == 667);
    }

    @Test
    public void everyPressSpendsAMoveAndOnlyHitsScore() throws Exception
    {
        startGame();
        missTap();
        assertEquals(0, number("score"));
        assertEquals(666, number("movesLeft"));
        // A press 40 pixels right of and below the object's recorded position lands on it, so it
        // counts as a hit.
        tap(number("objectX") + 40, number("objectY") + 40);
        assertEquals(1, number("score"));
        assertEquals(665, number("movesLeft"));
    }

    @Test
    public void theResultWaitsForMenuOrRetry() throws Exception
    {
        startGame();
        missTaps(667);
        // The pause gives the background thread time to act, so the check shows that the result
        // box does not close on its own.
        Thread.sleep(100);
        assertTrue("the result box stays up", flag("gameOver"));

        // The Menu button lies in the menu's Exit band: the menu must not read the same press.
        tap(100, 140);
        waitFor(() -> flag("onMenu") && !flag("gameOver"));
        Thread.sleep(100);
        assertTrue(flag("onMenu"));
        // A live context shows that the same press did not also trigger Exit.
        assertTrue(MIDletBridge.getMIDletContext(midlet) != null);

        startGame();
        missTaps(667);
        tap(100, 100);
        waitFor(() -> flag("playing") && number("score") == 0 && number("movesLeft") == 667);
    }

    @Test
    public void continueResumesWithTheScoreAndMovesKept() throws Exception
    {
        startGame();
        tap(number("objectX") + 40, number("objectY") + 40);
        // One hit plus 666 misses spends all 667 moves, so Continue must bring back a score of 1
        // with no moves left.
        missTaps(666);
        tap(100, 140);
        waitFor(() -> flag("onMenu"));
        tap(100, 125);
        waitFor(() -> flag("playing"));
        assertEquals(1, number("score"));
        assertEquals(0, number("movesLeft"));
    }

    @Test
    public void pauseAndResumeKeepTheCanvas() throws Exception
    {
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        access.startApp();
        // Runs after any setCurrent that startApp queued on the emulator's event thread.
        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(handled::countDown);
        assertTrue(handled.await(3, TimeUnit.SECONDS));
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
    }

    @Test
    public void exitDestroysTheMIDletAndEndsTheGameThread() throws Exception
    {
        tap(100, 150);
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
        Thread thread = (Thread) field("animationThread");
        // The join is bounded, so a thread that never ends fails the assertion instead of hanging
        // the test.
        thread.join(3000);
        assertFalse(thread.isAlive());
    }
}
