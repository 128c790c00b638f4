import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

//------------------------------------------------------------------------
// class

final class CellInfoForm extends Form implements CommandListener, Runnable
{
	// vars
	
	private Display display;
	private Displayable previous;
	private CommandListener listener = null;
	private StringItem statusItem;
	/**
	 * Flipped on each worker pass to make the title blink.
	 */
	private boolean blink;
	/**
	 * Set when a cell is missing from the cache, and makes the worker search the csv.
	 */
	private boolean unknownCell;
	/**
	 * Set when the cache is cleared, so fillGaps runs once before the next csv search.
	 */
	private boolean needsReset;
	private String url;

	// vars - commands

	public Command backCommand;
	private Command switchCommand;

	// vars - gsm cell dbase

	private int[] cids;
	private int[] lacs;
	private String[] names;
	private int index;

	// vars - status screen

	private int mode;
	private Backlight light;
	private SoundPlayer sound;
	private Thread thread;

	// constructor
	
	CellInfoForm(Display display)
	{
		super("");
		this.statusItem = new StringItem(null, "");
		this.backCommand = new Command("Back", Command.BACK, 5);
		this.switchCommand = new Command("Switch", Command.SCREEN, 1);
		this.thread = null;
		this.listener = null;
		this.display = display;

		this.cids = new int[64];
		this.lacs = new int[64];
		this.names = new String[64];
		this.unknownCell = false;

		this.append(this.statusItem);
		this.addCommand(this.switchCommand);
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
	}

	// Show status screen

	public final void show(String dbaseUrl, boolean isBacklightOn, boolean isSoundOn)
	{
		if (dbaseUrl == null)
			return;
		
		// Get network id
		
		String networkId;
		if ((networkId = DeviceUtil.getNetworkId()) == null)
			networkId = "unknown";

		// Format url and reset cid cache if dbase was switched or empty
		
		dbaseUrl = DeviceUtil.replaceAll("$n", networkId, dbaseUrl);
		// A changed url clears the cache, because names read from the old file would be wrong.
		if (this.url == null || dbaseUrl.equals(this.url) == false)
		{
			this.url = dbaseUrl;
			for (int i = 63; i >= 0; --i)
			{
				this.lacs[i] = this.cids[i] = 0;
				this.names[i] = "Unknown BTS";
			}

			this.index = 0;
			this.needsReset = true;
		}

		// create or destroy backlight driver

		if ((this.light != null) != isBacklightOn)
			this.light = isBacklightOn ? Backlight.create() : null;

		// create or destroy sound driver
		
		if ((this.sound != null) != isSoundOn)
			this.sound = isSoundOn ? SoundPlayer.create() : null;

		// reset mode and text
		
		this.mode = 0;
		this.statusItem.setText("");

		// save current form before switch
		
		this.previous = this.display.getCurrent();
		this.display.setCurrent(this);

		// Start thread

		this.thread = new Thread(this);
		this.thread.start();
	}

	// Format cell info

	private String formatCell(String lac, String cid)
	{
		// Quick check

		if (lac == null || lac.length() <= 0 || cid == null || cid.length() <= 0 || lac.equals("0") || cid.equals("0"))
			return "";

		// Get bts name (it can be null)

		String name = null;
		
		try
		{
			// A miss adds the cell to the cache and sets unknownCell so the worker loads the csv.
			if ((name = lookupCell(Integer.parseInt(lac), Integer.parseInt(cid))) == null)
			{
				name = "????";
				this.unknownCell = true;
			}
		}
		catch (Throwable t)
		{
			; // ignore if fail
		}

		// Format final string

		return "Cid:" + cid + " Lac:" + lac + ((name != null) ? ("\n" + name + "\n\n") : "\n\n");
	}

	// Build raw patch data info

	private static String buildPatchInfo()
	{
		// Get info about network (long list)

		return new StringBuffer()
			.append("Network = ").append(DeviceUtil.getNetworkId()).append("\n")
			.append("MPJC_LAC=").append(System.getProperty("MPJC_LAC")).append("\n")
			.append("MPJC_CID=").append(System.getProperty("MPJC_CID")).append("\n")
			.append("MPJCLACS=").append(System.getProperty("MPJCLACS")).append("\n")
			.append("MPJCCIDS=").append(System.getProperty("MPJCCIDS")).toString();
	}

	// Get current info about bts

	private String getCurrentBts()
	{
		// Get cid & lac
		String lac, cid;
		// Both MPJC properties must exist. Otherwise the patch message is shown.
		if ((lac = System.getProperty("MPJC_LAC")) != null && (cid = System.getProperty("MPJC_CID")) != null)
			return formatCell(lac, cid);

		return "Patch wasn't installed or not working.";
	}

	// Get information about visible bases

	private String getVisibleBts()
	{
		// vars

		String[] lacs, cids;
		StringBuffer sb = new StringBuffer();

		// prepare

		lacs = DeviceUtil.split(System.getProperty("MPJCLACS"), ',');
		cids = DeviceUtil.split(System.getProperty("MPJCCIDS"), ',');

		// get info

		if (lacs != null && cids != null)
		{
			// Pairs lacs with cids only up to the shorter list.
			int count = lacs.length;
			if (count > cids.length)
				count = cids.length;

			for (int i = 0; i < count; ++i)
				sb.append(formatCell(lacs[i], cids[i]));

			return sb.toString();
		}

		return "Patch wasn't installed or not working.";
	}

	// Status screen thread
	// Worker

	public final void run()
	{
		Thread th;
		String info;
		String prev;

		// A thread that is no longer the current one exits right away.
		if ((th = Thread.currentThread()) != this.thread)
			return;

		prev = "";

		try
		{
			// Backlight always ON while thread is running

			if (this.light != null)
				this.light.setBacklight(100);

			// loop until stop

			while (th == this.thread)
			{
				// Get info about bts or patch

				info = (this.mode == 0) ? getCurrentBts() : ((this.mode == 1) ? getVisibleBts() : buildPatchInfo());

				// Output info

				if (info != null && info.equals(prev) == false)
				{
					this.statusItem.setText(prev = info);

					// Play sound
					// 1) if allowed
					// 2) on changed info
					
					if (this.sound != null)
						this.sound.playTone(1500, 150, 100);
				}

				// Blink mode name in title

				this.setTitle((this.blink ? " " : "") + ((this.mode == 0) ? "Current BTS" : ((this.mode == 1) ? "Visible BTS" : "Patch data")));

				// Switch blink mode

				this.blink = !this.blink;

				// If some bts names are unresolved - fill cache and search csv
				// OR
				// Refresh each second

				if (this.unknownCell)
				{
					if (this.needsReset)
						fillGaps();
					loadCsv();
				}
				else
					Thread.sleep(1000);
			}

			// turn off backlight on stop, unless the screen was reopened and a new worker keeps it on
			
			if (this.light != null && this.thread == null)
				this.light.setBacklight(0);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	// Fill free cache entries with cids around the first cached cell
	// (same lac, cid +1, -1, +2, -2, ...)

	private void fillGaps()
	{
		// vars

		int step, lac, cid, i, k;

		// flag - done

		this.needsReset = false;
		
		// Check is we need

		if (this.index <= 0 || this.index >= 64 || this.cids[this.index] != 0 || this.lacs[this.index] != 0)
			return;

		// init

		lac = this.lacs[0];
		cid = this.cids[0];
		step = 0;

		// fill from the end down to the first free entry

		for (i = 63; i > this.index; --i)
		{
			while (true)
			{
				// next step

				step = -step + ((step <= 0) ? 1 : -1);
				cid += step;
				// Non-positive cids are skipped, but cid keeps moving, so the walk goes on.
				if (cid <= 0)
					continue;

				// verify in cache

				for (k = this.index - 1; k >= 0; --k)
				{
					if (this.lacs[k] == lac && this.cids[k] == cid)
						break;
				}

				// it is OK

				if (k < 0)
					break;
			}

			this.lacs[i] = lac;
			this.cids[i] = cid;
			// A null name marks the entry as pending, so loadCsv will look for it.
			this.names[i] = null;
		}
	}

	// Command callback

	public final void commandAction(Command cmd, Displayable displ)
	{
		// Check if current screen switched

		if (displ == this)
		{
			if (cmd == this.backCommand)
			{
				// Clearing thread stops the worker at its next loop check.
				this.thread = null;
	
				if (this.previous != null)
					this.display.setCurrent(this.previous);
	
				this.previous = null;
	
				// notify listener if any
	
				if (this.listener != null)
					this.listener.commandAction(this.backCommand, this);
			}
			else if (cmd == this.switchCommand)
			{
				// Wraps from 2 back to 0.
				if (++this.mode > 2)
					this.mode = 0;
			}
		}
	}

	// Internals

	// gsm dbase resolver

	private String lookupCell(int lac, int cid)
	{
		// search cache

		for (int i = 63; i >= 0; --i)
		{
			// The cached name can be null while its csv lookup is pending.
			if (this.cids[i] == cid && this.lacs[i] == lac)
				return this.names[i];
		}

		// insert at current position (ring buffer)

		this.names[this.index] = null;
		this.cids[this.index] = cid;
		this.lacs[this.index] = lac;

		// Wraps to 0 after 63 and overwrites the oldest entry.
		if (++this.index >= 64)
			this.index = 0;

		return null;
	}

	// reader

	private static boolean isAbsolutePath(String url)
	{
		// Path is absolute if
		// 1) not null
		// 2) length of more 1 char
		// 3) begin with /
		
		if (url == null || url.length() <= 1 || url.charAt(0) != '/')
			return false;

		return true;
	}
	
	private void loadCsv()
	{
		// vars

		Connection conn = null;
		InputStream ios = null;
		int c, count, LAC, CID, index, chstate, i, oneByte;
		byte buf[];
		boolean failed;
		StringBuffer sb;
		char ch;

		// initialize

		this.unknownCell = false;
		failed = false;

		// Try open stream & search

		try
		{
			// Absoulute path - search in JAR
			// Non absolute - search in file, network, etc

			if (isAbsolutePath(this.url))
			{
				// A path starting with "/" is read from the JAR, and anything else goes through
				// Connector.
				ios = this.getClass().getResourceAsStream(this.url);
			}
			else
			{
				conn = Connector.open(this.url);
				ios = ((InputConnection)conn).openInputStream();
			}

			// Loop
			// -1 - skip until line end
			// 0 - search CID
			// 1 - skip field
			// 2 - search LAC
			// 3 - skip field
			// 4 - skip field
			// 5 - skip field
			// 6 - copy name

			buf = new byte[2048];
			chstate = -1;
			LAC = CID = 0;
			index = 0;
			oneByte = 0;
			sb = new StringBuffer();

			// start
			
			while ((c = ios.available()) > 0 || (oneByte = ios.read()) > 0)
			{
				// lookup for bts in .csv file
				// the first line is skipped

				if (c > 0)
				{
					if ((count = ios.read(buf, 0, (c < buf.length) ? c : buf.length)) <= 0)
						break;
				}
				else
				{
					count = 1;
					buf[0] = (byte)oneByte;
				}

				// Parse each entry in batch

				for (i = 0; i < count; ++i)
				{
					// Bytes are cast straight to char, so non-ASCII names come out as single
					// bytes.
					ch = (char)buf[i];

					switch (chstate)
					{
						case 0: // search CID
							switch (ch)
							{
								case ';':
									++chstate;
									break;
								case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
									CID = CID * 10 + (ch - '0');
									break;
								case ' ':
									break;
								default:
									// A bad character in the CID field resets to state 0, not to
									// skipping the line.
									chstate = LAC = CID = 0;
									break;
							}
							break;

						case 1: // skip field
						case 3: // skip field
						case 4: // skip field
						case 5: // skip field
							switch (ch)
							{
								case ';':
									++chstate;
									break;
								case '\r': case '\n':
									chstate = 0;
									LAC = CID = 0;
									break;
							}
							break;

						case 2: // search LAC
							switch (ch)
							{
								case ';':
									// now check if it exists

									for (index = 63; index >= 0; --index)
									{
										if (this.names[index] == null && this.cids[index] == CID && this.lacs[index] == LAC)
											break;
									}

									if (index < 0)
									{
										chstate = -1;
									}
									else
									{
										++chstate;
										sb.setLength(0);
									}
									break;
								case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
									LAC = LAC * 10 + (ch - '0');
									break;
								case ' ':
									break;
								default:
									chstate = LAC = CID = 0;
									break;
							}
							break;

						case 6: // copy name
							switch (ch)
							{
								case ';': case '\r': case '\n':
									// The name ends at the next ';' or at the end of the line.
									this.names[index] = sb.toString();
									chstate = LAC = CID = 0;
									break;
								default:
									sb.append(ch);
									break;
							}
							break;

						default:
							switch (ch)
							{
								// The initial -1 state skips the header line.
								case '\r': case '\n':
									chstate = LAC = CID = 0;
									break;
							}
					}
				}
			}

			// The last name can end at the end of the file, with no line end after it.

			if (chstate == 6)
				this.names[index] = sb.toString();
		}
		catch (Throwable t)
		{
			// set flag

			failed = true;

			// stderr
	
			t.printStackTrace();
		}

		finally
		{
			// close

			try { if (ios != null) ios.close(); } catch (Throwable t) { }
			try { if (conn != null) conn.close(); } catch (Throwable t) { }
		}

		// Entries still pending get a placeholder name so they are not searched again.
		for (c = 63; c >= 0; --c)
		{
			if (this.names[c] == null)
				this.names[c] = failed ? (this.url + " Search error") : "Unknown BTS";
		}
	}
}
