import com.nokia.mid.sound.Sound;

//------------------------------------------------------------------------
// class

class NokiaTonePlayer extends SoundPlayer
{
	// vars

	private Sound sound = null;

	// overrides

	public final void playTone(int frequency, int duration, int volume)
	{
		// Every failure is swallowed, so a tone that cannot play never reaches the caller.
		try
		{
			// One Sound object is created and then reinitialised for every later tone.
			if (sound == null)
			{
				sound = new Sound(frequency, duration);
			}
			else
			{
				sound.init(frequency, duration);
			}

			// convert volume from percent (0..100) to 0..255
			sound.setGain(volume * 255 / 100);
			// Integer arithmetic: volume 100 gives gain 255, and volume 50 gives 50 * 255 / 100 =
			// 127.
			sound.play(1);
		}
		catch (Throwable t)
		{
			// Ignore any error
		}
	}
}
