/**
 * Notification mechanism for receiving the status of background tasks.
 */
interface TaskListener {

	/**
	 * Invoked by the {@link Worker} when the task is
	 * about to execute.
	 */
	void onStart();


	/**
	 * Invoked by the {@link Worker} when the task has
	 * finished.
	 */
	void onFinish();


	/**
	 * Invoked by the {@link Worker} when an exception
	 * is thrown by the task.
	 *
	 * @param e
	 * 		the exception thrown.
	 */
	void onError(Exception e);

}
