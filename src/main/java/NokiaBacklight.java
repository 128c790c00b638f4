/*
 * Drives the backlight through the Nokia device control API, returning false if the call throws.
 */
import com.nokia.mid.ui.DeviceControl;

//------------------------------------------------------------------------
// class

class NokiaBacklight extends Backlight
{
	// overrides

	public final boolean setBacklight(int brightness)
	{
		try
		{
			DeviceControl.setLights(0, brightness);
		}
		catch (Throwable t)
		{
			return false;
		}

		return true;
	}
}
