/*
 * Stores typed values in an RMS record store under small integer keys. Record 1 holds a slot table
 * with two bytes per key that give each key's record ID. ensureSize creates or checks this table
 * and must run before any get or put, since toRecordId reads it. Typed putters encode values
 * big-endian and call putBytes. Typed getters call getBytes and decode, falling back to a default
 * for empty or wrong-length records.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStoreWrapper
{
    public RecordStore store = null;
    private String storeName;
    /**
     * In-memory copy of record 1. The entry for key k sits at bytes 2k and 2k+1, and zero means no
     * record has been assigned yet.
     */
    private byte[] slotTable;
    private static byte[] trueBytes = new byte[] {1};
    private static byte[] falseBytes = new byte[] {0};
    private static byte[] emptyBytes = new byte[0];

    public RecordStoreWrapper(String recordName)
    {
        storeName = recordName;
    }

    public final boolean ensureSize(int requiredSize)
    {
        try
        {
            boolean needsInit = false;

            if (openStore().getNumRecords() == 0)
            {
                // A new store receives its slot table as its first record, which RMS numbers 1.
                needsInit = true;
            }
            else
            {
                try
                {
                    slotTable = openStore().getRecord(1);

                    // A table of the wrong size causes the whole store to be deleted and rebuilt,
                    // losing every stored value. For requiredSize 20 the table must be 40 bytes.
                    if (slotTable.length != requiredSize << 1)
                    {
                        if (store != null)
                        {
                            store.closeRecordStore();
                        }

                        store = null;
                        RecordStore.deleteRecordStore(storeName);
                        needsInit = true;
                    }
                }
                catch (RecordStoreException ex)
                {
                    needsInit = true;

                    if (store != null)
                    {
                        store.closeRecordStore();
                    }

                    store = null;
                    RecordStore.deleteRecordStore(storeName);
                }
            }

            if (needsInit)
            {
                slotTable = new byte[requiredSize << 1];
                openStore().addRecord(slotTable, 0, slotTable.length);
            }

            return true;
        }
        catch (Throwable t)
        {
            // Any failure, including one outside RMS, is reported as false.
            t.printStackTrace();
            return false;
        }
    }

    public final char[] getChars(int key)
    {
        byte[] record = getBytes(key);

        if (record == null)
        {
            return null;
        }
        else if ((record.length & 1) > 0)
        {
            // Chars are stored as two bytes each, so an odd length cannot hold a char array.
            throw new IllegalArgumentException("RmsFacade key " + key + " does not point to char array");
        }
        else
        {
            char[] chars = new char[record.length >> 1];

            for (int i = 0; i < chars.length; ++i)
            {
                // Big-endian pairs, so bytes 0x00 and 0x41 decode to 'A'.
                chars[i] = (char) (((record[i << 1] & 255) << 8) | (record[(i << 1) + 1] & 255));
            }

            return chars;
        }
    }

    public final void putChars(int key, char[] data)
    {
        byte[] bytes = null;

        if (data != null)
        {
            bytes = new byte[data.length << 1];

            for (int i = 0; i < data.length; ++i)
            {
                bytes[i << 1] = (byte) ((data[i] >> 8) & 255);
                bytes[(i << 1) + 1] = (byte) data[i];
            }
        }

        // A null array is stored as an empty record, which getBytes reads back as null.
        putBytes(key, bytes);
    }

    public final boolean getBoolean(int key)
    {
        byte[] record = getBytes(key);
        // Missing or empty records read as false.
        return record != null && record.length != 0 ? record[0] > 0 : false;
    }

    public final void putBoolean(int key, boolean value)
    {
        putBytes(key, value ? trueBytes : falseBytes);
    }

    public final long getLong(int key)
    {
        byte[] record = getBytes(key);

        // Any record that is not exactly 8 bytes, such as one written by putInt, reads as 0.
        if (record != null && record.length == 8)
        {
            long longVal = ((long)(record[0] & 255) << 56) |
                           ((long)(record[1] & 255) << 48) |
                           ((long)(record[2] & 255) << 40) |
                           ((long)(record[3] & 255) << 32) |
                           ((long)(record[4] & 255) << 24) |
                           ((long)(record[5] & 255) << 16) |
                           ((long)(record[6] & 255) << 8) |
                           (long)(record[7] & 255);
            return longVal;
        }
        else
        {
            return 0L;
        }
    }

    public final void putLong(int key, long longValue)
    {
        byte[] bytes = new byte[8];
        // Each mask selects one byte, most significant first, and the byte cast keeps its low
        // eight bits.
        bytes[0] = (byte)((int)((longValue & -72057594037927936L) >> 56));
        bytes[1] = (byte)((int)((longValue & 71776119061217280L) >> 48));
        bytes[2] = (byte)((int)((longValue & 280375465082880L) >> 40));
        bytes[3] = (byte)((int)((longValue & 1095216660480L) >> 32));
        bytes[4] = (byte)((int)((longValue & 4278190080L) >> 24));
        bytes[5] = (byte)((int)((longValue & 16711680L) >> 16));
        bytes[6] = (byte)((int)((longValue & 65280L) >> 8));
        bytes[7] = (byte)((int)(longValue & 255L));
        putBytes(key, bytes);
    }

    public final int getInt(int key)
    {
        byte[] record = getBytes(key);

        if (record != null && record.length == 4)
        {
            return ((record[0] & 255) << 24) |
                   ((record[1] & 255) << 16) |
                   ((record[2] & 255) << 8) |
                   (record[3] & 255);
        }
        else
        {
            return 0;
        }
    }

    public final void putInt(int key, int value)
    {
        byte[] bytes = new byte[4];
        bytes[0] = (byte)(value >> 24);
        bytes[1] = (byte)((value >> 16) & 255);
        bytes[2] = (byte)((value >> 8) & 255);
        bytes[3] = (byte)value;
        putBytes(key, bytes);
    }

    public final byte[] getBytes(int key)
    {
        byte[] record = null;

        try
        {
            record = openStore().getRecord(toRecordId(key));
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }

        // Empty records and read errors both come back as null.
        return record != null && record.length != 0 ? record : null;
    }

    public final void putBytes(int key, byte[] data)
    {
        // Write failures, such as a full store, are only printed, so the value is not saved.
        try
        {
            if (data == null)
            {
                openStore().setRecord(toRecordId(key), emptyBytes, 0, 0);
            }
            else
            {
                openStore().setRecord(toRecordId(key), data, 0, data.length);
            }
        }
        catch (RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    private RecordStore openStore() throws RecordStoreException
    {
        if (store == null)
        {
            store = RecordStore.openRecordStore(storeName, true);
        }

        return store;
    }

    // 记录1保存每个键对应的记录号，键首次使用时分配新记录
    private synchronized int toRecordId(int key) throws RecordStoreException
    {
        // Only the low 16 bits of the key are used, and they must be below the size given to
        // ensureSize. For key 3 the ID sits at bytes 6 and 7. If it is zero, an empty record is
        // added, say with ID 2, bytes 0x00 and 0x02 are written, and record 1 is rewritten so the
        // mapping persists.
        int idx = (key & '\uffff') << 1;
        int recordId = ((slotTable[idx] & 255) << 8) | (slotTable[idx + 1] & 255);

        if (recordId == 0)
        {
            recordId = openStore().addRecord(emptyBytes, 0, 0);
            slotTable[idx] = (byte)((recordId >> 8) & 255);
            slotTable[idx + 1] = (byte)recordId;
            openStore().setRecord(1, slotTable, 0, slotTable.length);
        }

        return recordId;
    }

}
