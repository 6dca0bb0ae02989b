import java.io.InputStream;

/**
 * Perform an HTTP request and pass the response to the host.
 */
final class HttpRequestTask extends Worker implements HttpResponseListener {

	private final String url;
	private final String body;


	public HttpRequestTask(LicenseChecker host, String url, String body) {
		super(host);
		this.url = url;
		this.body = body;
	}


	/**
	 * The request runs inside Worker.run, so its listener sees start, finish and errors.
	 */
	protected final void execute() {
		LicenseChecker.sendRequest(host, this, url, body);
	}


	public final void onResponse(int state, String url, String cookie,
			InputStream data) {
		// The response is handed to the host unchanged.
		host.handleResponse(state, url, cookie, data);
	}

}
