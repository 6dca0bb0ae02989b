import javax.microedition.lcdui.Command;

/**
 * A command which also reports various custom data when processed.
 */
final class TaggedCommand extends Command {

	private final String tag;
	private final String url;
	private final String text;
	private final Runnable action;


	public TaggedCommand(String tag, int commandType, int dunno,
			String text, String url, String location) {
		this(tag, commandType, dunno, text, url, location, null);
	}


	public TaggedCommand(String text, String location,
								int commandType, int dunno) {
		this(null, commandType, dunno, text, null, location, null);
	}


	private TaggedCommand(String tag, int commandType, int dunno,
			String text, String url, String location, Runnable action) {
		// The location string becomes the command label; the third argument is passed on as the
		// priority.
		super(location, commandType, dunno);
		this.tag = tag;
		this.text = text;
		this.url = url;
		// The action is always null, whatever is passed.
		this.action = null;
	}


	public final String getTag() {
		return tag;
	}


	public final String getUrl() {
		return url;
	}


	public final String getText() {
		return text;
	}


	public final Runnable getAction() {
		return action;
	}

}
