// Stand-in for the plug-in host's interface: the host program that loads plug-ins is not part of
// this project.
public interface PlugInI
{
	public void execute();
}
