/*
 * Starts the app once and shares its AppMain across every test, resetting the converter before
 * each one. Helpers send key codes and commands through Phone and check the outcome with
 * Phone.await, which polls for up to 6 s. Saves, renames and deletions go to the real record
 * store, so their effects stay for the rest of the JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** One test a job, each driving the started app through the emulator's keys and commands. */
public class JobsTest
{
    private static AppMain app;
    private static Entry firstActive;
    private static String[] startLines;

    /** The start job: the splash, then the converter. */
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
        Phone.await(SplashCanvas.class);
        app = (AppMain) Phone.await(AppMain.class);
        // The converter can be current before its lines are set, so this waits until startLines
        // can hold the drawn text.
        Phone.await("lines shown", () -> app.bottomLine != null);
        startLines = new String[] {app.topLine, app.bottomLine};
        firstActive = app.activeEntry;
    }

    /** Each test begins on the converter with the default conversion and no input. */
    @Before
    public void showDefaultConversion() throws Exception
    {
        app.setActiveEntry(firstActive);
        // Setting a fixed mode before toggleMode makes the resulting mode the same for every test,
        // whatever the previous test left.
        app.mode = 6;
        app.toggleMode();
        // Brings the converter back if a test ended on a menu, list, form or the About screen.
        Lifecycle.display.setCurrent(app);
        Phone.await(AppMain.class);
    }

    private static void awaitInput(String input) throws InterruptedException
    {
        // Also requires the converter to be current, so a matching input while another screen is
        // still up does not count.
        Phone.await("input " + input, () -> input.equals(app.input) && Phone.current() == app);
    }

    private static void awaitResult(String result) throws InterruptedException
    {
        Phone.await("result " + result, () -> result.equals(app.result));
    }

    private static void awaitTopLine(String line) throws InterruptedException
    {
        Phone.await("top line " + line, () -> line.equals(app.topLine) && Phone.current() == app);
    }

    private static void menu(String item) throws InterruptedException
    {
        // The key code Phone.MENU opens a MenuList, and the row is then picked by its label.
        Phone.press(Phone.MENU);
        Phone.choose((List) Phone.await(MenuList.class), item);
    }

    private static EntryList openCategory(String item, String category) throws InterruptedException
    {
        // Two levels: the menu item opens a MainMenu of categories, and picking a category shows
        // its EntryList.
        menu(item);
        Phone.choose((List) Phone.await(MainMenu.class), category);
        return (EntryList) Phone.await(EntryList.class);
    }

    /** Waits for the reloaded list after a save, then checks the row and the record store. */
    private static void assertSaved(EntryList before, String title, short category,
            boolean present) throws InterruptedException
    {
        // The app shows a new EntryList after a save, so this waits for an object other than
        // before; checking the old list would see stale rows. The row and the stored entry must
        // then both match present: true after a save or rename, false after a delete.
        Phone.await("reloaded list",
                () -> Phone.current() instanceof EntryList && Phone.current() != before);
        EntryList list = (EntryList) Phone.current();
        boolean listed = false;
        for (int i = 0; i < list.size(); i++)
        {
            listed |= list.getString(i).equals(title);
        }
        assertEquals(present, listed);
        boolean stored = false;
        Enumeration e = UnitStore.getInstance().loadCategory(category).elements();
        while (e.hasMoreElements())
        {
            stored |= ((Entry) e.nextElement()).getTitle().equals(title);
        }
        assertEquals(present, stored);
    }

    @Test
    public void startShowsDefaultConversion()
    {
        assertEquals("Fahrenheit", startLines[0]);
        assertEquals("Celsius", startLines[1]);
    }

    @Test
    public void typedNumberIsConverted() throws Exception
    {
        // '#' types the decimal point: 98.6 °F gives (98.6 − 32) × 5 / 9 = 37 °C.
        Phone.press('9', '8', '#', '6');
        awaitResult("37");
        assertEquals("98.6", app.input);
    }

    @Test
    public void menuClearEmptiesInput() throws Exception
    {
        Phone.press('4', '2');
        awaitInput("42");
        menu("Clear");
        awaitInput("");
    }

    @Test
    public void upKeyAndMenuSwitchDirection() throws Exception
    {
        // UP reverses the conversion, so 37 typed as Celsius gives 98.6. Switching back through
        // the menu also empties the input.
        Phone.press(Phone.UP);
        awaitTopLine("Celsius");
        Phone.press('3', '7');
        awaitResult("98.6");
        menu("Switch direction");
        awaitTopLine("Fahrenheit");
        assertEquals("", app.input);
    }

    @Test
    public void starAndMenuChangeSign() throws Exception
    {
        // '*' negates the input, 5 becomes -5, and the menu's Change sign negates it back.
        Phone.press('5', '*');
        awaitInput("-5");
        menu("Change sign");
        awaitInput("5");
    }

    @Test
    public void selectedConversionBecomesActiveAndIsSaved() throws Exception
    {
        EntryList list = openCategory("Select conversion", "Length");
        // The list reached through Select conversion must not offer Edit. Choosing a row makes it
        // active and stores it as the active entry.
        assertFalse(Phone.offers(AppMain.editCommand));
        Phone.choose(list, "Miles to kilometres");
        awaitTopLine("miles");
        assertEquals("Miles to kilometres", UnitStore.getInstance().getActive().getTitle());
    }

    @Test
    public void editConversionsHidesTemperature() throws Exception
    {
        menu("Edit conversions");
        List categories = (List) Phone.await(MainMenu.class);
        // Six categories, starting with Currency, with no Temperature row.
        assertEquals(6, categories.size());
        assertEquals("Currency", categories.getString(0));
    }

    @Test
    public void editedConversionIsSaved() throws Exception
    {
        EntryList list = openCategory("Edit conversions", "Length");
        // Row 4 of Length is Feet to metres, as the next assert checks.
        list.setSelectedIndex(4, true);
        Phone.command(AppMain.editCommand, list);
        EntryForm form = (EntryForm) Phone.await(EntryForm.class);
        TextField title = (TextField) form.get(0);
        assertEquals("Feet to metres", title.getString());
        title.setString("Feet in metres");
        // MIDP does not call itemStateChanged for changes made by the application, so the test
        // calls it to let the form react to the new title.
        form.itemStateChanged(title);
        Phone.command(AppMain.saveCommand, form);
        // 70 is the Texts index of Length.
        assertSaved(list, "Feet in metres", (short) 70, true);
    }

    @Test
    public void newConversionIsSaved() throws Exception
    {
        EntryList list = openCategory("Edit conversions", "Own conversions");
        Phone.command(AppMain.newCommand, list);
        EntryForm form = (EntryForm) Phone.await(EntryForm.class);
        // A new conversion with empty fields does not yet offer Save.
        assertFalse(Phone.offers(AppMain.saveCommand));
        String[] typed = {"Cups to litres", "cups", "litres", "0.24"};
        for (int i = 0; i < typed.length; i++)
        {
            ((TextField) form.get(i)).setString(typed[i]);
            form.itemStateChanged(form.get(i));
        }
        assertTrue(Phone.offers(AppMain.saveCommand));
        Phone.command(AppMain.saveCommand, form);
        // 98 is the Texts index of Own conversions.
        assertSaved(list, "Cups to litres", (short) 98, true);
    }

    @Test
    public void deletedConversionIsRemoved() throws Exception
    {
        EntryList list = openCategory("Edit conversions", "Volume");
        list.setSelectedIndex(0, true);
        Phone.command(AppMain.deleteCommand, list);
        // Deleting needs a second, confirming command on the EntryForm that deleteCommand shows.
        Phone.command(AppMain.confirmDeleteCommand, Phone.await(EntryForm.class));
        // 110 is the Texts index of Volume; its row 0, Cu inches to cu cm, must be gone from both
        // the list and the store.
        assertSaved(list, "Cu inches to cu cm", (short) 110, false);
    }

    @Test
    public void aboutOpensAndGoesBack() throws Exception
    {
        menu("About");
        // About is a plain Form, and Back returns to the converter.
        Form about = (Form) Phone.await(Form.class);
        assertEquals("About", about.getTitle());
        Phone.command(AppMain.backCommand, about);
        Phone.await(AppMain.class);
    }
}
