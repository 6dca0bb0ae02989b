/**
 * Shows and hides progress around a task and forwards its notifications.
 *
 * <p>
 * Notifications are passed on to the delegate {@link TaskListener}.
 * Without a delegate, errors are reported to the host.
 * </p>
 */
final class DelegatingListener implements TaskListener {

	private final LicenseChecker host;
	private final TaskListener delegate;


	public DelegatingListener(LicenseChecker host, TaskListener delegate) {
		this.host = host;
		this.delegate = delegate;
	}


	/**
	 * Progress is hidden before the delegate is told, on both finish and error.
	 */
	public final void onFinish() {
		host.hideProgress();

		if (delegate != null) {
			delegate.onFinish();
		}
	}

	public final void onError(Exception e) {
		host.hideProgress();

		if (delegate != null) {
			delegate.onError(e);

		} else {
			// With no delegate, errors still reach the host instead of being dropped.
			host.reportError(e);
		}
	}

	public final void onStart() {
		host.showProgress();

		if (delegate != null) {
			delegate.onStart();
		}
	}

}
