/*
 * Binds a URL and its data to an item so that any command fired on that item hands both,
 * unchanged, to the owner's openLink.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class LinkListener implements ItemCommandListener {

    private final String url;
    private final String data;
    private final LicenseChecker owner;

    public LinkListener(LicenseChecker owner, String url, String data) {
        this.owner = owner;
        this.url = url;
        this.data = data;
    }

    public final void commandAction(Command c, Item item) {
        owner.openLink(url, data);
    }
}
