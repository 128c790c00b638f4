// Stand-in for the Siemens phone's backlight API (com.siemens.mp.game.Light),
// which no registry serves: it prints what the phone's light would do.

package com.siemens.mp.game;

//------------------------------------------------------------------------
// class

public class Light
{
	public static void setLightOn()
	{
		// Only prints; no light changes.
		System.out.println("Siemens Light: on");
	}

	public static void setLightOff()
	{
		System.out.println("Siemens Light: off");
	}
}
