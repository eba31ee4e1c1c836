import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts the app once per test JVM in MicroEmulator, headless and in-process, the
 * way the README starts it, and drives its screens as the emulator's keys and soft keys do.
 */
class Phone
{
    static final int MENU = -6, CLEAR = -7, UP = -1;

    private static boolean started = false;

    static synchronized void start()
    {
        if (!started)
        {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240",
                    "320", "Lifecycle"});
            started = true;
        }
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current()
    {
        return display().getCurrent();
    }

    /** Waits up to 6 s for the check to hold, then asserts it. */
    static void await(String what, BooleanSupplier check) throws InterruptedException
    {
        for (int i = 0; i < 120 && !check.getAsBoolean(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(what, check.getAsBoolean());
    }

    static Displayable await(Class screen) throws InterruptedException
    {
        await(screen.getName() + " shown", () -> screen.isInstance(current()));
        return current();
    }

    static void press(int... keys)
    {
        for (int key : keys)
        {
            display().keyPressed(key);
            display().keyReleased(key);
        }
    }

    static void command(Command c, Displayable on)
    {
        display().commandAction(c, on);
    }

    /** Whether the screen shown offers the command. */
    static boolean offers(Command c)
    {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++)
        {
            if (((CommandUI) commands.elementAt(i)).getCommand() == c)
            {
                return true;
            }
        }
        return false;
    }

    /** Picks the row with the given label in a list, as the select key does. */
    static void choose(List list, String label)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.getString(i).equals(label))
            {
                list.setSelectedIndex(i, true);
                command(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
