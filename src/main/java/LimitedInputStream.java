import java.io.IOException;
import java.io.InputStream;

/**
 * Restrict the length of an input stream.
 *
 * <p>
 * It wraps another stream and ensures nothing can
 * be read beyond a given length.
 * </p>
 */
final class LimitedInputStream extends InputStream {

	private final InputStream source;

	private final int length;

	private int bytesRead;


	/**
	 * Create a limit stream wrapper.
	 *
	 * @param source
	 *		the input stream to wrap.
	 * @param length
	 * 		the maximum number of bytes allowed.
	 */
	public LimitedInputStream(InputStream source, long length) {
		this.source = source;
		// Lengths above Integer.MAX_VALUE wrap when cast to int, so the limit only holds for
		// lengths that fit in an int.
		this.length = (int) length;
	}


	public final int read() throws IOException {
		if (bytesRead >= length) {
			return -1;
		}

		int value = source.read();
		// Not counted when the source returns -1 at its own end.
		if (value != -1) {
			bytesRead++;
		}

		return value;
	}


	public final int read(byte[] data, int off, int len) throws IOException {
		if (bytesRead >= length) {
			return -1;
		}

		// Ensure the reader does not try to read beyond
		// the length permitted.
		if (bytesRead + len >= length) {
			len = length - bytesRead;
		}

		int read = source.read(data, off, len);
		// A -1 from the source at end of stream is not added to the count.
		if (read > 0) {
			bytesRead += read;
		}

		return read;
	}


	public final long skip(long n) throws IOException {
		// Skipping is clamped the same way, so at most length - bytesRead bytes are skipped.
		if (n + bytesRead > length) {
			n = length - bytesRead;
		}

		long actual = source.skip(n);
		bytesRead += actual;

		return actual;
	}


	/**
	 * The number of bytes read so far.
	 */
	public final int getBytesRead() {
		return bytesRead;
	}

}
