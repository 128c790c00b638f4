/*
 * Switches the Siemens light on for any positive brightness and off otherwise, returning false if
 * either call throws.
 */
import com.siemens.mp.game.Light;

//------------------------------------------------------------------------
// class

class SiemensBacklight extends Backlight
{
	// overrides

	public final boolean setBacklight(int brightness)
	{
		try
		{
			if (brightness > 0)
				Light.setLightOn();
			else
				Light.setLightOff();
		}
		catch (Throwable t)
		{
			return false;
		}

		return true;
	}
}
