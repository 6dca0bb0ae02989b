/*
 * Shows a message wrapped into lines over a theme image, scrolls it upward on its own thread, and
 * moves the game to another screen once the text has passed. wrapText fills the growable lines
 * array and sets lineTotal. The thread started by showNotify advances scrollOffset and scrollStart
 * every 110 ms, while paint draws from scrollStart and records in visibleLast how far it reached.
 * run compares the two to decide the text is finished, then follows returnToMap, openNext or the
 * default screen switch.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageCanvas extends FullCanvas implements Runnable {

    private String title;
    /**
     * Starts with five slots and grows by five through ensureCapacity; only the first lineCount
     * entries are valid.
     */
    private String[] lines;
    private int lineCount;
    /**
     * Index of the first line drawn; run raises it each time the text has moved far enough.
     */
    private int scrollStart;
    /**
     * Pixels the drawn block has moved up from its starting y of 160.
     */
    private int scrollOffset;
    /**
     * Line count from the last wrapText call, kept for run's end-of-text test.
     */
    private int lineTotal;
    /**
     * One past the last line paint drew, or scrollStart when nothing scrolled; written by paint
     * and read by run.
     */
    private int visibleLast;
    private int width;
    private int height;
    private int lineHeight;
    private int lineGap;
    private Font font;
    private Thread thread;
    private boolean running;
    private boolean hidden;
    private Command leftCommand;
    private Command rightCommand;
    private CommandListener commandListener;
    private LonelyFairy game;
    /**
     * Set from outside to choose where run goes when the text ends; each flag is cleared once
     * acted on, and returnToMap is checked first.
     */
    public boolean openNext;
    public boolean returnToMap;
    private Image themeImage;
    private int screenHeight;
    private String noDataText;
    private Image okImage;
    private Image skipImage;

    public MessageCanvas(LonelyFairy game, String title) {
        this.noDataText = "No Data ";
        this.lines = new String[]{null, null, null, null, null};
        this.lineGap = 4;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.screenHeight = this.getHeight();
        this.thread = null;
        this.scrollOffset = 0;
        this.running = false;
        this.openNext = false;
        this.returnToMap = false;
        this.themeImage = null;
        this.okImage = null;
        this.skipImage = null;
        this.width = this.getWidth();
        this.height = this.getHeight();
        // lineHeight is the font height plus the 4-pixel gap, the step used by both paint and run.
        this.lineHeight = this.font.getHeight() + this.lineGap;
        LonelyFairy.flashLights();
        this.title = title;
        this.game = game;
    }

    public final void setTitle(String title) {
        this.title = title;
        this.scrollOffset = 0;
    }

    public final void paint(Graphics g) {
        LonelyFairy.flashLights();
        try {
            // With more than one line, drawing starts at y = 160 minus scrollOffset and stops
            // before a line would come within 40 pixels of the bottom, leaving room for the
            // soft-key hints.
            int y = 160;

            if (this.themeImage == null) {
                g.setColor(51, 102, 255);
                g.fillRect(0, 0, this.width, this.height);
            } else {
                g.drawImage(this.themeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            g.setColor(0, 19, 165);
            g.setFont(this.font);
            // A message of one line or none is drawn in place; it ends, as longer ones do, once
            // scrollStart has passed its last line.
            this.visibleLast = this.scrollStart;
            if (this.lineCount == 0) {
                g.drawString(this.noDataText, (this.width - this.font.stringWidth(this.noDataText)) / 2, 60 + (this.lineGap / 2), Graphics.TOP | Graphics.LEFT);
            } else if (this.lineCount == 1) {
                g.drawString(this.lines[0], this.width / 2, 150, Graphics.TOP | Graphics.HCENTER);
            } else {
                y -= this.scrollOffset;
                int i = this.scrollStart;
                // With a 20-pixel lineHeight on a 320-pixel screen, lines are drawn while y + 20 <
                // 280: from y = 160 that gives five lines, at 160, 180, 200, 220 and 240.
                while ((i < this.lineCount) && ((y + this.lineHeight) < ((this.height - 40)))) {
                    g.drawString(this.lines[i], 14, y, Graphics.TOP | Graphics.LEFT);
                    y += this.lineHeight;
                    i++;
                }
                this.visibleLast = i;
            }

            // The left command is drawn as an image chosen by its label; any other label draws
            // nothing on the left.
            if (this.leftCommand != null) {
                okImage = null;
                System.gc();
                if (this.leftCommand.getLabel() == "Ok") {
                    okImage = Image.createImage("/ok.png");
                    g.drawImage(okImage, 2, this.height - 2, Graphics.LEFT | Graphics.BOTTOM);
                } else if (this.leftCommand.getLabel() == "Skip") {
                    skipImage = Image.createImage("/skip.png");
                    g.drawImage(skipImage, 2, this.height - 2, Graphics.LEFT | Graphics.BOTTOM);
                }
            }

            if (this.rightCommand != null) {
                // The anchor is LEFT, so the x is computed from the label's width to right-align
                // it with a one-pixel margin.
                g.drawString(this.rightCommand.getLabel(), this.width - this.font.stringWidth(this.rightCommand.getLabel()) - 1, this.height - 1, Graphics.LEFT | Graphics.BOTTOM);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Loops while this.thread still names the running thread; hideNotify sets it to null, which
     * ends the loop at the next check.
     */
    public final void run() {
        try {
            Thread t = Thread.currentThread();
            while (t == this.thread) {
                if (this.running) {
                    synchronized (this) {
                        this.wait(110);
                    }
                    if (!game.showingHighScore) {
                        // The text moves 2 pixels per tick. With lineHeight 20, scrollStart first
                        // advances at offset 56, after 28 ticks, leaving 36; each later advance
                        // comes 10 ticks apart.
                        this.scrollOffset += 2;
                        if (this.scrollOffset >= this.lineHeight + 35) {
                            this.scrollStart++;
                            this.scrollOffset -= this.lineHeight;
                        }
                        // Holds only once paint started from a scrollStart at least one past
                        // lineTotal, since paint otherwise stops visibleLast at lineCount. With 3
                        // lines that needs scrollStart 4.
                        if (this.lineTotal <= (this.visibleLast - 1)) {
                            if (this.returnToMap) {
                                this.returnToMap = false;
                                this.game.gameCanvas.quitGame();
                            } else {
                                if (this.openNext) {
                                    this.game.gameState.level = 1;
                                    this.game.levelScreen.maxStep = 4;
                                    this.openNext = false;
                                    this.game.display.setCurrent(this.game.levelScreen);
                                } else {
                                    // Switches to screenId with its last decimal digit dropped: 23
                                    // becomes 2.
                                    this.game.switchScreen(this.game.screenId / 10);
                                }
                            }
                            // Parks with no timeout until notified; an interruption throws
                            // InterruptedException, which the outer catch turns into the end of
                            // run.
                            synchronized (this) {
                                this.wait();
                            }
                        }
                    } else {
                        // While a high score is showing, the thread also parks until notified.
                        synchronized (this) {
                            this.wait();
                        }
                    }
                }
                this.serviceRepaints();
                this.repaint();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The platform call may throw on this canvas type; either way, a matching command held for a
     * soft key is cleared.
     */
    public final void removeCommand(Command command) {
        try {
            super.removeCommand(command);
        } catch (Exception e) {
        }
        if (command == this.leftCommand) {
            this.leftCommand = null;
        } else {
            if (command == this.rightCommand) {
                this.rightCommand = null;
            }
        }
    }

    /**
     * Only when the platform rejects the command is it held here. BACK, CANCEL and EXIT go to the
     * right soft key and all other types to the left, replacing any earlier command there.
     */
    public final void addCommand(Command command) {
        try {
            super.addCommand(command);
        } catch (Exception e) {
            int type = command.getCommandType();
            if ((type == Command.BACK) || (type == Command.CANCEL) || (type == Command.EXIT)) {
                this.rightCommand = command;
            } else {
                this.leftCommand = command;
            }
        }
    }

    /**
     * The listener is stored only when the platform call throws, and keyPressed uses that stored
     * copy.
     */
    public final void setCommandListener(CommandListener l) {
        try {
            super.setCommandListener(l);
        } catch (Exception e) {
            this.commandListener = l;
        }
    }

    /**
     * Splits text into lines by words, measured with this font against the width minus one "M" and
     * 10 pixels. A trailing space is added so the space branch flushes the last word. CR or LF
     * forces a break. A word that overflows moves to a new line if the line already holds a space,
     * or is cut mid-word otherwise. Resets scrollStart, and leaves lineCount counting the final
     * line too: "ab cd" yields one line, "ab cd ".
     */
    public final void wrapText(String text) {
        int width = this.width - this.font.stringWidth("M") - 10;
        int start = 0;
        int lineWidth = 0;
        int wordWidth = 0;
        boolean hadSpace = false;

        this.scrollStart = 0;
        this.lineCount = 0;
        this.lines[this.lineCount] = "";

        text = text + " ";
        char[] array = text.toCharArray();
        int i = 0;

        for (; i < array.length; i++) {
            // wordWidth sums the pending characters, including this one, so the overflow test sees
            // the width as if it were already added.
            wordWidth += this.font.charWidth(array[i]);
            if ((array[i] == '\r') || (array[i] == '\n')) {
                this.lines[this.lineCount] = (this.lines[this.lineCount] + new String(array, start, i - start));

                this.lineCount++;
                this.ensureCapacity(this.lineCount);
                this.lines[this.lineCount] = "";
                start = i + 1;
                hadSpace = false;
                wordWidth = 0;
                lineWidth = 0;
            } else if (array[i] == ' ') {
                this.lines[this.lineCount] = (this.lines[this.lineCount] + new String(array, start, i - start) + " ");

                start = i + 1;
                hadSpace = true;
                lineWidth = this.font.stringWidth(this.lines[this.lineCount]);
                wordWidth = 0;
            } else if (lineWidth + wordWidth > width) {
                if (hadSpace) {
                    this.lineCount++;
                    this.ensureCapacity(this.lineCount);
                    this.lines[this.lineCount] = new String(array, start, i - start);
                    hadSpace = false;
                } else {
                    this.lines[this.lineCount] = (this.lines[this.lineCount] + new String(array, start, i - start));

                    this.lineCount++;
                    this.ensureCapacity(this.lineCount);
                    this.lines[this.lineCount] = "";
                }
                // The character that overflowed starts the new pending word, so it is counted on
                // the new line.
                wordWidth = this.font.charWidth(array[i]);
                lineWidth = this.font.stringWidth(this.lines[this.lineCount]);
                start = i;
            }
        }
        this.lineCount++;
        this.ensureCapacity(this.lineCount);
        this.lineTotal = this.lineCount;
    }

    // Grows the line buffer by five slots when the given index reaches its end.
    private void ensureCapacity(int length) {
        // Equality is enough because every caller raises lineCount by one just before calling, so
        // the index cannot skip past the end.
        if (length == this.lines.length) {
            String[] tmp = new String[this.lines.length + 5];
            System.arraycopy(this.lines, 0, tmp, 0, this.lines.length);
            this.lines = null;
            this.lines = tmp;
            System.gc();
        }
    }

    public final void keyPressed(int keyCode) {
        if (!this.hidden) {
            // -6 and -7 are the left and right soft keys, mapped to the left and right commands.
            if (keyCode == -6) {
                if ((this.leftCommand != null) && (this.commandListener != null)) {
                    this.commandListener.commandAction(this.leftCommand, this);
                }
            } else {
                if (keyCode == -7) {
                    if ((this.rightCommand != null) && (this.commandListener != null)) {
                        this.commandListener.commandAction(this.rightCommand, this);
                    }
                }
            }
        }
        // Repaints on every key, even when hidden or when the key maps to nothing.
        this.repaint();
    }

    /**
     * The theme image is reloaded on each show because hideNotify drops it. A thread starts only
     * when none is recorded, so repeated shows do not start a second one.
     */
    public final void showNotify() {
        this.running = true;
        this.hidden = false;
        try {
            this.themeImage = Image.createImage("/theme.jpg");
        } catch (Exception e) {
        }
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
        this.repaint();
    }

    /**
     * Clearing thread makes run's loop exit at its next check; the images and the high-score flag
     * are reset so the next show starts afresh.
     */
    public final void hideNotify() {
        this.hidden = true;
        this.running = false;
        game.showingHighScore = false;
        this.okImage = null;
        this.themeImage = null;
        this.skipImage = null;
        this.thread = null;
        System.gc();
    }
}
