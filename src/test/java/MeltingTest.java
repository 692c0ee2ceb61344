import static org.junit.Assert.*;

import org.junit.Test;

public class MeltingTest
{
	@Test
	public void calTmGivesOneTmPerBaseAndGcMeltsHigher()
	{
		String s=Gui.SEQ.substring(250, 310)+Gui.SEQ.substring(330, 390);
		Melting m=new Melting(s, 1, 80);
		double[] tm=m.calTm(0.04);
		assertEquals(120, tm.length);
		double at=0, gc=0;
		for (int i=10; i<50; i++) at+=tm[i];
		for (int i=70; i<110; i++) gc+=tm[i];
		assertTrue(gc>at+40*5);
		// salt shifts every Tm by 16.2 per tenfold
		double[] tm10=m.calTm(0.4);
		for (int i=0; i<tm.length; i++) assertEquals(16.2, tm10[i]-tm[i], 1e-9);
		// a sequence that is its own reverse complement melts alike from both ends
		String half=Gui.SEQ.substring(250, 310);
		StringBuilder rc=new StringBuilder();
		for (int i=half.length()-1; i>=0; i--) rc.append("TGCA".charAt("ACGT".indexOf(half.charAt(i))));
		double[] pal=new Melting(half+rc, 1, 80).calTm(0.04);
		for (int i=0; i<pal.length; i++) assertEquals(""+i, pal[pal.length-1-i], pal[i], 0.5);
	}

	@Test
	public void findDomainsCutsAtSteps()
	{
		Melting m=new Melting();
		double[] tm=new double[500];
		for (int i=0; i<tm.length; i++) tm[i]=i<250 ? 60 : 80;
		VectorInt v=m.findDomains(tm);
		boolean near=false;
		for (int i=0; i<v.size(); i++) near|=Math.abs(v.elementAt(i)-250)<=5;
		assertTrue(near);
		// 200 points or fewer get no cut
		assertEquals(0, m.findDomains(new double[200]).size());
		assertEquals(0, m.findDomains(java.util.Arrays.copyOf(tm, 150)).size());
		// a flat profile has no error about its segment means, wherever it is cut
		java.util.Arrays.fill(tm, 70);
		assertEquals(0, m.calErr(100, tm)+m.calErr(100, 200, tm)+m.calErr(100, 200, 300, tm)+m.calErr(100, 200, 300, 400, tm), 0);
	}

	@Test
	public void domainTmsAreSegmentMeans()
	{
		Melting m=new Melting();
		double[] tm=new double[600];
		for (int i=0; i<tm.length; i++) tm[i]=i<300 ? 60 : 80;
		for (double d : m.domainTm(m.findDomains(tm), tm)) assertTrue(""+d, d==60 || d==80);
		assertEquals(60, m.firstDomain(tm)[2], 0);
	}
}
