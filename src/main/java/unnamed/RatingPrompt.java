package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.dortavex.template.AppStorage;
import com.dortavex.template.HitTheBeavers;

/**
 * Asks the user to rate the app. "Rate" stores the rating and opens the store page, "Later" goes
 * on; both then stop the app.
 */
public final class RatingPrompt extends Form implements CommandListener {

    private Command rateCommand = new Command("Rate", Command.OK, 1);

    private Command laterCommand = new Command("Later", Command.CANCEL, 1);

    private HitTheBeavers midlet;

    public RatingPrompt(HitTheBeavers midlet, String appName) {
        super("Rate " + appName);
        this.midlet = midlet;
        append("Enjoying " + appName + "? Please rate it in the store.");
        addCommand(rateCommand);
        addCommand(laterCommand);
        setCommandListener(this);
    }

    public void show() {
        HitTheBeavers.display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == rateCommand) {
            AppStorage.write("Rated", "Yes");
            midlet.iOpenUrl("");
        }
        midlet.midpStop();
    }
}
