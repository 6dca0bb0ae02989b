/*
 * Draws a full-screen canvas with a centred splash image, a title bar and a pop-up numbered menu,
 * building the menu from a resource table given to loadResource. Commands enter through
 * addCommand, which keeps only TaggedCommand instances, ordered by priority. keyPressed moves the
 * highlight, opens or closes the menu, or fires a command, and fireCommand hands it to the
 * listener saved by setCommandListener before closing the menu. paint reads the same commands list
 * and selected index, so both must agree with the list's size.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements ResourceHandler {

    private String title;
    /**
     * Held in ascending priority order; entry i is shown as item i+1 and answers to number key
     * i+1.
     */
    private Vector commands = new Vector();
    private CommandListener commandListener;

    private boolean menuOpen;
    /**
     * Index of the highlighted entry, clamped to the list's range by UP and DOWN.
     */
    private int selected;
    private Image splashImage;

    public MenuCanvas(LicenseChecker parent) {
        setFullScreenMode(true);
    }

    /**
     * Overrides the platform method without calling super, so commands never reach the platform's
     * own menu. It inserts before the first command with a strictly higher priority, so equal
     * priorities keep arrival order: with 1 and 3 held, an incoming 2 gives 1, 2, 3, and a second
     * 2 lands after the first.
     */
    public final void addCommand(Command command) {
        if (!(command instanceof TaggedCommand)) {
            return;
        }
        TaggedCommand incoming = (TaggedCommand) command;
        for (int i = 0; i < commands.size(); i++) {
            TaggedCommand existing = (TaggedCommand) commands.elementAt(i);
            if (existing.getPriority() > incoming.getPriority()) {
                commands.insertElementAt(incoming, i);
                return;
            }
        }
        commands.addElement(incoming);
    }

    /**
     * Does nothing while the menu is closed or no listener is set, so FIRE on a closed menu has no
     * effect.
     */
    private void fireCommand(int index) {
        if (!menuOpen || commandListener == null) {
            return;
        }
        if (index < 0 || index >= commands.size()) {
            return;
        }
        TaggedCommand command = (TaggedCommand) commands.elementAt(index);
        commandListener.commandAction(command, this);
        menuOpen = false;
        repaint();
    }

    /**
     * Only a resource whose name starts with "image" builds the menu. It reads up to ten numbered
     * Text/Uri pairs and stops at the first index missing either, so a gap at Text2 hides Text3
     * onward.
     */
    public final void loadResource(Hashtable resources, String resourceName, long size, InputStream input) {
        if (!resourceName.startsWith("image")) {
            return;
        }
        for (int i = 0; i < 10; i++) {
            String label = (String) resources.get("Text" + i);
            String uri = (String) resources.get("Uri" + i);
            if ((label == null) || (uri == null)) {
                break;
            }
            String typeString = (String) resources.get("Type" + i);
            // -1 is the fallback passed for a missing Type, and the check below turns it into
            // Command.ITEM.
            int type = LicenseChecker.parseInt(typeString, -1);
            // Types outside 1 to Command.ITEM fall back to Command.ITEM.
            if ((type <= 0) || (type > Command.ITEM)) {
                type = Command.ITEM;
            }
            int priority = LicenseChecker.parseInt((String) resources.get("Priority" + i), 0);
            String target = (String) resources.get("Target" + i);
            // Going through addCommand orders the menu by Priority rather than by index.
            addCommand(new TaggedCommand(null, type, priority, uri, target, label));
        }
        setTitle((String) resources.get("Title"));
        // A stream that cannot be decoded leaves splashImage as it was; the commands and title are
        // already set by then.
        try {
            splashImage = Image.createImage(input);
        } catch (Exception ex) {
        }
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    /**
     * While the menu is open, number keys 1 to 9 pick an item directly: KEY_NUM3 gives index 2,
     * the third entry. A number past the list's end goes on to the game-action checks.
     */
    protected final void keyPressed(int keyCode) {
        if (menuOpen &&
                (keyCode >= KEY_NUM1) && (keyCode <= KEY_NUM9)) {
            int index = keyCode - KEY_NUM1;
            if ((index >= 0) && (index < commands.size())) {
                fireCommand(index);
                return;
            }
        }

        // Game actions are handled before the toggle. UP and DOWN move the highlight even when the
        // menu is closed, and LEFT and RIGHT are consumed.
        int action = getGameAction(keyCode);
        switch (action) {
            case UP:
                selected--;
                if (selected < 0) {
                    selected = 0;
                }
                repaint();
                return;

            case DOWN:
                selected++;
                // With an empty list this sets selected to -1; the next UP brings it back to 0.
                if (selected >= commands.size()) {
                    selected = commands.size() - 1;
                }
                repaint();
                return;

            case FIRE:
                fireCommand(selected);
                return;

            case LEFT:
                // fall through
            case RIGHT:
                // ignore
                return;
        }

        // A key that is neither a mapped game action nor a number key, such as a soft key, opens
        // or closes the menu. Number keys that picked nothing are ignored.
        switch (keyCode) {
            case KEY_NUM1:
            case KEY_NUM2:

            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
            case KEY_NUM0:
                break;
            default:
                menuOpen = !menuOpen;
                repaint();
        }
        return;
    }

    /**
     * Layers are drawn in order: black background, centred splash, title bar across the top, then
     * either the menu stacked up from the bottom edge or the closed "Menu" tab.
     */
    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Font font = g.getFont();
        // The row height is the font height plus 6, leaving 3 pixels above the text, which is
        // drawn at offset 3.
        int fontSize = font.getHeight() + 6;

        g.setColor(0);
        g.fillRect(0, 0, w, h);

        if (splashImage != null) {
            g.drawImage(splashImage,
                    (w - splashImage.getWidth()) / 2,
                    (h - splashImage.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        if (title != null) {
            g.setColor(0x333333);
            g.fillRect(0, 0, w, fontSize);
            int titleWidth = font.stringWidth(title);
            g.setColor(0xFFFFFF);
            g.drawString(title,
                    (w - titleWidth) / 2,
                    3,
                    Graphics.TOP | Graphics.LEFT);
        }

        if (menuOpen) {
            int maxWidth = 0;
            int fontHeight = font.getHeight();

            fontSize = fontHeight + 6;

            for (int i = 0; i < commands.size(); i++) {
                Command menuCommand = (Command) commands.elementAt(i);
                String text = (i + 1) + ".  " + menuCommand.getLabel();
                int textWidth = font.stringWidth(text);
                if (textWidth > maxWidth) {
                    maxWidth = textWidth;
                }
            }

            // The menu grows upward from the bottom. With 4 commands and 20-pixel rows on a
            // 320-pixel screen, the first row starts at y = 240 and the last ends at 320.
            int bottom = h - commands.size() * fontSize;
            for (int i = 0; i < commands.size(); i++) {
                Command menuCommand = (Command) commands.elementAt(i);
                String text = ((i + 1) + ".  " + menuCommand.getLabel());

                if (selected == i) {
                    g.setColor(0xdddddd);
                } else {
                    g.setColor(0xFFFFFF);
                }
                // Every row is as wide as the widest label plus 10, giving 5 pixels either side of
                // text drawn at x = 5.
                g.fillRect(0, bottom, maxWidth + 10, fontSize);
                if (selected == i) {
                    g.setColor(0xFF0000);
                } else {
                    g.setColor(0x888888);
                }
                g.drawRect(0, bottom, maxWidth + 10, fontSize - 1);
                if (selected == i) {
                    g.setColor(0xFF000000);
                } else {
                    g.setColor(0x000000);
                }
                g.drawString(text,
                        5,
                        bottom + 3,
                        Graphics.TOP | Graphics.LEFT);

                bottom += fontSize;
            }
        } else {
            g.setColor(0x000000);
            g.fillRect(0, h - fontSize, w, fontSize);

            String menuText = "Menu";
            int menuWidth = font.stringWidth(menuText);

            g.setColor(0x333333);
            g.fillRect(0, h - fontSize, menuWidth + 10, fontSize);
            // The triangle extends the tab 20 pixels to the right, sloping from its top-right
            // corner down to the bottom edge.
            g.fillTriangle(menuWidth + 10, h - fontSize, menuWidth + 10, h, menuWidth + 30, h);

            g.setColor(0xFFFFFF);
            g.drawString(menuText,
                    5,
                    h - fontSize + 3,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The listener is also kept here because fireCommand calls it directly rather than through the
     * platform.
     */
    public final void setCommandListener(CommandListener l) {
        super.setCommandListener(l);
        commandListener = l;
    }

    /**
     * The platform title is set to null, so only the title painted in the top bar shows.
     */
    public final void setTitle(String title) {
        this.title = title;
        super.setTitle(null);
    }
}
