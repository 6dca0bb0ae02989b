/*
 * Keeps the game's playing and menu state in one object and saves it to the record store
 * "LonelyFairy". Each save writes the sound and music flags, and writes the full game snapshot
 * only when asked or when the store is new. The snapshot's field order is the record format, so
 * any reader of record 3 must take the fields in exactly the order save writes them. Failures are
 * swallowed, and the store is closed in every case.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's state: what FairyCanvas plays, what the menu offers and what the record store
 * "LonelyFairy" keeps (record 1 sound, record 2 music, record 3 the game as
 * LonelyFairy.initialize reads it).
 */
final class GameState {

    /**
     * Both are stored inverted in records 1 and 2: soundOff true is written as byte 0, false as
     * byte 1.
     */
    boolean soundOff, musicOff;
    /** Kept in record 3, in the order initialize reads them. */
    int highScore;
    /**
     * These two are written as one byte each, straight after the four-byte highScore.
     */
    boolean resumable, stopped;
    /**
     * These are written to record 3 as four-byte ints in this declaration order, with smallBadalXs
     * inserted between riseSteps and backgroundX.
     */
    int level, lives, energy, logoX, messageTicks, count, birdX, birdY, fairyAnimFrame,
            dragonEnergy, burstFrame, score, bird1X, bird1Y, starX, starY, fairyX, fairyY,
            riseSteps, backgroundX, cloudY, dragonX, dragonY, cloudX, dragoX, dragoY, lifeGainX,
            distance, fireX, fireY, lifeGainY, pending;
    /**
     * save writes exactly entries 0 and 1, so an array shorter than two throws, and that save then
     * skips record 3.
     */
    int[] smallBadalXs = new int[]{20, 120};
    /**
     * These 28 flags close record 3 as one byte each, in this order.
     */
    boolean blastActive, birdActive, bird1Active, flapOn, hurt, dragonDefeated, gameOver, tryAgain,
            starActive, lifeGained, lifeLost, gameWon, dying, fireHit, rising, cloudHit, starHit,
            levelComplete, lifeGainActive, cloudActive, dragoActive, fireActive, falling, shooting,
            dragonActive, quitting, exitRequested, themeLoaded;
    /** Not kept: they last while the game runs. */
    int direction, groundY, homeX, homeY, lifeTimer, screenWidth, scrollMode;
    boolean active, aliveDragon, bird1Hit, birdHit, bonusActive, branchHit, diving, dragoHit,
            fairyMoving, fire, flapping, hitBird, hitCloud, shield, shot, soundOn, starCollected,
            started;

    /**
     * Writes sound and music, and with all also the game; a first run (fewer than three
     * records) writes all three records.
     */
    final void save(boolean all) {
        // Starts as null so the finally block can skip closing when opening the store fails.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("LonelyFairy", true);
            // Counted before records 1 and 2 are written, so the check sees the store as it was
            // opened.
            boolean firstRun = store.getNumRecords() < 3;
            AdCache.writeRecord(store, 1, new byte[]{(byte) (soundOff ? 0 : 1)});
            AdCache.writeRecord(store, 2, new byte[]{(byte) (musicOff ? 0 : 1)});
            // For example, save(false) on a store holding only records 1 and 2 counts 2, which is
            // below 3, so record 3 is still created.
            if (all || firstRun) {
                // The record is 35 ints plus 30 booleans, 35*4 + 30 = 170 bytes.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(highScore);
                out.writeBoolean(resumable);
                out.writeBoolean(stopped);
                out.writeInt(level);
                out.writeInt(lives);
                out.writeInt(energy);
                out.writeInt(logoX);
                out.writeInt(messageTicks);
                out.writeInt(count);
                out.writeInt(birdX);
                out.writeInt(birdY);
                out.writeInt(fairyAnimFrame);
                out.writeInt(dragonEnergy);
                out.writeInt(burstFrame);
                out.writeInt(score);
                out.writeInt(bird1X);
                out.writeInt(bird1Y);
                out.writeInt(starX);
                out.writeInt(starY);
                out.writeInt(fairyX);
                out.writeInt(fairyY);
                out.writeInt(riseSteps);
                // The bound is fixed at two, the length of the array's initial value.
                for (int i = 0; i < 2; i++)
                    out.writeInt(smallBadalXs[i]);
                out.writeInt(backgroundX);
                out.writeInt(cloudY);
                out.writeInt(dragonX);
                out.writeInt(dragonY);
                out.writeInt(cloudX);
                out.writeInt(dragoX);
                out.writeInt(dragoY);
                out.writeInt(lifeGainX);
                out.writeInt(distance);
                out.writeInt(fireX);
                out.writeInt(fireY);
                out.writeInt(lifeGainY);
                out.writeInt(pending);
                out.writeBoolean(blastActive);
                out.writeBoolean(birdActive);
                out.writeBoolean(bird1Active);
                out.writeBoolean(flapOn);
                out.writeBoolean(hurt);
                out.writeBoolean(dragonDefeated);
                out.writeBoolean(gameOver);
                out.writeBoolean(tryAgain);
                out.writeBoolean(starActive);
                out.writeBoolean(lifeGained);
                out.writeBoolean(lifeLost);
                out.writeBoolean(gameWon);
                out.writeBoolean(dying);
                out.writeBoolean(fireHit);
                out.writeBoolean(rising);
                out.writeBoolean(cloudHit);
                out.writeBoolean(starHit);
                out.writeBoolean(levelComplete);
                out.writeBoolean(lifeGainActive);
                out.writeBoolean(cloudActive);
                out.writeBoolean(dragoActive);
                out.writeBoolean(fireActive);
                out.writeBoolean(falling);
                out.writeBoolean(shooting);
                out.writeBoolean(dragonActive);
                out.writeBoolean(quitting);
                out.writeBoolean(exitRequested);
                out.writeBoolean(themeLoaded);
                // Written only once every field has been serialized, so a failure part-way leaves
                // the earlier record 3 unchanged.
                AdCache.writeRecord(store, 3, bytes.toByteArray());
            }
        } catch (Exception e) {
        } finally {
            // Runs even after a swallowed failure; the helper ignores a null store and any error
            // while closing.
            LicenseChecker.closeRecordStore(store);
        }
    }
}
