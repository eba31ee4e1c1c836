/*
 * Lists the conversion categories and opens an EntryList for the chosen one, removing the editing
 * commands in one mode.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.nokia.mid.appl.cnv.Texts;

class MainMenu extends List implements CommandListener
{

    /**
     * Text ids used both as row labels and as the category type passed to EntryList.
     */
    private short[] menuItems = new short[]
    {
        0x0066, 0x0019, 0x006F, 0x0046, 0x0005, 0x006E, 0x0062
    };
    private int offset = 0;
    private static MainMenu instance = null;

    public MainMenu()
    {
        super(Texts.get(0x09), List.IMPLICIT);
        if (AppMain.isMode(Texts.get(0x15)))
        {
            // In the Texts.get(0x15) mode the first category is hidden, so rows are shifted by
            // one.
            this.offset = 1;
        }
        for (int i = this.offset; i < this.menuItems.length; i++)
        {
            this.append(Texts.get(this.menuItems[i]), null);
        }
        this.addCommand(AppMain.backCommand);

        this.setCommandListener(this);
        instance = this;
    }

    /**
     * Builds the menu on first use only, so its rows reflect the mode at that moment.
     */
    public static synchronized MainMenu getInstance()
    {
        if (null == instance)
        {
            instance = new MainMenu();
        }
        return instance;
    }

    public void commandAction(Command c, Displayable s)
    {
        if (AppMain.backCommand == c)
        {
            Lifecycle.display.setCurrent(AppMain.getInstance());
        }
        else if (List.SELECT_COMMAND == c)
        {
            // Adding offset maps a row back to its menuItems slot, e.g. row 0 with offset 1 opens
            // menuItems[1].
            EntryList el = new EntryList(
                    this.menuItems[this.getSelectedIndex() +
                    this.offset]);
            if (AppMain.isMode(Texts.get(0x61)))
            {
                el.removeCommand(AppMain.editCommand);
                el.removeCommand(AppMain.newCommand);
                el.removeCommand(AppMain.deleteCommand);
            }
            Lifecycle.display.setCurrent(el);
        }
    }
}
