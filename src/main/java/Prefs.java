/**
 * Stored ints, one RMS store per key. keyCodes holds the assigned key codes by slot; 0 is a slot
 * with no key.
 */
public final class Prefs
{
	public static int[] keyCodes = new int[6];

	/**
	 * Returns 0 for a key that was never stored.
	 */
	public static int getInt(String key)
	{
		byte[] data = SaveStorage.read((new StringBuffer("p.")).append(key).toString());
		if(data == null)
			return 0;
		return Integer.parseInt(new String(data));
	}

	public static void putInt(String key, int value)
	{
		SaveStorage.write((new StringBuffer("p.")).append(key).toString(), String.valueOf(value).getBytes());
	}
}
