import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.appl.cnv.Texts;

class AppMain extends Canvas {
    public static final Command backCommand =
            new Command(Texts.get(6),
                        Command.BACK, 1);
    public static final Command saveCommand = 
        new Command(Texts.get(82),
                    Command.OK, 6);
    public static final Command confirmDeleteCommand = new Command(Texts.get(93),
                    Command.OK, 7);
    public static final Command editCommand = new Command(Texts.get(28),
                    Command.SCREEN, 1);
    public static final Command newCommand =
            new Command(Texts.get(4),
                        Command.SCREEN, 4);
    public static final Command deleteCommand =
            new Command(Texts.get(30),
                        Command.SCREEN, 5);

    Image backgroundImage = null;
    ImageFontRenderer blackGlyphs = null;
    ImageFontRenderer blueGlyphs = null;
    MenuList menuList = null;
    String rightSoftLabel = null;
    static String selectedItem = null;
    static AppMain instance = null;
    boolean cursorVisible = false;
    /** Current input and result strings. */
    String input = "";
    String result = "";
    String topLine = null, bottomLine = null;
    int mode = 1;

    Timer pressTimer = null;
    Timer resetTimer = null;
    byte inputState = 0;
    Entry activeEntry = null;
    double offset, factor;

    private Hashtable categoryIcons = null;

    public AppMain() {

        this.setActiveEntry(UnitStore.getInstance().getActive());
        this.setFullScreenMode(true);

        try {
            this.backgroundImage = Image.createImage("/images/background.png");
            this.loadCategoryIcons();
            this.blackGlyphs = FontLoader.loadGlyphs("black");
            this.blueGlyphs = FontLoader.loadGlyphs("blue");

        } catch (IOException e) {
            System.out.println("AppMain(): Error loading image: " + e);
        }
        this.rightSoftLabel = Texts.get(33);
        this.menuList = new MenuList(Texts.get(81), this);
        // Blink the cursor twice a second.
        new Timer().schedule(new TimerTask() {

            public void run() {
                if (AppMain.this.cursorVisible) {
                    AppMain.this.cursorVisible = false;
                } else {
                    AppMain.this.cursorVisible = true;
                }

                AppMain.this.repaint();
            }
        }, 0, 500);
    }

    public static AppMain getInstance() {
        if (instance == null) {
            instance = new AppMain();
        }
        return instance;
    }

    public void setActiveEntry(Entry activeEntry) {
        this.activeEntry = activeEntry;
        this.offset = activeEntry.offset;
        this.factor = activeEntry.factor;

    }

    /** 
     * Refreshes the unit labels and drops the cached menu. */
    public void showNotify() {
        if (this.mode == 1) {
            this.topLine = fitToWidth(normalizeText(this.activeEntry.getFromUnit()));
            this.bottomLine = fitToWidth(normalizeText(
                    this.activeEntry.getToUnit()));
        } else {
            this.topLine = fitToWidth(normalizeText(
                    this.activeEntry.getToUnit()));
            this.bottomLine = fitToWidth(normalizeText(this.activeEntry.getFromUnit()));
        }
        this.repaint();
        this.menuList = null;
    }

    public static boolean isMode(String listString) {
        if (listString.equals(selectedItem)) {
            return true;
        } else {
            return false;
        }

    }

    public static void setSelected(String listString) {
        selectedItem = listString;
    }

    /**
     * A short press of the clear key (-7) deletes one character;
     * a long press is handled by the timer set in keyPressed.
     *
     * @param keyCode Code of key that was released.
     */
    public synchronized void keyReleased(int keyCode) {
        if (pressTimer != null) {
            if (-7 == keyCode) {
                pressTimer.cancel();
                pressTimer = null;
            }
            if (keyCode == -7) {
                this.handleKey(8);
            }
        }
    }

    /**
     * Handles the menu key (-6), the exit/clear key (-7),
     * mode switching and number input.
     *
     * @param keyCode Code of key that was pressed.
     */
    public void keyPressed(int keyCode) {
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (IllegalArgumentException iae) {
            // key was out of range
        }

        if (keyCode == -6) {
            if (this.menuList == null) {
                this.menuList = new MenuList(Texts.get(81),
                        this);
            }
            Lifecycle.display.setCurrent(this.menuList);
        } else if (keyCode == -7) {
            if (this.rightSoftLabel.equals(Texts.get(33))) {
                Lifecycle.getInstance().destroyApp(false);
            } else if (pressTimer == null) {
                pressTimer = new Timer();
                pressTimer.schedule(new TimerTask() {

                    public void run() {
                        synchronized (AppMain.this) {
                            AppMain.this.clearInput(false);

                            if (AppMain.this.pressTimer != null) {
                                AppMain.this.pressTimer.cancel();
                                AppMain.this.pressTimer = null;
                            }
                        }
                    }
                }, 1500);
            }
        } else if ((gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) 
                || gameAction == Canvas.DOWN && keyCode != KEY_NUM8) {
            this.toggleMode();
        } else {
            this.handleKey(keyCode);
        }
    }

    public void paint(Graphics g) {
        this.updateResult();
        this.drawBackground(g);
        this.drawCategoryIcon(g);
        this.drawLines(g);
        this.drawValues(g);
        this.drawCursor(g);
        this.drawFooter(g);
    }

    /**
     *  Modifies input.
     *
     *  @param keyCode   Code of last pressed key, or 8 for backspace.
     */
    void handleKey(int keyCode) {

        switch (this.inputState) {
            case 0: // Empty input

                /*
                 * Numbers 1-9 move app into state with input but no floating point.
                 */
                if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
                    String value = String.valueOf(keyCode - KEY_NUM0);

                    if (this.isValidInput(value)) {
                        this.input = value;
                        rightSoftLabel = Texts.get(16);
                        this.inputState = 2;
                        this.cancelResetTimer();
                    }
                }

                if ((keyCode == KEY_NUM0) || (keyCode == KEY_POUND)) {
                    rightSoftLabel = Texts.get(16);
                    this.input = "0.";
                    this.inputState = 3;
                    this.cancelResetTimer();
                }

                break;
            case 2: // Input, no floating point.

                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    if (this.input.length() < 10) {
                        String value = this.input + String.valueOf(
                                keyCode - Canvas.KEY_NUM0);

                        if (this.isValidInput(value)) {
                            this.input = value;
                        }
                    }
                }

                if ((keyCode == Canvas.KEY_POUND) && this.input.length() <= 10) {
                    this.input = this.input + '.';
                    this.inputState = 3;
                }

                if (keyCode == Canvas.KEY_STAR) {
                    this.toggleSign();
                }

                if ((keyCode == '-') || (keyCode == '+')) {
                    this.applySign(keyCode);
                }

                if (keyCode == 8) {
                    this.input = this.input.substring(0, this.input.length() - 1);

                    if (this.input.length() == 0
                            || this.input.length() == 1 && this.input.charAt(0)
                            == '-') {
                        this.clearInput(true);
                    }
                }
                break;
            case 3: // Input, floating point.
                if (keyCode >= KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    if (this.input.length() < 10) {
                        String value = this.input
                                + String.valueOf(keyCode - Canvas.KEY_NUM0);

                        if (this.isValidInput(value)) {
                            this.input = value;
                        }
                    }
                }

                if (keyCode == Canvas.KEY_STAR) {
                    this.toggleSign();
                }

                if ((keyCode == '-') || (keyCode == '+')) {
                    this.applySign(keyCode);
                }

                if (keyCode == 8) {
                    this.input = this.input.substring(0, this.input.length() - 1);
                }

                if (this.input.indexOf('.') < 0) {
                    // Decimal point deleted: a leading zero clears the input,
                    // anything else goes back to integer input.
                    if (this.input.charAt(0) == '0'
                            || this.input.charAt(0) == '-'
                            && this.input.charAt(1) == '0') {
                        this.clearInput(true);
                    } else {
                        this.inputState = 2;
                    }
                }
                break;
            default:
                break;
        }

        this.repaint();
    }

    void toggleMode() {
        if (1 == this.mode) {
            this.mode = 6;
            this.topLine = fitToWidth(normalizeText(this.activeEntry.getToUnit()));
            this.bottomLine = fitToWidth(normalizeText(this.activeEntry.getFromUnit()));
        } else {
            this.mode = 1;
            this.topLine = fitToWidth(normalizeText(this.activeEntry.getFromUnit()));
            this.bottomLine = fitToWidth(normalizeText(
                    this.activeEntry.getToUnit()));
        }
        this.clearInput(false);
        this.repaint();
    }

    private boolean isValidInput(String value) {
        int maxLength = 0;
        double inputValue = Double.parseDouble(value);
        double lowerBound = this.activeEntry.getLowerBound();
        double upperBound = this.activeEntry.getUpperBound();
        if (6 == this.mode) {
            if (lowerBound != -1000000000000d) {
                lowerBound = toDisplayUnit(lowerBound);
            }

            if (upperBound != 1000000000000d) {
                upperBound = toDisplayUnit(upperBound);
            }
        }
        boolean bRetval = inputValue <= upperBound && inputValue >= lowerBound;
        double doValue = 0.0d;

        if (1 == this.mode) {
            doValue = this.toDisplayUnit(inputValue);
        } else {
            doValue = this.toBaseUnit(inputValue);
        }

        String strOut = formatValue(doValue);

        if (strOut == null) {
            bRetval = false;
        } else if (strOut.length() > 10) {
            bRetval = false;
        }

        return bRetval;
    }

    private void updateResult() {
        if (((null != this.input) && (0 != this.input.length()))
                || ((null != this.result) && (0 != this.result.length())))
        {// if anything to run it for
            if ((null != this.input) && (0 != this.input.length())) {
                double inputDbl = Double.parseDouble(this.input);

                if (1 == this.mode) {
                    inputDbl = this.toDisplayUnit(inputDbl);
                } else {
                    inputDbl = this.toBaseUnit(inputDbl);
                }

                this.result = formatValue(inputDbl);
            } else {
                this.result = "";
            }

        } else {
            this.result = "";
            this.input = "";
        }

        return;
    }

    private void drawBackground(Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawCategoryIcon(Graphics g) {
        if (98 != this.activeEntry.getTypeId())
        {
            g.drawImage((Image) this.categoryIcons.get(new Integer(
                    this.activeEntry.getTypeId())), 120, 164,
                    Graphics.TOP | Graphics.LEFT);
        }
        return;
    }

    private void drawLines(Graphics g) {
        g.setFont(FontLoader.smallFont);
        g.setColor(0xFFFFFF);
        g.drawString(this.topLine, 10, 10, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x002599);
        g.drawString(this.bottomLine, 10, 186, Graphics.BASELINE | Graphics.LEFT);

        return;
    }

    private void drawValues(Graphics g) {
        this.blueGlyphs.drawText(ImageFontRenderer.localizeDecimal(this.input), 10, 73, g, 0,
                Graphics.LEFT);
        this.blackGlyphs.drawText(this.result, 10, 161, g, 0,
                Graphics.LEFT);
    }

    private void drawCursor(Graphics g) {
        if (this.cursorVisible) {
            int startOffset = 10 + this.blueGlyphs.measureWidth(this.input) + 1;
            if (startOffset > 240 || 0 > startOffset) {
                startOffset = 10;
            }
            g.setColor(0xFFFFFF);
            g.fillRect(startOffset, 65, 15, 3);
        }

    }

    private void drawFooter(Graphics g) {
        g.setFont(FontLoader.largeFont);
        g.setColor(0x4CB113);
        g.drawString(Texts.get(83), 10, 292, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        g.drawString(rightSoftLabel, 230, 292, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Toggles sign of number.
     */

    private void toggleSign() {
        String value = (('-' == this.input.charAt(0))
                ? this.input.substring(1) : '-' + this.input);

        if (this.isValidInput(value)) {
            this.input = value;
        }

        this.repaint();
    }

    private void applySign(int keyCode) {
        String value = null;

        if ('-' == this.input.charAt(0)) {
            if ('+' == keyCode) {
                value = this.input.substring(1);
            }
        } // else already negative
        else if ('-' == keyCode) {
            value = '-' + this.input;
        } // else already non-negative
        if ((null != value) && this.isValidInput(value)) // found valid input
        {
            this.input = value;
        }

        this.repaint();
    }

    /**
     * Clear input and result fields.
     * Change label of right soft key.
     * @param delay Soft key changes immediately if false,
     *              after delay if true.
     */
    public void clearInput(boolean delay) {
        if (delay) {
            if (this.resetTimer == null) {
                this.resetTimer = new Timer();
                this.resetTimer.schedule(new TimerTask() {

                    public void run() {
                        if (AppMain.this.resetTimer != null) {
                            AppMain.this.cancelResetTimer();
                            AppMain.this.rightSoftLabel = Texts.get(
                                    33);
                        }
                    }
                }, 300);
            }
        } else {
            this.rightSoftLabel = Texts.get(33);
        }

        this.input = "";
        this.result = "";
        this.inputState = 0;
        this.repaint();
    }

    /******************************UNIT****Operations**************************/
    /**
     * Converts given number back to the base unit
     * by reversing toDisplayUnit's formula:
     * (displayUnit - offset) / factor. Returns 0 if factor is 0.
     */
    public double toBaseUnit(double displayUnit) {
        double value = 0;

        if (this.factor == 0) {
            value = 0;
        } else {
            value = (displayUnit - this.offset) / this.factor;
        }
        return value;
    }

    /** 
     * @param baseUnit value in base unit
     * @return value in display unit
     */
    public double toDisplayUnit(double baseUnit) {
        double displayUnit = baseUnit * factor + offset;
        return displayUnit;
    }

    /**
     * Replaces line and paragraph separators with an ellipsis
     * and cuts the text after the first ellipsis.
     */
    public static String normalizeText(String s) {
        String tmpStr = s.replace('\u0085', '\u2026').replace('\f', '\u2026').replace(
                '\u000b', '\u2026').replace('\u2029', '\u2026').replace(
                '\u2028', '\u2026');

        if (tmpStr.indexOf('\u2026') > -1) {       
            tmpStr = tmpStr.substring(0, tmpStr.indexOf('\u2026') + 1);
        }

        return tmpStr.trim();

    }

    /**
     * Ellipsize text to given width on single line.
     */
    public String fitToWidth(String s) {
        int width = 220;
        int dots = 2;
        while (s.length() > dots && FontLoader.smallFont.stringWidth(
                s)
                > width) {
            s = s.substring(0, s.length() - dots);
            s = s + '\u2026';
        }
        return s;
    }

    public void cancelResetTimer() {
        if (this.resetTimer != null) {
            this.resetTimer.cancel();
            this.resetTimer = null;
        }
    }

    private void loadCategoryIcons()
            throws IOException {
        final int[] id = new int[]{102, 25, 111, 70, 5, 110};

        final String[] type = new String[]{"temp", "currency", "weight", 
                    "length", "area", "volume"};
        this.categoryIcons = new Hashtable(id.length);

        int counter;

        for (counter = 0; counter < id.length; ++counter) {
            StringBuffer path = new StringBuffer();
            path.append("/categories/");
            path.append(type[counter]);
            path.append(".png");

            Image icon = Image.createImage(path.toString());
            if (null != icon) {
                this.categoryIcons.put(new Integer(id[counter]), icon);
            } else {
                System.out.println("Cannot load " + path.toString());
            }
        }
    }

    /**
     * Formats a value to at most 10 characters, rounding the dropped digits.
     * @return null if the value does not fit,
     *        the formatted string otherwise.
     */
    String formatValue(double value) {

        String str = toPlainString(value);

        if (str == null) {
            return null;
        }
        if (str.length() > 10) {

            int exceed = 10;

            if (str.indexOf('.') == 10) {
                ++exceed;
            }
            // Check if the result must be rounded away from zero
            if (str.charAt(exceed) >= '5') {
                while (--exceed >= 0) {
                    if (str.charAt(exceed) == '.') {
                        continue;
                    }
                    if (str.charAt(exceed) != '9') {
                        break;
                    }

                    str = str.substring(0, exceed) + "0" + str.substring(
                            exceed + 1);
                }
                if (str.charAt(0) == '-') {
                    if (exceed == 0)
                    {
                        str = "-1" + str.substring(1);
                    } else {
                        str = '-' + str.substring(1, exceed)
                                + (char)
                                (str.charAt(exceed) + 1) + str.substring(
                                exceed + 1);
                    }
                }

                else if (exceed == -1) {
                    str = '1' + str;
                } else {
                    str = str.substring(0, exceed)
                            + (char)
                            (str.charAt(exceed) + 1) + str.substring(exceed 
                            + 1);
                }
            }

            if (str.substring(0, Math.min(str.length(), 11)).indexOf('.') < 0) {
                return null;
            }
        }

        return this.stripTrailingZeros(str.substring(0, Math.min(str.length(),
                10)));
    }

    private String stripTrailingZeros(String str) {
        if ((str != null) && (str.indexOf('.') > 0)) { // don`t check for leading .
            int lastCharacter;

            for (lastCharacter = str.length() - 1; str.charAt(
                    lastCharacter)
                    == '0';
                    lastCharacter--) {
            }

            if (str.charAt(lastCharacter) != '.') { // a trailing point is dropped too
                ++lastCharacter;
            }

            str = str.substring(0, lastCharacter);
        }

        return str;
    }

    private String toPlainString(double value) {
        if (value == Double.NaN) {
            return null;
        }
        /* Expands the exponent form of Double.toString into plain digits.
         */
        String str = Double.toString(value);
        int exp = str.indexOf('E');

        if (exp >= 0) {
            int ex = Integer.parseInt(str.substring(exp + 1));
            String whl = str.substring(
                    str.indexOf('.') - 1, str.indexOf('.'));
            String dec = str.substring(
                    str.indexOf('.') + 1, exp);
            String sign = (str.charAt(0) == '-') ? "-" : "";
            if (ex < 0) {
                str = sign + "0" + '.' + zeros(
                        Math.abs(ex + 1))
                        + whl + dec;
            } else if (ex < dec.length()) {
                str = sign + whl + dec.substring(0, ex) + '.' + dec.substring(
                        ex);
            } else {
                str = sign + whl + dec + zeros(
                        ex - dec.length());
            }
        }
        return stripTrailingZeros(str);
    }

    static String zeros(int n) {
        String out = "";

        for (int i = 0; i < n; ++i) {
            out = out + "0";
        }
        return out;
    }
}
