/*
 * Helpers for files on external storage: finding the mounted storage root, hashing a file's bytes
 * with MD5, reading a text file into one string, creating files and folders, copying a stream into
 * a file, and deleting a file or a whole folder tree. The methods are independent, except that
 * write2SDFromInput calls createSDDir and then createSDFile. The only shared state is SDPath,
 * which getSDPath caches.
 */
package com.quavotra.util;

import android.os.Environment;
import android.util.Log;

import org.apache.commons.codec.binary.Hex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * Null until storage has been seen mounted; if storage is later unmounted, getSDPath keeps
     * returning the last path it found.
     */
    private String SDPath;
    private static final String TAG = "FileUtil";

    public String getSDPath() {
        if (isHasUsableSDCard()) {
            SDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The trailing slash lets callers append a name directly, e.g. root + "a.txt".
            SDPath += "/";
        }
        return SDPath;
    }

    private boolean isHasUsableSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the MD5 as lowercase hex, 32 characters for the 16-byte digest; returns null for a
     * null file, a non-regular file or any read error.
     */
    public String getFileMD5(File file) {
        if(null == file) {
            Log.d(TAG, "getFileMD5, file is null");
            return null;
        }

        if (!file.isFile()){
            return null;
        }

        MessageDigest digest = null;
        byte buffer[] = new byte[1024];
        int len;

        try (FileInputStream in = new FileInputStream(file)) {
            digest = MessageDigest.getInstance("MD5");
            // Only the len bytes actually read go into the digest, so a short last chunk does not
            // hash leftover bytes from the previous read.
            while((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.d(TAG, "getFileMD5 is error, errorMsg is " + e.getMessage());
            return null;
        }
        return new String(Hex.encodeHex(digest.digest()));
    }

    /**
     * Returns "" for a null file, a non-file or an I/O error, and drops partial content on error
     * because result is assigned only after the loop. readLine strips line ends, so a file holding
     * "a\nb" gives "ab".
     */
    public String getFile2Str(File file) {
        String result = "";

        if(null == file) {
            return result;
        }

        if (!file.isFile()) {
            return result;
        }

        try (InputStream in  = new FileInputStream(file)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (IOException e) {
            Log.d(TAG, "getFile2Str is error, errorMsg is " + e.getMessage());
        }

        return result;
    }
    public File createSDFile(String fileName) throws IOException {
        File file = new File(fileName);
        // The boolean result is ignored, so an existing file is returned untouched; this throws
        // IOException if the parent folder is missing.
        file.createNewFile();

        return file;
    }

    public File createSDDir(String dirName) {
        File dir = new File(dirName);
        // mkdirs also creates missing parents; its result is ignored, so the returned File may not
        // exist.
        dir.mkdirs();

        return dir;
    }

    public boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Builds the target by plain concatenation, so path must end with a separator, e.g. "/x/dir/"
     * + "a.bin". Returns null on any failure, and does not close input.
     */
    public File write2SDFromInput(String path, String fileName,
                                  InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            file = createSDFile(path + fileName);
            output = new FileOutputStream(file);
            int temp;
            while ((temp = input.read()) != -1) {
                output.write(temp);
            }
            output.flush();
        } catch (Exception e) {
            Log.d(TAG, "write2SDFromInputis error, errorMsg is " + e.getMessage());
            file = null;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                Log.d(TAG, "next write2SDFromInputis error, errorMsg is " + e.getMessage());
            }
        }
        return file;
    }

    public boolean deleteFile(String path) {
        boolean flag = false;
        File file = new File(path);
        // Only regular files are deleted; a directory path returns false.
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    public static boolean deleteDir(File dir) {
        try {
            // Children go first because File.delete fails on a non-empty folder. The walk stops at
            // the first failure and leaves the remaining entries in place.
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } catch(Exception e) {
            Log.d(TAG, "deleteDir error, errogMsg is " + e.getMessage());
            return false;
        }
    }
}
