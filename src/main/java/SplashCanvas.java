import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a image-containing splash screen to the user.
 * Dismisses upon any keystroke, when hidden, or in 3000ms.
 */
class SplashCanvas extends Canvas {
  
  private boolean dismissed = false;

  private Timer dismissTimer = null;
  private Image splashImage = null;

  public SplashCanvas() {
    // Full screen so the image can cover the whole display from the top-left corner.
    setFullScreenMode(true);
    
    try {
      splashImage = Image.createImage("/images/splash.png");
    } catch (IOException e) {
      // With no image the splash is dismissed at once, so paint is never meant to draw a null
      // image.
      dismiss();
    }
  }

  public void keyPressed(int keyCode) {
    //don't care which key; dismiss while shown:
    if (isShown()) {
      dismiss();
    }
  }

  public void showNotify() {
    repaint();
    // Each showNotify starts a new timer; the dismissed flag makes any later firing harmless.
    dismissTimer = new Timer();
    dismissTimer.schedule(new TimerTask() {
      public void run() {
        dismiss();
      }
    }, 3000);
  }

  public void hideNotify() {
    dismiss();
  }

  public void paint(Graphics g) {
    g.drawImage(splashImage, 0, 0, Graphics.TOP|Graphics.LEFT);
  }

  /**
   * Synchronized with the flag so the timer thread, the key handler and hideNotify switch screens
   * only once.
   */
  public synchronized void dismiss() {
    if(!dismissed) {
      dismissed = true;
      Lifecycle.display.setCurrent(AppMain.getInstance());
    }
  }
}
