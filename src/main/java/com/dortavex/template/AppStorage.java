package com.dortavex.template;

import javax.microedition.rms.RecordStore;

/**
 * Persistent key/value settings; each key is a record store holding one record.
 */
public final class AppStorage {

    /**
     * The stored value, or "" when the key was never written or cannot be read.
     */
    public static String read(String key) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, false);
            try {
                return store.getNumRecords() > 0 ? new String(store.getRecord(1)) : "";
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stores the value under the key, replacing any earlier one.
     */
    public static void write(String key, String value) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            byte[] data = value.getBytes();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
