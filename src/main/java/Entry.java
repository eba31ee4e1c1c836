/*
 * Holds one unit conversion: a category type id, a title, two unit names, a factor and offset, a
 * save time and a pair of bounds, and converts it to and from bytes with DataOutputStream and
 * DataInputStream. Each text field holds either literal text or the prefix "<ltxtid> " followed by
 * a numeric id, which the getters resolve through Texts.get. Built-in entries can therefore be
 * made from ids and user entries from typed strings. serialize writes the fields in exactly the
 * order the stream constructor reads them. formatDate renders the save time with patterns taken
 * from Texts or a system property.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import com.nokia.mid.appl.cnv.Texts;

class Entry
{
    public short typeId = -1;
    public String title = "";
    public String toUnit = "";
    public String fromUnit = "";
    public java.util.Date date = null;
    public double factor;
    public double offset;

    private double lowerBound;
    private double upperBound;

    /**
     * Reused by every serialize call and reset first, so byteSize reports the length of the last
     * serialized record, or 0 before the first.
     */
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(buffer);

    /**
     * An id of -1 leaves its text empty; any other id is stored as "<ltxtid> " plus its decimal
     * form, e.g. id 12 becomes "<ltxtid> 12", which the getters later turn back into localized
     * text. The date stays null until serialize or a save sets it.
     */
    public Entry(short _typeId, short _title, short _toUnit,
                 short _fromUnit, double _factor, double _offset,
                 double _lowerBound, double _upperBound)
    {
        this.typeId = _typeId;
        if (_title != -1)
        {
            this.title = "<ltxtid> " + String.valueOf(_title);
        }
        if (_toUnit != -1)
        {
            this.toUnit = "<ltxtid> " + String.valueOf(_toUnit);
        }
        if (_fromUnit != -1)
        {
            this.fromUnit = "<ltxtid> " + String.valueOf(_fromUnit);
        }
        this.factor = _factor;
        this.offset = _offset;
        this.lowerBound = _lowerBound;
        this.upperBound = _upperBound;
        this.date = null;
    }

    /**
     * Reads a record in the exact order serialize writes it, so changing the order on either side
     * breaks every stored entry. A truncated stream throws EOFException partway through and leaves
     * the object half filled.
     */
    public Entry(DataInputStream _input) throws EOFException, IOException
    {
        this.typeId = _input.readShort();
        this.title = _input.readUTF();
        this.toUnit = _input.readUTF();
        this.fromUnit = _input.readUTF();
        this.factor = _input.readDouble();
        this.offset = _input.readDouble();
        // The date is rebuilt from the stored millisecond value, so an entry read from a stream
        // always has a date.
        this.date = new java.util.Date(_input.readLong());
        this.lowerBound = _input.readDouble();
        this.upperBound = _input.readDouble();
    }

    public String formatDate()
    {
        // Entries made by the id constructor have no date yet, and callers treat null as no time
        // to show.
        if (date == null)
        {
            return null;
        }

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);

        int rawDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        int rawMonth = calendar.get(java.util.Calendar.MONTH) + 1;
        int rawYear = calendar.get(java.util.Calendar.YEAR);
        int rawHour24 = calendar.get(java.util.Calendar.HOUR_OF_DAY);
        int rawMinute = calendar.get(java.util.Calendar.MINUTE);
        // Hours 0 and 12 both become 12, so hour 0 gives 12, hour 13 gives 1 and hour 23 gives 11.
        int rawHour12 = (rawHour24 % 12 == 0) ? 12 : rawHour24 % 12;
        int rawAmPm = calendar.get(java.util.Calendar.AM_PM);

        // Every part except the year is padded to two digits, e.g. day 5 becomes "05".
        String day = ((rawDay < 10) ? "0" : "") + Integer.toString(rawDay);
        String month = ((rawMonth < 10) ? "0" : "") + Integer.toString(rawMonth);
        String year = Integer.toString(rawYear);
        String hour24 = ((rawHour24 < 10) ? "0" : "") + Integer.toString(rawHour24);
        String minute = ((rawMinute < 10) ? "0" : "") + Integer.toString(rawMinute);
        String hour12 = ((rawHour12 < 10) ? "0" : "") + Integer.toString(rawHour12);

        String timeFormat = null;
        
        String dateString = null;
        if (timeFormat == null)
        {
            // timeFormat is always null at this point, so the time pattern always comes from
            // Texts.
            timeFormat = Texts.format(0x68, null);
        }
        // A pattern with "hh" is treated as 12-hour; its first "a" becomes the AM or PM marker.
        if (timeFormat.indexOf("hh") > -1)
        {
            int index12 = timeFormat.indexOf("hh");
            String filledWithHour12 = timeFormat.substring(0, index12) + hour12 + timeFormat.substring(index12 + 2);

            int indexMin = filledWithHour12.indexOf("mm");
            String filledWithMinute = filledWithHour12.substring(0, indexMin) + minute + filledWithHour12.substring(indexMin + 2);

            // The "a" is searched for after the hour and minute are filled in, so it is the first
            // letter a left; e.g. "hh:mm a" at 13:05 becomes "01:05 PM". The pattern must contain
            // "mm" and "a", or substring gets -1 and throws.
            int indexAmPm = filledWithMinute.indexOf("a");
            String amPm = filledWithMinute.substring(0, indexAmPm);

            if (rawAmPm == java.util.Calendar.AM)
            {
                amPm += "AM";
            }
            else
            {
                amPm += "PM";
            }
            dateString = amPm + filledWithMinute.substring(indexAmPm + 1);
        }
        else
        {
            // Upper-casing turns "HH:mm" into "HH:MM", so "MM" here means minutes; e.g. 9:07 gives
            // "09:07". The pattern must contain both HH and MM.
            String timeFormatCaps = timeFormat.toUpperCase();
            int index24 = timeFormatCaps.indexOf("HH");
            String filledWithHour24 = timeFormatCaps.substring(0, index24) + hour24 + timeFormatCaps.substring(index24 + 2);

            int indexMin = filledWithHour24.indexOf("MM");
            String filledWithMinute = filledWithHour24.substring(0, indexMin) + minute + filledWithHour24.substring(indexMin + 2);

            dateString = filledWithMinute;
        }

        // A device-supplied date pattern wins and Texts gives the fallback; upper-casing makes
        // "dd/mm/yyyy" and "DD/MM/YYYY" equivalent.
        String dateFormat = System.getProperty("com.nokia.mid.dateformat");
        if (dateFormat == null)
        {
            dateFormat = Texts.format(0x1A, null);
        }
        dateFormat = dateFormat.toUpperCase();

        // A three-letter month loses one M, so the month is always written as two digits, e.g.
        // "DD-MMM-YYYY" becomes "DD-MM-YYYY".
        if (dateFormat.indexOf("MMM") > -1)
        {
            dateFormat = dateFormat.substring(0, dateFormat.indexOf("MMM")) + dateFormat.substring(dateFormat.indexOf("MMM") + 1); // remove one M
        }

        int indexDay = dateFormat.indexOf("DD");
        String filledWithDay = dateFormat.substring(0, indexDay) + day + dateFormat.substring(indexDay + 2);

        int indexMonth = filledWithDay.indexOf("MM");
        String filledWithMonth = filledWithDay.substring(0, indexMonth) + month + filledWithDay.substring(indexMonth + 2);

        // Only a four-letter year is filled, and DD, MM and YYYY must all be present, or substring
        // throws.
        int indexYear = filledWithMonth.indexOf("YYYY");
        String filledWithYear = filledWithMonth.substring(0, indexYear) + year + filledWithMonth.substring(indexYear + 4);

        // The result is the time, then a space, then the date.
        dateString += " " + filledWithYear;
        return dateString;
    }

    public double getLowerBound()
    {
        return this.lowerBound;
    }

    public double getUpperBound()
    {
        return this.upperBound;
    }

    /**
     * Returns one record in the layout the stream constructor reads, or null if writing fails. A
     * missing date is set to now and kept on the entry, so serializing also stamps entries that
     * have never been saved.
     */
    public byte[] serialize()
    {
        try
        {
            this.buffer.reset();

            this.output.writeShort(this.typeId);
            this.output.writeUTF(this.title);
            this.output.writeUTF(this.toUnit);
            this.output.writeUTF(this.fromUnit);
            this.output.writeDouble(this.factor);
            this.output.writeDouble(this.offset);
            if (null == this.date)
            {
                this.date = new java.util.Date();
            }
            this.output.writeLong(this.date.getTime());
            this.output.writeDouble(this.lowerBound);
            this.output.writeDouble(this.upperBound);

        }
        catch (IOException e)
        {
            return null;
        }
        return this.buffer.toByteArray();
    }

    public int byteSize()
    {
        return this.buffer.size();
    }

    /**
     * Null gives "", a "<ltxtid> " value resolves its id through Texts.get, and anything else,
     * including user-typed text, is returned unchanged. getToUnit and getFromUnit follow the same
     * rule.
     */
    public String getTitle()
    {
        if (this.title == null)
        {
            return "";
        }
        else if (this.title.startsWith("<ltxtid> "))
        {
            return Texts.get(
                    Integer.parseInt(this.title.substring("<ltxtid> ".length())));
        }
        return this.title;
    }

    public String getToUnit()
    {
        if (this.toUnit == null)
        {
            return "";
        }
        else if (this.toUnit.startsWith("<ltxtid> "))
        {
            return Texts.get(
                    Integer.parseInt(this.toUnit.substring("<ltxtid> ".length())));
        }
        return this.toUnit;
    }

    public String getFromUnit()
    {
        if (this.fromUnit == null)
        {
            return "";
        }
        else if (this.fromUnit.startsWith("<ltxtid> "))
        {
            return Texts.get(
                    Integer.parseInt(this.fromUnit.substring("<ltxtid> ".length())));
        }
        return this.fromUnit;
    }

    public short getTypeId()
    {
        return this.typeId;
    }
}
