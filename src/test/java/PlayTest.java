/*
 * Plays the game on the emulated phone. Tests write GameState fields straight from the test thread
 * and wait for the game thread to react. Birds, stars, energy, lives, level distance and dragon
 * energy are set to values that force a hit, a lost life, game over or the end of a level.
 * Phone.newGame gives a clean store and level 1. A new game from the menu reuses the same
 * FairyCanvas and resets its state. Pausing with the right soft key saves the game, and restart
 * must bring it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** G3 to G6 and G9: a new game, play, levels, pause and the saved game. */
public class PlayTest {

    @Test
    public void newGameShowsTheStoryThenTheTutorialThenLevelOne() throws Exception {
        Phone.startGame();
        Phone.press(-5);
        Phone.waitFor("the Story", () -> Phone.current() instanceof MessageCanvas);
        MessageCanvas story = (MessageCanvas) Phone.current();
        assertEquals("Story", Phone.field(story, "title"));
        assertTrue(Phone.text(story).startsWith("Far from Fairy Land"));
        Phone.press(-6);
        Phone.waitFor("the tutorial", () -> Phone.current() instanceof TutorialCanvas);
        TutorialCanvas tutorial = (TutorialCanvas) Phone.current();
        // Key 56 moves the tutorial one step forward, to step 1. The left soft key then leaves it
        // for level 1.
        Phone.press(56);
        assertEquals((byte) 1, Phone.field(tutorial, "step"));
        Phone.press(-6);
        Phone.waitFor("level 1", () -> Phone.current() instanceof FairyCanvas);
        FairyCanvas game = (FairyCanvas) Phone.current();
        assertTrue(game.gameThread.isAlive());
        assertEquals(1, game.gs.level);
        int distance = game.gs.distance;
        // A distance that keeps growing shows that the game thread is scrolling the level.
        Phone.waitFor("the level to scroll", () -> game.gs.distance > distance);
    }

    @Test
    public void flyShootScoreAndLoseLives() throws Exception {
        FairyCanvas game = Phone.newGame();
        GameState gs = game.gs;
        // Holding 50 moves the fairy up until it holds between y 25 and 35, so the shots and
        // targets below are placed from a stable position.
        Phone.display().keyPressed(50);
        Phone.waitFor("the fairy to hold at the top", () -> gs.fairyY <= 35 && gs.fairyY > 25);
        // A live bird is placed 90 pixels straight ahead at the fairy's height. Firing with 53
        // must hit it for 10 points.
        gs.birdY = gs.fairyY;
        gs.birdHit = false;
        gs.birdX = gs.fairyX + 90;
        gs.birdActive = true;
        Phone.display().keyPressed(53);
        Phone.waitFor("10 points for the bird", () -> gs.score == 10);
        Phone.display().keyReleased(50);

        // The star is placed 5 plus one frame's scroll ahead of the fairy and 10 below it, so the
        // scrolling carries it onto her. The star adds 100, giving 110, and the high score
        // follows.
        gs.starY = gs.fairyY + 10;
        gs.starX = gs.fairyX + 5 + game.scrollSpeed;
        gs.starHit = false;
        gs.starActive = true;
        Phone.waitFor("100 points for the star", () -> gs.score == 110 && gs.highScore == 110);

        // With no energy, the game plays Try Again: lives go from 3 to 2, energy refills to 10,
        // and tryAgain is cleared again.
        gs.energy = 0;
        Phone.waitFor("Try Again and a life lost", () -> gs.lives == 2 && gs.energy == 10 && !gs.tryAgain);

        // With no lives left, emptying the energy ends the game. The menu then has no Resume
        // entry.
        gs.lives = 0;
        gs.energy = 0;
        Phone.waitFor("game over and the menu", () -> Phone.current() instanceof ListCanvas);
        assertTrue(gs.gameOver);
        assertEquals(Arrays.asList("New Game", "Info", "Sound-On"), Phone.entries((ListCanvas) Phone.current()));

        // A new game reuses the same canvas and resets level, lives, energy, score and the
        // game-over flag.
        assertTrue(Phone.playFromMenu() == game);
        assertFalse(gs.gameOver);
        assertEquals(1, gs.level);
        assertEquals(3, gs.lives);
        assertEquals(10, gs.energy);
        assertEquals(0, gs.score);
    }

    @Test
    public void levelsEndAndTheBeatenDragonWinsTheGame() throws Exception {
        FairyCanvas game = Phone.newGame();
        GameState gs = game.gs;
        for (int level = 2; level <= 3; level++) {
            // Setting distance to 1848 ends the level, and the next level's tutorial shows with
            // level already raised. This happens for 2 and then 3.
            gs.distance = 1848;
            Phone.waitFor("the next tutorial", () -> Phone.current() instanceof TutorialCanvas);
            assertEquals(level, gs.level);
            Thread.sleep(1500);
            Phone.press(-6);
            // Passing distance 40 shows that the new level's scrolling has started on the same
            // canvas.
            Phone.waitFor("the next level to scroll", () -> Phone.current() == game && gs.distance > 40);
            assertEquals(level, gs.level);
        }
        // On level 3, distance 1801 brings the dragon in with 59 energy. Emptying that energy wins
        // the game and shows the End text.
        gs.distance = 1801;
        Phone.waitFor("the dragon", () -> gs.dragonActive);
        assertEquals(59, gs.dragonEnergy);
        gs.dragonEnergy = 0;
        Phone.waitFor("the End text", () -> Phone.current() instanceof MessageCanvas);
        assertTrue(gs.gameWon && gs.dragonDefeated);
        MessageCanvas end = (MessageCanvas) Phone.current();
        assertEquals("End", Phone.field(end, "title"));
        assertTrue(Phone.text(end).startsWith("The little fairy has reached Fairy Land"));
        Phone.press(-6);
        Phone.waitFor("the menu", () -> Phone.current() instanceof ListCanvas);
        assertEquals(Arrays.asList("New Game", "Info", "Sound-On"), Phone.entries((ListCanvas) Phone.current()));

        // After a win, a new game clears the won, defeated and game-over flags.
        assertTrue(Phone.playFromMenu() == game);
        assertFalse(gs.gameWon || gs.dragonDefeated || gs.gameOver);
    }

    @Test
    public void pauseSavesAndResumeGoesOn() throws Exception {
        FairyCanvas game = Phone.newGame();
        Phone.waitFor("some distance", () -> game.gs.distance > 40);
        // The right soft key pauses the game, and the menu then starts with Resume. A distance
        // unchanged after 300 ms shows the loop has stopped.
        Phone.press(-7);
        Phone.waitFor("the menu", () -> Phone.current() instanceof ListCanvas);
        ListCanvas menu = (ListCanvas) Phone.current();
        assertEquals(Arrays.asList("Resume", "New Game", "Info", "Sound-On"), Phone.entries(menu));
        int distance = game.gs.distance;
        Thread.sleep(300);
        assertEquals(distance, game.gs.distance);

        Phone.press(-5);
        Phone.waitFor("the game", () -> Phone.current() == game);
        Phone.waitFor("the level to go on", () -> game.gs.distance > distance);
        // Resume goes on from the paused distance rather than restarting the level: less than 40
        // further on.
        assertTrue(game.gs.distance < distance + 40);
    }

    @Test
    public void savedGameComesBackAfterARestart() throws Exception {
        FairyCanvas game = Phone.newGame();
        // Score, lives and dragon energy are changed before the pause, so the loaded game can only
        // match them if the pause saved them.
        game.gs.score = 230;
        game.gs.lives = 2;
        game.gs.dragonEnergy = 41;
        Phone.waitFor("some distance", () -> game.gs.distance > 40);
        Phone.press(-7);
        Phone.waitFor("the menu", () -> Phone.current() instanceof ListCanvas);
        GameState saved = game.gs;
        // Clearing gameThread ends the old canvas's loop before restart builds a fresh one from
        // the store.
        game.gameThread = null;

        assertEquals("Resume", Phone.entries(Phone.restart()).get(0));
        Phone.press(-5);
        Phone.waitFor("the game", () -> Phone.current() instanceof FairyCanvas);
        GameState loaded = ((FairyCanvas) Phone.current()).gs;
        // The loaded state is a new object, but each saved field matches. Distance may only have
        // moved less than 40 past the saved point.
        assertTrue(loaded != saved);
        assertEquals(saved.level, loaded.level);
        assertEquals(2, loaded.lives);
        assertEquals(saved.energy, loaded.energy);
        assertEquals(230, loaded.score);
        assertEquals(41, loaded.dragonEnergy);
        assertEquals(saved.fairyX, loaded.fairyX);
        assertTrue(loaded.distance >= saved.distance && loaded.distance < saved.distance + 40);
        assertEquals(saved.highScore, loaded.highScore);
    }
}
