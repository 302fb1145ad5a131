import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The ten champion records, best first, kept in RMS as name and score pairs.
 */
public final class ResultStore
{
	private static ScoreEntry[] rows;

	static
	{
		reload();
	}

	public static void reload()
	{
		rows = new ScoreEntry[10];
		byte[] data = SaveStorage.read("records");
		if(data == null)
			return;
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			for(int row = 0; in.available() > 0; row++)
			{
				String name = in.readUTF();
				rows[row] = new ScoreEntry(in.readInt(), name);
			}
		}
		catch(IOException exception)
		{
			System.out.println((new StringBuffer("records ")).append(exception).toString());
		}
	}

	/**
	 * Puts the score below every record that is as high or higher. A score lower than all ten is
	 * not kept, and the tenth record falls out when a new one comes in above it.
	 */
	public static void addRecord(int score, String name)
	{
		int row = 0;
		while(row < 10 && rows[row] != null && rows[row].score >= score)
			row++;
		if(row == 10)
			return;
		for(int i = 9; i > row; i--)
			rows[i] = rows[i - 1];
		rows[row] = new ScoreEntry(score, name);
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for(int i = 0; i < 10 && rows[i] != null; i++)
			{
				out.writeUTF(rows[i].name);
				out.writeInt(rows[i].score);
			}
			SaveStorage.write("records", bytes.toByteArray());
		}
		catch(IOException exception)
		{
			System.out.println((new StringBuffer("records ")).append(exception).toString());
		}
	}

	/**
	 * Returns null for an empty row.
	 */
	public static String getName(int row)
	{
		return rows[row] == null ? null : rows[row].name;
	}

	public static int getScore(int row)
	{
		return rows[row] == null ? 0 : rows[row].score;
	}
}
