/*
 * Shows a six-entry implicit menu over the converter canvas and carries out the chosen entry on
 * it. AppMain builds it when the menu key is pressed and sets it to null in showNotify, so each
 * opening starts from a fresh list. Most entries call back into the owner's clearInput, toggleMode
 * or handleKey and then switch the display back to the owner, while two entries open a new
 * MainMenu instead.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import com.nokia.mid.appl.cnv.Texts;

class MenuList extends List implements CommandListener {
    private AppMain owner = null;

    public MenuList(String title, AppMain owner) {
        super(title, List.IMPLICIT);
        this.owner = owner;

        this.append(Texts.get(97), null);
        this.append(Texts.get(17), null);
        this.append(Texts.get(101), null);
        this.append(Texts.get(21), null);
        this.append(Texts.get(58), null);
        this.append(Texts.get(11), null);
        this.addCommand(AppMain.backCommand);

        this.setCommandListener(this);
    }

    /**
     * Entries are matched by comparing the selected label with Texts lookups rather than by index,
     * so each branch depends on those strings staying distinct. The About form also reports here,
     * and its back command takes the first branch back to the owner.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == AppMain.backCommand) {
            Lifecycle.display.setCurrent(this.owner);
        } else {
            int i = this.getSelectedIndex();
            AppMain.setSelected(this.getString(i));
            if (this.getString(i).equals(Texts.get(97))) {
                MainMenu mMenu = new MainMenu();
                Lifecycle.display.setCurrent(mMenu);
            }
            if (this.getString(i).equals(Texts.get(17))) {
                owner.clearInput(false);
                Lifecycle.display.setCurrent(this.owner);
            }
            if (this.getString(i).equals(Texts.get(101))) {
                this.owner.toggleMode();
                Lifecycle.display.setCurrent(this.owner);
            }
            if (this.getString(i).equals(Texts.get(21))) {
                Lifecycle.display.setCurrent(new MainMenu());
            }
            if (this.getString(i).equals(Texts.get(58))) {

                Form about = new Form(Texts.format(58, 
                                                                               null));
                about.addCommand(AppMain.backCommand);

                StringItem aboutIt = new StringItem("",
                        Texts.get(0));
                Font fSI = aboutIt.getFont();
                aboutIt.setFont(Font.getFont(fSI.getFace(), fSI.getStyle(), Font.SIZE_MEDIUM));
                about.append(aboutIt);
                about.setCommandListener(this);
                Lifecycle.display.setCurrent(about);

            }
            if (this.getString(i).equals(Texts.get(11))) {
                // This goes through handleKey, so the sign flips only once digits have been
                // entered; in the empty input state KEY_STAR is ignored.
                this.owner.handleKey(Canvas.KEY_STAR);
                Lifecycle.display.setCurrent(this.owner);
            }
        }
        System.gc();
    }
}
