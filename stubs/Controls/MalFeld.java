// Stand-in for the widget package Controls, which cannot be had: a small replacement in plain AWT.
package Controls;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * The drawing field: an off-screen buffer of width x height that showBuffer copies to the screen.
 * Mouse press, release, drag and move send mouseId with a Maus; the first paint, when the field
 * is on screen at its final size, sends initId once.
 */
public class MalFeld extends Canvas {
        private BufferedImage buffer;
        private Graphics2D gBuffer;
        private CB cb;
        private int mouseId,initId;
        private boolean gemeldet=false;

        public MalFeld(String name,int minWidth,int minHeight,int width,int height,CB cb,int mouseId,int initId) {
                setName(name);
                setMinimumSize(new Dimension(minWidth,minHeight));
                setPreferredSize(new Dimension(width,height));
                setBackground(Color.white);
                setForeground(Color.black);
                this.cb=cb;
                this.mouseId=mouseId;
                this.initId=initId;
                buffer=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
                gBuffer=buffer.createGraphics();
                gBuffer.setBackground(getFeldFarbe());
                gBuffer.clearRect(0,0,width,height);
                gBuffer.setColor(getForeground());
                MouseAdapter maus=new MouseAdapter() {
                        public void mousePressed(MouseEvent e) { melde(e,4); }
                        public void mouseReleased(MouseEvent e) { melde(e,5); }
                        public void mouseDragged(MouseEvent e) { melde(e,6); }
                        public void mouseMoved(MouseEvent e) { melde(e,7); }
                };
                addMouseListener(maus);
                addMouseMotionListener(maus);
        }

        private void melde(MouseEvent e,int typ) {
                cb.callback(mouseId,this,new Maus(e.getPoint(),typ));
        }

        public Graphics getGBuffer() {
                return gBuffer;
        }

        public Graphics getGScreen() {
                return getGraphics();
        }

        public Color getFeldFarbe() {
                return getBackground();
        }

        public void showBuffer() {
                Graphics g=getGraphics();
                g.drawImage(buffer,0,0,null);
                g.dispose();
        }

        public void paint(Graphics g) {
                g.drawImage(buffer,0,0,null);
                if (!gemeldet) {
                        gemeldet=true;
                        cb.callback(initId,this,null);
                }
        }
}
