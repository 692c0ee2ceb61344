// Stand-in for the plug-in host: loads the plug-in class named by the first argument and runs it.
public class PlugInHost
{
	public static void main(String[] args) throws Exception
	{
		PlugInI plugIn=(PlugInI)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		plugIn.execute();
	}
}
