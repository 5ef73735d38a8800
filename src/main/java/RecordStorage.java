/*
 * Keeps string-keyed byte values in memory and saves them as one record in the store 'rms'. The
 * first putValue or getValue loads it; changes stay in memory until saveRecords.
 */
import javax.microedition.rms.RecordStore;


public final class RecordStorage
{
	private static byte[][] keys, values;

	/**
	 * Record 1 holds an entry count, then per entry key length, key, value length, value, each
	 * length one unsigned byte. Load and save both walk from the last index down, so order
	 * survives a round trip. Any failure, such as no store yet, leaves both arrays empty.
	 */
	private static void loadRecords()
	{
		try
		{
			RecordStore rs=RecordStore.openRecordStore("rms", false);
			byte[] data=rs.getRecord(1);
			int m, n=data[0]&0xFF, i=1;
			keys=new byte[n][]; values=new byte[n][];
			while (--n>=0)
			{
				keys[n]=new byte[m=data[i++]&0xFF]; System.arraycopy(data, i, keys[n], 0, m); i+=m;
				values[n]=new byte[m=data[i++]&0xFF]; System.arraycopy(data, i, values[n], 0, m); i+=m;
			}
			rs.closeRecordStore();
		} catch (Exception ex) { keys=new byte[0][]; values=new byte[0][]; return; }
	}
	
	public static void saveRecords()
	{
		try
		{
			// Each entry adds two length bytes to its data: key 'lang' with one value byte gives
			// 1+2+4+1 = 8.
			int n=keys.length, size=1;
			while (--n>=0) size+=2+keys[n].length+values[n].length;
			byte[] data=new byte[size]; int i=0, m;
			n=keys.length; data[i++]=(byte)n;
			while (--n>=0)
			{
				data[i++]=(byte)(m=keys[n].length); System.arraycopy(keys[n], 0, data, i, m); i+=m;
				data[i]=(byte)(m=values[n].length); System.arraycopy(values[n], 0, data, i+1, m); i+=1+m;
			}
			RecordStore rs=RecordStore.openRecordStore("rms", true);
			if (rs.getNumRecords()==0) rs.addRecord(data, 0, size);
			else rs.setRecord(1, data, 0, size);
			rs.closeRecordStore();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	public static void putValue(String key, byte[] value)
	{
		if (keys==null) loadRecords();
		// Keys compare as bytes in the platform's default encoding.
		byte[] keyBytes=key.getBytes();
		int m, n=keyBytes.length, i=keys.length;
		while (--i>=0)
		{
			if (n==keys[i].length)
			{
				m=n;
				while (--m>=0) if (keyBytes[m]!=keys[i][m]) break;
				if (m<0)
				{
					if (value!=null) values[i]=value;
					else
					{
						// a null value removes the entry
						int j=0; n=keys.length; byte[][] ks=new byte[n-1][], vs=new byte[n-1][];
						// Remaining entries are copied in reverse index order.
						m=n; while (--m>=0) if (m!=i) { ks[j]=keys[m]; vs[j]=values[m]; j++; }
						keys=ks; values=vs;
					}
					return;
				}
			}
		}
		// New keys are appended; a null for an absent key does nothing.
		if (value!=null)
		{
			n=keys.length; byte[][] ks=new byte[n+1][], vs=new byte[n+1][];
			ks[n]=keyBytes; vs[n]=value;
			while (--n>=0) { ks[n]=keys[n]; vs[n]=values[n]; }
			keys=ks; values=vs;
		}
	}

	public static byte[] getValue(String key)
	{
		if (keys==null) loadRecords();
		byte[] keyBytes=key.getBytes();
		int m, n=keyBytes.length;
		int i=keys.length;
		while (--i>=0)
		{
			if (n==keys[i].length)
			{
				m=n;
				while (--m>=0) if (keyBytes[m]!=keys[i][m]) break;
				// Returns the cached array itself, not a copy.
				if (m<0) return values[i];
			}
		}
		return null;
	}
}
