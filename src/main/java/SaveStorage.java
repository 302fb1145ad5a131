import javax.microedition.rms.RecordStore;

/**
 * The saved championship, kept in RMS. read and write keep one record per store and serve the
 * other stores of the game too.
 */
public final class SaveStorage
{
	/**
	 * Returns the saved game, or the literal "" when none is saved: the menus compare the result
	 * with "" by identity.
	 */
	public static String load()
	{
		byte[] data = read("save");
		if(data == null || data.length == 0)
			return "";
		try
		{
			return new String(data, "UTF-8");
		}
		catch(Exception exception)
		{
			System.out.println((new StringBuffer("load ")).append(exception).toString());
		}
		return "";
	}

	public static void save(String game)
	{
		try
		{
			write("save", game.getBytes("UTF-8"));
		}
		catch(Exception exception)
		{
			System.out.println((new StringBuffer("save ")).append(exception).toString());
		}
	}

	/**
	 * Returns the record of the named store, or null when it holds none.
	 */
	static byte[] read(String name)
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(name, true);
			if(store.getNumRecords() > 0)
				return store.getRecord(1);
		}
		catch(Exception exception)
		{
			System.out.println((new StringBuffer("read ")).append(name).append(exception).toString());
		}
		finally
		{
			close(store);
		}
		return null;
	}

	static void write(String name, byte[] data)
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(name, true);
			if(store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		}
		catch(Exception exception)
		{
			System.out.println((new StringBuffer("write ")).append(name).append(exception).toString());
		}
		finally
		{
			close(store);
		}
	}

	private static void close(RecordStore store)
	{
		try
		{
			if(store != null)
				store.closeRecordStore();
		}
		catch(Exception exception)
		{
		}
	}
}
