/*
 * Builds the main list and its settings and about forms, and routes their commands. Show BTS hands
 * the CSV path and option bits to the cell info form, while Setting and About swap screens. Any
 * command from those forms returns to this list. Settings live in record 1 of the record store:
 * they are restored once in the constructor and written by saveSettings, which MyMIDlet calls on
 * exit.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

//------------------------------------------------------------------------
// class

final class MainMenu extends List implements CommandListener
{
	// static

	private static final String[] mainItems =
	{
		"Show BTS",
		"Setting",
		"About",
		"Exit",
	};

	/**
	 * Order matters: getChoiceBits gives the last item bit 0, so Backlight maps to bit 1 and Sound
	 * to bit 0.
	 */
	private static final String[] settingItems =
	{
		"Backlight",
		"Sound",
	};
	
	// common

	private Display display;
	private MyMIDlet midlet;
	private Form settingsForm;
	private ChoiceGroup options;
	private CellInfoForm cellForm;
	private TextField csvField;
	private String platform;

	// commands
	
	private Command backCommand = new Command("Back", Command.BACK, 9);

	// constructor

	MainMenu(Display display, MyMIDlet midlet)
	{
		super("bts", List.IMPLICIT, mainItems, null);

		this.display = display;
		this.midlet = midlet;
		// Device info is gathered once here and reused by each About screen.
		this.platform = DeviceUtil.getDeviceInfo();
		this.cellForm = new CellInfoForm(this.display);

		// Build setting screen, and restore from memory

		buildSettings();
		// Must follow buildSettings, since it writes into csvField and options; with no saved
		// record the defaults stay.
		restoreSettings();

		this.addCommand(new Command("Exit", Command.BACK, 2));
		this.setCommandListener(this);
		this.display.setCurrent(this);
	}

	// Build settings (called from constructor)

	private void buildSettings()
	{
		// Settings sceen

		Form form = new Form("Setting");

		// Csv file path
		
		this.csvField = new TextField("Csv file with bts data", "/$n.csv", 256, TextField.ANY);
		// The default path holds $n, which the cell form replaces with the network id.
		form.append(this.csvField);

		// Options

		this.options = new ChoiceGroup("Options:", ChoiceGroup.MULTIPLE, settingItems, null);
		form.append(this.options);

		// Help

		form.append("\nFilename example\n/$n.csv\n/230 03.csv\nfile:///0:/gsm.csv");

		// callback

		form.addCommand(this.backCommand);
		form.setCommandListener(this);

		this.settingsForm = form;
	}

	// Build about screen

	private void buildAbout()
	{
		// build it

		Form form = new Form("About");
		String colors = "";

		// info about device

		form.append("Made by Morgan\n");
		
		// Two colors or fewer count as mono; otherwise isColor picks between colors and
		// graylevels, e.g. 256 colors.
		if (this.display.numColors() <= 2)
			colors = "Mono display\n";
		else
			colors = Integer.toString(this.display.numColors()) + (this.display.isColor() ? " colors\n" : " graylevels\n");

		form.append("\nPlatform:\n" + this.platform + " \n" + colors + "\n");

		// info about network
		
		String networkId = DeviceUtil.getNetworkId();
		String cid = DeviceUtil.getProperty("MPJC_CID");
		String lac = DeviceUtil.getProperty("MPJC_LAC");

		// The network line appears only when a network id is known; cid and lac are added only if
		// both are set.
		if (networkId != null)
			form.append("Network: " + (cid != null && lac != null ? (networkId + " (cid:" + cid + " lac:" + lac + ")") : networkId));
		
		// call back & switch to it

		form.addCommand(this.backCommand);
		form.setCommandListener(this);
		this.display.setCurrent(form);
	}

	// overrides

	public final void commandAction(Command cmd, Displayable displ)
	{
		String label = "";

		// check command

		if (displ == this)
		{
			if (cmd != null)
			{
				// Selecting a list entry yields its text as the label; other commands, such as
				// Exit, use their own label.
				if (cmd == SELECT_COMMAND)
				{
					int index;

					if (displ == this && (index = getSelectedIndex()) >= 0 && index < size())
						label = getString(index);
				}
				else
				{
					label = cmd.getLabel();
				}
			}

			if (label == "Exit")
			{
				setTitle("Exiting...");
				this.midlet.destroyApp(false);
				return;
			}
			else if (label == "Show BTS")
			{
				// For example, with only Backlight selected opts is 2, so backlight is on and
				// sound off.
				int opts = DeviceUtil.getChoiceBits(this.options);
				
				this.cellForm.show(
					this.csvField.getString(),
					(opts & (1 << 1)) != 0,
					(opts & (1 << 0)) != 0);

				return;
			}
			else if (label == "About")
			{
				buildAbout();
				return;
			}
			else if (label == "Setting")
			{
				displ = this.settingsForm;
			}
		}
		else
		{
			// Any command from the settings or about form, such as Back, returns to this list.
			displ = this;
		}

		this.display.setCurrent(displ);
	}

	// Read settings

	private void restoreSettings()
	{
		try
		{
			DataInputStream dis = DeviceUtil.loadRecord(1);

			if (dis != null)
			{
				this.csvField.setString(dis.readUTF());
				DeviceUtil.setChoiceBits(this.options, dis.readInt());
				dis.close();
			}
		}
		catch (Throwable t)
		{
			// Ignore any error
		}
	}

	// Save settings

	public final void saveSettings()
	{
		try
		{
			// Save setting to RMS

			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(data);
			// The write order, UTF path then int bits, must match the read order in
			// restoreSettings.
			dos.writeUTF(this.csvField.getString());
			dos.writeInt(DeviceUtil.getChoiceBits(this.options));
			// write
			DeviceUtil.saveRecord(1, data);
			dos.close();

			// short pause after writing

			Thread.sleep(100);
		}
		catch (Throwable t)
		{
			// Ignore any error
		}
	}
}
