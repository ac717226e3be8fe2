/*
 * Shows the user's saved addresses fetched from the server and lets them be managed or picked,
 * with the mode taken from the launching intent. initData picks the mode and calls loadAddresses,
 * whose callback refills the shared addresses list and builds a new AddressAdapter. Each
 * AddressHolder row then gets either the manage actions (set default, edit, delete) or a whole-row
 * pick. selectedAddress and selectedView hold the current default row and are updated by bindView,
 * the pick listener and the set-default callback. Create and edit go through
 * AddressEditorActivity, and onActivityResult either passes its result back or reloads the list.
 */
package com.hk515.patient.activity.user.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.Address;
import com.hk515.patient.entity.GetEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    private TextView countText;
    private Button addButton, bottomButton;
    private MyListView listView;
    private AddressAdapter adapter;

    private RelativeLayout listContainer, footerLayout, emptyLayout;
    private SwipyRefreshLayout refreshLayout;
    private View headerView;

    private List<Address> addresses;

    /**
     * Any value other than these two gets no row listeners in createView, and bindView never
     * activates a row for it.
     */
    private int addressType; // 列表模式:4386，选择模式:8755
    /**
     * Address whose row is currently activated as default. It is set only when a bound row's
     * address reports isDefault, so it stays null if none does; the pick listener then skips the
     * flag swap and the set-default callback returns early.
     */
    private Address selectedAddress;
    /**
     * Activated view paired with selectedAddress: the default-action layout in list mode, the
     * whole row in selection mode.
     */
    private View selectedView;

    @Override
    protected void initView() {
        setContentView(R.layout.fb);

        listContainer = (RelativeLayout) findViewById(R.id.a5g);
        addButton = (Button) findViewById(R.id.a5i);
        footerLayout = (RelativeLayout) findViewById(R.id.a5h);
        emptyLayout = (RelativeLayout) findViewById(R.id.a5k);
        bottomButton = (Button) findViewById(R.id.a5n);
        listView = (MyListView) findViewById(R.id.a5j);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);
        // Inflated with listView as parent only for layout params and not attached here;
        // loadAddresses adds it later, in list mode and only when the list is non-empty.
        headerView = this.getLayoutInflater().inflate(R.layout.g7, listView, false);//头部
        countText = (TextView) headerView.findViewById(R.id.a9o);

        // Both add buttons open the editor with no address, which starts it in create mode with
        // request code 100.
        AppUtil.setOnClickListenersArray(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(null);
            }
        }, new View[]{addButton, bottomButton});

        // Only pull-from-top is enabled, and onRefresh reloads only for TOP.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
    }

    @Override
    public void initData() {
        // Defaults to 8755, so a caller that passes no extra gets selection mode, and only that
        // mode replaces the title text.
        addressType = getIntent().getIntExtra("TYPE_ADDRESS_LIST_KEY", 8755);
        if (8755 == addressType) {
            ((TitleBar) findViewById(R.id.ck)).setTextTitle(getString(R.string.lz));
        }
        addresses = new ArrayList<>();
        loadAddresses(addresses);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从地址编辑页面返回resultCode是-1：选择模式直接回传结果，列表模式刷新列表
        if (Activity.RESULT_OK == resultCode) {
            // The request code is not checked, so results from create (100) and edit (101) are
            // handled the same way: in selection mode the editor's intent is passed straight
            // through as this screen's result.
            if (8755 == addressType) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else if (4386 == addressType) {
                loadAddresses(addresses);
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                loadAddresses(addresses);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the list in place and notifies the current adapter so old rows disappear before the
     * request returns. The same list object is refilled by the callback, because deleteAddress and
     * the adapter also hold it. A null list makes this a no-op.
     */
    private void loadAddresses(final List<Address> addresses) {
        if (null == addresses) {
            return;
        }

        addresses.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
                //解析数据成JAVA实体类
                GetEntity.getAddressEntity(data.optJSONArray("data"), addresses);

                // The empty layout is used only in list mode; in selection mode an empty result
                // still shows the list container, with the footer visible since 0 is below 20.
                if (4386 == addressType && 0 == addresses.size()) {
                    listContainer.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);

                    // The header count check keeps a reload from adding the header a second time.
                    if (4386 == addressType && 0 == listView.getHeaderViewsCount()) {
                        listView.addHeaderView(headerView);
                    }

                    if (8755 == addressType) {
                        listView.setDefaultDivider(false);
                    }

                    // 20 acts as the address limit: 19 addresses show the footer, 20 hide it.
                    // deleteAddress keeps the same rule when it removes one locally.
                    if (20 > addresses.size()) {
                        footerLayout.setVisibility(View.VISIBLE);
                    } else {
                        footerLayout.setVisibility(View.GONE);
                    }
                    // A fresh adapter is built on each load instead of reusing the previous one,
                    // so the rows are bound again and selectedAddress is set from the new data.
                    adapter = new AddressAdapter(addresses);
                    listView.setAdapter(adapter);
                    updateCount(addresses.size());
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(JSONObject response, String msg) {
                // A success without data, or an error, only stops the spinner; the list stays as
                // cleared at the start of the load.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String message) {
                refreshLayout.setRefreshing(false);
            }
        };

        // The list request sends no parameters; the callback above handles every outcome.
        RequestConfig config = new RequestConfig();
        config.setActivity(this)
                .setView(findViewById(R.id.a2c))
                .setParams(null)
                .setTag(mTag)
                .setCallback(callback);
        HttpManager.getInstance(this).queryAddressList(config);
    }

    /**
     * Turns the count into text, puts it into a string resource and highlights that same substring
     * in a color; for example, a count of 3 formats the resource with "3" and colors that "3".
     */
    private void updateCount(int count) {
        String value = count + "";
        CharSequence text = AppUtil.highlightText(this, getString(R.string.lv, value), value, R.color.c0);
        countText.setText(text);
    }

    private class AddressAdapter extends ListBaseAdapter<Address> {
        AddressAdapter(List<Address> data) {
            super(data);
        }

        @Override
        public ViewHolder<Address> getHolder() {
            return new AddressHolder();
        }
    }

    /**
     * Holds one row's views. createView inflates them and wires listeners for the mode, and
     * bindView fills the same fields from getData each time the row is bound.
     */
    private class AddressHolder extends ViewHolder<Address> {
        TextView nameText, phoneText, addressText;
        Button setDefaultButton;
        LinearLayout defaultLayout, deleteLayout, editLayout;
        RelativeLayout actionLayout;
        View itemView;

        @Override
        public void bindView() {
            Address address = getData();

            if (null == address) {
                return;
            }
            nameText.setText(address.getReceiverName());
            // The phone number is shown with its middle digits masked rather than in full.
            phoneText.setText(AppUtil.maskMiddleDigits(address.getPhoneNum()));
            // Commas are removed from the area and the detail address is appended with no
            // separator, so an area "A,B,C" with detail "D" shows as "ABCD".
            String area = address.getArea().replace(",", "");
            addressText.setText(area + address.getDetailAddress());
            // Each clickable view carries the address under R.id.t, so the listeners recover it
            // from the view without needing the row position.
            itemView.setTag(R.id.t, address);
            defaultLayout.setTag(R.id.t, address);
            editLayout.setTag(R.id.t, address);
            deleteLayout.setTag(R.id.t, address);

            View selectView = null;
            if (4386 == addressType) {
                selectView = defaultLayout;
            } else if (8755 == addressType) {
                selectView = itemView;
            }

            if (null == selectView) {
                return;
            }

            // Activation follows the server's isDefault flag. Binding a default row also records
            // it as the current selection, so if more than one row reports default, the last one
            // bound wins.
            if (address.isDefault()) {
                selectedAddress = address;
                selectView.setActivated(true);
                selectedView = selectView;
            } else {
                selectView.setActivated(false);
            }
        }

        @Override
        public View createView() {
            itemView = getLayoutInflater().inflate(R.layout.gc, listView, false);

            nameText = (TextView) itemView.findViewById(R.id.a_7);
            phoneText = (TextView) itemView.findViewById(R.id.a_8);
            addressText = (TextView) itemView.findViewById(R.id.a_9);
            defaultLayout = (LinearLayout) itemView.findViewById(R.id.a_a);
            setDefaultButton = (Button) defaultLayout.findViewById(R.id.a_b);
            editLayout = (LinearLayout) itemView.findViewById(R.id.a_d);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.a_c);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.a__);
            // List mode routes set-default, edit and delete to actionListener, which tells them
            // apart by view id.
            if (4386 == addressType) {
                AppUtil.setOnClickListenersArray(actionListener, new View[]{defaultLayout, editLayout, deleteLayout});
            } else if (8755 == addressType) {
                // Selection mode hides the action bar, adds a drawable on the right of the address
                // text and makes the whole row clickable instead.
                actionLayout.setVisibility(View.GONE);
                Drawable img = AddressListActivity.this.getResources().getDrawable(R.drawable.pf);
                addressText.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                addressText.setCompoundDrawablePadding(UiUtil.dpToPxWithContext((Context) AddressListActivity.this, UiUtil.getDimensionPixelSize(R.dimen.e)));
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(addressText.getLayoutParams());
                param.setMargins(
                        UiUtil.dpToPxWithContext((Context) AddressListActivity.this, UiUtil.getDimensionPixelSize(R.dimen.f)),
                        UiUtil.dpToPxWithContext((Context) AddressListActivity.this, UiUtil.getDimensionPixelSize(R.dimen.h)),
                        UiUtil.dpToPxWithContext((Context) AddressListActivity.this, UiUtil.getDimensionPixelSize(R.dimen.e)),
                        UiUtil.dpToPxWithContext((Context) AddressListActivity.this, UiUtil.getDimensionPixelSize(R.dimen.f))
                );
                itemView.setOnClickListener(selectListener);
            } else {
                LogUtils.error("不支持的 AddressHolder 类型：" + addressType);
            }
            return itemView;
        }
    }

    /**
     * Returns the tapped address under "EXTRA_KEY_RESULT" and closes the screen. The default flags
     * are swapped only in memory, with no server call, and only when a default row had already
     * been recorded.
     */
    private View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Address address = (Address) v.getTag(R.id.t);
            if (null == address) {
                return;
            }

            if (null != selectedAddress) {
                selectedAddress.setDefault(false);
                address.setDefault(true);
                selectedAddress = address;
            }
            if (null != selectedView) {
                selectedView.setActivated(false);
            }
            v.setActivated(true);
            selectedView = v;
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_RESULT", address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Setting a default is skipped when the tapped address is already default, so no request is
     * sent for it.
     */
    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Address address = (Address) v.getTag(R.id.t);
            if (null == address) {
                return;
            }
            switch (v.getId()) {
                case R.id.a_a:
                    if (!address.isDefault()) {
                        setDefaultAddress(address, v);
                    }
                    break;
                case R.id.a_d:
                    openEditor(address);
                    break;
                case R.id.a_c:
                    confirmDelete(address);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The delete request is sent only from the confirm callback; nothing is done here if the
     * dialog is not confirmed.
     */
    private void confirmDelete(final Address address) {
        DialogUtils.showConfirmDialog(
                this,
                getString(R.string.lo),
                getString(R.string.ag),
                getString(R.string.a_),
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        deleteAddress(address);
                    }
                },
                null
        );
    }

    /**
     * Deleting the default address reloads the whole list from the server instead of changing it
     * locally. Any other address is removed locally, because the tagged object is the same
     * instance held in addresses.
     */
    private void deleteAddress(final Address address) {
        Map<String, Object> params = new HashMap<>();
        params.put("addressId", address.getAddressId());
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {//成功
                ToastUtils.show(getString(R.string.lp));
                if (address.isDefault()) {
                    loadAddresses(addresses);
                } else {
                    //删除后数量低于上限，重新显示底部布局
                    if (20 == addresses.size()) {
                        footerLayout.setVisibility(View.VISIBLE);
                    }
                    addresses.remove(address);
                    updateCount(addresses.size());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(JSONObject response, String msg) {//失败
                // A reply without data is treated as a failure and shows the same message as a
                // network error.
                ToastUtils.show(getString(R.string.ln));
            }

            @Override
            public void onError(String message) {//出错
                ToastUtils.show(getString(R.string.ln));
            }
        };

        RequestConfig config = new RequestConfig();
        config.setActivity(this)
                .setErrorMessage("")
                .setParams(params)
                .setTag(mTag)
                .setCallback(callback);
        HttpManager.getInstance(this).deleteAddress(config);
    }

    /**
     * With no address the editor opens with request code 100 and no extras; otherwise the address
     * is passed as a Serializable under "EXTRA_KEY_ADDRESS" with code 101. Either result comes
     * back through onActivityResult.
     */
    private void openEditor(Address address) {
        if (null == address) {
            ActivityNavigator.startActivityForResult(this, AddressEditorActivity.class, null, 100);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_KEY_ADDRESS", address);
            ActivityNavigator.startActivityForResult(this, AddressEditorActivity.class, bundle, 101);
        }
    }

    /**
     * The local flags and row activation change only after the server confirms. If no default row
     * was recorded before, the callback returns without touching the UI even though the request
     * succeeded.
     */
    private void setDefaultAddress(final Address address, final View view) {
        Map<String, Object> params = new HashMap<>();
        params.put("addressId", address.getAddressId());
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
                if (null == selectedView || null == view || null == selectedAddress) {
                    return;
                }
                // The old default is cleared before the new one is set, so at most one in-memory
                // address keeps the default flag through this path.
                selectedAddress.setDefault(false);
                address.setDefault(true);
                selectedView.setActivated(false);
                view.setActivated(true);
                selectedView = view;
                selectedAddress = address;
            }

            @Override
            public void onSuccess(JSONObject response, String msg) {
            }

            @Override
            public void onError(String message) {
            }
        };
        RequestConfig config = new RequestConfig();
        config.setParams(params)
                .setCallback(callback)
                .setErrorMessage("")
                .setTag(mTag)
                .setActivity(this);
        HttpManager.getInstance(this).setDefaultAddress(config);
    }
}
