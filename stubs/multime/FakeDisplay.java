// Stand-in for the multitasking host's display wrapper (not the project's code): it shows screens
// on the MIDlet's real Display and puts the host's minimize command on each of them.
package multime;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class FakeDisplay {
  public static final Command cmdMINIMIZE = new Command("Minimize", Command.SCREEN, 99);
  static Display display;

  public static FakeDisplay getDisplay(MIDlet midlet) {
    display = Display.getDisplay(midlet);
    return new FakeDisplay();
  }

  public void setCurrent(Displayable d) {
    if (d != null) {
      d.addCommand(cmdMINIMIZE);
    }
    display.setCurrent(d);
  }
}
