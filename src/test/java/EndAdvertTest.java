/*
 * Checks the exit path: an end advert placed "en" is cached at start, and leaving the menu shows
 * it. Continue must then end the application.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** L4: at exit, finish() shows the end advert from the cache, and going on ends the application. */
public class EndAdvertTest {

    @Test
    public void exitShowsTheEndAdvertThenEnds() throws Exception {
        Phone.start();
        Phone.deleteRecordStores();
        // With "false", no startup advert is shown, so the game starts and the "en" advert waits
        // for exit.
        Phone.grant(Phone.answer(AdvertTest.options("false"),
                AdvertTest.advert(AdvertTest.XHTML, Phone.xhtml("T|See you soon"), "en")));
        Phone.waitFor("the game", () -> Phone.current() instanceof SplashScreen);
        Phone.waitFor("the main menu", () -> Phone.current() instanceof ListCanvas);
        Phone.press(-7);
        Phone.waitFor("the end advert", () -> Phone.current() instanceof LicenseChecker);
        assertEquals("See you soon", ((StringItem) ((LicenseChecker) Phone.current()).get(0)).getText());
        // finish has set finishing, so navigate quits instead of restarting.
        Phone.command("Continue");
        Phone.waitFor("the end of the application", Phone::ended);
    }
}
