/*
 * Routes every uncaught exception in the process through one handler that logs it, queues the
 * stack trace with DataReportManager.reportCrash and then ends the process. init must run first:
 * it stores the context and the previous default handler, then installs this object as the
 * default. In debug mode, handleException also gathers version and Build fields into deviceInfo
 * and passes them to saveCrashInfo. saveCrashInfo joins those fields with the stack trace chain,
 * and writeCrashFile writes the text to external storage on a background thread.
 */
package com.hk515.patient.common.baseModule.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    //CrashHandler实例
    private static CrashHandler instance = new CrashHandler();
    //程序的Context对象
    private Context context;
    //用来存储设备信息
    private Map<String, String> deviceInfo = new HashMap<>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        // The instance is created eagerly when the class loads, so every caller shares one
        // handler, but it does nothing until init installs it.
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // The context is kept for collectDeviceInfo. The previous handler is read before this
        // object replaces it, so it can still be reached as a fallback.
        this.context = context;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AppLogger.logError("CRASH !", ex);
        // handleException returns false only for a null throwable, so the previous handler runs
        // only in that case. Every non-null crash takes the sleep-and-kill branch.
        if (!handleException(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The crash report is only queued on DataReportManager's executor, and the debug
                // file is written on its own thread. Waiting about three seconds gives that
                // asynchronous work a chance to run before the process ends.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                AppLogger.logError("error : ", e);
            }
            // Kills the current process by its pid, then exits the JVM with status 1.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        //收集堆栈
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        // The full trace is printed into an in-memory string, so the same text can go to the log
        // and to the crash report.
        ex.printStackTrace(printWriter);
        AppLogger.e(stringWriter.toString());


        // This call returns at once; the upload itself happens later, on the report manager's
        // executor.
        DataReportManager.getInstance().reportCrash(stringWriter.toString());

        try {
            printWriter.close();
            stringWriter.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Device details and the crash file are produced only when the debug switch is on. Release
        // builds still get the log entry and the queued report.
        if (ValidationMessages.debug) {
            //收集设备参数信息
            collectDeviceInfo(context);
            //保存日志文件
            saveCrashInfo(ex);
        }
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        //获取应用程序的PackageManager
        PackageManager pm = ctx.getPackageManager();
        //获取PackageInfo
        PackageInfo pi;
        try {
            // If the package name cannot be resolved, the exception is logged and the version keys
            // are not added. Collection then continues with the Build fields.
            pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                //版本名
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                //版本号
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logError("an error occured when collect package info", e);
        }
        //反射机制
        Field[] declaredFields = Build.class.getDeclaredFields();
        for (Field field : declaredFields) {
            try {
                field.setAccessible(true);
                // get(null) reads each static Build field. A field whose value is null throws on
                // toString, and the exception is caught for that field alone, so the remaining
                // fields are still collected.
                deviceInfo.put(field.getName(), field.get(null).toString());
                AppLogger.logWithTag(CrashHandler.class.getSimpleName(), field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                AppLogger.logError("an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex 异常信息
     * @return 成功返回空字符串，出错返回null
     */
    private String saveCrashInfo(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // deviceInfo is a HashMap, so the key=value lines come out in no fixed order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // After the top-level trace, each nested cause is printed again in turn, walking getCause
        // until it returns null.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && ValidationMessages.debug) {
                writeCrashFile(sb.toString());
            }
            // Returns the empty string whether the write was handed to the background thread or
            // skipped. It returns null only if checking the storage state throws. Errors inside
            // the writing thread are never seen here.
            return "";
        } catch (Exception e) {
            AppLogger.logError("an error occured while writing file...", e);
        }
        return null;
    }

    private void writeCrashFile(final String crashContent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File("/sdcard//_hk515Patient//crash/");
                    String crashPath = "/sdcard//_hk515Patient//crash/lastCrash.txt";
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // FileOutputStream opens without append mode, so each crash overwrites
                    // lastCrash.txt and only the latest crash is kept.
                    FileOutputStream fos = new FileOutputStream(crashPath);
                    fos.write(crashContent.getBytes());
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
