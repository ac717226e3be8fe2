/*
 * Provides a device identifier backed by a random UUID. The UUID is stored in a file in the app's
 * private directory and, when external storage is mounted, in a second copy there, so either copy
 * can restore the other. Lookup order is an explicitly set cache value, then the in-memory value,
 * then the files.
 */
package com.jallelia.sdk.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

/**
 * 获取设备的UDID
 */
public final class PAUDIDUtil {

    /** 缓存uuid,以最大限度避免 read file **/
    private static String uuid_cache = null;

    /**
     * In-memory result of getUtdid. It stays "" after a failed read, so the next uuid call tries
     * the files again.
     */
    private static String uuid = "";

    /**
     * A non-empty uuid_cache always wins over the stored ID.
     */
    public static String uuid(Context context) {
        if (!TextUtils.isEmpty(uuid_cache)) {
            return uuid_cache;
        } else {
            if (TextUtils.isEmpty(uuid)) {
                uuid = getUtdid(context);
            }
            return uuid;
        }
    }

    /**
     * 使用私有目录和外存储两份本地文件的方式来实现。
     */
    private static String getUtdid(Context context) {
    	String deviceId = "";
        try {  
            File private_file = new File(context.getFilesDir(), PAConstants.DEVICE_ID_FILE); 
            File public_file = null;
            boolean has_sd_card = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            if(has_sd_card){
            	public_file = new File(Environment.getExternalStorageDirectory(), PAConstants.DEVICE_ID_FILE);
            }
            
            // The private copy takes precedence. If both files exist with different contents, the
            // private one is returned and the external one is left unchanged.
            if (private_file.exists()){
            	// 如果sd卡也可以用,则保存到sd卡中
            	deviceId = getDeviceID(private_file);
            	
            	if(public_file != null && !public_file.exists()){
            		saveDeviceID(public_file, deviceId);
            	}
            } else if (public_file != null && public_file.exists()){
            	deviceId = getDeviceID(public_file);
            	saveDeviceID(private_file, deviceId);
            } else {  
                // Neither file exists, so a fresh random UUID is written to both. saveDeviceID
                // skips a null public_file when no external storage is mounted.
                deviceId = UUID.randomUUID().toString();
                saveDeviceID(private_file, deviceId);
                saveDeviceID(public_file, deviceId);
            }  
  
        } catch (IOException e) {  
            // If a write fails, the ID assigned before it is still returned, but later writes in
            // the same branch are skipped. A read failure leaves deviceId as "".
            e.printStackTrace();  
        }  
        return deviceId;  
    }  
    
    /**
     * 保存一份到file中
     */
    private static void saveDeviceID(File file, String id) throws IOException {
        // A null file means there is no external storage and is skipped. createNewFile runs first,
        // then FileWriter replaces any earlier content.
        if(null != file) {
            if (!file.exists()){
            	file.createNewFile();
            }
            
            // Round-trips the ID through UTF-8 bytes before writing; FileWriter itself encodes
            // with the default charset.
            String uninustalltime = EncodingUtils.getString(id.getBytes(), "UTF-8");
            FileWriter fw = new FileWriter(file);  
            fw.write(uninustalltime);  
            fw.close();  
        }  
    }
    
    private static String getDeviceID(File file) throws FileNotFoundException {  
        String deviceId = null;  
        // Returns null for a missing file, though callers here pass only files already checked to
        // exist.
        if (file == null || !file.exists()) {  
            return null;  
        }  
  
        InputStream is = new FileInputStream(file);  
  
        deviceId = readContent(is);  
        return deviceId;  
    }

    /**
     * Joins lines without separators, so a trailing newline in the file does not become part of
     * the ID. Returns null only for a null stream; on a read error it returns whatever was read
     * before the error.
     */
    public static String readContent(InputStream is){  
        StringBuilder result = new StringBuilder();
        if(is == null){
        	return null;
        }
        
        try{  
            InputStreamReader isReader = new InputStreamReader(is, "UTF-8");
            BufferedReader bReader = new BufferedReader(isReader);  
            String line = "";  
            while ((line = bReader.readLine()) != null){  
                result = result.append(line);
            }  
            bReader.close();
            isReader.close();
        }catch (IOException e)  
        {  
            String message = e.getMessage();  
            System.out.println("Read file  failed! Error message:"+message);  
        }  
        
        if(null != is) {
            try {  
                is.close();  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
  
        return result.toString();  
    }

    /**
     * Passing null or "" restores the file-based lookup in uuid.
     */
    public static void setCacheUUID(String cached) {
        uuid_cache = cached;
    }
}
