import javax.microedition.lcdui.Command;

/**
 * Add the specified command to this MIDlet when a task finishes.
 */
final class CommandAdder implements TaskListener {

	private final LicenseChecker host;
	private final Command command;


	public CommandAdder(LicenseChecker host, Command command) {
		this.host = host;
		this.command = command;
	}


	/**
	 * Adds the command only after the task finished without an exception.
	 */
	public final void onFinish() {
		host.addCommand(command);
	}

	public final void onStart() {}

	/**
	 * Errors go straight to the host; no command is added.
	 */
	public final void onError(Exception e) {
		host.showError(e);
	}
}
