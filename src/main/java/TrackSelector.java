/**
 * The name entry keyboard of screen 100: three rows of ten keys, where the last row shows eight
 * letters and column 8 of that row is the Enter key. cursorX is the column, cursorY the row.
 */
public final class TrackSelector
{
	public static final String[][] keyGrid =
	{
		{ "A", "B", "C", "D", "E", "F", "G", "H", "I", "J" },
		{ "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T" },
		{ "U", "V", "W", "X", "Y", "Z", "-", ".", "", "" }
	};
	public static int cursorX = 0, cursorY = 0;
	/**
	 * The name as it is typed.
	 */
	public static String nameText = "";
	/**
	 * The name taken by the Enter key, used by saves and records.
	 */
	public static String enteredName = "";

	/**
	 * Keys are 0 left, 1 right, 2 up, 3 down and 4 fire. The cursor wraps on every edge. Fire
	 * types the letter under the cursor, up to 8 letters, and on the Enter key takes the name and
	 * returns true.
	 */
	public static boolean handleKey(int key)
	{
		int columns = cursorY == 2 ? 9 : 10;
		switch(key)
		{
		case 0:
			cursorX = (cursorX + columns - 1) % columns;
			break;

		case 1:
			cursorX = (cursorX + 1) % columns;
			break;

		case 2:
			cursorY = (cursorY + 2) % 3;
			break;

		case 3:
			cursorY = (cursorY + 1) % 3;
			break;

		case 4:
			if(cursorY == 2 && cursorX == 8)
			{
				enteredName = nameText;
				return true;
			}
			if(nameText.length() < 8)
				nameText = (new StringBuffer(nameText)).append(keyGrid[cursorY][cursorX]).toString();
			break;
		}
		// The last row ends at the Enter key.
		if(cursorY == 2 && cursorX > 8)
			cursorX = 8;
		return false;
	}
}
