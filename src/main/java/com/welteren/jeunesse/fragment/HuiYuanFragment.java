/*
 * Shows the member login form and, after a successful login, replaces itself with a
 * GeRenCenterFragment. A tap on the login button checks the fields and the network, saves the
 * typed name, URL-encodes the credentials and sends them through NetWork.queryInfo with
 * handler_load as the callback. handler_load parses the JSON reply and writes the login flags,
 * user type, user id and raw reply to the default SharedPreferences. On success it then commits
 * the fragment transaction begun in onCreate. The register and find-password links each start
 * their own activity.
 */
package com.welteren.jeunesse.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.jeunesse.FindBackPasswordActivity;
import com.welteren.jeunesse.R;
import com.welteren.jeunesse.RegisterActivity;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员登录界面
 */
public class HuiYuanFragment extends Fragment {
	private FragmentTransaction transaction;
	private FrameLayout fl_reture;
	private TextView tv_title;
	private RelativeLayout rl_collection;
	private ImageView iv_reture;

	private EditText et_username, et_password;
	private TextView tv_zhuce, tv_denglu, tv_findback_pwd;
	private Activity activity;

	private String userName, userPassword;

	GeRenCenterFragment gerencenter;

	private Handler handler_load;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The transaction is begun once here and committed only in handler_load after a successful
		// login, where it removes this fragment and adds gerencenter.
		transaction = getActivity().getSupportFragmentManager()
				.beginTransaction();
		gerencenter = new GeRenCenterFragment();
		// Gives the personal-center fragment a reference back to this fragment before it is ever
		// shown.
		gerencenter.huiyuan = HuiYuanFragment.this;
		initHandler();
	}

	public void initHandler() {
		setHandler_load(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// QUERY_SUCCESS only means a reply arrived; the code and data fields decide the
				// outcome. Any other what value is reported as a connection timeout.
				case NetWork.QUERY_SUCCESS:
					String str = msg.obj.toString();
					// An empty reply skips parsing and falls through to closing the loading
					// dialog.
					if (!"".equals(str) && str != null) {
						try {
							JSONObject obj = new JSONObject(str);
							String state = obj.getString("code");
							String error = obj.getString("error");
							String loginResult = obj.getString("data");
							// With code "0", data "1" means a wrong password and "3" an unknown
							// user name; both clear isLoad and loadState and return early. Any
							// other code shows the server's error text.
							if ("0".equals(state)) {
								if ("1".equals(loginResult)) {
									ToastUtil.showToast(getActivity(), "登陆失败,密码错误！");
									NetWork.closeLoading(getActivity());
									sp.edit().putBoolean("isLoad", false)
											.commit();
									sp.edit().putBoolean("loadState", false)
											.commit();
									return;
								} else if ("3".equals(loginResult)) {
									ToastUtil
											.showToast(getActivity(), "登陆失败,用户名不存在！");
									NetWork.closeLoading(getActivity());
									sp.edit().putBoolean("loadState", false)
											.commit();
									sp.edit().putBoolean("isLoad", false)
											.commit();
									return;
								} else {
									// Any other data value must be a JSON object with type and id.
									// If it is not, getJSONObject throws and the catch shows the
									// server-error toast. Example: data {"type":2,"id":"15"}
									// stores userType "2" and userid "15".
									JSONObject json = obj.getJSONObject("data");
									sp.edit()
											.putString("userType",
													json.getInt("type") + "")
											.commit();
									sp.edit()
											.putString("userid",
													json.getString("id"))
											.commit();
									sp.edit().putBoolean("loadState", true)
											.commit();
									sp.edit().putBoolean("isLoad", true)
											.commit();
									// The raw reply is kept whole under loaddata. The userid
									// stored above is what the collection fragments send as
									// userId.
									sp.edit().putString("loaddata", str)
											.commit();
									transaction.remove(HuiYuanFragment.this);
									transaction.add(R.id.container_view,
											gerencenter);
									// commitAllowingStateLoss lets the swap go through even if the
									// activity's state was already saved when the reply arrives.
									transaction.commitAllowingStateLoss();
								}
							} else {
								ToastUtil.showToast(getActivity(), error);
							}
						} catch (JSONException e) {
							NetWork.closeLoading(getActivity());
							ToastUtil.showToast(getActivity(), "获取数据失败，服务器异常或连接超时！");
							e.printStackTrace();
						}
					}
					// Reached after both the success path and the server-error path, so the dialog
					// opened on submit is closed; the early returns close it themselves.
					NetWork.closeLoading(getActivity());
					break;
				default:
					NetWork.closeLoading(getActivity());
					ToastUtil.showToast(getActivity(), "服务器连接超时，请稍后再试");
					break;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.huiyuan, container, false);
		initView(view);
		return view;
	}

	public void initView(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_page_title);
		fl_reture = (FrameLayout) view.findViewById(R.id.fl_reture);
		rl_collection = (RelativeLayout) view.findViewById(R.id.rl_collection);
		rl_collection.setVisibility(View.GONE);
		tv_title.setText("登录");

		et_username = (EditText) view.findViewById(R.id.et_username);
		et_password = (EditText) view.findViewById(R.id.et_password);
		tv_findback_pwd = (TextView) view.findViewById(R.id.tv_findback_pwd);

		fl_reture.setVisibility(View.GONE);
		tv_zhuce = (TextView) view.findViewById(R.id.tv_zhuce);
		tv_denglu = (TextView) view.findViewById(R.id.tv_denglu);

		tv_zhuce.setOnClickListener(myOnClickListener);
		tv_denglu.setOnClickListener(myOnClickListener);
		tv_findback_pwd.setOnClickListener(myOnClickListener);
	}

	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_denglu:
				String password_ = et_password.getText().toString();
				String username_ = et_username.getText().toString();

				// Both fields must be non-empty; input made only of spaces still passes this
				// check.
				if (!"".equals(password_) && !"".equals(username_)) {
					if (NetWork.getAPNType(getActivity()) != -1) {
						// The name is saved before the request so onResume can refill it, whether
						// the login then succeeds or fails.
						sp.edit().putString("loadname", username_).commit();
						// 账号和密码作为查询参数需要编码
						String account;
						String pwd;
						try {
							// Encoding keeps characters such as & and spaces from breaking the
							// query, so "a&b c" becomes "a%26b+c". If UTF-8 were unsupported, the
							// raw text would be sent instead.
							account = URLEncoder.encode(username_, "UTF-8");
							pwd = URLEncoder.encode(password_, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							account = username_;
							pwd = password_;
						}
						// The encoded account follows Const.LOGIN directly and the password is
						// added as the password parameter. The reply comes back to handler_load.
						NetWork.queryInfo(
								getHandler_load(),
								Const.LOGIN
										+ account + "&password="
										+ pwd, NetWork.TYPE_POST);
						// The dialog opened here is closed by every branch of handler_load.
						NetWork.openLoading(getActivity(), "数据提交中。。。");
					} else {
						ToastUtil.showToast(getActivity(), "请检查你的网络设置！");
					}
				} else {
					ToastUtil.showToast(getActivity(), "账号或密码不能为空！");
				}
				break;

			case R.id.tv_zhuce:
				Intent intent = new Intent(getActivity(),
						RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_findback_pwd:
				intent = new Intent(getActivity(),
						FindBackPasswordActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Refills the user name last saved under loadname, or leaves the field empty if none was
		// saved.
		et_username.setText(sp.getString("loadname", ""));
	}

	public Handler getHandler_load() {
		return handler_load;
	}

	public void setHandler_load(Handler handler_load) {
		this.handler_load = handler_load;
	}
}
