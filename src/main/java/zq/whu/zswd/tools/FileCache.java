/*
 * Keeps text copies of fetched content on disk, one file per URL, in a TXT cache directory on
 * external storage when it is mounted and under the app's internal data path otherwise. The lazily
 * created singleton builds that directory once and records its absolute path in the static PATH,
 * which setUrlCache and clearAllCache need to be non-null. getUrlCache and setUrlCache turn a URL
 * into a file name through StringTools.clearURL and hand reading and writing to FileTools.
 */
package zq.whu.zswd.tools;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileCache {
    private static final String LOG = "FILECACHE";
    private static FileCache fileCache;
    private File file;
    private static String PATH;

    private FileCache() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data/zq.whu.zswd/cache/TXT/");
        } else {
            file = new File("/data/data/zq.whu.zswd/cache/TXT/");
        }

        // PATH is set only if the directory already exists or mkdirs succeeds, so a failed
        // creation leaves it null and setUrlCache and clearAllCache then do nothing.
        if (!file.exists()) {
            if (file.mkdirs()) {
                PATH = file.getAbsolutePath();
            }
        } else {
            PATH = file.getAbsolutePath();
        }

    }

    public static FileCache getInstance() {
        if (fileCache == null) {
            fileCache = new FileCache();
        }
        return fileCache;
    }

    public String getUrlCache(String url) {
        // Returns null for a null url, a missing file or a failed read; the IOException is
        // printed, not thrown.
        if (url == null) return null;

        String urlCache = null;


        File destFile = new File(PATH + "/" + StringTools.clearURL(url));
        if (destFile.exists() && destFile.isFile()) {
            try {
                urlCache = FileTools.readTextFile(destFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return urlCache;
    }

    public void setUrlCache(String url, String data) {
        if (PATH != null) {
            File file = new File(PATH);
            // Recreates only the last directory level, and only while external storage is mounted.
            if (!file.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file.mkdir();
            }

            File cachedFile = new File(PATH + "/" + StringTools.clearURL(url));
            try {
                FileTools.writeTextFile(cachedFile, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean clearAllCache() {
        if (PATH == null) return false;
        File fileDir = new File(PATH);
        File[] fileList = fileDir.listFiles();
        // listFiles gives null when PATH does not denote a readable directory.
        if (fileList == null) return false;
        int length = fileList.length;
        int removed = 0;
        for (File f : fileList) {
            // Entries already gone count as removed; the result is true only when every listed
            // entry is gone, so an empty directory also yields true.
            if (f.exists()) {
                if (f.delete()) removed++;
            } else {
                removed++;
            }
        }
        return removed == length;
    }

    public File getFile() {
        return file;
    }
}
