import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

// Prints a text line by line in a monospaced font, on as many pages as it needs
public class Print implements Printable
{
	private String[] lines;

	// Opens the platform print dialog and prints when the user confirms
	public Print(String text)
	{
		lines=text.split("\n");
		for (int i=0; i<lines.length; i++) lines[i]=expandTabs(lines[i]);

		PrinterJob job=PrinterJob.getPrinterJob();
		job.setPrintable(this);
		if (job.printDialog())
		{
			try
			{
				job.print();
			}
			catch (PrinterException e)
			{
				System.err.println(e);
			}
		}
	}

	// Tabs go to the next multiple of 10 columns, so the result columns stay apart
	private String expandTabs(String s)
	{
		StringBuffer sb=new StringBuffer();
		for (int i=0; i<s.length(); i++)
		{
			if (s.charAt(i)!='\t') sb.append(s.charAt(i));
			else do sb.append(' '); while (sb.length()%10!=0);
		}
		return sb.toString();
	}

	public int print(Graphics g, PageFormat pf, int page)
	{
		g.setFont(new Font("Monospaced", Font.PLAIN, 9));
		FontMetrics fm=g.getFontMetrics();
		int lineH=fm.getHeight();
		int perPage=(int)(pf.getImageableHeight()/lineH);
		if (page*perPage>=lines.length) return NO_SUCH_PAGE;
		int x=(int)pf.getImageableX();
		int y=(int)pf.getImageableY();
		for (int i=page*perPage; i<lines.length && i<(page+1)*perPage; i++)
		{
			y+=lineH;
			g.drawString(lines[i], x, y);
		}
		return PAGE_EXISTS;
	}
}
