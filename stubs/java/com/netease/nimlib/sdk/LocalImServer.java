// Stand-in (no such class in the NetEase NIM SDK, which is not on Maven Central): the in-process
// replacement of the NIM cloud behind NIMClient.getService. It keeps the logged-in account, stores
// every sent and received message as that account's history, tells observers (on the main thread)
// of sent messages' status and of received ones, and answers history queries. A message arrives
// only when a test itself calls receive(); one that arrives while logged out waits for the next
// login, which delivers it on the main looper after it returns. NIMClient.init starts it afresh
// for the process (logged out, no observers); stored history and waiting messages stay, as on
// the real cloud.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalImServer implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve {

    public static final int CODE_SUCCESS = 200;
    /** Empty account or token. */
    public static final int CODE_BAD_LOGIN = 302;
    /** Sending while logged out. */
    public static final int CODE_NOT_LOGGED_IN = 1000;

    private static final LocalImServer INSTANCE = new LocalImServer();

    private String account;
    private MsgAttachmentParser parser;
    private final List<IMMessage> history = new ArrayList<IMMessage>();
    private final Map<String, String> owners = new HashMap<String, String>();
    private final List<IMMessage> offline = new ArrayList<IMMessage>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<Observer<List<IMMessage>>>();
    private final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<Observer<IMMessage>>();
    private final List<Observer<StatusCode>> onlineObservers = new CopyOnWriteArrayList<Observer<StatusCode>>();

    public static LocalImServer get() {
        return INSTANCE;
    }

    public synchronized String getAccount() {
        return account;
    }

    /** A new process: logged out, no observers or parser. */
    synchronized void reset() {
        account = null;
        parser = null;
        receiveObservers.clear();
        statusObservers.clear();
        onlineObservers.clear();
    }

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
            notifyOnline(StatusCode.PWD_ERROR);
            return new Result<LoginInfo>(null, CODE_BAD_LOGIN);
        }
        final List<IMMessage> waiting;
        synchronized (this) {
            account = info.getAccount();
            waiting = new ArrayList<IMMessage>(offline);
            offline.clear();
            for (IMMessage message : waiting) {
                store(message);
            }
        }
        notifyOnline(StatusCode.LOGINED);
        if (!waiting.isEmpty()) {
            // after the call returns: the app registers its observers after NIMClient.init's login
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyReceived(waiting);
                }
            });
        }
        return new Result<LoginInfo>(info, CODE_SUCCESS);
    }

    @Override
    public void logout() {
        synchronized (this) {
            account = null;
        }
        notifyOnline(StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            onlineObservers.add(observer);
        } else {
            onlineObservers.remove(observer);
        }
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        int code;
        synchronized (this) {
            if (account == null) {
                message.setStatus(MsgStatusEnum.fail);
                code = CODE_NOT_LOGGED_IN;
            } else {
                message.setFromAccount(account);
                message.setDirect(MsgDirectionEnum.Out);
                message.setStatus(MsgStatusEnum.success);
                if (!owners.containsKey(message.getUuid())) {
                    store(message);
                }
                code = CODE_SUCCESS;
            }
        }
        notifyStatus(message);
        return new Result<Void>(null, code);
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    /**
     * The logged-in account's messages of the anchor's session, older (QUERY_OLD; anchor time 0
     * means now) or newer (QUERY_NEW) than the anchor, at most limit of those nearest to it.
     */
    @Override
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                             int limit, boolean asc) {
        boolean old = direction != QueryDirectionEnum.QUERY_NEW;
        long time = old && anchor.getTime() == 0 ? Long.MAX_VALUE : anchor.getTime();
        List<IMMessage> found = new ArrayList<IMMessage>();
        for (IMMessage m : history) {
            if (account != null && account.equals(owners.get(m.getUuid()))
                    && !m.getUuid().equals(anchor.getUuid())
                    && m.getSessionType() == anchor.getSessionType()
                    && m.getSessionId() != null && m.getSessionId().equals(anchor.getSessionId())
                    && (old ? m.getTime() <= time : m.getTime() >= time)) {
                found.add(m);
            }
        }
        Collections.sort(found, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                return a.getTime() < b.getTime() ? -1 : (a.getTime() == b.getTime() ? 0 : 1);
            }
        });
        if (limit > 0 && found.size() > limit) {
            found = new ArrayList<IMMessage>(old ? found.subList(found.size() - limit, found.size()) : found.subList(0, limit));
        }
        if (!asc) {
            Collections.reverse(found);
        }
        return new Result<List<IMMessage>>(found, CODE_SUCCESS);
    }

    @Override
    public synchronized void deleteChattingHistory(IMMessage message) {
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).getUuid().equals(message.getUuid())) {
                owners.remove(history.remove(i).getUuid());
            }
        }
    }

    /** The logged-in account's stored messages whose uuid is among uuids, in stored order. */
    @Override
    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<IMMessage>();
        for (IMMessage m : history) {
            if (uuids != null && uuids.contains(m.getUuid()) && account != null && account.equals(owners.get(m.getUuid()))) {
                found.add(m);
            }
        }
        return found;
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        if (register) {
            receiveObservers.add(observer);
        } else {
            receiveObservers.remove(observer);
        }
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        if (register) {
            statusObservers.add(observer);
        } else {
            statusObservers.remove(observer);
        }
    }

    /**
     * For tests only: a P2P message from fromAccount arrives. The registered attachment parser
     * turns a custom payload into an attachment; anything it does not parse arrives as text.
     */
    public IMMessage receive(String fromAccount, String content) {
        MsgAttachmentParser p;
        synchronized (this) {
            p = parser;
        }
        MsgAttachment attachment = p != null && content != null ? p.parse(content) : null;
        IMMessage message = attachment != null
                ? new IMMessage(fromAccount, SessionTypeEnum.P2P, MsgTypeEnum.custom, null, attachment, System.currentTimeMillis())
                : new IMMessage(fromAccount, SessionTypeEnum.P2P, MsgTypeEnum.text, content, null, System.currentTimeMillis());
        message.setFromAccount(fromAccount);
        message.setDirect(MsgDirectionEnum.In);
        message.setStatus(MsgStatusEnum.unread);
        synchronized (this) {
            if (account == null) {
                offline.add(message);
                return message;
            }
            store(message);
        }
        notifyReceived(Collections.singletonList(message));
        return message;
    }

    private void store(IMMessage message) {
        history.add(message);
        owners.put(message.getUuid(), account);
    }

    private void notifyReceived(final List<IMMessage> messages) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<IMMessage>> observer : receiveObservers) {
                    observer.onEvent(messages);
                }
            }
        });
    }

    private void notifyOnline(final StatusCode code) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (Observer<StatusCode> observer : onlineObservers) {
                    observer.onEvent(code);
                }
            }
        });
    }

    private void notifyStatus(final IMMessage message) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (Observer<IMMessage> observer : statusObservers) {
                    observer.onEvent(message);
                }
            }
        });
    }

    private static void onMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** An answer known at once: the callback runs as soon as it is set. */
    private static class Result<T> implements AbortableFuture<T> {
        private final T value;
        private final int code;

        Result(T value, int code) {
            this.value = value;
            this.code = code;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            if (code == CODE_SUCCESS) {
                callback.onSuccess(value);
            } else {
                callback.onFailed(code);
            }
        }

        @Override
        public boolean abort() {
            return false;
        }
    }
}
