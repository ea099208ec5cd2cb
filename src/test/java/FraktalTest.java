/*
 * Starts the program once through App.main, takes its first window and the Master behind it, and
 * collects every component so the helpers can find controls by type or label. Each test begins
 * with a press of Reset and then drives the controls by handing them events on the event thread.
 * The messages a step caused are the text appended to the Ausgabe during that step. Checks read
 * that text, master.pixel_map or a picture painted into an image. All tests share one window and
 * one Master, so a test that changes the rule or the colour box sets it back.
 */
import static org.junit.jupiter.api.Assertions.*;

import Controls.Ausgabe;
import Controls.MalFeld;
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each job of the window that App.main builds, run by pressing its controls as a user does.
 */
class FraktalTest {
        static Frame fenster;
        static Master master;
        /**
         * Filled in the component tree's order, each container before its children, so teil
         * returns the first match in that order.
         */
        static List<Component> teile=new ArrayList<>();

        @BeforeAll
        static void starte() throws Exception {
                App.main(null);
                // Taken once, before any test opens a second window.
                fenster=Frame.getFrames()[0];
                master=((GUI) fenster.getComponent(0)).master;
                sammle(fenster);
                // The field's first paint sends the init message, which hands Master its buffer.
                Field g=Master.class.getDeclaredField("gBuffer");
                g.setAccessible(true);
                // Polls every 50 ms for at most 200 rounds, about ten seconds, until the buffer is
                // set; the assertion below fails if it never arrives.
                for (int i=0;g.get(master)==null && i<200;i++) Thread.sleep(50);
                assertNotNull(g.get(master));
        }

        @BeforeEach
        void reset() throws Exception {
                // Gives every test the same start: the slider is back at 100 and pixel_map is
                // empty.
                druecke("Reset");
        }

        static void sammle(Container c) {
                for (Component k:c.getComponents()) {
                        teile.add(k);
                        if (k instanceof Container) sammle((Container) k);
                }
        }

        static <T> T teil(Class<T> art) {
                // Throws NoSuchElementException when the window holds no component of that type.
                return art.cast(teile.stream().filter(art::isInstance).findFirst().get());
        }

        static Button knopf(String label) {
                return (Button) teile.stream()
                        .filter(k -> k instanceof Button && ((Button) k).getLabel().equals(label))
                        .findFirst().get();
        }

        /** Runs r on the event thread and returns the messages it caused. */
        static String meldungen(Runnable r) throws Exception {
                // Only the text appended while r runs is returned; with no message this is the
                // empty string.
                int n=teil(Ausgabe.class).getText().length();
                // invokeAndWait waits until r has run on the event thread, so messages appended
                // during the call are in the text before it is read.
                EventQueue.invokeAndWait(r);
                return teil(Ausgabe.class).getText().substring(n);
        }

        /** Hands the event to the control as AWT would and returns the messages it caused. */
        static String sende(Component k,AWTEvent e) throws Exception {
                // dispatchEvent delivers the event to the control's listeners within this call, as
                // a real press would.
                return meldungen(() -> k.dispatchEvent(e));
        }

        static String druecke(String label) throws Exception {
                Button b=knopf(label);
                return sende(b,new ActionEvent(b,ActionEvent.ACTION_PERFORMED,label));
        }

        /** Types the rule and presses Enter. */
        static String regel(String r) throws Exception {
                TextField t=teil(TextField.class);
                // The text is set first because the listener reads it from the field, not from the
                // event.
                t.setText(r);
                return sende(t,new ActionEvent(t,ActionEvent.ACTION_PERFORMED,r));
        }

        static String maus(int id,int x,int y) throws Exception {
                MalFeld f=teil(MalFeld.class);
                // Arguments after the id are time 0, no modifiers, the position, one click and no
                // popup trigger.
                return sende(f,new MouseEvent(f,id,0,0,x,y,1,false));
        }

        static String farbig(boolean an) throws Exception {
                Checkbox c=teil(Checkbox.class);
                // The state is set before the event because the listener reads getState, not the
                // event's value.
                c.setState(an);
                return sende(c,new ItemEvent(c,ItemEvent.ITEM_STATE_CHANGED,c,an ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        }

        static BufferedImage bild() throws Exception {
                BufferedImage b=new BufferedImage(Master.WIDTH,Master.HEIGHT,BufferedImage.TYPE_INT_RGB);
                // Paints the field's buffer into the image on the event thread, so its pixels can
                // be read with getRGB.
                EventQueue.invokeAndWait(() -> teil(MalFeld.class).paint(b.getGraphics()));
                return b;
        }

        static int gesetzt() {
                int n=0;
                // pixel_map is indexed [x][y]; the count is the number of true entries.
                for (boolean[] spalte:master.pixel_map)
                        for (boolean p:spalte) if (p) n++;
                return n;
        }

        /** The width of the last printed real range. */
        static double breite(String text) {
                // Each match is a pair of number tokens around "<= Real <="; the loop keeps the
                // last pair, so "-2.38 <= Real <= 0.98\n" gives 3.36, and text without a match
                // gives NaN.
                Matcher m=Pattern.compile("(\\S+) <= Real <= (\\S+)\n").matcher(text);
                double b=Double.NaN;
                while (m.find()) b=Double.parseDouble(m.group(2))-Double.parseDouble(m.group(1));
                return b;
        }

        @Test
        void fensterZeigtFeldMeldungenUndControls() {
                assertTrue(fenster.isShowing());
                Component feld=teil(MalFeld.class),ausgabe=teil(Ausgabe.class);
                assertEquals(new java.awt.Dimension(600,500),feld.getSize());
                assertTrue(ausgabe.getY()>=feld.getY()+500);
                // The controls sit to the right of the 600-pixel field, and the top of the Reset
                // button's grandparent is level with the field's top.
                assertTrue(knopf("Reset").getLocationOnScreen().x>=feld.getLocationOnScreen().x+600);
                assertEquals(feld.getLocationOnScreen().y,knopf("Reset").getParent().getParent().getLocationOnScreen().y);
                for (String l:new String[] {"Quit","Koch","Baum","L-System","C","Julia Rueck","Julia Rand",
                                            "Julia Voll","Mand s","Mand neu","Mand s %","Fenster"})
                        assertNotNull(knopf(l));
                assertEquals("rurd",teil(TextField.class).getText());
        }

        @Test
        void appletStartOeffnetDasGleicheFenster() throws Exception {
                // The test expects the new window at index vorher, the first index past the
                // windows counted here.
                int vorher=Frame.getFrames().length;
                new App().init();
                Frame[] alle=Frame.getFrames();
                assertEquals(vorher+1,alle.length);
                assertEquals("Fraktal-Demo",alle[vorher].getTitle());
                assertTrue(alle[vorher].isVisible());
                // Closes the extra window so it does not stay open beside the shared one.
                alle[vorher].dispose();
        }

        @Test
        void kochVervierfachtDiePunkteBisZurGrenze() throws Exception {
                assertTrue(druecke("Koch").contains("Anzahl der Polygonpunkte: 3\n"));
                assertTrue(master.pixel_map[150][170]);
                // Each press multiplies the point count by four, from 3 to 12288 over six more
                // presses; the eighth press reports the limit.
                for (int n:new int[] {12,48,192,768,3072,12288})
                        assertTrue(druecke("Koch").contains("Anzahl der Polygonpunkte: "+n+"\n"));
                assertTrue(druecke("Koch").contains("Maximale Anzahl Polygonpunkte erreicht"));
        }

        @Test
        void baumWaechstVomStamm() throws Exception {
                // From 2 the count goes to 5 and then 11, each time n becomes 2n+1.
                assertTrue(druecke("Baum").contains("Anzahl Polygonpunkte: 2\n"));
                assertTrue(master.pixel_map[300][475]);
                assertTrue(druecke("Baum").contains("Anzahl Polygonpunkte: 5\n"));
                assertTrue(master.pixel_map[322][335]);
                assertTrue(druecke("Baum").contains("Anzahl Polygonpunkte: 11\n"));
        }

        @Test
        void lSystemFolgtDerEingegebenenRegel() throws Exception {
                String t=druecke("L-System");
                // With the four-letter rule the count less one grows eightfold per press: 4, 32,
                // 256.
                assertTrue(t.contains("Das Wort w: ruld") && t.contains("Anzahl Polygonpunkte: 5\n"));
                t=druecke("L-System");
                assertTrue(t.contains("Das Wort w: rurddrur") && t.contains("Anzahl Polygonpunkte: 33\n"));
                assertTrue(druecke("L-System").contains("Anzahl Polygonpunkte: 257\n"));

                // Entering a rule draws the first step again: 5 points, then 17 with the rule
                // "ru", so here the count less one grows fourfold.
                assertTrue(regel("ru").contains("Anzahl Polygonpunkte: 5\n"));
                t=druecke("L-System");
                assertTrue(t.contains("Das Wort w: ruurullu") && t.contains("Anzahl Polygonpunkte: 17\n"));

                // Other letters are reported and take no step; an empty rule keeps the square.
                regel("rU");
                t=druecke("L-System");
                assertTrue(t.contains("Unknown regel >>>U<<<") && t.contains("Anzahl Polygonpunkte: 17\n"));
                regel("");
                assertTrue(druecke("L-System").contains("Anzahl Polygonpunkte: 5\n"));
                // Puts back the default rule that later tests see in the shared field.
                regel("rurd");
        }

        @Test
        void mandelbrotSchwarzWeissUndGebaendert() throws Exception {
                String t=druecke("Mand s");
                // The text is passed as the failure message, so a mismatch shows what was printed.
                assertTrue(t.contains("100 Iterationen\n-2.38 <= Real <= 0.98\n-1.4 <= Imag <= 1.4\n"),t);
                // c = -0.5 lies in the set, c = -2.38 - 1.4i escapes after one step.
                assertTrue(master.pixel_map[336][250]);
                assertFalse(master.pixel_map[0][0]);
                // In this mode the corner pixel, which escapes, is set too, while the inner point
                // stays set.
                druecke("Mand s %");
                assertTrue(master.pixel_map[336][250]);
                assertTrue(master.pixel_map[0][0]);
        }

        @Test
        void farbigMaltInFarbe() throws Exception {
                // The finally block turns colour off again so later tests see black and white.
                farbig(true);
                try {
                        druecke("Mand s");
                        Color p=new Color(bild().getRGB(0,0));
                        // Different red and green values show the corner is drawn in a colour, not
                        // grey.
                        assertNotEquals(p.getRed(),p.getGreen());
                        assertEquals(Color.black.getRGB(),bild().getRGB(336,250));
                } finally {
                        farbig(false);
                }
        }

        @Test
        void reglerSetztIterationenUndResetStelltZurueck() throws Exception {
                Scrollbar s=teil(Scrollbar.class);
                // Setting the bar's value raises no event, so the change is sent by hand.
                s.setValue(300);
                sende(s,new AdjustmentEvent(s,AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,AdjustmentEvent.TRACK,300));
                assertTrue(druecke("Mand s").contains("300 Iterationen\n"));
                assertTrue(gesetzt()>0);

                druecke("Reset");
                assertEquals(100,s.getValue());
                assertEquals(0,gesetzt());
                assertTrue(druecke("Mand s").contains("100 Iterationen\n"));
        }

        @Test
        void fensterZoomtUndMandNeuKehrtZurueck() throws Exception {
                // Before a Mandelbrot picture Fenster does nothing.
                druecke("Fenster");
                maus(MouseEvent.MOUSE_PRESSED,150,100);
                // An empty result means the drag printed no range.
                assertEquals("",maus(MouseEvent.MOUSE_DRAGGED,300,100));

                druecke("Mand s");
                druecke("Fenster");
                maus(MouseEvent.MOUSE_PRESSED,150,100);
                // The real range 3.36 spans 600 pixels; a drag over 150 of them leaves
                // 3.36*150/600 = 0.84.
                assertEquals(3.36*150/600,breite(maus(MouseEvent.MOUSE_DRAGGED,300,100)),1e-9);
                maus(MouseEvent.MOUSE_RELEASED,300,100);
                // Mand s keeps the range the drag chose.
                assertEquals(3.36*150/600,breite(druecke("Mand s")),1e-9);
                assertTrue(druecke("Mand neu").contains("-2.38 <= Real <= 0.98\n"));
        }

        @Test
        void cUndJuliaMengen() throws Exception {
                // The Julia buttons do nothing before a point is picked.
                assertEquals("",druecke("Julia Voll"));
                druecke("Mand s");
                assertEquals("",druecke("Julia Voll"));

                druecke("C");
                assertEquals("",druecke("Julia Voll"));
                // The expected point is computed from the same pixel and master's start and
                // schritt, so it matches the message digit for digit.
                Komplex c=new Komplex(new Point(291,268),master.start,master.schritt);
                assertEquals("Punkt (Re, Im): ("+c.re+", "+c.im+")\n",maus(MouseEvent.MOUSE_PRESSED,291,268));

                assertTrue(druecke("Julia Voll").contains("c = "+c.re+" + "+c.im));
                int voll=gesetzt();
                assertTrue(voll>0);
                // Pixel (x,y) must equal (WIDTH-x, HEIGHT-y); starting at 1 keeps the mirrored
                // index below WIDTH and HEIGHT, which x or y of 0 would reach.
                for (int x=1;x<Master.WIDTH;x++)
                        for (int y=1;y<Master.HEIGHT;y++)
                                assertEquals(master.pixel_map[x][y],master.pixel_map[Master.WIDTH-x][Master.HEIGHT-y]);

                druecke("Julia Rand");
                // The border picture sets some pixels, but fewer than the filled one.
                assertTrue(gesetzt()>0 && gesetzt()<voll);

                druecke("Julia Rueck");
                // This picture is checked through the painted image, by counting pure black
                // pixels.
                int schwarz=0;
                BufferedImage b=bild();
                for (int x=0;x<Master.WIDTH;x++)
                        for (int y=0;y<Master.HEIGHT;y++)
                                if (b.getRGB(x,y)==Color.black.getRGB()) schwarz++;
                assertTrue(schwarz>100);
        }

        @Test
        void unbekannteIdWirdGemeldet() throws Exception {
                // An id no control sends is reported with its number.
                assertEquals("Error! Wrong ID: 42\n",meldungen(() -> master.callback(42,null,null)));
        }
}
