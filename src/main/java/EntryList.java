/*
 * Shows the entries of one category as a list and opens forms for them or makes one the active
 * entry. Its static entries vector is loaded from UnitStore each time a list is built and holds
 * the entries in row order; EntryForm edits both. The last constructed list is kept as instance
 * and its category in entryType.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.nokia.mid.appl.cnv.Texts;

class EntryList extends List implements CommandListener
{

    /**
     * Shared with EntryForm; row i shows element i.
     */
    public static Vector entries = null;
    public static short entryType = -1;
    private static EntryList instance = null;

    EntryList(short type)
    {
        super(Texts.get(type), List.IMPLICIT);

        EntryList.entries = UnitStore.getInstance().loadCategory(type);

        this.addCommand(AppMain.backCommand);
        this.addCommand(AppMain.editCommand);
        this.addCommand(AppMain.newCommand);
        this.addCommand(AppMain.deleteCommand);

        // An empty category offers only Back and New.
        if (entries.isEmpty())
        {
            this.removeCommand(AppMain.editCommand);
            this.removeCommand(AppMain.deleteCommand);
        }
        else
        {
            Enumeration items = entries.elements();
            while (items.hasMoreElements())
            {
                String item = AppMain.normalizeText(
                        ((Entry) items.nextElement()).getTitle());
                // A blank title is shown as a single space.
                if (0 == item.length())
                {
                    item = " ";
                }
                this.append(item, null);
            }
        }

        // New entries created from this list take this category.
        EntryList.entryType = type;
        instance = this;
        this.setCommandListener(this);
    }

    public static EntryList getInstance()
    {
        return instance;
    }

    public void commandAction(Command c, Displayable s)
    {
        if (AppMain.backCommand == c)
        {
            /* Back button */
            Lifecycle.display.setCurrent(MainMenu.getInstance());
        }

        if (AppMain.newCommand == c)
        {
            // A new entry has no text ids, a zero factor and offset, and bounds of plus or minus
            // 1e12.
            Lifecycle.display.setCurrent(new EntryForm(new Entry(
                    EntryList.entryType, (short) -1, (short) -1, (short) -1,
                    0.0, 0.0, -1000000000000.0, 1000000000000.0), c));
        }

        // getSelectedIndex is -1 on an empty list, so entries are looked up only when at least one
        // row exists.
        if (0 < this.size())
        {
            Entry entry = (Entry) EntryList.entries.elementAt(
                    this.getSelectedIndex());

            // When AppMain.isMode matches Texts.get(0x61), selecting a row makes it the active
            // entry, stores that choice and returns to the main screen. In the Texts.get(0x15)
            // mode, selecting a row opens it for editing instead.
            if (List.SELECT_COMMAND == c &&
                    AppMain.isMode(Texts.get(0x61)))
            {
                AppMain instance = AppMain.getInstance();
                instance.setActiveEntry(entry);
                instance.clearInput(false);
                instance.mode = 1;
                UnitStore.getInstance().saveActive();

                Lifecycle.display.setCurrent(AppMain.getInstance());
            }

            if (AppMain.editCommand == c ||
                    (List.SELECT_COMMAND == c &&
                    AppMain.isMode(Texts.get(0x15))))
            {
                Lifecycle.display.setCurrent(new EntryForm(entry, AppMain.editCommand));
            }

            if (AppMain.deleteCommand == c)
            {
                Lifecycle.display.setCurrent(new EntryForm(entry, c));
            }
        }
    }
}
