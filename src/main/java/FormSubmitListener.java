/*
 * Collects form fields and submits them when the item's command fires. The listener is itself the
 * list: callers add FormField elements, and commandAction walks them in insertion order, appending
 * each name and value through LicenseChecker.appendParam. It then clears the owner screen, shows a
 * wait line, and sends the built string to the owner either as a POST body or as a query string
 * after the URL.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Elements that are not FormField instances may sit in the list; they are skipped at submit time.
 */
public final class FormSubmitListener extends Vector implements ItemCommandListener {

    private final LicenseChecker owner;
    private final String method;
    private final String url;

    public FormSubmitListener(LicenseChecker owner, String method, String url) {
        this.owner = owner;
        this.method = method;
        this.url = url;
    }

    public final void commandAction(Command c, Item item) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < this.size(); i++) {
            Object element = this.elementAt(i);
            if (element instanceof FormField) {
                FormField field = (FormField) element;
                LicenseChecker.appendParam(result,
                        field.getName(),
                        field.getValue());
            }
        }

        owner.deleteAll();
        owner.append("Please wait.");

        // The match ignores case, so "POST" also posts; a null or any other method falls back to
        // GET.
        if ((method != null) && method.toLowerCase().equals("post")) {
            owner.post(url, result.toString());
        } else {
            // With no fields the request is the url followed by a bare "?" and an empty query.
            owner.get(url + "?" + result.toString());
        }
    }
}
