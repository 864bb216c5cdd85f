/*
 * Shows the signed-in user's profile, taken from a login response cached in shared preferences
 * under "loaddata". From here the user can edit their info, change the password, open messages or
 * collections, recharge, or sign out. onCreate reads the cached response, and onCreateView builds
 * the views, wires the clicks and fills them through updateUserInfo, which has getData parse the
 * JSON into fields. The edit-info and recharge screens are started for a result, and on success
 * onActivityResult sends the login request again through the handler from initHandler. That
 * handler stores the new response and redraws the screen.
 */
package com.welteren.jeunesse.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.jeunesse.MyCollectionActivity;
import com.welteren.jeunesse.MyMessageActivity;
import com.welteren.jeunesse.R;
import com.welteren.jeunesse.UpdatePasswordActivity;
import com.welteren.jeunesse.UpdateUserInfoActivity;
import com.welteren.jeunesse.WebViewActivity;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GeRenCenterFragment extends Fragment implements View.OnClickListener{

	
	private TextView tv_username;
	private TextView tv_money;
	private TextView tv_recharge;
	private TextView tv_email_addr;
	private TextView tv_tel_num;
	private TextView tv_tip;
	private TextView tv_exit_center;
	
	private LinearLayout ll_editer_userinfo;
	private LinearLayout ll_update_password;
	private LinearLayout ll_mymessage;
	private LinearLayout ll_my_collection;
	private LinearLayout ll_mycount;
	private FragmentTransaction transaction;

	/**
	 * Raw JSON of the latest login response. An empty string means there is no profile to show, so
	 * updateUserInfo leaves the views untouched.
	 */
	private String data;
	private String name;
	private String email;
	private String tell;
	private String createTime;
	private String rechargeTime;
	/**
	 * Together with strPassword, set only by getData and used to build the recharge URL and the
	 * repeated login query.
	 */
	private String account;//登录的账号
	/**
	 * Expiry shown in tv_money. It falls back to createTime when it is empty or when parsing
	 * fails.
	 */
	private String validityTime;
	private String strPassword;//登录的密码
	private Handler handler_load;
	
	/**
	 * Created along with this fragment and put into container_view on sign-out.
	 */
	HuiYuanFragment huiyuan = new HuiYuanFragment();
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp=PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Begun once here, before any click, and committed only by the sign-out confirmation.
		transaction=getActivity().getSupportFragmentManager().beginTransaction();
		// Defaults to "" when no login has been cached yet.
		data=sp.getString("loaddata", "");
		NetWork.closeLoading(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.gerencenter_layout, container,false);
		initView(view);
		// Runs after initView, so the first fill from the cache does not depend on the handler.
		// Only onActivityResult's queries need it.
		initHandler();
		return view;
	}
	
	public void initView(View view){
		
		tv_username=(TextView) view.findViewById(R.id.tv_username);
		tv_email_addr=(TextView) view.findViewById(R.id.tv_email_addr);
		tv_tel_num=(TextView) view.findViewById(R.id.tv_tel_num);
		tv_exit_center=(TextView) view.findViewById(R.id.tv_exit_center);
		
		tv_money=(TextView) view.findViewById(R.id.tv_money);
		tv_recharge=(TextView) view.findViewById(R.id.tv_recharge);
		tv_tip=(TextView) view.findViewById(R.id.tv_tip);
		
		ll_editer_userinfo=(LinearLayout) view.findViewById(R.id.ll_editer_userinfo);
		ll_update_password=(LinearLayout) view.findViewById(R.id.ll_update_password);
		ll_mymessage=(LinearLayout) view.findViewById(R.id.ll_mymessage);
		ll_my_collection=(LinearLayout) view.findViewById(R.id.ll_my_collection);
		ll_mycount=(LinearLayout) view.findViewById(R.id.ll_mycount);
		
		ll_editer_userinfo.setOnClickListener(this);
		ll_update_password.setOnClickListener(this);
		ll_mymessage.setOnClickListener(this);
		ll_my_collection.setOnClickListener(this);
		ll_mycount.setOnClickListener(this);
		tv_recharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("subColumnType", 0);
				// Account and password are each passed through Uri.encode, so characters such as
				// '&' or spaces cannot split the query. The result comes back to onActivityResult
				// as RECHARGE_RESULT.
				intent.putExtra("url", Const.RECHARGE_URL+Uri.encode(account)+"&password="+Uri.encode(strPassword));
				intent.putExtra("title", "充值中心");
				startActivityForResult(intent, Const.RECHARGE_RESULT);
			}
		});
		tv_exit_center.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(v.getContext())
				.setMessage("您确认要注销吗？")
				.setPositiveButton("注销", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Remove and add in one transaction replace this fragment with huiyuan.
						// commitAllowingStateLoss lets the commit run even after the activity has
						// saved its state.
						transaction.remove(GeRenCenterFragment.this);
						transaction.add(R.id.container_view, huiyuan);
						transaction.commitAllowingStateLoss();
						// Clears the login flags, sets userType to "1" and empties msgaccount and
						// userid. "loaddata" is kept, and each put is committed on its own.
						sp.edit().putBoolean("isLoad", false).commit();
						sp.edit().putBoolean("loadState", false).commit();
						sp.edit().putString("userType", String.valueOf(1)).commit();
						sp.edit().putString("msgaccount", "").commit();
						sp.edit().putString("userid", "").commit();
					}
				}).setNegativeButton("取消", null)
				.create().show();
			
			}
		});
		updateUserInfo();
	}
	
	
	public void initHandler(){
		
		setHandler_load(new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The expected response has code "0" for a handled request. Its "data" is either
				// the string "1" (wrong password), the string "3" (unknown user), or a user
				// object. getString on an object returns its JSON text, so an object matches
				// neither code.
				if(msg.what==NetWork.QUERY_SUCCESS){
					String data=msg.obj.toString();
	            	if(!"".equals(data)&&data!=null){
	            		try {
							JSONObject obj=new JSONObject(data);
							String state=obj.getString("code");
							// A missing "error" or "data" key throws here and goes to the catch,
							// which shows the server-error toast.
							String error=obj.getString("error");
							String loginResult=obj.getString("data");
							if("0".equals(state)){
								  if("1".equals(loginResult)){//账号密码错误
									  ToastUtil.showToast(getActivity(), "登陆失败,密码错误！");
									  NetWork.closeLoading(getActivity());
									  sp.edit().putBoolean("isLoad", false).commit();
									  sp.edit().putBoolean("loadState", false).commit();
									  return;
								  }else if("3".equals(loginResult)){//用户名不存在
									  ToastUtil.showToast(getActivity(), "登陆失败,用户名不存在！");
									  NetWork.closeLoading(getActivity());
									  sp.edit().putBoolean("loadState", false).commit();
									  sp.edit().putBoolean("isLoad", false).commit();
									  
									  return;
								  }
								  // On success the type, id, both flags and the raw response are
								  // stored before the fields and views are refreshed from the new
								  // data.
								  JSONObject json=obj.getJSONObject("data");
								  sp.edit().putString("userType", String.valueOf(json.getInt("type"))).commit();
								  sp.edit().putString("userid", json.getString("id")).commit();
								  sp.edit().putBoolean("loadState", true).commit();
								  sp.edit().putBoolean("isLoad", true).commit();
								  sp.edit().putString("loaddata", data).commit();
								  GeRenCenterFragment.this.data=data;
								  updateUserInfo();
							}
							else{
								// Any code other than "0" shows the server's error text. The
								// loading indicator is closed below.
								ToastUtil.showToast(getActivity(), error);
							}
						} catch (JSONException e) {
							NetWork.closeLoading(getActivity());
							ToastUtil.showToast(getActivity(), "获取数据失败，服务器异常或连接超时！");
							e.printStackTrace();
						}
	            	}
	            	// Reached after success, after a non-zero code and after a JSON error. Only
	            	// the two login-failure branches return early.
	            	NetWork.closeLoading(getActivity());
				}
				else{
					NetWork.closeLoading(getActivity());
					ToastUtil.showToast(getActivity(), "服务器连接超时，请稍后再试");
				}
			}
			
		});
		
	}
	
	public void updateUserInfo(){
		if(data!=null&&!"".equals(data)){
			getData(data);
			tv_username.setText(account);
			tv_email_addr.setText(email);
			tv_tel_num.setText(tell);
			// The value can be empty after a failed parse, so the creation time is used instead.
			if(validityTime==null||validityTime.equals("")){
				validityTime=createTime;
			}
			String validityDate=null;
			// For a "yyyy-MM-dd HH:mm:ss" value only "yyyy-MM-dd" is shown. Shorter strings are
			// shown whole.
			if(validityTime.length()>=10){
				validityDate=validityTime.substring(0, 10);
			}else{
				validityDate=validityTime;
			}
			if(validityDate!=null){
				tv_money.setText(validityDate);
			}
		}
	}
	/**
	 * Fields change only when the response has a "data" object. A missing key throws partway
	 * through and leaves the fields read so far updated. The account and name are also copied to
	 * msgaccount and msgname for other screens.
	 */
	public void getData(String data){
		try {
			JSONObject obj=new JSONObject(data);
			if(obj.has("data")){
				JSONObject json=obj.getJSONObject("data");
				name=json.getString("name");
				email=json.getString("email");
				tell=json.getString("phone");
				createTime=json.getString("createTime");
				rechargeTime=json.getString("rechargeTime");
				account=json.getString("account");
				sp.edit().putString("msgaccount", account).commit();
				sp.edit().putString("msgname", name).commit();
				validityTime=(json.getString("validityTime"));
				strPassword=json.getString("password");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Falls back to whatever createTime holds at this point, which may come from an
			// earlier parse or be null.
			validityTime=createTime;
		}
	}
	
	/**
	 * Adds mm months to a "year-month-day time" string and keeps the day and time unchanged. With
	 * month 11 and mm 3, mo_mm is 14, the year rises by 1 and the month becomes 2. With month 10
	 * and mm 2, mo_mm is 12, the year is raised and then lowered back, and the month is 12. The
	 * input needs two '-' and a space, or substring throws.
	 */
	public String reckonTime(String lasttime,int mm){
		String year=lasttime.substring(0, lasttime.indexOf("-"));
		String month=lasttime.substring(lasttime.indexOf("-")+1, lasttime.lastIndexOf("-"));
		String day=lasttime.substring(lasttime.lastIndexOf("-")+1, lasttime.indexOf(" "));
		String time=lasttime.substring(lasttime.indexOf(" "), lasttime.length());
		int ye=0;
		int mo_mm=(Integer.valueOf(month).intValue()+mm);
		int mo=mo_mm;
		ye=Integer.parseInt(year)+mo_mm/12;
		if(mo_mm>=12){
			if(mo_mm%12==0){
				mo=12;
				ye--;
			}else{
				mo=mo_mm%12;
			}
		}
		return ye+"-"+mo+"-"+day+" "+time;
	}
	
	
   @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	  // Results other than RETURN_OK are ignored, and data is read only on that path.
	  if(resultCode==Const.RETURN_OK){
		  if(Const.UPDATE_USER_INFO_RESULT==requestCode){
			  // The edited values are shown at once, and the login query then reloads the full
			  // profile through the handler.
			  String email=data.getStringExtra("email");
			  String phone=data.getStringExtra("phone");
			  tv_email_addr.setText(email);
			  tv_tel_num.setText(phone);
			  NetWork.queryInfo(getHandler_load(), Const.LOGIN+Uri.encode(account)+"&password="+Uri.encode(strPassword), NetWork.TYPE_POST);
			  
		  }else if(Const.RECHARGE_RESULT==requestCode){
			
			  // Logs in again so the new validity time from the recharge is fetched and shown.
			  NetWork.queryInfo(getHandler_load(), Const.LOGIN+Uri.encode(account)+"&password="+Uri.encode(strPassword), NetWork.TYPE_POST);
			 
		  }
	  }
}


@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_editer_userinfo:
			Intent intent=new Intent(getActivity(), UpdateUserInfoActivity.class);
			intent.putExtra("email", email);
			intent.putExtra("phone", tell);
			// The edit screen is given the current email and phone and returns its changes under
			// UPDATE_USER_INFO_RESULT.
			startActivityForResult(intent,Const.UPDATE_USER_INFO_RESULT);
			break;
		case R.id.ll_update_password:
			Intent intent1=new Intent(getActivity(), UpdatePasswordActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_mymessage:
			Intent intent2=new Intent(getActivity(),MyMessageActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_my_collection:
			Intent intent3=new Intent(getActivity(), MyCollectionActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
		
	}


/**
 * Returns the handler set in initHandler, which onActivityResult passes to NetWork.queryInfo.
 */
public Handler getHandler_load() {
	return handler_load;
}


public void setHandler_load(Handler handler_load) {
	this.handler_load = handler_load;
}
}
