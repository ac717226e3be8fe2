/*
 * Keeps a growing static log string and writes it whole to facelivedetection/Log/info.txt on
 * external storage. An optional substring filter limits which messages are added. FileOutputStream
 * is opened without append, so the file holds only the text of the latest write.
 */
package com.dravelin.facelivedetection.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SysLogService {
	
	static String TAG = "SysLogService";
	
	static String allContent = "";
	
	/**
	 * Grows with each accepted message and is never trimmed here, so each write is larger than the
	 * one before.
	 */
	private static String allInfo;
	private static String filter = null; //根据这个值来过滤错误
	
    
    public static void insertSysLog(String message) {
    	saveCrashInfo2File(message);
    }
    
	/**
     * 保存错误信息到文件中
     * @param message 要写入的信息
     */
    private static synchronized void saveCrashInfo2File(String message) {
    	try {
	        DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");      
	        long timestamp = System.currentTimeMillis();
	        String time = format.format(new Date());
	    	// If external storage is not mounted, the message is dropped with no log.
	    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//是否有SD卡  
	            String strPath = Environment.getExternalStorageDirectory().getPath() + "/facelivedetection";
	            String filePath = strPath + "/Log/";
	            File file = new File(filePath);
				if (!file.exists()) {
					file.mkdirs();
				}
	            // Opening the stream truncates info.txt, so a direct insertSysLog call replaces
	            // all earlier content.
	            FileOutputStream fos = new FileOutputStream(filePath + "info.txt");  
	            fos.write(message.getBytes());         
	            fos.close();
	        }
    	} catch (Exception e) {
    		// The failure goes to logcat, since writing it to the same file would fail again.
    		Log.e(TAG, SysLogService.class.getName()+"_"+"saveCrashInfo2File()"+": "+getExceptionInfo(e));
    	}
    }
    
    /*** 
     * 获取异常信息 
     * @param ex    异常 
     * @return      返回异常字符串 
     */ 
   public static String getExceptionInfo(Exception ex) { 
     StringWriter sw = new StringWriter();
     PrintWriter  pw = new PrintWriter(sw);
     ex.printStackTrace(pw);
     Throwable causeThrowable = ex.getCause();
     // Follows getCause until it returns null, printing each cause into the same writer.
     while(causeThrowable != null) {
    	 causeThrowable.printStackTrace(pw);
    	 causeThrowable = causeThrowable.getCause();
     }
     
     pw.close();
     return sw.toString();
   } 
   
  /**
   * Each accepted message gets the "   ****" suffix and a newline, then the whole log is written
   * out. With filter "face", "no face found" is kept and "timeout" is dropped.
   */
  public static void insertAllInfo(String info){
	  if(filter == null){
		  allInfo += info + "   "+"****  \n";
		  insertSysLog(allInfo);
	  }else{
		  if(info.contains(filter)){
			  allInfo += info + "   "+"****  \n";
			  insertSysLog(allInfo);
		  }
	  }
  }

/**
 * Passing null makes insertAllInfo accept every message again.
 */
public static void setFilter(String filter) {
	SysLogService.filter = filter;
}

public static String getFilter() {
	return filter;
}
}
