import javax.microedition.lcdui.TextField;

/**
 * A named text field of an advert's form; FormSubmitListener sends its name and value.
 */
public final class FormField extends TextField {

    private final String name;

    public FormField(String name, String label, String value) {
        // At most 256 characters of any kind of input.
        super(label, value, 256, TextField.ANY);
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return getString();
    }
}
