/*
 * Edits one saved delivery address. initialized() copies the address map from the launching intent
 * into fields, and onCreate fills the form from them. The location picker screen sends back the
 * area text and coordinates through EventBus. The complete menu item reads the form, checks it,
 * and sends editAddress with the user id and a_id; onComplete then shows a success dialog whose
 * button closes the screen. The fields name, phone, address, position, longitude and latitude are
 * shared between these steps, so whatever the last event or form read left in them is what gets
 * sent.
 */
package com.milatec.qcb.ui.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.frame.tool.Toolkit;
import com.milatec.qcb.entity.EventBean;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 编辑收货地址
 */
public class EditAddressAty extends BaseAty {

    private Member member;
    /**
     * Server id of the address being edited, taken from the "id" key of the intent map; it picks
     * the record that editAddress changes.
     */
    private String a_id;
    private String name, address, phone, longitude, latitude, position, is_default;

    // view注解
    @ViewInject(R.id.add_address_cetxt_name)
    private ClearEditText editName;
    @ViewInject(R.id.add_address_cetxt_address)
    private ClearEditText editAddres;
    @ViewInject(R.id.add_address_cetxt_phone)
    private ClearEditText editPhone;
    @ViewInject(R.id.add_address_cbox_default)
    private CheckBox cboxDefult;
    @ViewInject(R.id.add_address_tv_selete_address)
    private TextView tvAddress;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_add_address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("编辑地址");
        // Registered here and unregistered in onDestroy, so onEventMainThread receives picker
        // results only while this screen exists.
        EventBus.getDefault().register(this);

        // Relies on initialized() having run inside super.onCreate, since these fields and
        // is_default are read here. An is_default of "1" checks the box; any other value leaves it
        // unchecked.
        editName.setText(name);
        editPhone.setText(phone);
        tvAddress.setText(position);
        editAddres.setText(address);
        cboxDefult.setChecked(is_default.equals("1") ? true : false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBean bean) {
        // Only events posted under "address" are taken. The new area text and coordinates replace
        // the ones loaded from the intent, and they are what the save step sends.
        if (bean.getPostName().equals("address")) {
            position = bean.getMap().get("address");
            longitude = bean.getMap().get("longitude");
            latitude = bean.getMap().get("latitude");
            tvAddress.setText(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_address_complete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_address_complete:
                name = Commonly.getViewText(editName);
                phone = Commonly.getViewText(editPhone);
                address = Commonly.getViewText(editAddres);
                // Checks run in this order and stop at the first failure: name, phone, detail
                // address, picked area, then phone format. Each break skips the request and goes
                // on to the superclass call.
                if (StringUtils.isEmpty(name)) {
                    showToast("请先输入姓名");
                    break;
                }
                if (StringUtils.isEmpty(phone)) {
                    showToast("请先输入手机号");
                    break;
                }
                if (StringUtils.isEmpty(address)) {
                    showToast("请先输入地址");
                    break;
                }
                if (StringUtils.isEmpty(position)) {
                    showToast("请先选择地区");
                    break;
                }
                if (Toolkit.isMobile(phone)) {
                    // The checkbox becomes the default flag "1" or "0"; longitude and latitude are
                    // sent as strings built by concatenation.
                    if (cboxDefult.isChecked()) {
                        member.editAddress(application.getUserInfo().get("id"), a_id, name, phone, address, "1", "" + longitude, "" + latitude, position, this);
                    } else {
                        member.editAddress(application.getUserInfo().get("id"), a_id, name, phone, address, "0", "" + longitude, "" + latitude, position, this);
                    }
                } else {
                    showToast("手机号格式错误");
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initialized() {
        member = new Member();
        HashMap<String, String> map = (HashMap<String, String>) getIntent().getExtras().getSerializable("address");
        a_id = map.get("id");
        name = map.get("consignee");
        phone = map.get("mobile");
        longitude = map.get("longitude");
        latitude = map.get("latitude");
        address = map.get("address");
        is_default = map.get("is_default");
        position = map.get("position");
        is_default = map.get("is_default");
    }

    @Override
    protected void requestData() {

    }

    @OnClick({R.id.add_address_tv_selete_address})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_address_tv_selete_address:
                startActivity(LocationAddressAty.class, null);
                break;
        }
    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
        // Only the edit request's response opens the dialog; pressing its button calls finish(),
        // which returns to the previous screen.
        if (requestUrl.contains("editAddress")) {
            showDialog("提示", "地址修改成功!", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }

            });
        }
        super.onComplete(requestUrl, responseInfo);
    }
}
