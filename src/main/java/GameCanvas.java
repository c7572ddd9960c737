/*
 * Runs a touch shooting game on a 240-pixel-wide canvas. The constructor cuts sprite sheets into
 * frames, picks the first figure and starts one thread in run. On each pass that thread moves or
 * respawns the figure, reads the stored pointer position as a menu or result choice, and repaints,
 * sleeping 10 ms between passes. The touch callbacks only store the pointer and, during play,
 * spend moves and score hits, while paint draws the menu, the scene or the result box from the
 * same shared fields. respawnObject runs under the canvas lock from both the thread and
 * pointerPressed, so the figure's type, position and frame change together.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Touch game: each press in play spends a move and hitting the 80-pixel figure scores. A
 * background thread moves the figure, handles menu input and repaints.
 */
public final class GameCanvas extends Canvas implements Runnable
{

    private Random random = new Random();
    /**
     * Sixteen 80×80 frames cut side by side from one sheet, which the frame sequences below index
     * into.
     */
    private Image[] characterImages = new Image[16];
    private Image[] gunImages = new Image[3];
    private Image[] backgroundImages = new Image[3];
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private Image startButton;
    private Image continueButton;
    private Image exitButton;
    private Image retryButton;
    private Image menuButton;
    private Image cursorImage;

    private boolean onMenu;
    private boolean playing;
    private boolean gameOver;
    private boolean pointerHeld = false;
    private boolean resultPressed = false;

    /**
     * Frames for the walking figure (type 1), shown in order and wrapped by drawAnimatedObject.
     */
    private final int[] frameSequence1 =
    {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    };

    /**
     * Used by type 3, while frameSequence2 below serves type 2.
     */
    private final int[] frameSequence3 =
    {
        10, 11, 12
    };

    private final int[] frameSequence2 =
    {
        13, 14, 15
    };

    private int score = 0;
    /**
     * Moves per game. Each press in play spends one, and reaching zero ends the game.
     */
    private int movesLeft = 667;

    /**
     * Last pointer position, which run also reads as the menu or result choice. -50 puts it in no
     * band and moves the cursor off-screen.
     */
    private int pointerX;
    private int pointerY;

    private int objectType = 1;//1 walks across the screen, 2 and 3 stay in place until respawned
    private int objectX = -80;
    private int objectY = -80;

    private MainMIDlet midlet;
    private Thread animationThread;

    private int gunFrame = 0;
    /**
     * Time of the last respawn. Types 2 and 3 are replaced once 1500 ms have passed since it.
     */
    private long lastSpawnTime = 0;
    private int spriteFrame = 0;
    /**
     * Time the sprite frame last advanced. Respawn does not reset it, so a new figure's first
     * frame may show for less than 500 ms.
     */
    private long lastFrameTime = 0;


    public GameCanvas(MainMIDlet midlet) throws IOException
    {
        super();
        setFullScreenMode(true);
        this.midlet = midlet;
        Image charSheet = Image.createImage("/gitler.png");
        for (int i = 0; i < characterImages.length; i++)
        {
            // Frame i starts at x = i*80, so the sheet must be at least 16*80 = 1280 pixels wide,
            // or createImage throws.
            characterImages[i] = Image.createImage(charSheet, i * 80, 0, 80, 80, Sprite.TRANS_NONE);
        }

        Image gunSheet = Image.createImage("/avtomat.png");
        for (int i = 0; i < gunImages.length; i++)
        {
            gunImages[i] = Image.createImage(gunSheet, i * 50, 0, 50, 50, Sprite.TRANS_NONE);
        }

        backgroundImages[0] = Image.createImage("/zemlya.png");
        backgroundImages[1] = Image.createImage("/dom.png");
        backgroundImages[2] = Image.createImage("/derevo.png");

        Image buttons = Image.createImage("/knopki.png");
        // The five 160×30 buttons are stacked vertically in one sheet at y = 0, 30, 60, 90 and
        // 120.
        startButton = Image.createImage(buttons, 0, 0, 160, 30, Sprite.TRANS_NONE);
        continueButton = Image.createImage(buttons, 0, 30, 160, 30, Sprite.TRANS_NONE);
        exitButton = Image.createImage(buttons, 0, 60, 160, 30, Sprite.TRANS_NONE);
        retryButton = Image.createImage(buttons, 0, 90, 160, 30, Sprite.TRANS_NONE);
        menuButton = Image.createImage(buttons, 0, 120, 160, 30, Sprite.TRANS_NONE);

        cursorImage = Image.createImage("/kursor.png");

        // Starts off-screen, so the cursor is hidden and the first pass of run matches no menu
        // band.
        pointerY = -50;
        pointerX = -50;
        gameOver = false;
        playing = false;
        onMenu = true;
        // Figures are placed relative to getHeight, so this comes after setFullScreenMode.
        respawnObject();

        // Started last, once all images and state exist, because run and the paint it triggers
        // read them at once.
        animationThread = new Thread(this);
        animationThread.start();
    }

    public final void run()
    {
        while (true)
        {

            // Locked as pointerPressed is, so a hit's respawn and this move don't mix two figures.
            synchronized (this)
            {
                if (objectType == 1)
                {
                    // Walks 3 pixels per pass. From x = -20 it reaches 240 after 87 passes
                    // ((240+20)/3 rounded up) and is replaced.
                    objectX += 3;
                    if (objectX >= 240)
                    {
                        respawnObject();
                    }
                }
                else
                {
                    if (System.currentTimeMillis() - lastSpawnTime > 1500)
                    {
                        respawnObject();
                    }
                }
            }

            if (onMenu)
            {
                // The menu acts on where the pointer last was, on every pass, not on a press
                // event, so a released pointer still counts. Bands are 40 pixels tall, and a y on
                // a shared edge such as 90 goes to the earlier band.
                if (pointerX >= 30 && pointerX <= 160)
                {
                    if (pointerY >= 50 && pointerY <= 90)
                    {
                        onMenu = false;
                        gameOver = false;
                        playing = true;
                        // Start resets both counters. Continue below keeps score and movesLeft as
                        // they were.
                        movesLeft = 667;
                        score = 0;
                    }
                    else if (pointerY >= 90 && pointerY <= 130)
                    {
                        onMenu = false;
                        gameOver = false;
                        playing = true;
                    }
                    else if (pointerY >= 130 && pointerY <= 170)
                    {
                        // Returning ends this thread along with the application.
                        midlet.destroyApp(true);
                        return;
                    }
                }
            }
            // gameOver lasts until a later press is released: on the retry band it restarts and
            // anywhere else it returns to the menu. The pointer then goes off-screen, so the menu
            // does not read that press again.
            if (gameOver && resultPressed && !pointerHeld)
            {
                if (pointerX >= 30 && pointerX <= 160 && pointerY >= 90 && pointerY <= 120)
                {
                    score = 0;
                    movesLeft = 667;
                    onMenu = false;
                    gameOver = false;
                    playing = true;
                }
                else
                {
                    playing = false;
                    gameOver = false;
                    onMenu = true;
                }
                pointerY = -50;
                pointerX = -50;
            }
            // Only the left 240 pixels are repainted, matching the layout's fixed widths.
            repaint(0, 0, 240, getHeight());
            try
            {
                // Sets the pace of the walking figure and of the whole loop.
                Thread.sleep(10);
            }
            catch (Exception ex)
            {

            }
        }
    }

    public final void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        // The result box is drawn over the scene, which keeps animating behind it because run
        // still moves the figure.
        if (gameOver)
        {
            drawGameScene(g);

            g.setColor(0xFFFFFF);
            g.fillRect(20, 40, 200, 240);
            g.setColor(0x000000);
            g.drawRect(20, 40, 200, 240);

            g.setColor(0x00FF00);
            g.drawString("Result: " + score, 30, 50, Graphics.TOP | Graphics.LEFT);
            g.drawImage(retryButton, 30, 90, Graphics.TOP | Graphics.LEFT);
            g.drawImage(menuButton, 30, 130, Graphics.TOP | Graphics.LEFT);
        }
        else if (playing)
        {
            drawGameScene(g);
        }
        else
        {
            g.drawImage(startButton, 30, 50, Graphics.TOP | Graphics.LEFT);
            g.drawImage(continueButton, 30, 90, Graphics.TOP | Graphics.LEFT);
            g.drawImage(exitButton, 30, 130, Graphics.TOP | Graphics.LEFT);
        }
        // Drawn in every state, with its top-left corner 25 pixels up and left of the pointer.
        g.drawImage(cursorImage, pointerX - 25, pointerY - 25, Graphics.TOP | Graphics.LEFT);
    }

    private void drawGameScene(Graphics g)
    {
        g.setFont(font);
        g.setColor(0x8C8E8C);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.drawImage(backgroundImages[0], 0, getHeight() - 120, Graphics.TOP | Graphics.LEFT);

        // The walker is drawn before the house and tree, so it passes behind them. Types 2 and 3
        // are drawn after them, on top.
        if (objectType == 1)
        {
            drawAnimatedObject(g);
        }

        g.drawImage(backgroundImages[1], 0, getHeight() - 215, Graphics.TOP | Graphics.LEFT);

        g.drawImage(backgroundImages[2], getWidth() - 60, getHeight() - 205, Graphics.TOP | Graphics.LEFT);

        if (objectType != 1)
        {
            drawAnimatedObject(g);
        }

        g.setColor(0x8C8C8C);
        // The gun slot is a 50-pixel square centred at the bottom, for example at x = (240-50)/2 =
        // 95 on a 240-wide screen.
        g.fillRect((getWidth() - 50) / 2, getHeight() - 50, 50, 50);
        g.setColor(0x000000);
        g.drawRect((getWidth() - 50) / 2, getHeight() - 50, 50, 50);

        // While the pointer is held, each paint shows the next of the three gun frames, cycling 0,
        // 1, 2.
        if (pointerHeld)
        {
            if (gunFrame >= gunImages.length)
            {
                gunFrame = 0;
            }
            g.drawImage(gunImages[gunFrame], (getWidth() - 50) / 2, getHeight() - 50, Graphics.TOP | Graphics.LEFT);
            gunFrame++;
        }
        else
        {
            g.drawImage(gunImages[0], (getWidth() - 50) / 2, getHeight() - 50, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0x00AA00);
        g.fillRect(0, 0, 240, 30);
        g.setColor(0xAA0000);
        g.drawString(String.valueOf(score), 5, 5, Graphics.TOP | Graphics.LEFT);
        // Centred by text width: if "667" is 18 pixels wide on a 240-wide screen, x = (240-18)/2 =
        // 111.
        g.drawString(String.valueOf(movesLeft), (getWidth() - font.stringWidth(String.valueOf(movesLeft))) / 2, 5, Graphics.TOP | Graphics.LEFT);
    }

    private void respawnObject()
    {
        spriteFrame = 0;
        lastSpawnTime = System.currentTimeMillis();
        // The unsigned shift makes the value non-negative, so the remainder is 0 to 2 and the type
        // 1 to 3. A plain % on a negative int could give a negative remainder.
        objectType = 1 + ((random.nextInt() >>> 1) % 3);
        switch (objectType)
        {
            case 1:
                objectX = -20;
                // Each type has a fixed spot measured from the screen bottom. Type 1 starts at x =
                // -20, partly off the left edge.
                objectY = getHeight() - 190;
                break;
            case 2:
                objectX = 200;
                objectY = getHeight() - 220;
                break;
            case 3:
                objectX = 0;
                objectY = getHeight() - 240;
                break;
        }
    }

    private void drawAnimatedObject(Graphics g)
    {
        int[] currentSequence = new int[3];
        switch (objectType)
        {
            case 1:
                currentSequence = frameSequence1;
                break;
            case 2:
                currentSequence = frameSequence2;
                break;
            case 3:
                currentSequence = frameSequence3;
                break;
        }

        // Wraps once the 500 ms step runs past the last frame, for example frame 3 of a
        // three-frame sequence becomes 0.
        if (spriteFrame >= currentSequence.length)
        {
            spriteFrame = 0;
        }
        g.drawImage(characterImages[currentSequence[spriteFrame]], objectX, objectY, Graphics.TOP | Graphics.LEFT);
        if (System.currentTimeMillis() - lastFrameTime > 500)
        {
            spriteFrame++;
            lastFrameTime = System.currentTimeMillis();
        }
    }

    public final synchronized void pointerPressed(int x, int y)
    {
        pointerHeld = true;
        pointerX = x;
        pointerY = y;
        // Set before this press can end the game, so only later presses answer the result box.
        resultPressed = gameOver;
        // On the menu and the result box a press only moves the pointer, which run reads.
        if (!playing)
        {
            return;
        }
        // The move is spent before the hit test, so the last move can still score.
        movesLeft--;
        // The hit box is inclusive on both edges, covering 81 pixels each way from the figure's
        // top-left. A hit respawns the figure at once, so one press scores only once.
        if (x >= objectX && x <= objectX + 80 && y >= objectY && y <= objectY + 80)
        {
            score++;
            respawnObject();
        }

        // run shows the result until a later press picks a restart or the menu.
        if (movesLeft <= 0)
        {
            gameOver = true;
            onMenu = false;
            playing = false;
        }
    }

    /**
     * Dragging only tracks the pointer. It spends no move and starts no action.
     */
    public final void pointerDragged(int x, int y)
    {
        pointerX = x;
        pointerY = y;
    }

    public final void pointerReleased(int x, int y)
    {
        pointerX = x;
        pointerY = y;
        // Clearing this stops the gun animation and lets run act on a press in the result box.
        pointerHeld = false;
    }
}
