/*
 * Builds one screen for adding, editing or deleting a conversion entry, chosen by which AppMain
 * command it receives, and handles its Save, confirm-delete and Back commands. It changes the
 * Entry object in place, along with the static EntryList.entries vector and the list rows, and
 * then stores the whole category through UnitStore on a short timer. ownsEntry records whether the
 * entry has the active entry's title, so changes to it also update or replace AppMain's active
 * entry. The alert field links the steps: a save or delete sets it, and Back then shows it and
 * rebuilds the list from storage.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.nokia.mid.appl.cnv.Texts;

class EntryForm extends Form implements CommandListener, ItemStateListener
{

    /**
     * Shown factors are cut to 7 characters to match the length of the factor field.
     */
    private final int maxLength = 7;
    /**
     * Matches the separator Double.toString writes, so a shortened factor never ends in a bare
     * point.
     */
    private final char decimalSeparator = '.';
    /**
     * Null until a save or delete. When set, Back shows it and builds a fresh EntryList instead of
     * returning to the cached one; resetForm clears it.
     */
    public Alert alert = null;
    private Command command = null;
    private Entry entry = null;
    private short categoryId = -1;
    private TextField titleField = new TextField(
            Texts.get(0x69), "", 21, TextField.ANY);
    private TextField toUnitField = new TextField(
            Texts.get(0x56), "", 21, TextField.ANY);
    private TextField fromUnitField = new TextField(
            Texts.get(0x39), "", 21, TextField.ANY);
    private TextField factorField = new TextField(
            Texts.get(0x22), "", 7, TextField.DECIMAL);
    /**
     * The most recently constructed form, returned by getCurrent.
     */
    private static EntryForm current = null;

    /**
     * True when the entry's resolved title equals the active entry's, so two entries with the same
     * title both count as active.
     */
    private boolean ownsEntry = false;

    /**
     * New and edit share the four fields and the saved-time line. Edit also prefills the fields
     * and offers Save, while delete shows only a confirmation prompt. Back is always added. If
     * UnitStore reports no space for this category and command, resetForm replaces all of it with
     * a message.
     */
    public EntryForm(Entry _entry, Command _command)
    {
        super(null);
        current = this;
        this.command = _command;
        this.entry = _entry;
        this.categoryId = this.entry.typeId;

        if (AppMain.getInstance().activeEntry.getTitle().equals(this.entry.getTitle()))
        {
            this.ownsEntry = true;
        }
        else
        {
            this.ownsEntry = false;
        }

        if (this.command == AppMain.newCommand || this.command == AppMain.editCommand)
        {
            this.setTitle(Texts.get(0x17));
            this.append(this.titleField);
            this.append(this.fromUnitField);
            this.append(this.toUnitField);
            this.append(this.factorField);
            // formatDate is null for an entry that was never saved, so new entries show no time
            // line.
            if (this.entry.formatDate() != null)
            {
                StringItem date = new StringItem(null,
                        Texts.format(0x45, new String[]
                        {
                    this.entry.formatDate()
                }));
                date.setLayout(StringItem.LAYOUT_NEWLINE_BEFORE |
                        StringItem.LAYOUT_2);
                this.append(date);
            }
        }

        if (this.command == AppMain.editCommand)
        {
            this.setTitle(AppMain.normalizeText(_entry.getTitle()));
            this.titleField.setString(this.entry.getTitle());
            this.fromUnitField.setString(this.entry.getFromUnit());
            this.toUnitField.setString(this.entry.getToUnit());
            try
            {
                // Double.toString can exceed the 7-character field; e.g. 123456.78 is cut to
                // "123456." and then to "123456" so no trailing point remains.
                String factorText = Double.toString(this.entry.factor);
                if (factorText.length() > this.maxLength)
                {
                    factorText = factorText.substring(0, this.maxLength);
                    if (factorText.charAt(factorText.length() - 1) ==
                            this.decimalSeparator)
                    {
                        factorText = factorText.substring(0, this.maxLength - 1);
                    }
                }
                this.factorField.setString(factorText);
            }
            catch (IllegalArgumentException iae)
            {
                // TextField.setString throws IllegalArgumentException for text the DECIMAL
                // constraint rejects, such as the exponent form "1.0E20", so the factor is
                // rewritten with ImageFontRenderer.toPlainString instead.
                String outOfRangeDoubleAdjusted =
                        ImageFontRenderer.toPlainString(this.entry.factor);
                this.factorField.setString(outOfRangeDoubleAdjusted);
            }

            this.addCommand(AppMain.saveCommand);
        }
        else if (this.command == AppMain.deleteCommand)
        {
            this.setTitle("");
            this.append(Texts.format(0x1D, new String[]
                    {
                        AppMain.normalizeText(_entry.getTitle())
                    }));

            this.addCommand(AppMain.confirmDeleteCommand);
        }
        this.addCommand(AppMain.backCommand);

        this.setCommandListener(this);
        this.setItemStateListener(this);

        if (!UnitStore.getInstance().hasSpaceFor(this.categoryId, this.command))
        {
            this.resetForm();
        }
    }

    /**
     * Leaves only a message and Back, so nothing can be saved or deleted; clearing alert makes
     * Back return to the cached list.
     */
    public void resetForm()
    {
        this.setTitle(Texts.get(0x47));

        while (this.size() > 0)
        {
            this.delete(0);
        }
        this.removeCommand(AppMain.confirmDeleteCommand);
        this.removeCommand(AppMain.saveCommand);
        this.append(Texts.get(0x48));
        this.alert = null;
    }

    public static EntryForm getCurrent()
    {
        return current;
    }

    /**
     * The command checks are separate ifs, and each command matches at most one of them.
     */
    public void commandAction(Command c, Displayable s)
    {
        // back
        if (c == AppMain.backCommand)
        {
            if (this.alert == null)
            {
                Lifecycle.display.setCurrent(EntryList.getInstance());
            }
            else
            {
                // After a save or delete, the alert is shown first and then a new EntryList
                // reloads the category, so the list shows what was just stored.
                Lifecycle.display.setCurrent(this.alert,
                        new EntryList(this.categoryId));
            }
        }

        // commit
        if (c == AppMain.saveCommand)
        {
            if (!this.isValid())
            {
                // Invalid input only shows an info alert over this form; nothing is changed.
                Lifecycle.display.setCurrent(this.createAlert(AlertType.INFO,
                        (short) 0x67, null), this);
            }
            else
            {
                // A blank factor is stored as 0.
                String _factor = this.factorField.getString().trim();
                if (null == _factor || _factor.length() == 0)
                {
                    _factor = "0";
                }
                this.entry.factor = Double.parseDouble(_factor);

                this.entry.title = this.titleField.getString();
                this.entry.toUnit = this.toUnitField.getString();
                this.entry.fromUnit = this.fromUnitField.getString();
                // Every save restamps the entry with the current time.
                this.entry.date = new java.util.Date();

                // Only new entries are appended, which keeps rows and vector in the same order; an
                // edited entry is already in the vector and is updated in place.
                if (this.command == AppMain.newCommand)
                {
                    EntryList.entries.addElement(this.entry);
                    EntryList.getInstance().append(AppMain.normalizeText(
                            this.entry.getTitle()), null);
                }

                if (this.ownsEntry)
                {
                    AppMain.getInstance().setActiveEntry(this.entry);
                }

                // Setting alert here makes a later Back show it and rebuild the list.
                this.alert = this.createAlert(
                        AlertType.CONFIRMATION, (short) 0x18,
                        AppMain.normalizeText(this.entry.getTitle()));
                this.showMessage((short) 0x5e, AppMain.normalizeText(this.entry.getTitle()));
            }
        }

        if (c == AppMain.confirmDeleteCommand)
        {
            this.alert = this.createAlert(AlertType.CONFIRMATION,
                    (short) 0x16, AppMain.normalizeText(this.entry.getTitle()));

            EntryList.entries.removeElement(this.entry);
            // Removes the row at the current selection, which must still point at this entry as it
            // did when the form was opened.
            EntryList.getInstance().delete(EntryList.getInstance().getSelectedIndex());

            if (this.ownsEntry)
            {
                // Deleting the active entry removes the store named by UnitStore.activeName and
                // picks a replacement: whatever UnitStore.getActive returns if the category is now
                // empty, otherwise the category's first entry.
                UnitStore.getInstance().deleteStore(UnitStore.activeName);

                if (EntryList.entries.isEmpty())
                {
                    AppMain.getInstance().setActiveEntry(UnitStore.getInstance().getActive());
                }
                else
                {
                    AppMain.getInstance().setActiveEntry((Entry) EntryList.entries.firstElement());
                }
                AppMain.getInstance().clearInput(false);
                // mode is set to 1, as when an entry is chosen in EntryList.
                AppMain.getInstance().mode = 1;
            }
            this.showMessage((short) 0x1F, AppMain.normalizeText(this.entry.getTitle()));
        }
    }

    public void itemStateChanged(Item item)
    {
        // Save is offered only while every field is filled and the factor parses to a non-zero
        // number.
        if (this.isValid())
        {
            this.addCommand(AppMain.saveCommand);
        }
        else
        {
            this.removeCommand(AppMain.saveCommand);
        }
    }

    /**
     * Shows the formatted text on a plain form. About 100 ms later, on the timer's thread, it
     * saves the whole category vector through UnitStore, so the save runs after the form is
     * displayed. The timer cancels itself after this one run so its thread can end.
     */
    private void showMessage(short n, String name)
    {
        Form form = new Form("");
        form.append(Texts.format(n, new String[]
                {
                    name
                }));
        final Timer timer = new Timer();
        TimerTask ttask = new TimerTask()
        {

            public void run()
            {
                UnitStore.getInstance().saveCategory(
                        EntryForm.this.categoryId, EntryList.entries);
                timer.cancel();
            }
        };
        timer.schedule(ttask, 100L);
        Lifecycle.display.setCurrent(form);
    }

    /**
     * Alerts close after 1500 ms; text n is formatted with name as its single argument, which may
     * be null.
     */
    public Alert createAlert(AlertType alertType, short n, String name)
    {
        Alert alert = new Alert("\n");
        alert.setTimeout(1500);
        alert.setType(alertType);
        alert.setString(Texts.format(n, new String[]
                {
                    name
                }));
        return alert;
    }

    /**
     * All four fields are required. A factor of zero or one that cannot be parsed counts as
     * invalid.
     */
    private boolean isValid()
    {
        if (this.titleField.getString().length() < 1)
        {
            return false;
        }
        if (this.fromUnitField.getString().length() < 1)
        {
            return false;
        }
        if (this.toUnitField.getString().length() < 1)
        {
            return false;
        }
        if (this.factorField.getString().length() < 1)
        {
            return false;
        }

        // Negative factors pass; only zero or text that Double.parseDouble rejects fails.
        String _factor = this.factorField.getString();
        boolean valid = true;
        try
        {
            double potentialDouble = Double.parseDouble(_factor);
            if (potentialDouble == 0)
            {
                return false;
            }
        }
        catch (NumberFormatException nfe)
        {
            valid = false;
        }

        return valid;
    }
}
