/*
 * Converts between pixel points and complex numbers using an origin and a per-pixel spacing, so
 * that re=x·abstand+ursprung.re.
 */
import java.awt.Point;

public class Komplex  {
        double re,im;

        public Komplex(Komplex z) {
                this(z.re,z.im);
        }

        public Komplex(double r,double i) {
                re=r;
                im=i;
        }

        public Komplex() {
                this(0,0);
        }

        public Komplex(Point p,Komplex ursprung,double abstand) {
                re=p.x*abstand + ursprung.re;
                im=p.y*abstand + ursprung.im;
        }


        public Point getPoint(Komplex ursprung,double abstand) {
                Point po=new Point();

                // Adding 0.5 before the int cast rounds positive offsets, e.g.
                // (1.0−0)/0.3+0.5≈3.83 gives 3; the cast truncates toward zero, so −1.2+0.5 gives
                // 0.
                po.x=(int) ((re - ursprung.re)/abstand + 0.5);
                po.y=(int) ((im - ursprung.im)/abstand + 0.5);

                return po;
        }
}
