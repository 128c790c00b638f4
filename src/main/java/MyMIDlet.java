import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//------------------------------------------------------------------------
// class

public class MyMIDlet extends MIDlet
{
	// vars

	MainMenu menu;
	/**
	 * The startApp guard depends on this flag because startApp runs again after every pause.
	 */
	boolean started = false;
	private Display display;
	
	// MIDlet overrides

	protected void startApp()
	{
		// Runs only once
		
		if (!this.started)
		{
			this.started = true;
			this.display = Display.getDisplay(this);
			this.menu = new MainMenu(this.display, this);
		}
	}

	/**
	 * Saves settings first, since notifyDestroyed must come last and menu is null if startApp
	 * never ran.
	 */
	protected void destroyApp(boolean unconditional)
	{
		if (this.menu != null)
		{
			// save current settings
			this.menu.saveSettings();
		}

		// now we can safely kill ourself
		this.display.setCurrent(null);
		this.notifyDestroyed();
	}

	protected void pauseApp()
	{
	}
}
