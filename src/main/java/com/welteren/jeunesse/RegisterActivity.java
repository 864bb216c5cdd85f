/*
 * Runs a registration form. A checkbox gates the submit button, and CheckData validates the fields
 * in a fixed order, stopping at the first failure with a toast. A valid form is posted by
 * myRequest on a background thread, which turns the JSON reply into a result code inside a
 * Message. handler_zhuce, created in onCreate, receives that Message, closes the loading
 * indicator, and shows a success dialog or an error toast. The parameters field carries the form
 * values from CheckData to the thread.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class RegisterActivity extends Activity {

	private EditText et_name,et_password,et_password_agin,et_tel_num,et_email;
	
	private RelativeLayout rl_info;
	
	/**返回图标**/
	private ImageView iv_return;
	/**分类标题**/
	private TextView tv_title;
	
	private FrameLayout fl_reture;
	private RelativeLayout rl_collection;
	
	private CheckBox ck_agree;
	
	private TextView tv_zhuce_submit;
	
	/**
	 * Rebuilt on each valid submit before the thread starts, so the thread reads the values of
	 * that submit.
	 */
	List<NameValuePair> parameters;
	
	private Handler handler_zhuce;
	
	private int height;
	
	LinearLayout ll_bottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_layout);
		
		
		/** 获取屏幕高度**/
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);
	    height = metric.heightPixels;
		
	    
		// Creating the handler here in onCreate binds it to this thread's looper, and it must
		// exist before any submit starts myRequest.
		initHandler();
		initView();
	}
	
	
	
	/**handler接收消息**/
	public void initHandler(){
    	 handler_zhuce = new Handler() {  
             @Override  
             public void handleMessage(Message msg) {  
                 // Result codes from myRequest: 0 is success, -1 is rejected by the server, -2 is
                 // an unreadable reply or a request error. Both dialog buttons finish the
                 // activity.
                 if(msg.what == 0){  
                	 NetWork.closeLoading(RegisterActivity.this);
                	 new AlertDialog.Builder(RegisterActivity.this).setMessage("恭喜您 ，注册成功！请登录")
							.setPositiveButton("马上登录", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).create().show();
             }  
                 if(msg.what == -1){  
                	 NetWork.closeLoading(RegisterActivity.this);
                	 ToastUtil.showToast(RegisterActivity.this, "非常抱歉，注册失败，请重试！");
             }
                 if(msg.what == -2){  
                	 NetWork.closeLoading(RegisterActivity.this);
                	 ToastUtil.showToast(RegisterActivity.this, "非常抱歉，注册失败，服务器异常！");
                 }
            }  
         };
    }
	
	
	public void initView(){
		
		rl_info = (RelativeLayout)findViewById(R.id.rl_info);
		ll_bottom = (LinearLayout)findViewById(R.id.ll_bottom);
		
		tv_title = (TextView)findViewById(R.id.tv_page_title);
		
		fl_reture = (FrameLayout)findViewById(R.id.fl_reture);
		rl_collection = (RelativeLayout)findViewById(R.id.rl_collection);
		rl_collection.setVisibility(View.GONE);
		
		tv_title.setText("注册");
		
		ck_agree = (CheckBox)findViewById(R.id.ck_agree);
		tv_zhuce_submit = (TextView)findViewById(R.id.tv_zhuce_submit);
		
		//设置CK为未选中状态
		ck_agree.setChecked(false);
		//CK未选中时，按钮不可点击
		tv_zhuce_submit.setClickable(false);
		tv_zhuce_submit.setBackgroundResource(R.drawable.zhuce_bg_org);

		
		et_name = (EditText)findViewById(R.id.et_name);
		et_password = (EditText)findViewById(R.id.et_password);
		et_password_agin = (EditText)findViewById(R.id.et_password_agin);
		et_tel_num = (EditText)findViewById(R.id.et_tel_num);
		et_email = (EditText)findViewById(R.id.et_email);
		
	}
	
	
	public void doClick(View v){
		switch (v.getId()) {
		
		case R.id.fl_reture:
			finish();
			break;
		
		case R.id.ck_agree:
			// The click has already toggled the checkbox, so isChecked gives the new state.
			// Checked enables the submit button and swaps its background.
			if (!ck_agree.isChecked()) {
				tv_zhuce_submit.setClickable(false);
				tv_zhuce_submit.setBackgroundResource(R.drawable.zhuce_bg_org);
			}else {
				tv_zhuce_submit.setClickable(true);
				tv_zhuce_submit.setBackgroundResource(R.drawable.denglu_selector);
			}
			break;
			
		case R.id.tv_agree:
			Intent intent = new Intent(RegisterActivity.this,AgreeProtocolActivity.class);
			overridePendingTransition(R.anim.danchu, 0);
			startActivity(intent);
			overridePendingTransition(R.anim.open_setting, 0);
			
			break;
			
		case R.id.tv_zhuce_submit:
			
			CheckData();
			break;

		default:
			break;
			
		}
	}
	
	
	public void CheckData(){
		
		String name = et_name.getText().toString();
		String pwd = et_password.getText().toString();
		String pwd_agin = et_password_agin.getText().toString();
		String phone = et_tel_num.getText().toString();
		String email = et_email.getText().toString();
		
		// Checks run in order, and only the first failing one shows a toast. The request is sent
		// only when all checks pass and a network is available.
		if ("".equals(name)) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		}
		else if(!isUserName(name)){
			Toast.makeText(this, "请输入合法的用户名", Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(pwd)||"".equals(pwd_agin)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (!pwd.equals(pwd_agin)) {
			Toast.makeText(this, "两次密码输入不同，请重新输入", Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(phone)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}
		else if(!isCellphone(phone)){
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}
		else if("".equals(email)){
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();;
		}
		
		else if (!isEmail(email)) {
			Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
		} else if(NetWork.getAPNType(this) == -1){
			Toast.makeText(this, "请检查你的网络设置！", Toast.LENGTH_SHORT).show();
		} else {
			NetWork.openLoading(RegisterActivity.this, "正在注册中。。。");
	    	
	    	parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("account",name));
			parameters.add(new BasicNameValuePair("password", pwd));
			parameters.add(new BasicNameValuePair("phone", phone));
			parameters.add(new BasicNameValuePair("email",email));
			new Thread(new myRequest()).start();
		}
	}
	
	class myRequest implements Runnable{
		@Override
		public void run() {
			// Runs off the UI thread; the outcome goes back to the UI only through the Message.
			HttpEntity entity = NetWork.getEntity(Const.ZHUCE, parameters, NetWork.TYPE_POST);
			Message msg = handler_zhuce.obtainMessage();
			try {
				String result = EntityUtils.toString(entity);
				JSONObject obj = new JSONObject(result);
				// Example: code "0" with data 0 gives 0; code "0" with data 1, or any other code,
				// gives -1; a reply without code gives -2. A JSON error, including a missing data
				// field, is caught and also gives -2.
				if(obj.has("code")){
					
					if ("0".equals(obj.getString("code"))) {
						
						int data = obj.getInt("data");
						if (data == 0) {
							msg.what = 0;
						}else {
							msg.what = -1;
						}
					}else {
						msg.what = -1;
					}
				}else {
					msg.what = -2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = -2;
			}
			// Every path through the try block reaches this send, and each code it can set is
			// handled by handler_zhuce.
			msg.sendToTarget();
		}
	}
	
	
	
	public static boolean isEmail(String strEmail) {
		String strPattern = "^([-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*)?@[-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";

		Pattern p = Pattern.compile(strPattern);

		Matcher m = p.matcher(strEmail);

		return m.matches();

	}
	
	public static boolean isUserName(String str){
		// One or more ASCII letters or digits and nothing else. An empty string fails, though
		// CheckData tests for empty first.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");   
				Matcher matcher = pattern.matcher(str); 
				return matcher.matches();
	}
	
	public static boolean isCellphone(String str) {
	    // 5 to 11 characters, each a digit or underscore: 12345 matches, but 1234 and 123-456 do
	    // not.
	    Pattern pattern = Pattern.compile("^[0-9_]{5,11}$");   
	   Matcher matcher = pattern.matcher(str); 
	   return matcher.matches();
	}
}
