/*
 * One shared instance per files directory, with every read and write synchronized on it, so
 * concurrent callers see whole files. Each put overwrites the file named by the key. Reading a
 * string entry with getAsObject gives null, because the text lacks the serialization stream header
 * and the constructor throws. Reading an object entry with getAsString returns its raw bytes
 * decoded as text.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A small key-value cache kept as one file per key in the app's own files dir (files/ECache).
 * Strings are stored as UTF-8 text, other values with Java serialization. A missing or unreadable
 * entry reads as null.
 */
public class ECache {

    private static ECache instance;

    private final File dir;

    private ECache(File dir) {
        this.dir = dir;
        // Creates files/ECache if it is absent; if it already exists, this does nothing.
        dir.mkdirs();
    }

    public static synchronized ECache get(Context context) {
        File dir = new File(context.getFilesDir(), "ECache");
        // Compares directories, not contexts, so any context of the same app reuses the instance.
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new ECache(dir);
        }
        return instance;
    }

    public synchronized void put(String key, String value) {
        // Truncates any earlier value under this key. Errors are logged and swallowed, and the
        // call returns normally.
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            SDKLogger.e("ECache", e.getMessage());
        }
    }

    public synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            SDKLogger.e("ECache", e.getMessage());
        }
    }

    public synchronized String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, so the loop stops at any count not above
            // zero.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            SDKLogger.e("ECache", e.getMessage());
            return null;
        }
    }

    public synchronized Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Returns the deserialized object; the caller casts it to the type it stored.
            return in.readObject();
        } catch (Exception e) {
            SDKLogger.e("ECache", e.getMessage());
            return null;
        }
    }
}
