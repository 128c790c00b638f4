// Stand-in for the Siemens phone's sound API (com.siemens.mp.game.Sound),
// which no registry serves: it prints the tone the phone would play.

package com.siemens.mp.game;

//------------------------------------------------------------------------
// class

public class Sound
{
	public static void playTone(int frequency, int duration)
	{
		// Only prints; no tone plays.
		System.out.println("Siemens Sound: tone " + frequency + " Hz for " + duration + " ms");
	}
}
