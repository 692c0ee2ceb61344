import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

// Read X/Y data for a background curve
public class BgData
	{
	/**
	 * Holds X and Y values as alternating strings, so data[2k] is the X and data[2k+1] the Y of
	 * point k.
	 */
	private String[] data;

	public BgData()
		{}

	// Constructor, load X/Y data of background curve from specified file
	public BgData(String fileName)
		{
		Vector f = new Vector(10000);

		// Open a data file from lib/primopro/pstatdata, the folder the transcriptome list shows
		File fileToOpen = new File("lib/primopro/pstatdata", fileName);

		// On a read error, the points read so far are kept. An unopenable file gives an empty
		// array.
		try (FileReader in = new FileReader(fileToOpen);
			LineNumberReader src = new LineNumberReader(in))
			{
			String line;

			StringTokenizer st;
			String s1 = null, s2 = null;

			// Process input file line by line
			while ((line = src.readLine()) != null)
				{
				st = new StringTokenizer(line);
				// Lines with fewer than two whitespace-separated tokens are skipped. Any tokens
				// after the second are ignored.
				if (st.countTokens() < 2)
					continue;
				s1 = st.nextToken();
				s2 = st.nextToken();

				f.addElement(s1);
				f.addElement(s2);
				}
			}
		catch (IOException e)
			{
			}

		data = new String[f.size()];

		for (int i = 0; i < f.size(); i++)
			data[i] = (String) f.get(i);
		}

	// Return data array of background curve
	public String[] getData()
		{
		return data;
		}

	// Return length of data array of background curve
	public int getDataLength()
		{
		// This is twice the point count.
		return data.length;
		}
	}
