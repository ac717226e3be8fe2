/*
 * Keeps an XMPP chat connection open for the logged-in patient inside an Android service. Each
 * start queues a login task for the session user on a single-thread executor, so connect,
 * disconnect and reconnect tasks run one at a time in the order they were submitted. connectXmpp
 * builds a connection that requires TLS, adds message, packet and sending listeners, and logs in.
 * After a login succeeds, it starts ping-failure monitoring and a heartbeat thread. The connection
 * and the status flags are static, and the static reset and reconnect helpers share them with the
 * task classes.
 */
package com.hk515.patient.im;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.config.AppConfig;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.utils.SessionManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * IM服务类
 */
public class ImService extends Service {
    public static XMPPConnection connection;
    public static boolean isStarted = false;
    public static boolean isLoggedIn = false;
    public static boolean isConnecting = false;
    /**
     * A single worker thread, so a reconnect queued after resetConnection runs only after that
     * disconnect has finished.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no session user, no login task is queued, though the service still starts.
        UserInfo user = SessionManager.getInstance().getUserInfo();
        if (user != null) {
            executor.execute(new LoginTask(this,user));
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * 连接并登录XMPP服务器
     */
    final void connectXmpp(UserInfo user){
        if (user == null) {
            LogUtils.error("init xmpp error,user is Null");
        } else {
            LogUtils.info("init XMPP --> user_Id: " + user.getUserID());
            SmackAndroid.init(this);

            // Set before the connection is created, so its PingManager uses a 15-second interval.
            PingManager.setDefaultPingInterval(15);

            // Create the connection with the configuration
            connection = new XMPPTCPConnection(createConfiguration());
            // Replies are awaited for up to 30000 ms, that is 30 seconds.
            connection.setPacketReplyTimeout(30000L);

            //回执监听
            DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();
            try {
                connection.connect();
                LogUtils.debug("xmpp", "xmpp connect Success !");
            } catch (Exception e) {
                // A failed connect is only logged; the listeners are still added, and the
                // isConnected check below then skips the login.
                LogUtils.printException(e);
            }
            addMessageListenerIfConnected();

            //数据包及发送及监听
            connection.addPacketListener(new PacketListener(this), new PacketFilter(this));
            connection.addPacketSendingListener(new SendingListener(this), new SendingFilter(this));

            if (connection != null && connection.isConnected()) {
                try {
                    // Logs in with the chat id and IM token; the device UUID is passed as the XMPP
                    // resource, so the session is tied to this device.
                    connection.login(user.getPatientChatId(), user.getImToken(),
                            DeviceUtil.getDeviceUuid(BaseApplication.getInstance()));
                    LogUtils.debug("xmpp", "xmpp login Success");

                    // Recorded only after a successful login, and before ping monitoring and the
                    // heartbeat start.
                    LoginState.lastLoginTime = System.currentTimeMillis();
                    registerPingListener();
                    startHeartbeat();
                } catch (Exception e) {
                    LogUtils.printException(e);
                    LogUtils.debug("xmpp", "xmpp login Failed");
                }
            } else {
                LogUtils.debug("xmpp", "login failed,no xmpp Connection");
            }
        }
    }

    private void startHeartbeat() {
        Thread thread = new Thread(new HeartbeatTask(this));
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }



    /**
     * 监听心跳，探测服务器连接是否可用
     */
    private void registerPingListener() {
        PingManager.getInstanceFor(connection).registerPingFailedListener(new PingFailedListener(this));
    }


    /**
     * 构造连接配置
     */
    private static ConnectionConfiguration createConfiguration() {
        Resources res = BaseApplication.getInstance().getResources();
        // The inner-network flag chooses both the host and the service name; the port is 5222 in
        // either case.
        ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(AppConfig.isInnerNetwork ? res.getString(R.string.xmpp_host) : res.getString(R.string.xmpp_host_out), 5222,
                AppConfig.isInnerNetwork ? res.getString(R.string.xmpp_service_name) : res.getString(R.string.xmpp_service_name_out));
        connectionConfiguration.setDebuggerEnabled(false);//debug 消息
        // With required mode, the connection fails and does not carry on without TLS.
        connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        return connectionConfiguration;
    }




    private static void addMessageListenerIfConnected() {
        if (null != connection) {
            addMessageListener();//添加消息的监听器
        }
    }

    private static void addMessageListener() {
        // Only chat and groupchat messages reach ChatMessageListener; the OrFilter drops every
        // other message type.
        MessageTypeFilter msgTypeFilterChat = new MessageTypeFilter(Message.Type.chat);
        MessageTypeFilter msgTypeFilterGroupChat = new MessageTypeFilter(Message.Type.groupchat);
        OrFilter orFilter = new OrFilter(msgTypeFilterChat, msgTypeFilterGroupChat);
        connection.addPacketListener(new ChatMessageListener(), orFilter);
    }


    /**
     * 重置连接状态：标记未登录并断开，之后的重连任务重新连上
     */
    public static void resetConnection() {
        // Cleared at once, before the queued disconnect has actually run.
        isLoggedIn = false;
        executor.execute(new DisconnectTask(null));
    }

    /**
     * 提交重连任务
     */
    public static void reconnect() {
        executor.execute(new ReconnectTask());
    }


    @Override
    public void onDestroy() {
        LogUtils.debug("xmpp", "xmpp service on Destory");
        // The disconnect is queued, so it runs after any login task already waiting on the
        // executor.
        executor.execute(new DisconnectTask(this));
        super.onDestroy();
    }
}
