/*
 * Holds an lcdui Command together with a tag, a target and a URI, which are set once at
 * construction and read back through getters. Both public constructors delegate to one private
 * constructor, which hands the label, type and priority to Command.
 */
import javax.microedition.lcdui.Command;

/**
 * A command which also reports various custom data when processed.
 */
final class TaggedCommand extends Command {

	private final String tag;
	private final String target;
	private final String uri;
	private final Runnable action;


	public TaggedCommand(String tag, int commandType, int priority,
			String uri, String target, String label) {
		this(tag, commandType, priority, uri, target, label, null);
	}


	/**
	 * Builds a command from a URI alone, so the tag and the target stay null.
	 */
	public TaggedCommand(String uri, String label,
								int commandType, int priority) {
		this(null, commandType, priority, uri, null, label, null);
	}


	private TaggedCommand(String tag, int commandType, int priority,
			String uri, String target, String label, Runnable action) {
		super(label, commandType, priority);
		this.tag = tag;
		this.uri = uri;
		this.target = target;
		this.action = null;
	}


	public final String getTag() {
		return tag;
	}


	public final String getTarget() {
		return target;
	}


	public final String getUri() {
		return uri;
	}


	public final Runnable getAction() {
		return action;
	}

}
