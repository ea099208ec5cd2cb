// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

import java.awt.Button;

/**
 * A button; a press sends its id with its label.
 */
public class Knopf extends Button {
        public Knopf(String label,CB cb,int id) {
                super(label);
                addActionListener(e -> cb.callback(id,this,label));
        }
}
