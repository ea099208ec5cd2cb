// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * A labelled text field; Enter sends its id with the text as a String.
 */
public class Eingabe extends Panel {
        public Eingabe(String label,String text,int columns,CB cb,int id) {
                TextField feld=new TextField(text,columns);
                feld.addActionListener(e -> cb.callback(id,this,feld.getText()));
                add(new Label(label));
                add(feld);
        }
}
