/**
 * Plug-in class that launches program Primo Melt
 */
public class PlugInMelt implements PlugInI
	{
	public void execute()
		{
		String[] args = new String[1];

		// Start the main class of application Primo Melt
		args[0] = "Primo Melt";
		// Runs PrimoMelt.main in the calling thread with a single argument.
		PrimoMelt.main(args);
		}
	}
