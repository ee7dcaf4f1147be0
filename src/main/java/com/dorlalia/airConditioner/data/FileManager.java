package com.dorlalia.airConditioner.data;

import android.util.Log;

import com.dorlalia.airConditioner.modbus.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以 key 为文件名，把可序列化对象存入应用私有目录（设备列表、历史列表）。
 */
public class FileManager {

    /**
     * 读出 key 下保存的对象
     *
     * @param key 文件名
     * @return 保存的对象，未保存过时为 null
     * @throws IOException 读取或反序列化失败
     */
    public static Object readObjectFromFile(String key) throws IOException {
        File file = new File(MyApplication.context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    /**
     * 把对象写入 key 对应的文件，覆盖原有内容
     *
     * @param key    文件名
     * @param object 可序列化对象
     */
    public static void writeObjectToFile(String key, Object object) {
        File file = new File(MyApplication.context.getFilesDir(), key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e("FileManager", "write " + key + " failed", e);
        }
    }
}
