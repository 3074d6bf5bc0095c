/*
 * Keeps MathsCanvas2.selectedIndex and the keypad setting in an RMS record store named
 * SharedData.storeName, shared through one static store handle. load and loadExtended open the
 * store, seed an empty store with record 1, and on success leave it open, so restore can read
 * record 2 and close it afterwards. save and saveExtended reopen the store, overwrite record 1 and
 * close it on every path; only save also writes record 2. IOExceptions on the write paths are
 * rethrown as RecordStoreException so one handler covers both kinds of failure.
 */
package SeldeNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Record 1 holds levelIndex as a UTF string. The extended form appends a second UTF string holding
 * the extra data. Record 2 holds the keypad setting (SharedData.hideKeypad, "yes" or "no").
 */
public final class SaveStore {
    private static String savedValue;
    private static RecordStore store;

    /**
     * Seeds an empty store with the current selectedIndex as record 1; on failure the store is
     * closed and nulled, which restore then treats as having nothing to read.
     */
    private static void addInitialRecord() {
        savedValue = Integer.toString(MathsCanvas2.selectedIndex);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            try {
                dos.writeUTF(savedValue);
                // DataOutputStream does not buffer, so writeUTF has already passed every byte to
                // baos before close.
                byte[] b = baos.toByteArray();
                dos.close();
                store.addRecord(b, 0, b.length);
            } catch (IOException ioe) {
                throw new RecordStoreException();
            }
        } catch (RecordStoreException e) {
            closeStore();
        }
    }

    static void load() {
        try {
            store = RecordStore.openRecordStore(SharedData.storeName, true);
            // An empty store means nothing has been saved yet, and the store is left open after
            // seeding.
            if (store.getNumRecords() == 0) {
                addInitialRecord();
                return;
            }
            byte[] b = store.getRecord(1);
            if (b != null) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(b);
                    DataInputStream dis = new DataInputStream(bais);
                    savedValue = dis.readUTF();
                    // A non-numeric record makes parseInt throw NumberFormatException, which
                    // neither handler here catches.
                    MathsCanvas2.selectedIndex = Integer.parseInt(savedValue);
                    dis.close();
                } catch (IOException ioe) {
                    // an unreadable record leaves the current values in place
                }
            }
        } catch (RecordStoreException rse) {
            // no stored data available
        }
    }

    static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ex) {
                // the store is dropped either way
            }
            store = null;
        }
    }

    static void save() {
        byte[] b;
        try {
            store = RecordStore.openRecordStore(SharedData.storeName, true);
            store.getNumRecords();
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(Integer.toString(MathsCanvas2.selectedIndex));
                b = baos.toByteArray();
                dos.close();
            } catch (IOException ioe) {
                throw new RecordStoreException();
            }
            if (store == null) {
                load();
                store.setRecord(1, b, 0, b.length);
                closeStore();
            } else {
                // setRecord needs record 1 to exist; if it does not, InvalidRecordIDException, a
                // RecordStoreException, skips both this write and the keypad write.
                store.setRecord(1, b, 0, b.length);
                saveKeypad();
            }
        } catch (RecordStoreException rse) {
            // saving is skipped when the store is unavailable
        }
        // Closes the store whether the save succeeded or was skipped.
        closeStore();
    }

    /**
     * Writes the keypad setting into record 2, adding that record on the first save.
     */
    private static void saveKeypad() throws RecordStoreException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(SharedData.hideKeypad);
            dos.close();
        } catch (IOException ioe) {
            throw new RecordStoreException();
        }
        byte[] b = baos.toByteArray();
        // Relies on the store's next record ID being 2 when it holds only record 1.
        if (store.getNumRecords() < 2) {
            store.addRecord(b, 0, b.length);
        } else {
            store.setRecord(2, b, 0, b.length);
        }
    }

    /**
     * Called after load(): reads the keypad setting from record 2, if saved, and closes the store.
     */
    static void restore() {
        try {
            // The store is null when load failed or seeding closed it; only a store with at least
            // two records has a keypad setting to read.
            if (store != null && store.getNumRecords() >= 2) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
                SharedData.hideKeypad = dis.readUTF();
                dis.close();
            }
        } catch (IOException ioe) {
            // an unreadable record leaves the current setting in place
        } catch (RecordStoreException rse) {
            // no stored setting available
        }
        closeStore();
    }

    static void loadExtended() {
        try {
            store = RecordStore.openRecordStore(SharedData.storeName, true);
            if (store.getNumRecords() == 0) {
                addInitialRecord();
                return;
            }
            byte[] b = store.getRecord(1);
            if (b != null) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(b);
                    DataInputStream dis = new DataInputStream(bais);
                    savedValue = dis.readUTF();
                    MathsCanvas2.selectedIndex = Integer.parseInt(savedValue);
                    // A record written by save or addInitialRecord holds a single string, so this
                    // second read hits the end of the data and throws EOFException; selectedIndex
                    // is already updated, and loadedData keeps its old value.
                    SharedData.loadedData = dis.readUTF();
                    dis.close();
                } catch (IOException ioe) {
                    // an unreadable record leaves the current values in place
                }
            }
        } catch (RecordStoreException rse) {
            // no stored data available
        }
    }

    static void saveExtended() {
        byte[] b;
        try {
            store = RecordStore.openRecordStore(SharedData.storeName, true);
            store.getNumRecords();
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(Integer.toString(MathsCanvas2.selectedIndex));
                // Written from savedData but read back into loadedData by loadExtended; this
                // method never writes record 2.
                dos.writeUTF(SharedData.savedData);
                b = baos.toByteArray();
                dos.close();
            } catch (IOException ioe) {
                throw new RecordStoreException();
            }
            if (store == null) {
                loadExtended();
                store.setRecord(1, b, 0, b.length);
                closeStore();
            } else {
                store.setRecord(1, b, 0, b.length);
            }
        } catch (RecordStoreException rse) {
            // saving is skipped when the store is unavailable
        }
        closeStore();
    }
}
