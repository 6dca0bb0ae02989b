/**
 * Texts the wrapper shows when the licence check fails.
 */
final class Messages {

	/**
	 * showError sets this title for every error it shows, not only a refused licence.
	 */
	static final String errorTitle = "Licence error";

	static final String errorMessage = "The licence could not be confirmed. Check the connection, then Retry, or Exit.";
}
