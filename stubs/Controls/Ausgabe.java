// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

import java.awt.TextArea;

/**
 * The read-only message area.
 */
public class Ausgabe extends TextArea {
        public Ausgabe(String name,int rows,int columns) {
                super(rows,columns);
                setName(name);
                setEditable(false);
        }

        /** Adds the text as a new line and keeps the newest line in view. */
        public void meldung(String text) {
                append(text+"\n");
                setCaretPosition(getText().length());
        }
}
