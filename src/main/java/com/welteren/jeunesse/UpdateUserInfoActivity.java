/*
 * Edits the user's email and phone number. The screen is prefilled from the email and phone intent
 * extras. A save tap validates both fields, checks connectivity, fills the shared parameters list
 * and starts a myRequest thread. That thread posts to Const.MODIFYUSER, maps the JSON reply to
 * Message.what and sends it to handler_submit on the main thread, which closes the loading dialog,
 * shows a toast and finishes on success. The typed values are also handed back to the calling
 * activity through setResult.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends Activity {
    private TextView tv_page_title;
    private EditText et_emial_address;
    private String data;
    private String id;
    private EditText et_tellphone;
    private Handler handler_submit;
    private RelativeLayout rl_collection;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_userinfo_layout);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        initHandler();
        initView();

    }

    public void initHandler() {
        // Runs on the main thread, where it was created. Code 0 shows success and finishes, and -1
        // shows a check-your-input message. Any other value gets a timeout or server message,
        // though myRequest here only ever sends 0 or -1.
        handler_submit = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    NetWork.closeLoading(UpdateUserInfoActivity.this);
                    ToastUtil.showToast(UpdateUserInfoActivity.this, "恭喜您修改信息成功");
                    UpdateUserInfoActivity.this.finish();
                } else if (msg.what == -1) {
                    NetWork.closeLoading(UpdateUserInfoActivity.this);
                    ToastUtil.showToast(UpdateUserInfoActivity.this, "修改失败！请检查你填写的信息是否正确");

                } else {
                    NetWork.closeLoading(UpdateUserInfoActivity.this);
                    ToastUtil.showToast(UpdateUserInfoActivity.this, "连接超时或服务器异常，请稍后再试！");
                }
            }
        };
    }

    public void initView() {
        this.tv_page_title = ((TextView) findViewById(R.id.tv_page_title));
        this.tv_page_title.setTextSize(24.0F);
        this.tv_page_title.setText("编辑信息");
        this.et_emial_address = ((EditText) findViewById(R.id.et_emial_address));
        // getStringExtra returns null when the extra is absent, and setText then leaves the field
        // empty.
        this.et_emial_address.setText(getIntent().getStringExtra("email"));
        this.et_tellphone = ((EditText) findViewById(R.id.et_tellphone));
        this.et_tellphone.setText(getIntent().getStringExtra("phone"));

        this.rl_collection = ((RelativeLayout) findViewById(R.id.rl_collection));
        this.rl_collection.setVisibility(View.GONE);
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.fl_reture:
                finish();
                break;
            case R.id.tv_save_userinfo:
                String email = this.et_emial_address.getText().toString();
                String phone = this.et_tellphone.getText().toString();

                // The result is set before validation, so any finish after a save tap, including
                // through the back control, returns RETURN_OK with the values typed at that
                // moment.
                Intent intent = new Intent();
                intent.putExtra("email", email);
                intent.putExtra("phone", phone);
                setResult(Const.RETURN_OK, intent);
                // The checks run in order and stop at the first failure: an empty field, then the
                // phone format, then the email format, then no network (getAPNType returning -1).
                if (("".equals(email)) || ("".equals(phone))) {
                    ToastUtil.showToast(this, "邮箱和手机号不能为空");
                } else if (!isCellphone(phone)) {
                    ToastUtil.showToast(this, "请输入正确的手机号码");
                } else if (!isEmail(email)) {
                    ToastUtil.showToast(this, "请输入正确的邮箱");
                } else if (NetWork.getAPNType(this) == -1) {
                    ToastUtil.showToast(this, "请检查你的网络设置！");
                } else {
                    NetWork.openLoading(this, "信息提交中。。。");
                    // Rebuilt on each submit; the worker thread reads this field, so it must be
                    // set before the thread starts.
                    this.parameters = new ArrayList<>();
                    this.parameters.add(new BasicNameValuePair("phone", phone));
                    this.parameters.add(new BasicNameValuePair("email", email));
                    this.parameters.add(new BasicNameValuePair("id", this.sp
                            .getString("userid", "")));
                    new Thread(new myRequest()).start();
                }
                break;
        }
    }

    public static boolean isEmail(String strEmail) {
        String strPattern = "^([-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*)?@[-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * matches() needs the whole string, so the input must be exactly 11 digits: a leading 1, a
     * second digit of 3, 4, 5, 7 or 8, then nine more. "13812345678" passes, "12812345678" fails
     * at the second digit, and a 12-digit string fails on length.
     */
    public static boolean isCellphone(String str) {
        Pattern pattern = Pattern.compile("[1][34578]\\d{9}");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    List<NameValuePair> parameters;

    class myRequest implements Runnable {
        myRequest() {
        }

        public void run() {
            HttpEntity entity = NetWork.getEntity(Const.MODIFYUSER, UpdateUserInfoActivity.this.parameters, NetWork.TYPE_POST);
            Message msg = UpdateUserInfoActivity.this.handler_submit.obtainMessage();
            try {
                String result = EntityUtils.toString(entity);
                JSONObject obj = new JSONObject(result);
                // Success needs code "0" and data 1; anything else, and any exception below,
                // becomes -1. The user therefore sees the same input-error toast for a rejected
                // reply and for a failed request.
                if (obj.has("code")) {
                    if ("0".equals(obj.getString("code"))) {
                        if (obj.getInt("data") == 1) {
                            msg.what = 0;
                        } else {
                            msg.what = -1;
                        }
                    } else {
                        msg.what = -1;
                    }
                } else {
                    msg.what = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = -1;
            }
            msg.sendToTarget();
        }
    }
}
