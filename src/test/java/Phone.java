import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs WRAPPER in MicroEmulator's Headless inside the test JVM (one JVM for each test class),
 * with a local server of the test's own, and presses keys and commands as a user does.
 */
final class Phone {

    /** Each request the local server got: method, path and query, body. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** What the local server answers with 200 outside /licence; while it is null, it refuses with 403. */
    static volatile byte[] answer;
    static HttpServer server;
    static WRAPPER midlet;

    /**
     * Starts the local server and WRAPPER, whose licence address points at that server, and
     * waits until the server has refused the check.
     */
    static synchronized WRAPPER start() throws Exception {
        // Only the first call in a JVM starts anything; later calls return the same WRAPPER.
        if (midlet != null) {
            return midlet;
        }
        // Port 0 lets the system pick a free port, which url() reads back for the jad.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read in full before answering so that a POST's data is recorded.
            for (int b = in.read(); b >= 0; b = in.read()) {
                body.write(b);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // /licence is refused whatever answer holds, so every start ends on the refusal that
            // start() waits for.
            byte[] reply = exchange.getRequestURI().getPath().startsWith("/licence") ? null : answer;
            exchange.sendResponseHeaders(reply == null ? 403 : 200, reply == null ? -1 : reply.length);
            if (reply != null) {
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        server.start();
        File jad = File.createTempFile("fairy", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), ("MIDlet-1: Lonely Fairy, , WRAPPER\nMIDlet-Name: Lonely Fairy\n"
                + "License-Server: " + url("/licence") + "\n").getBytes("UTF-8"));
        // Memory record stores start empty in each JVM; the system class loader lets the casts
        // here match the game's loaded classes.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "WRAPPER", "--propertiesjad", jad.getPath()});
        // The refusal's title shows the app is up; only then is the current MIDlet read.
        waitFor("the licence check's refusal", () -> current() != null
                && Messages.errorTitle.equals(current().getTitle()));
        midlet = (WRAPPER) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /**
     * Behind the licence check: clean record stores, then restart() as a granted check does;
     * waits for the main menu.
     */
    static ListCanvas startGame() throws Exception {
        start();
        if (midlet.gameCanvas != null) {
            // Ends the loop of the game that ran before.
            midlet.gameCanvas.gameThread = null;
        }
        // Clearing before restart() leaves no saved game, so the menu comes without Resume.
        deleteRecordStores();
        return restart();
    }

    /** restart(), as a granted check calls it; waits for the splash, then the main menu. */
    static ListCanvas restart() throws Exception {
        midlet.restart();
        // Seeing the splash first keeps a menu left from earlier from passing for the new one.
        waitFor("the splash", () -> current() instanceof SplashScreen);
        waitFor("the main menu", () -> current() instanceof ListCanvas);
        return (ListCanvas) current();
    }

    static void deleteRecordStores() throws Exception {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when there are no stores.
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Asks for the current MIDlet, not midlet, so it works during start() before midlet is set.
     */
    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    static void press(int key) throws Exception {
        display().keyPressed(key);
        display().keyReleased(key);
        flush();
    }

    /** Waits until the events queued so far, keys and screen changes, have been handled. */
    static void flush() throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs after the events queued before it, so the latch opens only once they
        // are handled.
        display().getDisplay().callSerially(done::countDown);
        if (!done.await(20, java.util.concurrent.TimeUnit.SECONDS)) {
            fail("the event queue did not run");
        }
    }

    static Vector commands(Displayable screen) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return (Vector) getCommands.invoke(screen);
    }

    /** Chooses the current screen's command with this label, as its soft key does. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        for (Object command : commands(screen)) {
            if (label.equals(((Command) command).getLabel())) {
                display().commandAction((Command) command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /** A private field of the game's screens, such as the labels a canvas draws. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The entries the main or info menu shows. */
    static List<String> entries(ListCanvas menu) throws Exception {
        // items may have more slots than count; only the first count are shown.
        return java.util.Arrays.asList((String[]) field(menu, "items")).subList(0, menu.count);
    }

    /** The text a MessageCanvas shows, its lines joined. */
    static String text(MessageCanvas screen) throws Exception {
        StringBuilder text = new StringBuilder();
        String[] lines = (String[]) field(screen, "lines");
        // Only the first lineCount lines count, joined with nothing between them.
        for (int i = 0; i < (Integer) field(screen, "lineCount"); i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    /** A clean start, then New Game. */
    static FairyCanvas newGame() throws Exception {
        startGame();
        return playFromMenu();
    }

    /** New Game from the main menu, through the Story and the tutorial into level 1. */
    static FairyCanvas playFromMenu() throws Exception {
        press(-5);
        waitFor("the Story", () -> current() instanceof MessageCanvas);
        press(-6);
        waitFor("the tutorial", () -> current() instanceof TutorialCanvas);
        press(-6);
        waitFor("level 1", () -> current() instanceof FairyCanvas);
        return (FairyCanvas) current();
    }

    /** Fires the item's default command, as selecting it does. */
    static void activate(Item item) throws Exception {
        Field listener = Item.class.getDeclaredField("commandListener");
        Field command = Item.class.getDeclaredField("defaultCommand");
        listener.setAccessible(true);
        command.setAccessible(true);
        ((javax.microedition.lcdui.ItemCommandListener) listener.get(item))
                .commandAction((Command) command.get(item), item);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for 20 s; then flushes queued events, except after the end.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; the screen is " + current());
            }
            Thread.sleep(50);
        }
        if (!ended()) {
            flush();
        }
    }

    /** An answer of parts; each part is a content type, a body, then header names and values. */
    static byte[] answer(Object[]... parts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object[] part : parts) {
            // Elements from index 2 on are headers; a part of fewer than two elements throws
            // NegativeArraySizeException.
            String[] headers = new String[part.length - 2];
            System.arraycopy(part, 2, headers, 0, headers.length);
            part(out, (String) part[0], (byte[]) part[1], headers);
        }
        return bytes.toByteArray();
    }

    /** Binary xhtml from items such as "T|text" or "I|name|label|value". */
    static byte[] xhtml(String... items) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String item : items) {
            // The -1 limit keeps trailing empty fields: "I|n|l|" writes 'I' then three strings,
            // the last empty.
            String[] fields = item.split("\\|", -1);
            out.writeByte(fields[0].charAt(0));
            for (int i = 1; i < fields.length; i++) {
                // writeUTF puts a two-byte length first: "T|hi" gives 'T', 0, 2, 'h', 'i'.
                out.writeUTF(fields[i]);
            }
        }
        return bytes.toByteArray();
    }

    /** Hands the answer to a new LicenseChecker as a granted licence check does. */
    static LicenseChecker grant(byte[] answer) throws Exception {
        LicenseChecker checker = new LicenseChecker(midlet);
        checker.setKey("YOUR_APP_ID");
        checker.attach(midlet);
        TaskListener listener = new DelegatingListener(checker, checker.cache);
        listener.onStart();
        // Called in the order a granted check makes them: start, a 200 answer, finish.
        checker.handleResponse(200, url("/licence"), "install-7",
                new java.io.ByteArrayInputStream(answer));
        listener.onFinish();
        return checker;
    }

    /** One part of an answer, as LicenseChecker reads it; headers are name, value, ... */
    private static void part(DataOutputStream out, String type, byte[] body, String... headers)
            throws Exception {
        // Layout: header, headers as UTF strings, an empty string, type, 8-byte length, body.
        out.write(LicenseChecker.header);
        for (String text : headers) {
            out.writeUTF(text);
        }
        out.writeUTF("");
        out.writeUTF(type);
        out.writeLong(body.length);
        out.write(body);
    }
}
