/**
 * Task which reports its start, finish and errors to a listener.
 */
class Worker implements Runnable {

	protected final LicenseChecker host;

	private TaskListener listener;


	public Worker(LicenseChecker host) {
		this.host = host;
	}


	/**
	 * Runs onStart, then execute, then onFinish. An Exception from any of them skips the remaining
	 * steps and goes to onError, or is dropped when there is no listener.
	 */
	public final void run() {
		try {
			if (listener != null) {
				listener.onStart();
			}

			execute();

			if (listener != null) {
				listener.onFinish();
			}

		} catch (Exception e) {
			if (listener != null) {
				listener.onError(e);
			}
		}
	}


	/**
	 * Subclasses put their work here.
	 */
	protected void execute() {}


	public final void setListener(TaskListener listener) {
		this.listener = listener;
	}

}
