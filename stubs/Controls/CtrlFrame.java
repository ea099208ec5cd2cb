// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The window: holds the panel, packed and shown; closing it ends the program. The program passes
 * null and 0 for zusatz and art, and no job reads them.
 */
public class CtrlFrame extends Frame {
        public CtrlFrame(String title,Component panel,Object zusatz,int art) {
                super(title);
                add(panel);
                addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent e) {
                                System.exit(0);
                        }
                });
                pack();
                setVisible(true);
        }
}
