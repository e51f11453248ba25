/*
 * Wraps file access for an Android activity: reading text and JSON from the APK assets, reading
 * from the app's folder under external storage or from internal storage, and writing into those
 * folders. The read helpers stack on each other. The JSON readers parse the string from the UTF-8
 * readers, which drain the stream from ReadStorageFile, which builds the path with getStoragePath
 * and opens it in ReadFile. Failures are printed and become a null return or are swallowed, never
 * thrown. Separately, a sandbox version int kept in shared preferences decides when the blzsand
 * folder under storage is emptied.
 */
package com.cydetix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONObject;

public class IOKit {
    /**
     * Name of the shared-preferences file that holds the stored sandbox version under VerCodeKey.
     */
    private static final String VerCodeShareFile = "VerCodeShareFile";
    private static final String VerCodeKey = "VerCodeKey";
    private static final String SandVerFileName = "sanVer";
    /**
     * Identifies this permission request in the activity's permission-result callback.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;

    /**
     * Both permissions are requested together whenever WRITE_EXTERNAL_STORAGE is not already
     * granted.
     */
    private static final String[] PERMISSIONS_STORAGE = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Builds "<external storage root>/Android/data/<package>/files/" by string concatenation. The
     * trailing slash lets callers append a relative name directly, so "a.json" becomes
     * ".../files/a.json".
     */
    public static String getStoragePath(Activity activity) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + activity.getPackageName()+"/files/";
    }
    /**
     * Same path as the Activity overload, so both overloads point at the same folder.
     */
    public static String getStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName()+"/files/";
    }

    /**
     * Returns null both when the asset can't be read (requireNonNull throws on the null string)
     * and when the text is not a JSON object.
     */
    public static JSONObject ReadApkAssetsJson(Activity activity, String path) {
        try {
            return new JSONObject(Objects.requireNonNull(ReadApkAssetsUTF8(activity, path)));
        } catch (Exception e) {
            System.out.println("ReadStorageFileUTF8 Error:" + e);
            return null;
        }
    }

    /**
     * Reads the whole asset into a string one char at a time and returns null on any failure. The
     * underlying stream is closed in finally on every path.
     */
    public static String ReadApkAssetsUTF8(Activity activity, String path) {
        InputStream in = null;
        try {
            in = activity.getResources().getAssets().open(path);
            if (in != null) {
                int ch;
                StringBuilder sb = new StringBuilder();
                // The bytes are decoded as UTF-8, so multi-byte text such as Chinese stays whole.
                InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                // read yields one UTF-16 unit or -1 at the end. Casting and appending each unit in
                // order keeps surrogate pairs intact.
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            System.out.println("ReadStorageFileUTF8 Error:" + e);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }


    /**
     * path is relative to the storage folder, so "cfg/a.json" is checked at
     * ".../files/cfg/a.json".
     */
    public static boolean IsStorageFileExist(Context context, String path) {
        path = IOKit.getStoragePath(context) + path;
        File file = new File(path);
        return file.exists();
    }

    public static boolean IsStorageFileExist(Activity activity, String path) {
        path = IOKit.getStoragePath(activity) + path;
        File file = new File(path);
        return file.exists();
    }

    /**
     * getFileStreamPath resolves the name inside the app's internal files directory, so this
     * ignores external storage. It goes through the File overload of ReadFile, which also creates
     * missing parent folders.
     */
    public static FileInputStream ReadDataFile(Activity activity, String fileName) {
        File file = activity.getFileStreamPath(fileName);
        return ReadFile(activity, file);
    }


    /**
     * path is a folder relative to the storage folder. WriteFile creates the folder and the file
     * if needed and replaces any existing content.
     */
    public static void WriteStorageFile(Activity activity, String path, String fileName, Object message) {
        path = getStoragePath(activity) + path;
        WriteFile(activity, path, fileName, message, false);
    }

    /**
     * isAppend true adds message to the end of the file; false replaces the content.
     */
    public static void WriteStorageFile(Activity activity, String path, String fileName, Object message, boolean isAppend) {
        path = getStoragePath(activity) + path;
        WriteFile(activity, path, fileName, message, isAppend);
    }

    /**
     * Reads "<storage>/path/fileName". Returns null when the file is missing or its text is not a
     * JSON object.
     */
    public static JSONObject ReadStorageFileJson(Activity activity, String path, String fileName) {
        try {
            return new JSONObject(Objects.requireNonNull(ReadStorageFileUTF8(activity, path, fileName)));
        } catch (Exception e) {
            System.out.println("ReadStorageFileUTF8 Error:" + e);
            return null;
        }
    }

    /**
     * Reads fileName directly under the storage folder. Returns null when the file is missing or
     * the text is not a JSON object.
     */
    public static JSONObject ReadStorageFileJson(Activity activity, String fileName) {
        try {
            return new JSONObject(Objects.requireNonNull(ReadStorageFileUTF8(activity, fileName)));
        } catch (Exception e) {
            System.out.println("ReadStorageFileUTF8 Error:" + e);
            return null;
        }
    }

    public static String ReadStorageFileUTF8(Activity activity, String fileName) {
        // If the file cannot be opened, in is null. The reader below then throws, the exception is
        // caught, and null is returned.
        InputStream in = ReadStorageFile(activity, fileName);
        try {
            int ch;
            StringBuilder sb = new StringBuilder();
            InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            return sb.toString();
        } catch (Exception e) {
            System.out.println("ReadStorageFileUTF8 Error:" + e);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    /**
     * Same decoding and null handling as the single-name overload, for the file at
     * "<storage>/path/fileName".
     */
    public static String ReadStorageFileUTF8(Activity activity, String path, String fileName) {
        InputStream in = ReadStorageFile(activity, path, fileName);
        try {
            int ch;
            StringBuilder sb = new StringBuilder();
            InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            return sb.toString();
        } catch (Exception e) {
            System.out.println("ReadStorageFileUTF8 Error:" + e);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    /**
     * For example, path "save" and fileName "a.txt" give ".../files/save/a.txt". Returns null when
     * the file can't be opened.
     */
    public static FileInputStream ReadStorageFile(Activity activity, String path, String fileName) {
        path = getStoragePath(activity) + path + "/" + fileName;
        return ReadFile(activity, path);
    }

    public static FileInputStream ReadStorageFile(Activity activity, String fileName) {
        String path = getStoragePath(activity) + fileName;
        return ReadFile(activity, path);
    }

    /**
     * Writes under the app's private data directory instead of external storage, relative to
     * dataDir, and always overwrites.
     */
    public static void WriteDataFile(Activity activity, String path, String fileName, Object message) {
        path = activity.getApplicationInfo().dataDir + "/" + path;
        WriteFile(activity, path, fileName, message, false);
    }

    /**
     * On API levels above M, asks for storage permissions first. requestPermissions returns at
     * once, so the open below runs with whatever permission is currently held.
     */
    private static FileInputStream ReadFile(Activity activity, File file) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);

        // For a missing file, the parent folders are created but the open below still fails, so
        // null is returned.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            System.out.println("Read Data File Not Found : " + file.getPath());
        } else {
            System.out.println("Read Succeed : " + file.getPath());
        }
        try {
            return new FileInputStream(file);
        } catch (Exception e) {
            System.out.println("ReadFile Error: " + e);
        }
        return null;
    }

    /**
     * Same permission step as the File overload, but without creating folders. Returns null when
     * the file can't be opened.
     */
    private static FileInputStream ReadFile(Activity activity, String fileName) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);

        try {
            return new FileInputStream(new File(fileName));
        } catch (Exception e) {
            System.out.println("ReadFile Error: " + e);
        }
        return null;
    }

    /**
     * Creates the missing folder, then the file, then writes message.toString() and flushes.
     * Try-with-resources closes the writer even on failure. Any exception, including one from a
     * null message, is printed and swallowed, so callers get no signal of a failed write.
     */
    private static void WriteFile(Activity activity, String path, String fileName, Object message, Boolean isAppend) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);


        try {
            File file = new File(path);
            if (!file.exists())
                file.mkdirs();

            file = new File(path + "/" + fileName);
            if (!file.exists())
                file.createNewFile();

            try (FileWriter mFileWriter = new FileWriter(file, isAppend)) {
                // In append mode, append and write both add at the end. In overwrite mode, the
                // file was truncated when the writer opened, so write replaces the content.
                if (isAppend)
                    mFileWriter.append(message.toString());
                else
                    mFileWriter.write(message.toString());
                mFileWriter.flush();
            }

            // The log line reflects canWrite, a permission check on the file, not whether the text
            // actually reached it.
            if (file.canWrite())
                System.out.println("文件写入成功 : Path = " + file.getPath());
            else
                System.out.println("文件写入失败 : Info = " + "当前文件权限不支持写入" + " Path = " + file.getPath());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses ver to decide whether to empty the blzsand folder, then stores a version. ver -2
     * (readSandboxVer's default when nothing is stored) empties the folder and stores the current
     * version. ver -1 (readSandboxVer failed) deletes nothing and stores -1. Any other ver empties
     * the folder when it differs from the current version or the current version is 0, then stores
     * the current version. For example, stored 379 with current 380 empties the folder and stores
     * 380.
     */
    public static void writeSandboxVer(Activity activity,int ver) {
        try {
            String verPath = getStoragePath(activity) + "blzsand";
            File file = new File(verPath);
            // This initial -1 is the value that gets written on the ver == -1 branch.
            int verCode=-1;

            //-2 means no version stored yet: treat as a new package
            if (ver == -2) {
                Log.e("lw-", "delete for new package");
                deleteBlzsandDir(file);
                verCode=getSandboxVerFromJson(activity);
            } else if(ver==-1){
                Log.e("lw-","Find Exception For Read SandboxVer");
            } else {
                verCode=getSandboxVerFromJson(activity);
                boolean verChanged=verCode != ver;
                //Check SandboxVer != 0
                if (verChanged||verCode==0) {
                    Log.e("lw-", "delete for different");
                    deleteBlzsandDir(file);
                }
            }

            Log.e("lw-", "writeVer：" + verCode);
            //save the sandbox version
            SharedPreferences preferences = activity.getSharedPreferences(VerCodeShareFile, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(VerCodeKey, verCode);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored version, -2 when the key is absent, or -1 when reading throws. These are
     * the sentinels writeSandboxVer branches on.
     */
    public static int readSandboxVer(Activity activity) {
        try {
            SharedPreferences preferences = activity.getSharedPreferences(VerCodeShareFile, Context.MODE_PRIVATE);
            int verCode=preferences.getInt(VerCodeKey, -2);
            Log.e("lw-", "get native verCode="+verCode);
            return verCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the fixed value 380 whatever the activity is. The try wraps only the log call.
     */
    private static int getSandboxVerFromJson(Activity activity){
        //Get game ver code
        int verCode=380;
        try {
            Log.e("lw-","read verCode="+verCode);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        return verCode;
    }

    /**
     * Empties a directory recursively but keeps the directory itself: files are deleted directly,
     * and each subdirectory is emptied and then removed through deleteFolder. Does nothing when
     * file is not a directory or its listing is null. Because deleteFolder empties again, each
     * subdirectory is walked twice, and the second pass finds it empty.
     */
    private static  void deleteBlzsandDir(File file){
        File temp = null;
        String[] tempList = null;
        if(file.isDirectory()){
            tempList = file.list();
            if(tempList!=null){
                for(int i=0; i<tempList.length; i++){
                    temp = new File(file, tempList[i]);
                    if(temp.isFile()){
                        temp.delete();
                    }
                    if(temp.isDirectory()){
                        deleteBlzsandDir(new File(file + "/" + tempList[i]));
                        deleteFolder(new File(file +"/"+ tempList[i]));
                    }
                }
            }
        }
    }


    /**
     * Emptying must come first because File.delete fails on a non-empty directory.
     */
    private static  void deleteFolder(File file) {
        deleteBlzsandDir(file);
        file.delete();
    }
}
