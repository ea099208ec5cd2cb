/*
 * Turns integer-coded GUI events into drawings of a Koch snowflake, a branching tree, an L-system
 * curve, the Mandelbrot set z²+c and Julia sets, all kept in one class. callback dispatches each
 * event id, and maus routes mouse events to handlers whose effect depends on the single state
 * field flag. The same field decides whether a later menu call starts a figure afresh or refines
 * the one on screen. Permanent drawing goes through set_pixel into the off-screen graphics gBuffer
 * and the boolean pixel_map, and is shown by malFeld.showBuffer(). The zoom rectangle is drawn in
 * XOR straight onto gScreen. setTargets must run before the CB_INIT callback, which in turn must
 * run before any drawing.
 */
import Controls.Ausgabe;
import Controls.CB;
import Controls.Ctrl;
import Controls.MalFeld;
import Controls.Maus;
import Controls.Regler;
import Controls.Schalter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;

/**

  <h1>Master</h1>                                            
  <p>
  Implementation der eigentlich interessanten Klasse.
  <p>
  Der Master stellt f&uuml;r die graphische Benutzeroberfl&auml;che
  die CallBack Funktion zur Verf&uuml;gung:
  <pre>	public void callback(int id, Object arg, Object str)</pre>
  Bei jedem Tastendruck oder Mausbewegung wird eine entsprechende
  Nachricht an den Master geschickt.
  Die Nachricht besteht aus drei Objekten.
  <dl>
  <dt>id</dt><dd>identifiziert die entsprechende Nachricht</dd>
  <dt>arg</dt><dd>z.B. das MalFeld bei Maus-Events</dd>
  <dt>str</dt><dd>zus&auml;tzlicher Wert, z.B. Maus-Event, Boolean oder Integer</dd>
  </dl>
  <p>
  &Uuml;ber setTargets erh&auml;lt der Master alle Widgets,
  welche die GUI zu verwalten hat:
  <p>
  <ul>
  <li>Regler(iterRegler)</li>
  <li>MalFeld (Zeichengrundlage)</li>
  <li>Schalter (farbigSchalter)</li>
  <li>Ausgabe (msgAusgabe)</li>
  </ul>
  <p>
  Umgekehrt braucht der Master die GUI nicht zu kennen.
 &nbsp;
 <p>
*/

public class Master implements CB, Ctrl
{
  /** Parent */
  public  Frame vater;

  /** Main Window */
  public final static int WIDTH  = 600;
  /**
   * Size of the drawing area in logical pixels; pixel_map, the Mandelbrot scan and the zoom
   * arithmetic all use these two values.
   */
  public final static int HEIGHT = 500;

  /**
   * Width to height of the zoom rectangle: mouseDragged sets its height to width / 1.2, so
   * dragging 120 pixels gives 100, matching 600/500 and keeping the zoomed view undistorted.
   */
  public  double ratio = 1.2;

  /**
   * Indexed [x][y] in logical pixels; true where the last draw used any color other than the field
   * color.
   */
  boolean[][] pixel_map = new boolean[WIDTH][HEIGHT];

  /**
   * gScreen receives only the XOR rectangle, so that outline never enters gBuffer or pixel_map.
   */
  private Graphics gScreen;
  private Graphics gBuffer;

  private MalFeld  malFeld;

  private Regler   iterRegler;
  private Schalter farbigSchalter;
  private Ausgabe  msgAusgabe;

  /**
   * Event ids passed to callback as its first argument; each id has its own case there.
   */
  public  final static int
    CB_QUIT   = -1,
    CB_INIT   = 0,
    CB_CLEAR  = 1,
    CB_MAUS   = 2,
    CB_KOCH   = 3,
    CB_BAUM   = 4,
    CB_LSYS   = 5,
    CB_LSYS_EINGABE 
              = 6,
    CB_MANDS_MOD
              = 9,
    CB_MANDS  = 10,
    CB_MANDS_NEW
              = 11,
    CB_FENSTER = 12,
    CB_JULIA_RUECK 
               = 13,
    CB_JULIA_RAND 
               = 14,
    CB_JULIA_VOLL
               = 15,
    CB_KOMPLEX = 16,
    CB_FARBIG  = 17,
    CB_ITER    = 19;

  /**
   * faktor multiplies logical coordinates when drawing; this is its reset value.
   */
  private final static int FAKTOR_INIT = 1;
  /**
   * Default and range of the iteration count; reset_widgets writes ITER_INIT back to max_iter and
   * the slider.
   */
  public  final static int ITER_INIT   = 100;
  public  final static int ITER_MIN    = 1;
  public  final static int ITER_MAX    = 1024;

  /**
   * Values of flag for the zoom rectangle: SAMMEL waits for a press, MOTION lasts while dragging,
   * FINAL holds a released rectangle; in KOMPLEX a click picks the Julia parameter.
   */
  private final static int
    FENSTER_SAMMEL = 9,
    FENSTER_MOTION = 10,
    FENSTER_FINAL  = 11,
    SHOW_DITHER    = 12,
    KOMPLEX        = 13;

  /**
   * Values of flag naming the figure on screen; they differ from the rectangle values so both
   * kinds can share flag, and the three JULIA_ values also serve as the mode argument of
   * julia_aufruf.
   */
  private final static int
    NOTHING   = 29,
    KOCH      = 30,
    BAUM      = 31,
    MANDS     = 32,
    JULIA_VOLL = 33,
    JULIA_RAND = 34,
    JULIA_RUECK = 35,
    JULIA     = 36,
    LSYS      = 37,
    LSYS_EINGABE = 38;

  /**
   * With y growing downward, the negative sine makes koch_stern raise each peak upward on the
   * triangle's top edge, which runs from left to right, so the peaks point away from the triangle.
   */
  public final static double sin_60 = -0.8660254;
  public final static double cos_60 =  0.5;

  /**
   * Entries in ansatz; branches are stored as start/end pairs, so the count starts at 2 and baum
   * doubles it each step.
   */
  private int anzahl;

  /**
   * Endpoints of the branches that the next baum step will replace, as consecutive pairs (start,
   * end).
   */
  private Point []ansatz = new Point[MAX_POINTS];

  /**
   * start is the complex value at the top-left pixel and schritt the complex distance per pixel;
   * stop and neustart are derived only for the range messages.
   */
  Komplex start = new Komplex();
  Komplex stop  = new Komplex();
  Komplex neustart = new Komplex();
  double schritt;

  int max_iter = ITER_INIT;

  /**
   * Palette size set by initialize (8 ramps of 6 colors = 48); it stays 0 before CB_INIT, so a
   * colored drawing with iter % NUM_COL would throw ArithmeticException.
   */
  private int NUM_COL;
  private final static int MAX_COL = 1024;

  /**
   * Mode of mandel: 1 black/white, 2 black/white plus odd escape counts, and 3 and 4 the colored
   * versions of these, which mands_aufruf picks when farbig is set.
   */
  int fall = 1;
  /**
   * Julia parameter chosen by a press in KOMPLEX state; it stays null until then, and julia_aufruf
   * returns early in that case.
   */
  Komplex c;

  private final static int FIRST_POINT = 50;
  /**
   * L-system word: w[i] is the direction letter (r, u, l, d) of the edge from poly_punkt[i] to
   * poly_punkt[i+1].
   */
  private char[] w = new char[MAX_POINTS];
  /**
   * Current edge length of the L-system curve in pixels.
   */
  private int delta;
  /**
   * regel holds four blocks of regellaenge letters, the replacement for an edge going r, u, l and
   * d in that order; the default r block "rurddrur" has four net steps to the right.
   */
  private int regellaenge = 8;
  private char[] regel = {
    'r', 'u', 'r', 'd', 'd', 'r', 'u', 'r',
    'u', 'l', 'u', 'r', 'r', 'u', 'l', 'u',  
    'l', 'd', 'l', 'u', 'u', 'l', 'd', 'l',
    'd', 'r', 'd', 'l', 'l', 'd', 'r', 'd'
  };

  private boolean farbig = false;

  private Color []farbe = new Color[MAX_COL];

  /**
   * Central state: the handlers of callback and of the mouse switch on it, and each figure's entry
   * method checks it to decide between starting over and iterating.
   */
  private int flag = NOTHING;
  /**
   * Screen pixels per logical pixel; set_pixel multiplies by it and normier divides by it.
   */
  private int faktor = FAKTOR_INIT;

  private int s_index;
  private int vor, nach;

  /**
   * Zoom rectangle in logical pixels; while dragging, delta may be negative, and mouseReleased
   * turns it into a top-left origin with a positive extent.
   */
  private Point fenster_ursprung = new Point();
  private Point fenster_delta    = new Point(2, 2);

  private int xmin, xmax, ymin, ymax;

  private final static byte	EMPTY	= 0x00,
				LEFT	= 0x01,
				RIGHT	= 0x02,
				BOTTOM	= 0x04,
				TOP	= 0x08;

  /**
   * mom is the current mouse point in logical pixels, set by maus before dispatch; mousePressed
   * copies it into alt.
   */
  private Point mom, alt;

  /**
   * Capacity of every point and letter array; the Koch, tree and L-system steps check their next
   * size against it before growing.
   */
  private final static int MAX_POINTS = 40000;

  /**
   * Closed polygon: set_polygon also joins the last point to the first.
   */
  private int poly_point_cnt;
  private Point []poly_punkt = new Point[MAX_POINTS];

  Cursor normal_cursor = new Cursor(Cursor.DEFAULT_CURSOR);
  Cursor wait_cursor   = new Cursor(Cursor.WAIT_CURSOR);

  /** set_targets
   %
   %  Setzen der Widgets (Zeichenfl&auml;che etc)
   %
  */
  public void setTargets(MalFeld        malFeld, 
			 Regler         iterRegler, 
			 Schalter       farbigSchalter, 
			 Ausgabe        msgAusgabe)
  {
    // Only stores the widgets; initialize reads the graphics contexts from malFeld, so this call
    // must come first.
    this.malFeld          = malFeld;
    this.iterRegler       = iterRegler;
    this.farbigSchalter   = farbigSchalter;
    this.msgAusgabe       = msgAusgabe;
  }

  /** initialize
   %
   %  Zeichenfl&auml;che und Regenbogen initialisieren
   %
  */
  private void initialize()
  {
    // i indexes the next free palette slot; each loop adds 6 colors (0, 51, ..., 255).
    int r, g, b, grau, i = 0;

    // Drawing before CB_INIT would use null graphics, since these are only fetched here.
    gBuffer = malFeld.getGBuffer();
    gScreen = malFeld.getGScreen();

    /* setup color pattern */

    for (r=0; r < 256; r+=51)
      farbe[i++] = new Color(r,0,0);
    // The ramps run black→red→yellow→green→cyan→blue→magenta→white and then white→black in gray,
    // so farbe[0] is black.
    for (g=0; g < 256; g+=51)
      farbe[i++] = new Color(255,g,0);
    for (r=255; r >= 0; r-=51)
      farbe[i++] = new Color(r,255,0);
    for (b=0; b < 256; b+=51)
      farbe[i++] = new Color(0,255,b);
    for (g=255; g >= 0; g-=51)
      farbe[i++] = new Color(0,g,255);
    for (r=0; r < 256; r+=51)
      farbe[i++] = new Color(r,0,255);
    for (g=0; g < 256; g+=51)
      farbe[i++] = new Color(255,g,255);
    for (grau=255; grau >= 0; grau-=51)
      farbe[i++] = new Color(grau, grau, grau);
    // i always restarts at 0, so a second CB_INIT rebuilds the same 48 colors without running past
    // the array.
    NUM_COL = i;
  }

  /** callback	
   %
   %  Hier werden die von der GUI erzeugten Events abgearbeitet.
   %
  */
  public void callback(int id, Object arg, Object str)
  {
      	// arg and str are cast per case, so each id expects its own argument types; an unknown id
      	// only produces a message.
      	switch (id)
        {
        case CB_QUIT:
	  System.exit(0);
          break;
        case CB_INIT:
          initialize();
	  break;
        case CB_CLEAR:
          clear();
	  break;
        case CB_MAUS:
          maus((MalFeld) arg, (Maus) str);
	  break;
        case CB_KOCH:
          koch_aufruf();
	  break;
        case CB_BAUM:
          baum_aufruf();
	  break;
        case CB_LSYS:
          lsystem();
	  break;
        case CB_LSYS_EINGABE:
          translate_rule((String) str);
	  break;
        // fall 2 draws odd escape counts as bands; mands_aufruf may still turn it into 4 when
        // color is on.
        case CB_MANDS_MOD:
          fall = 2;
          mands_aufruf();
          break;
        // Resetting flag and falling through makes mands_aufruf take its default-window branch
        // instead of zooming or redrawing the same view.
        case CB_MANDS_NEW:
          flag = NOTHING; /* no break */
        case CB_MANDS:
          fall = 1;
          mands_aufruf();
	  break;
        // The rectangle can be armed only over a Mandelbrot image, a finished rectangle or picking
        // mode; the next press then starts it.
        case CB_FENSTER:
          if (flag == MANDS || flag == FENSTER_FINAL || flag == KOMPLEX) 
            flag = FENSTER_SAMMEL;
          break;
        // Julia drawing needs a parameter picked in KOMPLEX state or an existing Julia view;
        // otherwise the event is ignored.
        case CB_JULIA_RUECK:
          if (flag == KOMPLEX || flag == JULIA) julia_aufruf(JULIA_RUECK);
          break;
        case CB_JULIA_RAND:
          if (flag == KOMPLEX || flag == JULIA) julia_aufruf(JULIA_RAND);
          break;
        case CB_JULIA_VOLL:
          if (flag == KOMPLEX || flag == JULIA) julia_aufruf(JULIA_VOLL);
          break;
        // A finished rectangle is still on screen; drawing it once more in XOR erases it before
        // switching to picking.
        case CB_KOMPLEX:
          if (flag == FENSTER_FINAL) 
            {
              flag = KOMPLEX;
              set_window(fenster_ursprung, fenster_delta);
            } /* no break */
          // After the first branch, flag is KOMPLEX, so this test only matters when a plain
          // Mandelbrot view was shown.
          if (flag == MANDS) flag = KOMPLEX;
          break;
        case CB_FARBIG:
          // str must be a Boolean here and an Integer for CB_ITER, or the cast throws
          // ClassCastException.
          farbig = ((Boolean) str).booleanValue();
          break;
        case CB_ITER:
          max_iter = ((Integer) str).intValue();
          break;
        default:
          msgAusgabe.meldung("Error! Wrong ID: "+id);
	  break;
      }
  }

  /** maus
   %
   %  Verteiler der MouseEvents
   %
  */
  public void maus(MalFeld feld, Maus event)
    {

      // mom is set before dispatch because every handler reads it; normier divides by faktor, so
      // with faktor 1 the coordinates pass unchanged.
      mom = normier(point(event.loc.x, event.loc.y));
	
      // Only these four event type codes are handled; other types are dropped.
      switch (event.typ)
	{
	case 4:  /* gedrueckt */
          mousePressed(event);
          break;
	case 7:  /* bewegt */
          mouseMoved(event);
          break;
	case 5:  /* losgelassen */
          mouseReleased(event);
          break;
	case 6:  /* gezogen */
          mouseDragged(event);
          break;
	} 	
    }    

  /** mousePressed
   %
   %  Verarbeitung der Druck-Ereignisse-LowerLevel
   %
  */
  private void mousePressed(Maus event)
    {
      switch (flag)
	{
	// A press restarts the rectangle at the mouse with zero extent; the first XOR erase in
	// mouseDragged then hits one point four times, which leaves the screen as it was.
	case FENSTER_FINAL:
	case FENSTER_SAMMEL:
	  fenster_ursprung.x = mom.x;
	  fenster_ursprung.y = mom.y;
	  fenster_delta.x    = 0;
	  fenster_delta.y    = 0;
	  flag = FENSTER_MOTION;
	  break;
	case BAUM:
	case KOCH:
	case JULIA:
	case MANDS:
	case LSYS:
	case NOTHING:
          break;
        // Each press replaces c, the parameter later Julia drawings use.
        case KOMPLEX:
          c = new Komplex(mom, start, schritt);
	  msgAusgabe.meldung("Punkt (Re, Im): ("
			      +c.re+", "
			      +c.im+")");
	  break;
	default:
	  msgAusgabe.meldung("Unknown flag "+flag+" in mousePressed");
	  break;
	}
      malFeld.showBuffer();
      // Remembers the press position.
      alt = mom;
    }

  /** mouseMoved
   %
   %  Verarbeitung der Bewegungs-Ereignisse-LowerLevel
   %
  */
  private void mouseMoved(Maus event)
    {
      switch (flag)
	{
	case BAUM:
	case KOCH:
	  break;
        } 
    }

  /** mouseReleased
   %
   %  Verarbeitung der Los-laß-Ereignisse-LowerLevel
   %
  */
  public void mouseReleased(Maus event)
    {
      switch (flag)
	{
	case FENSTER_MOTION:
	  // The dragged frame is erased and drawn again below once normalised, so that the later XOR
	  // erase draws exactly the same lines.
	  set_window(fenster_ursprung, fenster_delta);
	  // A zero extent becomes 1, so the rectangle is never empty and the zoom factor
	  // fenster_delta.x / WIDTH in mands_aufruf never becomes 0.
	  if (fenster_delta.x == 0) fenster_delta.x = 1;
	  if (fenster_delta.y == 0) fenster_delta.y = 1;
	  // A drag to the left or up moves the origin to the top-left corner: origin x 300 with delta
	  // -100 becomes origin 200 with delta 100.
	  if (fenster_delta.x < 0) 
	    {
	      fenster_ursprung.x += fenster_delta.x;
	      fenster_delta.x     = -fenster_delta.x;
	    }
	  if (fenster_delta.y < 0) 
	    {
	      fenster_ursprung.y += fenster_delta.y;
	      fenster_delta.y     = -fenster_delta.y;
	    }
	  set_window(fenster_ursprung, fenster_delta);
	  // The normalised rectangle stays visible; CB_MANDS zooms into it, and CB_KOMPLEX erases it.
	  flag = FENSTER_FINAL;
	  break;
	default:
	  break;
	} 	
    }    

  /** mouseDragged
   %
   %  Verarbeitung der Zieh-Ereignisse-LowerLevel
   %
  */
  public void mouseDragged(Maus event)
    {
      switch (flag)
	{
        // While dragging in picking mode the value under the mouse is shown as start + mom *
        // schritt per axis.
        case KOMPLEX:
          c = new Komplex(mom, start, schritt);
	  msgAusgabe.meldung("Punkt (Re, Im): ("
           +(start.re + mom.x * schritt)+", "
	   +(start.im + mom.y * schritt)+")");
	  break;
	case FENSTER_MOTION:
	  // XOR-drawing the old rectangle again erases it; only then are the new extents computed and
	  // drawn.
	  set_window(fenster_ursprung, fenster_delta);
	  // Only the mouse x sets the size; the height follows through ratio, so origin x 100 and
	  // mouse x 220 give delta (120, 100), and the int cast truncates toward zero.
	  fenster_delta.x = (mom.x - fenster_ursprung.x);
	  fenster_delta.y = (int) (fenster_delta.x / ratio);
	  set_window(fenster_ursprung, fenster_delta);
          // Preview of the complex range the rectangle would zoom to; start and schritt stay
          // untouched until mands_aufruf.
          neustart.re = start.re + schritt*fenster_ursprung.x;
          neustart.im = start.im + schritt*fenster_ursprung.y;
          stop.re     = neustart.re + schritt*fenster_delta.x;
          stop.im     = neustart.im + schritt*fenster_delta.y;
          msgAusgabe.meldung(""+neustart.re+" <= Real <= "+stop.re);
          msgAusgabe.meldung(""+neustart.im+" <= Imag <= "+stop.im);
	  break;
	default:
	  break;
	}
    }    

  /** clear_screen
   %
   %  Zeichenfl&auml;che r&uuml;cksetzen
   %
  */
  public void clear_screen()
    {
      // Clears a 1000×1000 area, which covers the 600×500 field at faktor 1; pixel_map is left
      // alone and needs clear_map.
      gBuffer.clearRect(0, 0, 1000, 1000);
      malFeld.showBuffer();
    }
  
  /** set_pixel
   %
   %  Punkt zeichnen
   %
  */
  private void set_pixel(Point p)
    {
      // The map is updated from the color gBuffer has now, so callers must set the color before
      // calling.
      set_pixel_in_map(p);
      // A zero-length drawLine sets exactly one pixel; for a larger faktor a filled circle of
      // diameter faktor stands for the logical pixel.
      if (faktor == 1)
        gBuffer.drawLine(p.x*faktor, p.y*faktor, p.x*faktor, p.y*faktor);
      else
        gBuffer.fillArc(p.x*faktor, p.y*faktor, faktor, faktor, 0, 360);
    }

  private void set_col_pixel(Point p, Color c)
    {
      // The color is restored afterwards, so palette colors do not carry over into later black
      // drawing; the map update follows setColor, so colored pixels count as set.
      Color saved = gBuffer.getColor();
      gBuffer.setColor(c);
      set_pixel_in_map(p);
      if (faktor == 1)
        gBuffer.drawLine(p.x*faktor, p.y*faktor, p.x*faktor, p.y*faktor);
      else
        gBuffer.fillArc(p.x*faktor, p.y*faktor, faktor, faktor, 0, 360);
      gBuffer.setColor(saved);
    }

  /** del_pixel 
   %
   %  Punkt loeschen
   %
  */
  private void del_pixel(Point p)
    {
      // Drawing in the field color makes set_pixel_in_map record false, which is how a pixel is
      // cleared in both buffer and map.
      Color saved = gBuffer.getColor();
      gBuffer.setColor(malFeld.getFeldFarbe());
      set_pixel(p);
      gBuffer.setColor(saved);
    }

  /** set_xor_pixel --- benutzt bei "set_dash"
   %
   %  Punkt XOR zeichnen
   %
  */
  private void set_xor_pixel(Point p)
    {
      // Draws on gScreen and skips pixel_map; it relies on set_dash having switched gScreen to XOR
      // mode.
      if (faktor == 1)
        gScreen.drawLine(p.x*faktor, p.y*faktor, p.x*faktor, p.y*faktor);
      else
        gScreen.fillArc(p.x*faktor, p.y*faktor, faktor, faktor, 0, 360);
    }

  /** set_line
   %  
   %  Linie zeichnen
   %  
  */
  private void set_line(Point v1, Point v2)
    {
	// Lines go through Bresenham so that each point passes set_pixel and is entered in pixel_map.
	bresenham_linie(v1, v2);
    }

  /** del_line
   % 
   %  Linie L&ouml;schen
   %
  */
  void del_line(Point pos, Point end)
    {
      // Erasing a line means drawing it in the field color, which also clears its map entries.
      Color saved = gBuffer.getColor();
      gBuffer.setColor(malFeld.getFeldFarbe());
      set_line(pos, end);
      gBuffer.setColor(saved);
    }

  /** set_dash
   %  
   %  Strichelnde Linie (set_xor_pixel!) 
   % 
  */
  void set_dash(Point v1, Point v2)
    {
      // XOR with the field color means the same dash drawn twice restores the original pixels;
      // paint mode is restored so later gScreen drawing is normal.
      gScreen.setXORMode(malFeld.getFeldFarbe());
      bresenham_strichel(v1, v2);
      gScreen.setPaintMode();
    }

  /** set_window
   %  Fenster mit XOR_Line
   %  Beispiel:
   %  Differenzen ergeben sich aus Pixelkoordinaten:
   %
   %	(xmin, ymin) --- | --- (xmax, ymin)
   %                   |
   %	   ---------------------
   %                   |
   %	(xmin, ymax) --- | --- (xmax, ymax)
   %
   %  abs (xmax - xmin + 1)   = (xmin, ymin, width, height)
   %  abs (ymax - ymin + 1)
  
  */

  void set_window(Point point, Point delta)
    {
      // Because the outline is XOR, callers erase it by calling again with the exact same point
      // and delta, which is why the mouse handlers redraw before changing fenster_delta.
      set_dash(
	        point(point.x,           point.y), 
                point(point.x+delta.x,   point.y));

      set_dash(
                point(point.x+delta.x,   point.y), 
                point(point.x+delta.x, point.y+delta.y));

      set_dash(
		point(point.x,           point.y),
                point(point.x,         point.y+delta.y));

      set_dash(
		point(point.x,         point.y+delta.y),
                point(point.x+delta.x, point.y+delta.y));
    }

  /** Bresenham_Linie
    %
    %
    % Wird zum zeichnen von Linien benutzt.
  */

  private void bresenham_linie(Point start, Point stop) 
   {	
     // Integer-only line stepping; a line from a point to itself draws just that point.
     Point pos;
     int dx, dy, dxp, dyp, dx0, dy0;
     
     pos = new Point(start);
     
     dx0 = start.x;
     dy0 = start.y;
     
     dx  = stop.x - dx0;
     dy  = stop.y - dy0;
     
     
     // A zero difference gives step -1, but then eps never becomes positive, so that coordinate
     // never changes.
     if (dx > 0)
       dxp = 1;
     else
       dxp = -1;   
     
     if (dy > 0)
       dyp = 1;
     else
       dyp = -1;
     
     /* Fall 1: Linie verl&auml;uft mehr in X-Richtung */
     if (Math.abs(dy) < Math.abs(dx)) 
      {
	int eps, incrE, incrNE;
	boolean running;
	
	// eps starts at -|dx|, grows by 2|dy| each step and, once positive, moves one minor step and
	// drops by 2|dx|; in the example it runs -4, 0, 4→-4, 0, 4→-4.
	eps = - Math.abs(dx);
	incrE = 2 * Math.abs(dy);
	incrNE = 2 * (eps);
	
	running = true;

	while(running)
	 {
	   // The loop stops on reaching the end coordinate without drawing it; the end point is drawn
	   // after the loops, so both ends are always included.
	   if (pos.x == stop.x)
	     running = false;
	   else
	    {
	      set_pixel(pos);
	      pos.x += dxp;
	      eps += incrE;
	      if (eps > 0)
	       {
		 pos.y += dyp;
		 eps += incrNE;
	       }
	    }
	 }
      }
     /* Fall 2: Linie verl&auml;uft mehr in Y-Richtung */
     else 
      {
	int eps, incrE, incrNE;
	
	boolean running = true;


	// Same scheme with x and y swapped for lines that are steep or diagonal.
	eps = - Math.abs(dy);
	incrE = 2 * Math.abs(dx);
	incrNE = 2 * (eps);

	while(running)
	 {
	   if (pos.y == stop.y)
	     running = false;
	    else 
	     {
	       set_pixel(pos);
	       pos.y += dyp;
	       eps += incrE;
	       if (eps > 0)
		{
		  pos.x += dxp;
		  eps += incrNE;
		}
	     }
	 }
      }
     // Draws the end point that both loops leave out.
     set_pixel(stop);
   }
      
  /** bresenham_strichel --- benutzt bei "set_dash"
   %
   %  Alternierende strichelnde Linie mit "Bresenham-Linie"
   %
  */
  private void bresenham_strichel(Point start, Point stop) 
  {	
    Point pos;
    int dx, dy, dxp, dyp, dx0, dy0, count;
    
    pos = new Point(start);
    
    dx0 = start.x;
    dy0 = start.y;
    
    dx  = stop.x - dx0;
    dy  = stop.y - dy0;
    // count numbers the pixels along the line to form the dash pattern.
    count = 0;
    
    if (dx > 0)
      dxp = 1;
    else
      dxp = -1;   
    
    if (dy > 0)
      dyp = 1;
    else
      dyp = -1;

    /* Fall 1: Linie verl&auml;uft mehr in X-Richtung */
    if (Math.abs(dy) < Math.abs(dx)) 
      {
	int eps, incrE, incrNE;
	boolean running;
	
	eps = - Math.abs(dx);
	incrE = 2 * Math.abs(dy);
	incrNE = 2 * (eps);
	
	running = true;

	while(running)
	  {
	    if (pos.x == stop.x)
	      running = false;
	    else
	      {
		// count / 3 % 2 draws pixels 0–2, skips 3–5, and so on, giving dashes and gaps of three
		// pixels each.
		if (((count++)/3 % 2) == 0)
		  set_xor_pixel(pos);
		pos.x += dxp;
		eps += incrE;
		if (eps > 0)
		  {
		    pos.y += dyp;
		    eps += incrNE;
		  }
	      }
	  }
      }
    /* Fall 2: Linie verl&auml;uft mehr in Y-Richtung */
    else 
      {
	int eps, incrE, incrNE;
	
	boolean running = true;


	eps = - Math.abs(dy);
	incrE = 2 * Math.abs(dx);
	incrNE = 2 * (eps);

	while(running)
	  {
	    if (pos.y == stop.y)
	      running = false;
	    else 
	      {
		if (((count++)/3 % 2) == 0)
		  set_xor_pixel(pos);
		pos.y += dyp;
		eps += incrE;
		if (eps > 0)
		  {
		    pos.x += dxp;
		    eps += incrNE;
		  }
	      }
	  }
      }
    // The end point continues the same dash pattern.
    if (((count++)/3 % 2) == 0)
      set_xor_pixel(stop);
  }

  /** set_polygon
   %
   %  Objekt zeichnen
   %
  */
  private void set_polygon()
    {
      malFeld.setCursor(wait_cursor);
      // (i+1) % poly_point_cnt closes the polygon; with a count of 0 nothing is drawn.
      for (int i=0; i < poly_point_cnt; ++i)
        set_line(poly_punkt[i], poly_punkt[(i+1) % poly_point_cnt]);
      malFeld.setCursor(normal_cursor);
    }

  /** clear_objects
   %
   %  Erzeugte(e) Objekte sind gel&ouml;scht
   %
  */
  private void clear_objects()
    {
      // Only the count is reset; old array entries are overwritten by the next figure.
      poly_point_cnt = 0;
    }

  /** reset_widgets
   %
   %  Initialisieren der Widgets
   %
  */
  private void reset_widgets()
  {
    for (int i = 0; i < 7; i++) msgAusgabe.meldung("");
    // With flag NOTHING, the next figure command starts from its initial shape; the window extent
    // returns to the full field.
    flag = NOTHING;
    faktor = FAKTOR_INIT;
    max_iter = ITER_INIT;
    // Keeps the slider in step with max_iter.
    iterRegler.setValue(max_iter);
    fenster_ursprung.x = 0;
    fenster_ursprung.y = 0;
    fenster_delta.x    = WIDTH;
    fenster_delta.y    = HEIGHT;
  }

  /** Clear
   %
   %  Zeichenfl&auml;che und Map sind gel&ouml;scht.
   %
   */
  private void clear()
    {
      // Screen, map, polygon and state are reset in turn.
      clear_screen();
      clear_map();
      clear_objects();
      reset_widgets();
    }

  /** normier
   %
   %  Normieren des Punktes p auf Pixelkoordinaten
   %  abh&auml;ngig von aktuellem Faktor = 1, 2, ....
   %
  */	
  private Point normier(Point p)
    {
      Point out = new Point();
      // Integer division truncates: with faktor 2 the mouse point (301, 99) becomes (150, 49).
      out.x = p.x / faktor;
      out.y = p.y / faktor;
      return out;
    }

  /** set_pixel_in_map
   %
   %  Pixel-Map anhand der aktuellen gBuffer-Farbe setzen
   %
  */
  private void set_pixel_in_map(Point p)
    {
      // Points outside the field are drawn but not recorded, which keeps the array indices valid.
      if (!range_ok(p)) return;
      if (gBuffer.getColor().equals(malFeld.getFeldFarbe()))
        pixel_map[p.x][p.y] = false;
      else
        pixel_map[p.x][p.y] = true;
    }

  /** get_pixel
   %
   /  Lesen des Pixels (Map-basiert)
   %
  */
  private boolean get_pixel(Point p)
    {
      // No range check; the caller must pass a point inside the map.
      return pixel_map[p.x][p.y];
    }

  /** clear_map
   %
   %  l&ouml;scht Map
   %
  */
  private void clear_map()
  {
    malFeld.setCursor(wait_cursor);
    // Clears the whole map regardless of faktor.
    for (int x = 0; x < WIDTH; x++)
      for (int y = 0; y < HEIGHT; y++)
        pixel_map[x][y] = false;
    malFeld.setCursor(normal_cursor);
  }

  /** show_map
   %
   %  Zeige Map
   %
  */
  private void show_map()
  {
    malFeld.setCursor(wait_cursor);
    // Only the part visible at the current faktor is redrawn, in the current gBuffer color.
    for (int x = 0; x < WIDTH/faktor; x++)
      for (int y = 0; y < HEIGHT/faktor; y++)
        if (pixel_map[x][y]) set_pixel(point(x, y));
    malFeld.setCursor(normal_cursor);
    malFeld.showBuffer();
  }

  /** range_ok
   %
   %   Pr&uuml;fen, ob Punkt im Zeichenbereich
   %
   */
  private boolean range_ok(Point p)
    {
      // The test uses scaled coordinates: at faktor 1, x may go up to 599 and y up to 499.
      if (p.x >= 0 && p.y >= 0 && p.x*faktor < WIDTH && p.y*faktor < HEIGHT)
	return true;
      else
	return false;
    }

  /** Point
   %
   % Umsetzen von (x, y) in einen ganzzahligen Vektor
   %
  */
  private Point point(int x,int y)
    {
      return new Point(x, y);
    }

  /** koch_aufruf
   %
   %  1. Aufruf  ...    Gleichseitiges Dreieck, Witdth/2
   %  sp&auml;tere Aufrufe    N&auml;chste Iteration
   %
   %  Interface zu "koch_stern"
   %
  */
  public void koch_aufruf()
    {
      // The first call, or any call after another figure, starts from a triangle; later calls
      // refine the current outline.
      if (flag != KOCH)
	{
	  clear_screen();
	  clear_map();
	  clear_objects();
	  flag = KOCH;

	  // y_mitte = 600·√12/8 ≈ 259.8, the height of an equilateral triangle with side 300, and
	  // vertical centering uses 600, giving the corners (150,170), (450,170) and (300,429).
	  double länge = 300;
	  double x_mitte = länge / 2;
	  double y_mitte = WIDTH * Math.sqrt(12) / 8;
	  double höhe  = WIDTH;

	  poly_punkt[0] = new Point((int) (.5*(WIDTH-länge)),
				    (int) (.5*(höhe-y_mitte)));
	  poly_punkt[1] = new Point((int) (.5*(WIDTH+länge)),
				    (int) (.5*(höhe-y_mitte)));
	  poly_punkt[2] = new Point((int) (.5*(WIDTH)),
				    (int) (.5*(höhe+y_mitte)));
	  
	  poly_point_cnt = 3;

	  set_polygon();
	}
      else if (poly_point_cnt < MAX_POINTS/4)
	{
	  // The new outline replaces the old one entirely, so both screen and map are cleared first.
	  clear_map();
	  clear_screen();
	  poly_point_cnt = koch_stern(poly_punkt, poly_point_cnt);
	  set_polygon();         
	}
      else
	{
	  msgAusgabe.meldung("Maximale Anzahl Polygonpunkte erreicht");
	}
      malFeld.showBuffer();
      msgAusgabe.meldung("Anzahl der Polygonpunkte: "+poly_point_cnt);
    }


  /** koch_stern
   %
   %  Neue Iteration
   %
  */

  private int koch_stern(Point []koord, int punkt_cnt)
    {
      double	alt_x, alt_y, nach_x, nach_y,	/* koordinaten am Anfang und Ende der 1/3-Strecke */
	        weiter_x, weiter_y,	/* koordinaten des n&auml;chsten punktes an der 1/3 stelle	 */
	        spitze_x, spitze_y;	/* Koordinaten der Triangle-Spitze */

      // A fresh array each call; the result is copied back into koord at the end.
      Point []koord_neu = new Point[MAX_POINTS];
      int k;
      int out;

      malFeld.setCursor(wait_cursor);

      out = 0;

      // Runs over poly_point_cnt, which koch_aufruf also passes as punkt_cnt; each edge becomes
      // four points: its start, the one-third point, the peak and the two-thirds point.
      for (k=0; k < poly_point_cnt; ++k)
	{
	  alt_x = koord[k].x;
	  alt_y = koord[k].y;
	  nach_x = koord[(k+1) % poly_point_cnt].x;
	  nach_y = koord[(k+1) % poly_point_cnt].y;

	  // For the edge (0,0)–(300,0): weiter = (100,0) and nach becomes (200,0).
	  weiter_x = ((nach_x - alt_x) / 3) + alt_x;
	  weiter_y = ((nach_y - alt_y) / 3) + alt_y;
		
	  nach_x   = nach_x - ((nach_x - alt_x) / 3);
	  nach_y   = nach_y - ((nach_y - alt_y) / 3);
	    
	  // The peak is the midpoint of the middle third plus its perpendicular scaled by sin_60; in
	  // the example (150, -86), with truncation toward zero.
	  spitze_x = ((int) (weiter_x+((nach_x-weiter_x)*.5)-
			     ((nach_y-weiter_y)* sin_60)));
	  spitze_y = ((int) (weiter_y+((nach_y-weiter_y)*.5)+
			     ((nach_x-weiter_x)* sin_60)));

	  koord_neu[out+1] = new Point();
	  koord_neu[out+2] = new Point();
	  koord_neu[out+3] = new Point();

	  // The old vertex object is reused, while the other three points are new.
	  koord_neu[out]   = koord[k];

	  koord_neu[out+1].x = (int) weiter_x;
	  koord_neu[out+1].y = (int) weiter_y;

	  koord_neu[out+2].x = (int) spitze_x;
	  koord_neu[out+2].y = (int) spitze_y;
	  
	  koord_neu[out+3].x = (int) nach_x;
	  koord_neu[out+3].y = (int) nach_y;

          out += 4;         
	}
      // Returns 4 × the old count; the closing edge of the next outline starts from koord_neu[0]
      // again.
      for (k=0; k<out; ++k)
	koord[k] = koord_neu[k];

      malFeld.setCursor(normal_cursor);
      
      return(out);
    }

 /**
   %
   %  baum_aufruf:
   %
   %  
   %  interface zu "baum"
   %  erster Aufruf:
   %  wir gehen von einem Stamm aus
   %  sp&auml;tere Aufrufe
   %  berechnen die n&auml;chste Iterationsstufe
   %
   %  
  */

  public void baum_aufruf()
  {
    // The first call sets the trunk (282,475)–(342,475), 60 pixels long, as the only branch;
    // ansatz holds copies, so later changes to polygon points do not move it.
    if (flag != BAUM)
      {
	clear_screen();
	clear_map();
	clear_objects();
	flag = BAUM;

	poly_punkt[0] = new Point(282, 475);
	poly_punkt[1] = new Point(342, 475);

	poly_point_cnt = 2;

	ansatz[0]   = new Point(poly_punkt[0]);
	ansatz[1]   = new Point(poly_punkt[1]);
	anzahl      = 2;
        
	set_polygon();
      }
    else if (2* poly_point_cnt + 1 <  MAX_POINTS)
      {
	baum();
      }
    else
      {
	msgAusgabe.meldung("Maximale Anzahl Polygonpunkte erreicht!");
      }
    malFeld.showBuffer();
    msgAusgabe.meldung("Anzahl Polygonpunkte: "+poly_point_cnt);
  }

  /**
   %
   %  baum:
   %  suche den n&auml;chsten anzusetzenden ast 
   %  nimm die alte Menge von anzusetzenden &auml;sten und l&ouml;sche
   %  f&uuml;r jeden alten ast seinen untersatz und ersetze es gegen drei 
   %  neue &auml;ste.
   %  L&ouml;sche dazu erst den alten ast.
   %
   %
  */
  public void baum()
    {

      Point [] tmp = new Point[3];
      Point [] out_ansatz = new Point[MAX_POINTS];
      Point [] neu = new Point[MAX_POINTS];

      DoublePoint [] koord = new DoublePoint [3];

      int k, out_anzahl, out_punktcnt, j;

      malFeld.setCursor(wait_cursor);

      tmp[0]    = new Point();
      tmp[1]    = new Point();
      tmp[2]    = new Point();

      koord[0]   =  new DoublePoint();
      koord[1]   =  new DoublePoint();
      koord[2]   =  new DoublePoint();

      // Shape of the new branch in units of the old branch length: 2 up at its start, 7/3 up and
      // 2/3 along for the tip, 2 up at its end.
      koord[0].x = 0.0;
      koord[0].y = 2.0;

      koord[1].x = 2/3.0;
      koord[1].y = 7/3.0;

      koord[2].x =  1;
      koord[2].y =  2;

      out_anzahl = out_punktcnt = 0;

      for(k=0;k<anzahl;k += 2)
	{
	  Point alt    = new Point(ansatz[k]);
	  Point nach   = new Point(ansatz[k+1]);

	  double normal_x, normal_y, laenge;

	  // (normal_x, normal_y) is the segment direction turned by 90°, scaled to length 1 on the
	  // next lines.
	  normal_x = (alt.y - nach.y);
	  normal_y = (nach.x - alt.x);

	  laenge = (Math.sqrt(normal_x * normal_x + normal_y *normal_y));

	  normal_x = normal_x / laenge;
	  normal_y = normal_y / laenge;

	  for (j=0; j<3;++j)
	    {
	      // For the trunk, L = 60 and the unit normal is (0, 1), so a = (282,355), b = (322,335)
	      // and c = (342,355).
	      tmp[j].x =alt.x + 
		(int) (laenge * koord[j].x * normal_y  - laenge * koord[j].y * normal_x);

	      tmp[j].y =alt.y - 
		(int) (laenge * koord[j].y * normal_y + laenge * koord[j].x * normal_x);
	    }

	  Point a = tmp[0];
	  Point b = tmp[1];
	  Point c = tmp[2];

	  // On later steps the old branch segment is erased, since the four-line path replaces it; on
	  // the first step the trunk stays as the base.
	  if (anzahl > 2)
	    del_line(alt, nach);

	  set_line(alt, a);
	  set_line(a, b);
	  set_line(b, c);
	  set_line(c, nach);

	  // Each branch gives two new branches, (a,b) and (b,c), stored as pairs, so pair k's output
	  // starts at index 2k.
	  out_ansatz[out_anzahl]  = new Point(a);
	  out_ansatz[out_anzahl+1]= new Point(b);
	    
	  out_ansatz[out_anzahl+2]  = new Point(b);
	  out_ansatz[out_anzahl+3]  = new Point(c);
	    
	  out_anzahl += 4;
	    
	}
	/* 
	 * kopiere die neuen Ansatz&auml;ste hinein
	 * unterteile dabei den alten poly 
	 */

      int i = 0;
      // Splices a, b and c into the polygon after each branch start: the trunk polygon [alt, nach]
      // becomes [alt, a, b, c, nach].
      k = 0;
      out_punktcnt = 0;

      for(k=0;k<anzahl;k += 2)
	{

	  // Each ansatz start must appear in poly_punkt, with equal coordinates, at or after i and in
	  // the same order as in ansatz.
	  while(poly_punkt[i].x != ansatz[k].x || 
		poly_punkt[i].y != ansatz[k].y)
	    {
	      neu[out_punktcnt++] = poly_punkt[i++];
	    }	

	  neu[out_punktcnt] = ansatz[k];

	  neu[out_punktcnt+1]   = out_ansatz[2*k];
	  neu[out_punktcnt+2]   = out_ansatz[(2*k)+1];
	  neu[out_punktcnt+3]   = out_ansatz[(2*k)+3];
	  // This slot is overwritten by the next copied polygon point, the same branch end, since
	  // out_punktcnt only advances by 4 and i skips the matched start.
	  neu[out_punktcnt+4]   = ansatz[k+1];

	  out_punktcnt          += 4;
	  i++;
	}

      // Copies the polygon points that follow the last branch.
      while (i < poly_point_cnt)
        neu[out_punktcnt++] = poly_punkt[i++];

      /* neuen Ansatz &uuml;bernehmen */

      for (k=0;k<out_anzahl;k++)
	ansatz[k] = out_ansatz[k];

      anzahl = out_anzahl;

      for (k=0;k<out_punktcnt;k++)
	poly_punkt[k] = neu[k];

      poly_point_cnt = out_punktcnt;

      malFeld.setCursor(normal_cursor);
	
    }
  
  public void mands_aufruf()
    {
      malFeld.setCursor(wait_cursor);
      // With a Mandelbrot view already shown, the same window is redrawn, e.g. after a change to
      // the iteration count or color.
      if (flag == MANDS)
        {
        } 
      else if (flag == FENSTER_FINAL)
        {
          // Zooms into the rectangle: its origin becomes start, and schritt shrinks by width/600,
          // so a 120-pixel rectangle turns 0.0056 into 0.00112.
          clear_screen();
          start.re += schritt * fenster_ursprung.x;
          start.im += schritt * fenster_ursprung.y;
          schritt   = schritt * fenster_delta.x / WIDTH;
        }
      else
	{
	  // Default view: with schritt 0.0056, start.re = -0.7 - 300·0.0056 = -2.38, giving re from
	  // -2.38 to 0.98 and im from -1.4 to 1.4.
	  clear_screen();
	  clear_objects();
          start.im  = -1.4;
          schritt   = .0056;
          start.re  = -.7 + (-WIDTH/2. * schritt);
	}
      // Color turns the black/white modes 1 and 2 into their colored versions 3 and 4.
      if (farbig && fall == 1) fall = 3;
      else if (farbig && fall == 2) fall = 4;
      mandel(start, schritt, max_iter, fall);
      malFeld.showBuffer();
      msgAusgabe.meldung(""+max_iter+" Iterationen");
      stop.re     = start.re + schritt*WIDTH;
      stop.im     = start.im + schritt*HEIGHT;
      msgAusgabe.meldung(""+start.re+" <= Real <= "+stop.re);
      msgAusgabe.meldung(""+start.im+" <= Imag <= "+stop.im);
      // MANDS enables the zoom rectangle and picking mode.
      flag = MANDS;
      malFeld.setCursor(normal_cursor);
    }


  void mandel(Komplex start, double schritt, int iterations, int mode)
  {
    Point p = new Point();

    for (p.x = 0; p.x < WIDTH; ++p.x)
      {
        for (p.y = 0; p.y < HEIGHT; ++p.y)
          {
            // This local c belongs to the current pixel, not the field c used for Julia sets.
            Komplex c = new Komplex(p, start, schritt);
            Komplex z = new Komplex(0., 0.);
            int iter = 0;
            double quadrat_betrag = 0;

            // Escapes when |z|² reaches 4; the post-increment leaves iter at iterations + 1 for
            // points that never escape, and at n for an escape on step n.
            while (quadrat_betrag < 4 && iter++ < iterations)
              {
                double tmp = z.re;
                z.re = z.re*z.re - z.im*z.im + c.re;
                z.im = 2*tmp*z.im + c.im;
                quadrat_betrag = z.re*z.re + z.im*z.im;
              }

            switch (mode)
              {
                case 1:  /* Schwarz-Weiss */
                  // Bounded points are set and all others erased, so no old image shows through.
                  if (quadrat_betrag < 4) set_pixel(p);
                  else del_pixel(p);
                  break;
                case 2:  /* Schwarz-Weiss, ungerade Iterationszahl gesetzt */
                  if (quadrat_betrag < 4) set_pixel(p);
                  else if (iter%2 != 0) set_pixel(p);
                  else del_pixel(p);
                  break;
                case 3:  /* Version mit Farbe */
                  // Points that never escape get farbe[0], black; others cycle through the 48
                  // colors by escape count.
                  if (iter == iterations + 1)  set_col_pixel(p, farbe[0]);
                  else  set_col_pixel(p, farbe[iter%NUM_COL]);
                  break;
                case 4:  /* Farbe, nur ungerade Iterationszahl gesetzt */
                  if (iter == iterations + 1) set_col_pixel(p, farbe[0]);
                  else if (iter%2 != 0) set_col_pixel(p, farbe[iter%NUM_COL]);
                  else del_pixel(p);
                  break;
              }      
          }
        // Showing after each column lets the image build up from left to right.
        malFeld.showBuffer();
      }
  }

  /** julia_aufruf
    %
    %  Julia-Menge zum gew&auml;hlten Punkt c zeichnen
    %
  */

  public void julia_aufruf(int mode)
    {
      if (c == null) return;  // no point picked yet
      malFeld.setCursor(wait_cursor);
      // This local start puts the origin at the center pixel using the current scale, e.g. re
      // -1.68…1.68 and im -1.4…1.4 at 0.0056; the Mandelbrot view in the field start stays intact.
      Komplex start = new Komplex();
      start.re = -WIDTH/2.  * schritt;
      start.im = -HEIGHT/2. * schritt;
      // Only the first Julia drawing after picking clears the screen; later ones draw over the
      // current image, except the backward mode, which clears it itself.
      if (flag == KOMPLEX)
        {
          clear_screen();
          flag = JULIA;
        }
      switch (mode) 
        {
        case JULIA_VOLL:
          julia_voll(c, start, schritt, max_iter);
          msgAusgabe.meldung(""+max_iter+" Iterationen");
          break;
        case JULIA_RAND:
          julia_rand(c, start, schritt, max_iter);
          msgAusgabe.meldung(""+max_iter+" Iterationen");
          break;
        case JULIA_RUECK:
          clear_screen();
          // Plots 5000 points of the backward orbit.
          julia_rueck(c, start, schritt, 5000);
          break;
        default:
          msgAusgabe.meldung("julia_aufruf: unknown mode: "+mode);
        }
      msgAusgabe.meldung("c = "+c.re+" + "+c.im);
      stop.re     = start.re + schritt*WIDTH;
      stop.im     = start.im + schritt*HEIGHT;
      msgAusgabe.meldung(""+start.re+" <= Real <= "+stop.re);
      msgAusgabe.meldung(""+start.im+" <= Imag <= "+stop.im);
      malFeld.setCursor(normal_cursor);
      malFeld.showBuffer();
    }

  static Komplex f(Komplex z, Komplex c)
    {
      // Changes z in place and returns the same object, so the caller's z is overwritten.
      double tmp = z.re;

      z.re = z.re * z.re  - z.im * z.im + c.re;
      z.im = 2 * tmp * z.im + c.im;

      return z;
    }

  static double q_betrag(Komplex z)
    {
      return (z.re * z.re + z.im * z.im);
    }

  void julia_voll(Komplex c, Komplex start, double schritt, int grenze)
    {
      Point p = new Point();
      Point pm = new Point();

      // Only rows up to HEIGHT/2 are computed; the Julia set of z²+c is symmetric under z → -z, so
      // each result is also drawn at the pixel mirrored through the center, with pm.x covering 0
      // as p.x reaches WIDTH.
      for (p.x = 0; p.x <= WIDTH; ++p.x)
	{
	  for (p.y = 0; p.y <= HEIGHT/2; ++p.y)
          {
            Komplex z = new Komplex(p, start, schritt);
            pm.x = WIDTH - p.x; 
            pm.y = HEIGHT - p.y;
            int i = 0;
            // i is the step count used for the color; bounded points end with i = grenze + 1.
            while (q_betrag(z) < 4 && i++ < grenze)
              {
                z = f(z, c);
              }
            if (!farbig)
              {
                if (q_betrag(z) < 4)
                  {
                    set_pixel(p);
                    set_pixel(pm);
                  }
                else
                  {
                    del_pixel(p);
                    del_pixel(pm);
                  }
              }
            else
              {
                set_col_pixel(p,  farbe[i%NUM_COL]);
                set_col_pixel(pm, farbe[i%NUM_COL]);
              }
          }
	  malFeld.showBuffer();
        }
    }
  
  void julia_rand(Komplex c, Komplex start, double schritt, int grenze)
    {
      Point p = new Point();
      Point pm = new Point();

      for (p.x = 0; p.x <= WIDTH; ++p.x)
        {
          // Tracks, per column, whether the next bounded point begins an inside run.
          boolean draw = true;
	  for (p.y = 0; p.y <= HEIGHT/2; ++p.y)
          {
            pm.x = WIDTH - p.x; 
            pm.y = HEIGHT - p.y;
            Komplex z = new Komplex(p, start, schritt);
            int i = 0;
            while (q_betrag(z) < 4 && i++ < grenze)
              {
                z = f(z, c);
              }
            // Only the ends of each inside run are kept: for inside rows 100 to 140, row 100 is
            // set when the run starts, rows 101–140 are erased, and row 140 is set again at row
            // 141.
            if (q_betrag(z) < 4)
              {
                if (draw)
                  {
                    draw = false;
                    set_pixel(p);
                    set_pixel(pm);
                  }
                else
                  {
                    del_pixel(p);
                    del_pixel(pm);
                  }
              }
            else
              {
                if (!(draw))
                  {
                    draw = true;
                    set_pixel(point(p.x, p.y-1));
                    set_pixel(point(pm.x, pm.y+1));
                  }
                else
                  {
                    del_pixel(p);
                    del_pixel(pm);
                  }
              }
          }
        malFeld.showBuffer();
	}
    }

  public Komplex complex_square_root(Komplex k)
    {
      Komplex wurzel = new Komplex();
      // Principal root: re = √((|k|+re)/2), im = √((|k|-re)/2), with the sign of k.im; e.g. -4
      // gives 2i, and the zero guards catch rounding below 0.
      double betrag = Math.sqrt(k.re * k.re + k.im * k.im);
      if (betrag + k.re < 0) 
        wurzel.re = 0; 
      else 
        wurzel.re = Math.sqrt((betrag + k.re) / 2);
      if (betrag - k.re < 0) 
        wurzel.im = 0; 
      else 
        wurzel.im = Math.sqrt((betrag - k.re) / 2);
      if (k.im < 0) 
        wurzel.im = -wurzel.im;
      return wurzel;
    }
  
  /** backward_random
   %
   %  Julia-R&uuml;ckw&auml;rts nacharbeiten
   %
   */
  public Komplex backward_random(Komplex z, Komplex c)
    {
      Komplex result = new Komplex();

      // Inverts f: the preimages of z are ±√(z - c).
      result.re = z.re - c.re;
      result.im = z.im - c.im;

      result = complex_square_root(result);

      // Picks either preimage with equal chance, so the orbit spreads over the whole set.
      if (Math.random() < 0.5)
        {
          result.re = -result.re;
          result.im = -result.im;
        }
      
      return result;
    }


  void julia_rueck(Komplex c, Komplex start, double schritt, int iterations)
    {
      Komplex z = new Komplex(1, 0);

      // The first 50 steps are not plotted, so the orbit can first approach the set from its start
      // at 1.
      for (int i=0; i<50; i++)
        z = backward_random(z, c);
      for (int i=0; i<iterations; i++)
       {
	 z = backward_random(z, c);
	 set_pixel(z.getPoint(start, schritt));
	 // The buffer is shown after every 20 points.
	 if (i%20 == 0) malFeld.showBuffer();
       }
    }
  
  /** lsystem
   %
   %  Erster Aufruf: Quadrat mit dem Wort "ruld",
   %  sp&auml;tere Aufrufe: n&auml;chste Iteration mit der aktuellen Regel
   %
   */							     		
  public void lsystem()
  {
    Point p;
    clear_screen();
    // The first call, or any call after another figure or a new rule, restarts from a square of
    // side 200 centered at (300,250) with the word "ruld"; the fifth point repeats the first,
    // closing the square.
    if (flag !=LSYS)
    {
      flag = LSYS;
      for (int i = 0; i < MAX_POINTS; i++) w[i] = 0;
      w[0] = 'r';
      w[1] = 'u';
      w[2] = 'l';
      w[3] = 'd';
      p = new Point(300, 250);
      delta = 200;
      int d = delta/2;
      poly_punkt[0] = new Point(p.x - d, p.y + d);
      poly_punkt[1] = new Point(p.x + d, p.y + d);
      poly_punkt[2] = new Point(p.x + d, p.y - d);
      poly_punkt[3] = new Point(p.x - d, p.y - d);
      poly_punkt[4] = new Point(poly_punkt[0]);
      poly_point_cnt = 5;
    }
    else if (regellaenge > 0 && poly_point_cnt * regellaenge < MAX_POINTS) /* Platz für die nächste Iteration */
    {
      // For the default rule, four net steps replace one edge, so 200 becomes 2·200/8 = 50 and the
      // edge ends stay where they were; the integer division truncates.
      delta = 2 * delta / regellaenge;  /* verkleinere Schrittlänge, laenge darf 
                                           nur 1/2 der alten werden */
      lsystem_iteration(regellaenge, regel, delta);
    }
    msgAusgabe.meldung("Das Wort w: "+String.valueOf(w));
    msgAusgabe.meldung("");
    msgAusgabe.meldung("Anzahl Polygonpunkte: "+poly_point_cnt+"\n");
    // Warns once a further step would no longer fit.
    if (poly_point_cnt * regellaenge >= MAX_POINTS)
      msgAusgabe.meldung("Maximale Anzahl Polygonpunkte erreicht");
    // The last point equals the first, so the closing line drawn by set_polygon has zero length.
    set_polygon();
    malFeld.showBuffer();
  }

 /** lsystem_iteration
  %
  %  Neue Koordinaten der Iteration und Ausgabe des "w"--Wortes
  %
  */
 public void lsystem_iteration(int r_laenge, 
                               char[] regel, 
                               int ausgabe_delta)
    {
      int i, out_punktcnt = 0, richtung = 0, j;

      char []out_c = new char[MAX_POINTS];

      Point []out_punkt = new Point[MAX_POINTS];

      malFeld.setCursor(wait_cursor);

      /* richtung waehlt den Abschnitt der Regel:
	 0 == r, 1 == u, 2 == l, 3 == d
      */


      for (i=0; i < poly_point_cnt-1; ++i)
        {
          // Each old edge i writes its start point at r_laenge·i and then r_laenge stepped points;
          // the last of these is overwritten by the next edge's start.
          out_punktcnt = r_laenge*i;

          out_punkt[out_punktcnt++] = new Point(poly_punkt[i]);

          // A letter outside r/u/l/d keeps the direction of the previous edge.
          switch(w[i])
            {
            case 'l': 
              richtung = 2;
              break;
            case 'r':
              richtung = 0;
              break;
            case 'd':
              richtung = 3;
              break;
            case 'u':
              richtung = 1;
              break;
            default:
              msgAusgabe.meldung("Unknown regel >>>"+w[i]+
				  "<<< in lsystem_iteration\n");
	      break;
	    }
            
          /* gehe dieses Regel-Level AnzahlRegeln lang */

          for(j=0; j < r_laenge; ++j)  
            {
              // Each new point copies the previous one and moves it by one step in the rule's
              // direction.
              out_punkt[out_punktcnt] = new Point(out_punkt[out_punktcnt-1]);

              // out_c records the letter of the edge that ends at this new point, so w keeps
              // describing edges.
              out_c[out_punktcnt-1] = regel[(richtung*r_laenge)+j];

              switch(regel[(richtung*r_laenge)+j])
                {
                case 'l':
                  out_punkt[out_punktcnt].x -= ausgabe_delta;
                  break;
                case 'r':
                  out_punkt[out_punktcnt].x += ausgabe_delta;
                  break;
                case 'd':
                  out_punkt[out_punktcnt].y += ausgabe_delta;
                  break;
                case 'u':

                  out_punkt[out_punktcnt].y -= ausgabe_delta;
                  break;
                default:	
                  msgAusgabe.meldung("Unknown regel >>>"+
				      regel[(richtung*r_laenge)+j]+"<<<\n");
		  break;
		}
              ++out_punktcnt;
            }
	}
      // With n points and 8 letters the new count is 8·(n-1)+1, e.g. 5 → 33 for the square.
      for(i=0;i <= out_punktcnt;i++)
        {
          poly_punkt[i] = out_punkt[i];
          if (i != out_punktcnt) w[i] = out_c[i];
        }
      poly_point_cnt = out_punktcnt;
      malFeld.setCursor(wait_cursor);
    }
  
  public void translate_rule(String input)
    {
      String	right	= "r";
      String	left	= "l";
      String	down	= "d";
      String	up	= "u";
      
      // Any value other than LSYS makes the lsystem call at the end restart from the square with
      // the new rule.
      flag = LSYS_EINGABE;

      regellaenge = input.length();
      int i;
      
      // Appends the input reversed, so "rrd" becomes "rrddrr" and regellaenge 6.
      for (i=0;i < regellaenge; ++i)
	input = input.concat(String.valueOf(
                       input.charAt(regellaenge-i-1)));
      
      // The three loops below read indices 0 to regellaenge-1 only, which still hold the r block
      // because later text is only appended.
      regellaenge *= 2;
      
      // The next three loops append the r rule rotated by 90, 180 and 270 degrees, giving the u, l
      // and d rules; regel then holds four blocks of regellaenge indexed by the richtung order 0
      // r, 1 u, 2 l, 3 d. Any other letter is kept as it is, so each block stays regellaenge long.
      for (i=0;i < regellaenge; ++i)
	{
	  if (input.regionMatches(i,right, 0, 1))
	    input = input.concat(up);
	  else if (input.regionMatches(i, up   , 0, 1))
	    input = input.concat(left);
	  else if (input.regionMatches(i, left , 0, 1))
	    input = input.concat(down);
	  else if (input.regionMatches(i, down , 0, 1))
	    input = input.concat(right);
	  else
	    input = input.concat(String.valueOf(input.charAt(i)));
	}
      
      for (i=0;i < regellaenge; ++i)
	{
	  if (input.regionMatches(i, right, 0, 1))
	    input = input.concat(left);
	  else if (input.regionMatches(i, up   , 0, 1))
	    input = input.concat(down);
	  else if (input.regionMatches(i, left , 0, 1))
	    input = input.concat(right);
	  else if (input.regionMatches(i, down , 0, 1))
	    input = input.concat(up);
	  else
	    input = input.concat(String.valueOf(input.charAt(i)));
	}
      
      for (i=0;i < regellaenge; ++i)
	{
	  if (input.regionMatches(i, right, 0, 1))
	    input = input.concat(down);
	  else if (input.regionMatches(i, up   , 0, 1))
	    input = input.concat(right);
	  else if (input.regionMatches(i, left , 0, 1))
	    input = input.concat(up);
	  else if (input.regionMatches(i, down , 0, 1))
	    input = input.concat(left);
	  else
	    input = input.concat(String.valueOf(input.charAt(i)));
	}
      
      // For "rrd" this yields "rrddrr" + "uurruu" + "lluull" + "ddlldd", 24 letters; an empty
      // input leaves regellaenge 0, so lsystem draws the square and never iterates.
      regel = input.toCharArray();

      lsystem();
    }

  public void setParent(Frame dad)
    {
      this.vater = dad;
    }
}
