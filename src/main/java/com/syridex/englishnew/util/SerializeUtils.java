/*
 * Saves and loads one object with Java serialization at a file path. Both methods print and
 * swallow any exception, and loadObject signals failure by returning null.
 */
package com.syridex.englishnew.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {
    public static void saveObject(Object obj, String filePath) {
        try {
            // Serializing into memory first means a non-serializable object fails before the file
            // is opened, leaving any existing file untouched.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
            baos.close();
            byte[] bytes = baos.toByteArray();
            File file = new File(filePath);
            FileOutputStream fos = new FileOutputStream(file);
            // FileOutputStream truncates, so the file's old contents are replaced by the new
            // bytes.
            fos.write(bytes);
            fos.flush();
            fos.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static Object loadObject(String filePath) {
        Object obj = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            obj = ois.readObject();
            fis.close();
            ois.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
