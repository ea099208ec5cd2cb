/*
 * Lays out the fractal demo as two panels: a drawing field with a text output, and nested button
 * groups. Each button, the rule field, slider, switch and drawing field report to the one shared
 * Master through their own callback constants. After all panels are filled, setTargets hands
 * Master the drawing field, slider, colour switch and output.
 */
import Controls.Ausgabe;
import Controls.CtrlPanel;
import Controls.Eingabe;
import Controls.Knopf;
import Controls.MalFeld;
import Controls.Regler;
import Controls.Schalter;

public class GUI extends CtrlPanel {
        /**
         * Created as a field initialiser, so it exists before the constructor body passes it to
         * every control as the callback receiver.
         */
        Master master=new Master();

        public GUI(String name) {
                super(name,0,0);

                // Built here but placed only later in the Mandelbrot panel; its range and start
                // value come from Master constants.
                Regler it=new Regler
                        ("Iterationen",0,Master.ITER_MIN,Master.ITER_MAX,Master.ITER_INIT,master,Master.CB_ITER);
                // Registers two separate callbacks with master, one for mouse input and one for
                // initialisation.
                MalFeld mf=new MalFeld("MalFeld",500,400,Master.WIDTH,Master.HEIGHT,master,Master.CB_MAUS,Master.CB_INIT);
                Ausgabe ausgabe=new Ausgabe("Ausgabe",7,70);

                CtrlPanel disp=new CtrlPanel("Ausgaben",1,1);
                disp.addItem(mf);
                disp.addLast(ausgabe,17);

                {
                        CtrlPanel all=new CtrlPanel("Controls",
                                                                                1,1);
                        CtrlPanel knoepfe=new CtrlPanel("Knoepfe",1,1);
                        CtrlPanel std_knoepfe=new CtrlPanel("Default-Knoepfe",0,0);
                        CtrlPanel fraktal_knoepfe=new CtrlPanel("Fraktal-Knoepfe",1,0);
                        CtrlPanel julia_knoepfe=new CtrlPanel("Julia-Knoepfe",1,0);
                        CtrlPanel mand_knoepfe=new CtrlPanel("Mand-Knoepfe",1,0);
                        {
                                std_knoepfe.addItem(new Knopf("Reset",master,Master.CB_CLEAR));
                                std_knoepfe.addLast(new Knopf("Quit",master,Master.CB_QUIT));
                        }
                        {
                                fraktal_knoepfe.addItem(new Knopf("Koch",master,Master.CB_KOCH));
                                fraktal_knoepfe.addItem(new Knopf("Baum",master,Master.CB_BAUM));
                                fraktal_knoepfe.addItem(new Knopf("L-System",master,Master.CB_LSYS));
                                // Text field preset with the rule rurd; it reports edits through
                                // its own callback, apart from the L-System button.
                                fraktal_knoepfe.addLast(new Eingabe("Regel fuer r","rurd",12,master,Master.CB_LSYS_EINGABE));
                        }
                        {
                                julia_knoepfe.addItem(new Knopf("C",master,Master.CB_KOMPLEX));
                                julia_knoepfe.addItem(new Knopf("Julia Rueck",master,Master.CB_JULIA_RUECK));
                                julia_knoepfe.addItem(new Knopf("Julia Rand",master,Master.CB_JULIA_RAND));
                                julia_knoepfe.addLast(new Knopf("Julia Voll",master,Master.CB_JULIA_VOLL));
                        }
                        // Declared outside its block so the reference is still in scope for
                        // setTargets at the end.
                        Schalter farbe;
                        {
                                mand_knoepfe.addItem(new Knopf("Mand s",master,Master.CB_MANDS));
                                mand_knoepfe.addItem(new Knopf("Mand neu",master,Master.CB_MANDS_NEW));
                                mand_knoepfe.addItem(new Knopf("Mand s %",master,Master.CB_MANDS_MOD));
                                mand_knoepfe.addItem(new Knopf("Fenster",master,Master.CB_FENSTER));
                                mand_knoepfe.addItem(it);
                                farbe=new Schalter("Farbig",false,master,Master.CB_FARBIG);
                                mand_knoepfe.addLast(farbe);
                        }
                        // Groups are added in this order; the Mandelbrot group goes last through
                        // addLast.
                        knoepfe.addItem(std_knoepfe);
                        knoepfe.addItem(fraktal_knoepfe);
                        knoepfe.addItem(julia_knoepfe);
                        knoepfe.addLast(mand_knoepfe);
                        all.addLast(knoepfe);
                        // The display panel is added before the controls panel, so it comes first
                        // in this panel.
                        addItem(disp);
                        addLast(all,11);

                        // Runs only after every target control exists, so Master never receives an
                        // unbuilt reference.
                        master.setTargets(mf,it,farbe,ausgabe);
                }
        }
}
