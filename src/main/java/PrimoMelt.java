/*
 * Builds an AWT applet, which main can also show in a frame, that reads DNA pasted into the left
 * text area and either draws a melting map or searches for PCR primers. getQuery splits the text
 * into the static parallel arrays multi_inputs and infos, and both calmap and the DesignP worker
 * thread read them. calmap and dgge store the Tm profile in tm50, v and dtm, which GraphCanvas
 * plots. DesignP filters candidate primers by Tm, %GC, 3' end, dimers and optional background
 * data, then pairs them, and dgge screens each pair's product against the melting domains. The Go
 * button runs getQuery and then searching; Stop only lowers the worker's run flag.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class PrimoMelt extends Applet implements ActionListener, ItemListener, MouseListener
{
	/**
	 * Index i of multi_inputs holds one cleaned upper-case sequence, and index i of infos holds
	 * its header line. Both arrays are replaced on every getQuery call.
	 */
	private static String[] multi_inputs;
	private static String[] infos;

  /**
   * The primer worker, which is also used as a helper for reverse complements and Tm. pcrPrimer
   * replaces it on each primer search, while the second-primer click handler creates one only when
   * none exists yet.
   */
  private DesignP dpClass;
	/**
	 * GraphCanvas.paint sizes its drawing from these two values rather than from the canvas's real
	 * size.
	 */
	private static int appletW=650;
	private static int appletH=540;

	private TextArea textArea;
	private TextArea rtextArea;
	private Button bn1 = new Button("Go");
	private Button bn2 = new Button("Stop");
	private Button bn3 = new Button("Clear");
	private Button bn7 = new Button("Print");

	private Label label1 = new Label("%GC");
	private Label label3 = new Label("3' ends");
	private Label label4 = new Label("within");
	private Label label5 = new Label("within");
	private Label label6 = new Label("2nd primer");
	private Label label7 = new Label("Transcriptome");
	private Label label8 = new Label("Specificity");
	private Label label10= new Label("Tm formula");
	private Label copyRight = new Label("ChangBioscience.com");

	private String[] pGC={ "any", "40", "45", "50", "55", "60", "65", "70", "75", "80" };
	private String[] threeEnd={ "any", "G", "C", "S G/C", "SS"};

	private Choice ch1= new Choice();  // %GC
	private TextField ch2= new TextField(3);  // melting Tm
	private Choice ch3 = new Choice();  // 3'-ends ends-G, ends-C
	private Checkbox ch4 = new Checkbox("Check primer-primer dimers");
	private Checkbox ch5= new Checkbox("5'-primer");
	private Checkbox ch6= new Checkbox("3'-primer");
	/**
	 * run parses these ranges: ch7 bounds forward primer start positions, and ch8 bounds the
	 * reverse primer region in its negative or positive form.
	 */
	private TextField ch7= new TextField("0-100",6);
	private TextField ch8= new TextField("-100-0",6);
	private Label ch9= new Label("Melting Tm");
	private TextField ch10 = new TextField("sequence here", 10);  // 2nd primer sequence for dimerization
	private Choice ch11 = new Choice(); // transcriptome
	private Choice ch12 = new Choice(); // specificity
	private Choice ch14= new Choice(); // melting tm formula

	Checkbox chi=new Checkbox("Avoid background priming:",false);
	Checkbox chb=new Checkbox("Batch mode",false);
	TextField chbt=new TextField(4);

	/**
	 * Length of each background element string, matched against windows near the primer's 3' end
	 * in matchBg.
	 */
	private int dataStringL=8;
	/**
	 * Alternating element and level strings loaded from BgData when background checking is on.
	 * matchBg reads them two at a time.
	 */
	private String[] data;
	private String level;
	private String species;
	private static final int HIGH_LEVEL=2;
	private static final int MEDIUM_LEVEL=1;
	private static final int LOW_LEVEL=0;
	/**
	 * Holds one of the ch12 item strings "High", "Medium" or "Low", and matchBg maps these to a
	 * numeric level.
	 */
	private String bgSpecificity="High";
	
	/**
	 * Set by the batch checkbox listener. When true, getQuery splits the input on '>' into several
	 * records.
	 */
	boolean batchmode=false;
	private GraphCanvas canv;
	private int clickPosition;

	private CheckboxGroup cbg = new CheckboxGroup(); 
  private Checkbox cb1 = new Checkbox("Melt Map", true, cbg);
  private Checkbox cb2 = new Checkbox("Primer Design", false, cbg);
	/**
	 * Filled from Melting.firstDomain and read as start position, end position and Tm when calmap
	 * builds its report line.
	 */
	private double[] firstDomain=new double[3];
	/**
	 * Per-position 50% melting temperatures. It stays null until the first analysis, so until then
	 * paint draws only the axes.
	 */
	private double[] tm50;
	private Label note=new Label("Lowest Melting Domain Tm Range: ");
	private Label minimum=new Label("Minimum");
	private TextField minTm=new TextField("60", 4);
	private Label maximum=new Label("Maximum");
	private TextField maxTm=new TextField("80", 4);
  private Checkbox ngc=new Checkbox("Add GC-Clamp");
  private Choice ngcc=new Choice(); // GC-clamp length
	/**
	 * Domain boundary positions. Domain i runs from v[i-1] (or 0) to v[i] (or tm50.length), so
	 * there are v.size()+1 domains and dtm holds one Tm for each.
	 */
	private VectorInt v=new VectorInt(5);
	private double[] dtm;
	/**
	 * The order matches the ngcc items "50GC", "40GC" and "23GC", because printPairList indexes
	 * this array with ngcc.getSelectedIndex().
	 */
	private String[] gcClamp = new String[] {"CCCGCCGCCCGCCGCTCGCCCGCCGCGCCCCTGCCCGCCGCCCCCGCCCG", 
						"CGCCCGCCGCGCCCCGCGCCCGGCCCGCCGCCGCGGCCGC",
						"CCGCCGCGCCCCGCCGCCCGCC"};  // GC-clamp 50GC, 40GC, 23GC
	/**
	 * Mouse-press position on the canvas. It is reset to -1 on release, which moves it out of the
	 * range paint uses to draw the coordinate label.
	 */
	private int xp, yp;
	/**
	 * Salt concentration in molar. The mM field is divided by 1000, so the default "40" gives
	 * 0.04.
	 */
	private double salt=0.04;
	private TextField saltT;

	public void init()
	{
		// Builds every component, attaches the listeners and lays out the three regions.
		// defaultStates runs last because its select calls index into the choices filled here and
		// in ControlPane.
		setSize(appletW, appletH);

		textArea = new TextArea(5,10);
		textArea.setSize(appletW/3, appletH/3);
		textArea.setText("Paste (control+v or apple+v) your target sequence here:\n");
		rtextArea = new TextArea(5,10);
		rtextArea.setSize(appletW/3, appletH/3);
		setResult("Search Results:");

		// ch1 and ch3 must be filled before defaultStates selects items 5 and 3 in them.
		for (int i=0; i<pGC.length; i++)
			ch1.addItem(pGC[i]);

		for (int i=0; i<threeEnd.length; i++)
			ch3.addItem(threeEnd[i]);

		// Clicking the second-primer field writes that sequence's Tm, computed with the selected
		// formula, into the Tm field.
		ch10.addMouseListener(new MouseListener ()
		{
			public void mouseClicked(MouseEvent event)
			{
				String text=ch10.getText();
				// The click does nothing unless the field holds a real sequence longer than one
				// letter. A new DesignP is built only when none exists yet; otherwise the existing
				// one is reused.
				if (text.equals("sequence here") || text.trim().length()<2) return;
				if (dpClass==null)
						dpClass=new DesignP();
				// init copies the score matrix into the worker. This is needed because only start
				// does that copy otherwise, and a worker created here has not been started.
				dpClass.init();
				ch2.setText(new Integer(dpClass.AT(text.trim().toUpperCase())).toString());
			}

			public void mouseEntered(MouseEvent event)
			{
			}

			public void mouseExited(MouseEvent event)
			{
			}

			public void mousePressed(MouseEvent event)
			{
			}

			public void mouseReleased(MouseEvent event)
			{
			}

		});

		// DesignP.AT compares against these exact strings, so any other item text makes AT return
		// 0.
		ch14.addItem("AT2 CG4");
		ch14.addItem("Nearest N");

		bn1.addActionListener(new ActionListener()
		{
			 
			public void actionPerformed(ActionEvent event)
			{
				// getQuery refreshes multi_inputs before searching. The DesignP thread that
				// searching may start reads that array.
				getQuery(); 
				searching();
			}
		});

		bn2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				stopSearching();
			}
		});

		bn3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				clearSearching();
			}
		});

		bn7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new Print(rtextArea.getText());
			}
		});
		// One listener serves all three dimer and primer checkboxes, since whether the
		// second-primer field is shown depends on their combined states.
		CheckBoxListener listener = new CheckBoxListener();

		ch4.addItemListener(listener);
		ch5.addItemListener(listener);
		ch6.addItemListener(listener);

		canv=new GraphCanvas(this);
		canv.setBackground(Color.gray);
		canv.setSize(appletW/2, appletH/3);
		canv.addMouseListener(this);

		Container px=new Panel();
		// A GridLayout with default settings puts the text area and the canvas side by side as
		// equal cells, in the order they are added.
		px.setLayout(new GridLayout());
		GridBagConstraints c=new GridBagConstraints();
		c.fill=GridBagConstraints.BOTH;
		c.gridx=0;
		c.gridy=0;
		px.add(textArea,c);
		c.gridx=0;
		c.gridy=1;
		px.add(canv,c);

    Container p2=new Panel();
    p2.setLayout(new BorderLayout());
    p2.add(rtextArea, BorderLayout.CENTER);

    Panel ctrlP=new Panel();
    ctrlP.setLayout(new GridLayout(5,1));
    ctrlP.setBackground(new Color(240,255,240));
    Container cb1P=new Panel();
    cb1P.add(cb1);
    cb1P.add(cb2);
    ctrlP.add(cb1P);
    ctrlP.add(note);
    // cb1 and cb2 share a CheckboxGroup, so each radio listener shows or hides the DGGE range and
    // GC-clamp controls according to its own state.
    cb1.addItemListener
     (
      new ItemListener()
      {
        public void itemStateChanged(ItemEvent event)
        {
          if (cb1.getState()) hidePPDesign();
          else showPPDesign();
        }
      }
    );
    cb2.addItemListener
     (
      new ItemListener()
      {
        public void itemStateChanged(ItemEvent event)
        {
          if (cb2.getState()) showPPDesign();
          else hidePPDesign();
        }
      }
    );
    Container cb2P=new Panel();
    cb2P.add(minimum);
    cb2P.add(minTm);
    cb2P.add(maximum);
    cb2P.add(maxTm);
    ctrlP.add(cb2P);
    Container cb3P=new Panel();
    cb3P.add(ngc);
    ngcc.add("50GC");
    ngcc.add("40GC");
    ngcc.add("23GC");
    ngcc.select(1);
    cb3P.add(ngcc);
    ctrlP.add(cb3P);
    Container cb4P=new Panel();
    // searching reads this field as mM and converts it to molar.
    cb4P.add(new Label("Buffer Salt Conc. (mM): "));
    saltT=new TextField("40", 4);
    cb4P.add(saltT);
    ctrlP.add(cb4P);
    p2.add(ctrlP, BorderLayout.EAST);

		setLayout(new BorderLayout());
		add(px, BorderLayout.NORTH);
		add(p2, BorderLayout.CENTER);
		add(new ControlPane(this), BorderLayout.SOUTH);

		defaultStates();
	} // init 


	public void actionPerformed(ActionEvent event)
	{
	}

	public void itemStateChanged (ItemEvent event)
	{
		 Object source=event.getSource();
		 if (source==ch1||source==ch3)
		 {

		 }
	}

  public void hidePPDesign()
  {
    note.setVisible(false);
    minimum.setVisible(false);
    minTm.setVisible(false);
    maximum.setVisible(false);
    maxTm.setVisible(false);
    ngc.setVisible(false);
    ngcc.setVisible(false);
  }
  public void showPPDesign()
  {
    note.setVisible(true);
    minimum.setVisible(true);
    minTm.setVisible(true);
    maximum.setVisible(true);
    maxTm.setVisible(true);
    ngc.setVisible(true);
    ngcc.setVisible(true);
  }
	public void searching()
	{
		// The running worker is stopped first, so its results are not written over the new
		// search's output.
		stopSearching(); // stop any running search
		// A non-numeric field throws from the Double constructor. A zero or negative value resets
		// the field to 40 mM, and for example "50" gives 0.05.
		salt=new Double(saltT.getText()).doubleValue()/1000;
		if (salt<=0) {salt=0.04; saltT.setText("40");}
		
    // Only one checkbox in the group can be selected, so exactly one branch runs when either radio
    // is on.
    Checkbox cb=cbg.getSelectedCheckbox();
		if (cb==cb1) calmap();
		if (cb==cb2) pcrPrimer();
		canv.repaint();
	}
	public void calmap() 
	{
		// Runs on the calling thread, record by record. A record of five letters or fewer is
		// skipped without a report line, and only the last analysed record's profile stays in
		// tm50, v and dtm for the plot.
		rtextArea.setText("Searching...\nThis may take a few minutes.");
		String result="";
		getQuery();
		Melting m;
		for (int ii=0; ii<multi_inputs.length; ii++) {
		 // The batch field shows the index of the record being processed.
		 chbt.setText(""+ii);
		 if (multi_inputs[ii].length()>5) {
			m=new Melting(multi_inputs[ii], 1, 80.0);
			tm50=new double[multi_inputs[ii].length()];
			tm50=m.calTm(salt);
			firstDomain=m.firstDomain(tm50);
			// Truncates the Tm to one decimal, so 72.38 becomes 72.3.
			firstDomain[2]=((int)(firstDomain[2]*10))/10.0;
			result+=infos[ii]+"\n";
  		result+="Position: "+(int)firstDomain[0]+"-"+(int)firstDomain[1]+
					"\tLowest melting domain Tm: "+firstDomain[2]+"\n\n";
			rtextArea.setText(result);
			v=m.findDomains(tm50);
			dtm=new double[v.size()+1];
			dtm=m.domainTm(v, tm50);
			canv.repaint();
		} // > 5
		} // ii loop
	} // calmap
	public void pcrPrimer()
	{
		rtextArea.setText("Searching...\n");
  	// A new worker is created on each search. start copies the score matrix and launches run,
  	// which reads the multi_inputs that the Go handler has just filled.
  	dpClass=new DesignP();
  	dpClass.start();
	}
  public LinkedList<String> dgge(LinkedList<String> primers, String t, double minTm,
                          double maxTm, boolean addGCC)
  {
	 // Computes the melt profile of the whole target t and stores it in the shared fields, so the
	 // canvas plots the map used for the screening below.
	 Melting m=new Melting(t, 1, 80.0);
	 tm50=new double[m.N];
	 tm50=m.calTm(salt);
	 v=m.findDomains(tm50);
	 dtm=new double[v.size()+1];
	 dtm=m.domainTm(v, tm50);
	 canv.repaint();
   String p1="";
	 boolean domainFree=true;
	 // primers holds pairs, with forward at odd-from-the-end index i-1 and reverse at index i.
	 // Walking backwards two at a time means removals never shift a pair not yet visited. The
	 // product runs from the forward primer's position in t to the end of the reverse primer's
	 // complement. Pairs for which noDomain returns true are removed, so the same list comes back
	 // holding only pairs where it returned false.
	 for (int i=primers.size()-1; i>-1; i=i-2) 
	 {   
    p1=primers.get(i); 
		domainFree=noDomain(t.indexOf(primers.get(i-1)), t.indexOf(dpClass.RC(p1))+p1.length(), v, dtm, tm50, minTm, maxTm, addGCC);
	  if (domainFree)
    {
      primers.remove(i);
      primers.remove(i-1);
    }
   }
   return primers;
  }
  public boolean noDomain(int a, int b, VectorInt vi, double[] dtm, double[] tm50, double minTm, double maxTm, boolean addGCC)
  {
			boolean noDomain=true;
			int start=0;
			int end=tm50.length;
			int count=0;
			double minTmd=10000;
			double maxTmd=0;
			double diffTm=3;
			// a and b are the product's start and end in t. Products of 100 bases or fewer return
			// true, so dgge drops them.
			if (b-a<=100) return noDomain;
		   	// Visits each domain that overlaps [a, b) and counts those whose Tm lies strictly
		   	// between minTm and maxTm. With addGCC, the first such domain gives false. Without it,
		   	// the result turns false once two or more such domains span at least diffTm. For
		   	// domains at 65, 66 and 69, the spread is 1 after two and 4 after three, so the result
		   	// is false.
		   	for (int i=0; i<vi.size()+1; i++)
		   	{
			  	start=0;
			  	end=tm50.length;
			  	if (i>0) start=vi.elementAt(i-1);
			  	if (i<vi.size()) end=vi.elementAt(i);
		    	else end=tm50.length;
			
	    if (a<end && b>start) 
			{ // within paired domain
				if (dtm[i]>minTm && dtm[i]<maxTm)  
				{
					if (addGCC) return false;
					if (minTmd>dtm[i]) minTmd=dtm[i];
					if (maxTmd<dtm[i]) maxTmd=dtm[i];
					count++;
					if (count>1&&maxTmd-minTmd>=diffTm) noDomain=false;
				}
			} // within paired domain
 		if (noDomain==false) break;
			} // i

    // When no boundaries were found, the whole sequence is one domain, and any product past the
    // 100-base cut returns false here.
    if (vi.size()==0 && b-a>100) return false;
	  return noDomain;
 	} // noDomain
	
	public void stopSearching()
	{
		// Safe to call before any primer search, because dpClass may still be null.
		if (dpClass!=null) dpClass.stop();
	}

	public void clearSearching()
	{
		stopSearching();
		setResult( "Search Results:\nStrand\tPos\tSequence\n");
		textArea.setText("Paste (control+v or apple+v) your target sequence here:\n");
		defaultStates();
	}
  public void getQuery()
  {
			// Batch mode first counts records. Each pass finds the next '>' after position 0 of
			// the remaining text and adds one. For ">a\nACGT\n>b\nGG" the count is 2, which
			// matches the two tokens the tokenizer yields.
			if (batchmode) {
				String query=removeFirstLine(textArea.getText());
				String rest=query;
				int newPointer=0;
				int fastaS=0;
				while (newPointer>-1) {newPointer=rest.indexOf('>', 1); fastaS++;
				if (newPointer>-1) rest=rest.substring(newPointer);}
				multi_inputs=new String[fastaS]; // number of fastaS
				infos=new String[fastaS];
				StringTokenizer st = new StringTokenizer (query,">");
        int pointer=0;
        String subQuery=null;
   		  while(st.hasMoreTokens()) {
        subQuery=st.nextToken();
				// In each token the header runs up to its first newline and the sequence follows
				// it. Only letters are kept from the sequence, and they are upper-cased.
				subQuery=removeFirstLine(subQuery);
				infos[pointer]=getInfoLine(subQuery);
				subQuery=removeInfoLine(subQuery);
				subQuery=removeAllNonLetters(subQuery).trim().toUpperCase();
        multi_inputs[pointer]=subQuery;
		 		pointer++;
    	  }
				return;
			}
				// Outside batch mode the whole text area is a single record with an empty header.
				multi_inputs=new String[1];
				infos=new String[1];
				infos[0]="";
				String query=removeAllNonLetters(removeFirstLine(textArea.getText())).trim().toUpperCase();
        multi_inputs[0]=query;
	}
	public void setResult(String s)
	{
		rtextArea.setText(s);
	}

	public boolean[] getCheckBoxStates()
	{
		// run reads these by index. States[2] is fixed at true, so the Tm window filter is applied
		// on every search.
		boolean[] states=new boolean[4];
		states[0]=ch5.getState(); // 1st primer
		states[1]=ch6.getState(); // 2nd primer
		states[2]=true;
		states[3]=ch4.getState(); // primer-primer dimer check and pair reporting

		return states;
	}

	public String[] getTextFields()
	{
		// run reads these in this order: forward range, reverse range, target Tm and second primer
		// sequence.
		String[] fields=new String[4];
		fields[0]=ch7.getText();
		fields[1]=ch8.getText();
		fields[2]=ch2.getText();
		fields[3]=ch10.getText();

		return fields;
	}

	public String[] getCombo()
	{
		// Index 0 is the %GC choice, "any" or a number, and index 1 is the 3' end rule.
		String[] select=new String[2];
		select[0]=ch1.getSelectedItem();
		select[1]=ch3.getSelectedItem();

		return select;
	}

	public String getResult()
	{
		return rtextArea.getText();
	}

	public void hidePPDimer()
	{
		ch10.setVisible(false);
		label6.setVisible(false);
	}

	public void showPPDimer()
	{
		ch10.setVisible(true);
		label6.setVisible(true);
	}

	public void hideTXtome()
	{
		label7.setVisible(false);
		label8.setVisible(false);
		ch11.setVisible(false);
		ch12.setVisible(false);
	}

	public void showTXtome()
	{
		label7.setVisible(true);
		label8.setVisible(true);
		ch11.setVisible(true);
		ch12.setVisible(true);
	}

	public void defaultStates()
	{
		// Index 5 of pGC is "60" and index 3 of threeEnd is "S G/C".
		ch1.select(5);
		ch3.select(3);
		ch4.setState(true);
		ch5.setState(true);
		ch6.setState(true);
		ch7.setText("0-100");
		ch8.setText("-100-0");
		ch2.setText("65");
	}

	public String removeInfoLine(String sequence) {
			// The returned text starts with the newline itself, which removeAllNonLetters later
			// drops.
			return sequence.substring(sequence.indexOf("\n", 0), sequence.length());
	}

	public String getInfoLine(String sequence) {
			return sequence.substring(0, sequence.indexOf("\n", 0));
	}

	public String removeFirstLine(String sequence) {
			// The prompt is only tested for being present, but exactly its length is cut from the
			// start, so it must sit at the beginning of the text.
			String firstline = "Paste (control+v or apple+v) your target sequence here:";
			if (sequence.indexOf(firstline, 0)>-1)
				return sequence.substring(firstline.length(), sequence.length());
			return sequence;
	}

	public String removeAllNonLetters(String str) {
			// Compacts the buffer in place, keeping only characters for which
			// Character.isJavaIdentifierStart is true. That covers letters but also '$', '_' and
			// similar characters, while digits, spaces and line breaks go. The first loop skips
			// the leading run already in place, and the second shifts each later kept character
			// left, so "AC 1g\nT" becomes "ACgT".
			StringBuffer sbuf = new StringBuffer(str);
			int count = 0;
			while (count < sbuf.length() &&
             Character.isJavaIdentifierStart(sbuf.charAt(count)))
          count++;
			if (count < sbuf.length()) {
           for (int i = count + 1; i < sbuf.length(); i++) {
           if (Character.isJavaIdentifierStart(sbuf.charAt(i))) {
                 sbuf.setCharAt(count, sbuf.charAt(i));
                 count++;
              }
          }
      }
        sbuf.setLength(count);
        return sbuf.toString();
	}

	/**
	 * Draws the Tm profile in gray, the domain Tm steps in red and, while the mouse is held down,
	 * the pressed point's coordinates in blue.
	 */
	public static class GraphCanvas extends Canvas
	{
		double scale;
		final PrimoMelt applet;
		int fontSize;
 
		public GraphCanvas(PrimoMelt applet)
		{
			this.applet=applet;
			fontSize=9;
		}

		public void update(Graphics gx)
		{
			// The default update clears the canvas before painting, and overriding it leaves the
			// clearing to paint's own white fill.
			paint(gx);
		}

		public void paint(Graphics gx)
		{
				// With the default size, w=325, h=180 and u=15, so the plot runs over 120 pixels
				// for 0 to 100 degrees, which is 1.2 pixels per degree. The "50" tick at h/2=90
				// lines up with that scale.
				int w=appletW/2;
				int h=appletH/3;
				int u=Math.min(w,h)/12;
				int GraphW=w;
				
				gx.setColor(Color.white);
				gx.fillRect(0,0,appletW,appletH/3);
				gx.setColor(Color.gray);
				gx.drawLine(2*u, 2*u, 2*u, h-2*u);				
				gx.drawLine(2*u, h-2*u, w-u, h-2*u);				
				gx.drawLine(2*u, h/2, 2*u+5, h/2);
				gx.drawString("0", u-2, h-2*u);
				gx.drawString("50", u-10, h/2);
			  Font f=gx.getFont();
			  String fn=f.getName();
			  gx.setFont(new Font(fn, Font.PLAIN, fontSize));
			  gx.setColor(Color.gray);
			  gx.drawString("Primo Melt 3.4", 5, h-10);
			  gx.drawString("ChangBioscience.com", w-120, 10);
				gx.drawString("50% Melting Temperature", 5, 15);
			
				// Nothing is plotted until a melt map or product analysis has filled tm50 and dtm.
				if (applet.tm50==null||applet.dtm==null) return;
				// The sequence is spread over GraphW-3u pixels, so 500 positions over 280 pixels
				// give 0.56 pixels per base.
				double scaleX=1.0*(GraphW-3*u)/applet.tm50.length;
				double scaleY=1.0*(h-4*u)/100;

        for (int i=0; i<applet.tm50.length-1; i++)
      	gx.drawLine(2*u+(int)(scaleX*i), h-2*u-(int)(scaleY*(applet.tm50[i]-0)),
			   						2*u+(int)(scaleX*i+ scaleX), h-2*u-(int)(scaleY*(applet.tm50[i+1]-0)));	
				gx.setColor(Color.red);

 				int start=0;
				int end=applet.tm50.length;
   	   // Each domain's Tm is drawn as a flat segment over its span, and a vertical line joins it
   	   // to the next domain's level at the boundary.
   	   for (int i=0; i<applet.v.size()+1; i++)
   	   {
     	  if (i>0) start=applet.v.elementAt(i-1);
     	  if (i<applet.v.size()) end=applet.v.elementAt(i);
      	   else end=applet.tm50.length;
     	  
		     gx.drawLine(2*u+(int)(scaleX*start), h-2*u-(int)(scaleY*applet.dtm[i]),
								 2*u+(int)(scaleX*end), h-2*u-(int)(scaleY*applet.dtm[i]));	
     	  
				  if (i<applet.v.size())
					  gx.drawLine(2*u+(int)(scaleX*end), h-2*u-(int)(scaleY*applet.dtm[i]),
								   2*u+(int)(scaleX*end), h-2*u-(int)(scaleY*applet.dtm[i+1]));
				} // for i

			  gx.setColor(Color.blue);
				// Maps the pressed pixel back to data units. With the numbers above, xp=142 gives
				// position (142-30)/0.56=200, and yp=90 gives (150-90)/1.2=50.0 degrees.
				if (applet.xp>2*u && applet.xp<w-u && 
					  applet.yp>2*u && applet.yp<h-u)
				{
					int x=(int)((applet.xp-2*u)/scaleX);
					double y=((int)(((h-2*u-applet.yp)/scaleY)*10))/10.00;
				  gx.drawString("( "+x+" , "+y+" )", applet.xp-30, applet.yp-15);
				}
		} // paint
	}  // class GraphCanvas

	public void mouseClicked(MouseEvent event) 
	{
	}
	public void mouseEntered(MouseEvent event) 
	{}
	public void mouseExited(MouseEvent event) 
	{}
	public void mousePressed(MouseEvent event) 
	{
		// Storing the point and repainting shows the coordinate label only while the button is
		// held, because release sets both values to -1.
		xp=event.getX(); yp=event.getY();
		canv.repaint();
	}
	public void mouseReleased(MouseEvent event) 
	{
		xp=-1; yp=-1;
		canv.repaint();
	}

	public static class ControlPane extends Panel
	{
		final PrimoMelt applet;

		/**
		 * Builds the lower control grid of two columns and six rows, from primer ranges down to
		 * the buttons.
		 */
		public ControlPane(PrimoMelt applet)
		{
			this.applet=applet;
			setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.anchor=GridBagConstraints.WEST;


			Container p1=new Panel();
			p1.setLayout(new FlowLayout(FlowLayout.LEFT));
			p1.add(applet.label1);
			p1.add(applet.ch1);
			p1.add(applet.label3);
			p1.add(applet.ch3);

      Container p11=new Panel();
      p11.setLayout(new FlowLayout(FlowLayout.LEFT));
      p11.add(applet.ch9);
      p11.add(applet.ch2);
      p11.add(applet.label10);
      p11.add(applet.ch14);

      Container pd3=new Panel();
      pd3.setLayout(new FlowLayout(FlowLayout.LEFT));
			pd3.add(applet.ch4);
			
			Container pd4=new Panel();
			pd4.setLayout(new FlowLayout(FlowLayout.LEFT));
			pd4.add(applet.label6);
			pd4.add(applet.ch10);

			Container pd6=new Panel();
			pd6.setLayout(new FlowLayout(FlowLayout.LEFT));
		  pd6.add(applet.copyRight);
			
			Container p6=new Panel();
			p6.add(applet.bn1);
			p6.add(applet.bn2);
			p6.add(applet.bn3);
			p6.add(applet.bn7);


			Container p2=new Panel();
			p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		  p2.add(applet.ch5);
			p2.add(applet.label4);
			p2.add(applet.ch7);

			Container p22=new Panel();
			p22.setLayout(new FlowLayout(FlowLayout.LEFT));
		  p22.add(applet.ch6);
		  p22.add(applet.label5);
		  p22.add(applet.ch8);


			Container p3=new Panel();
			p3.setLayout(new FlowLayout(FlowLayout.LEFT));
			applet.chi.addItemListener
			( new ItemListener()
				{
				public void itemStateChanged(ItemEvent ie)
				{
					if (applet.chi.getState()) applet.showTXtome();
					else applet.hideTXtome();
				}
				});
				p3.add(applet.chi);

			Container p4=new Panel();
			p4.setLayout(new FlowLayout(FlowLayout.LEFT));
			p4.add(applet.label7);
			// Replaces the transcriptome choice created with the field, so its items have to be
			// added to this new object.
			applet.ch11=new Choice();

			// Species names are the entries of lib/primopro/pstatdata relative to the working
			// directory, sorted without regard to case. If the directory cannot be listed, list
			// returns null and the choice stays empty.
			String[] tfi=(new File(new File("lib","primopro"),"pstatdata")).list();
			if (tfi!=null) {
				Arrays.sort(tfi, String.CASE_INSENSITIVE_ORDER);
				for (int i=0; i<tfi.length; i++) {applet.ch11.add(tfi[i]);}
			}
			p4.add(applet.ch11);

			Container pb=new Panel();
			pb.setLayout(new FlowLayout(FlowLayout.LEFT));
			pb.add(applet.chb);
		  pb.add(applet.chbt);
			applet.chb.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged(ItemEvent ie)
				{
					// Besides toggling batch mode, the checkbox shows the field that calmap and
					// run fill with the current record index.
					applet.batchmode=applet.chb.getState();
					if (applet.chb.getState()) applet.chbt.setVisible(true);
					else applet.chbt.setVisible(false);
  			}
			});

			Container p7=new Panel();
			p7.setLayout(new FlowLayout(FlowLayout.LEFT));
			p7.add(applet.label8);
			// Like ch11, ch12 is replaced here, and run reads the item texts High, Medium and Low
			// from this new choice.
			applet.ch12=new Choice();
			applet.ch12.add("High");
			applet.ch12.add("Medium");
			applet.ch12.add("Low");
			p7.add(applet.ch12);

			c.gridx=0;					
			c.gridy=0;					
			add(p2,c);
			c.gridx=1;					
			add(p22,c);
			c.gridx=0;					
			c.gridy=1;					
			add(p11,c);
			c.gridx=1;					
			add(p1,c);
			c.gridx=0;					
			c.gridy=2;					
      add(pd3,c);
			c.gridx=1;					
			add(pd4,c);
      c.gridx=0;          
      c.gridy=3;          
      add(p3,c);     
      c.gridx=1;          
      c.gridy=3;          
      add(p4,c);     
      c.gridx=0;          
      c.gridy=4;          
      add(pb,c);     
      c.gridx=1;          
      c.gridy=4;          
      add(p7,c);     
	    c.gridx=0;          
      c.gridy=5;          
      add(pd6,c);
	    c.gridx=1;          
      c.gridy=5;          
      add(p6,c);     


		} // creating controls
	} // class ControlPane


		public class CheckBoxListener implements ItemListener
		{
			public void itemStateChanged(ItemEvent event)
			{

					// The rules run in order, and later ones override earlier ones. Both primers
					// hide the field; one primer with the dimer check on shows it; the dimer check
					// off hides it. With neither primer checked the field is shown even with the
					// dimer check off, because run then tests that sequence for self-dimers.
					if (ch5.getState() && ch6.getState()) hidePPDimer(); // no 2nd primer sequence input
					if (ch5.getState() && !ch6.getState() && ch4.getState()) showPPDimer();
					if (ch6.getState() && !ch5.getState() && ch4.getState()) showPPDimer();
					
					if (!ch4.getState()) hidePPDimer();

					if (!ch6.getState() && !ch5.getState()) showPPDimer();
			}
	} // class CheckBoxListener

	/**
	 * Runs a primer search on its own thread and also serves as a helper for reverse complements,
	 * Tm and dimer tests.
	 */
	public class DesignP implements Runnable
	{ 
		Thread runner;
		volatile boolean shouldRun=false;
		int index;
		int queryIndex;

		final int ktLengthDefault=16; 
		int ktLength=ktLengthDefault;
		final int mmatchDefault=2;
		int mmatch=mmatchDefault; 

		/**
		 * A symmetric copy of the score matrix, indexed by the codes toInd returns. Every entry
		 * stays zero until start or init copies it in, so the scoring methods depend on one of
		 * those calls.
		 */
		int[][] matrix=new int[ScoreMatrix.seq.length()][ScoreMatrix.seq.length()];
    String query=null;

		LinkedList<String> list1;
		LinkedList<String> list2;
		LinkedList<String> list3;

		private final int minLength=12;	
		private final int maxLength=60;	
		private final int maxNumInList=20;
		private final double cationC=0.05;
		private final double primerC=0.0000002; 
		
		public DesignP()
		{
			list1=new LinkedList<String>();
			list2=new LinkedList<String>();
			list3=new LinkedList<String>();
		}

		public synchronized void start()
		{
			// The copy happens before runner.start, so the new thread sees the filled matrix. A
			// second start while a runner exists does nothing.
			if (runner==null)
			{
				runner=new Thread(this);
				shouldRun=true;
			// ini array data.
				for (int i=0; i<ScoreMatrix.seq.length(); i++)
					for (int j=0; j<=i; j++)
						{
							matrix[i][j]=ScoreMatrix.matrix[i][j];
							matrix[j][i]=matrix[i][j];
						}
				runner.start();
			}
		}

		/**
		 * This does not interrupt the thread. run() sees the flag between records, so the record
		 * in progress still finishes, but its result is not shown.
		 */
		public void stop()
		{
			shouldRun=false;
			runner=null;
		}

		public void init()
		{
			for (int i=0; i<ScoreMatrix.seq.length(); i++)
				for (int j=0; j<=i; j++)
					{
						matrix[i][j]=ScoreMatrix.matrix[i][j];
						matrix[j][i]=matrix[i][j];
					}
		}

		public int[] toInd(String s)
		{
			// Maps the 16 nucleotide letters to the matrix rows 0 to 15, and any other character
			// to -1. align and endsWith skip -1, but calInit, degen and calDeltai use it directly
			// as an index, so those need sequences made of these letters only.
			int[] ind=new int[s.length()];
			int index1=-1;
			
			for (int i=0; i<s.length(); i++)
			{
				switch(s.charAt(i))
				{
					case 'A': index1=0; break; 
					case 'C': index1=1; break; 
					case 'G': index1=2; break; 
					case 'T': index1=3; break; 
					case 'U': index1=4; break; 
					case 'M': index1=5; break; 
					case 'R': index1=6; break; 
					case 'W': index1=7; break; 
					case 'S': index1=8; break; 
					case 'Y': index1=9; break; 
					case 'K': index1=10; break; 
					case 'V': index1=11; break; 
					case 'H': index1=12; break; 
					case 'D': index1=13; break; 
					case 'B': index1=14; break; 
					case 'N': index1=15; break; 
					default: index1=-1; break; 
				}

				ind[i]=index1;
			}
			return ind;
		}

		public int[][] toInd(String[] ks)
		{
			// Every string must be at least as long as ks[0], and each cell re-converts its whole
			// string.
			int[][] ind=new int[ks.length][ks[0].length()];

			for (int i=0; i<ks.length; i++)
				for (int j=0; j<ks[0].length(); j++)
				{
					ind[i][j]=toInd(ks[i])[j];
				}

			return ind;
		}

		public String[] ktuples(String s)
		{
			 // A 20-letter s with ktLength 16 gives 5 windows. When s is not longer than ktLength,
			 // the single tuple is s itself and ktLength shrinks to s's length, which carries over
			 // to later calls.
			 int tupleNo=s.length()-ktLength+1;
			 if (s.length()<ktLength) tupleNo=1;

			 String[] ks=new String[tupleNo];

			 if (s.length()>ktLength)
			 {
				 for (int i=0; i<s.length()-ktLength+1; i++)
					  ks[i]=s.substring(i, i+ktLength);
			 } 
			 else
			 {
				 ktLength=s.length();
				 ks[0]=s;
			 }
			 return ks;
		}

		// return true if match > (ktLength-mmatch)
		// or not match < mmatch+1 or not match < mmatch
		public boolean align(int[] a, int[] c)
		{
			 int sum=0;

			 for (int i=0; i<a.length; i++)
			 {
				 if (a[i]>-1 && c[i]>-1) 
				   sum+=matrix[a[i]][c[i]];
				 // stop early once the mismatches exceed mmatch
				 if (i-sum>mmatch-1) i=a.length; // end searching
			 }
			 // Passes when the summed score reaches ktLength minus mmatch, so with 16 and 2 a
			 // window needs a score of at least 14.
			 if (ktLength-sum<mmatch+1) return true;
			 else return false;
		}

		// return true if match > (ktLength-mmatch)
		// or not match < mmatch+1 or not match < mmatch
		public boolean align(String a, int[] c)
		{
			boolean positive=false;

			// Tests each k-tuple of a against c and returns on the first hit. An a shorter than c
			// never matches.
			if (a.length()<c.length) return positive;

			String[] ks=new String[a.length()-ktLength+1];
			String[] b=ktuples(a);
			
			for (int i=0; i<b.length; i++)
			{
				positive=align(toInd(b[i]), c);
				if (positive) return true;
			}

			return positive;
		}
		
    public String RC(String a)
    // b and a have the same length
    // b is the reverse complement of a
    {
          // Builds the reverse complement with nucleotide ambiguity codes, so "AACG" gives "CGTT".
          // Spaces stay in their mirrored place, and any other unmapped character makes the whole
          // result null.
          boolean unknown=false;

          HashMap<String, String> h=new HashMap<String, String>();
          
          h.put("A", "T");
          h.put("C", "G");
          h.put("G", "C");
          h.put("T", "A");
          h.put("U", "A");
          h.put("M", "K"); // A C 
          h.put("R", "Y"); // A G
          h.put("W", "W"); // A T/U
          h.put("S", "S"); // C G
          h.put("Y", "R"); // C T/U
          h.put("K", "M"); // 
          h.put("V", "B"); // A C G -T
          h.put("H", "D"); // A C T
          h.put("D", "H"); // A G T
          h.put("B", "V"); // C G T
          h.put("N", "N"); // unknown
         	String c=a.toUpperCase();
         	char[] a2=c.toCharArray();
         	
         	char[] b2=new char[c.length()];
         	char[] temp=new char[1];
         	
         	for(int i=0; i<c.length(); i++)
          {
            temp[0]=a2[i];
            if ((new String(temp)).equals(" "))
            {
              b2[c.length()-1-i]=' ';
              continue;
            }
            if (h.containsKey(new String(temp))) 
            {
            b2[c.length()-1-i]=h.get(new String(temp)).toCharArray()[0];
            }
            else
            {
              unknown=true;
            }
          }

          if (unknown) return null;
          else return new String(b2);
    }  // RC

		public int AT(String s)
		{
			int AT_Tm=0;
			// An unmatched formula name leaves the result at 0.
			if (ch14.getSelectedItem().equals("AT2 CG4")) AT_Tm=AT1(s);
			if (ch14.getSelectedItem().equals("Nearest N")) 
				AT_Tm=calTM(s, cationC, primerC);
			return AT_Tm;
		}
		
		public int AT1(String s)
		{
			// Adds 2 for each A/T/U and 4 for each G/C, with averages for ambiguity codes; for
			// "ACGTACGTAC" that is 6+12+8+4=30. Spaces are skipped, any other character turns the
			// result into 0, and fractions are truncated.
			boolean unknown=false;
			HashMap<String, Double> h=new HashMap<String, Double>();
          
      h.put("A", new Double(2));
			h.put("C", new Double(4));
			h.put("G", new Double(4));
			h.put("T", new Double(2));
			h.put("U", new Double(2));
			h.put("M", new Double(3)); // average
			h.put("R", new Double(3));
			h.put("W", new Double(2));
			h.put("S", new Double(4));
			h.put("Y", new Double(3));
			h.put("K", new Double(3));
			h.put("V", new Double(3.3)); // average
			h.put("H", new Double(2.7));
			h.put("D", new Double(2.7));
			h.put("B", new Double(3.3));
			h.put("N", new Double(3));

			String c=s.toUpperCase();
			char[] a2=c.toCharArray();

			double tm=0.0;
			char[] temp=new char[1];

			for(int i=0; i<c.length(); i++)
			{
				temp[0]=a2[i];
				if ((new String(temp)).equals(" "))	continue;
			
				if (h.containsKey(new String(temp)))
					tm+=h.get(new String(temp));
				else
				{
					unknown=true;
				}
			}
			if (unknown) tm=0;
			return (int)tm;
		} 

    //nearestNeighbor approach.
    // deltaH, deltaS to tm
    public double calDeltaH(String s) 
    {
      double deltaH=0.0;
      double initH=calInit(s, "H");  
                // initial content of  dH and  dS, which is depended on A/T/G/C
                // at the ends and related to the helix.
      deltaH=calDelta(s, "H", initH);
      return deltaH;
    } // calDeltaH

    public double calDeltaS(String s)
    {
    	 double deltaS=0.0;
      double initS=calInit(s, "S");
      deltaS=calDelta(s, "S", initS);
      return deltaS;
    } // calDeltaS

    public double calInit(String s, String delta)
    {
 			// Adds an end term for the last base and one for the first base. Each term is the
 			// average of the four A, C, G and T values, weighted by that base's first four matrix
 			// entries and divided by their sum.
 			int[] numberOfAT=new int[4];
			int[] ss=toInd(s);
// value = average of all 
			double[] H={2.3, 0.1, 0.1, 2.3};
			double[] S={4.1, -2.8, -2.8, 4.1};
			
			double local0=0;
			int localSum=0;
    	for (int j=0; j<4; j++) // right side
      	{
        	numberOfAT[j]=matrix[ss[s.length()-1]][j];
          localSum+=numberOfAT[j];
      	}
 			for (int j=0; j<4; j++) // right side
 			{
				if (delta.equals("H")) local0+=numberOfAT[j]*H[j]/localSum;
				if (delta.equals("S")) local0+=numberOfAT[j]*S[j]/localSum;
			}
      localSum=0;
      for (int j=0; j<4; j++) //left side
      {
        numberOfAT[j]=matrix[ss[0]][j];
        localSum+=numberOfAT[j];
      }
      for (int j=0; j<4; j++) //left side
      {
				if (delta.equals("H")) local0+=numberOfAT[j]*H[j]/localSum;
				if (delta.equals("S")) local0+=numberOfAT[j]*S[j]/localSum;
      }
 			return local0;
    } // calInit

    // deltaS adjusted for the cation concentration
    public double calDeltaS(String s, double cation)
    {
      // Salt correction of 0.368 per base times ln(cation). For 20 bases at 0.05 M this adds about
      // -22.05 to the entropy.
      return calDeltaS(s)+0.368*s.length()*Math.log(cation); // salt concentration adj tm
    }

    // tm=(1000deltaH)/deltaS+Rlog(Ct/degeneracy)-273.15
    public int calTM(String s, double cation, double primer)
    {
      double T=0.0;
			// Gives Tm in degrees Celsius from ΔH, scaled by 1000, over ΔS plus
			// R·ln(concentration/degeneracy), with R=1.987, and rounds to the nearest integer.
			// Here the concentration is primerC, 2e-7 M, and the cation level is cationC, 0.05 M.
			T= 1000*calDeltaH(s)/(calDeltaS(s, cation)
         	+1.987*Math.log(primer/degen(s)))-273.15;

      return (int)Math.round(T); 
    }

   	public double degen(String s) // degeneracy, not Tm depression...
   	{
      // Multiplies, over every position, the sum of that code's first four matrix entries. An
      // ambiguous position therefore enlarges the divisor that calTM applies to the primer
      // concentration.
      double d=1.0;
      int[] ss=toInd(s);
      int constant=0;
      for (int j=0; j<ss.length; j++)
      {
        constant=0;
        for (int i=0; i<4; i++)
        {
          constant+=matrix[ss[j]][i];
        }
        d*=constant;
      }

      return d;
    } // degen

    public double calDelta(String s, String delta, double initD)
    {
      // The total is the end terms plus one nearest-neighbour term for each of the N-1 adjacent
      // pairs.
      return calDelta(calDeltai(s, delta), initD);
    }
    public double calDelta(double[] Deltai, double initD)
    {
      double d=initD;

      for (int i=0; i<Deltai.length; i++) d+=Deltai[i];
      return d;
    }
    public double[] calDeltai(String s, String delta)
    {
			int[] ss=toInd(s);
      double[] d=new double[s.length()-1];
      for (int i=0; i<s.length()-1; i++)
      {
				 d[i]=calDeltai(ss[i], ss[i+1], delta);
      }
      return d;
    }
    public double calDeltai(int a, int b, String delta)
    {
      double deltai=0.0;
      // Averages the nearest-neighbour table over every base pairing the two codes allow. Each
      // combination is weighted by both codes' matrix entries, and the sum is divided by both row
      // sums.
      int[] numberOfa=new int[4];
      int[] numberOfb=new int[4];
      int constanta=0;
      int constantb=0;
      for (int i=0; i<4; i++)
      {
        numberOfa[i]=matrix[a][i];
        constanta+=numberOfa[i];
        numberOfb[i]=matrix[b][i];
        constantb+=numberOfb[i];
      }
      for (int i=0; i<4; i++)
      for (int j=0; j<4; j++)
      {
				if (delta.equals("H"))
					deltai+=numberOfa[i]*ScoreMatrix.nnHMatrix[i][j]*numberOfb[j];
				if (delta.equals("S"))
        	deltai+=numberOfa[i]*ScoreMatrix.nnSMatrix[i][j]*numberOfb[j];
      }
      return deltai/constanta/constantb;
    }

        public String removeAllNonLetters(String str)
        {
            // Same compaction as the applet's removeAllNonLetters.
            StringBuffer sbuf = new StringBuffer(str);
            int count = 0;
            while (count < sbuf.length() &&
                   Character.isJavaIdentifierStart(sbuf.charAt(count)))
            {
                count++;
            }
            if (count < sbuf.length()) {
                for (int i = count + 1; i < sbuf.length(); i++) {
                    if (Character.isJavaIdentifierStart(sbuf.charAt(i))) {
                        sbuf.setCharAt(count, sbuf.charAt(i));
                        count++;
                    }
                }
            }
            sbuf.setLength(count);
            return sbuf.toString();
        }

	/**
	 * The check looks only at the 3' end of s1 against the start of RC(s2). Inputs shorter than 10
	 * bases, or an s2 that RC cannot complement, never count as a dimer.
	 */
	public boolean ppDimer(String s1, String s2) // allow 3'-end dimers
	{
		int match=0;
		int mismatch=0;
		boolean match_t=false;
		String s2RC=RC(s2);
		if (s1.length()<10||s2RC==null||s2RC.length()<10) return match_t;

		// For overlaps of i from 1 to 9, the i bases just before s1's last base are compared with
		// the start of RC(s2). A match count above the mismatch count, plus a matching first pair,
		// marks a dimer. When i is 0, s1's last base equal to RC(s2)'s first base is already
		// enough, so s1 ending in A with s2 ending in T counts.
		for (int i=0; i<10; i++)
		{
			match=0;
			mismatch=0;
			for (int j=0; j<i; j++)
			{
				if (s1.charAt(s1.length()+j-1-i)==s2RC.charAt(j)) match++;
				else mismatch++;	
			}
			if(match>mismatch && 
				s1.charAt(s1.length()-1-i)==s2RC.charAt(0))
				{match_t=true;
				}

			if (i==0 && s1.charAt(s1.length()-1)==s2RC.charAt(0))
			{match_t=true;
			}
		}

		return match_t;
	} // ppDimer

	public LinkedList<String> ppDimer(LinkedList<String> p, String s2) 
  // removes primers forming 3'-end dimers with s2; iterates backwards since p shrinks
	{
			for (int i=p.size()-1; i>-1; i--) 
			{
				String p1=p.get(i); 
		  	if (ppDimer(p1, s2)) {p.remove(p1);}
			}
			return p;
	}

  public boolean matchBg(String primer, String specificity)
  {
    // returns true if the primer's 3' end matches a background element
    boolean match_t=false;
    String s=null;
    int specificityLevel=0;
    // An element is screened only when its level is at most this number, so High tests the most
    // elements. Any other text gives 0.
    if (specificity.equals("High")) specificityLevel=3;
    if (specificity.equals("Medium")) specificityLevel=2;
    if (specificity.equals("Low")) specificityLevel=1;

    for (int i=0; i<data.length-1; i+=2) // element and level pairs
    {
      s=data[i];
      // Compares the element with the 8-base windows ending at the last, second-to-last and
      // third-to-last base, so the primer needs at least dataStringL+2 bases.
      if (new Double(data[i+1]).doubleValue()<=specificityLevel)
      for (int j=0; j<3; j++) // shift up to two bases from the 3' end
      {
        if (primer.substring(primer.length()-dataStringL-j, primer.length()-j).equals(s))
         match_t=true;
      }
    }  
    
    return match_t;
  } // matchBg

  public LinkedList<String> checkBg(LinkedList<String> primerList, String specificity)
  {
		String primer=null;
    for (int i=primerList.size()-1; i>-1; i--)
    {
      primer=primerList.get(i);
      // A primer is dropped when either it or its reverse complement hits a background element.
      if (matchBg(primer, specificity)) primerList.remove(primer);
      else if (matchBg(RC(primer), specificity)) primerList.remove(primer);
    }
    return primerList;
  }

	public int percentGC(String s)
	{
		// G, C and S count 1, the other ambiguity codes count a fraction, and everything else
		// counts 0. The total is divided by the full length and truncated, so 11 G/C in a 20-mer
		// gives 55.
		HashMap<String, Double> h=new HashMap<String, Double>();
		
		h.put("G", new Double(1));
		h.put("C", new Double(1));
		h.put("M", new Double(0.5));
		h.put("R", new Double(0.5));
		h.put("S", new Double(1)); // C and G
		h.put("Y", new Double(0.5));
		h.put("K", new Double(0.5));
		h.put("V", new Double(0.67)); // not T
		h.put("H", new Double(0.33));
		h.put("D", new Double(0.33));
		h.put("B", new Double(0.67));
		h.put("N", new Double(0.5));

		char[] a2=s.toCharArray();

		double num=0.0;
		char[] tmp=new char[1];
		for(int i=0; i<s.length(); i++)
		{
				tmp[0]=a2[i];

				if (h.containsKey(new String(tmp)))
  							num+=h.get(new String(tmp));
		}
		return (int)(num*100/s.length());
	}

	public boolean endsWith(String s, String a)  
	{
			int align=0;	
			// "any" passes every primer. Otherwise the tail of s is scored against pattern a
			// through matrix and passes only when the score equals a's length. The "S G/C" option
			// arrives as the single letter S.
			if (a.equals("any")||a==null) return true;
			if (s.length()<a.length()&&a.length()>0) return false;
			String c=s.substring(s.length()-a.length(), s.length());

			int[] ind1=toInd(c);
			int[] ind2=toInd(a);

			for (int i=0; i<ind1.length; i++)
			{
				if (ind1[i]>-1 && ind2[i]>-1) 
			 		 align+=matrix[ind1[i]][ind2[i]]; 
			}

			return align==a.length();
	}

	public LinkedList<String> findSinglePrimers(String query, boolean dimerCondition,
		int hEnd, int lEnd, int pGC, boolean pGCCondition, int tm, 
		boolean tmCondition, String threeEnd, boolean threeEndCondition)
	{
		LinkedList<String> primers=new LinkedList<String>(); 
		String primer=null;
		int Tm=0;

		int minL=minLength; // minLength=12
		int maxL=maxLength; // maxLength=60

		// Primer length bounds follow the target Tm. For tm=65, minL=max(12,16)=16 and
		// maxL=min(60,32)=32, and because substrings take length+1 bases, candidates run from 17
		// to 32 bases.
		if (minL<tm/4) minL=tm/4; // minLength
		if (maxL>tm/2) maxL=tm/2; // maxLength 60-mer

		for (int i=lEnd; i<hEnd; i++)
		{
			for (int length=minL; length<maxL; length++)
			{
				// A candidate must end before hEnd, and start positions run from lEnd up to hEnd.
				if (i+length+1>=hEnd) continue;
				primer=query.substring(i, i+length+1);
				if (tmCondition) Tm=AT(primer);
				// Both bounds are exclusive, so for tm 65 only a Tm of 64 to 66 passes. The same
				// variable is then reused for %GC, where 60 admits 56 to 64.
				if (tmCondition && (Tm<=tm-2 || Tm>=tm+2)) continue;
				if (pGCCondition) Tm=percentGC(primer);
				if (pGCCondition && (Tm<=pGC-5 || Tm>=pGC+5)) continue;
				if (threeEndCondition) 
					if (!endsWith(primer, threeEnd)) continue;
				// When dimerCondition is true, only primers that do not self-dimer are added, with no
				// cap. When it is false, self-dimering primers are also admitted until the list holds
				// maxNumInList entries. After that, only non-dimering ones are added.
				if ((!dimerCondition&&primers.size()<maxNumInList)||!ppDimer(primer, primer)) 
					primers.add(primer);
			} // for length
		} // for i
		return primers;
	} // findSinglePrimers

	public String printList(LinkedList<String> list, String query, String direction)
	{
		String result="Direction\t5'-Pos\tTm\tPrimer Sequence (5'->3')";
		if (list.size()==0) {
			result="No "+direction+" primers found.";
		}
		else
		for (int i=0; i<list.size(); i++)
		{
			String p=list.get(i);
 			// Reverse positions are given in forward coordinates as the index of the primer's
 			// complement plus its length. Forward positions are the primer's first index in the
 			// query.
 			if (direction.equals("Reverse"))
			result+="\n"+direction+"\t"+(query.indexOf(RC(p),0)+p.length())+"\t"+AT(p)+"\t"+p;
			else
			result+="\n"+direction+" \t"+query.indexOf(p,0)+"\t"+AT(p)+"\t"+p;
		}

		return result+"\n\n";
	}  // printList
	public String printList(LinkedList<String> list, String query, String direction, String info)
	{
		String result="";
		// A non-blank header becomes a '>' line above the listing, and otherwise a blank line is
		// added.
		if (info.trim().length()>0) //'>' sign automatically added
 			result=">"+info+"\n"+printList(list, query, direction);
		else result="\n"+printList(list, query, direction);
		return result;
	}

	public String printPairList(LinkedList<String> list, String query, boolean addGCC, int gcclamp)
	{
			String result="Direction\t5'-Pos\tTm\tPrimer Sequence (5'->3')\tProduct Length";
			String primer="";
      String rprimer="";
			String domain="";
      String rdomain="";
   		if (list.size()==0) {result="No paired primers found.\n"; 
		}
		else
		for (int i=0; i<list.size(); i++)
		{
				// The list is read two entries at a time, with the extra i++ moving to the paired
				// reverse primer.
				primer=list.get(i);
				i++;
				rprimer=list.get(i);
        String forward=primer;
        String reverse=rprimer;
			 	if (addGCC) {
          // the clamp goes on the primer whose side melts higher
          domain=query.substring(query.indexOf(primer, 0), query.indexOf(primer, 0)+
					primer.length()+rprimer.length());
          // rdomain is the window of the same total width that ends where the reverse primer's
          // complement ends.
          rdomain=query.substring(query.indexOf(RC(rprimer))-
					primer.length(), query.indexOf(RC(rprimer))+rprimer.length());
          if (AT(domain)>AT(rdomain)) forward=gcClamp[gcclamp]+primer;
          else reverse=gcClamp[gcclamp]+rprimer;
				}
				// The product length includes any clamp. For forward at 100, reverse complement at
				// 300 and both primers 20 long, the result is 220. A 40-base clamp on either
				// primer adds 40.
				result+="\nForward \t"+query.indexOf(primer,0)+"\t"+AT(primer)+"\t"+forward+"\t"+
				(query.indexOf(RC(rprimer), 0)+reverse.length()-query.indexOf(primer,0)+forward.length()-primer.length());
			// The reverse line shows the primer's 3' end in forward coordinates and the sequence
			// with any clamp, with no product length.
			result+="\nReverse\t"+(query.indexOf(RC(rprimer),0)+rprimer.length())+"\t"+AT(rprimer)+"\t"+reverse+
			"\t ";							
			result+="\n"; 
		}
		return result+"\n";
	}  // printPairList
	public String printPairList(LinkedList<String> list, String query, String info, 
			boolean addGCC, int gcclamp)
	{
			String result="";
			if (info.trim().length()>0) //'>' sign automatically added
 			result=">"+info+"\n"+printPairList(list, query, addGCC, gcclamp);
		else result="\n"+printPairList(list, query, addGCC, gcclamp);
		return result;
	}

	public int count(String s, String r)
	{
	 	// Counts occurrences of r, restarting one character after each hit, so count("a\tb\tc",
	 	// "\t") returns 2.
	 	int pointer=0; String s2=s; int length=-1;
	 	while (pointer>-1) {pointer=s2.indexOf(r,0); length++;
	 		if (pointer>-1) s2=s2.substring(pointer+1);}
		return length;
	}

		public void run()
		{
			while (shouldRun)
			{
				String result="";
				String singleResult="";
				// Each Go press processes every record in multi_inputs once. Results from all
				// records are concatenated into one string and shown after each record finishes.
				// Once stopped, by Stop or a new Go, no further record starts and nothing is shown.
				for (int ii=0; ii<multi_inputs.length && shouldRun; ii++) {
				list1=new LinkedList<String>();
				list2=new LinkedList<String>();
				list3=new LinkedList<String>();
			 	chbt.setText(new Integer(ii).toString());
				query=multi_inputs[ii].toUpperCase();
				String info=infos[ii];
				// Empty records are skipped by advancing ii until a non-empty sequence or the end
				// of the array is reached.
				while (query.trim().length()==0)
				  {
						ii++; if (ii>=multi_inputs.length) break;
				  	query=multi_inputs[ii].toUpperCase();
						info=infos[ii];
					}

 				String queryRC=RC(query);
				String highArg=getTextFields()[0];
				String lowArg=getTextFields()[1];
				// ranges given in the info line override the text fields
				if (count(info, "\t")==2)
				{
					StringTokenizer st=new StringTokenizer(info, "\t");
					st.nextToken();
					String ha=st.nextToken();
					String la=st.nextToken();
					highArg=ha;
					lowArg=la;
				}
				if (count(info, "\t")==1)
				{
					StringTokenizer st=new StringTokenizer(info, "\t");
					st.nextToken();
					String ha=st.nextToken();
					if (getCheckBoxStates()[0] && !getCheckBoxStates()[1])
														highArg=ha;
					if (!getCheckBoxStates()[0] && getCheckBoxStates()[1])
														lowArg=ha;
				}

				int hEnd=0;
				int lEnd=0;

// forward primer search range
				String temps=highArg.trim();
				int tempi=temps.indexOf("-", 0);
				if (tempi==0 && temps.length()>1) 
				{
					lEnd=0;
					hEnd=(int) new Double(temps.substring(tempi+1, temps.length())).doubleValue();
				}
				else if (tempi>0)
				{
					lEnd=(int) new Double(temps.substring(0, tempi)).doubleValue();
					hEnd=(int) new Double(temps.substring(tempi+1, temps.length())).doubleValue();

				}
				else 
				{
					lEnd=0;
					hEnd=query.length();
				}
				if (lEnd>hEnd) {int tempe=hEnd; hEnd=lEnd; lEnd=tempe;}
				if (hEnd<0 || hEnd>query.length()) hEnd=query.length();
				if (lEnd>query.length()) lEnd=0;
// reverse primer search range, 3' negative, 5' positive
				int hE2=0;
				int lE2=0;
				temps=lowArg.trim();
				tempi=temps.indexOf("-", 0);
				// Reverse bounds are positions in queryRC. The default "-100-0" becomes 100 to 0
				// and is swapped to 0 to 100, which is the last 100 bases of the forward strand.
				if (tempi==0&&temps.length()>1) 
				{
					temps=temps.substring(1);
					tempi=temps.indexOf("-", 0); 
					if (tempi>0) 
					{
						lE2=(int) new Double(temps.substring(0, tempi)).doubleValue();
						hE2=(int) new Double(temps.substring(tempi+1, temps.length())).doubleValue();
					}
					else 
					{ // looking only 100 bases from query length
						hE2=query.length();
						lE2=Math.max(0,  hE2-100);
					} // searching last 100 bases
				}
				else if (tempi>0)
				{
					// The positive form converts forward coordinates into reverse-complement ones,
					// so "400-500" on a 500-base query gives 100 to 0 and is swapped to 0 to 100.
					lE2=query.length()-(int) new Double(temps.substring(0, tempi)).doubleValue();
					hE2=query.length()-(int) new Double(temps.substring(tempi+1, temps.length())).doubleValue();

				}
				else 
				{
					// Without a usable range, the last 100 positions of queryRC are searched.
					hE2=query.length();
					lE2=Math.max(0,  hE2-100);
				}
				if (lE2>hE2) {int tempe=hE2; hE2=lE2; lE2=tempe;}
				if (hE2<0 || hE2>query.length()) hE2=query.length();
				if (lE2>query.length()) lE2=0;
 			
 				// A non-numeric Tm field throws here and ends the thread.
 				int tempTm=(new Double(getTextFields()[2])).intValue();
 				int pGC=0;
        if (!getCombo()[0].equals("any"))
								pGC=(new Double(getCombo()[0])).intValue();
				String threeEnd=getCombo()[1];
				boolean dimerCondition=getCheckBoxStates()[3]; // primer-primer dimer check
        boolean pGCCondition=true; //
        if (getCombo()[0].equals("any")) pGCCondition=false;
				boolean threeEndCondition=true;
				boolean tmCondition=getCheckBoxStates()[2];
				if (getCombo()[1].equals("any")) threeEndCondition=false;
				String threeEnd1=threeEnd.toUpperCase();
				if (threeEnd1.equals("S G/C")) threeEnd1="S";
				boolean secondPrimer=true; //is 2nd primer present
				String pSequence=getTextFields()[3];
				if (pSequence==null||pSequence.equals("sequence here")||pSequence.equals("")) 
					secondPrimer=false;
				else pSequence=pSequence.toUpperCase();
				// The partner-primer dimer filter applies only when the dimer check is on and a
				// sequence has been entered.
				if (!dimerCondition) secondPrimer=false;

				bgSpecificity=ch12.getSelectedItem();
					
				if (chi.getState())
				{
					species=ch11.getSelectedItem();
					bgSpecificity=ch12.getSelectedItem();

					// Background data is loaded only when its checkbox is on. matchBg reads data,
					// so checkBg is called only under the same condition.
					BgData bgData=new BgData(species.toLowerCase());
					data=bgData.getData();
				}

			 // Since states[2] is always true, having neither primer checked just reports whether
			 // the second-primer text dimerizes with itself.
			 if (!getCheckBoxStates()[0] && !getCheckBoxStates()[1] && getCheckBoxStates()[2])
				{
					String target=getTextFields()[3].toUpperCase();
					result+=target+" forms dimer: "+(ppDimer(target,target));
          setResult(result);
				}
				if (getCheckBoxStates()[0] && !getCheckBoxStates()[1])

				{
					list1=findSinglePrimers(query, dimerCondition, hEnd, lEnd, pGC, 
					pGCCondition, tempTm, tmCondition, threeEnd1, threeEndCondition);
				 	if (secondPrimer) list1=ppDimer(list1, pSequence);
          if (chi.getState())
          {
            list1=checkBg(list1, bgSpecificity);
          }
					singleResult=printList(list1, query, "Forward", info);
					result+=singleResult;
				}

				if (getCheckBoxStates()[1] && !getCheckBoxStates()[0])
				{
					// Reverse primers are picked from the reverse complement, so they are read 5'
					// to 3' on the other strand.
					list2=findSinglePrimers(queryRC, dimerCondition, hE2, lE2, pGC, 
					pGCCondition, tempTm, tmCondition, threeEnd1, threeEndCondition);
				 	if (secondPrimer) list2=ppDimer(list2, pSequence);
          if (chi.getState())
          {
            list2=checkBg(list2, bgSpecificity);
          }
					singleResult=printList(list2, query, "Reverse", info);
					result+=singleResult;
				}
				if (getCheckBoxStates()[0] && getCheckBoxStates()[1])
					{
						list1=findSinglePrimers(query, dimerCondition, hEnd, lEnd, pGC, pGCCondition,
								tempTm, tmCondition, threeEnd1, threeEndCondition);
						list2=findSinglePrimers(queryRC, dimerCondition, hE2, lE2, pGC, pGCCondition, 
								tempTm, tmCondition, threeEnd1, threeEndCondition);
			
          if (chi.getState())
          {
            list1=checkBg(list1, bgSpecificity);
          }
          if (chi.getState())
          {
            list2=checkBg(list2, bgSpecificity);
          }
					int pairs=0;
					// Pairs are formed only with the dimer check on: both primers must be longer
					// than minLength and must not form a 3' dimer. Once list3 has more than five
					// entries, a list of over ten skips ahead by a tenth of its size. A list2 of
					// 50 is then sampled at about every sixth reverse primer.
					for (int i=0; i<list1.size(); i++)
					{
  					for (int j=0; j<list2.size(); j++)
						{
							if (dimerCondition) // pair primers without dimers
							{
								String p1=list1.get(i);
								String p2=list2.get(j);
								if (!ppDimer(p1,p2) && p1.length()>minLength&&p2.length()>minLength)
								{
									list3.add(p1);
									pairs++;
									list3.add(p2);
									pairs++;
								}
								if (list2.size()>10 && list3.size()>5) { j+=list2.size()/10;}
							}
						}
         		if (list1.size()>10 && list3.size()>5) { i+=list1.size()/10;}
					}
					if (dimerCondition)
					{
						// The DGGE range comes from the min and max Tm fields, and the GC-clamp
						// checkbox decides both the domain rule and whether a clamp is printed.
						list3=dgge(list3, query, new Double(minTm.getText()).doubleValue(), 
											new Double(maxTm.getText()).doubleValue(), ngc.getState());
						singleResult=printPairList(list3, query, info, ngc.getState(),ngcc.getSelectedIndex());
						result+=singleResult;
					}
					else 
					{
						singleResult=printList(list1, query, "Forward", info); 
						result+=singleResult;
						String part=("\n----------------------------------------------\n");
						result+=part;
						singleResult=printList(list2, query, "Reverse", info); 
						result+=singleResult;
					}
				}
				// Results from all records so far are shown only while the run flag is still up,
				// so a stopped search does not overwrite newer output.
				if (shouldRun) setResult(result);
				} // ii for loop multi_inputs
				// stop lowers the flag, so the outer while loop ends after one pass over the
				// records.
				stop(); // only search once
		}//while
	} //run
	} // class DesignP

	public static void main(String args[])
	{
		// Builds the applet inside a frame that is disposed on close. init has to run after the
		// applet is added so the layout has a parent.
		PrimoMelt applet=new PrimoMelt();

		final Frame frame=new Frame();
		frame.addWindowListener(new WindowAdapter() {
					 public void windowClosing(WindowEvent e) { frame.dispose(); }
		});
		frame.setTitle("Primo Melt 3.4");
		frame.add(applet, BorderLayout.CENTER);
		applet.init();
		frame.setSize(appletW, appletH);
		Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation((dim.width-frame.getSize().width)/2, 
		 (dim.height-frame.getSize().height)/2);
		// The frame is shown only when the first argument is exactly "Primo Melt". Otherwise it is
		// built but stays hidden, and starting with no arguments throws here.
		if (args[0].equals("Primo Melt")) frame.setVisible(true);
  // The icon is read from icon.gif relative to the working directory.
  frame.setIconImage(
      Toolkit.getDefaultToolkit().getImage("icon.gif"));
	}
}
