import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The game's texts, read from a resource file of sections: a line "[Name]" starts the section
 * Name, and the lines up to the next section are its text.
 */
public final class TextResource {

    private Hashtable texts = new Hashtable();

    public TextResource(String path) {
        StringBuffer all = new StringBuffer();
        try {
            InputStream input = getClass().getResourceAsStream(path);
            // A missing resource or a read error leaves only what was read before it, possibly no
            // sections at all.
            InputStreamReader reader = new InputStreamReader(input, "UTF-8");
            int ch;
            while ((ch = reader.read()) != -1) {
                // Carriage returns are dropped, so CRLF files split into the same lines as LF
                // files.
                if (ch != '\r') {
                    all.append((char) ch);
                }
            }
            reader.close();
        } catch (Exception e) {
        }
        String content = all.toString();
        String name = null;
        StringBuffer text = new StringBuffer();
        int start = 0;
        while (start < content.length()) {
            int end = content.indexOf('\n', start);
            if (end < 0) {
                end = content.length();
            }
            String line = content.substring(start, end);
            // Only a line that is exactly bracketed, such as "[Help]", starts a section.
            // Surrounding spaces make it ordinary text.
            if (line.startsWith("[") && line.endsWith("]")) {
                // Text before the first section has no name and is dropped.
                put(name, text);
                name = line.substring(1, line.length() - 1);
                text.setLength(0);
            } else {
                text.append(line).append('\n');
            }
            start = end + 1;
        }
        put(name, text);
    }

    // The section's text, without the blank lines that end it.
    private void put(String name, StringBuffer text) {
        if (name != null) {
            // Trimming also removes leading blank lines and spaces. A repeated section name keeps
            // the later text.
            texts.put(name, text.toString().trim());
        }
    }

    /**
     * The text of a section, or an empty text when the file has no such section.
     */
    public final String getText(String name) {
        String text = (String) texts.get(name);
        return (text == null) ? "" : text;
    }
}
