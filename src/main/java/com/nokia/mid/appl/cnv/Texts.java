/*
 * Keeps every English text the app shows in one static array and returns them by position. get
 * returns an entry as it stands, and format also fills numbered {i} marks from an argument array.
 * Callers hold plain int ids, so an id is simply an index into the array.
 */
package com.nokia.mid.appl.cnv;

/**
 * The app's English texts, looked up by id; the screens keep only the ids.
 */
public class Texts
{
    /**
     * Ids are positions, so inserting or removing an entry shifts every later id. The // 30, // 60
     * and // 90 marks label the entries at those indexes; for example, 70 is Length and 0x68 (104)
     * is the HH:mm time pattern. The array is shared and can be changed, so replacing an element
     * changes what get and format return for every caller.
     */
    private static final String[] TEXTS = new String[]
    {
        "Converts values between units of temperature, currency, weight, length, area and volume. "
                + "Conversions of your own can be added, edited and deleted.",
        "acres", "Acres to hectares", "Acres to square km", "New", "Area", "Back", "carats",
        "Carats to grams", "Categories", "Celsius", "Change sign", "Canadian dollars",
        "CAD to EUR", "CAD to GBP", "CAD to USD", "Clear", "Clear", "centimetres",
        "square centimetres", "cubic centimetres", "Edit conversions", "{0} deleted",
        "New conversion", "{0} saved", "Currency", "DD.MM.YYYY", ".", "Edit", "Delete {0}?",
        // 30
        "Delete", "Deleting {0}", "euros", "Exit", "Factor", "Fahrenheit", "feet", "square feet",
        "Sq feet to sq metres", "cubic feet", "Cu feet to cu metres", "Feet to centimetres",
        "Feet to metres", "Fahrenheit to Celsius", "British pounds", "GBP to EUR", "GBP to USD",
        "grams", "hectares", "Hectares to sq miles", "inches", "square inches",
        "Sq inches to sq cm", "cubic inches", "Cu inches to cu cm", "Inches to centimetres",
        "Inches to millimetres", "From unit", "About", "Japanese yen",
        // 60
        "JPY to EUR", "JPY to GBP", "JPY to USD", "kelvin", "Kelvin to Celsius",
        "Kelvin to Fahrenheit", "kilograms", "kilometres", "square kilometres", "Saved {0}",
        "Length", "Memory full", "Not enough memory to save.", "metres", "square metres",
        "cubic metres", "miles", "square miles", "Sq miles to sq km", "Miles to kilometres",
        "millimetres", "Menu", "Save", "Menu", "ounces", "Ounces to grams", "To unit", "pounds",
        "Pounds to kilograms", "Chinese yuan",
        // 90
        "CNY to EUR", "CNY to JPY", "CNY to USD", "Delete", "Saving {0}", "nautical miles",
        "Nautical miles to km", "Select conversion", "Own conversions", "stones",
        "Stones to kilograms", "Switch direction", "Temperature",
        "Fill in every field; the factor must be a number other than 0.", "HH:mm", "Name",
        "troy ounces", "Troy ounces to grams", "US dollars", "USD to EUR", "Volume", "Weight",
        "yards", "square yards", "Sq yards to sq metres", "cubic yards", "Cu yards to cu metres",
        "Yards to metres"
    };

    public static String get(int id)
    {
        // An id outside the array's range throws ArrayIndexOutOfBoundsException; there is no
        // fallback text.
        return TEXTS[id];
    }

    /**
     * Puts args[i] where the text has {i}.
     */
    public static String format(int id, String[] args)
    {
        String text = TEXTS[id];
        // A null args returns the text unchanged. Only the first occurrence of each mark is
        // replaced, and a missing mark is skipped. For example, format(22, {"Miles"}) turns "{0}
        // deleted" into "Miles deleted".
        for (int i = 0; args != null && i < args.length; i++)
        {
            String mark = "{" + i + "}";
            int at = text.indexOf(mark);
            if (at > -1)
            {
                text = text.substring(0, at) + args[i] + text.substring(at + mark.length());
            }
        }
        return text;
    }
}
