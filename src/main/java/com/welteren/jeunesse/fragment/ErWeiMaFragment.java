/*
 * Shows a QR code image under a header whose back button and collection area are hidden. The image
 * name comes from the default SharedPreferences. A cached "imgpath" value is used directly;
 * otherwise the name is read from the stored "company" JSON, its download is started, and it is
 * cached under "imgpath" so later views skip the JSON parse. Every download goes through TvbNet
 * into iv_code, with Const.CLOD_URL as the address prefix.
 */
package com.welteren.jeunesse.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.jeunesse.R;
import com.welteren.jeunesse.task.TvbNet;
import com.welteren.jeunesse.utils.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class ErWeiMaFragment extends Fragment {
	private RelativeLayout rl_collection;
	private FrameLayout fl_reture;
	private TextView tv_title;
	private SharedPreferences sp;
	private String appDimensionalCode;
	private ImageView iv_code;
	TvbNet tvbNet;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// sp and tvbNet must be ready here, because onCreateView calls initView, which calls
    	// downloadImg, which uses both.
    	sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	tvbNet=TvbNet.getInstance(getActivity());	
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.erweima_layout, container,false);
		initView(view);
		return view;
	}

	public void initView(View view){
		rl_collection = (RelativeLayout) view.findViewById(R.id.rl_collection);
		rl_collection.setVisibility(View.GONE);
		fl_reture=(FrameLayout) view.findViewById(R.id.fl_reture);
		fl_reture.setVisibility(View.GONE);
		tv_title=(TextView) view.findViewById(R.id.tv_page_title);
		tv_title.setText("二维码");
		iv_code = (ImageView) view.findViewById(R.id.iv_code);
		downloadImg();
	}
	
	public void  downloadImg(){
		// 显示二维码图片
    	String imgurl=sp.getString("imgpath", "");
    		// The empty default means no image name has been cached yet.
    		if("".equals(imgurl)){
        	String data=sp.getString("company", "");
        	if(!"".equals(data)){
            	// Malformed JSON or a missing dimensionalCode throws JSONException, which is only
            	// logged, so the image stays blank and nothing is cached.
            	try {
					JSONObject obj=new JSONObject(data);
					if(obj.has("code")){
						// Only a stored response with code "0" and a data object is used; any
						// other shape leaves nothing cached, so the parse is tried again on the
						// next view.
						if("0".equals(obj.getString("code"))){
						if(obj.has("data")){
							appDimensionalCode=obj.getJSONObject("data").getString("dimensionalCode");
							tvbNet.downImage(Const.CLOD_URL+appDimensionalCode, iv_code);
							// The name is cached right after the download starts, not after it
							// succeeds. commit writes the change synchronously on the calling
							// thread.
							sp.edit().putString("imgpath",appDimensionalCode).commit();
						}
					} 
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}	
        	}
    		}else{
    		   // For example, a cached "a.png" is fetched from CLOD_URL followed by "a.png".
    		   tvbNet.downImage(Const.CLOD_URL+imgurl, iv_code);
    		}
	}
}
