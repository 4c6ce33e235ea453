package com.syridex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Both methods write to one shared map. Keys are held weakly and values are weak references, so
 * entries are cleared by GC (and dropped with their keys) and the digest is then recomputed.
 */
public class Md5Utils {

    public static final Map<String, WeakReference<String>>
            cache = Collections.synchronizedMap(new WeakHashMap<String, WeakReference<String>>());

    /**
     * generate md5 of a file
     *
     * @param file file path
     */
    public static String fileMd5(String file) {
        // a file's entry holds for its length and modification time, so a changed file is read again
        File f = new File(file);
        String key = file + ":" + f.length() + ":" + f.lastModified();
        WeakReference<String> cacheMd5Ref = cache.get(key);
        String md5Str = null;
        if (cacheMd5Ref != null) {
            md5Str = cacheMd5Ref.get();
        }
        if (md5Str != null) {  //使用缓存
            return md5Str;
        }
        MessageDigest digest;
        FileInputStream in = null;
        // Reads in 1024-byte chunks, so memory use does not grow with file size.
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] bytes = digest.digest();
            StringBuffer md5 = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which
                // preserves a leading zero: 0x0a becomes "10a", then "0a". The result is 32
                // characters.
                md5.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            md5Str = md5.toString();
            cache.put(key, new WeakReference<String>(md5Str));//缓存
            return md5Str;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /***
     * 生成字符串的MD5，失败时返回"temp"
     */
    public static String stringMd5(String str) {
        String md5str = null;
        try {
            WeakReference<String> cacheMd5Ref = cache.get(str);
            if (cacheMd5Ref != null) {
                md5str = cacheMd5Ref.get();
            }
            if (md5str == null) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so for non-ASCII input the digest
                // depends on it.
                md5.update(str.getBytes());
                byte[] digest = md5.digest();
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
                }
                md5str = hexString.toString();
                cache.put(str, new WeakReference<String>(md5str));//缓存
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures, including a null str, yield "temp" instead of null.
            md5str = "temp";
        }
        return md5str;
    }
}
