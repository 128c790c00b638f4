// Stand-in for the Nokia phone's device API (com.nokia.mid.ui.DeviceControl),
// which no registry serves: it prints the level the phone's lights would go to.

package com.nokia.mid.ui;

//------------------------------------------------------------------------
// class

public class DeviceControl
{
	public static void setLights(int num, int level)
	{
		// Only prints; the phone's lights stay unchanged.
		System.out.println("Nokia DeviceControl: lights " + num + " to level " + level);
	}
}
