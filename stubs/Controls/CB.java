// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

/**
 * The callback every control calls with its own id, itself and its value.
 */
public interface CB {
        void callback(int id,Object arg,Object str);
}
