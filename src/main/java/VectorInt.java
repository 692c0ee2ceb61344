//Extensible storage area for int values without object wrapper
public class VectorInt
	{
	/**
	 * initS is the starting capacity and the growth step, and inuse is the count of values held at
	 * the front of data.
	 */
	private int initS, inuse;
	private int data[];

	public VectorInt(int initS)
		{
		this.initS = initS;
		data = new int[initS];
		}

	public void addElement(int val)
		{
		// When full, the array grows by initS slots and only the inuse filled values are copied,
		// so an add here succeeds only if initS is positive.
		if (inuse >= data.length)
			{
			int table[] = new int[inuse + initS];
			System.arraycopy(data, 0, table, 0, inuse);
			data = table;
			}
		data[inuse++] = val;
		}

	public int elementAt(int index) throws ArrayIndexOutOfBoundsException
		{
		if (index < 0 || index >= inuse)
			throw new ArrayIndexOutOfBoundsException(index);
		else
			return data[index];
		}

	public void setElementAt(int index, int val) throws ArrayIndexOutOfBoundsException
		{
		// Only indices already added can be overwritten, and size is never extended.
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
