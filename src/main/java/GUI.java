import Controls.Ausgabe;
import Controls.CtrlPanel;
import Controls.Eingabe;
import Controls.Knopf;
import Controls.MalFeld;
import Controls.Regler;
import Controls.Schalter;

public class GUI extends CtrlPanel {
        /**
         * One master receives every control's events; the numeric argument of each control
         * distinguishes them.
         */
        Master master=new Master();

        public GUI(String name) {
                super(name,0,0);

                // Slider from 1 to 1024 iterations, starting at 100.
                Regler it=new Regler
                        ("Iterationen",0,1,1024,100,master,19);
                MalFeld mf=new MalFeld("MalFeld",500,400,600,500,master,2,0);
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
                                std_knoepfe.addItem(new Knopf("Reset",master,1));
                                std_knoepfe.addLast(new Knopf("Quit",master,-1));
                        }
                        {
                                fraktal_knoepfe.addItem(new Knopf("Koch",master,3));
                                fraktal_knoepfe.addItem(new Knopf("Baum",master,4));
                                fraktal_knoepfe.addItem(new Knopf("L-System",master,5));
                                // Text field with initial rule "rurd", 12 columns wide.
                                fraktal_knoepfe.addLast(new Eingabe("Regel fuer r","rurd",12,master,6));
                        }
                        {
                                julia_knoepfe.addItem(new Knopf("C",master,16));
                                julia_knoepfe.addItem(new Knopf("Julia Rueck",master,13));
                                julia_knoepfe.addItem(new Knopf("Julia Rand",master,14));
                                julia_knoepfe.addLast(new Knopf("Julia Voll",master,15));
                        }
                        // Declared outside the block so the switch can still be handed to the
                        // master below.
                        Schalter farbe;
                        {
                                mand_knoepfe.addItem(new Knopf("Mand s",master,10));
                                mand_knoepfe.addItem(new Knopf("Mand neu",master,11));
                                mand_knoepfe.addItem(new Knopf("Mand s %",master,9));
                                mand_knoepfe.addItem(new Knopf("Fenster",master,12));
                                mand_knoepfe.addItem(it);
                                farbe=new Schalter("Farbig",false,master,17);
                                mand_knoepfe.addLast(farbe);
                        }
                        knoepfe.addItem(std_knoepfe);
                        knoepfe.addItem(fraktal_knoepfe);
                        knoepfe.addItem(julia_knoepfe);
                        knoepfe.addLast(mand_knoepfe);
                        all.addLast(knoepfe);
                        // The display panel goes in first, then the control panel as the last
                        // item.
                        addItem(disp);
                        addLast(all,11);

                        // Must follow building all controls, because the master is handed these
                        // exact instances.
                        master.setTargets(mf,it,farbe,ausgabe);
                }
        }
}
