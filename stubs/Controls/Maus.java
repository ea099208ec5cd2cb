// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

import java.awt.Point;

/**
 * A mouse message of the MalFeld: where in the field, and typ 4 pressed, 5 released, 6 dragged,
 * 7 moved.
 */
public class Maus {
        public Point loc;
        public int typ;

        public Maus(Point loc,int typ) {
                this.loc=loc;
                this.typ=typ;
        }
}
