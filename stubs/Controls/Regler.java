// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;

/**
 * A labelled slider from min to max; a change sends its id with the new value as an Integer.
 * The orientation is that of java.awt.Scrollbar (0 horizontal, 1 vertical).
 */
public class Regler extends Panel {
        private Scrollbar balken;

        public Regler(String name,int orientation,int min,int max,int value,CB cb,int id) {
                super(new BorderLayout());
                // A visible amount of 1 lets the bar reach max itself.
                balken=new Scrollbar(orientation,value,1,min,max+1);
                balken.addAdjustmentListener(e -> cb.callback(id,this,Integer.valueOf(e.getValue())));
                add(new Label(name),BorderLayout.NORTH);
                add(balken,BorderLayout.CENTER);
        }

        /** Moves the slider without sending a message. */
        public void setValue(int value) {
                balken.setValue(value);
        }
}
