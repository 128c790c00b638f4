//------------------------------------------------------------------------
// class

class SoundPlayer
{
	// Create new and initialize instance of sound player

	public static SoundPlayer create()
	{
		Object obj = null;

		try
		{
			// Try bright new JSR 135
			
			if (DeviceUtil.isClassAvailable("javax.microedition.media.Manager"))
				obj = Class.forName("ToneFrequencyPlayer").newInstance();
			//
			// Try Nokia specific
			//
			else if (DeviceUtil.isClassAvailable("com.nokia.mid.sound.Sound"))
				obj = Class.forName("NokiaTonePlayer").newInstance();
			//
			// Try Siemens specific
			//
			else if (DeviceUtil.isClassAvailable("com.siemens.mp.game.Sound"))
				obj = Class.forName("SiemensTonePlayer").newInstance();

			// Null means no sound is available, and callers skip playing in that case.
			return (obj == null) ? null : (SoundPlayer)obj;
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	// overridden by device specific classes

	public void playTone(int frequency, int duration, int volume)
	{
	}
}
