import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * List implementation for use on Nokia devices.
 */
public final class ListCanvas extends FullCanvas {
  private int screenWidth = getWidth(), screenHeight = getHeight();
  private int maxItems = 20;
  /**
   * Layout is derived from screen height; e.g. a 208 pixel screen gives listTop 41 and rowGap 9.
   */
  private int listTop = screenHeight / 5;
  private int rowGap = screenHeight / 21;
  private String title;
  private CommandListener commandListener, fallbackListener;
  private Image backgroundImage = null, arrowImage = null;
  int count = 0, selected = 0;
  private int anchor = Graphics.TOP | Graphics.LEFT;
  /**
   * Starts with maxItems slots; append grows it by maxItems more when it is full.
   */
  private String[] items = new String[maxItems];
  private int topIndex = 0, bottomIndex = 0;
  private Command rightCommand, leftCommand;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
      Font.SIZE_MEDIUM);
  private int fontHeight = font.getHeight();
  /**
   * Number of rows that fit below listTop, each a font line plus the row gap.
   */
  private int visibleRows = (screenHeight - listTop) / (fontHeight + rowGap);
  private Image selectImage = null, labelImage = null;
  private boolean hidden;

  /**
   * Keeps topIndex..bottomIndex a window of at most visibleRows that contains selected and stays
   * within 0..count-1.
   */
  private void clampScroll() {
    if (selected < topIndex) {
      topIndex = selected;
      bottomIndex = topIndex + visibleRows - 1;
    } else if (selected > bottomIndex) {
      bottomIndex = selected;
      topIndex = bottomIndex - visibleRows + 1;
    } else if (bottomIndex - topIndex < visibleRows - 1) {
      topIndex--;
    }
    if (bottomIndex >= count) {
      bottomIndex = count - 1;
    }
    if(topIndex < 0){
      topIndex=0;
    }
  }

  /**
   * Triggered when a key has been pressed. This uses the generic gameActions
   * and the soft keys.
   */
  public final void keyPressed(int keyCode) {
    if (!hidden) {
      switch (getGameAction(keyCode)) {
      case UP:
        if (count > 0) {
          selected--;
          // Wraps from 0 to count-1; adding count keeps the remainder non-negative.
          selected = (selected % count + count) % count;
          clampScroll();
          repaint();
        }
        break;
      case DOWN:
        if (count > 0) {
          selected++;
          // Wraps from the last item back to 0.
          selected = selected % count;
          clampScroll();
          repaint();
        }
        break;
      case FIRE:
        // The fallback listener, set when the platform refused one, takes precedence over the
        // registered listener.
        if (fallbackListener != null) {
          fallbackListener.commandAction(List.SELECT_COMMAND, this);
        } else if (commandListener != null) {
          commandListener.commandAction(List.SELECT_COMMAND, this);
        }
      }
      // Handle the soft keys:
      switch (keyCode) {
      case -6: // left soft key
        if (leftCommand != null && fallbackListener != null) {
          fallbackListener.commandAction(leftCommand, this);
        }
        break;
      case -7: // right soft key
        if (rightCommand != null && fallbackListener != null) {
          fallbackListener.commandAction(rightCommand, this);
        }
        break;
      }
    }
  }

  /**
   * Creates an instance of this class.
   * 
   * @param title
   *          The text whose width positions the "No Data" message
   */
  public ListCanvas(String title) {
    super();
    this.title = title;
    // Called on construction and on every paint.
    LonelyFairy.flashLights();
  }

  /**
   * Notifies the Canvas that it is now shown on the display. This loads the
   * images for the canvas.
   */
  public final void showNotify() {
    hidden = false;
    try {
      // Images load on each show and are released on hide; if one fails to load, the rest after it
      // stay null.
      backgroundImage = Image.createImage("/front.jpg");
      arrowImage = Image.createImage("/arrows.png");
      selectImage = Image.createImage("/select.png");
    } catch (Exception e) {
    }
  }

  /**
   * Notifies the Canvas that it is now hidden on the display. This garbage
   * collects here freeing memory that is no longer needed.
   */
  public final void hideNotify() {
    selectImage = null;
    labelImage = null;
    hidden = true;
    backgroundImage = null;
    arrowImage = null;
    System.gc();
  }

  /**
   * Updates the current state of the canvas. Draws all elements on the canvas
   * including the images and labels. This also draws the labels and commands
   * for the soft buttons if they are set.
   */
  public final void paint(Graphics g) {
    LonelyFairy.flashLights();
    g.setFont(font);

    // Without the background image the screen is filled with a flat colour instead.
    if (backgroundImage != null) {
      g.drawImage(backgroundImage, 0, 0, anchor);
    } else {
      g.setColor(198, 237, 231);
      g.fillRect(0, 0, screenWidth, screenHeight);
    }

    g.setColor(255, 255, 255);

    if (count <= 0) {
      // There is no data available. Draw the message where names should be.
      int titleLeft = (screenWidth - font.stringWidth(title)) / 2;
      g.drawString("No Data", titleLeft + 1, listTop, anchor);
    } else {
      // This draws the selected item of the list.
      for (int i = topIndex; i <= bottomIndex; i++) {
        if (selected == i) {
          g.drawString(items[i], getWidth() / 2 - 45, getHeight() / 2 + 12,
              Graphics.TOP | Graphics.HCENTER);
          // draw the arrow cursor
          drawArrow(g, arrowImage, 14, arrowImage.getHeight(), getWidth() / 2
              - 50, getHeight() / 2 + 5, 2);// arrow just above the selected
          // list item
          drawArrow(g, arrowImage, 14, arrowImage.getHeight(), getWidth() / 2
              - 50, getHeight() / 2 + 38, 0);// arrow just below the selected
          // list item
        }
      }
    }

    // Draw the select icon and label:
    if (leftCommand != null) {
      try {
        g.drawImage(selectImage, 2, getHeight() - 2,
            Graphics.LEFT | Graphics.BOTTOM);
      } catch (Exception e) {
      }
    }

    // Draw the label for the right soft button.
    // It will either be the "exit" or "back" for this class.
    if (rightCommand != null) {
      // The label image is reloaded on every paint and the previous one dropped first to free
      // memory.
      labelImage = null;
      System.gc();
      try {
        String label = rightCommand.getLabel();
        // Compares references, so only a label that is the same String instance as the literal
        // matches.
        if (label == "Exit") {
          labelImage = Image.createImage("/exit.png");
          g.drawImage(labelImage, screenWidth - 2, screenHeight - 2,
              Graphics.RIGHT | Graphics.BOTTOM);
        } else if (label == "Back") {
          labelImage = Image.createImage("/back.png");
          g.drawImage(labelImage, screenWidth - 2, screenHeight - 2,
              Graphics.RIGHT | Graphics.BOTTOM);
        }
      } catch (Exception e2) {
      }
    }
  }

  /**
   * Draws one frame of the arrow image strip.
   */
  private void drawArrow(Graphics g, Image image, int frameWidth, int frameHeight,
      int xPos, int yPos, int frame) {
    // Clip to one frame, then shift the strip left so the chosen frame lands at xPos.
    g.setClip(xPos, yPos, frameWidth, frameHeight + 2);
    g.drawImage(image, xPos - (frame * frameWidth), yPos, 0);
    // Restores a full screen clip for later drawing.
    g.setClip(0, 0, getWidth(), getHeight());
  }

  /**
   * Removes a command from the screen. If the platform refuses, the command
   * is still removed from the soft buttons drawn here.
   */
  public final void removeCommand(Command cmd) {
    try {
      super.removeCommand(cmd);
    } catch (Exception e) {
    }
    // Soft key bindings are cleared even when the platform call succeeded.
    if (cmd == leftCommand) {
      leftCommand = null;
    } else if (cmd == rightCommand) {
      rightCommand = null;
    }
  }

  /**
   * Add a command which is bound to a soft button or another key. If the
   * platform refuses, the command is bound to a soft button drawn here.
   */
  public final void addCommand(Command c) {
    try {
      super.addCommand(c);
    } catch (Exception e) {
      // In the fallback, back, cancel and exit commands go to the right soft key and all others to
      // the left.
      int commandType = c.getCommandType();
      if ((commandType == Command.BACK || commandType == Command.CANCEL || commandType == Command.EXIT)) {
        rightCommand = c;
      } else {
        leftCommand = c;
      }
    }
  }

  /**
   * Registers the command listener that will handle commands from the user.
   */
  public final void setCommandListener(CommandListener commandListener) {
    try {
      super.setCommandListener(commandListener);
      // Stored only when the platform accepts it; otherwise the listener becomes the fallback one.
      this.commandListener = commandListener;
    } catch (Exception e) {
      fallbackListener = commandListener;
    }
  }

  /**
   * Append a new list item to the end of the list. This also makes sure the list
   * keeps scrolling through the items.
   */
  public final void append(String newString) {
    if (count == items.length) {
      String[] grown = new String[count + maxItems];
      System.arraycopy(items, 0, grown, 0, count);
      items = grown;
    }
    items[count] = newString;
    count++;
    // The window grows with new items until it holds visibleRows rows.
    if (bottomIndex - topIndex < visibleRows - 1 && bottomIndex < count - 1) {
      bottomIndex++;
    }
  }

  /**
   * Sets the title of the list canvas.
   */
  public final void setTitle(String title) {
    this.title = title;
  }

  /**
   * Remove the first item from the list.
   * 
   * @param index
   *          Not used.
   */
  public final void delete(int index) {
    // Always removes the first item, whatever index is given.
    if (count > 0) {
      for (int i = 0; i < count - 1; i++) {
        items[i] = items[i + 1];
      }
      items[count - 1] = null;
      count--;
      // Moves selection back when it pointed at the removed last row.
      if (selected >= count && selected != 0 && bottomIndex == selected) {
        selected--;
      }
      clampScroll();
      repaint();
    }
  }
}
