/*
 * Calls the running app's objects directly, without keys or screens: AppMain input and number
 * formatting, Entry serialization and dates, EntryForm validation, UnitStore defaults and the
 * active entry, and two text helpers. Each test starts in mode 1 with empty input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Calendar;

import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.appl.cnv.Texts;

/** The rules that the jobs rest on, run on the started app's own objects. */
public class RulesTest
{
    private static AppMain app;

    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
        app = (AppMain) Phone.await(AppMain.class);
    }

    @Before
    public void emptyForwardInput()
    {
        // toggleMode is called only when the mode is not 1, so the expected results below are for
        // the forward direction.
        if (app.mode != 1)
        {
            app.toggleMode();
        }
        app.clearInput(false);
    }

    private static String type(String keys)
    {
        for (int i = 0; i < keys.length(); i++)
        {
            // '<' sends 8 as backspace; every other character is sent as its own char code.
            app.handleKey(keys.charAt(i) == '<' ? 8 : keys.charAt(i));
        }
        return app.input;
    }

    @Test
    public void formatValueFitsTenCharactersAndRounds()
    {
        // Results are cut to ten characters and rounded, with the sign counted. 3.14159265358
        // keeps eight decimals, 99.9999999999 rounds up to 100, and trailing zeros go, so
        // 1.2000000001 becomes 1.2. Eleven integer digits cannot fit, which gives null.
        assertEquals("3.14159265", app.formatValue(3.14159265358));
        assertEquals("100", app.formatValue(99.9999999999));
        assertEquals("-100", app.formatValue(-99.9999999999));
        assertEquals("-1.2345679", app.formatValue(-1.2345678999));
        assertEquals("1.2", app.formatValue(1.2000000001));
        assertNull(app.formatValue(12345678901.0));
    }

    @Test
    public void inputStaysWithinBoundsAndTenCharacters()
    {
        // The default conversion, Fahrenheit to Celsius, stops at absolute zero both ways.
        assertEquals("460", type("460*"));
        app.clearInput(false);
        assertEquals("-459", type("459*"));
        app.toggleMode();
        // Reversed to Celsius, -274 is below −273.15 and is refused, while -273 is accepted.
        assertEquals("274", type("274*"));
        app.clearInput(false);
        assertEquals("-273", type("273*"));
        app.clearInput(false);
        // The eleventh digit is dropped.
        assertEquals("1234567890", type("12345678901"));
    }

    @Test
    public void inputStates()
    {
        // '*' on empty input does nothing, '#' appends a point, and '<' removes it. A lone 0
        // becomes "0.", and one backspace then removes both characters.
        assertEquals("", type("*"));
        assertEquals("12.", type("12#"));
        assertEquals("12", type("<"));
        assertEquals("12.5", type("#5"));
        app.clearInput(false);
        assertEquals("0.", type("0"));
        assertEquals("", type("<"));
    }

    @Test
    public void entryReadsBackWhatItWrites() throws Exception
    {
        // 70, 79, 67 and 76 are the Texts indexes of Length, Miles to kilometres, kilometres and
        // miles. The third argument is read back as the to-unit and the fourth as the from-unit.
        Entry e = new Entry((short) 70, (short) 79, (short) 67, (short) 76, 1.60934, 0, -1e12, 1e12);
        Entry back = new Entry(new DataInputStream(new ByteArrayInputStream(e.serialize())));
        assertEquals("Miles to kilometres", back.getTitle());
        assertEquals("kilometres", back.getToUnit());
        assertEquals("miles", back.getFromUnit());
        assertEquals(1.60934, back.factor, 0);
        assertEquals(1e12, back.getUpperBound(), 0);
        assertEquals(e.date, back.date);
    }

    @Test
    public void dateIsFormattedWithTheAppsPatterns() throws Exception
    {
        Entry e = new Entry((short) 98, (short) -1, (short) -1, (short) -1, 1, 0, -1e12, 1e12);
        // A new entry has no date, so formatDate returns null.
        assertNull(e.formatDate());
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.JULY, 3, 9, 5);
        e.date = c.getTime();
        // The time pattern comes first, then the day.month.year pattern.
        assertEquals("09:05 03.07.2026", e.formatDate());
        // A 12-hour time pattern, as a locale's text table may give, shows 12 at noon and the
        // marker.
        Field table = Texts.class.getDeclaredField("TEXTS");
        table.setAccessible(true);
        String[] texts = (String[]) table.get(null);
        // The array is shared with the running app, so the original pattern is put back in finally
        // even when an assert fails.
        String pattern = texts[0x68];
        texts[0x68] = "hh:mm a";
        try
        {
            assertEquals("09:05 AM 03.07.2026", e.formatDate());
            c.set(Calendar.HOUR_OF_DAY, 12);
            e.date = c.getTime();
            assertEquals("12:05 PM 03.07.2026", e.formatDate());
        }
        finally
        {
            texts[0x68] = pattern;
        }
    }

    @Test
    public void formOffersSaveOnlyWhenFilledWithNonZeroFactor() throws Exception
    {
        EntryForm form = new EntryForm(new Entry((short) 98, (short) -1, (short) -1, (short) -1,
                0, 0, -1e12, 1e12), AppMain.newCommand);
        Lifecycle.display.setCurrent(form);
        Phone.await(EntryForm.class);
        String[] typed = {"Cups to litres", "cups", "", "0.24"};
        for (int i = 0; i < typed.length; i++)
        {
            ((TextField) form.get(i)).setString(typed[i]);
        }
        // The form's check reads every field, so a single notification after all four setString
        // calls is enough.
        form.itemStateChanged(form.get(0));
        assertFalse(Phone.offers(AppMain.saveCommand));
        ((TextField) form.get(2)).setString("litres");
        form.itemStateChanged(form.get(2));
        assertTrue(Phone.offers(AppMain.saveCommand));
        ((TextField) form.get(3)).setString("0");
        form.itemStateChanged(form.get(3));
        // A factor of 0, or one that is not a number, such as "-", withdraws Save.
        assertFalse(Phone.offers(AppMain.saveCommand));
        ((TextField) form.get(3)).setString("-");
        form.itemStateChanged(form.get(3));
        assertFalse(Phone.offers(AppMain.saveCommand));
    }

    @Test
    public void storeGivesDefaultsForMissingCategoriesAndReadsBackTheActiveEntry()
            throws Exception
    {
        UnitStore store = UnitStore.getInstance();
        // 111 (Weight) has no store, so it gets five default entries; 98 (Own conversions) has
        // none.
        assertEquals(5, store.loadCategory((short) 111).size());
        assertEquals(0, store.loadCategory((short) 98).size());
        // Measuring the space of a missing category leaves no store behind.
        assertTrue(store.hasSpaceFor((short) 111, AppMain.newCommand));
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when no store exists, hence the null check.
        for (int i = 0; names != null && i < names.length; i++)
        {
            assertFalse(names[i].equals("category111"));
        }
        // 25 is Currency, and its entry 3 is JPY to USD, which must read back as the active entry
        // after saveActive.
        Entry active = (Entry) store.loadCategory((short) 25).elementAt(3);
        app.setActiveEntry(active);
        store.saveActive();
        assertEquals("JPY to USD", store.getActive().getTitle());
    }

    @Test
    public void plainStringExpandsExponents()
    {
        assertEquals("0.00000123456", ImageFontRenderer.toPlainString(1.23456E-6));
        assertEquals("-0.0000127014", ImageFontRenderer.toPlainString(-1.27014E-5));
        // Large values are parsed back, since the test does not fix their exact digits, only that
        // they are written without an exponent.
        assertEquals(1.23456E10, Double.parseDouble(ImageFontRenderer.toPlainString(1.23456E10)), 0);
        assertEquals(-1.5E10, Double.parseDouble(ImageFontRenderer.toPlainString(-1.5E10)), 0);
    }

    @Test
    public void normalizeTextCutsAtLineSeparator()
    {
        // The leading space is trimmed, and the text is cut at U+2028 and ended with an ellipsis.
        assertEquals("Line one\u2026", AppMain.normalizeText(" Line one\u2028line two"));
    }
}
