import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The licence and advert wrapper's screen. It asks the licence server at start, hands a granted
 * answer to the advert cache, shows adverts from the cache, and ends the application through
 * the wrapper.
 */
public final class LicenseChecker extends Form implements CommandListener, ResourceHandler {

	/** The bytes that start each serialized part of an answer or of a cached advert. */
	static final byte[] header = { 'H', 'V', 1 };

	/** The descriptor attribute that holds the licence server's address. */
	private static final String SERVER_PROPERTY = "License-Server";

	final Command retryCommand = new Command("Retry", Command.SCREEN, 1);
	private final Command exitCommand = new Command("Exit", Command.EXIT, 2);
	private final Command continueCommand = new Command("Continue", Command.OK, 1);
	private final Command openCommand = new Command("Open", Command.ITEM, 1);

	private final MIDlet midlet;
	private final Display display;
	final AdCache cache = new AdCache(this);
	private final Gauge progress = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
	private WRAPPER wrapper;
	private String key;
	private String identifier;
	/**
	 * Set only by finish. From then on navigate quits instead of entering the game.
	 */
	private boolean finishing;
	// Where the parts of the next answer go: the cache for the licence check, else this form.
	private ResourceHandler target = cache;


	public LicenseChecker(MIDlet midlet) {
		super("Lonely Fairy");
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);
		addCommand(exitCommand);
		setCommandListener(this);
	}


	public final void setKey(String key) {
		this.key = key;
	}


	public final void attach(WRAPPER wrapper) {
		this.wrapper = wrapper;
	}


	public final String getIdentifier() {
		return identifier;
	}


	/**
	 * Shows this form and asks the licence server, with the key, on a thread of its own.
	 */
	public final void check() {
		// Check is also the retry, so the old retry command and the earlier error text are cleared
		// first.
		removeCommand(retryCommand);
		setTitle("Lonely Fairy");
		deleteAll();
		append("Checking the licence.");
		display.setCurrent(this);
		// A post may have left the target on this form, and the licence answer must go to the
		// cache.
		target = cache;
		StringBuffer query = new StringBuffer();
		appendParam(query, "key", key);
		// Only the key is sent. A null key still gives the pair with an empty value, "key=".
		start(midlet.getAppProperty(SERVER_PROPERTY) + "?" + query, null,
				new DelegatingListener(this, cache));
	}


	/**
	 * Shows the end adverts from the cache, if there are any; otherwise ends at once.
	 */
	public final void finish() {
		finishing = true;
		// A false answer means nothing is left to press Continue on, so the application ends here.
		if (!cache.loadAds(this, false)) {
			getNavigator().navigate();
		}
	}


	public final LicenseChecker getNavigator() {
		return this;
	}


	/**
	 * Goes on from the wrapper: into the game after a granted check, out of the application
	 * after finish.
	 */
	public final void navigate() {
		if (finishing) {
			wrapper.quit();
		} else {
			cache.runLoaders();
			wrapper.restart();
		}
	}


	public final void exitApp() {
		wrapper.quit();
	}


	public final void commandAction(Command c, Displayable d) {
		if (c == retryCommand) {
			check();
		} else if (c == exitCommand) {
			exitApp();
		} else if (c == continueCommand) {
			getNavigator().navigate();
		} else if (c instanceof TaggedCommand) {
			TaggedCommand command = (TaggedCommand) c;
			if (command.getUri() == null) {
				getNavigator().navigate();
			} else {
				openLink(command.getUri(), command.getTarget());
			}
		}
	}


	/*--------------------------------------------------------
	 * Requests and answers
	 *--------------------------------------------------------
	 */


	public final void openLink(String url, String data) {
		post(url, data);
	}


	public final void get(String url) {
		post(url, null);
	}


	/**
	 * Sends the body, or a GET without one; the answer comes onto this form, and the command to
	 * go on comes back when the request has finished.
	 */
	public final void post(String url, String body) {
		removeCommand(continueCommand);
		display.setCurrent(this);
		// The answer to a link or a form replaces this form's content and does not go into the
		// cache.
		target = this;
		start(url, body, new DelegatingListener(this, new CommandAdder(this, continueCommand)));
	}


	private void start(String url, String body, TaskListener listener) {
		HttpRequestTask task = new HttpRequestTask(this, url, body);
		task.setListener(listener);
		// Connections block, so each request runs on a thread of its own, away from the UI thread.
		new Thread(task).start();
	}


	/**
	 * GET, or POST of the body when there is one. An answer other than 200 is an error; a 200
	 * answer goes to the listener. The connection is closed on a ConnectionCloser.
	 */
	static void sendRequest(LicenseChecker host, HttpResponseListener listener,
			String url, String body) {
		ConnectionCloser closer = new ConnectionCloser();
		try {
			closer.connection = (HttpConnection) Connector.open(url);
			// The cookie from an earlier answer is sent again, so every later request carries this
			// install's identifier.
			if (host.identifier != null) {
				closer.connection.setRequestProperty("Cookie", host.identifier);
			}
			if (body != null) {
				closer.connection.setRequestMethod(HttpConnection.POST);
				closer.connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				closer.output = closer.connection.openOutputStream();
				closer.output.write(body.getBytes());
			}
			// Reading the code sends the request. No request property can be set after it.
			int code = closer.connection.getResponseCode();
			if (code != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			closer.input = closer.connection.openInputStream();
			listener.onResponse(code, url, closer.connection.getHeaderField("Set-Cookie"),
					closer.input);

		} catch (IOException e) {
			// Leaves as an unchecked exception holding only the message text.
			throw new RuntimeException(e.toString());

		} finally {
			// Runs even on failure. The listener has finished reading the stream by now, because
			// it is called before this point.
			closer.start();
		}
	}


	/**
	 * Reads the answer's parts into the cache, or onto this form. The cookie is kept as this
	 * install's identifier.
	 */
	public final void handleResponse(int state, String url, String cookie, InputStream data) {
		// An answer without Set-Cookie keeps the identifier already held.
		if (cookie != null) {
			identifier = cookie;
		}
		readParts(data, target);
	}


	/**
	 * Hands each part to the handler, between its onPause and onResume. A part is the header
	 * bytes, UTF name and value pairs ended by an empty name, the UTF content type, the long
	 * body length and the body; the parts end where no header starts.
	 */
	private static void readParts(InputStream data, ResourceHandler handler) {
		DataInputStream input = new DataInputStream(data);
		handler.onPause();
		try {
			// A part begins with 'H'. Any other byte, or the stream's end (-1), ends the parts
			// without error.
			while (input.read() == header[0]) {
				for (int i = 1; i < header.length; i++) {
					// An 'H' not followed by the rest of the header is an error, not the end of
					// the parts.
					if (input.read() != header[i]) {
						throw new IOException("Malformed part");
					}
				}
				Hashtable headers = new Hashtable();
				// An empty name ends the pairs. A repeated name keeps its last value.
				for (String name = input.readUTF(); name.length() > 0; name = input.readUTF()) {
					headers.put(name, input.readUTF());
				}
				String contentType = input.readUTF();
				long length = input.readLong();
				LimitedInputStream body = new LimitedInputStream(input, length);
				handler.loadResource(headers, contentType, length, body);
				// Reading off the rest of the body leaves the stream at the next part's first
				// byte.
				while (body.read() >= 0) {
					// Skip what the handler left unread.
				}
			}

		} catch (IOException e) {
			throw new RuntimeException(e.toString());

		} finally {
			// Runs even when a part fails, so every onPause gets its onResume.
			handler.onResume();
		}
	}


	/*--------------------------------------------------------
	 * Adverts
	 *--------------------------------------------------------
	 */


	/**
	 * Shows the adverts: images on a MenuCanvas with their commands, binary-xhtml on this form;
	 * both get a command to go on.
	 */
	public final void deliverAd(byte[] ids, boolean startup) {
		MenuCanvas menu = null;
		for (int i = 0; i < ids.length; i++) {
			// Each id names its store: ids {1, 2} give "AdCache1" and "AdCache2". An id with no
			// loadable advert is skipped.
			Object[] ad = cache.loadAd(this, "AdCache" + ids[i]);
			if (ad == null) {
				continue;
			}
			// ad[0] is the content type and ad[1] the advert's stored parts.
			if (((String) ad[0]).startsWith("image")) {
				// All image adverts share one MenuCanvas, made at the first of them.
				if (menu == null) {
					menu = new MenuCanvas(this);
					menu.setCommandListener(this);
					// It has no URI, so commandAction treats it as Continue.
					menu.addCommand(new TaggedCommand(null, "Continue", Command.OK, 100));
				}
				readParts(new ByteArrayInputStream((byte[]) ad[1]), menu);
			} else {
				// onPause clears this form, so of several non-image adverts only the last one's
				// items stay.
				readParts(new ByteArrayInputStream((byte[]) ad[1]), this);
			}
		}
		if (menu != null) {
			display.setCurrent(menu);
		} else {
			// Without any image advert, the form is shown with Continue to go on.
			addCommand(continueCommand);
			display.setCurrent(this);
		}
	}


	public final void setID(String id) {
		AdCache.appendEntry('a', id);
	}


	public final void onPause() {
		deleteAll();
	}


	public final void onResume() {
	}


	/*
	 * Binary xhtml, as this form shows it: a sequence of items, each a tag byte and its UTF
	 * strings, up to the end of the body:
	 *   'T' text;  'L' label, url, data: a link;  'F' method, url: starts a form;
	 *   'I' name, label, value: a field of that form;  'S' label: the form's submit button.
	 */
	public final void loadResource(Hashtable headers, String contentType, long length,
			InputStream input) throws IOException {
		// An image part becomes one image item. readParts skips whatever the image did not read.
		if (contentType.startsWith("image")) {
			append(Image.createImage(input));
			return;
		}
		DataInputStream in = new DataInputStream(input);
		FormSubmitListener form = null;
		for (int tag = in.read(); tag >= 0; tag = in.read()) {
			if (tag == 'T') {
				append(in.readUTF());
			} else if (tag == 'L') {
				Item link = new StringItem(null, in.readUTF(), Item.HYPERLINK);
				link.setDefaultCommand(openCommand);
				// Java evaluates the arguments left to right, so the url is read before the data,
				// as the item format orders them.
				link.setItemCommandListener(new LinkListener(this, in.readUTF(), in.readUTF()));
				append(link);
			} else if (tag == 'F') {
				// A later 'F' starts a new form. Fields and submit buttons after it belong to that
				// form.
				form = new FormSubmitListener(this, in.readUTF(), in.readUTF());
			} else if (tag == 'I') {
				// Reads name, label and value in that order. The field needs an 'F' earlier in the
				// same body.
				FormField field = new FormField(in.readUTF(), in.readUTF(), in.readUTF());
				form.addElement(field);
				append(field);
			} else if (tag == 'S') {
				Item submit = new StringItem(null, in.readUTF(), Item.BUTTON);
				submit.setDefaultCommand(openCommand);
				submit.setItemCommandListener(form);
				append(submit);
			} else {
				// Stops the whole body: the length of an unknown item is not known, so nothing
				// after it can be read.
				throw new IOException("Unknown item " + tag);
			}
		}
	}


	/*--------------------------------------------------------
	 * Progress and errors
	 *--------------------------------------------------------
	 */


	public final void showProgress() {
		append(progress);
	}


	public final void hideProgress() {
		// Walks backwards so a deletion does not shift items not yet checked. Every copy of the
		// gauge is removed.
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i) == progress) {
				delete(i);
			}
		}
	}


	/**
	 * Shows the error on this form.
	 */
	public final void showError(Exception e) {
		deleteAll();
		setTitle(Messages.errorTitle);
		// Some exceptions carry no message; then the class name is shown instead.
		append(e.getMessage() == null ? e.toString() : e.getMessage());
		display.setCurrent(this);
	}


	public final void reportError(Exception e) {
		showError(e);
	}


	/*--------------------------------------------------------
	 * Helpers
	 *--------------------------------------------------------
	 */


	static void closeRecordStore(RecordStore store) {
		// Ignores a null store and any close error, so it can sit in a finally block.
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}


	static void closeConnection(HttpConnection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
		}
	}


	static void closeOutput(OutputStream output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (Exception e) {
		}
	}


	static void closeInput(InputStream input) {
		try {
			if (input != null) {
				input.close();
			}
		} catch (Exception e) {
		}
	}


	static int randomIndex(Random random, int size) {
		// Gives 0 to size-1. A size of 0 or less throws IllegalArgumentException.
		return random.nextInt(size);
	}


	/**
	 * Reads from the offset until the array is full or the stream ends.
	 */
	static void readFully(InputStream input, int offset, byte[] data) throws IOException {
		int read;
		// Also stops at the end of the stream or a read of 0, leaving the rest of the array
		// unchanged.
		while (offset < data.length
				&& (read = input.read(data, offset, data.length - offset)) > 0) {
			offset += read;
		}
	}


	/**
	 * "true" or "1" is true, "false" or "0" false; anything else gives the default.
	 */
	static boolean parseFlag(String value, boolean defaultValue) {
		if ("true".equals(value) || "1".equals(value)) {
			return true;
		}
		if ("false".equals(value) || "0".equals(value)) {
			return false;
		}
		return defaultValue;
	}


	static int parseInt(String value, int defaultValue) {
		try {
			// Null, empty or non-numeric text, and numbers outside the int range, give the
			// default.
			return Integer.parseInt(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}


	/**
	 * Appends name=value, URL-encoded, joined to what is there by &.
	 */
	static void appendParam(StringBuffer buffer, String name, String value) {
		// Only pairs after the first get an &: "key=a" followed by "v=b" gives "key=a&v=b".
		if (buffer.length() > 0) {
			buffer.append('&');
		}
		encode(buffer, name);
		buffer.append('=');
		encode(buffer, value);
	}


	private static void encode(StringBuffer buffer, String value) {
		if (value == null) {
			return;
		}
		byte[] bytes;
		try {
			// Uses UTF-8 where the platform supports it, otherwise its default encoding.
			bytes = value.getBytes("UTF-8");
		} catch (Exception e) {
			bytes = value.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			// Letters, digits and -_.* stay as they are and a space becomes '+'. Every other byte
			// is %XX: '@' (0x40) becomes "%40".
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '*') {
				buffer.append((char) b);
			} else if (b == ' ') {
				buffer.append('+');
			} else {
				buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4))
						.append("0123456789ABCDEF".charAt(b & 15));
			}
		}
	}
}
