/*
 * Shows the user's saved addresses in a pull-to-refresh list whose behaviour depends on the intent
 * extra "TYPE_ADDRESS_LIST_KEY", which defaults to 8755. initView wires the views and the refresh
 * listener, and initData reads the type and calls loadAddresses. loadAddresses clears the shared
 * addresses list, queries the server, and on success refills the list and binds it through a new
 * AddressAdapter whose AddressHolder rows render each Address. In type 4386 each row has default,
 * edit and delete actions that call the server; in type 8755 tapping a row returns that Address as
 * the activity result. The fields selectedView and defaultAddress are shared between row binding
 * and the click handlers to track the activated row.
 */
package com.hk515.patient.mine.address_manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.http.RequestManager;
import com.hk515.patient.http.RequestParams;
import com.hk515.patient.http.ResponseCallback;
import com.hk515.patient.entity.Address;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.ConfirmDialog;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.CommonUtils;
import com.hk515.patient.utils.DimenUtils;
import com.hk515.patient.utils.ActivityNavigator;
import com.hk515.patient.utils.LogUtil;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
  /**
   * The bottom layout is shown when the loaded list has fewer than 20 entries and hidden at 20 or
   * more, so 19 addresses show it and 20 hide it.
   */
  private static final int LIST_SIZE = 20;
  /**
   * Read once in initData. Any value other than 4386 or 8755 leaves rows without click handlers.
   */
  private int addressListType;
  /**
   * A single instance created in initData and reused: loadAddresses clears and refills it, and
   * each adapter wraps it, so deleteAddress can remove from it and then notify the adapter.
   */
  private List<Address> addresses;
  private AddressAdapter adapter;
  private MyListView addressListView;
  private RelativeLayout listContainer;
  private RelativeLayout emptyLayout;
  private Button addButton;
  private Button emptyAddButton;
  private View headerView;
  private TextView countText;
  private RelativeLayout bottomLayout;
  private SwipyRefreshLayout refreshLayout;
  /**
   * The view currently showing the activated state; set during binding for the default row and
   * moved by the click handlers.
   */
  private View selectedView;
  /**
   * The Address flagged as default; assigned in refreshView whenever a bound row's address is
   * default.
   */
  private Address defaultAddress;
  /**
   * Attached only in 4386 mode, to each row's default, edit and delete layouts. The Address comes
   * back from the tag set in refreshView, so a view without that tag does nothing.
   */
  private View.OnClickListener itemActionListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      final Address address = (Address) view.getTag(R.id.t);
      if (address != null) {
        switch (view.getId()) {
          case R.id.a8k:
            openAddressEditor(address);
            break;
          case R.id.a8j:
            confirmDelete(address);
            break;
          case R.id.a8h:
            // Tapping the default action of an address that is already default sends no request.
            if (!address.isDefault()) {
              setDefaultAddress(address, view);
            }
            break;
          default:
            break;

        }
      }
    }
  };
  /**
   * Attached only to whole rows in 8755 mode. It activates the tapped row, moves the default flag
   * locally when a default is known, then returns the address under "EXTRA_KEY_RESULT" with
   * RESULT_OK and closes. No server request is made here.
   */
  private View.OnClickListener itemSelectListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Address address = (Address) view.getTag(R.id.t);
      if (address != null) {
        if (defaultAddress != null) {
          defaultAddress.setDefault(false);
          address.setDefault(true);
          defaultAddress = address;
        }
        if (selectedView != null) {
          selectedView.setActivated(false);
        }
        view.setActivated(true);
        selectedView = view;
        Intent data = new Intent();
        data.putExtra("EXTRA_KEY_RESULT", address);
        setResult(Activity.RESULT_OK, data);
        finish();
      }
    }
  };

  @Override
  protected void initView() {
    setContentView(R.layout.fd);

    listContainer = (RelativeLayout) findViewById(R.id.a5j);
    addButton = (Button) findViewById(R.id.a5l);
    bottomLayout = (RelativeLayout) findViewById(R.id.a5k);
    emptyLayout = (RelativeLayout) findViewById(R.id.a5n);
    emptyAddButton = (Button) findViewById(R.id.a5q);
    addressListView = (MyListView) findViewById(R.id.a5m);
    refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);

    // Inflated with the list as parent but not attached, so it gets the list's layout params.
    // loadAddresses adds it later, and only in 4386 mode.
    headerView = getLayoutInflater().inflate(R.layout.fw, addressListView, false);
    countText = (TextView) headerView.findViewById(R.id.a82);

    // Both add buttons open the editor with no address, which starts it with request code 100.
    CommonUtils.setOnClickListeners(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openAddressEditor(null);
      }
    }, new View[]{addButton, emptyAddButton});

    //设置刷新动作监听器
    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    refreshLayout.setOnRefreshListener(this);
    //开始刷新
    refreshLayout.c();
  }

  @Override
  public void initData() {
    // A missing extra falls back to 8755, and only that mode replaces the title text.
    addressListType = getIntent().getIntExtra("TYPE_ADDRESS_LIST_KEY", 8755);
    if (8755 == addressListType) {
      TitleBar titleBar = (TitleBar) findViewById(R.id.ck);
      titleBar.setTextTitle(getString(R.string.mb));
    }
    addresses = new ArrayList<>();
    //加载地址
    loadAddresses(addresses);
  }

  /**
   * Any RESULT_OK from the editor counts, whichever of request codes 100 or 101 started it. In
   * 8755 mode the editor's data is passed straight back to this screen's caller and the screen
   * closes; in 4386 mode the list is reloaded. Other result codes are ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (Activity.RESULT_OK == resultCode) {
      if (8755 == addressListType) {
        setResult(Activity.RESULT_OK, data);
        finish();
      } else if (4386 == addressListType) {
        loadAddresses(addresses);
      }
    }
  }

  ////////////////////////////////////////////////下拉/////////////////////////////////////////////////////////////

  @Override
  public void onRefresh(SwipyRefreshLayoutDirection direction) {
    // Only TOP reloads, which matches the direction set in initView.
    switch (direction) {
      case TOP:
        loadAddresses(addresses);
        break;
      default:
        break;
    }
  }

  /**
   * 查询地址列表
   *
   * @param list 待操作的列表
   */
  private void loadAddresses(final List<Address> list) {
    // A null list does nothing. The list is cleared and the current adapter notified first, so old
    // rows disappear while the request runs; the same list is then filled on success.
    if (list != null) {
      list.clear();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }

      //回调监听器
      ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject headerJson, JSONObject bodyJson, String url) {
          // Parses the body's "data" array and appends the entries to the cleared list.
          GetEntity.getAddressEntity(bodyJson.optJSONArray("data"), list);
          //若地址列表为空，并且当前为地址管理列表，则显示空页面
          if (4386 == addressListType && list.size() == 0) {
            listContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
          } else {
            //不为空，则显示列表
            emptyLayout.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            //如果列表头部没有被添加过则添加
            if (4386 == addressListType && addressListView.getHeaderViewsCount() == 0) {
              addressListView.addHeaderView(headerView);
            }

            //如果为地址选择列表，进行特别设置
            if (8755 == addressListType) {
              //去除分割线
              addressListView.setDefaultDivider(false);
            }

            // For example, 5 loaded addresses make the bottom layout visible, and 25 hide it.
            if (list.size() < LIST_SIZE) {
              //显示底部布局
              bottomLayout.setVisibility(View.VISIBLE);
            } else {
              //隐藏底部布局
              bottomLayout.setVisibility(View.GONE);
            }
            //加载
            adapter = new AddressAdapter(list);
            // A new adapter is set on each load. As rows bind, refreshView reassigns selectedView
            // and defaultAddress.
            addressListView.setAdapter(adapter);

            //填充地址个数
            updateCountText(list.size());

            //取消刷新
            refreshLayout.setRefreshing(false);
          }
        }

        @Override
        public void onFailure(JSONObject headerJson, String url) {
          // The list was already cleared before the request, so after a failure it stays empty
          // while the toast shows.
          refreshLayout.setRefreshing(false);
          ToastUtils.show("加载失败");
        }

        @Override
        public void onError(String url) {
          refreshLayout.setRefreshing(false);
          ToastUtils.show("加载失败");
        }
      };

      //异步请求
      RequestParams requestParams = new RequestParams();
      // The query sends no params and uses the view a2c as its loading indicator.
      requestParams.setContext(this)
              .setLoadingView(findViewById(R.id.a2c))
              .setParams((Map<String, Object>) null)
              .setCallback(callback);
      RequestManager.getInstance(this).queryAddressList(requestParams);
    }
  }

  /**
   * 更新地址个数
   *
   * @param size 个数
   */
  private void updateCountText(int size) {
    // The count becomes a string that is formatted into string m8, and that same substring is
    // highlighted in the result. For example, size 3 inserts "3" and highlights it.
    final String text = size + "";
    CharSequence charSequence = CommonUtils.highlightText(this, getString(R.string.m8, text), text, R.color.c0);
    countText.setText(charSequence);
  }

  /**
   * 确认删除
   *
   * @param address 待删除的地址
   */
  private void confirmDelete(final Address address) {
    // Only confirming deletes; the second callback is null, so cancelling does nothing.
    ConfirmDialog.show(this,
                    getString(R.string.m1),
                    getString(R.string.ag),
                    getString(R.string.a_),
                    new ConfirmDialog.ConfirmCallback() {
                      @Override
                      public void onConfirm() {
                        //删除地址
                        deleteAddress(address);
                      }
                    }, null);
  }

  /**
   * 删除地址
   *
   * @param address 待删除的地址
   */
  private void deleteAddress(final Address address) {
    Map<String, Object> dataParams = new HashMap<>();
    // The server is told which address to delete only by its addressId.
    dataParams.put("addressId", address.getAddressId());
    ResponseCallback callback = new ResponseCallback() {
      @Override
      public void onSuccess(JSONObject headerJson, JSONObject bodyJson, String url) {
        //成功回调
        ToastUtils.show(getString(R.string.m2));
        //如果删除的为默认地址，刷新地址列表
        if (address.isDefault()) {
          // Deleting the default address reloads the whole list from the server instead of editing
          // it locally.
          loadAddresses(addresses);
        } else {
          //删除适配器中的数据
          if (addresses.size() == LIST_SIZE) {
            //显示底部布局
            bottomLayout.setVisibility(View.VISIBLE);
          }
          addresses.remove(address);
          //更新地址个数
          updateCountText(addresses.size());
          // Repaints rows from the shared list the adapter wraps.
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onFailure(JSONObject headerJson, String code) {
        // Failure and error leave the list unchanged and only show a toast.
        ToastUtils.show(getString(R.string.m0));
      }

      @Override
      public void onError(String url) {
        ToastUtils.show(getString(R.string.m0));
      }
    };

    //异步请求
    RequestParams requestParams = new RequestParams();
    requestParams.setContext(this)
            .setLoadingText("删除中")
            .setParams(dataParams)
            .setCallback(callback);
    RequestManager.getInstance(this).deleteAddress(requestParams);
  }

  /**
   * 打开地址编辑页面
   */
  private void openAddressEditor(Address address) {
    //需要启动结果
    if (address == null) {
      // Request code 100 is used for a new address, and 101 carries the address under
      // "EXTRA_KEY_ADDRESS" for editing. onActivityResult treats both the same.
      ActivityNavigator.startActivityForResult(this, AddressEditorActivity.class, null, 100);
    } else {
      Bundle bundle = new Bundle();
      bundle.putSerializable("EXTRA_KEY_ADDRESS", address);
      ActivityNavigator.startActivityForResult(this, AddressEditorActivity.class, bundle, 101);
    }
  }

  /**
   * 设置默认地址
   */
  private void setDefaultAddress(final Address address, final View view) {
    // Local state changes only after server success.
    Map<String, Object> dataParams = new HashMap<>();
    dataParams.put("addressId", address.getAddressId());
    ResponseCallback callback = new ResponseCallback() {
      @Override
      public void onSuccess(JSONObject headerJson, JSONObject bodyJson, String url) {
        //成功回调
        //设置默认，并更改视图
        if (selectedView != null && view != null && defaultAddress != null) {
          defaultAddress.setDefault(false);
          address.setDefault(true);
          selectedView.setActivated(false);
          view.setActivated(true);
          selectedView = view;
          defaultAddress = address;
        }
      }

      // Failure and error callbacks leave the UI untouched and show nothing.
      @Override
      public void onFailure(JSONObject headerJson, String code) {

      }

      @Override
      public void onError(String url) {

      }
    };

    //异步请求
    RequestParams requestParams = new RequestParams();
    requestParams.setParams(dataParams)
            .setCallback(callback)
            .setLoadingText("设置中")
            .setContext(this);
    RequestManager.getInstance(this).setDefaultAddress(requestParams);
  }

  /////////////////////////////////////////////////适配器//////////////////////////////////////////////////////////////////////

  private class AddressAdapter extends ListBaseAdapter<Address> {

    /**
     * Wraps the shared list passed in by loadAddresses; rows are built by AddressHolder.
     */
    AddressAdapter(List<Address> list) {
      super(list);
    }

    @Override
    public BaseHolder<Address> getHolder() {
      // A new holder for each row view the base adapter asks for.
      return new AddressHolder();
    }
  }

  /**
   * 地址视图持有者
   */
  private class AddressHolder extends BaseHolder<Address> {
    /**
     * Views looked up once in createView and filled by refreshView for each bound Address.
     */
    TextView nameText;
    TextView phoneText;
    TextView addressText;
    LinearLayout defaultLayout;
    LinearLayout editLayout;
    LinearLayout deleteLayout;
    RelativeLayout checkLayout;
    Button defaultButton;
    View itemView;

    @Override
    public void refreshView() {
      Address address;
      // Rows with no data keep their previous contents and tags.
      if ((address = (Address) getData()) != null) {
        nameText.setText(address.getReceiverName());
        phoneText.setText(CommonUtils.formatPhone(address.getPhoneNum()));
        String area = address.getArea();//省市区可添加空格属性为","
        // Commas in the area are dropped before the detail is appended. For example, area "A,B,C"
        // with detail "D" shows "ABCD".
        final String addressTextValue = area.replace(",", "") + address.getDetailAddress();
        addressText.setText(addressTextValue);
        //为视图标签设置实体类，点击事件时拿出使用
        itemView.setTag(R.id.t, address);
        defaultLayout.setTag(R.id.t, address);
        editLayout.setTag(R.id.t, address);
        deleteLayout.setTag(R.id.t, address);

        //设置激活状态用于显示选中
        View activationView = null;
        // The activated view is the default layout in 4386 mode and the whole row in 8755 mode.
        // Other types activate nothing.
        if (4386 == addressListType) {
          activationView = defaultLayout;
        } else if (8755 == addressListType) {
          activationView = itemView;
        }
        if (activationView != null) {
          if (address.isDefault()) {
            // Binding the default row records it as both defaultAddress and selectedView, so later
            // clicks know which view to deactivate.
            defaultAddress = address;
            activationView.setActivated(true);
            selectedView = activationView;
          } else {
            activationView.setActivated(false);
          }
        }
      }
    }

    @Override
    public View createView() {
      // Runs once for each created row, so listeners and per-mode layout changes are applied once
      // per row view, not on every rebind.
      itemView = getLayoutInflater().inflate(R.layout.g0, addressListView, false);

      nameText = (TextView) itemView.findViewById(R.id.a8d);
      phoneText = (TextView) itemView.findViewById(R.id.a8e);
      addressText = (TextView) itemView.findViewById(R.id.a8f);
      defaultLayout = (LinearLayout) itemView.findViewById(R.id.a8h);
      defaultButton = (Button) defaultLayout.findViewById(R.id.a8i);
      editLayout = (LinearLayout) itemView.findViewById(R.id.a8k);
      deleteLayout = (LinearLayout) itemView.findViewById(R.id.a8j);
      checkLayout = (RelativeLayout) itemView.findViewById(R.id.a8g);

      //如果为地址管理列表，进行特别设置
      if (4386 == addressListType) {
        // Only management mode wires the default, edit and delete layouts to itemActionListener.
        CommonUtils.setOnClickListeners(itemActionListener, new View[]{defaultLayout, editLayout, deleteLayout});
      }
      //如果为地址选择列表，进行特别设置
      else if (8755 == addressListType) {
        //隐藏复选列表
        checkLayout.setVisibility(View.GONE);

        //设置编辑视图停靠于右边
        Drawable edit = getResources().getDrawable(R.drawable.pq);
        // A drawable is placed on the right end of the address text, spaced by a dimension
        // converted from dp to pixels.
        addressText.setCompoundDrawablesWithIntrinsicBounds(null, null, edit, null);
        addressText.setCompoundDrawablePadding(DimenUtils.dpToPx(AddressListActivity.this, DimenUtils.getDimen(R.dimen.e)));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(addressText.getLayoutParams());
        layoutParams.setMargins(DimenUtils.dpToPx(AddressListActivity.this, DimenUtils.getDimen(R.dimen.f)),
                                DimenUtils.dpToPx(AddressListActivity.this, DimenUtils.getDimen(R.dimen.h)),
                                DimenUtils.dpToPx(AddressListActivity.this, DimenUtils.getDimen(R.dimen.e)),
                                DimenUtils.dpToPx(AddressListActivity.this, DimenUtils.getDimen(R.dimen.f)));

        // In 8755 mode a tap anywhere on the row selects the address and returns it.
        itemView.setOnClickListener(itemSelectListener);
      } else {
        // Other types are only logged, and the row is returned with no click handling.
        LogUtil.d("不支持的 AddressHolder 类型：" + addressListType);
      }

      return itemView;
    }

  }


}
