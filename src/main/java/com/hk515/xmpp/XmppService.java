/*
 * Keeps an XMPP session for the logged-in user inside an Android service. Each start command reads
 * the user's ID and IM token, then queues a LoginTask on a single-thread executor. connect sets up
 * the shared connection, attaches the chat listener, logs in, and adds the connection listener
 * only if login succeeds. Destruction queues a ShutdownTask on the same executor, so it runs after
 * any earlier queued task, and then unregisters the network receiver.
 */
package com.hk515.xmpp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.hk515.util.StringUtils;
import com.hk515.util.UserManager;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.entity.UserInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ChatManager;

public class XmppService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	XmppConnectionManager connection;
	long userId;
	String password = "";
	/**
	 * A single worker thread keeps the login and shutdown tasks in the order they were submitted
	 * and off the main thread.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();

	boolean loggedIn = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		UserManager userManager = UserManager.getInstance(this);

		if (userManager.isLoggedIn()) {
			UserInfo user = userManager.getUserInfo();
			if (user != null) {

				userId = user.getUserID();
				// The session is the main version's (LoginManager): it keeps no login password
				// (getPasswordDecrypt is unset), and its XMPP password is the IM token.
				password = LoginManager.getInstance().getUserInfo().getImToken();

				executor.execute(new LoginTask(this));

			}
		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	final void connect(long username, String passwrod) {
		connection = XmppConnectionManager.getInstance(this);
		connection.init();
		registerChatListener();
		// Login is tried only if init left the connection open; otherwise loggedIn stays false and
		// no connection listener is added.
		if (connection.getConnection().isConnected()) {
			try {
				connection.getConnection().login("" + username, passwrod,
						StringUtils.getResourceName(this));
				loggedIn = true;
			} catch (Exception e) {
				e.printStackTrace();
				// On a failed login this return skips the connection listener, but the chat
				// listener added above stays attached.
				return;
			}
			registerConnectionListener();
		}
	}

	private void registerChatListener() {
		ChatManager.getInstanceFor(connection.getConnection())
				.addChatListener(
						ChatMessageListener.create(
								UserManager.getInstance(this).getUserInfo(),
								this));
	}

	private void registerConnectionListener() {
		connection.getConnection().addConnectionListener(
				new XmppConnectionListener(this));
	}

	final void registerNetworkReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentFilter);
	}

	private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

	@Override
	public void onDestroy() {
		executor.execute(new ShutdownTask(this));

		try {
			// unregisterReceiver throws if the receiver was never registered, for example when
			// registerNetworkReceiver was never called, so the exception is caught and the service
			// still finishes destruction.
			unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

}
