import java.io.InputStream;

/**
 * Receives the answer of an HTTP request that was answered with 200.
 */
interface HttpResponseListener {

	/**
	 * Called only for a 200 answer. The cookie is the Set-Cookie header, or null without one. Data
	 * is the open body; it is closed after this returns.
	 */
	void onResponse(int state, String url, String cookie, InputStream data);
}
