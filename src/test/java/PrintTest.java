/*
 * Tests Print by building it on a second thread while the test thread keeps disposing dialogs, so
 * the print dialog closes without printing. It then counts the pages print() reports on a default
 * PageFormat. A full page is made from as many lines as fit at the 9-point monospaced line height,
 * so the expected page counts follow from line counts.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.Test;

public class PrintTest
{
	// Print as the button makes it; the user closes the print dialog.
	// Every poll disposes all dialogs: one shown but not yet waiting is missed once
	static Print open(final String text) throws InterruptedException
	{
		// An array lets the anonymous thread hand back the Print it built.
		final Print[] p=new Print[1];
		Thread t=new Thread()
		{
			public void run()
			{
				p[0]=new Print(text);
			}
		};
		t.start();
		// Up to 300 rounds of 100 ms, about 30 seconds, for the dialog to close.
		for (int i=0; i<300 && t.isAlive(); i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof Dialog) w.dispose();
			t.join(100);
		}
		assertFalse("print dialog still open", t.isAlive());
		return p[0];
	}

	static int pages(Print p) throws Exception
	{
		Graphics g=new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).getGraphics();
		int n=0;
		while (p.print(g, new PageFormat(), n)==Printable.PAGE_EXISTS) n++;
		return n;
	}

	@Test
	public void printsThePagesTheTextNeeds() throws Exception
	{
		Graphics g=new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
		// Lines per page are worked out the same way print() does.
		int perPage=(int)(new PageFormat().getImageableHeight()/g.getFontMetrics(new Font("Monospaced", Font.PLAIN, 9)).getHeight());
		String page="";
		for (int i=0; i<perPage; i++) page+="Forward \t0\t66\tACGT\t540\n";

		assertEquals(1, pages(open("Search Results:")));
		assertEquals(2, pages(open(page+page)));
		// One extra line past two full pages needs a third page.
		assertEquals(3, pages(open(page+page+"Reverse\t540")));
	}
}
