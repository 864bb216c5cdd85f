/*
 * Lets a signed-in user change their password. A save tap goes through doClick to checkInfo, which
 * validates the three fields, opens a loading dialog, fills the shared params list and starts a
 * myRequest thread. That thread posts the form to Const.MODIFY, turns the JSON reply into a status
 * code in Message.what and sends it to handler_submit. The handler runs on the main thread, closes
 * the dialog, shows a toast and finishes the activity only on success. The handler must exist
 * before any request starts, and params must be filled before the thread reads it.
 */
package com.welteren.jeunesse;

import android.app.Activity;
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

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdatePasswordActivity extends Activity {
    private TextView tv_page_title;
    private EditText et_new_password;
    private EditText et_new_pwdagin;
    private EditText et_old_password;
    private String id;
    private Handler handler_submit;
    private RelativeLayout rl_collection;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_password_layout);
        // Assigned before initView because initView reads the stored userid from it; checkInfo
        // reads the userid again when it builds the request.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        initHandler();
        initView();

    }

    public void initHandler() {
        // Created on the main thread in onCreate, so handleMessage runs there and may touch
        // dialogs and toasts. The codes are: 0 is success and finishes; 1 means the old password
        // was wrong; -1 is a rejected or malformed reply; any other value, in practice -2 from a
        // failed request, gets a timeout or server message. Every branch closes the loading dialog
        // opened by checkInfo.
        handler_submit = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    NetWork.closeLoading(UpdatePasswordActivity.this);
                    ToastUtil.showToast(UpdatePasswordActivity.this, "修改成功！");
                    UpdatePasswordActivity.this.finish();
                } else if (msg.what == 1) {
                    NetWork.closeLoading(UpdatePasswordActivity.this);
                    ToastUtil.showToast(UpdatePasswordActivity.this, "修改失败！您输入的旧密码不正确");

                } else if (msg.what == -1) {
                    NetWork.closeLoading(UpdatePasswordActivity.this);
                    ToastUtil.showToast(UpdatePasswordActivity.this, "修改失败！请检查你填写的信息是否正确");

                } else {
                    NetWork.closeLoading(UpdatePasswordActivity.this);
                    ToastUtil.showToast(UpdatePasswordActivity.this, "连接超时或服务器异常，请稍后再试！");
                }
            }
        };
    }

    public void initView() {
        this.tv_page_title = ((TextView) findViewById(R.id.tv_page_title));
        this.tv_page_title.setTextSize(24.0F);
        this.tv_page_title.setText("修改密码");
        this.et_old_password = ((EditText) findViewById(R.id.et_old_password));
        this.et_new_password = ((EditText) findViewById(R.id.et_new_password));
        this.et_new_pwdagin = ((EditText) findViewById(R.id.et_new_pwdagin));
        this.rl_collection = ((RelativeLayout) findViewById(R.id.rl_collection));
        this.rl_collection.setVisibility(View.GONE);
        this.id = this.sp.getString("userid", "");


    }

    /**
     * Click handler shared by the back control and the save control; any other view id is ignored.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.fl_reture:
                finish();
                break;
            case R.id.tv_save_userinfo:
                checkInfo();

                break;

        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast: empty old password, then
     * either new field empty, then the two new entries differing (for example "abc1" against
     * "abc2"). A request starts only when all of them pass.
     */
    private void checkInfo() {
        String old = this.et_old_password.getText().toString();
        String newpwd = this.et_new_password.getText().toString();
        String aginpwd = this.et_new_pwdagin.getText().toString();
        if ("".equals(old)) {
            ToastUtil.showToast(this, "请输入您的旧密码");
        } else if (("".equals(newpwd)) || ("".equals(aginpwd))) {
            ToastUtil.showToast(this, "新旧密码不能为空");
        } else if (!newpwd.equals(aginpwd)) {
            ToastUtil.showToast(this, "两次输入的密码不一致");
        } else {
            NetWork.openLoading(this, "信息提交中。。。");
            // A fresh list is built for each submit; myRequest reads this field from its worker
            // thread, so it must be assigned before start().
            this.params = new ArrayList<>();
            this.params.add(new BasicNameValuePair("password", old));
            this.params.add(new BasicNameValuePair("newPassword", newpwd));
            this.params.add(new BasicNameValuePair("id", this.sp.getString("userid", "")));

            new Thread(new myRequest()).start();
        }
    }

    List<NameValuePair> params;

    class myRequest implements Runnable {
        myRequest() {
        }

        public void run() {
            Message msg = UpdatePasswordActivity.this.handler_submit.obtainMessage();
            HttpEntity entity = NetWork.getEntity(Const.MODIFY, UpdatePasswordActivity.this.params, NetWork.TYPE_POST);
            try {
                String result = EntityUtils.toString(entity);
                JSONObject obj = new JSONObject(result);
                // Only code "0" with data 1 counts as success, and data 2 means a wrong old
                // password. A missing code, any other code or any other data value becomes -1. For
                // example, {"code":"0","data":2} yields what = 1.
                if (obj.has("code")) {
                    if ("0".equals(obj.getString("code"))) {
                        int data = obj.getInt("data");
                        if (data == 1) {
                            msg.what = 0;
                        } else if (data == 2) {
                            msg.what = 1;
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
                msg.what = -2;
            }
            msg.sendToTarget();
        }
    }
}
