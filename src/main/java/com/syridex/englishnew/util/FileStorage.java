/*
 * A lazily created singleton that maps each book id to a folder under a TEXTBOOK base directory
 * and manages the files inside it. Those files are the archive named by the MD5 of its URL, the
 * unpacked content folder, and a serialized book bean written as info.part and renamed to info.ok
 * by markComplete. loadBooks rebuilds the downloaded-book list by reading every info.ok. The base
 * directory sits on external storage when it is mounted, otherwise in the app cache, and is fixed
 * at construction. Most path getters create the book folder as a side effect.
 */
package com.syridex.englishnew.util;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.syridex.util.Md5Utils;
import com.syridex.englishnew.HimiApp;
import com.syridex.englishnew.bean.BookListData;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileStorage {
    private String baseDir;
    /**
     * Holder idiom: INSTANCE is built when StorageHolder is first initialized, on the first call,
     * and class initialization makes that happen once.
     */
    public static FileStorage getInstance() {
        return StorageHolder.INSTANCE;
    }
    private FileStorage() {
        baseDir = computeBaseDir();
        ensureDir(baseDir);
        // .nomedia is the Android convention that tells the media scanner to skip this directory
        // tree.
        createNoMediaFile();
    }
    private void createNoMediaFile() {
        File noMediaFile = new File(baseDir,".nomedia");
        if(!noMediaFile.exists()) {
            try {
                // A failure is only printed; construction carries on without the file.
                noMediaFile.createNewFile();
            }catch(IOException e) {
                e.printStackTrace();
            }
        }
    }
    public String getFilePath(String bookId, String url) {
        String name = Md5Utils.stringMd5(url);
        String path = getBookDir(bookId) + name;
        // the suffix of the archive's own name (the last path segment, without a query); without
        // one a zip's, so that the archive is not named like the content folder
        String fileName = com.syridex.englishnew.readbook.player.ReadBookUtils.getFileName(url);
        int index = fileName.lastIndexOf(".");
        if(index != -1) {
            path += fileName.substring(index,fileName.length());
        } else {
            path += ".zip";
        }
        return path;
    }

    /**
     * The content folder uses the MD5 of the zip URL with no suffix, so it sits beside the archive
     * from getFilePath, which shares the same hash but carries an extension.
     */
    public String getFolderPath(String bookId, String zipUrl) {
        String path = getBookDir(bookId) + Md5Utils.stringMd5(zipUrl) + File.separator;
        File dirFile = new File(path);
        if(!dirFile.exists()) {
            ensureDir(path);
        }
        return path;
    }

    public boolean hasContent(String bookId, String zipUrl) {
        // getFolderPath has just tried to create the folder, so the result mostly depends on
        // whether it holds any entry. listFiles returns null on an I/O error, which counts as
        // empty.
        File dirFile = new File(getFolderPath(bookId,zipUrl));
        if(!dirFile.exists()) {
            return false;
        }else {
            File[] files = dirFile.listFiles();
            return files != null && files.length > 0;
        }
    }

    public String getInfoPartPath(String bookId) {
        return getBookDir(bookId) + "info.part";
    }

    /**
     * Turns the saved info.part into the info.ok marker that openBook and loadBooks treat as
     * complete. Returns false when no info.part exists or the rename fails.
     */
    public boolean markComplete(String bookId) {
        File file = new File(getInfoPartPath(bookId));
        File newFile = new File(getInfoOkPath(bookId));
        boolean res = false;
        if(file.exists()) {
            res = file.renameTo(newFile);
        }
        return res;
    }

    @NonNull
    public String getInfoOkPath(String bookId) {
        return getBookDir(bookId) + "info.ok";
    }

    /**
     * Every call runs ensureDir, so even asking for a path creates baseDir/bookId/. The returned
     * string ends with a separator, which callers rely on when they append names.
     */
    public String getBookDir(String bookId) {
        String folder = baseDir + bookId + File.separator;
        ensureDir(folder);
        return folder;
    }

    private String computeBaseDir() {
        String cachePath;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = getExternalDir().getPath();
        }else {
            cachePath = HimiApp.context.getCacheDir().getPath();
        }
        String path = cachePath + File.separator + "TEXTBOOK" + File.separator;
        return path;
    }

    private File getExternalDir() {
        String path;
        // Builds <external storage root>/<folderName>/ as a path only; the constructor's ensureDir
        // is what creates directories.
        path = "/" + HimiApp.folderName + "/";
        String sdPath = Environment.getExternalStorageDirectory().getPath() + path;
        File file = new File(sdPath);
        return file;
    }

    public void saveBookInfo(final BookListData.BookBean bookBean) {
        // SerializeUtils swallows errors, so a failed save is not reported to the caller.
        SerializeUtils.saveObject(bookBean,getInfoPartPath(String.valueOf(bookBean.id)));
    }

    public boolean deleteBook(String bookId) {
        return deleteRecursive(new File(getBookDir(bookId)));
    }

    /**
     * Returns true for a missing path. Files inside are deleted and subdirectories recursed into,
     * ignoring each child's result. The return value is whether the top entry itself was deleted,
     * which fails if anything inside remained.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if(!fileOrDirectory.exists()) {
            return true;
        }
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                if(child.isFile()) {
                    child.delete();
                }else if(fileOrDirectory.isDirectory()) {
                    deleteRecursive(child);
                }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Returns null rather than an empty array when baseDir is missing, after recreating it.
     * Otherwise it returns only entries whose listFiles is non-empty, so plain files and empty
     * book folders left by getBookDir are skipped.
     */
    public File[] listBookDirs() {
        File folder = new File(baseDir);
        if(!folder.exists()) {
            ensureDir(baseDir);
            return null;
        }
        File[] dirs = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.listFiles()!= null && file.listFiles().length > 0;
            }
        });
        return dirs;
    }

    public List<BookListData.BookBean> loadBooks() {
        File[] dirs = listBookDirs();
        List<BookListData.BookBean> books = new ArrayList<>();
        if(dirs != null) {
            for (File dir : dirs) {
                String[] infoOk = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String name) {
                        return name.equalsIgnoreCase("info.ok");
                    }
                });
                // The match is case-insensitive, so "INFO.OK" also counts; only the first match is
                // read.
                if (infoOk != null && infoOk.length > 0) {
                    Object obj = SerializeUtils.loadObject(new File(dir, infoOk[0]).getAbsolutePath());
                    if(obj != null) {
                        // The cast throws ClassCastException if the file holds another
                        // serializable type.
                        books.add((BookListData.BookBean) obj);
                    }else {
                        // loadObject returns null on any read failure. Deleting the unreadable
                        // info.ok keeps the book out of later loads and sends openBook down the
                        // dialog branch.
                        new File(dir, infoOk[0]).delete();
                    }
                }
            }
        }
        return books;
    }

    /**
     * Makes folder a directory, deleting a plain file in the way first, and returns whether that
     * succeeded. No caller here checks the result.
     */
    private boolean ensureDir(String folder) {
        File dir = new File(folder);
        boolean res = false;
        if(dir.exists()) {
            if(!dir.isDirectory()) {
                res = dir.delete();
                if(res) {
                    res = dir.mkdirs();
                }
            }else {
                res = true;
            }
        }else {
            res = dir.mkdirs();
        }
        return res;
    }
    private static class StorageHolder {
        private static final FileStorage INSTANCE = new FileStorage();
    }

}
