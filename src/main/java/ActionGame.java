/*
 * MIDlet entry point: the constructor stores the running instance in the static midlet field, and
 * startApp fetches the Display and shows a new SplashScreen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ActionGame extends MIDlet {

    public Display dsp;
    public static ActionGame midlet;
    public SplashScreen splashScreen;

    public ActionGame() {
        midlet=this;
    }

    public void startApp() {
        dsp = Display.getDisplay(this);
        splashScreen = new SplashScreen();
        dsp.setCurrent(splashScreen);
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
