import javax.microedition.rms.RecordStore;

/**
 * Stores one advert in the record store it is named after, records 1 to 7 in the order of its
 * constructor. What it throws is kept for getError.
 */
final class AdLoader extends Thread {

	private final String name;
	private final String identifier;
	String adIds;
	String placement;
	String remaining;
	String expiry;
	String contentType;
	byte[] data;
	private Throwable error;


	public AdLoader(String name, String identifier, String adIds,
			String placement, String remaining, String expiry,
			String contentType, byte[] data) {
		this.name = name;
		this.identifier = identifier;
		this.adIds = adIds;
		this.placement = placement;
		this.remaining = remaining;
		this.expiry = expiry;
		this.contentType = contentType;
		this.data = data;
	}


	/**
	 * Runs on its own thread. A failure at any record skips the later ones but leaves those
	 * already written, and the store is closed either way.
	 */
	public final void run() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			AdCache.writeString(store, 1, identifier);
			AdCache.writeString(store, 2, adIds);
			AdCache.writeString(store, 3, placement);
			AdCache.writeString(store, 4, remaining);
			AdCache.writeString(store, 5, expiry);
			AdCache.writeString(store, 6, contentType);
			AdCache.writeRecord(store, 7, data);

		} catch (Throwable e) {
			// Kept rather than thrown, since what run throws reaches no caller. Read it with
			// getError once the thread has ended.
			error = e;

		} finally {
			LicenseChecker.closeRecordStore(store);
		}
	}


	public final Throwable getError() {
		return error;
	}
}
