/*
 * Shows paged hints for the current level, and on the left soft key resets the shared game canvas
 * and switches to it. showNotify sets the page count from the level and loads the background,
 * arrow and skip images. paint draws the page chosen by level and step. keyPressed pages with 2/8
 * or the arrow codes; on -6 it either resets all state for level 1 or resets position and effects
 * for later levels, then hands the display to the game canvas. hideNotify releases every image, so
 * showNotify must run again before paint can draw the background, arrows or skip hint.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TutorialCanvas extends FullCanvas {

    private LonelyFairy game;
    private Image background = null;
    private Image arrows = null;
    private Image tutorialImage = null;
    private Image sprite = null;
    private Image skipImage = null;
    private Font font;
    private boolean hidden;
    /**
     * Read once, when the canvas is built; paint uses height for the skip image but calls
     * getWidth() afresh for the arrows.
     */
    private int width = this.getWidth();
    private int height = this.getHeight();
    /**
     * Current page, kept between 0 and maxStep by keyPressed.
     */
    private byte step;
    /**
     * Index of the last page; showNotify sets it per level and resets step to 0 at the same time.
     */
    public byte maxStep;

    public TutorialCanvas(LonelyFairy game) {
        this.game = game;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        step = 0;
    }

    /**
     * The background is drawn only if it loaded. The level and step switch then picks the hint art
     * and text, loading each image on every repaint after nulling the previous reference and
     * requesting a collection.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0, 19, 165);
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        try {
            // Levels outside 1 to 3, and steps with no case, draw only the background, arrows and
            // skip hint.
            switch (game.gameState.level) {
                case 1:
                    switch (step) {
                        case 0:
                            tutorialImage = null;
                            System.gc();
                            this.tutorialImage = Image.createImage("/star/1.png");
                            g.drawImage(this.tutorialImage, 17, 115, Graphics.TOP | Graphics.LEFT);
                            g.drawString("collect stars to ", 47, 115, Graphics.TOP | Graphics.LEFT);
                            g.drawString("gain 100 points.", 47, 130, Graphics.TOP | Graphics.LEFT);
                            tutorialImage = null;
                            sprite = null;
                            System.gc();
                            tutorialImage = Image.createImage("/level2/bird.png");
                            sprite = Image.createImage("/level2/bird1.png");
                            // Both bird strips show frame 0, clipped to 21x15 and 23x22 boxes
                            // beside the text lines at y 160 and 175.
                            drawFrame(g, tutorialImage, 21, 15, 13, 160, 0);
                            drawFrame(g, sprite, 23, 22, 11, 175, 0);
                            g.drawString("Key 5: to hit", 49, 160, Graphics.TOP | Graphics.LEFT);
                            g.drawString("birds.", 49, 175, Graphics.TOP | Graphics.LEFT);

                            g.drawString("Keys", 12, 205, Graphics.TOP | Graphics.LEFT);
                            g.drawString("To control the fairy: ", 58, 205, Graphics.TOP | Graphics.LEFT);
                            g.drawString("UP/DOWN or 2/8. ", 58, 220, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            // The second level-1 page is text only, so it loads nothing.
                            g.drawString("NOTE", 25, 110, Graphics.TOP | Graphics.LEFT);
                            g.drawString("Avoid hurdles to", 25, 125, Graphics.TOP | Graphics.LEFT);
                            g.drawString("save energy.", 25, 140, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                    break;
                case 2:
                    switch (step) {
                        case 0:
                            tutorialImage = null;
                            sprite = null;
                            System.gc();

                            tutorialImage = Image.createImage("/level2/dirtycloud.png");
                            sprite = Image.createImage("/dragostrip.png");
                            drawFrame(g, tutorialImage, 23, 17, 8, 115, 0);
                            drawFrame(g, sprite, 30, 36, 6, 135, 0);
                            g.drawString("Key 5 to hit ", 44, 120, Graphics.TOP | Graphics.LEFT);
                            g.drawString("clouds & demons.", 44, 135, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                    break;
                case 3:
                    switch (step) {
                        case 0:
                            tutorialImage = null;
                            System.gc();
                            tutorialImage = Image.createImage("/level3/lifegain.png");
                            drawFrame(g, this.tutorialImage, 10, 16, 8, 125, 0);
                            g.drawString("    Touch super natural ", 29, 115, Graphics.TOP | Graphics.LEFT);
                            g.drawString("    vital forces to gain ", 29, 130, Graphics.TOP | Graphics.LEFT);
                            g.drawString("    one lifeline.", 29, 145, Graphics.TOP | Graphics.LEFT);
                            this.tutorialImage = Image.createImage("/level3/dragon1.png");
                            // With x 0 and a 35-pixel frame, the dragon sits at the left edge
                            // beside the text starting at x 62.
                            drawFrame(g, this.tutorialImage, 35, 49, 0, 180, 0);
                            g.drawString("You must ", 62, 180, Graphics.TOP | Graphics.LEFT);
                            g.drawString("fight this ", 62, 195, Graphics.TOP | Graphics.LEFT);
                            g.drawString("devil off!", 62, 210, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            tutorialImage = null;
                            System.gc();
                            this.tutorialImage = Image.createImage("/level3/dragon1.png");
                            drawFrame(g, this.tutorialImage, 60, 49, 0, 165, 0);
                            g.drawString("You must ", 62, 165, Graphics.TOP | Graphics.LEFT);
                            g.drawString("fight this ", 62, 180, Graphics.TOP | Graphics.LEFT);
                            g.drawString("devil off!", 62, 195, Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                    break;
            }
        } catch (IOException e) {
        }
        // Frame 2 of the 14-pixel arrow strip is drawn at y 95 when an earlier page exists, and
        // frame 0 at y 260 when a later one does. Level 1 shows one arrow on each of its two
        // pages, and with maxStep 0 neither appears.
        if (this.step > 0) {
            drawFrame(g, arrows, 14, arrows.getHeight(), (this.getWidth() / 2) - 5, 95, 2);
        }
        if (this.step < this.maxStep) {
            drawFrame(g, arrows, 14, arrows.getHeight(), (this.getWidth() / 2) - 5, 260, 0);
        }
        // Anchored bottom-left, 2 pixels in from the screen corner, as the soft-key hint for the
        // skip key. Skipping a later level releases it before the repaint that follows.
        if (skipImage != null) {
            g.drawImage(skipImage, 2, this.height - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    // Draws frame number 'index' of a horizontal sprite strip at (x, y).
    private void drawFrame(Graphics g, Image img, int fWidth, int fHeight, int x, int y, int index) {
        // The clip is the frame box plus 2 extra rows. Shifting the strip left by index*fWidth
        // brings the wanted frame under it: index 2 with fWidth 14 draws the strip at x - 28.
        g.setClip(x, y, fWidth, fHeight + 2);
        g.drawImage(img, x - (index * fWidth), y, Graphics.TOP | Graphics.LEFT);
        // The clip is reset to the full screen so later drawing is not cut to the frame.
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Level 1 gets two pages and levels 2 and 3 one each; any other level keeps the previous
     * maxStep, since the switch has no default.
     */
    public final void showNotify() {
        hidden = false;
        step = 0;
        switch (game.gameState.level) {
            case 1:
                maxStep = 1;
                break;
            case 2:
                maxStep = 0;
                break;
            case 3:
                maxStep = 0;
                break;
        }
        // Loading stops at the first failure, leaving that image and any after it null.
        try {
            background = Image.createImage("/theme.jpg");
            arrows = Image.createImage("/arrows.png");
            skipImage = Image.createImage("/skip.png");
        } catch (Exception e) {
        }
    }

    /**
     * Setting hidden makes keyPressed ignore keys that arrive after the canvas is hidden, apart
     * from the repaint.
     */
    public final void hideNotify() {
        hidden = true;
        releaseImages();
    }

    /**
     * Drops every image reference and requests a collection; keyPressed also calls it on the path
     * for levels above 1.
     */
    private void releaseImages() {

        skipImage = null;
        sprite = null;
        background = null;
        arrows = null;
        tutorialImage = null;
        System.gc();

    }

    public final void keyPressed(int keyCode) {
        if (!hidden) {
            switch (keyCode) {
                // -2 with key 8 pages forward and -1 with key 2 pages back, matching the DOWN/UP or
                // 8/2 layout shown to the player.
                case -2:
                case KEY_NUM8:
                    if (this.step < this.maxStep) {
                        this.step++;
                    }
                    break;
                case -1:
                case KEY_NUM2:
                    if (this.step > 0) {
                        this.step--;
                    }
                    break;
                // The left soft key starts play. Level 1 resets everything, including score 0,
                // three lives, energy 10 and the level itself. Later levels keep score, lives and
                // level, and reset only position, scrolling and per-run effects.
                case -6:
                    if (game.gameState.level == 1) {
                        FairyCanvas gameCanvas = game.gameCanvas;
                        gameCanvas.gs.started = true;
                        gameCanvas.gs.gameOver = false;
                        gameCanvas.gs.score = 0;
                        gameCanvas.gs.distance = 0;
                        // Both paths put the fairy at 6, 34 with the ground at 140.
                        gameCanvas.gs.fairyX = 6;
                        gameCanvas.gs.fairyY = 34;
                        gameCanvas.gs.screenWidth = gameCanvas.getWidth();
                        gameCanvas.gs.fairyAnimFrame = 1;
                        gameCanvas.gs.direction = 0;
                        gameCanvas.gs.stopped = false;
                        gameCanvas.popupVisible = false;
                        gameCanvas.gs.active = true;
                        gameCanvas.gs.level = 1;
                        gameCanvas.gs.lives = 3;
                        gameCanvas.gs.count = 0;
                        gameCanvas.gs.groundY = 140;
                        // Both paths set the two smallBadalXs slots to 20 and 120.
                        gameCanvas.gs.smallBadalXs[0] = 20;
                        gameCanvas.gs.smallBadalXs[1] = 120;
                        gameCanvas.gs.flapping = false;
                        gameCanvas.flapReleased = true;
                        gameCanvas.gs.hitBird = false;
                        gameCanvas.gs.hitCloud = false;
                        gameCanvas.gs.birdHit = false;
                        gameCanvas.gs.cloudHit = false;
                        gameCanvas.gs.blastActive = false;
                        gameCanvas.gs.starCollected = false;
                        gameCanvas.gs.lifeGained = false;
                        gameCanvas.gs.dragonDefeated = false;
                        gameCanvas.gs.shield = false;
                        gameCanvas.gs.bonusActive = false;
                        gameCanvas.gs.soundOn = false;
                        gameCanvas.gs.fairyMoving = false;
                        gameCanvas.gs.branchHit = false;
                        gameCanvas.gs.gameWon = false;
                        gameCanvas.gs.shot = false;
                        gameCanvas.gs.fire = false;
                        // dragonEnergy restarts at 59 on both paths.
                        gameCanvas.gs.dragonEnergy = 59;
                        gameCanvas.gs.energy = 10;
                        gameCanvas.gs.logoX = 0;
                        gameCanvas.gs.scrollMode = 1;
                        gameCanvas.scrollSpeed = 7;
                        gameCanvas.dragonFrame = 0;
                        gameCanvas.fireFrame = 0;
                        gameCanvas.birdFrame = 0;
                        gameCanvas.bird1Frame = 0;
                        gameCanvas.branchFrame = 0;
                        gameCanvas.cloudFrame = 0;
                        gameCanvas.lifeGainFrame = 0;
                        gameCanvas.gs.burstFrame = 0;
                        gameCanvas.blastFrame = 0;
                        gameCanvas.starFrame = 0;
                        gameCanvas.fairyFrame = 1;
                        gameCanvas.gs.lifeTimer = 0;
                        // Both paths unload and then reload the game canvas images in that order.
                        // Only this path starts a game thread, and only when gameThread is null.
                        gameCanvas.unloadImages();
                        gameCanvas.loadImages();
                        if (gameCanvas.gameThread == null) {
                            gameCanvas.gameThread = new Thread(gameCanvas);
                            gameCanvas.gameThread.start();
                        }
                    } else {
                        // The tutorial images are released before the game canvas reloads its own.
                        releaseImages();
                        FairyCanvas gameCanvas = game.gameCanvas;
                        gameCanvas.gs.distance = 0;
                        gameCanvas.popupVisible = false;
                        gameCanvas.gs.fairyX = 6;
                        gameCanvas.gs.fairyY = 34;
                        gameCanvas.gs.groundY = 140;
                        gameCanvas.gs.logoX = 0;
                        gameCanvas.gs.fairyAnimFrame = 1;
                        gameCanvas.gs.direction = 0;
                        gameCanvas.gs.count = 0;
                        // Later levels scroll at speed 8, against 7 for level 1.
                        gameCanvas.scrollSpeed = 8;
                        gameCanvas.gs.scrollMode = 1;
                        gameCanvas.gs.burstFrame = 0;
                        gameCanvas.fairyFrame = 1;
                        gameCanvas.gs.smallBadalXs[0] = 20;
                        gameCanvas.gs.smallBadalXs[1] = 120;
                        gameCanvas.gs.homeX = 55;
                        gameCanvas.gs.homeY = 130;
                        gameCanvas.gs.dragonEnergy = 59;
                        gameCanvas.gs.shot = false;
                        gameCanvas.gs.fire = false;
                        gameCanvas.flapReleased = true;
                        gameCanvas.gs.stopped = false;
                        gameCanvas.gs.starCollected = false;
                        gameCanvas.gs.lifeGained = false;
                        gameCanvas.gs.dragonDefeated = false;
                        gameCanvas.gs.aliveDragon = false;
                        gameCanvas.gs.dragonActive = false;
                        gameCanvas.gs.gameWon = false;
                        gameCanvas.gs.birdActive = false;
                        gameCanvas.gs.hitBird = false;
                        gameCanvas.gs.flapping = false;
                        gameCanvas.gs.birdHit = false;
                        gameCanvas.gs.blastActive = false;
                        gameCanvas.gs.fairyMoving = false;
                        gameCanvas.unloadImages();
                        gameCanvas.loadImages();
                    }

                    // Both paths end by making the game canvas current, which hides this canvas
                    // and brings on hideNotify.
                    game.display.setCurrent(game.gameCanvas);

                    break;


            }
        }
        // Repaints on every key, whether or not a page changed.
        repaint();
    }
}
