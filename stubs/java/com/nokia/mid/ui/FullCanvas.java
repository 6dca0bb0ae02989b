package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Stand-in for the Nokia UI full-screen canvas, which no registry serves. It covers the whole
 * screen and, like the device's, refuses commands, so each canvas keeps and draws its own soft
 * keys (-6 left, -7 right).
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }

    public void addCommand(Command command) {
        throw new IllegalStateException("FullCanvas takes no commands");
    }

    public void setCommandListener(CommandListener listener) {
        throw new IllegalStateException("FullCanvas takes no command listener");
    }
}
