/**
 * A point with double coordinates.
 */
public class DoublePoint {
        /**
         * Package-private fields that start at 0.0 until set; no methods.
         */
        double x,y;
}
