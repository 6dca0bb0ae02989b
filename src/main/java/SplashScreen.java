import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen splash shown while the game builds its screens; it goes on to the main menu by
 * itself.
 */
final class SplashScreen extends FullCanvas implements Runnable {

    private LonelyFairy game;
    private Image logoImage = null;
    private Thread thread;

    public SplashScreen(LonelyFairy game) {
        this.game = game;
    }

    public final void paint(Graphics g) {
        g.setColor(51, 102, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (logoImage != null) {
            // The logo is centred 20 pixels above the middle, and the title starts 10 pixels below
            // it.
            g.drawImage(logoImage, getWidth() / 2, getHeight() / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString("Lonely Fairy", getWidth() / 2, getHeight() / 2 + 10, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Waits two seconds, long enough for initialize to build the other screens, then shows the
     * main menu.
     */
    public final void run() {
        try {
            // An interrupted sleep only shortens the wait.
            Thread.sleep(2000);
        } catch (Exception e) {
        }
        game.returnToMenu();
    }

    public final void showNotify() {
        try {
            // A missing logo leaves just the background and the title.
            logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {
        }
        // showNotify comes every time the screen is shown, but only the first call starts the
        // timer.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void hideNotify() {
        // Releases the image while the screen is hidden; the next showNotify loads it again.
        logoImage = null;
    }
}
