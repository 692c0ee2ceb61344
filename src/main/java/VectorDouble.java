// Extensible storage area for double values without object wrapper
public class VectorDouble
	{
	/**
	 * initS is both the starting capacity and the fixed number of slots added on each growth,
	 * while inuse counts filled slots at the front of data.
	 */
	private int initS, inuse;
	private double data[];

	public VectorDouble(int initS)
		{
		this.initS = initS;
		data = new double[initS];
		}

	public void addElement(double val)
		{
		if (inuse >= data.length)
			{
			// Growth is linear: with initS 100, a full array of 100 becomes 200, then 300.
			double table[] = new double[inuse + initS];
			System.arraycopy(data, 0, table, 0, inuse);
			data = table;
			}
		data[inuse++] = val;
		}

	public double elementAt(int index) throws ArrayIndexOutOfBoundsException
		{
		// The check uses inuse, not capacity, so spare slots stay unreachable.
		if (index < 0 || index >= inuse)
			throw new ArrayIndexOutOfBoundsException(index);
		else
			return data[index];
		}

	public void setElementAt(int index, double val) throws ArrayIndexOutOfBoundsException
		{
		if (index < 0 || index >= inuse)
			throw new ArrayIndexOutOfBoundsException(index);
		else
			data[index] = val;
		}

	public int capacity()
		{
		return data.length;
		}

	public int size()
		{
		return inuse;
		}
	}
