/*
 * Runs a side-scrolling flying game on a full-screen canvas. The game thread in run() advances a
 * shared GameState on a timed wait, spawning enemies, moving the fairy, counting distance and
 * switching to end screens, while paint() draws the scene and also moves most sprites, tests hits
 * and awards points, so their speed follows the repaint rate. Key handlers set movement and
 * shooting flags. loadImages must fill the current level's images before play is drawn, and
 * unloadImages drops them on pause, level change and end screens. pauseGame and quitGame stop
 * play; the thread then saves, returns to the menu and waits for showNotify.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * run() is the body of the game thread. Its outer loop checks that gameThread still names the
 * running thread only when the inner play loop exits, so replacing gameThread ends the thread
 * after play stops or pauses.
 */
public final class FairyCanvas
extends FullCanvas
implements Runnable,
CommandListener {
    /**
     * The owning MIDlet, used for sounds, for the menu, level and info screens, and to reach its
     * display.
     */
    private LonelyFairy midlet;
    /**
     * Thread allowed to run run(); run() keeps looping only while this field refers to the thread
     * executing it.
     */
    Thread gameThread;
    /**
     * Game state read and written by the key handlers, the game thread and paint(); its flags,
     * such as stopped, gameOver, levelComplete and tryAgain, choose what each of them does.
     */
    GameState gs;
    private Random random;
    /**
     * Canvas size captured once when the object is built; used to anchor the pause icon at the
     * bottom right and to bottom-align the level 2 background.
     */
    private int screenWidth = getWidth();
    private int screenHeight = getHeight();
    /**
     * Set by pauseGame or quitGame; once the play loop exits, run() saves the state, returns to
     * the menu, clears this flag and waits.
     */
    private boolean pendingSave = false;
    /**
     * Hold a command the canvas refused in addCommand, split by command type; removeCommand clears
     * the matching one.
     */
    private Command otherCommand;
    private Command backCommand;
    /**
     * Ok and Cancel commands with empty labels; commandAction turns Cancel into key code -7, which
     * pauses play.
     */
    private Command okCommand = new Command("", Command.OK, 2);
    private Command cancelCommand = new Command("", Command.CANCEL, 1);
    /**
     * These image fields stay null until loadImages fills them for the current level and go back
     * to null in unloadImages. In level 3, level2Background holds the level 3 background and
     * lampImage holds the tree image, so the drawing code reads the same fields in levels 2 and 3.
     */
    private Image level2Background = null;
    private Image lampImage = null;
    private Image badalImage = null;
    private Image cloudImage = null;
    /**
     * Level 1 background, loaded in showNotify and released in hideNotify rather than through
     * loadImages and unloadImages.
     */
    private Image level1Background = null;
    private Image fairyImage = null;
    private Image fairyStarImage = null;
    private Image blastImage = null;
    private Image birdImage = null;
    private Image smallBadalImage = null;
    /**
     * Four star animation frames, drawn in turn by drawStar.
     */
    private Image[] starImages = new Image[4];
    private Image panelImage = null;
    private Image barImage = null;
    private Image logoImage = null;
    private Image branchImage = null;
    private Image bird1Image = null;
    private Image houseImage = null;
    private Image dragonImage = null;
    /**
     * Backdrop for the game-over, level-complete and win messages; loaded by run() when one of
     * those states begins, after unloadImages has freed the other images.
     */
    Image themeImage = null;
    private Image fireImage = null;
    private Image boatImage = null;
    /**
     * Text and points of the score popup; popupPoints is added to the score when the popup
     * finishes its second frame.
     */
    private String popupText = null;
    private byte popupPoints;
    /**
     * Large level 1 clouds as parallel arrays: each badalXs entry is a world x position and the
     * badalYs entry at the same index is its screen y. paint() draws each one at x minus distance.
     */
    private int[] badalXs = new int[]{0, 27, 57, 100, 137, 179, 218, 259, 302, 344, 382, 417, 450, 501, 542, 589, 625, 661, 705, 743, 789, 832, 869, 910, 945, 990, 1026, 1064, 1101, 1139, 1186, 1229, 1271, 1317, 1359, 1403, 1442, 1502, 1553, 1608, 1654, 1714, 1764, 1805, 1850};
    private byte[] badalYs = new byte[]{112, 106, 102, 106, 102, 112, 108, 101, 105, 104, 112, 109, 104, 107, 103, 112, 107, 101, 105, 103, 112, 106, 102, 106, 103, 112, 107, 102, 106, 103, 112, 107, 101, 105, 105, 112, 105, 106, 103, 112, 105, 106, 106, 112, 106};
    /**
     * Level 3 houses as parallel arrays of world x and screen y, drawn with a 10 pixel downward
     * shift.
     */
    private int[] houseXs = new int[]{90, 330, 550, 750, 100, 1150, 1380, 1550, 1800};
    private byte[] houseYs = new byte[]{49, 48, 48, 50, 50, 52, 51, 51, 52};
    /**
     * World x positions for level 2 branches and boats and level 3 trees; all three take their y
     * from offsetYs at the same index, each with its own added offset in paint().
     */
    private int[] branchXs = new int[]{109, 303, 499, 718, 918, 1120, 1321, 1517, 1726};
    private int[] boatXs = new int[]{79, 273, 469, 688, 888, 1090, 1291, 1487, 1696};
    private int[] treeXs = new int[]{119, 313, 509, 728, 928, 1130, 1331, 1527, 1736};
    private int[] offsetYs = new int[]{59, 62, 60, 60, 59, 60, 61, 61, 60};
    private int[] positions = new int[]{150, 350, 650, 850, 1050, 1350};
    /**
     * Base y of the small background clouds; drawSmallBadals draws its copies 5 or 15 pixels below
     * it.
     */
    private byte smallBadalY;
    /**
     * Screen position of the blast sprite, set by whatever starts the blast: an enemy shot in
     * updateFairyStars or the dragon's defeat in paint().
     */
    private int blastX;
    private int blastY;
    /**
     * Current position of the shot, or the centre of the death burst; written each paint by
     * updateFairyStars or by the dying branch of paint().
     */
    private int fairyStarX;
    private int fairyStarY;
    /**
     * Frame indexes into horizontal sprite strips, each advanced once per paint by the sprite that
     * uses it.
     */
    byte dragonFrame;
    byte fireFrame;
    byte birdFrame;
    byte bird1Frame;
    byte blastFrame;
    byte starFrame;
    /**
     * Pixels per paint that stars, the life gain sprite, bird1 and, outside level 1, the bird move
     * left; clouds move one pixel less and the level 1 bird three more.
     */
    byte scrollSpeed;
    /**
     * Counter for the hurt blink, cycling 1 to 5; the fairy is drawn only on odd values.
     */
    byte fairyFrame;
    /**
     * Direction of the dragon's patrol while its fire is still to the right of x 25.
     */
    private boolean dragonMovingUp;
    /**
     * True once the up key is released; run() then lets the rise take up to four more short steps
     * before the fairy falls, and lets a fall start from the top line.
     */
    boolean flapReleased;
    /**
     * Set and cleared by hideNotify and showNotify on the UI thread and read by the game thread;
     * volatile so the loop sees the change.
     */
    private volatile boolean paused;
    private Image pauseImage = null;
    private Image dragoStripImage = null;
    private Image lifeGainImage = null;
    private Image lifeImage = null;
    byte branchFrame = 0;
    /**
     * Cloud strip frame, cycling 0 to 3 in drawCloud.
     */
    byte cloudFrame = 0;
    /**
     * Life gain sprite frame, toggling between 0 and 1 in paint().
     */
    byte lifeGainFrame = 0;
    /**
     * Two-step popup state, 0 or 1, advanced in paint().
     */
    private byte popupState;
    private int popupY;
    private int popupX;
    boolean popupVisible;

    /**
     * Stops play so that run() saves and returns to the menu. Only the first call while play is
     * running sets pendingSave; the images are dropped on every call.
     */
    public final void pauseGame() {
        if (!this.gs.stopped) {
            this.pendingSave = true;
            this.gs.stopped = true;
        }
        this.unloadImages();
    }

    /**
     * Draws one cell of a horizontal sprite strip: the clip is set to a w-wide window at x, y and
     * the whole strip is drawn shifted left by frame times w. With w 20 and frame 2 the strip
     * starts at x - 40, so its third cell lands at x. The clip is 2 pixels taller than h.
     */
    private void drawFrame(Graphics g, Image image, int w, int h, int x, int y, int frame) {
        g.setClip(x, y, w, h + 2);
        g.drawImage(image, x - frame * w, y, 0);
        // Restores a full-canvas clip so later drawing is not cut to the cell.
        g.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * Like pauseGame, but marks the game as not resumable before stopping it.
     */
    public final void quitGame() {
        if (!this.gs.stopped) {
            this.gs.resumable = false;
            this.pendingSave = true;
            this.gs.stopped = true;
        }
        this.unloadImages();
    }

    /**
     * Sets every animation frame to its first value, with fairyFrame at 1 where the hurt blink
     * cycle starts, and registers itself as listener of its Ok and Cancel commands through the
     * guarded overrides below.
     */
    public FairyCanvas(LonelyFairy midlet, GameState gs) {
        this.midlet = midlet;
        this.gs = gs;
        this.random = new Random();
        this.smallBadalY = 48;
        this.dragonFrame = 0;
        this.fireFrame = 0;
        this.birdFrame = 0;
        this.bird1Frame = 0;
        this.branchFrame = 0;
        this.cloudFrame = 0;
        this.lifeGainFrame = 0;
        this.blastFrame = 0;
        this.starFrame = 0;
        this.fairyFrame = 1;
        this.setCommandListener(this);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        // Also called at the start of each paint().
        LonelyFairy.flashLights();
    }

    /**
     * Loads the images for the current gs.level, creating only those still null, so repeated calls
     * add only what is missing. An image that fails to load stops the rest of its try block and
     * leaves later images null; paint() then ends its frame through its catch block when it
     * reaches one of them.
     */
    public final void loadImages() {
        try {
            if (this.pauseImage == null) {
                this.pauseImage = Image.createImage("/pause.png");
            }
            for (int i = 0; i < 4; ++i) {
                if (this.starImages[i] != null) continue;
                this.starImages[i] = Image.createImage("/star/" + (i + 1) + ".png");
            }
            if (this.fairyImage == null) {
                this.fairyImage = Image.createImage("/fairy.png");
            }
            if (this.fairyStarImage == null) {
                this.fairyStarImage = Image.createImage("/fairy-star.png");
            }
            if (this.blastImage == null) {
                this.blastImage = Image.createImage("/blast.png");
            }
            if (this.smallBadalImage == null) {
                this.smallBadalImage = Image.createImage("/small-badal.png");
            }
            if (this.birdImage == null) {
                this.birdImage = Image.createImage("/bird2.png");
            }
            if (this.panelImage == null) {
                this.panelImage = Image.createImage("/panel.png");
            }
            if (this.barImage == null) {
                this.barImage = Image.createImage("/bar.png");
            }
            if (this.logoImage == null) {
                this.logoImage = Image.createImage("/logo.png");
            }
            if (this.lifeImage == null) {
                this.lifeImage = Image.createImage("/life.png");
            }
        }
        catch (Exception e) {}
        // Level-specific images use a separate try block, so a failure among the shared images
        // does not stop them.
        try {
            switch (this.gs.level) {
                case 1: {
                    if (this.lampImage == null) {
                        this.lampImage = Image.createImage("/level1/lamp.png");
                    }
                    if (this.badalImage == null) {
                        this.badalImage = Image.createImage("/badal1.png");
                    }
                    // Level 1 takes its second bird from the level 2 folder.
                    if (this.bird1Image != null) break;
                    this.bird1Image = Image.createImage("/level2/bird1.png");
                    break;
                }
                case 2: {
                    if (this.cloudImage == null) {
                        this.cloudImage = Image.createImage("/level2/dirtycloud.png");
                    }
                    if (this.level2Background == null) {
                        this.level2Background = Image.createImage("/level2/level2-.jpg");
                    }
                    if (this.boatImage == null) {
                        this.boatImage = Image.createImage("/level2/boat.png");
                    }
                    if (this.branchImage == null) {
                        this.branchImage = Image.createImage("/level2/branch-in-water.png");
                    }
                    if (this.dragoStripImage != null) break;
                    this.dragoStripImage = Image.createImage("/dragostrip.png");
                    break;
                }
                case 3: {
                    // Level 3 puts the tree and its own background into the lamp and level 2
                    // background fields, and needs the drago strip and cloud like level 2.
                    if (this.dragoStripImage == null) {
                        this.dragoStripImage = Image.createImage("/dragostrip.png");
                    }
                    if (this.lampImage == null) {
                        this.lampImage = Image.createImage("/level3/tree.png");
                    }
                    if (this.level2Background == null) {
                        this.level2Background = Image.createImage("/level3/level3-.jpg");
                    }
                    if (this.houseImage == null) {
                        this.houseImage = Image.createImage("/level3/house.png");
                    }
                    if (this.cloudImage == null) {
                        this.cloudImage = Image.createImage("/level2/dirtycloud.png");
                    }
                    if (this.lifeGainImage == null) {
                        this.lifeGainImage = Image.createImage("/level3/lifegain.png");
                    }
                    // The dragon and its fire are loaded here only if the boss is already active;
                    // otherwise run() loads them when the boss appears.
                    if (!this.gs.dragonActive) break;
                    if (this.dragonImage == null) {
                        this.dragonImage = Image.createImage("/level3/dragon1.png");
                    }
                    if (this.fireImage != null) break;
                    this.fireImage = Image.createImage("/level3/fire.png");
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Drops every image except level1Background, which hideNotify and showNotify manage, then
     * calls System.gc().
     */
    public final void unloadImages() {
        this.pauseImage = null;
        this.level2Background = null;
        this.cloudImage = null;
        this.lampImage = null;
        this.badalImage = null;
        for (int i = 0; i < 4; ++i) {
            this.starImages[i] = null;
        }
        this.fairyImage = null;
        this.fairyStarImage = null;
        this.blastImage = null;
        this.panelImage = null;
        this.barImage = null;
        this.logoImage = null;
        this.boatImage = null;
        this.branchImage = null;
        this.dragonImage = null;
        this.birdImage = null;
        this.bird1Image = null;
        this.dragoStripImage = null;
        this.smallBadalImage = null;
        this.houseImage = null;
        this.fireImage = null;
        this.themeImage = null;
        this.lifeGainImage = null;
        System.gc();
    }

    /**
     * Only Cancel acts: it is sent through keyPressed as key code -7, so it pauses play under the
     * same conditions as that key.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == this.cancelCommand) {
            this.keyPressed(-7);
        }
    }

    /**
     * Removes the command while ignoring any exception, then forgets it if it was one the canvas
     * had refused earlier.
     */
    public final void removeCommand(Command c) {
        try {
            super.removeCommand(c);
        }
        catch (Exception exception) {
            // empty catch block
        }
        if (c == this.otherCommand) {
            this.otherCommand = null;
        } else if (c == this.backCommand) {
            this.backCommand = null;
        }
    }

    /**
     * If the canvas refuses the command, it is remembered instead. BACK, CANCEL and EXIT go to
     * backCommand, and all others go to otherCommand.
     */
    public final void addCommand(Command c) {
        try {
            super.addCommand(c);
        }
        catch (Exception e) {
            switch (c.getCommandType()) {
                case Command.BACK: 
                case Command.CANCEL: 
                case Command.EXIT: {
                    this.backCommand = c;
                    break;
                }
                default: {
                    this.otherCommand = c;
                }
            }
        }
    }

    /**
     * Passes the listener on and ignores any exception the canvas throws.
     */
    public final void setCommandListener(CommandListener listener) {
        try {
            super.setCommandListener(listener);
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    /**
     * Turns key presses into GameState flags that run() and paint() act on; nothing happens while
     * the canvas is hidden.
     */
    public final void keyPressed(int key) {
        if (!this.paused) {
            // Key code -7 pauses only during play, not while a level-complete, win or game-over
            // message is shown.
            if (!this.gs.gameOver && !this.gs.levelComplete && !this.gs.gameWon && key == -7) {
                this.pauseGame();
            }
            switch (key) {
                // Starts a shot: paint() draws the fairy with frame 0 once, then holds frame 2
                // while it runs updateFairyStars each paint until the shot ends.
                case -5: 
                case KEY_NUM5: {
                    this.gs.shooting = true;
                    this.gs.fairyAnimFrame = 0;
                    break;
                }
                // Key code -3 and key 4 are accepted but change nothing.
                case -3: 
                case KEY_NUM4: {
                    break;
                }
                // Dive: also forces falling and cancels rising, so each tick adds both the 8 pixel
                // fall and the 7 pixel dive, 15 pixels in all while above 220.
                case -2: 
                case KEY_NUM8: {
                    this.gs.diving = true;
                    this.gs.falling = true;
                    this.gs.rising = false;
                    break;
                }
                // Rise: restarts the rise count and marks the key as held, so run() lifts the
                // fairy 5 pixels per tick until it is released.
                case -1: 
                case KEY_NUM2: {
                    this.gs.rising = true;
                    this.gs.riseSteps = 0;
                    this.gs.diving = false;
                    this.flapReleased = false;
                    // Pressing up while falling cancels the fall; otherwise falling is left as it
                    // was.
                    if (!this.gs.falling) break;
                    this.gs.falling = false;
                }
            }
        }
    }

    /**
     * Releasing down stops the dive but leaves falling set, so the fairy keeps dropping 8 pixels
     * per tick. Releasing up lets run() finish the rise in short steps.
     */
    public final void keyReleased(int key) {
        switch (key) {
            case -2: 
            case KEY_NUM8: {
                this.gs.diving = false;
                break;
            }
            case -1: 
            case KEY_NUM2: {
                this.flapReleased = true;
            }
        }
    }

    /**
     * Marks the canvas paused, which ends run()'s inner play loop, and drops the level 1
     * background while hidden.
     */
    public final void hideNotify() {
        this.paused = true;
        this.level1Background = null;
    }

    /**
     * Clears the pause, reloads the level 1 background if needed, and wakes the game thread if it
     * waits in run().
     */
    public final void showNotify() {
        this.paused = false;
        if (this.level1Background == null) {
            try {
                this.level1Background = Image.createImage("/level1/level1.jpg");
            }
            catch (Exception e) {}
        }
        try {
            // notify() needs this object's monitor, the same one run() waits on.
            synchronized (this) {
                this.notify();
            }
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    public final void run() {
        Thread thisThread = Thread.currentThread();
        while (thisThread == this.gameThread) {
            // Exits when pauseGame or quitGame set stopped or hideNotify sets paused. Each pass
            // handles normal play, the try-again countdown, or an end-state countdown, and ends
            // with repaint().
            while (!this.gs.stopped && !this.paused) {
                if (!this.gs.gameOver && !this.gs.levelComplete && !this.gs.gameWon) {
                    // A death is charged here, on the tick after the try-again countdown sets
                    // lifeLost. With lives at 0, lives becomes -1, lifeLost is cleared and the
                    // game is over.
                    if (this.gs.lifeLost) {
                        if (this.gs.lives >= 0) {
                            this.gs.lifeLost = false;
                            this.gs.lives--;
                        }
                        // Game over: frees the level images first, then loads the theme backdrop
                        // for the message.
                        if (this.gs.lives < 0) {
                            this.gs.gameOver = true;
                            this.midlet.playSound(1);
                            this.unloadImages();
                            try {
                                if (this.themeImage == null) {
                                    this.themeImage = Image.createImage("/theme.jpg");
                                }
                            }
                            catch (Exception e) {}
                        }
                    }
                    // A normal play tick, skipped while the try-again message shows or a death is
                    // still to be charged.
                    if (!this.gs.tryAgain && !this.gs.lifeLost) {
                        this.gs.count++;
                        if (!this.gs.dragonDefeated) {
                            // At the top line, 35, with the up key released, the fairy starts to
                            // fall. The fall and this check are skipped once the dragon is
                            // defeated, so the fairy holds its height for the closing move right.
                            if (this.gs.fairyY <= 35 && !this.gs.falling && this.flapReleased) {
                                this.gs.falling = true;
                                this.gs.rising = false;
                            }
                            if (this.gs.falling) {
                                // Falls 8 pixels per tick while above 220. From 34 it reaches 218
                                // after 23 ticks and 226 on the next, and the tick after that sets
                                // dying if energy remains.
                                if (this.gs.fairyY < 220) {
                                    this.gs.fairyY += 8;
                                } else if (this.gs.energy > 0) {
                                    this.gs.dying = true;
                                }
                            }
                        }
                        // Running out of energy also kills the fairy; dying starts the burst
                        // animation in paint().
                        if (this.gs.energy <= 0 && !this.gs.dying) {
                            this.gs.dying = true;
                        }
                        // Spawns enemies and pickups when count reaches a multiple of each one's
                        // period and the previous one has gone. New ones start at the right edge,
                        // some further right to keep them apart.
                        switch (this.gs.level) {
                            case 1: {
                                if (this.gs.count % 18 == 0 && !this.gs.birdActive) {
                                    this.gs.birdActive = true;
                                    this.gs.birdHit = false;
                                    // If bird1 is already past x 150, the new bird starts 30
                                    // pixels further right. At count 180 both periods 18 and 20
                                    // match: with both free, the bird is placed first, so on a
                                    // canvas wider than 150 bird1 then sees birdX past 150 and
                                    // starts at width + 30.
                                    this.gs.birdX = this.gs.bird1X > 150 ? this.getWidth() + 30 : this.getWidth();
                                    this.gs.birdY = this.randomY();
                                }
                                if (this.gs.count % 75 == 0 && !this.gs.starActive) {
                                    this.gs.starActive = true;
                                    this.gs.starHit = false;
                                    this.gs.starX = this.getWidth();
                                    this.gs.starY = this.randomY();
                                }
                                if (this.gs.count % 20 == 0 && !this.gs.bird1Active) {
                                    this.gs.bird1Active = true;
                                    this.gs.bird1Hit = false;
                                    this.gs.bird1X = this.gs.birdX > 150 ? this.getWidth() + 30 : this.getWidth();
                                    this.gs.bird1Y = this.randomY();
                                }
                                break;
                            }
                            case 2: {
                                // In level 2 a bird does not spawn while a cloud is active, and
                                // the drago strip starts 50 pixels further right if the bird is
                                // past 135.
                                if (this.gs.count % 8 == 0 && !this.gs.birdActive && !this.gs.cloudActive) {
                                    this.gs.birdActive = true;
                                    this.gs.birdHit = false;
                                    this.gs.birdX = this.gs.dragoX > 135 ? this.getWidth() + 40 : this.getWidth();
                                    this.gs.birdY = this.randomY();
                                }
                                if (this.gs.count % 18 == 0 && !this.gs.dragoActive) {
                                    this.gs.dragoActive = true;
                                    this.gs.dragoHit = false;
                                    this.gs.dragoX = this.gs.birdX > 135 ? this.getWidth() + 50 : this.getWidth();
                                    this.gs.dragoY = this.randomY();
                                }
                                if (this.gs.count % 75 == 0 && !this.gs.starActive) {
                                    this.gs.starActive = true;
                                    this.gs.starHit = false;
                                    this.gs.starX = this.getWidth();
                                    this.gs.starY = this.randomY();
                                }
                                if (this.gs.count % 40 == 0 && !this.gs.cloudActive) {
                                    this.gs.cloudActive = true;
                                    this.gs.cloudHit = false;
                                    // Clouds start 180 pixels past the right edge. randomLowY
                                    // gives 50 to 114; values above 60 are moved up 20, so 61 to
                                    // 114 become 41 to 94.
                                    this.gs.cloudX = this.getWidth() + 180;
                                    this.gs.cloudY = this.randomLowY();
                                    if (this.gs.cloudY < 20) {
                                        this.gs.cloudY += 15;
                                    }
                                    if (this.gs.cloudY > 60) {
                                        this.gs.cloudY -= 20;
                                    }
                                }
                                break;
                            }
                            case 3: {
                                // Level 3 spawns nothing once the dragon is active or distance
                                // reaches 1800. Offsets here also require the other enemy to be
                                // active, since an inactive one may still hold an old x.
                                if (this.gs.dragonActive || this.gs.distance >= 1800) break;
                                if (this.gs.count % 23 == 0 && !this.gs.birdActive) {
                                    this.gs.birdActive = true;
                                    this.gs.birdHit = false;
                                    this.gs.birdX = this.gs.dragoX > 125 && this.gs.dragoActive ? this.getWidth() + 60 : this.getWidth();
                                    this.gs.birdY = this.randomY();
                                }
                                if (this.gs.count % 8 == 0 && !this.gs.dragoActive) {
                                    this.gs.dragoActive = true;
                                    this.gs.dragoHit = false;
                                    this.gs.dragoX = this.gs.birdX > 130 && this.gs.birdActive ? this.getWidth() + 55 : this.getWidth();
                                    this.gs.dragoY = this.randomY();
                                }
                                if (this.gs.count % 40 == 0 && !this.gs.starActive) {
                                    this.gs.starActive = true;
                                    this.gs.starHit = false;
                                    this.gs.starX = this.getWidth();
                                    this.gs.starY = this.randomY();
                                }
                                if (this.gs.count % 28 != 0 || this.gs.cloudActive) break;
                                this.gs.cloudActive = true;
                                this.gs.cloudHit = false;
                                // Level 3 clouds start 120 pixels past the right edge.
                                this.gs.cloudX = this.getWidth() + 120;
                                this.gs.cloudY = this.randomLowY();
                                if (this.gs.cloudY >= 20) break;
                                this.gs.cloudY += 30;
                            }
                        }
                        if (this.gs.rising && this.flapReleased) {
                            if (this.gs.riseSteps < 4 && this.gs.fairyY > 35) {
                                this.gs.fairyY -= 4;
                                this.gs.riseSteps++;
                            } else {
                                this.gs.rising = false;
                                this.gs.falling = true;
                                this.gs.riseSteps = 0;
                            }
                        } else if (this.gs.rising && !this.flapReleased && this.gs.fairyY > 35) {
                            // While up is held the fairy climbs 5 pixels per tick until it reaches
                            // the top line.
                            this.gs.fairyY -= 5;
                        }
                        // Diving adds 7 pixels per tick on top of any fall and kills the fairy
                        // once it passes 220.
                        if (this.gs.diving) {
                            this.gs.fairyY += 7;
                            if (this.gs.fairyY > 220 && !this.gs.dying) {
                                this.gs.dying = true;
                            }
                        }
                        // Advances the level by 4 distance units per tick and scrolls the
                        // background; levels 1 and 2 end once distance passes 1850, level 3 brings
                        // in the dragon after 1800.
                        switch (this.gs.level) {
                            case 1: 
                            case 2: {
                                // From 0, distance reaches 1852 after 463 ticks and the next tick
                                // completes the level. The level images are released before the
                                // theme backdrop is loaded.
                                if (this.gs.distance > 1850) {
                                    this.gs.levelComplete = true;
                                    this.midlet.playSound(0);
                                    this.unloadImages();
                                    this.themeImage = null;
                                    System.gc();
                                    try {
                                        if (this.themeImage != null) break;
                                        this.themeImage = Image.createImage("/theme.jpg");
                                    }
                                    catch (Exception e) {}
                                    break;
                                }
                                // logoX moves 2 pixels each time distance hits a multiple of 16,
                                // which with steps of 4 is every fourth tick.
                                this.gs.distance += 4;
                                if (this.gs.distance % 16 == 0) {
                                    this.gs.logoX += 2;
                                }
                                switch (this.gs.level) {
                                    case 1: {
                                        // The background is tiled twice, at backgroundX and
                                        // backgroundX + 240, and moves 5 pixels per tick; after 48
                                        // steps it is at -240, at or below -238, and snaps back to
                                        // 0 on the next tick.
                                        if (this.gs.backgroundX <= -238) {
                                            this.gs.backgroundX = 0;
                                            break;
                                        }
                                        this.gs.backgroundX -= 5;
                                        break;
                                    }
                                    case 2: {
                                        if (this.gs.backgroundX <= -238) {
                                            this.gs.backgroundX = 0;
                                            break;
                                        }
                                        this.gs.backgroundX -= 5;
                                    }
                                }
                                break;
                            }
                            case 3: {
                                if (this.gs.distance > 1800 || this.gs.dragonActive) {
                                    // First tick past 1800: loads the dragon and fire images if
                                    // missing, then places the dragon at x 240, y 40. After that
                                    // this branch is entered through dragonActive each tick and
                                    // does nothing until the dragon is defeated.
                                    if (!this.gs.dragonActive && !this.gs.dragonDefeated) {
                                        try {
                                            if (this.dragonImage == null) {
                                                this.dragonImage = Image.createImage("/level3/dragon1.png");
                                            }
                                            if (this.fireImage == null) {
                                                this.fireImage = Image.createImage("/level3/fire.png");
                                            }
                                        }
                                        catch (Exception e) {
                                            // empty catch block
                                        }
                                        System.gc();
                                        this.gs.dragonActive = true;
                                        this.gs.dragonX = 240;
                                        this.gs.dragonY = 40;
                                        break;
                                    }
                                    // After the dragon's defeat the fairy moves right 2 pixels per
                                    // tick; once fairyX is past 75 the game is won, the images are
                                    // released, the theme is loaded and levelComplete is cleared
                                    // so only the win message shows.
                                    if (this.gs.dragonDefeated) {
                                        if (this.gs.fairyX > 75) {
                                            this.unloadImages();
                                            this.gs.gameWon = true;
                                            this.midlet.playSound(2);
                                            this.themeImage = null;
                                            System.gc();
                                            try {
                                                if (this.themeImage == null) {
                                                    this.themeImage = Image.createImage("/theme.jpg");
                                                }
                                            }
                                            catch (Exception e) {
                                                // empty catch block
                                            }
                                            this.gs.levelComplete = false;
                                            break;
                                        }
                                        if (this.gs.fairyX > 75) break;
                                        this.gs.fairyX += 2;
                                    }
                                    break;
                                }
                                this.gs.distance += 4;
                                if (this.gs.distance % 16 == 0) {
                                    this.gs.logoX += 2;
                                }
                                if (this.gs.backgroundX <= -238) {
                                    this.gs.backgroundX = 0;
                                } else {
                                    this.gs.backgroundX -= 5;
                                }
                                // A single life gain appears when distance is exactly 900, which a
                                // distance counted in steps of 4 from 0 does hit.
                                if (this.gs.distance != 900 || this.gs.lifeGainActive) break;
                                this.gs.lifeGainActive = true;
                                this.gs.lifeGainX = this.getWidth();
                                this.gs.lifeGainY = this.randomY();
                                if (this.gs.lifeGainY >= 30) break;
                                this.gs.lifeGainY += 20;
                            }
                        }
                        // Sets the tick length; showNotify's notify can end the wait early.
                        try {
                            synchronized (this) {
                                this.wait(120);
                            }
                        }
                        catch (Exception e) {
                            // empty catch block
                        }
                    } else if (this.gs.tryAgain) {
                        // Try-again countdown: 16 ticks of about 80 ms with repaints, then the
                        // fairy is reset to (6, 34) and lifeLost is set so the next tick charges
                        // the life.
                        try {
                            synchronized (this) {
                                this.wait(80);
                            }
                        }
                        catch (Exception e) {
                            // empty catch block
                        }
                        if (this.gs.messageTicks <= 15) {
                            this.repaint();
                            this.gs.messageTicks++;
                        } else {
                            this.gs.tryAgain = false;
                            this.gs.dying = false;
                            this.gs.lifeLost = true;
                            this.gs.fairyY = 34;
                            this.gs.fairyX = 6;
                            // Energy is refilled to 10, which fills the ten-cell bar drawn in
                            // paint(), when lives is not negative.
                            if (this.gs.lives >= 0) {
                                this.gs.energy = 10;
                            }
                            this.gs.messageTicks = 0;
                        }
                    }
                } else if (this.gs.levelComplete || this.gs.gameOver || this.gs.gameWon) {
                    // End-state countdown: about 21 ticks of 80 ms showing the message, then the
                    // follow-up action runs and the counter restarts.
                    try {
                        synchronized (this) {
                            this.wait(80);
                        }
                    }
                    catch (Exception e) {
                        // empty catch block
                    }
                    this.repaint();
                    if (this.gs.messageTicks <= 20) {
                        this.repaint();
                        this.gs.messageTicks++;
                    } else {
                        // Game over goes through quitGame, which stops play with the game marked
                        // not resumable; a win shows the closing text on the info screen with the
                        // skip command in place of Ok.
                        if (this.gs.gameOver) {
                            this.quitGame();
                        } else if (this.gs.gameWon) {
                            this.midlet.infoScreen.setTitle("End");
                            this.midlet.infoScreen.returnToMap = true;
                            this.midlet.infoScreen.wrapText(this.midlet.textResource.getText("End"));
                            this.midlet.infoScreen.removeCommand(this.midlet.okCommand);
                            this.midlet.infoScreen.addCommand(this.midlet.skipCommand);
                            this.midlet.display.setCurrent(this.midlet.infoScreen);
                        }
                        // Levels 1 and 2 move to the next level with distance and counters reset
                        // and images released; loadImages has to be called again for the new level
                        // before play is drawn.
                        if (this.gs.levelComplete && this.gs.level != 3) {
                            this.gs.level++;
                            this.gs.levelComplete = false;
                            this.gs.distance = 0;
                            this.gs.messageTicks = 0;
                            this.unloadImages();
                            this.midlet.display.setCurrent(this.midlet.levelScreen);
                        }
                        this.gs.messageTicks = 0;
                    }
                }
                this.repaint();
            }
            // Runs once play stops with a save pending. resumable is set from gameWon and
            // gameOver, the state is saved and the menu shown; the thread then waits on this
            // object until showNotify wakes it.
            if (this.pendingSave) {
                this.gs.resumable = !this.gs.gameWon && !this.gs.gameOver;
                this.gs.save(true);
                this.midlet.returnToMenu();
                this.pendingSave = false;
                try {
                    synchronized (this) {
                        this.wait();
                    }
                }
                catch (Exception e) {}
            }
        }
    }

    /**
     * Random y for a spawn: the remainder is taken before Math.abs, so the value is 0 to 204 and
     * abs never meets Integer.MIN_VALUE; values under 50 move to 65 to 114, giving a result from
     * 50 to 204.
     */
    private int randomY() {
        int y = Math.abs(this.random.nextInt() % 205);
        if (y < 50) {
            y += 65;
        }
        return y;
    }

    /**
     * Same scheme with a range of 0 to 64, giving 50 to 114: values under 50 become 65 to 114.
     */
    private int randomLowY() {
        int y = Math.abs(this.random.nextInt() % 65);
        if (y < 50) {
            y += 65;
        }
        return y;
    }

    /**
     * Draws one frame. End states show only their message. During play it draws the level's
     * scenery and sprites, the top line, the panel, energy, logo, lives and score, then the fairy
     * or its death burst, the score popup, the blast and the pause icon. Most sprites are moved
     * and hit-tested here. Any exception, such as a missing image, ends the frame where it
     * occurred.
     */
    public final void paint(Graphics g) {
        try {
            LonelyFairy.flashLights();
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            if (this.gs.gameOver || this.gs.levelComplete || this.gs.gameWon) {
                this.drawMessage(g);
                return;
            }
            if (!this.gs.gameOver && !this.gs.levelComplete && !this.gs.gameWon) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                switch (this.gs.level) {
                    case 1: {
                        // Culls clouds to a screen x from -38 to 240; at distance 500 the one at
                        // 501 is drawn at x 1 and the one at 417, at -83, is skipped.
                        for (int i = 0; i < this.badalXs.length; ++i) {
                            if (this.badalXs[i] - this.gs.distance < -38 || this.badalXs[i] - this.gs.distance > 240) continue;
                            g.drawImage(this.badalImage, this.badalXs[i] - this.gs.distance, this.badalYs[i], 0);
                        }
                        this.drawBackground(g);
                        this.drawSmallBadals(g);
                        if (!this.gs.tryAgain) {
                            if (this.gs.starActive) {
                                this.drawStar(g);
                            }
                            this.drawEnemies(g);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.drawBackground(g);
                        for (int i = 0; i < this.boatXs.length; ++i) {
                            // Boats and branches are culled by their image width and share
                            // offsetYs, drawn 220 and 160 pixels lower; branches are also shifted
                            // 10 pixels right.
                            if (this.boatXs[i] - this.gs.distance < -this.boatImage.getWidth() || this.boatXs[i] - this.gs.distance > 240) continue;
                            g.drawImage(this.boatImage, this.boatXs[i] - this.gs.distance, this.offsetYs[i] + 220, 0);
                        }
                        for (int i = 0; i < this.branchXs.length; ++i) {
                            if (this.branchXs[i] - this.gs.distance < -this.branchImage.getWidth() || this.branchXs[i] - this.gs.distance > 240) continue;
                            g.drawImage(this.branchImage, this.branchXs[i] - this.gs.distance + 10, this.offsetYs[i] + 160, 0);
                        }
                        this.drawSmallBadals(g);
                        if (this.gs.tryAgain) break;
                        if (this.gs.cloudActive) {
                            this.drawCloud(g);
                        }
                        if (this.gs.starActive) {
                            this.drawStar(g);
                        }
                        this.drawEnemies(g);
                        break;
                    }
                    case 3: {
                        this.drawBackground(g);
                        System.gc();
                        // Level 3 houses and trees are culled the same way; trees use lampImage
                        // shifted 5 pixels right and 150 down.
                        for (int i = 0; i < this.houseXs.length; ++i) {
                            if (this.houseXs[i] - this.gs.distance < -this.houseImage.getWidth() || this.houseXs[i] - this.gs.distance > 240) continue;
                            g.drawImage(this.houseImage, this.houseXs[i] - this.gs.distance, this.houseYs[i] + 10, 0);
                        }
                        for (int i = 0; i < this.treeXs.length; ++i) {
                            if (this.treeXs[i] - this.gs.distance < -this.lampImage.getWidth() || this.treeXs[i] - this.gs.distance > 240) continue;
                            g.drawImage(this.lampImage, this.treeXs[i] - this.gs.distance + 5, this.offsetYs[i] + 150, 0);
                        }
                        this.drawSmallBadals(g);
                        if (this.gs.tryAgain) break;
                        // Clouds, enemies, the star and the life gain stop appearing once the
                        // dragon is defeated.
                        if (!this.gs.dragonDefeated) {
                            if (this.gs.cloudActive) {
                                this.drawCloud(g);
                            }
                            this.drawEnemies(g);
                            if (this.gs.starActive) {
                                this.drawStar(g);
                            }
                            if (this.gs.lifeGainActive && this.gs.lifeGainX > -this.lifeGainImage.getWidth()) {
                                // The life gain toggles between two frames, moves left with the
                                // scroll and is collected on contact, adding a life and doubling
                                // the fairy image for one paint.
                                this.drawFrame(g, this.lifeGainImage, this.lifeGainImage.getWidth() / 2, this.lifeGainImage.getHeight(), this.gs.lifeGainX, this.gs.lifeGainY, this.lifeGainFrame);
                                if (this.lifeGainFrame == 0) {
                                    this.lifeGainFrame = 1;
                                } else if (this.lifeGainFrame == 1) {
                                    this.lifeGainFrame = 0;
                                }
                                this.gs.lifeGainX -= this.scrollSpeed;
                                // Pickup test: the sprite's left edge must lie in the fairy's 20
                                // pixel span and its top or bottom edge strictly inside the
                                // fairy's height.
                                if (this.gs.lifeGainX <= this.gs.fairyX + 20 && this.gs.lifeGainX >= this.gs.fairyX && (this.gs.lifeGainY > this.gs.fairyY && this.gs.lifeGainY < this.gs.fairyY + this.fairyImage.getHeight() || this.gs.lifeGainY + this.lifeGainImage.getHeight() > this.gs.fairyY && this.gs.lifeGainY + this.lifeGainImage.getHeight() < this.gs.fairyY + this.fairyImage.getHeight())) {
                                    this.gs.lives++;
                                    this.midlet.playSound(3);
                                    this.gs.lifeGained = true;
                                    this.gs.lifeGainX = this.getWidth();
                                    this.gs.lifeGainActive = false;
                                }
                            }
                        }
                        // Dragon fight, run each paint: animates, slides in, pushes the fairy
                        // forward, fires, moves vertically and checks for defeat.
                        if (this.gs.dragonActive && !this.gs.dragonDefeated) {
                            this.drawFrame(g, this.dragonImage, this.dragonImage.getWidth() / 3, this.dragonImage.getHeight(), this.gs.dragonX, this.gs.dragonY, this.dragonFrame);
                            // Alternates frames 0 and 1; frame 2, set when firing, shows for one
                            // paint before the cycle restarts at 0.
                            if (this.dragonFrame < 1) {
                                this.dragonFrame++;
                            } else {
                                this.dragonFrame = 0;
                            }
                            // Slides in 5 pixels per paint from 240 until it is below 150: 240,
                            // 235, and so on to 150, then 145.
                            if (this.gs.dragonX >= 150) {
                                this.gs.dragonX -= 5;
                            }
                            // Moves the fairy 4 pixels per paint while its x is between 3 and 50,
                            // so from the reset x of 6 it stops at 54.
                            if (this.gs.fairyX >= 3 && this.gs.fairyX <= 50) {
                                this.gs.fairyX += 4;
                            }
                            // A new fire is launched 20 pixels below the dragon's top only when
                            // none is in flight and dragonY is between 35 and 254, exclusive.
                            if (!this.gs.fireActive && this.gs.dragonY > 35 && this.gs.dragonY < 254) {
                                this.dragonFrame = 2;
                                this.gs.fireX = this.gs.dragonX;
                                this.gs.fireY = this.gs.dragonY + 20;
                                this.gs.fireActive = true;
                            }
                            if (this.gs.fireActive) {
                                this.drawFrame(g, this.fireImage, this.fireImage.getWidth() / 3, this.fireImage.getHeight(), this.gs.fireX, this.gs.fireY, this.fireFrame);
                                // The fire ends once it has fully left on the left; otherwise it
                                // moves 6 pixels per paint and can hurt the fairy once per fire,
                                // tracked by fireHit.
                                if (this.gs.fireX < -this.fireImage.getWidth() / 3) {
                                    this.gs.fireActive = false;
                                    this.fireFrame = 0;
                                    this.gs.fireHit = false;
                                } else {
                                    if (this.fireFrame < 1) {
                                        this.fireFrame++;
                                    } else {
                                        this.fireFrame = 0;
                                    }
                                    this.gs.fireX -= 6;
                                    if (!this.gs.fireHit && this.gs.fireX <= this.gs.fairyX + 20 && this.gs.fireX >= this.gs.fairyX && (this.gs.fireY > this.gs.fairyY && this.gs.fireY < this.gs.fairyY + this.fairyImage.getHeight() || this.gs.fireY + this.fireImage.getHeight() > this.gs.fairyY && this.gs.fireY + this.fireImage.getHeight() < this.gs.fairyY + this.fairyImage.getHeight())) {
                                        this.gs.fireHit = true;
                                        this.gs.energy--;
                                        this.gs.hurt = true;
                                    }
                                }
                                // While the fire is still right of x 25 the dragon patrols between
                                // y 35 and a bottom edge of 294, turning at each end; after that
                                // it follows the fairy 3 pixels per paint, down when the fairy's y
                                // is more than 10 below the dragon's and up when it is less than
                                // 20 below it.
                                if (this.gs.fireX > 25) {
                                    if (this.gs.dragonY > 35 && this.dragonMovingUp) {
                                        this.gs.dragonY -= 3;
                                    } else if (this.gs.dragonY <= 35) {
                                        this.dragonMovingUp = false;
                                    }
                                    if (this.gs.dragonY + this.dragonImage.getHeight() <= 294 && !this.dragonMovingUp) {
                                        this.gs.dragonY += 3;
                                    } else if (this.gs.dragonY + this.dragonImage.getHeight() > 294) {
                                        this.dragonMovingUp = true;
                                    }
                                } else if (this.gs.fairyY > this.gs.dragonY + 10 && this.gs.dragonY < 294) {
                                    this.gs.dragonY += 3;
                                } else if (this.gs.fairyY < this.gs.dragonY + 20 && this.gs.dragonY > 35) {
                                    this.gs.dragonY -= 3;
                                }
                            }
                            // Defeat places a blast near the dragon.
                            if (this.gs.dragonEnergy <= 0) {
                                this.gs.dragonDefeated = true;
                                this.gs.falling = false;
                                this.gs.dragonActive = false;
                                this.gs.blastActive = true;
                                this.blastX = this.gs.dragonX + 8;
                                this.blastY = this.gs.dragonY + 8;
                            }
                            // Boss energy bar: a 60 pixel outline with a red fill dragonEnergy
                            // pixels wide, so each 3 point hit shortens it by 3 pixels.
                            g.setColor(0, 255, 140);
                            g.drawRect(65, 15, 60, 4);
                            g.setColor(255, 0, 0);
                            g.fillRect(66, 16, this.gs.dragonEnergy, 3);
                            break;
                        }
                        break;
                    }
                }
                switch (this.gs.level) {
                    case 1: 
                    case 2: 
                    case 3: {
                        // Marks y 35, the top line where the fairy's rise stops.
                        g.setColor(255, 102, 255);
                        g.drawLine(0, 35, this.getWidth(), 35);
                    }
                }
                g.drawImage(this.panelImage, 0, 0, 0);
                g.setColor(255, 0, 0);
                // The outline fits ten bar cells; with energy 7, seven cells are filled and three
                // stay empty.
                g.drawRect(180, 2, this.barImage.getWidth() * 10 + 1, this.barImage.getHeight() + 1);
                for (int i = 0; i < this.gs.energy; ++i) {
                    g.drawImage(this.barImage, 181 + i * this.barImage.getWidth(), 3, 0);
                }
                g.drawImage(this.logoImage, this.gs.logoX, 31, 0);
                g.setColor(255, 0, 0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                // One life icon per remaining life; none when lives is 0 or below.
                for (int i = 0; i < this.gs.lives; ++i) {
                    g.drawImage(this.lifeImage, 35 + i * this.lifeImage.getWidth(), 6, 0);
                }
                g.drawString(String.valueOf(this.gs.score), 150, 2, Graphics.TOP | Graphics.HCENTER);
                // The fairy is drawn only during live play; the death burst and the try-again
                // message replace it.
                if (!this.gs.dying && !this.gs.tryAgain && !this.gs.lifeLost) {
                    if (this.fairyImage != null) {
                        if (this.gs.hurt) {
                            // blink the fairy after a hit
                            if (this.fairyFrame % 2 != 0) {
                                this.drawFrame(g, this.fairyImage, this.fairyImage.getWidth() / 3, this.fairyImage.getHeight(), this.gs.fairyX, this.gs.fairyY, this.gs.fairyAnimFrame);
                            }
                            // The blink runs fairyFrame 1 to 5 and draws on 1, 3 and 5, so a hit
                            // shows for five paints and then clears hurt.
                            if (this.fairyFrame < 5) {
                                this.fairyFrame++;
                            } else {
                                this.fairyFrame = 1;
                                this.gs.hurt = false;
                            }
                        } else {
                            this.drawFrame(g, this.fairyImage, this.fairyImage.getWidth() / 3, this.fairyImage.getHeight(), this.gs.fairyX, this.gs.fairyY, this.gs.fairyAnimFrame);
                        }
                    }
                    // For one paint after a life gain, two extra fairy images are drawn 5 pixels
                    // to each side.
                    if (this.gs.lifeGained) {
                        this.drawFrame(g, this.fairyImage, this.fairyImage.getWidth() / 3, this.fairyImage.getHeight(), this.gs.fairyX - 5, this.gs.fairyY, this.gs.fairyAnimFrame);
                        this.drawFrame(g, this.fairyImage, this.fairyImage.getWidth() / 3, this.fairyImage.getHeight(), this.gs.fairyX + 5, this.gs.fairyY, this.gs.fairyAnimFrame);
                        this.gs.lifeGained = false;
                    }
                    // While shooting the fairy holds frame 2 and the shot advances; otherwise the
                    // fairy cycles frames 0 to 2.
                    if (this.gs.shooting) {
                        this.gs.fairyAnimFrame = 2;
                        this.updateFairyStars(g);
                    } else {
                        if (this.gs.fairyAnimFrame < 2) {
                            this.gs.fairyAnimFrame++;
                        } else {
                            this.gs.fairyAnimFrame = 0;
                        }
                    }
                } else if (this.gs.dying) {
                    // Death burst: ten star sprites spread from a point 20 right of and 15 below
                    // the fairy, their offsets scaled by burstFrame 0, 1 and 2; after frame 2 the
                    // burst ends and tryAgain starts run()'s countdown.
                    this.fairyStarX = this.gs.fairyX + 20;
                    this.fairyStarY = this.gs.fairyY + 15;
                    if (this.gs.dying) {
                        this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX + 12 * this.gs.burstFrame, this.fairyStarY - 12 * this.gs.burstFrame, this.gs.burstFrame);
                        this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX - 12 * this.gs.burstFrame, this.fairyStarY - 12 * this.gs.burstFrame, this.gs.burstFrame);
                        this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX, this.fairyStarY - 15 * this.gs.burstFrame, this.gs.burstFrame);
                        this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX - 12 * this.gs.burstFrame, this.fairyStarY, this.gs.burstFrame);
                        this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX + 12 * this.gs.burstFrame, this.fairyStarY, this.gs.burstFrame);
                        this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX + 10 * this.gs.burstFrame, this.fairyStarY - 10 * this.gs.burstFrame, this.gs.burstFrame);
                        this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX - 10 * this.gs.burstFrame, this.fairyStarY - 10 * this.gs.burstFrame, this.gs.burstFrame);
                        this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX, this.fairyStarY - 10 * this.gs.burstFrame, this.gs.burstFrame);
                        this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX - 10 * this.gs.burstFrame, this.fairyStarY + 10 * this.gs.burstFrame, this.gs.burstFrame);
                        this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX + 10 * this.gs.burstFrame, this.fairyStarY + 10 * this.gs.burstFrame, this.gs.burstFrame);
                        if (this.gs.burstFrame < 2) {
                            this.gs.burstFrame++;
                            this.fairyStarX += 30;
                        } else {
                            this.gs.burstFrame = 0;
                            this.gs.dying = false;
                            this.gs.tryAgain = true;
                        }
                    }
                } else if (this.gs.tryAgain) {
                    this.drawMessage(g);
                }
                // The popup is drawn on two paints: the first lifts it 10 pixels, the second hides
                // it and credits popupPoints, raising highScore if it is passed. A new hit before
                // then replaces the text and points.
                if (this.popupVisible) {
                    g.setColor(255, 0, 0);
                    g.drawString(this.popupText, this.popupX + 10, this.popupY, 0);
                    switch (this.popupState) {
                        case 0: {
                            this.popupY -= 10;
                            this.popupState = 1;
                            break;
                        }
                        case 1: {
                            this.popupVisible = false;
                            this.gs.score += this.popupPoints;
                            if (this.gs.score > this.gs.highScore) {
                                this.gs.highScore = this.gs.score;
                            }
                            this.popupState = 0;
                        }
                    }
                }
                // Two-frame blast from a strip of two cells, sinking 5 pixels on its second frame;
                // the sound call runs on both paints.
                if (this.gs.blastActive) {
                    this.midlet.playSound(4);
                    this.drawFrame(g, this.blastImage, this.blastImage.getWidth() / 2, this.blastImage.getHeight(), this.blastX, this.blastY + 5 * this.blastFrame, this.blastFrame);
                    switch (this.blastFrame) {
                        case 0: {
                            this.blastFrame = 1;
                            break;
                        }
                        case 1: {
                            this.blastFrame = 0;
                            this.gs.blastActive = false;
                        }
                    }
                }
                g.setColor(255, 0, 0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // Pause icon at the bottom-right corner with a 1 pixel margin, using the size
                // captured at construction.
                g.drawImage(this.pauseImage, this.screenWidth - this.pauseImage.getWidth() - 1, this.screenHeight - this.pauseImage.getHeight() - 1, 0);
                return;
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    // The fairy's hit box is taken as 20 pixels wide; fairyW is not used.
    private static boolean collides(int x, int y, int w, int h, int fairyX, int fairyY, int fairyW, int fairyH) {
        // Both tests look only at the object's edges: its left or right edge must fall within the
        // fairy's 20 pixel span, and its top or bottom edge strictly inside the fairy's height.
        // For x 20, width 24 against fairyX 6, the left edge 20 is in 6 to 26; for y 50, height 20
        // against fairyY 40, height 30, 50 lies inside 40 to 70, so it returns true.
        if ((x >= fairyX && x <= fairyX + 20 || x + w >= fairyX && x + w <= fairyX + 20) && (y > fairyY && y < fairyY + fairyH || y + h > fairyY && y + h < fairyY + fairyH)) {
            return true;
        }
        return false;
    }

    /**
     * Draws the scrolling background twice, 240 pixels apart, so the second copy fills the gap
     * left as backgroundX goes negative.
     */
    private void drawBackground(Graphics g) {
        switch (this.gs.level) {
            case 1: {
                g.drawImage(this.level1Background, this.gs.backgroundX, 0, 0);
                g.drawImage(this.level1Background, this.gs.backgroundX + 240, 0, 0);
                break;
            }
            case 2: {
                // Level 2 aligns its background to the bottom of the canvas; levels 1 and 3 draw
                // from the top.
                g.drawImage(this.level2Background, this.gs.backgroundX, this.screenHeight - this.level2Background.getHeight(), 0);
                g.drawImage(this.level2Background, this.gs.backgroundX + 240, this.screenHeight - this.level2Background.getHeight(), 0);
                break;
            }
            case 3: {
                g.drawImage(this.level2Background, this.gs.backgroundX, 0, 0);
                g.drawImage(this.level2Background, this.gs.backgroundX + 240, 0, 0);
            }
        }
    }

    /**
     * Moves and draws the bonus star, cycling its four frames one per paint. When it has fully
     * left on the left it is reset and deactivated without drawing; touching the fairy plays a
     * sound, starts a 100 point popup and deactivates it.
     */
    private void drawStar(Graphics g) {
        if (this.gs.starX < 0 - this.starImages[0].getWidth() && this.gs.starActive) {
            this.gs.starX = 240;
            this.gs.starActive = false;
            this.gs.starHit = false;
            return;
        }
        if (this.gs.starActive) {
            switch (this.starFrame) {
                case 0: {
                    g.drawImage(this.starImages[0], this.gs.starX, this.gs.starY, 0);
                    this.starFrame = 1;
                    break;
                }
                case 1: {
                    g.drawImage(this.starImages[1], this.gs.starX, this.gs.starY, 0);
                    this.starFrame = 2;
                    break;
                }
                case 2: {
                    g.drawImage(this.starImages[2], this.gs.starX, this.gs.starY, 0);
                    this.starFrame = 3;
                    break;
                }
                case 3: {
                    g.drawImage(this.starImages[3], this.gs.starX, this.gs.starY, 0);
                    this.starFrame = 0;
                }
            }
            this.gs.starX -= this.scrollSpeed;
            // A hit needs either horizontal edge of the star in the fairy's 20 pixel span and its
            // top or bottom edge strictly inside the fairy's height.
            if (!this.gs.starHit && (this.gs.starX <= this.gs.fairyX + 20 && this.gs.starX >= this.gs.fairyX || this.gs.starX + this.starImages[0].getWidth() <= this.gs.fairyX + 20 && this.gs.starX + this.starImages[0].getWidth() >= this.gs.fairyX) && (this.gs.starY > this.gs.fairyY && this.gs.starY < this.gs.fairyY + this.fairyImage.getHeight() || this.gs.starY + this.starImages[0].getHeight() > this.gs.fairyY && this.gs.starY + this.starImages[0].getHeight() < this.gs.fairyY + this.fairyImage.getHeight())) {
                this.midlet.playSound(3);
                this.popupX = this.gs.fairyX + 5;
                this.popupY = this.gs.fairyY - 10;
                this.popupText = "100";
                this.popupPoints = 100;
                this.popupState = 0;
                this.popupVisible = true;
                this.gs.starActive = false;
                this.gs.starX = 140;
            }
        }
    }

    /**
     * Moves, animates and hit-tests a cloud drawn from a four-cell strip. A touch costs one energy
     * once per pass and the cloud keeps flying; shooting it is handled in updateFairyStars.
     */
    private void drawCloud(Graphics g) {
        if (this.gs.cloudX < 0 - this.cloudImage.getWidth() / 4) {
            this.gs.cloudX = 130;
            this.gs.cloudActive = false;
            this.gs.cloudHit = false;
            return;
        }
        this.drawFrame(g, this.cloudImage, this.cloudImage.getWidth() / 4, this.cloudImage.getHeight(), this.gs.cloudX, this.gs.cloudY, this.cloudFrame);
        if (!this.gs.cloudHit && (this.gs.cloudX >= this.gs.fairyX && this.gs.cloudX <= this.gs.fairyX + 20 || this.gs.cloudX + this.cloudImage.getWidth() / 4 >= this.gs.fairyX && this.gs.cloudX + this.cloudImage.getWidth() / 4 <= this.gs.fairyX + 20) && (this.gs.cloudY > this.gs.fairyY && this.gs.cloudY < this.gs.fairyY + this.fairyImage.getHeight() || this.gs.cloudY + this.cloudImage.getHeight() > this.gs.fairyY && this.gs.cloudY + this.cloudImage.getHeight() < this.gs.fairyY + this.fairyImage.getHeight())) {
            this.gs.energy--;
            this.gs.hurt = true;
            this.gs.cloudHit = true;
        }
        // The hit test runs before the move, and the cloud moves one pixel slower than the scroll.
        this.gs.cloudX -= this.scrollSpeed - 1;
        if (this.cloudFrame < 3) {
            this.cloudFrame++;
        } else {
            this.cloudFrame = 0;
        }
    }

    /**
     * Advances the fairy's shot one step per paint. For burstFrame 0 to 2 it draws the shot and
     * tests it against the bird, drago strip, bird1 and cloud, each hit removing the target and
     * starting a blast and a 10 point popup; when called with burstFrame at 3 it ends the shot and
     * only then tests the dragon, using the last drawn position.
     */
    private void updateFairyStars(Graphics g) {
        try {
            if (this.gs.burstFrame < 3) {
                // The shot moves 20 pixels right and 5 down each step: from fairyX 6 and fairyY
                // 100 it is drawn at (66, 100), (86, 105) and (106, 110).
                this.fairyStarX = this.gs.fairyX + 20 + 40 + 20 * this.gs.burstFrame;
                this.fairyStarY = this.gs.fairyY + 5 * this.gs.burstFrame;
                this.drawFrame(g, this.fairyStarImage, this.fairyStarImage.getWidth() / 3, this.fairyStarImage.getHeight(), this.fairyStarX, this.fairyStarY, this.gs.burstFrame);
                this.gs.burstFrame++;
                // The shot is taken as a 9 by 8 box; a target counts when either horizontal edge
                // of that box is inside the target's cell width and either vertical edge inside
                // its height, both inclusive.
                if (this.gs.birdActive && (this.fairyStarX >= this.gs.birdX && this.fairyStarX <= this.gs.birdX + this.birdImage.getWidth() / 3 || this.fairyStarX + 9 >= this.gs.birdX && this.fairyStarX + 9 <= this.gs.birdX + this.birdImage.getWidth() / 3) && (this.fairyStarY >= this.gs.birdY && this.fairyStarY <= this.gs.birdY + this.birdImage.getHeight() || this.fairyStarY + 8 >= this.gs.birdY && this.fairyStarY + 8 <= this.gs.birdY + this.birdImage.getHeight())) {
                    this.popupX = this.gs.birdX + 5;
                    this.popupY = this.gs.birdY - 12;
                    this.popupText = "10";
                    this.popupPoints = 10;
                    this.popupState = 0;
                    this.popupVisible = true;
                    this.gs.blastActive = true;
                    this.gs.birdActive = false;
                    this.blastX = this.gs.birdX;
                    this.blastY = this.gs.birdY - 10;
                    this.blastFrame = 0;
                }
                if (this.gs.dragoActive && (this.fairyStarX >= this.gs.dragoX && this.fairyStarX <= this.gs.dragoX + this.dragoStripImage.getWidth() / 3 || this.fairyStarX + 9 >= this.gs.dragoX && this.fairyStarX + 9 <= this.gs.dragoX + this.dragoStripImage.getWidth() / 3) && (this.fairyStarY >= this.gs.dragoY && this.fairyStarY <= this.gs.dragoY + this.dragoStripImage.getHeight() || this.fairyStarY + 8 >= this.gs.dragoY && this.fairyStarY + 8 <= this.gs.dragoY + this.dragoStripImage.getHeight())) {
                    this.gs.blastActive = true;
                    this.gs.dragoActive = false;
                    this.blastX = this.gs.dragoX + 5;
                    this.blastY = this.gs.dragoY - 8;
                    this.blastFrame = 0;
                    this.popupX = this.gs.dragoX + 10;
                    this.popupY = this.gs.dragoY - 10;
                    this.popupText = "10";
                    this.popupPoints = 10;
                    this.popupState = 0;
                    this.popupVisible = true;
                }
                if (this.gs.bird1Active && (this.fairyStarX >= this.gs.bird1X && this.fairyStarX <= this.gs.bird1X + this.bird1Image.getWidth() / 3 || this.fairyStarX + 9 >= this.gs.bird1X && this.fairyStarX + 9 <= this.gs.bird1X + this.bird1Image.getWidth() / 3) && (this.fairyStarY >= this.gs.bird1Y && this.fairyStarY <= this.gs.bird1Y + this.bird1Image.getHeight() || this.fairyStarY + 8 >= this.gs.bird1Y && this.fairyStarY + 8 <= this.gs.bird1Y + this.bird1Image.getHeight())) {
                    this.gs.blastActive = true;
                    this.gs.bird1Active = false;
                    this.blastX = this.gs.bird1X - 5;
                    this.blastY = this.gs.bird1Y - 10;
                    this.blastFrame = 0;
                    this.popupX = this.gs.bird1X + 5;
                    this.popupY = this.gs.bird1Y - 10;
                    this.popupText = "10";
                    this.popupPoints = 10;
                    this.popupState = 0;
                    this.popupVisible = true;
                }
                // The cloud test uses the shot's x + 4 in place of its left edge.
                if (this.gs.cloudActive && (this.fairyStarX + 4 >= this.gs.cloudX && this.fairyStarX + 4 <= this.gs.cloudX + this.cloudImage.getWidth() / 4 || this.fairyStarX + 9 >= this.gs.cloudX && this.fairyStarX + 9 <= this.gs.cloudX + this.cloudImage.getWidth() / 4) && (this.fairyStarY >= this.gs.cloudY && this.fairyStarY <= this.gs.cloudY + this.cloudImage.getHeight() || this.fairyStarY + 8 >= this.gs.cloudY && this.fairyStarY + 8 <= this.gs.cloudY + this.cloudImage.getHeight())) {
                    this.gs.blastActive = true;
                    this.gs.cloudActive = false;
                    this.blastX = this.gs.cloudX - 5;
                    this.blastY = this.gs.cloudY - 10;
                    this.blastFrame = 0;
                    this.popupX = this.gs.cloudX + 5;
                    this.popupY = this.gs.cloudY - 10;
                    this.popupText = "10";
                    this.popupPoints = 10;
                    this.popupState = 0;
                    this.popupVisible = true;
                }
            } else {
                this.gs.burstFrame = 0;
                this.gs.shooting = false;
                if (this.gs.dragonActive) {
                    switch (this.gs.level) {
                        case 3: {
                            // A dragon hit costs it 3 energy and scores 50 through the popup; it
                            // is tested once per shot.
                            if ((this.fairyStarX >= this.gs.dragonX && this.fairyStarX <= this.gs.dragonX + this.dragonImage.getWidth() / 3 || this.fairyStarX + 9 >= this.gs.dragonX && this.fairyStarX + 9 <= this.gs.dragonX + this.dragonImage.getWidth() / 3) && (this.fairyStarY >= this.gs.dragonY && this.fairyStarY <= this.gs.dragonY + this.dragonImage.getHeight() || this.fairyStarY + 8 >= this.gs.dragonY && this.fairyStarY + 8 <= this.gs.dragonY + this.dragonImage.getHeight())) {
                                this.gs.dragonEnergy -= 3;
                                this.popupX = this.gs.dragonX + 20;
                                this.popupY = this.gs.dragonY - 10;
                                this.popupText = "50";
                                this.popupPoints = 50;
                                this.popupState = 0;
                                this.popupVisible = true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    /**
     * Draws two small background clouds, each twice with the copy 700 pixels further right, and
     * moves both 3 pixels left per paint. Each wraps back to x 240 only after passing 800 or 1200
     * pixels beyond its own width to the left, which sets how long it stays away.
     */
    private void drawSmallBadals(Graphics g) {
        g.drawImage(this.smallBadalImage, this.gs.smallBadalXs[0], this.smallBadalY, 0);
        g.drawImage(this.smallBadalImage, this.gs.smallBadalXs[0] + 700, this.smallBadalY + 15, 0);
        g.drawImage(this.smallBadalImage, this.gs.smallBadalXs[1], this.smallBadalY + 5, 0);
        g.drawImage(this.smallBadalImage, this.gs.smallBadalXs[1] + 700, this.smallBadalY + 15, 0);
        if (this.gs.smallBadalXs[0] < 0 - this.smallBadalImage.getWidth() - 800) {
            this.gs.smallBadalXs[0] = 240;
        } else {
            this.gs.smallBadalXs[0] -= 3;
        }
        if (this.gs.smallBadalXs[1] < 0 - this.smallBadalImage.getWidth() - 1200) {
            this.gs.smallBadalXs[1] = 240;
        } else {
            this.gs.smallBadalXs[1] -= 3;
        }
    }

    /**
     * Moves, draws and hit-tests the flying enemies: bird1 only in level 1, the bird in every
     * level and the drago strip in levels 2 and 3. Each costs one energy at most once per pass,
     * tracked by its hit flag, and is parked off-screen and deactivated once it leaves on the
     * left.
     */
    private void drawEnemies(Graphics g) {
        switch (this.gs.level) {
            case 1: {
                if (this.gs.bird1X > 0 - this.bird1Image.getWidth() / 3 && this.gs.bird1Active) {
                    this.gs.bird1X -= this.scrollSpeed;
                    this.drawFrame(g, this.bird1Image, this.bird1Image.getWidth() / 3, this.bird1Image.getHeight(), this.gs.bird1X, this.gs.bird1Y, this.bird1Frame);
                    if (!this.gs.bird1Hit) {
                        this.gs.bird1Hit = FairyCanvas.collides(this.gs.bird1X, this.gs.bird1Y, this.bird1Image.getWidth() / 3, this.bird1Image.getHeight(), this.gs.fairyX, this.gs.fairyY, 20, this.fairyImage.getHeight());
                        if (this.gs.bird1Hit) {
                            this.gs.energy--;
                            this.gs.hurt = true;
                        }
                    }
                    if (this.bird1Frame < 2) {
                        this.bird1Frame++;
                        break;
                    }
                    this.bird1Frame = 0;
                    break;
                }
                // Parking an inactive enemy at a negative x matters to run(), which spaces a new
                // spawn only when the other enemy's x is past a threshold.
                if (this.gs.bird1Active) {
                    this.gs.bird1X = -this.bird1Image.getWidth();
                    this.gs.bird1Active = false;
                    this.gs.bird1Hit = false;
                    break;
                }
            }
        }
        if (this.gs.birdX > 0 - this.birdImage.getWidth() / 3 && this.gs.birdActive) {
            switch (this.gs.level) {
                case 1: {
                    // In level 1 the bird moves 3 pixels faster than the scroll; in levels 2 and 3
                    // it moves with it.
                    this.gs.birdX -= this.scrollSpeed + 3;
                    break;
                }
                case 2: 
                case 3: {
                    this.gs.birdX -= this.scrollSpeed;
                }
            }
            this.drawFrame(g, this.birdImage, this.birdImage.getWidth() / 3, this.birdImage.getHeight(), this.gs.birdX, this.gs.birdY, this.birdFrame);
            if (!this.gs.birdHit) {
                this.gs.birdHit = FairyCanvas.collides(this.gs.birdX, this.gs.birdY, this.birdImage.getWidth() / 3, this.birdImage.getHeight(), this.gs.fairyX, this.gs.fairyY, 20, this.fairyImage.getHeight());
                if (this.gs.birdHit) {
                    this.gs.energy--;
                    this.gs.hurt = true;
                }
            }
            if (this.birdFrame < 2) {
                this.birdFrame++;
            } else {
                this.birdFrame = 0;
            }
        } else {
            // This branch also runs each paint while the bird is inactive, keeping birdX negative
            // until run() spawns it again.
            this.gs.birdX = -this.birdImage.getWidth();
            this.gs.birdActive = false;
            this.gs.birdHit = false;
        }
        switch (this.gs.level) {
            case 2: 
            case 3: {
                // The drago strip flies 2 pixels faster than scrolling. It borrows branchFrame for
                // its animation, which runs 0..2, one frame for each third of its strip.
                if (this.gs.dragoX > 0 - this.dragoStripImage.getWidth() / 3 && this.gs.dragoActive) {
                    this.gs.dragoX -= this.scrollSpeed + 2;
                    this.drawFrame(g, this.dragoStripImage, this.dragoStripImage.getWidth() / 3, this.dragoStripImage.getHeight(), this.gs.dragoX, this.gs.dragoY, this.branchFrame);
                    if (!this.gs.dragoHit) {
                        this.gs.dragoHit = FairyCanvas.collides(this.gs.dragoX, this.gs.dragoY, this.dragoStripImage.getWidth() / 3, this.dragoStripImage.getHeight(), this.gs.fairyX, this.gs.fairyY, 20, this.fairyImage.getHeight());
                        if (this.gs.dragoHit) {
                            this.gs.energy--;
                            this.gs.hurt = true;
                        }
                    }
                    if (this.branchFrame < 2) {
                        this.branchFrame++;
                        break;
                    }
                    this.branchFrame = 0;
                    break;
                }
                this.gs.dragoX = -this.dragoStripImage.getWidth();
                this.gs.dragoActive = false;
                this.gs.dragoHit = false;
            }
        }
    }

    /**
     * Draws the end messages over the theme backdrop, and the try-again text over the current
     * scene.
     */
    private void drawMessage(Graphics g) {
        g.setColor(0, 19, 165);
        // The backdrop draw sits inside the try, so a missing themeImage only skips the rest of
        // that message.
        if (this.gs.gameOver) {
            try {
                g.drawImage(this.themeImage, 0, 0, 0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("Poor Little ", 36, this.getHeight() / 2 - 20, 0);
                g.drawString("Lonely Fairy!", 30, this.getHeight() / 2 - 5, 0);
            }
            catch (Exception e) {
                // empty catch block
            }
        } else if (this.gs.levelComplete) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            switch (this.gs.level) {
                case 1: {
                    try {
                        g.drawImage(this.themeImage, 0, 0, 0);
                        g.drawString("O Little Lonely ", 38, this.getHeight() / 2 - 20, 0);
                        g.drawString("Fairy you are", 42, this.getHeight() / 2, 0);
                        g.drawString("a bit closer", 46, this.getHeight() / 2 + 20, 0);
                        g.drawString("to Fairy Land!", 42, this.getHeight() / 2 + 40, 0);
                        return;
                    }
                    catch (Exception e) {
                        // on failure the level 2 message is drawn instead
                    }
                }
                case 2: {
                    g.drawImage(this.themeImage, 0, 0, 0);
                    g.drawString("O Little Lonely ", 38, this.getHeight() / 2 - 20, 0);
                    g.drawString("Fairy you are", 42, this.getHeight() / 2, 0);
                    g.drawString("a bit away", 48, this.getHeight() / 2 + 20, 0);
                    g.drawString("to Fairy Land!", 42, this.getHeight() / 2 + 40, 0);
                }
            }
        } else if (this.gs.gameWon) {
            try {
                g.drawImage(this.themeImage, 0, 0, 0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("O Little Lonely ", 36, this.getHeight() / 2 - 20, 0);
                g.drawString("Fairy you have", 38, this.getHeight() / 2, 0);
                g.drawString("reached the", 45, this.getHeight() / 2 + 20, 0);
                g.drawString("Fairy Land!", 46, this.getHeight() / 2 + 40, 0);
            }
            catch (Exception e) {
                // empty catch block
            }
        } else if (this.gs.tryAgain) {
            // Try-again text in red, centred horizontally just above the middle.
            g.setColor(255, 0, 49);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.drawString("Try Again!", this.getWidth() / 2, this.getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
