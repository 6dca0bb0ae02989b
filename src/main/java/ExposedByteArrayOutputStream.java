import java.io.ByteArrayOutputStream;

/**
 * A version of {@link java.io.ByteArrayOutputStream} which exposes
 * its buffer.
 */
public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

	public ExposedByteArrayOutputStream(int size) {
		super(size);
	}


	/**
	 * Obtain the underlying buffer.
	 *
	 * <p>
	 * Note that this may be larger than required to hold the contents
	 * of the stream.
	 * </p>
	 */
	public final byte[] getBuffer() {
		// The live internal array, not a copy; only the first getCount() bytes are meaningful.
		return buf;
	}


	/**
	 * The number of bytes stored in the buffer.
	 */
	public final int getCount() {
		// Use with getBuffer() to know how many leading bytes hold written data.
		return count;
	}
}
