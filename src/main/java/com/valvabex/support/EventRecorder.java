/*
 * Records app events as timestamped text lines in one log file per day under external storage,
 * keeping at most five files in the log directory. A single static instance owns a writer whose
 * background HandlerThread does the actual appends, so callers only format a line and post it as a
 * message. init must run first: until it sets the log file, write drops every event. When a day's
 * file is first created, a header entry with device, app and network details is written into it,
 * and surplus older files are deleted by name order.
 */
package com.valvabex.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.base.common.network.util.IoUtils;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.valvabex.spileboard.R;
import com.valvabex.plugin.resource.PafFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 事件记录器
 * <p>
 * 记录重要事件，以便定位可能出现的问题。 保存在文件中，文件名为日期，
 * 记录最新的最多5个文件。
 * </p>
 */
public class EventRecorder {
    /**
     * Created when the class loads, so the writer thread starts on first use of the class, even
     * before init.
     */
    private static EventRecorder INSTANCE = new EventRecorder();

    private final LogWriter writer;

    /**
     * Each constant carries the label written into the log line; CLICK_START writes a separator
     * line instead of a name.
     */
    public enum EventType {
        INIT_PLUGIN_BOARD("initPluginBoard"),
        CLICK_START("---------------------分割线---------------------"),
        START_PLUGIN("startPlugin"),
        PLUGIN_START_PLUGIN("pluginStartPlugin"),
        CHECK_PLUGIN_BASE("checkBasePlugin"),
        CHECK_PLUGIN_BUSINESS("checkBusinessPlugin"),
        INSTALL_PLUGIN("installPlugin"),
        UPDATE_PLUGIN("updatePlugin"),
        REMOVE_OLD_PLUGIN("removeOldPlugin"),
        CHECK_MERCHANT_PERMISSION("checkMerchantPermission"),
        ACTIVITY_STARTED("activityStarted"),
        LOAD_URL("loadUrl"),
        HTML_ERROR("htmlError"),
        PAGE_LOAD_FINISH("pageLoadFinish"),
        CURRENT_URL("currentUrl"),
        CHECK_FILE_ERROR("checkFile"),
        CHECK_STORAGE("checkStorage");

        private String label;
        EventType(String label) {
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
    }

    class LogWriter {
        private File logFile;
        private Charset charset = Charset.forName("UTF-8");
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        /**
         * A single thread handles every append, so lines reach the file in the order write posted
         * them.
         */
        private final HandlerThread handlerThread = new HandlerThread("DataCollectHandler");
        private final Handler handler;

        LogWriter() {
            handlerThread.start();
            // Runs on the background thread and reads logFile when the message is handled, so a
            // line is appended to whichever file is current at that moment.
            handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    String text = (String) msg.obj;
                    try {
                        if (!logFile.exists()) {
                            Files.createParentDirs(logFile);
                        }
                        Files.asByteSink(logFile, FileWriteMode.APPEND).write(text.getBytes(charset));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

        synchronized void initLogFile(Context context) {
            // Names are eight digits with the year first, so sorting names as strings sorts files
            // by date, which trimOldLogs relies on.
            String fileName = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());

            File pluginBoardDir = new File(PafFileManager.getExternalStorageRoot(), "SpileBoard");
            String appName = context.getString(context.getApplicationInfo().labelRes);
            File appLogDir = new File(pluginBoardDir, appName);
            File logDir = new File(appLogDir, "Log");
            // A failed mkdirs is only logged; setup continues regardless.
            if (!logDir.exists()) {
                boolean directoryCreated = logDir.mkdirs();
                Log.d("LocalEventRecorder", "create log directory " + logDir.getAbsolutePath() + " " + directoryCreated);
            }
            // The file is fixed at init time, so a process running past midnight keeps writing to
            // the day it was initialised.
            logFile = createLogFile(context, logDir, fileName);
            trimOldLogs(logDir);
        }


        private File createLogFile(Context context, File logDir, String fileName) {
            File logFile = new File(logDir, fileName);
            // An existing file for today is reused as is, so a second init on the same day writes
            // no second header.
            if (!logFile.exists()) {
                boolean newFileCreated = false;
                try {
                    newFileCreated = logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("LocalEventRecorder", "create log file " + logFile.getAbsolutePath() + " " + newFileCreated);

                Map initInfo = new HashMap<>();
                initInfo.put("brand", Build.BRAND);
                initInfo.put("model", Build.MODEL);
                initInfo.put("androidVersion", Build.VERSION.RELEASE);
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    initInfo.put("appVersion", packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException exception) {
                    exception.printStackTrace();
                }
                initInfo.put("sdkVersion", context.getString(R.string.paf_build_sdkverson));
                initInfo.put("networkInfo", IoUtils.getNetworkInfo(context));
                // The field must be set before write, because write ignores events while logFile
                // is null. write takes the same lock that initLogFile already holds, which Java
                // locks allow.
                LogWriter.this.logFile = logFile;
                write(new Date(), EventType.INIT_PLUGIN_BOARD, initInfo);
            }
            return logFile;
        }

        /**
         * Counts every entry in the directory. With seven names, sorting and removing from the
         * front deletes the two oldest and leaves five, including today's file.
         */
        private void trimOldLogs(File logDir) {
            String[] oldLogs = logDir.list();
            if (oldLogs != null && oldLogs.length > 5) {
                Arrays.sort(oldLogs);
                List<String> logList = new ArrayList<>();
                Collections.addAll(logList, oldLogs);
                while (logList.size() > 5) {
                    String log = logList.remove(0);
                    File file = new File(logDir, log);
                    boolean logFileDeleted = file.delete();
                    Log.d("LocalEventRecorder", "delete log file " + file.getAbsolutePath() + " " + logFileDeleted);
                }
            }
        }

        public synchronized void write(Date date, EventType type, Map map) {
            if (logFile != null) {
                // Produces "[HH:mm:ss] label{key=value, ...}" plus a newline. map must be
                // non-null. The lock also guards the shared SimpleDateFormat, which is not
                // thread-safe.
                String text = "[" + timeFormat.format(date) + "] " + type.getLabel() + map.toString() + "\n";
                Message message = Message.obtain();
                message.obj = text;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 初始化本地事件记录器
     */
    public static void init(Context context) {
        INSTANCE.writer.initLogFile(context);
    }

    /**
     * 记录重要事件
     */
    public static void record(EventType type, Map map) {
        // The time is taken at call time, so queueing delay on the writer thread doesn't shift it.
        Date date = new Date();
        INSTANCE.writer.write(date, type, map);
    }

    /**
     * Each instance gets its own writer and thread, but the static methods only ever use INSTANCE.
     */
    public EventRecorder() {
        writer = new LogWriter();
    }
}
