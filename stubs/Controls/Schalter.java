// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

import java.awt.Checkbox;

/**
 * A check box; a toggle sends its id with the new state as a Boolean.
 */
public class Schalter extends Checkbox {
        public Schalter(String label,boolean state,CB cb,int id) {
                super(label,state);
                addItemListener(e -> cb.callback(id,this,Boolean.valueOf(getState())));
        }
}
