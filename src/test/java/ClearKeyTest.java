/*
 * Drives the clear key on the converter through three stages. A tap deletes one character, and
 * holding the key empties the input and relabels the right soft key Exit. A further tap then ends
 * the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The clear key's job, in a test JVM of its own since it ends the MIDlet. */
public class ClearKeyTest
{
    @Test
    public void shortPressDeletesLongPressClearsThenExits() throws Exception
    {
        Phone.start();
        final AppMain app = (AppMain) Phone.await(AppMain.class);
        Phone.press('1', '2', Phone.CLEAR);
        Phone.await("one character deleted", () -> "1".equals(app.input));
        // Pressed without a release, so the app sees the key as held rather than tapped.
        Phone.display().keyPressed(Phone.CLEAR);
        Phone.await("long press clears", () -> "".equals(app.input));
        Phone.display().keyReleased(Phone.CLEAR);
        assertEquals("Exit", app.rightSoftLabel);
        Phone.press(Phone.CLEAR);
        Phone.await("MIDlet destroyed",
                () -> MIDletBridge.getCurrentMIDlet() != Lifecycle.getInstance());
    }
}
