/*
 * Exercises PrimoMelt end to end through Gui: tests paste sequences, set options, press Go and
 * check the text in the result area, parsing primer rows with regular expressions. Melt-map tests
 * also read the tm50 curve and domain arrays from the applet. Primer-design tests check positions,
 * product lengths, and the effects of dimer checks, ranges, a GC clamp and background priming.
 * Other tests call DesignP helpers, noDomain, getQuery and BgData directly, and one checks that
 * PlugInMelt shows its window.
 */
import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class PrimoMeltTest
{
	// 5' positions of the listed primers of one direction
	static List<Integer> positions(String result, String direction)
	{
		List<Integer> p=new ArrayList<Integer>();
		// Forward rows carry a trailing space and Reverse rows none, hence the optional space; the
		// first number after the tab is the captured position.
		Matcher m=Pattern.compile(direction+" ?\t(\\d+)\t\\d+\t[ACGT]+").matcher(result);
		while (m.find()) p.add(Integer.valueOf(m.group(1)));
		return p;
	}

	@Test
	public void meltMapReportsLowestDomain()
	{
		Gui g=new Gui();
		g.paste(Gui.SEQ.substring(0, 400));
		g.press("bn1");
		// (?s) lets the final .* span the remaining lines; the text must open with a newline and a
		// Tm with one decimal.
		assertTrue(g.result(), g.result().matches("(?s)\nPosition: \\d+-\\d+\tLowest melting domain Tm: \\d+\\.\\d\n.*"));
		// One Tm per pasted base, 400 here.
		assertEquals(400, ((double[])g.get("tm50")).length);
		// Cuts split the curve, so n cuts give n+1 domain Tms.
		assertEquals(((VectorInt)g.get("v")).size()+1, ((double[])g.get("dtm")).length);
	}

	@Test
	public void batchMeltMapSkipsShortRecords()
	{
		Gui g=new Gui();
		g.tick("chb", true);
		// The 5-base record must not appear in the output, while both long records, each 250 bases
		// (540-290 for the second), are mapped.
		g.paste(">first\n"+Gui.SEQ.substring(0, 250)+"\n>tiny\nACGTA\n>second\n"+Gui.SEQ.substring(290));
		g.press("bn1");
		String r=g.result();
		assertTrue(r, r.startsWith("first\nPosition: ") && r.contains("\nsecond\nPosition: "));
		assertFalse(r, r.contains("tiny"));
		// Both long records are 250 bases, so tm50 has that length once the batch ends.
		assertEquals(250, ((double[])g.get("tm50")).length);
	}

	// each pair's forward start, product length and reverse end
	static List<int[]> pairs(String result)
	{
		List<int[]> p=new ArrayList<int[]>();
		// The Forward row ends with the product length, and the Reverse row on the next line
		// starts with its position, so each match pairs the two rows.
		Matcher m=Pattern.compile("Forward \t(\\d+)\t\\d+\t[ACGT]+\t(\\d+)\nReverse\t(\\d+)\t").matcher(result);
		while (m.find())
			p.add(new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))});
		return p;
	}

	@Test
	public void primerDesignListsPairs() throws Exception
	{
		Gui g=new Gui();
		g.paste(Gui.SEQ);
		g.tick("cb2", true);
		g.press("bn1");
		// the graph paints once the search has set the curve, before its domains
		for (int i=0; i<60000 && g.get("tm50")==null; i++) Thread.sleep(1);
		((Canvas)g.get("canv")).paint(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
		// design() ticks cb2 and presses bn1 again, so the pairs checked come from this second
		// run.
		String r=g.design();
		assertFalse(r, pairs(r).isEmpty());
		for (int[] p : pairs(r))
		{
			// On the 540-base target, every forward start lies below 100 and every reverse end at
			// 440 or beyond.
			assertTrue(r, p[0]<100 && p[2]>=440);
			// the product runs from the forward start to the reverse end
			assertEquals(r, p[2]-p[0], p[1]);
		}
		// the graph shows this target's melt map
		assertArrayEquals(new Melting(Gui.SEQ, 1, 80).calTm(0.04), (double[])g.get("tm50"), 0);
	}

	@Test
	public void gcClampLengthensProduct() throws Exception
	{
		Gui g=new Gui();
		g.tick("ngc", true);
		g.paste(Gui.SEQ);
		String r=g.design();
		assertFalse(r, pairs(r).isEmpty());
		// The 40-base string must show in the output, and each product is 40 bases longer than the
		// span from forward start to reverse end.
		assertTrue(r, r.contains("\t"+"CGCCCGCCGCGCCCCGCGCCCGGCCCGCCGCCGCGGCCGC"));
		for (int[] p : pairs(r)) assertEquals(r, p[2]-p[0]+40, p[1]);
	}

	@Test
	public void primerDesignWithoutDimerCheckListsEachDirection() throws Exception
	{
		Gui g=new Gui();
		g.tick("ch4", false);
		g.paste(Gui.SEQ);
		String r=g.design();
		// A newline, 46 dashes and a newline split the result into a forward part and a reverse
		// part.
		String[] parts=r.split("\n-{46}\n");
		assertEquals(r, 2, parts.length);
		assertFalse(positions(parts[0], "Forward").isEmpty());
		// The forward part holds no Reverse rows.
		assertTrue(positions(parts[0], "Reverse").isEmpty());
		assertFalse(positions(parts[1], "Reverse").isEmpty());
	}

	@Test
	public void primerDesignOnePrimerAlone() throws Exception
	{
		Gui g=new Gui();
		g.tick("ch6", false);
		g.paste(Gui.SEQ);
		String r=g.design();
		assertFalse(r, positions(r, "Forward").isEmpty());
		assertFalse(r, r.contains("Reverse"));
		// With ch6 cleared, only forward primers are listed, and each starts within the first 100
		// bases.
		for (int p : positions(r, "Forward")) assertTrue(r, p<100);
	}

	@Test
	public void primerDesignNeitherChecksSecondPrimer() throws Exception
	{
		Gui g=new Gui();
		g.tick("ch5", false);
		g.tick("ch6", false);
		g.type("ch10", "aaaaaaaaaaaaaaac");
		g.paste(Gui.SEQ.substring(0, 100));
		// The typed text comes back upper-cased, followed by its dimer verdict, false here; the
		// placeholder text is treated the same way.
		assertTrue(g.design().startsWith("AAAAAAAAAAAAAAAC forms dimer: false"));
		g.type("ch10", "sequence here");
		assertTrue(g.design().startsWith("SEQUENCE HERE forms dimer: false"));
	}

	@Test
	public void withinRanges() throws Exception
	{
		// a tab in a batch header gives the range of the one primer chosen; bounds may be reversed
		Gui g=new Gui();
		g.tick("ch6", false);
		g.tick("chb", true);
		g.paste(">rec\t60-20\n"+Gui.SEQ);
		String r=g.design();
		assertTrue(r, r.startsWith(">rec\t60-20\n"));
		assertFalse(r, positions(r, "Forward").isEmpty());
		// Here forward 5' positions run from 20 inclusive to 60 exclusive.
		for (int p : positions(r, "Forward")) assertTrue(r, p>=20 && p<60);

		// a reverse range without a leading dash counts on the target from its 5' end
		g=new Gui();
		g.tick("ch5", false);
		g.type("ch8", "200-100");
		g.paste(Gui.SEQ);
		r=g.design();
		assertFalse(r, positions(r, "Reverse").isEmpty());
		// Reverse positions run from above 100 up to and including 200.
		for (int p : positions(r, "Reverse")) assertTrue(r, p>100 && p<=200);
	}

	@Test
	public void goAgainDropsTheRunningBatch() throws Exception
	{
		Gui g=new Gui();
		g.tick("chb", true);
		g.tick("cb2", true);
		g.paste(">old1\n"+Gui.SEQ+"\n>old2\n"+Gui.SEQ+"\n");
		g.press("bn1");
		// Keeps the first batch's thread so the test can wait for it after the second Go.
		Thread old=((PrimoMelt.DesignP)g.get("dpClass")).runner;
		g.paste(">new\n"+Gui.SEQ.substring(0, 150)+"\n");
		String r=g.design();
		// Waits up to a minute for the old thread; the asserts below then show it left the new
		// result untouched.
		old.join(60000);
		assertTrue(r, r.startsWith(">new\n"));
		assertEquals(r, g.result());
	}

	@Test
	public void avoidBackgroundPriming() throws Exception
	{
		// sample lists GAGATGAC at level 3, GAGCTGTT at 2 and ATCCTGAC at 1
		Gui g=new Gui();
		g.tick("ch6", false);
		g.tick("chi", true);
		g.choose("ch11", "sample");
		g.paste(Gui.SEQ.substring(0, 150));
		String r=g.design();
		assertTrue(r, r.contains("CAGCTCCTGCATGGGAGGCA"));
		// 8-mer one base in from the 3' end
		assertFalse(r, r.contains("\tTCGACTCGATCCGAGATGACC\n"));
		// 8-mer at the 3' end of the reverse complement
		assertFalse(r, r.contains("\tAACAGCTCCTGCATGGGAGG\n"));

		// With Low chosen, primers holding the level-3 and level-2 words are listed again, while
		// the level-1 word at a 3' end still keeps its primer out.
		g.choose("ch12", "Low");
		r=g.design();
		assertTrue(r, r.contains("\tTCGACTCGATCCGAGATGACC\n"));
		assertTrue(r, r.contains("\tAACAGCTCCTGCATGGGAGG\n"));
		assertFalse(r, r.contains("\tCCCATCCTCACCATCCTGAC\n"));
	}

	@Test
	public void bgDataReadsPairsInOrder() throws Exception
	{
		// Words and levels come back in file order as alternating entries.
		String[] d=new BgData("sample").getData();
		assertEquals("GAGATGAC 3 ATCCTGAC 1", String.join(" ", java.util.Arrays.copyOf(d, 4)));
		assertEquals(0, new BgData("none").getDataLength());
		// blank and one-token lines are skipped
		File f=File.createTempFile("blank", null, new File("lib/primopro/pstatdata"));
		f.deleteOnExit();
		Files.write(f.toPath(), "\nCCCC\nAAAAAAAA 3\n".getBytes());
		// The blank line and the one-token CCCC line are dropped, leaving one word and its level.
		assertArrayEquals(new String[] {"AAAAAAAA", "3"}, new BgData(f.getName()).getData());
	}

	@Test
	public void secondPrimerTmOnClick()
	{
		Gui g=new Gui();
		TextField f=(TextField)g.get("ch10");
		MouseListener click=f.getMouseListeners()[0];
		// A single click on the field.
		MouseEvent e=new MouseEvent(f, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
		// the placeholder before any search leaves the Tm alone
		click.mouseClicked(e);
		assertEquals("65", ((TextField)g.get("ch2")).getText());
		f.setText("TCGACTCGATCCGAGATGAC");
		click.mouseClicked(e);
		// The typed primer sets the Tm field to 62; choosing Nearest N then recomputes it as 56.
		assertEquals("62", ((TextField)g.get("ch2")).getText());
		g.choose("ch14", "Nearest N");
		click.mouseClicked(e);
		assertEquals("56", ((TextField)g.get("ch2")).getText());
		// S stands for C or G: steps and ends are averaged, the concentration halved
		f.setText("tcgactcgatccgagatgas");
		click.mouseClicked(e);
		assertEquals("55", ((TextField)g.get("ch2")).getText());
		f.setText("sequence here");
		click.mouseClicked(e);
		// The placeholder leaves the previous value, 55, in place.
		assertEquals("55", ((TextField)g.get("ch2")).getText());
	}

	@Test
	public void plugInShowsWindow()
	{
		new PlugInMelt().execute();
		boolean shown=false;
		for (Frame f : Frame.getFrames())
		{
			if (f.isVisible() && f.getTitle().equals("Primo Melt 3.4")) shown=true;
			// Every frame is disposed so that none carries over into later tests.
			f.dispose();
		}
		assertTrue(shown);
	}

	@Test
	public void sequenceRules()
	{
		// DesignP is an inner class, so it is built on an applet instance.
		PrimoMelt.DesignP dp=new Gui().applet.new DesignP();
		dp.init();
		// Lower case is accepted, U pairs as A, ambiguity codes are complemented, and the result
		// is reversed.
		assertEquals("NBDHVMKSWRYACGT", dp.RC("acguRYWSMKBDHVN"));
		assertEquals("AC T", dp.RC("A GT"));
		// A letter outside the codes gives null.
		assertNull(dp.RC("ACXT"));

		assertEquals(50, dp.percentGC("GCAT"));
		// S counts as 100% GC and N as 50%, giving an average of 75.
		assertEquals(75, dp.percentGC("SN"));

		assertTrue(dp.endsWith("ACG", "S"));
		assertTrue(dp.endsWith("ACC", "S"));
		assertFalse(dp.endsWith("ACA", "S"));
		// With SS both of the last two bases must be C or G, so AGA fails and AGC passes.
		assertFalse(dp.endsWith("AGA", "SS"));
		assertTrue(dp.endsWith("AGC", "SS"));
		assertTrue(dp.endsWith("ACA", "any"));
	}

	@Test
	public void primerDimerRules()
	{
		PrimoMelt.DesignP dp=new Gui().applet.new DesignP();
		// 3' ends that pair
		assertTrue(dp.ppDimer("AAAAAAAAAAAGGCC", "TTTTTTTTTTTGGCC"));
		assertTrue(dp.ppDimer("AAAAAAAAAAAAC", "TTTTTTTTTTTTG"));
		assertFalse(dp.ppDimer("AAAAAAAAAAAAC", "TTTTTTTTTTTTC"));
		// under 10 bases never counts
		assertFalse(dp.ppDimer("AAAAAAC", "TTTTTTG"));

		LinkedList<String> l=new LinkedList<String>();
		l.add("AAAAAAAAAAAAC");
		l.add("AAAAAAAAAAAAA");
		// The list keeps only primers that form no dimer with the given one; the C-ended primer
		// pairs with the G end and is removed.
		assertEquals("[AAAAAAAAAAAAA]", dp.ppDimer(l, "TTTTTTTTTTTTG").toString());
	}

	@Test
	public void noDomainRules()
	{
		PrimoMelt a=new Gui().applet;
		// One cut at 200 splits the 400-point curve into two domains.
		VectorInt cut=new VectorInt(1);
		cut.addElement(200);
		double[] tm50=new double[400];
		// short products and products across no qualifying pair of domains are domain-free
		assertTrue(a.noDomain(0, 100, cut, new double[] {65, 70}, tm50, 60, 80, false));
		assertTrue(a.noDomain(0, 400, cut, new double[] {65, 66}, tm50, 60, 80, false));
		assertTrue(a.noDomain(0, 400, cut, new double[] {50, 90}, tm50, 60, 80, true));
		// two domains 3 degrees apart, or one with a clamp, are kept
		assertFalse(a.noDomain(0, 400, cut, new double[] {65, 70}, tm50, 60, 80, false));
		assertFalse(a.noDomain(0, 400, cut, new double[] {65, 66}, tm50, 60, 80, true));
		assertTrue(a.noDomain(0, 150, cut, new double[] {65, 66}, tm50, 60, 80, false));
		assertFalse(a.noDomain(0, 150, new VectorInt(1), new double[] {65}, tm50, 60, 80, false));
	}

	@Test
	public void getQuerySplitsFasta() throws Exception
	{
		Gui g=new Gui();
		// Spaces and digits are dropped and letters are upper-cased, u becoming U, all in one
		// input.
		g.paste("ac gt\n12 u");
		g.applet.getQuery();
		assertArrayEquals(new String[] {"ACGTU"}, (String[])g.get("multi_inputs"));

		g.tick("chb", true);
		// In batch mode each > line starts a record; its header text is kept, spaces included,
		// while spaces inside the sequence are removed.
		g.type("textArea", ">a x\nAC G\n>b\ntt\n");
		g.applet.getQuery();
		assertArrayEquals(new String[] {"ACG", "TT"}, (String[])g.get("multi_inputs"));
		assertArrayEquals(new String[] {"a x", "b"}, (String[])g.get("infos"));
	}
}
