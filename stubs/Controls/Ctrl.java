// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

/**
 * Marks the receiver of the controls' messages; nothing is called through it.
 */
public interface Ctrl {
}
