import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The in-memory and persistent cache for adverts.
 *
 * <p>
 * A table of contents record store describes the cached adverts.
 * Each advert is kept in its own record store, written by an ad loader.
 * </p>
 */
public final class AdCache implements ResourceHandler, TaskListener {

	private static final String FILE_TOC = "AdCacheTOC";
	private static final String FILE_CACHE_PREFIX = "AdCache";

	/**
	 * TOC record IDs; a record store numbers records from 1, and writeRecord pads with empty
	 * records to reach higher IDs.
	 */
	private static final byte TOC_AD_IDS = 1;
	private static final byte TOC_REPORT_URLS = 2;
	private static final byte TOC_COUNT_URLS = 3;
	private static final byte TOC_ORDER = 4;
	private static final byte TOC_CACHED_STRING = 5;
	private static final byte TOC_LAST_UPDATE = 6;
	private static final byte TOC_UPDATE_INTERVAL = 7;
	private static final byte TOC_MAX_AD_COUNT = 8;
	private static final byte TOC_MAX_REPORT_COUNT = 9;
	private static final byte TOC_MAX_REPORTED_ADS = 10;
	private static final byte TOC_OPTIONS = 11;

	/**
	 * Record IDs inside each per-ad store named AdCache plus the ad's ID.
	 */
	private static final byte AD_CACHE_COUNT = 4;
	private static final byte AD_CACHE_AD_IDS = 2;
	private static final byte AD_CACHE_PLACEMENT = 3;
	private static final byte AD_CACHE_EXPIRY = 5;
	private static final byte AD_CACHE_CONTENT_TYPE = 6;
	private static final byte AD_CACHE_DATA = 7;

	private final LicenseChecker host;

	private Hashtable adsByName = new Hashtable();

	private Hashtable headers;

	private boolean showImmediately;

	// The loader started last; it is joined before another one starts.
	private AdLoader currentLoader;

	private byte[] optionsBytes;

	private byte adCounter;

	private Vector cacheIds;


	/**
	 * Create the cache.
	 */
	public AdCache(LicenseChecker host) {
		this.host = host;
	}


	/**
	 * Check if the cache exists, that is, the table of contents holds
	 * the ad IDs, report URLs and count URLs.
	 */
	public static boolean hasCache() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(FILE_TOC, false);
			// A cache counts as present only when all three lists are stored.
			return (readString(store, TOC_AD_IDS, null) != null)
					&& (readString(store, TOC_REPORT_URLS, null) != null)
					&& (readString(store, TOC_COUNT_URLS, null) != null);

		} catch (RecordStoreException e) {
			return false;

		} finally {
			LicenseChecker.closeRecordStore(store);
		}
	}


	/**
	 * Read the list of ads.
	 *
	 * @return
	 * 		an array holding the fields:
	 * 		1) ad IDs
	 * 		2) report URLs
	 * 		3) count URLs
	 * 		The array returned is <code>null</code> if the cache
	 * 		cannot be read.
	 */
	public static String[] readToc() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(FILE_TOC, false);
			return new String[] { readString(store, TOC_AD_IDS, null),
				readString(store, TOC_REPORT_URLS, null),
				readString(store, TOC_COUNT_URLS, null) };

		} catch (RecordStoreException e) {
			return null;

		} finally {
			LicenseChecker.closeRecordStore(store);
		}
	}


	public static DataInputStream readOptions() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(FILE_TOC, false);
			byte[] optionBytes = readRecordBytes(store, TOC_OPTIONS, null);

			return (optionBytes == null) ? null : new DataInputStream(
				new ByteArrayInputStream(optionBytes));

		} catch (Exception e) {
			return null;

		} finally {
			LicenseChecker.closeRecordStore(store);
		}
	}


	/**
	 * Activate the adverts.
	 *
	 * @param host
	 * 		where to send the ad data.
	 * @param startup
	 * 		indicates if the ads are shown on startup.
	 * @return
	 * 		<code>true</code> if ads were delivered to the host.
	 */
	public final boolean loadAds(LicenseChecker host, boolean startup) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(FILE_TOC, false);

			// How many ads may be shown at once; defaults to 1.
			int conAds = readInt(store, TOC_MAX_AD_COUNT, 1);
			byte[] ids = readRecordBytes(store, TOC_ORDER, null);
			byte[] selected = selectAdIds(ids, conAds, startup);

			// With nothing selectable, every per-ad store listed in the order record is deleted.
			if (selected.length == 0) {
				// No ads are available. Delete all the records used.
				if (ids != null) {
					for (int i = 0; i < ids.length; i++) {
						RecordStore.deleteRecordStore(FILE_CACHE_PREFIX + ids[i]);
					}
				}
				return false;

			} else {
				host.deliverAd(selected, startup);
				return true;
			}

		} catch (RecordStoreFullException e) {
			host.showError(e);
			return false;

		} catch (RecordStoreNotFoundException e) {
			// Do nothing. This is okay.

		} catch (RecordStoreException e) {
			host.showError(e);
			return false;

		} finally {
			LicenseChecker.closeRecordStore(store);
		}

		return false;
	}


	/**
	 * Fetch the data for a single ad by its record store name.
	 *
	 * @return
	 * 		the first element contains the content type (a MIME type)
	 * 		rendered as a {@link String}. The second contains a byte[]
	 * 		of the row's complete data. A <code>null</code> result set
	 * 		indicates an error.
	 */
	public final Object[] loadAd(LicenseChecker host, String name) {
		RecordStore store = null;
		int counter;
		String adIds, type;
		byte[] data;

		// Ads still held by a queued loader are read from memory instead of a record store.
		AdLoader loader = (AdLoader) adsByName.get(name);
		if (loader == null) {
			try {
				store = RecordStore.openRecordStore(name, false);
				counter = readInt(store, AD_CACHE_COUNT, 1);
				// Each load uses up one showing; the count is written back before the data is
				// read.
				writeInt(store, AD_CACHE_COUNT, --counter);

				adIds = readString(store, AD_CACHE_AD_IDS, null);
				type = readString(store, AD_CACHE_CONTENT_TYPE, null);
				data = readRecordBytes(store, AD_CACHE_DATA, null);

			} catch (RecordStoreException e) {
				host.showError(e);
				return null;

			} finally {
				LicenseChecker.closeRecordStore(store);
			}

		} else {
			counter = parseInt(loader.remaining, 1);
			loader.remaining = Integer.toString(--counter);
			adIds = loader.adIds;
			type = loader.contentType;
			data = loader.data;
		}

		if (adIds != null) {
			// Split the comma separated list.
			Vector idList = new Vector();
			StringBuffer field = new StringBuffer();
			for (int i = 0; i < adIds.length(); i++) {
				char ch = adIds.charAt(i);
				if (ch == ',') {
					idList.addElement(field.toString());
					field.setLength(0);
				} else {
					field.append(ch);
				}
			}
			idList.addElement(field.toString());

			// Picks the transaction ID by how many showings remain; e.g. 3 IDs with counter 1
			// after the decrement give index 1.
			int index = idList.size() - counter - 1;
			// Out of range counters fall back to the first ID.
			if (index >= idList.size() || index < 0) {
				index = 0;
			}
			String stringId = ((String) idList.elementAt(index)).trim();
			host.setID(stringId);
		}

		return new Object[] { type, data };
	}


	private byte[] selectAdIds(byte[] ids, int conAds, boolean startup) {
		if (ids == null) {
			return new byte[0];
		}

		long now = new Date().getTime();
		RecordStore store = null;
		Vector availableList = new Vector();
		for (int i = 0; i < ids.length; i++) {
			int counter = 0;
			long expiry = 0;
			byte id = ids[i];
			String name = FILE_CACHE_PREFIX + id;
			String placement = null;

			AdLoader loader = (AdLoader) adsByName.get(name);
			if (loader == null) {
				try {
					store = RecordStore.openRecordStore(
							FILE_CACHE_PREFIX + id, false);
					counter = readInt(store, AD_CACHE_COUNT, 1);
					placement = readString(store, AD_CACHE_PLACEMENT, null);
					expiry = readLong(store, AD_CACHE_EXPIRY, Long.MAX_VALUE);

				} catch (RecordStoreException e) {
					// The advert is unavailable.

				} finally {
					LicenseChecker.closeRecordStore(store);
				}

			} else {
				counter = parseInt(loader.remaining, 1);
				expiry = parseLong(loader.expiry, Long.MAX_VALUE);
				placement = loader.placement;
			}

			// An ad qualifies with showings left and no past expiry; "st" ads appear only at
			// startup and "en" ads never at startup.
			if (counter > 0
					&& expiry >= now
					&& !("st".equals(placement) && startup == false)
					&& !("en".equals(placement) && startup == true)) {
				availableList.addElement(new Byte(id));
			}
		}

		// When all available ads fit, they are returned in TOC order.
		if (conAds >= availableList.size()) {
			// The simple case.
			// All ads can be shown.
			return toByteArray(availableList);

		} else {
			// The ads to show are randomly selected without duplicates.
			Vector result = new Vector();
			Random random = new Random();
			for (int i = 0; i < conAds; i++) {
				Byte value;
				// Redraws until unused; this ends because conAds is below the number available.
				do {
					value = (Byte) availableList.elementAt(
							LicenseChecker.randomIndex(random, availableList.size()));
				} while (result.contains(value));
				result.addElement(value);
			}

			return toByteArray(result);
		}
	}


	/**
	 * The default argument is ignored; any failure gives null.
	 */
	private static byte[] readRecordBytes(RecordStore store, int recordId,
			byte[] defaultValue) {
		try {
			return store.getRecord(recordId);
		} catch (Exception e) {
			return null;
		}
	}


	private static int readInt(RecordStore store, int recordId,
			int defaultValue) {
		return parseInt(readString(store, recordId, null), defaultValue);
	}


	/**
	 * Null, empty or malformed text gives the default.
	 */
	private static int parseInt(String value, int defaultValue) {
		try { return Integer.parseInt(value); }
		catch (Exception e) { return defaultValue; }
	}


	public static long readLong(RecordStore store, int recordId,
			long defaultValue) {
		return parseLong(readString(store, recordId, null), defaultValue);
	}


	private static long parseLong(String value, long defaultValue) {
		try { return Long.parseLong(value); }
		catch (Exception e) { return defaultValue; }
	}


	/**
	 * Adds "tag=value@millis" to the cached string, separated by spaces; nothing happens when the
	 * TOC is missing.
	 */
	public static void appendEntry(char currentTag, String valueToAppend) {
		if (valueToAppend == null) {
			return;
		}

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(FILE_TOC, false);

			StringBuffer buffer = new StringBuffer(
				readString(store, TOC_CACHED_STRING, ""));
			if (buffer.length() > 0) {
				buffer.append(' ');
			}

			buffer.append(currentTag).append('=')
				.append(valueToAppend).append('@')
				.append(new Date().getTime());
			writeString(store, TOC_CACHED_STRING, buffer.toString());

		} catch (RecordStoreException e) {
			// Do nothing.
			// There is no cache record store.
		} finally {
			LicenseChecker.closeRecordStore(store);
		}
	}


	public static String readString(RecordStore store, int recordId,
			String defaultValue) {
		try {
			// Decodes with the platform default charset, matching writeString's getBytes.
			return new String(store.getRecord(recordId));
		} catch (Exception e) {
			return defaultValue;
		}
	}


	/**
	 * Nothing is written unless all three lists are present.
	 */
	public static boolean writeToc(String adIds, String countUrls,
			String reportUrls) throws RecordStoreException {
		if (adIds == null || countUrls == null || reportUrls == null) {
			return false;
		}

		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(FILE_TOC, true);
			writeString(store, TOC_AD_IDS, adIds);
			writeString(store, TOC_REPORT_URLS, reportUrls);
			writeString(store, TOC_COUNT_URLS, countUrls);

		} finally {
			LicenseChecker.closeRecordStore(store);
		}

		return true;
	}


	public static void writeRecord(RecordStore store, int recordId,
			byte[] dataBytes) throws RecordStoreException {
		if (dataBytes == null) {
			dataBytes = new byte[0];
		}

		// Record IDs below the next ID already exist and are overwritten in place.
		if (store.getNextRecordID() > recordId) {
			store.setRecord(recordId, dataBytes, 0, dataBytes.length);

		} else {
			// Pad the store with empty records up to the requested
			// record ID.
			while (store.getNextRecordID() < recordId) {
				try {
					store.addRecord(new byte[0], 0, 0);

				} catch (RecordStoreException e) {
					throw new RecordStoreException(
						"Failed at addRecord part 1.\n\n" + e);
				}
			}

			try {
				store.addRecord(dataBytes, 0, dataBytes.length);

			} catch (RecordStoreException e2) {
				throw new RecordStoreException(
					"Failed at addRecord part 2.\n\n" + e2);
			}
		}
	}


	private static void writeInt(RecordStore store, int recordId, int value)
			throws RecordStoreException {
		writeString(store, recordId, Integer.toString(value));
	}


	public static void writeString(RecordStore store, int recordId, String value)
			throws RecordStoreException {
		// A null value is stored as an empty record.
		byte[] dataBytes = null;
		if (value != null) {
			dataBytes = value.getBytes();
		}

		writeRecord(store, recordId, dataBytes);
	}


	private static byte[] toByteArray(Vector vector) {
		byte[] result = new byte[vector.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Byte) vector.elementAt(i)).byteValue();
		}

		return result;
	}


	/*--------------------------------------------------------
	 * ResourceHandler implementation
	 *--------------------------------------------------------
	 */


	public final void loadResource(Hashtable headers, String contentType,
			long bodyLength, InputStream bodyStream) throws IOException {
		if (contentType.equals("application/vnd.hovr.menu+options")) {
			this.headers = headers;
			// Options replace the stored headers, which onResume reads afterwards.
			optionsBytes = new byte[checkLength(bodyLength, 0)];
			LicenseChecker.readFully(bodyStream, 0, optionsBytes);
			return;

		} else if (contentType.equals("application/vnd.hovr.binary+xhtml")
				|| contentType.startsWith("image")) {
			String remaining = (String) headers.get("Count");
			String adIds = (String) headers.get("TransactionIDs");
			String placement = (String) headers.get("GamePlacement");
			String expiry = (String) headers.get("ExpiryDate");

			// By default, the output stream has capacity for
			// decent number of headers.
			ExposedByteArrayOutputStream output =
				new ExposedByteArrayOutputStream(headers.size() * 30);

			DataOutputStream dataStream = new DataOutputStream(output);
			// Serialized layout: the header marker, name and value pairs, an empty name, the
			// content type, the body length, then the body.
			byte[] headerIndicator = LicenseChecker.header;
			for (int i = 0; i < headerIndicator.length; i++) {
				dataStream.writeByte(headerIndicator[i]);
			}

			Enumeration enumeration = headers.keys();
			while (enumeration.hasMoreElements()) {
				String name = (String) enumeration.nextElement();
				String value = (String) headers.get(name);
				dataStream.writeUTF(name);
				dataStream.writeUTF(value);
			}

			// Tag the end of the headers.
			dataStream.writeUTF("");
			// Serialize the content type header and the body length.
			dataStream.writeUTF(contentType);
			dataStream.writeLong(bodyLength);
			// Set the length of the stream to the size of the
			// message + 64 and fill in the data of the stream
			// from the body stream.

			int length = checkLength(bodyLength, output.getCount() + 64);
			// Leaves 64 bytes spare after the body.
			byte[] data = new byte[output.getCount() + length + 64];
			System.arraycopy(output.getBuffer(), 0, data, 0, output.getCount());
			LicenseChecker.readFully(bodyStream, output.getCount(), data);
			// Update the counter and cache ID
			// and start to store the cache.
			adCounter++;
			// cacheIds is only non-null between onPause and onResume; an ad arriving outside that
			// window throws.
			cacheIds.addElement(new Byte(adCounter));

			AdLoader loader = new AdLoader(FILE_CACHE_PREFIX + adCounter,
					host.getIdentifier(), adIds, placement, remaining,
					expiry, contentType, data);

			// Startup and "mx" ads stay in memory until runLoaders; others are stored one at a
			// time on a background thread.
			if ("mx".equals(placement)
					|| "st".equals(placement)) {
				// Queue the loader; queued loaders are run by runLoaders.
				adsByName.put(FILE_CACHE_PREFIX + adCounter, loader);

			} else {
				// Join the current loader.
				joinCurrentLoader();

				// Launch the new loader.
				currentLoader = loader;
				currentLoader.start();
			}
		}
	}


	/**
	 * Check that a body length fits into an array together with
	 * the given number of extra bytes.
	 */
	private static int checkLength(long bodyLength, int extra)
			throws IOException {
		if (bodyLength < 0 || bodyLength > Integer.MAX_VALUE - extra) {
			throw new IOException("Invalid content length: " + bodyLength);
		}
		return (int) bodyLength;
	}


	public final void onResume() {
		// The last loader must finish before the TOC names its ad.
		joinCurrentLoader();
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(FILE_TOC, true);
			writeRecord(store, TOC_ORDER, toByteArray(cacheIds));
			writeString(store, TOC_CACHED_STRING, "");
			long now = new Date().getTime();
			writeString(store, TOC_LAST_UPDATE, Long.toString(now));

			writeString(store, TOC_UPDATE_INTERVAL,
				(String) headers.get("Interval"));
			writeString(store, TOC_MAX_AD_COUNT,
				(String) headers.get("ConcurrentAds"));
			writeString(store, TOC_MAX_REPORT_COUNT,
				(String) headers.get("MaxReports"));
			writeInt(store, TOC_MAX_REPORTED_ADS, 0);
			writeRecord(store, TOC_OPTIONS, optionsBytes);

			String showAds = (String) headers.get("ShowAdsImmediately");
			showImmediately = LicenseChecker.parseFlag(
				showAds, true);

		} catch (RecordStoreException e) {
			throw new RuntimeException("Failed to create record store.\n\n"
				+ e.toString());

		} catch (Exception e) {
			throw new RuntimeException("Error encountered caching ads.\n\n"
				+ e.toString());

		} finally {
			// The per-download state is cleared even on failure.
			optionsBytes = null;
			headers = null;
			cacheIds = null;
			LicenseChecker.closeRecordStore(store);
		}
	}


	public final void onPause() {
		cacheIds = new Vector();
	}


	public final void onFinish() {
		// Navigation goes on when ads are not to be shown now or none could be delivered.
		if (showImmediately == false || loadAds(host, true) == false) {
			// Note that loadAds returns false when there are no ads available.
			appendEntry('a', "0");
			host.getNavigator().navigate();
		}
	}


	public final void onError(Exception e) {
		// A security exception exits the application instead of offering a retry.
		if (e instanceof SecurityException) {
			host.exitApp();

		} else {
			appendEntry('a', "0");
			host.showError(e);
			((Form) host).deleteAll();
			((Displayable) host).setTitle(Messages.errorTitle);
			((Form) host).append(Messages.errorMessage);
			host.addCommand(host.retryCommand);
		}
	}


	public final void onStart() {
		// Nothing to do here.
	}


	/**
	 * Join the current loader thread.
	 * Do nothing if there isn't one.
	 */
	private void joinCurrentLoader() {
		if (currentLoader != null) {
			if (currentLoader.isAlive()) {
				try {
					currentLoader.join();
				} catch (InterruptedException e) {
					throw new RuntimeException(e.toString());
				}
			}
			Throwable error = currentLoader.getError();
			if (error != null) {
				// Rethrow the loader's error on this thread, once.
				currentLoader = null;
				throw new RuntimeException(error.toString());
			}
			currentLoader = null;
		}
	}


	/**
	 * Run all queued ad loaders.
	 */
	public final void runLoaders() {
		Enumeration enumeration = adsByName.elements();
		while (enumeration.hasMoreElements()) {
			AdLoader loader = (AdLoader) enumeration.nextElement();
			// Runs each loader on the calling thread, one after another.
			loader.run();
		}
	}

}
