/*
 * Gives tests a handle on a freshly initialised PrimoMelt: private fields are read by name through
 * reflection, text components and choices are set directly, and checkbox and button listeners are
 * called by hand with built events. design() chains these steps and then polls the search thread's
 * shouldRun flag until it clears or time runs out.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Field;

// Drives the window's own components as init() wires them
public class Gui
{
	/**
	 * paste() writes this line ahead of the given text, so the text area holds the prompt followed
	 * by the sequence.
	 */
	static final String PROMPT="Paste (control+v or apple+v) your target sequence here:\n";
	// the 540 bases of Melting.main
	static final String SEQ="TCGACTCGATCCGAGATGACCACAATCCTTCTGAGCTTTATGTGCAACAGCTCCTGCATGGGAGGCATGAACCGGAGGCCCATCCTCACCATCCTGACCCTGGAGACCACAGAGTGAGTCGCCGTCTTTGTTGGTACATAAGATGTTAGTTGTAGTGGTTTGGGTCTTATGTTATTAAAGCTGATAAATGGAGTCCACCATCATGTTAAGGTTTATTTGAATATATTTGAAAGACATTTCTCATTTCTCTTTTAGCTTTTGATGTGTTTTTTTTGTTGTTTTTTTTTTTTAAACCTTTTTCCTTTTGGTGTTGTTTAACTTTAGGGGGGAGGTGTTGGGCAGGCGGTGCTTCGAGGTCCGTGTCTGTGCCTGTCCAGGCAGGGACCGCAAGACAGAGGAAGGAAACCTGGAAAAAAGTGGGACTAAGCAGACGAAGAAAAGAAGTATGCTTTTAAATTGTTTTATATGTATGTATAGTAGACTAAAGTTTTATTCCATCTGTCGCTTATCATGAGCATTCTTCATTTTAGAGAGCGCTCC";

	final PrimoMelt applet=new PrimoMelt();

	Gui()
	{
		applet.init();
	}

	/**
	 * Reads a field of the applet by its declared name; a misspelt or unreadable field fails the
	 * test as an AssertionError instead of a checked exception.
	 */
	Object get(String name)
	{
		try
		{
			Field f=PrimoMelt.class.getDeclaredField(name);
			// Needed to read fields that are not public.
			f.setAccessible(true);
			return f.get(applet);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	void paste(String text)
	{
		((TextComponent)get("textArea")).setText(PROMPT+text);
	}

	void type(String field, String text)
	{
		((TextComponent)get(field)).setText(text);
	}

	void choose(String choice, String item)
	{
		((Choice)get(choice)).select(item);
	}

	// sets the box as a click does and tells its listeners
	void tick(String box, boolean on)
	{
		Checkbox c=(Checkbox)get(box);
		c.setState(on);
		// Setting the state from code fires no ItemEvent in AWT, so each registered listener is
		// called directly with an event whose state matches on.
		for (ItemListener l : c.getItemListeners())
			l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c,
				on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	void press(String button)
	{
		// Every action listener gets an event carrying the button's label as its command, as a
		// click would.
		Button b=(Button)get(button);
		for (ActionListener l : b.getActionListeners())
			l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	String result()
	{
		return ((TextComponent)get("rtextArea")).getText();
	}

	// Primer Design with "any" %GC and 3' end; Go, then wait for the search thread
	String design() throws InterruptedException
	{
		tick("cb2", true);
		choose("ch1", "any");
		choose("ch3", "any");
		press("bn1");
		PrimoMelt.DesignP dp=(PrimoMelt.DesignP)get("dpClass");
		// Up to 600 polls of 100 ms, about a minute, waiting for the search to clear shouldRun.
		for (int i=0; i<600 && dp.shouldRun; i++) Thread.sleep(100);
		if (dp.shouldRun) throw new AssertionError("search did not end: "+result());
		return result();
	}
}
