// Stand-in for the Nokia phone's sound API (com.nokia.mid.sound.Sound),
// which no registry serves: it prints what the phone's tone player would do.

package com.nokia.mid.sound;

//------------------------------------------------------------------------
// class

public class Sound
{
	public Sound(int frequency, long duration)
	{
		this.init(frequency, duration);
	}

	public void init(int frequency, long duration)
	{
		System.out.println("Nokia Sound: tone " + frequency + " Hz for " + duration + " ms");
	}

	public void setGain(int gain)
	{
		System.out.println("Nokia Sound: gain " + gain);
	}

	/**
	 * Only prints; the phone plays the tone.
	 */
	public void play(int loop)
	{
		System.out.println("Nokia Sound: play " + loop);
	}
}
