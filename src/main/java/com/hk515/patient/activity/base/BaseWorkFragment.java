/*
 * Lets fragments change their UI by message id. sendEmptyUiMessage queues an id on a handler,
 * which later passes the message back to handleUiMessage, where subclasses switch on the id. The
 * handler holds the fragment only weakly, so queued messages do not keep it alive.
 */
package com.hk515.patient.activity.base;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Fragment页面基类
 */
public class BaseWorkFragment extends BaseFragment {
    /**
     * 持有Fragment弱引用的Handler，Fragment已被回收时不再分发消息
     */
    protected Handler handler = new WeakHandler(this);

    @Override
    public View createView(LayoutInflater inflater) {
        return null;
    }

    /**
     * 处理Ui更新的内容
     */
    protected void handleUiMessage(Message message) {
    }

    /**
     * 发送更新Ui的Message
     */
    protected void sendEmptyUiMessage(int messageId) {
        // Delivery is queued, so handleUiMessage runs after the current call returns, not inside
        // it.
        handler.sendEmptyMessage(messageId);
    }

    /**
     * Being static, the handler holds no implicit reference to the enclosing fragment.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<BaseFragment> fragmentRef;

        public WeakHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        public WeakReference<BaseFragment> getFragmentRef() {
            return fragmentRef;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            BaseFragment fragment = getFragmentRef() == null ? null : getFragmentRef().get();
            // The instanceof test is also false for null, so a message is dropped once the
            // fragment has been collected.
            if (!(fragment instanceof BaseWorkFragment)) {
                return;
            }
            ((BaseWorkFragment) fragment).handleUiMessage(msg);
        }
    }
}
