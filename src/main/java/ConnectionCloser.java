import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Close down a connection and its streams on a separate thread.
 */
final class ConnectionCloser extends Thread {

	HttpConnection connection;
	OutputStream output;
	InputStream input;


	ConnectionCloser() {}


	/**
	 * Connection first, then output, then input; runs on its own thread so the caller is not held
	 * up by close.
	 */
	public final void run() {
		LicenseChecker.closeConnection(connection);
		LicenseChecker.closeOutput(output);
		LicenseChecker.closeInput(input);
	}

}
