/*
 * Drives the main menu through keys on the emulated phone and reads what it shows through Phone's
 * reflection helpers. The entries come from the private items array cut to count. MessageCanvas
 * text is its lines joined. Each test begins from startGame, which wipes the stores and waits for
 * the menu. The exception is the list test, which only needs the display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** G1, G2, G7, G8: the splash, the main menu, Info and Sound. */
public class MenuTest {

    @Test
    public void splashGivesWayToTheMainMenu() throws Exception {
        Phone.start();
        // restart goes back through the splash, and the menu it leads to lists three entries with
        // sound on.
        assertEquals(Arrays.asList("New Game", "Info", "Sound-On"), Phone.entries(Phone.restart()));
    }

    @Test
    public void upAndDownWrap() throws Exception {
        ListCanvas menu = Phone.startGame();
        // From the first entry, -1 wraps the selection to the last one, index 2. Then -2 wraps it
        // from 2 back to 0.
        Phone.press(-1);
        assertEquals(2, menu.selected);
        Phone.press(-2);
        assertEquals(0, menu.selected);
    }

    @Test
    public void infoPagesShowTheirTextsAndLeadBack() throws Exception {
        ListCanvas menu = Phone.startGame();
        // One -2 moves the selection to Info, and -5 opens it. The same canvas then shows the four
        // Info entries instead of the main ones.
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(Arrays.asList("High Score", "Scoring", "About Us", "Disclaimer"), Phone.entries(menu));

        Phone.press(-2);
        Phone.press(-5);
        Phone.waitFor("the Scoring page", () -> Phone.current() instanceof MessageCanvas);
        MessageCanvas page = (MessageCanvas) Phone.current();
        assertEquals("Scoring", Phone.field(page, "title"));
        assertTrue(Phone.text(page), Phone.text(page).startsWith("Collect a star: 100 points."));

        // The left soft key leads from the page back to the same menu canvas, still showing Info.
        // The right soft key, -7, then returns to the main entries.
        Phone.press(-6);
        Phone.waitFor("Info", () -> Phone.current() == menu);
        assertEquals("High Score", Phone.entries(menu).get(0));
        Phone.press(-7);
        assertEquals(Arrays.asList("New Game", "Info", "Sound-On"), Phone.entries(menu));
    }

    @Test
    public void aOneLinePageMovesOnAsALongerOneDoes() throws Exception {
        ListCanvas menu = Phone.startGame();
        // The page is built by hand with one short line and shown directly, with screenId 121. No
        // key is pressed, yet it must still move on to Info by itself, as the full Scoring page
        // does.
        MessageCanvas page = new MessageCanvas(Phone.midlet, "Scoring");
        page.wrapText("Collect stars.");
        Phone.midlet.screenId = 121;
        Phone.midlet.display.setCurrent(page);
        Phone.waitFor("the page", () -> Phone.current() == page);
        Phone.waitFor("Info", () -> Phone.current() == menu);
        assertEquals("High Score", Phone.entries(menu).get(0));
    }

    @Test
    public void theListTakesMoreThanTwentyEntriesAndDeletesWhenFull() throws Exception {
        Phone.start();
        ListCanvas list = new ListCanvas("Menu");
        // Twenty entries, one deleted, leaves 19. Two more appends bring the count to 21, with
        // "Entry 2" first and "Entry 22" at index 20.
        for (int i = 1; i <= 20; i++) {
            list.append("Entry " + i);
        }
        list.delete(0);
        list.append("Entry 21");
        list.append("Entry 22");
        assertEquals(21, Phone.entries(list).size());
        assertEquals("Entry 2", Phone.entries(list).get(0));
        assertEquals("Entry 22", Phone.entries(list).get(20));
    }

    @Test
    public void soundEntryToggles() throws Exception {
        ListCanvas menu = Phone.startGame();
        // Two presses of -2 reach the Sound entry at index 2. The left soft key turns it to
        // Sound-Off and leaves the selection there, and -5 turns it back on.
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-6);
        assertEquals(Arrays.asList("New Game", "Info", "Sound-Off"), Phone.entries(menu));
        assertEquals(2, menu.selected);
        Phone.press(-5);
        assertEquals("Sound-On", Phone.entries(menu).get(2));
    }
}
