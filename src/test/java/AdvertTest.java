/*
 * Runs the application end to end through Phone: each test clears the record stores, grants a
 * licence answer built from parts, then waits for a screen. It checks the advert records AdCache
 * writes, the requests the server sees and what the form shows. A part is laid out as a content
 * type, a body and then alternating header names and values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** L2, L3: a granted answer fills the advert cache; adverts are shown from it. */
public class AdvertTest {

    /**
     * Any content type not starting with "image" is read as tagged items onto the LicenseChecker
     * form.
     */
    static final String XHTML = "application/vnd.hovr.binary+xhtml";

    /**
     * Both tests that read the table of contents expect this {1, 2} body in records 4 and 11.
     * Startup tests pass "true"; the end-advert test passes "false".
     */
    static Object[] options(String showNow) {
        return new Object[] {"application/vnd.hovr.menu+options", new byte[] {1, 2},
            "ShowAdsImmediately", showNow, "ConcurrentAds", "1", "Interval", "3600", "MaxReports", "5"};
    }

    /**
     * Ten fixed entries come first, the extras are copied from index 10, and Title closes the
     * array. With six extras the length is 18: extras at 10 to 15, Title at 16 and 17. Index 3 is
     * the Count value and index 9 is the expiry, one day (86400000 ms) ahead.
     */
    static Object[] advert(String type, byte[] body, String placement, String... more) {
        Object[] part = new Object[12 + more.length];
        Object[] fixed = {type, body, "Count", "2", "TransactionIDs", "t1,t2", "GamePlacement", placement,
            "ExpiryDate", Long.toString(System.currentTimeMillis() + 86400000L)};
        System.arraycopy(fixed, 0, part, 0, 10);
        System.arraycopy(more, 0, part, 10, more.length);
        part[part.length - 2] = "Title";
        part[part.length - 1] = "Fairy news";
        return part;
    }

    static byte[] png() throws Exception {
        try (InputStream in = AdvertTest.class.getResourceAsStream("/logo.png")) {
            return in.readAllBytes();
        }
    }

    /**
     * Opens without creating, so a store that was never written throws instead of giving an empty
     * record.
     */
    static String record(String store, int id) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        try {
            return new String(records.getRecord(id));
        } finally {
            records.closeRecordStore();
        }
    }

    /** An image advert at startup, with a link to the local server. */
    static MenuCanvas showImageAdvert() throws Exception {
        Phone.start();
        Phone.deleteRecordStores();
        // Only the image advert is placed "st"; the xhtml one is placed "en" and is checked later
        // in AdCache2.
        Phone.grant(Phone.answer(options("true"),
                advert("image/png", png(), "st", "Text0", "Visit", "Uri0", Phone.url("/link"),
                        "Target0", "from-advert", "Priority0", "1"),
                advert(XHTML, Phone.xhtml("T|See you soon"), "en")));
        Phone.waitFor("the startup advert", () -> Phone.current() instanceof MenuCanvas);
        return (MenuCanvas) Phone.current();
    }

    @Test
    public void grantedAnswerFillsTheCacheAndShowsTheStartupAdvert() throws Exception {
        MenuCanvas menu = showImageAdvert();
        assertEquals("Fairy news", Phone.field(menu, "title"));
        RecordStore toc = RecordStore.openRecordStore("AdCacheTOC", false);
        assertArrayEquals(new byte[] {1, 2}, toc.getRecord(4));
        assertArrayEquals(new byte[] {1, 2}, toc.getRecord(11));
        toc.closeRecordStore();
        // The first stored transaction id, t1, heads record 5.
        assertTrue(record("AdCacheTOC", 5).startsWith("a=t1@"));
        assertEquals("en", record("AdCache2", 3));

        Phone.press(42);
        Phone.press(50);
        Phone.waitFor("the game", () -> Phone.current() instanceof SplashScreen);
        // Record 1 is the identifier and record 4 the remaining showings, the order AdLoader
        // writes. Record 4 holds "1", one below the Count of "2" the advert came with.
        assertEquals("install-7", record("AdCache1", 1));
        assertEquals("1", record("AdCache1", 4));
    }

    @Test
    public void withoutAdvertsTheGameStarts() throws Exception {
        Phone.start();
        Phone.deleteRecordStores();
        Phone.grant(Phone.answer(options("true")));
        Phone.waitFor("the game", () -> Phone.current() instanceof SplashScreen);
        // With no adverts, record 5 holds 0 where a transaction id would be.
        assertTrue(record("AdCacheTOC", 5).startsWith("a=0@"));
    }

    @Test
    public void imageAdvertCommandOpensItsLink() throws Exception {
        showImageAdvert();
        Phone.answer = Phone.answer(new Object[] {XHTML, Phone.xhtml("T|Thanks for visiting")});
        Phone.press(42);
        Phone.press(49);
        // Two commands means Exit plus Continue, which post adds back only once the request has
        // finished.
        Phone.waitFor("the link's page", () -> Phone.current() instanceof LicenseChecker
                && Phone.commands(Phone.current()).size() == 2);
        // The Target0 value is sent as the POST body of the Uri0 link.
        assertTrue(Phone.requests.contains("POST /link from-advert"));
        LicenseChecker form = (LicenseChecker) Phone.current();
        assertEquals("Thanks for visiting", ((StringItem) form.get(0)).getText());
        Phone.command("Continue");
        Phone.waitFor("the game", () -> Phone.current() instanceof SplashScreen);
    }

    @Test
    public void formAdvertSendsItsFields() throws Exception {
        Phone.start();
        Phone.deleteRecordStores();
        // The items become form entries 0 text, 1 email, 2 name and 3 the submit button, which the
        // indices below rely on.
        Phone.grant(Phone.answer(options("true"), advert(XHTML, Phone.xhtml("T|Join the fairy club",
                "F|post|" + Phone.url("/join"), "I|email|E-mail|", "I|name|Name|Fay", "S|Join"), "st")));
        Phone.waitFor("the form advert", () -> Phone.current() instanceof LicenseChecker);
        LicenseChecker form = (LicenseChecker) Phone.current();
        ((FormField) form.get(1)).setString("fay@example.org");
        Phone.answer = Phone.answer(new Object[] {XHTML, Phone.xhtml("T|Welcome")});
        Phone.activate(form.get(3));
        // The form is cleared before the answer's items are added, so it holds only "Welcome".
        Phone.waitFor("the answer", () -> form.size() == 1 && form.get(0) instanceof StringItem
                && "Welcome".equals(((StringItem) form.get(0)).getText()));
        // The body joins the fields in their item order, and encode turns '@' into %40.
        assertTrue(Phone.requests.toString(), Phone.requests.contains("POST /join email=fay%40example.org&name=Fay"));
    }

    @Test
    public void advertsWithoutShowingsOrPastExpiryAreNotShown() throws Exception {
        Phone.start();
        Phone.deleteRecordStores();
        Object[] usedUp = advert("image/png", png(), "st");
        // A Count of zero leaves the advert no showings.
        usedUp[3] = "0";
        Object[] expired = advert("image/png", png(), "st");
        // An expiry of 1000 ms lies long in the past.
        expired[9] = "1000";
        Phone.grant(Phone.answer(options("true"), usedUp, expired));
        Phone.waitFor("the game", () -> Phone.current() instanceof SplashScreen);
        assertTrue(record("AdCacheTOC", 5).startsWith("a=0@"));
    }

    @Test
    public void malformedAnswerFailsLikeARefusal() throws Exception {
        Phone.start();
        Phone.deleteRecordStores();
        byte[] answer = Phone.answer(options("true"));
        // Changes the second byte, where readParts expects header[1], so reading fails with
        // "Malformed part".
        answer[1]++;
        LicenseChecker checker = new LicenseChecker(Phone.midlet);
        checker.attach(Phone.midlet);
        Worker task = new Worker(checker) {
            protected void execute() {
                checker.handleResponse(200, Phone.url("/licence"), null, new ByteArrayInputStream(answer));
            }
        };
        task.setListener(new DelegatingListener(checker, checker.cache));
        // Runs the task on the test thread, so the answer is handled before waitFor starts.
        task.run();
        Phone.waitFor("the error", () -> Phone.current() == checker);
        assertEquals(Messages.errorTitle, checker.getTitle());
        assertTrue(Phone.commands(checker).contains(checker.retryCommand));
    }
}
