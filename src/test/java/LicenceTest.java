/*
 * Runs the start-up licence check against the harness server, which answers 403 on /licence. It
 * expects the error form, and checks that Retry asks the server again and that Exit ends the
 * application.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** L1: the licence check at start, against a server that refuses. */
public class LicenceTest {

    @Test
    public void refusalShowsTheErrorWithRetryAndAWayOut() throws Exception {
        Phone.start();
        // The first request the server logs must carry the application key in the query. The
        // message is the logged line, so a failure shows what was sent.
        assertTrue(Phone.requests.get(0), Phone.requests.get(0).startsWith("GET /licence?key=YOUR_APP_ID "));
        LicenseChecker form = (LicenseChecker) Phone.current();
        assertEquals(Messages.errorMessage, ((StringItem) form.get(0)).getText());

        Phone.command("Retry");
        Phone.waitFor("a second request", () -> Phone.requests.size() == 2);
        // A second request alone is not enough, so this waits until the error title is back after
        // the refusal.
        Phone.waitFor("the refusal again", () -> Messages.errorTitle.equals(Phone.current().getTitle()));
        assertTrue(Phone.current() instanceof LicenseChecker);

        Phone.command("Exit");
        Phone.waitFor("the end of the application", Phone::ended);
    }
}
