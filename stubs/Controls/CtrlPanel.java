// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

/**
 * A panel that lays out its items in the order they are added. richtung is as java.awt.Scrollbar's
 * orientation: 0 side by side, 1 stacked. fuellen is as GridBagConstraints.fill: 0 the items keep
 * their own size, 1 they fill their cell. The anchor of addLast is a GridBagConstraints anchor.
 */
public class CtrlPanel extends Panel {
        private GridBagConstraints platz=new GridBagConstraints();

        public CtrlPanel(String name,int richtung,int fuellen) {
                super(new GridBagLayout());
                setName(name);
                platz.fill=fuellen;
                // With one grid index fixed, each item goes next to the one before it.
                if (richtung==0) platz.gridy=0;
                else platz.gridx=0;
        }

        public void addItem(Component c) {
                add(c,platz);
        }

        public void addLast(Component c) {
                addItem(c);
        }

        public void addLast(Component c,int anchor) {
                platz.anchor=anchor;
                addItem(c);
        }
}
