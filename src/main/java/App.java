/*
 * Applet init delegates to main, which builds the GUI, wraps it in a CtrlFrame and gives that
 * frame to its master.
 */
import Controls.CtrlFrame;

import java.applet.Applet;

public class App extends Applet {
        public void init() {
                main(null);
        }
        public static void main(String argv[]) {
                GUI gui=new GUI("all");
                CtrlFrame f=new CtrlFrame("Fraktal-Demo",gui,null,0);
                gui.master.setParent(f);
        }
}
