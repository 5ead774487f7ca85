/*
 * Keeps account fields and client flags in memory and persists six strings to a device record
 * store, one record per field. load rebuilds an instance from records 1 to 6; every persisting
 * setter marks the object dirty and calls save, which rewrites all six records through writeField,
 * while readField reverses that encoding. customHost, customBase, uniqueId and the production,
 * activation-wanted, existing-user and chat flags are never written, so they start from defaults
 * on each load.
 */
package com.obnetra.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Settings {

    /**
     * Environment.
     */
    private String userName, password, deviceId, activationCode;
    /**
     * Reading a store with fewer than five records replaces this default with null, since
     * readField returns null past the last record.
     */
    private String privacy = "all";
    private String customHost = null, customBase = null;
    private String phoneNumber;
    private String uniqueId;
    private boolean production = true;
    private boolean activationWanted = false;
    private boolean existingUser = false;
    private boolean chatOn = true;
    /**
     * Persistent store
     */
    private boolean dirty = false;
    /**
     * One-based cursor shared by readField and writeField; load and save reset it to 1 so fields
     * land in record IDs 1 to 6.
     */
    private int recordIndex;

    /**
     * Constructs the settings.
     */
    private Settings() {
        // Default unique id
        uniqueId = "21041985";
    }

    /**
     * Fields are records 1 to 6 in a fixed order: userName, password, deviceId, activationCode,
     * privacy, phoneNumber. The order must match save. A missing store throws on open and leaves
     * the defaults. A failure midway keeps the fields already read.
     */
    public static final Settings load() {
        final Settings settings = new Settings();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("QikSettings", false);
            settings.recordIndex = 1;
            settings.userName = settings.readField(store);
            settings.password = settings.readField(store);
            settings.deviceId = settings.readField(store);
            settings.activationCode = settings.readField(store);
            settings.privacy = settings.readField(store);
            settings.phoneNumber = settings.readField(store);
        } catch (RecordStoreException e) {
        }
        // Opening may have succeeded before a read failed, so the store is closed whenever it was
        // opened; close errors are dropped.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
        return settings;
    }

    /**
     * True for any stored value, including an empty string.
     */
    public final boolean hasActivationCode() {
        if (activationCode != null) {
            return true;
        }
        return false;
    }

    public final boolean hasDeviceId() {
        if (deviceId != null) {
            return true;
        }
        return false;
    }

    private void save() {
        if (false == dirty) {
            return;
        }
        RecordStore store = null;
        try {
            // Passing true creates the store on first save, unlike load.
            store = RecordStore.openRecordStore("QikSettings", true);
            recordIndex = 1;
            writeField(store, userName);
            writeField(store, password);
            writeField(store, deviceId);
            writeField(store, activationCode);
            writeField(store, privacy);
            writeField(store, phoneNumber);
            dirty = false;
        } catch (RecordStoreException e) {

        }
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    public final void setCustomBase(final String customBase) {
        this.customBase = customBase;
    }

    public final void setCustomHost(final String customHost) {
        this.customHost = customHost;
    }

    public final void resetUniqueId() {
        // Memory only; the next load starts again from the constructor's value.
        uniqueId = "00000000";
        Logger.log(800, "Unique ID", uniqueId);
    }

    private void writeField(final RecordStore record, final String data)
            throws RecordStoreException {
        // Each record holds a presence boolean and then, when present, the modified UTF-8 string,
        // so a null field is stored as the single flag and reads back as null.
        final ByteArrayOutputStream boutput = new ByteArrayOutputStream();
        final DataOutputStream doutput = new DataOutputStream(boutput);
        try {
            if (data == null) {
                doutput.writeBoolean(false);
            }
            else {
                doutput.writeBoolean(true);
                doutput.writeUTF(data);
            }
            final byte[] info = boutput.toByteArray();
            // Write the record
            if (recordIndex > record.getNumRecords()) {
                record.addRecord(info, 0, info.length);
            }
            else {
                record.setRecord(recordIndex, info, 0, info.length);
            }
            recordIndex++;
        } catch (IOException e) {
        }
        try {
            doutput.close();
        } catch (IOException ex) {
        }
    }

    private String readField(final RecordStore record) throws RecordStoreException {
        String answer = null;
        // Past the last record the field reads as null without moving the cursor; a four-record
        // store, for example, yields null privacy and phone number.
        if (recordIndex > record.getNumRecords()) {
            return null;
        }
        final byte[] info = record.getRecord(recordIndex);
        recordIndex++;
        final ByteArrayInputStream binput = new ByteArrayInputStream(info);
        final DataInputStream dinput = new DataInputStream(binput);
        // A decoding failure also yields null, but the cursor has already moved on, so later
        // fields stay aligned.
        try {
            final boolean hasData = dinput.readBoolean();
            if (hasData) {
                answer = dinput.readUTF();

            }
        } catch (IOException e) {
        }
        try {
            dinput.close();
        } catch (IOException ex) {
        }
        return answer;
    }

    public final String getPrivacy() {
        return privacy;
    }

    public final String getCustomHost() {
        return customHost;
    }

    public final String getCustomBase() {
        return customBase;
    }

    /**
     * The host is picked by the production flag and the user name appended after a slash; a null
     * user name becomes the text null through string concatenation.
     */
    public final String getServerUrl() {
        String url = "http://";
        if (isProduction()) {
            url += "streamhost.example";
        }
        else {
            url += "stage.streamhost.example";
        }
        return url + "/" + getUserName();
    }

    public final String getUserName() {
        return userName;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getActivationCode() {
        return activationCode;
    }

    /**
     * Each persisting setter logs, stores, then rewrites all six records at once.
     */
    public final void setUserName(final String userName) {
        Logger.log(800, "Changed User name", userName);
        this.userName = userName;
        this.dirty = true;
        save();
    }

    public final void setDeviceId(final String deviceId) {
        Logger.log(800, "Changed User device id", deviceId);
        this.deviceId = deviceId;
        this.dirty = true;
        save();
    }

    public final void setActivationCode(final String code) {
        Logger.log(800, "Changed User activation code", code);
        this.activationCode = code;
        this.dirty = true;
        save();
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(final String password) {
        // The password itself is never logged.
        Logger.log(800, "Changed User password", "*****");
        this.password = password;
        this.dirty = true;
        save();
    }

    public final void setPrivacy(final String privacy) {
        Logger.log(800, "Changed User default stream privacy", privacy);
        this.privacy = privacy;
        this.dirty = true;
        save();
    }

    public final boolean isProduction() {
        return production;
    }

    /**
     * Memory only, like the other flag setters; not saved.
     */
    public final void setProduction(final boolean production) {
        this.production = production;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Persisted like the other fields, but without a log line.
     */
    public final void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.dirty = true;
        save();
    }

    public final boolean isActivationWanted() {
        return activationWanted;
    }

    public final void setActivationWanted(final boolean activationWanted) {
        Logger.log(800, "Changed activation wanted", activationWanted ? "true" : "false");
        this.activationWanted = activationWanted;
    }

    public final String getUniqueId() {
        return uniqueId;
    }

    public final boolean isExistingUser() {
        return existingUser;
    }

    public final void setExistingUser(final boolean existingUser) {
        this.existingUser = existingUser;
    }

    public final boolean isChatOn() {
        return chatOn;
    }

    public final void setChatOn(final boolean chatOn) {
        this.chatOn = chatOn;
    }
}
