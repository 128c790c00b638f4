import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//------------------------------------------------------------------------
// MyMIDlet started by MicroEmulator's headless start, driven through its screens' own commands

public class MyMIDletTest
{
	/**
	 * The menu as screen() renders it: the title "bts", then each entry after a '|'.
	 */
	private static final String MENU = "bts|Show BTS|Setting|About|Exit";
	/**
	 * Root "0:" of the emulator's file connector; the csv test places the file under
	 * ~/.microemulator/filesystem/0:/gsm.csv to match.
	 */
	private static final String URL = "file:///0:/gsm.csv";
	/**
	 * Static because System.setOut runs once per class; it is only ever reset, never replaced.
	 */
	private static ByteArrayOutputStream output = new ByteArrayOutputStream();
	private MyMIDlet midlet;

	@BeforeClass
	public static void captureOutput()
	{
		// the phone's stand-ins tell on standard output what the phone does
		System.setOut(new PrintStream(output, true));
	}

	@Before
	public void setUp()
	{
		// MCC 230 with MNC 03 gives the network id "230 03" that the csv name and the About screen
		// expect; set again before every test because some tests clear these properties.
		System.setProperty("com.siemens.MCC", "230");
		System.setProperty("com.siemens.MNC", "03");
		System.setProperty("MPJC_LAC", "20");
		System.setProperty("MPJC_CID", "1001");
		// Three visible LACs against two CIDs, so the visible list keeps only two cells.
		System.setProperty("MPJCLACS", "20,21,20");
		System.setProperty("MPJCCIDS", "1002,5");
		// Drops earlier lines so awaitOutput and the exact output checks see only this test's
		// lines.
		output.reset();
	}

	@After
	public void tearDown() throws Exception
	{
		// ends the MIDlet, so that the next start does not save its settings into the new store
		if (MIDletBridge.getCurrentMIDlet() == this.midlet)
		{
			// Back on the cell screen stops its worker and turns the backlight off before the
			// MIDlet is destroyed.
			if (this.current() instanceof CellInfoForm)
				this.press("Back");
			this.midlet.destroyApp(true);
		}
	}

	// helpers

	private void start(String rms) throws Exception
	{
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "--impl", "org.microemu.cldc.file.FileSystem", "MyMIDlet" });
		this.midlet = (MyMIDlet)MIDletBridge.getCurrentMIDlet();
		// Returns only once the menu shows, or fails after 5 s.
		this.await(MENU);
	}

	private Displayable current()
	{
		return Display.getDisplay(this.midlet).getCurrent();
	}

	// The current screen as text: its title, then each list entry or string item

	private String screen()
	{
		Displayable d = this.current();
		if (d == null)
			return null;

		StringBuffer sb = new StringBuffer(d.getTitle().trim());
		if (d instanceof List)
		{
			for (int i = 0; i < ((List)d).size(); i++)
				sb.append('|').append(((List)d).getString(i));
		}
		else
		{
			// Any screen that is not a List is taken as a Form, and only its StringItems add text.
			for (int i = 0; i < ((Form)d).size(); i++)
			{
				if (((Form)d).get(i) instanceof StringItem)
					sb.append('|').append(((StringItem)((Form)d).get(i)).getText());
			}
		}

		return sb.toString();
	}

	// Waits up to 5 s for a screen that starts with this text, and returns it

	private String showing(String start) throws InterruptedException
	{
		// 50 polls of 100 ms give the 5 s limit. The screen is returned even when it never
		// matched, so the caller's assertion reports what was shown.
		for (int i = 0; i < 50 && (this.screen() == null || !this.screen().startsWith(start)); i++)
			Thread.sleep(100);

		return this.screen();
	}

	private void await(String expected) throws InterruptedException
	{
		// Waits on a prefix, then compares exactly, so a longer screen with the same start fails
		// without waiting.
		assertEquals(expected, this.showing(expected));
	}

	private void awaitOutput(String line) throws InterruptedException
	{
		// 30 polls of 100 ms, 3 s in all; on failure the message is the whole captured output.
		for (int i = 0; i < 30 && output.toString().indexOf(line) < 0; i++)
			Thread.sleep(100);

		assertTrue(output.toString(), output.toString().indexOf(line) >= 0);
	}

	private void select(String item)
	{
		// Every entry equal to the item is selected; if none matches, the old selection stays and
		// is still fired.
		for (int i = 0; i < this.midlet.menu.size(); i++)
		{
			if (this.midlet.menu.getString(i).equals(item))
				this.midlet.menu.setSelectedIndex(i, true);
		}

		// Calls the menu's own commandAction with the select command, as pressing the select key
		// would.
		this.midlet.menu.commandAction(List.SELECT_COMMAND, this.midlet.menu);
	}

	// Presses the current screen's command with this label, as the emulator's soft keys do

	private void press(String label) throws Exception
	{
		Displayable d = this.current();
		// getCommands is not public on Displayable, so it is reached by reflection; it yields a
		// Vector of the screen's commands.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>)commands.invoke(d))
		{
			// Each command with a matching label goes through the display access to the screen's
			// listener; if none matches, nothing happens.
			if (((Command)c).getLabel().equals(label))
				MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess().commandAction((Command)c, d);
		}
	}

	private Form openSettings() throws Exception
	{
		this.select("Setting");
		// Waits on the title only; if Settings never shows, the cast below fails on the wrong
		// screen.
		this.showing("Setting|");
		return (Form)this.current();
	}

	private void settings(String csv, boolean backlight, boolean sound) throws Exception
	{
		Form form = this.openSettings();
		((TextField)form.get(0)).setString(csv);
		((ChoiceGroup)form.get(1)).setSelectedFlags(new boolean[] { backlight, sound });
		// Leaving Settings with Back hands the edited csv path (item 0) and the Backlight and
		// Sound flags (item 1) to the MIDlet.
		this.press("Back");
		this.await(MENU);
	}

	// jobs

	@Test
	public void startShowsMenu() throws Exception
	{
		this.start("memory");
		assertEquals(MENU, this.screen());
	}

	@Test
	public void showsPatchMissing() throws Exception
	{
		System.clearProperty("MPJC_CID");
		System.clearProperty("MPJCCIDS");
		this.start("memory");
		this.select("Show BTS");
		this.await("Current BTS|Patch wasn't installed or not working.");
		this.press("Switch");
		this.await("Visible BTS|Patch wasn't installed or not working.");
	}

	@Test
	public void showBtsNamesCellsFromJarCsvAndSwitchCycles() throws Exception
	{
		// "/$n.csv" is the resource "/230 03.csv"; a name ends at ';', the line end or the file's
		// end, and the visible cells are cut at the shorter list
		this.start("memory");
		this.select("Show BTS");
		// The current cell is LAC 20 and CID 1001; its name comes from the csv.
		this.await("Current BTS|Cid:1001 Lac:20\nOld Town\n\n");
		this.press("Switch");
		// CID 1002 pairs with LAC 20 and CID 5 with LAC 21; the third LAC has no CID, so it is
		// dropped.
		this.await("Visible BTS|Cid:1002 Lac:20\nCastle\n\nCid:5 Lac:21\nUnknown BTS\n\n");
		this.press("Switch");
		this.await("Patch data|Network = 230 03\nMPJC_LAC=20\nMPJC_CID=1001\nMPJCLACS=20,21,20\nMPJCCIDS=1002,5");
		this.press("Switch");
		this.await("Current BTS|Cid:1001 Lac:20\nOld Town\n\n");
	}

	@Test
	public void backReturnsToMenuAndStopsWorker() throws Exception
	{
		this.start("memory");
		this.select("Show BTS");
		this.await("Current BTS|Cid:1001 Lac:20\nOld Town\n\n");
		this.press("Back");
		this.await(MENU);

		boolean running = true;
		// For up to 3 s, checks whether any thread still has a frame in CellInfoForm code.
		for (int i = 0; i < 30 && running; i++)
		{
			Thread.sleep(100);
			running = false;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			{
				for (StackTraceElement e : stack)
					running |= e.getClassName().equals("CellInfoForm");
			}
		}

		assertFalse(running);
	}

	@Test
	public void backlightIsOnWhileStatusRuns() throws Exception
	{
		// the Siemens stand-in is on the test classpath, so Backlight.create picks SiemensBacklight
		this.start("memory");
		this.settings("/$n.csv", true, false);
		this.select("Show BTS");
		this.awaitOutput("Siemens Light: on");
		this.press("Back");
		this.await(MENU);
		output.reset();
		// reopened while the stopped worker still runs: the light stays on until the next Back
		this.select("Show BTS");
		Thread.sleep(1500);
		// Exactly one "on" line after the reset, and no "off" line, while the second screen runs.
		assertEquals("Siemens Light: on\n", output.toString());
		this.press("Back");
		this.awaitOutput("Siemens Light: off");
	}

	@Test
	public void soundDriversReachTheirPlayers() throws Exception
	{
		this.start("memory");
		// With this classpath the factory picks the frequency player.
		assertTrue(SoundPlayer.create() instanceof ToneFrequencyPlayer);

		output.reset();
		new NokiaTonePlayer().playTone(1500, 150, 100);
		new SiemensTonePlayer().playTone(1500, 150, 0);
		new SiemensTonePlayer().playTone(1000, 100, 50);
		// Nokia at volume 100 prints tone, gain 255 and play 1. Siemens at volume 0 prints
		// nothing, and at volume 50 prints only the tone.
		assertEquals("Nokia Sound: tone 1500 Hz for 150 ms\nNokia Sound: gain 255\nNokia Sound: play 1\n"
			+ "Siemens Sound: tone 1000 Hz for 100 ms\n", output.toString());
	}

	@Test
	public void settingsAreSavedByExitAndRestoredAtNextStart() throws Exception
	{
		// The file store lets the settings saved by Exit be found at the second start.
		this.start("file");
		this.settings(URL, true, true);
		this.select("Exit");
		this.start("file");
		Form form = this.openSettings();
		assertEquals(URL, ((TextField)form.get(0)).getString());
		// 3 means both boxes are checked; as choiceBitsRoundTrip shows, 2 alone checks Backlight.
		assertEquals(3, DeviceUtil.getChoiceBits((ChoiceGroup)form.get(1)));
	}

	@Test
	public void aboutShowsPlatformAndNetwork() throws Exception
	{
		this.start("memory");
		this.select("About");
		String about = this.showing("About|");
		assertTrue(about, about.startsWith("About|Made by Morgan\n|\nPlatform:\nMicroEmulator"));
		assertTrue(about, about.endsWith("|Network: 230 03 (cid:1001 lac:20)"));
		this.press("Back");
		this.await(MENU);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		this.start("memory");
		this.select("Exit");
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MyMIDlet);
	}

	// rules

	@Test
	public void csvFromConnectorUrlNamesNeighboursInTheSamePass() throws Exception
	{
		// fillGaps puts the cells beside the first one into the cache before the csv is read, so
		// Castle is named from the first pass, and the cell read after the file is gone is not
		Path csv = Paths.get(System.getProperty("user.home"), ".microemulator/filesystem/0:/gsm.csv");
		Files.createDirectories(csv.getParent());
		// Copies the jar's "/230 03.csv" to the place the file URL points to.
		Files.copy(this.getClass().getResourceAsStream("/230 03.csv"), csv, StandardCopyOption.REPLACE_EXISTING);
		this.start("memory");
		this.settings(URL, false, false);
		this.select("Show BTS");
		this.await("Current BTS|Cid:1001 Lac:20\nOld Town\n\n");
		// Deleted after the first screen, so the next read of the file fails.
		Files.delete(csv);
		this.press("Switch");
		// Castle was already named in the first pass; CID 5 needs the deleted file, so it gets the
		// search error.
		this.await("Visible BTS|Cid:1002 Lac:20\nCastle\n\nCid:5 Lac:21\n" + URL + " Search error\n\n");
	}

	@Test
	public void splitKeepsEmptyTokens()
	{
		// Empty tokens, a trailing one included, are kept as empty strings.
		assertArrayEquals(new String[] { "a", "", "b" }, DeviceUtil.split("a,,b", ','));
		assertArrayEquals(new String[] { "a", "" }, DeviceUtil.split("a,", ','));
		// Empty input yields null, not an empty array.
		assertNull(DeviceUtil.split("", ','));
	}

	@Test
	public void replaceAllReplacesEachOccurrence()
	{
		// Each "$n" is replaced, not just the first.
		assertEquals("/230 03/230 03.csv", DeviceUtil.replaceAll("$n", "230 03", "/$n/$n.csv"));
	}

	@Test
	public void choiceBitsRoundTrip() throws Exception
	{
		this.start("memory");
		ChoiceGroup group = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] { "Backlight", "Sound" }, null);
		// The value 2 sets element 0 (Backlight) and clears element 1.
		DeviceUtil.setChoiceBits(group, 2);
		assertTrue(group.isSelected(0));
		assertFalse(group.isSelected(1));
		assertEquals(2, DeviceUtil.getChoiceBits(group));
	}

	@Test
	public void networkIdNeedsMccAndMnc()
	{
		assertEquals("230 03", DeviceUtil.getNetworkId());
		System.clearProperty("com.siemens.MNC");
		// Without MNC there is no network id, even though MCC is still set.
		assertNull(DeviceUtil.getNetworkId());
	}
}
