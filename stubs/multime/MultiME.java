// Stand-in for the multitasking host (not the project's code): minimizing hides the MIDlet by
// taking its screen off the real Display.
package multime;

public final class MultiME {
  public static void midletMinimized() {
    FakeDisplay.display.setCurrent(null);
  }
}
