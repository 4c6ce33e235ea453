/*
 * Works out and creates the app's storage directories at startup, then builds file paths inside
 * them. initDirs fills the static dir fields and creates each directory on disk. It uses the
 * external com.syridex.english folder when storage is mounted and the app cache directory
 * otherwise, and also writes a .nomedia file into the external root. The path helpers only
 * concatenate onto those fields, so before initDirs runs they return bare names.
 */
package com.syridex.core.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.syridex.base.AppInfo;
import com.syridex.util.Md5Utils;
import com.syridex.core.CoreApplication;

import java.io.File;
import java.io.IOException;

/**
 * Directories utility.
 */
public class StoragePaths {
    /**
     * 电子书存储根目录
     */
    public static String bookDir = "";
    /**
     * 音频存储根目录,适用于Mp3、Wav等文件
     */
    public static String audioDir = "";
    /**
     * 配音录音文件存储根目录
     */
    public static String dubCacheDir = "";
    /**
     * 翻译录音文件存储根目录
     */
    public static String translateCacheDir = "";
    /**
     * 配音秀文件存储目录
     */
    public static String showCacheDir = "";

    /**
     * 初始化存储根目录
     */
    public static void initDirs() {
        // AppInfo.instance must be set before this runs, because every directory is derived from
        // it.
        Context ctx = AppInfo.instance;
        //初始化电子书存储根目录
        bookDir = getUserDir(ctx, "book");
        ensureDir(bookDir);

        //初始化音频存储根目录
        audioDir = getUserDir(ctx, "audio");
        ensureDir(audioDir);

        //初始化配音录音文件存储根目录
        dubCacheDir = getUserDir(ctx, "dub_cache");
        ensureDir(dubCacheDir);

        //初始化翻译录音文件存储根目录
        translateCacheDir = getUserDir(ctx, "translate_cache");
        ensureDir(translateCacheDir);

        //初始化配音秀文件存放目录
        //用于存放展示的文件，外部不可见
        showCacheDir = dubCacheDir + ".show" + File.separator;
        // dubCacheDir already ends with a separator, so this gives ".../dub_cache/.show/". The
        // leading dot hides the folder from normal listings.
        ensureDir(showCacheDir);

        createNoMediaFile();
    }

    /**
     * 用户可以访问的目录
     * 外部存储设备可用      "手机"存储卡/com.syridex.english/book/
     * 外部存储设备不可用  应用缓存目录/book/
     */
    public static String getUserDir(Context ctx, String category) {
        // Uses the external root when storage is mounted, otherwise the app cache. The result
        // always ends with a separator, e.g. ".../com.syridex.english/book/".
        String base;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = getExternalRoot(ctx).getPath();
        } else {
            base = ctx.getCacheDir().getPath();
        }
        return base + File.separator + category + File.separator;
    }

    /**
     * 外部存储设备根目录 "手机"存储卡/com.syridex.english/
     */
    private static File getExternalRoot(Context ctx) {
        // This is a fixed folder directly under the external storage root, not an app-specific
        // directory.
        String basePath = Environment.getExternalStorageDirectory().getPath() + "/com.syridex.english/";
        return new File(basePath);
    }

    /**
     * 确保目录存在，必要时创建
     */
    public static boolean ensureDir(String dirPath) {
        // Returns true when the directory exists or was created. A plain file at that path is
        // deleted and replaced by a directory. Returns false if the delete or mkdirs fails.
        File f = new File(dirPath);
        if (f.exists()) {
            if (!f.isDirectory()) {
                if (f.delete()) {
                    return f.mkdirs();
                }
            } else {
                return true;
            }
        } else {
            return f.mkdirs();
        }
        return false;
    }

    /**
     * 存放书籍路径地址 MD5(url)
     */
    public static String bookPath(String url) {
        return bookDir + Md5Utils.stringMd5(url);
    }

    /**
     * 存放音频文件路径地址  MD5(url)_ext
     */
    public static String audioPath(String url) {
        String target = audioDir + Md5Utils.stringMd5(url);
        int dot = url.lastIndexOf(".");
        if (dot != -1) {
            target = target.concat(url.substring(dot, url.length()));
        }
        return target;
    }

    /**
     * 配音录音文件存储地址
     */
    public static String dubCachePath(String suffix) {
        // This is plain concatenation. dubCacheDir already ends with a separator.
        return TextUtils.concat(dubCacheDir, suffix).toString();
    }

    //在外部存储的应用根目录下创建一个.nomedia文件,防止系统多媒体库扫描到
    private static void createNoMediaFile() {
        // The .nomedia file is created only on mounted external storage. The cache-directory
        // fallback gets none, and creation errors are only printed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File noMediaFile = new File(getExternalRoot(CoreApplication.appContext).getAbsolutePath(), ".nomedia");
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
