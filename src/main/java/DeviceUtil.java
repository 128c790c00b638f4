import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.rms.RecordStore;

//------------------------------------------------------------------------
// class

final class DeviceUtil
{
	// Check if class exists
	// Returns: true - if exists, false - if not

	public static boolean isClassAvailable(String clsname)
	{
		try
		{
			Class.forName(clsname);
			return true;
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	// Save data to record store

	public static void saveRecord(int index, ByteArrayOutputStream bos)
	{
		RecordStore rms = null;
		
		try
		{
			// Try to open it as read/write
			rms = RecordStore.openRecordStore("data", true);
			byte[] data = bos.toByteArray();
			
			// check index
			int count = rms.getNumRecords();
			// Record IDs start at 1, so empty records are added until the one before index exists.
			// With index 3 and no records, two empty records go in first.
			if (count < index - 1)
			{
				while (count < index - 1)
				{
					rms.addRecord(null, 0, 0);
					++count;
				}
			}

			// set
			if (count >= index)
				rms.setRecord(index, data, 0, data.length);
			else
				rms.addRecord(data, 0, data.length);
		}
		catch (Throwable t)
		{
			// Ignore any error...
			// At least we can load defaults
		}

		// The store is closed even when writing failed, because rms may already be open.
		try
		{
			if (rms != null)
				rms.closeRecordStore();
		}
		catch (Throwable t)
		{
			// Ignore any error
		}
	}

	// Load record from record store

	public static DataInputStream loadRecord(int index)
	{
		RecordStore rms = null;
		DataInputStream dis = null;

		try
		{
			// Open it (create if missing)
			rms = RecordStore.openRecordStore("data", true);

			// Check if we have enough records
			if (rms.getNumRecords() >= index)
			{
				byte[] data = rms.getRecord(index);
				dis = new DataInputStream(new ByteArrayInputStream(data));
			}
		}
		catch (Throwable t)
		{
			// Ignore any error...
			// At least we can use defaults
			dis = null;
		}

		try
		{
			if (rms != null)
				rms.closeRecordStore();
		}
		catch (Throwable t)
		{
			// Ignore any error
		}

		return dis;
	}

	// Return property

	public static String getProperty(String name)
	{
		try
		{
			String value = System.getProperty(name);
			// An empty property counts as missing, so every caller only has to check for null.
			if (value != null && value.length() > 0)
				return value;
		}
		catch (Throwable t)
		{
			;
		}
		
		return null;
	}

	// Strip non printable chars and return sanitized string
	// Very usefull to print something readable
	
	private static String sanitize(String s)
	{
		if (s == null)
			return "";
		
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Keeps printable ASCII only, from space (32) to '~' (126).
			if (c >= 32 && c < 127)
				sb.append(c);
		}
		
		return sb.toString();
	}

	// Get plarform and imei if possible

	public static String getDeviceInfo()
	{
		// Get platform
		String ret = getProperty("microedition.platform");
		if (ret == null)
			ret = "Unknown";
		
		// Try get IMEI
		String imei = getProperty("IMEI");
		// Takes the first IMEI property that exists and appends at most one.
		if (imei != null)
			ret += " " + imei;
		else if ((imei = getProperty("phone.imei")) != null)
			ret += " " + imei;
		else if ((imei = getProperty("com.siemens.IMEI")) != null)
			ret += " " + imei;
		else if ((imei = getProperty("com.siemens.mp.imei")) != null)
			ret += " " + imei;
		else if ((imei = getProperty("com.sonyericsson.IMEI")) != null)
			ret += " " + imei;
		else if ((imei = getProperty("com.sonyericsson.imei")) != null)
			ret += " " + imei;

		// Try get locale
		String locale = getProperty("microedition.locale");
		if (locale != null)
			ret += " " + locale;

		// Strip all non printable chars
		return sanitize(ret);
	}

	// Get current network id
	// Returns network id as string or null if failed
	// Example: 230 03

	public static String getNetworkId()
	{
		// Try to get MCC & MNC
		
		String mcc, mnc;

		// Both MCC and MNC are needed, or the result is null.
		if ((mcc = getProperty("com.siemens.MCC")) != null || (mcc = getProperty("com.siemens.mp.mcc")) != null)
		{
			if ((mnc = getProperty("com.siemens.MNC")) != null || (mnc = getProperty("com.siemens.mp.mnc")) != null)
				return mcc + " " + mnc;
		}

		return null;
	}

	// replacement for String.split(ch)

	public static String[] split(String buf, char ch)
	{
		if (buf == null || buf.length() <= 0)
			return null;

		// first - count tokens
		int curr = 0, pos = 0;
		// Counts separators plus one, so "a,,b" gives three tokens and "a," gives two with the
		// last empty.
		do
		{
			// indexOf returns -1 when nothing is found, so curr becomes 0 and the loop ends.
			curr = 1 + buf.indexOf(ch, curr);
			++pos;
		}
		while (curr > 0);

		// second - get tokens
		String[] tokens = new String[pos];
		curr = 0;
		pos = 0;
		
		do
		{
			int idx = buf.indexOf(ch, curr);
			tokens[pos++] = (idx >= 0) ? buf.substring(curr, idx) : buf.substring(curr);
			// After the last token idx is -1, so curr becomes 0 and the loop stops.
			curr = idx + 1;
		} while (curr > 0);

		return tokens;
	}

	// Set selection state for each choice

	public static void setChoiceBits(ChoiceGroup cg, int bits)
	{
		if (cg == null)
			return;

		int mask = 1;
		// The last choice maps to bit 0, so with two choices the first is bit 1 and the second is
		// bit 0.
		for (int i = cg.size() - 1; i >= 0; --i)
		{
			boolean selected = ((bits & mask) != 0);
			cg.setSelectedIndex(i, selected);
			mask <<= 1;
		}
	}

	// Get selection bits for given choice group

	public static int getChoiceBits(ChoiceGroup cg)
	{
		if (cg == null)
			return 0;

		int mask = 1;
		int bits = 0;
		// Uses the same bit order as setChoiceBits, so saved values read back unchanged.
		for (int i = cg.size() - 1; i >= 0; --i)
		{
			if (cg.isSelected(i))
				bits |= mask;
			mask <<= 1;
		}

		return bits;
	}

	// Replace each occurrence of src in target by dst

	public static String replaceAll(String src, String dst, String target)
	{
		int idx;

		// loop until nothing left to replace
		while ((idx = target.indexOf(src)) >= 0)
			target = target.substring(0, idx) + dst + target.substring(idx + src.length());

		return target;
	}
}
