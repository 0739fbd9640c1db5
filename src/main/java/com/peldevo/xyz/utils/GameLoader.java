/*
 * Locates, checks and loads the native library and the resource bundle a game needs at run time.
 * Library files live in the app-private "libs" directory and resources under ResUpdate in the
 * files directory. Download URLs come from system properties with built-in defaults, and the
 * library URL is picked by whether the process is 64-bit. isLibsValid and isAssetsValid report
 * whether those directories hold what is needed, unzip extracts an archive into a directory, and
 * loadLibs loads whatever .so files the libs directory holds.
 */
package com.peldevo.xyz.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GameLoader {

    /**
     * Every name here must exist in the libs directory for isLibsValid to return true.
     */
    private static final String[] SO_FILES = new String[] {
            "libcocos2dcpp.so"
    };
    public static final String ASSETS_PATH = "ResUpdate";

    private static final String LIBS_URL_32 = "https://downloads.example/optimize_libs/india/libcocos2dcpp.so_32.zip";
    private static final String LIBS_URL_64 = "https://downloads.example/optimize_libs/india/libcocos2dcpp.so_64.zip";
    private static final String ASSETS_URL = "https://downloads.example/optimize_libs/india/Resource_v1.zip";


    public static String getLibsUrl() {
        // A system property, when set, overrides the default URL for the matching bitness.
        String url = !is64Bit()? System.getProperty("peldevo.libs32.url", LIBS_URL_32) : System.getProperty("peldevo.libs64.url", LIBS_URL_64);
        Log.v("GameLoader", "LIB_URL=" + url);
        return url;
    }

    public static File getLibsDir(Context context) {
        // getDir creates the directory when it does not exist yet.
        return context.getDir("libs", Context.MODE_PRIVATE);
    }

    public static boolean isLibsValid(Context context) {
        File libDir = getLibsDir(context);
        File[] libs = libDir.listFiles();
        // listFiles returns null when the directory cannot be listed, which counts as invalid; an
        // empty directory goes on to the per-file check and fails there.
        if (libs == null) {
            return false;
        }
        for (int i = 0; i < SO_FILES.length; ++i) {
            File file = new File(libDir.getAbsolutePath() + "/" + SO_FILES[i]);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    public static void loadLibs(Context c) {
        File libDir = getLibsDir(c);
        File[] libs = libDir.listFiles();
        if (libs == null) {
            return;
        }
        for (int i = 0; i < libs.length; ++i) {
            // Loads every file whose name contains ".so" anywhere, in whatever order listFiles
            // returns, which the File API does not define.
            if (libs[i].getName().contains(".so")) {
                System.load(libs[i].getAbsolutePath());
            }
        }
    }

    public static File getAssetsDir(Context c) {
        // Created on demand, so callers get a directory path even on first run.
        File assets = new File(c.getFilesDir() + "/" + ASSETS_PATH);
        if (!assets.isDirectory()) {
            assets.mkdirs();
        }
        return assets;
    }

    public static boolean isAssetsValid(Context c) {
        File assets = getAssetsDir(c);
        // Resources count as present once ResUpdate/assets exists as a directory; its contents are
        // not inspected.
        File assetsSubDir = new File(assets.getAbsoluteFile() + "/assets");
        return assetsSubDir.isDirectory();
    }

    public static boolean unzip(String zipFile, String location) {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            int size;
            byte[] buffer = new byte[1024];
            // Canonical path plus a trailing separator, so an entry resolving to a sibling such as
            // ResUpdate2 does not pass the prefix check for ResUpdate.
            String targetPath = new File(location).getCanonicalPath() + File.separator;

            ZipEntry ze = zin.getNextEntry();
            while (ze != null) {

                String fileName = ze.getName();

                File unzipFile = new File(location + File.separator + fileName);

                // skip entries that would be written outside the target directory
                if (!unzipFile.getCanonicalPath().startsWith(targetPath)) {
                    ze = zin.getNextEntry();
                    continue;
                }

                if (ze.isDirectory()) {
                    unzipFile.mkdirs();
                } else {
                    // check if new files' main directory exists
                    File dir = new File(unzipFile.getParent());
                    if (!dir.isDirectory())
                        dir.mkdirs();

                    try (FileOutputStream out = new FileOutputStream(unzipFile)) {
                        // Copies in chunks of up to 1024 bytes; read returns -1 at the end of the
                        // current entry, which ends the loop.
                        while ((size = zin.read(buffer)) > 0)
                            out.write(buffer, 0, size);
                    }
                }

                ze = zin.getNextEntry();
            }
            zin.closeEntry();

        } catch (Exception e) {
            // Any exception, such as a missing archive or a corrupt entry, returns false; files
            // already written stay in place.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean is64Bit() {
        boolean ret = false;
        // API 23 and later ask the process directly; API 21 and 22 test the primary ABI string,
        // e.g. "arm64-v8a" contains "64"; older versions scan the memory map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ret = android.os.Process.is64Bit();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ret = Build.CPU_ABI.contains("64");
        } else {
            ret = containLib64();
        }
        return ret;
    }

    private static boolean containLib64() {
        boolean ret = false;
        BufferedReader reader = null;
        try {
            // Decides by whichever system library directory appears first in this process's memory
            // map; if neither appears or reading fails, the result stays false.
            File mapsFile = new File("/proc/" + android.os.Process.myPid() + "/maps");
            reader = new BufferedReader(new FileReader(mapsFile));
            String line;
            while((line = reader.readLine()) != null) {
                if (line.contains("/system/lib64/")) {
                    ret = true;
                    break;
                } else if (line.contains("/system/lib/")) {
                    ret = false;
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static String getAssetsUrl() {
        // Same property override as getLibsUrl, without logging.
        return System.getProperty("peldevo.assets.url", ASSETS_URL);
    }
}
