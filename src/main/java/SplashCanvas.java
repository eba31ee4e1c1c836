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
      // With no image the splash is dismissed as soon as it is shown, and paint draws nothing.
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
    // Each showNotify starts a new timer; dismiss cancels it, and the dismissed flag makes a
    // firing already under way harmless.
    dismissTimer = new Timer();
    dismissTimer.schedule(new TimerTask() {
      public void run() {
        dismiss();
      }
    }, 3000);
    if (splashImage == null) {
      dismiss();
    }
  }

  public void hideNotify() {
    dismiss();
  }

  public void paint(Graphics g) {
    if (splashImage != null) {
      g.drawImage(splashImage, 0, 0, Graphics.TOP|Graphics.LEFT);
    }
  }

  /**
   * Synchronized with the flag so the timer thread, the key handler and hideNotify switch screens
   * only once.
   */
  public synchronized void dismiss() {
    if (dismissTimer != null) {
      dismissTimer.cancel();
    }
    if(!dismissed) {
      dismissed = true;
      Lifecycle.display.setCurrent(AppMain.getInstance());
    }
  }
}
