package com.valvabex.pluginboard.vehicle;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes test log lines to a file on external storage, driven by Handler messages. Message code 98
 * opens a new file under an autotest directory and keeps its writer in the shared instance. Code
 * 99 appends the message object's text as one line, so a 98 must arrive first.
 */
class TestLogWriter implements Handler.Callback {
    /**
     * Created eagerly, so getInstance always returns this one object.
     */
    private static TestLogWriter instance = new TestLogWriter();

    private FileWriter writer;

    private TestLogWriter() {
    }

    public static TestLogWriter getInstance() {
        return instance;
    }

    public void log(String s) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 98: {
            try {
                SimpleDateFormat Formatter1 = new SimpleDateFormat(
                        "yyyyMMdd_HHmmss");
                // The name is the current time to the second plus .txt. Two opens within the same
                // second therefore reuse one name, and FileWriter then truncates that file.
                String filename = Formatter1.format(new Date()) + ".txt";
                File file = new File(Environment.getExternalStorageDirectory(),
                        "autotest/" + filename);
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                writer = new FileWriter(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
            break;
        case 99: {
            Log.d("TestLogger", "handleMessage " + msg);
            // Lines sent before a successful 98 are dropped. msg.obj must be non-null, and each
            // line is flushed at once rather than left in the buffer.
            if (writer != null) {
                try {
                    writer.write(msg.obj.toString());
                    writer.write('\n');
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
            break;
        default:
            break;
        }
        // Every message, known or not, is reported as handled.
        return true;
    }

    public void close() {
    }
}
