//------------------------------------------------------------------------
// class

class Backlight
{
	// Create new and initialize instance of backlight wrapper

	public static Backlight create()
	{
		Object obj = null;

		try
		{
			// Siemens backlight
			if (DeviceUtil.isClassAvailable("com.siemens.mp.game.Light"))
				obj = Class.forName("SiemensBacklight").newInstance();
			// Nokia backlight
			else if (DeviceUtil.isClassAvailable("com.nokia.mid.ui.DeviceControl"))
				obj = Class.forName("NokiaBacklight").newInstance();

			// Returns null when no vendor API is found, and callers treat null as no backlight.
			return (obj == null) ? null : (Backlight)obj;
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	// overridden by device specific classes

	public boolean setBacklight(int brightness)
	{
		return false;
	}
}
