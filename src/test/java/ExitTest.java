/*
 * Checks that Exit in the main menu writes the record store before the application ends. The
 * stores are wiped first, so the records read afterwards can only come from the exit.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** L4: Exit in the main menu saves, then finish() ends the application. */
public class ExitTest {

    @Test
    public void exitSavesAndEndsWithoutAdverts() throws Exception {
        Phone.startGame();
        // startGame has already wiped the stores, but reaching the menu may write again, so they
        // are wiped once more right before the key press.
        Phone.deleteRecordStores();
        // The right soft key, -7, is pressed with no release, because the application ends and its
        // display goes away.
        Phone.display().keyPressed(-7);
        Phone.waitFor("the end of the application", Phone::ended);
        RecordStore store = RecordStore.openRecordStore("LonelyFairy", false);
        assertEquals(3, store.getNumRecords());
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
    }
}
