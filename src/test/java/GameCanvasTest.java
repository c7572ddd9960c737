import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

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
        tap(100, 70);
        waitFor(() -> flag("playing") && number("movesLeft") == 667);
        missTap();
        assertEquals(0, number("score"));
        assertEquals(666, number("movesLeft"));
        tap(number("objectX") + 40, number("objectY") + 40);
        assertEquals(1, number("score"));
        assertEquals(665, number("movesLeft"));
    }

    @Test
    public void theLastMoveReturnsToTheMenuOrRetries() throws Exception
    {
        tap(100, 70);
        waitFor(() -> flag("playing") && number("movesLeft") == 667);
        for (int i = 0; i < 667; i++)
        {
            missTap();
        }
        waitFor(() -> flag("onMenu") && !flag("playing"));

        tap(100, 70);
        waitFor(() -> flag("playing") && number("movesLeft") == 667);
        for (int i = 0; i < 666; i++)
        {
            missTap();
        }
        tap(100, 100);
        waitFor(() -> flag("playing") && number("score") == 0 && number("movesLeft") == 667);
    }

    @Test
    public void continueResumesWithTheScoreAndMovesKept() throws Exception
    {
        missTap();
        missTap();
        tap(number("objectX") + 40, number("objectY") + 40);
        tap(100, 125);
        waitFor(() -> flag("playing"));
        assertEquals(1, number("score"));
        assertEquals(663, number("movesLeft"));
    }
}
