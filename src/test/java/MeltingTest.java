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
