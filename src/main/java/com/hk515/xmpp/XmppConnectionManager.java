package com.hk515.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.hk515.patient.R;
import com.hk515.patient.config.AppConfig;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * The process's one XMPP connection (the same server and settings as the middle version's
 * ImService). XmppService logs it in; screens take chats with doctors from it.
 */
public class XmppConnectionManager {

    private static XmppConnectionManager instance;

    private final Context context;
    private XMPPConnection connection;

    private XmppConnectionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads cannot make two managers. Only the application context is kept,
     * so an activity passed here is not held.
     */
    public static synchronized XmppConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmppConnectionManager(context);
        }
        return instance;
    }

    /** A new connection, connected when the server can be reached (not logged in). */
    public synchronized void init() {
        // A live old connection is closed first, so a second init does not leave it open.
        if (connection != null && connection.isConnected()) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SmackAndroid.init(context);
        connection = new XMPPTCPConnection(createConfiguration());
        try {
            connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The current connection; before the first init an unconnected one. */
    public synchronized XMPPConnection getConnection() {
        // Made on demand but not connected here, so getChat works before init.
        if (connection == null) {
            connection = new XMPPTCPConnection(createConfiguration());
        }
        return connection;
    }

    /** Connects and logs in again: XmppService's login task runs once more. */
    public void reconnect() {
        // startService on a running service gives it another start; it does not make a second
        // service.
        context.startService(new Intent(context, XmppService.class));
    }

    /** The chat with a doctor, addressed by the doctor's user id on this server. */
    public Chat getChat(long doctorId) {
        XMPPConnection c = getConnection();
        // The address is the doctor id at the connection's service name; doctor 1234 gives "1234@"
        // plus the service name.
        return ChatManager.getInstanceFor(c).createChat(doctorId + "@" + c.getServiceName(), null);
    }

    public Chat createChat(long doctorId) {
        return getChat(doctorId);
    }

    private ConnectionConfiguration createConfiguration() {
        Resources res = context.getResources();
        ConnectionConfiguration config = new ConnectionConfiguration(
                AppConfig.isInnerNetwork ? res.getString(R.string.xmpp_host) : res.getString(R.string.xmpp_host_out), 5222,
                AppConfig.isInnerNetwork ? res.getString(R.string.xmpp_service_name) : res.getString(R.string.xmpp_service_name_out));
        // TLS required: the connection fails rather than falling back to plain text.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        return config;
    }
}
