/*
 * Reports whether a record store named storeName exists: opening it with createIfNecessary false
 * throws when it is missing, which leaves the result false.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreChecker {

    public String storeName;

    public RecordStoreChecker(String name) {
        this.storeName = name;
    }

    public final boolean exists() {
        boolean result = false;
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            result = true;
            rs.closeRecordStore();
        } catch (Exception e) {
            // ignore
        }
        return result;
    }
}
