/*
 * Parses server JSON replies into lists of entity objects for the app's screens, either from raw
 * text (parsed first with new JSONObject) or from an already parsed JSONObject. Each parser
 * expects an envelope whose "code" must equal the text "0", with items either directly in a "data"
 * array or in a "datas" array inside a "data" object. Methods differ on a non-success reply: some
 * return null, others an empty list, as noted per method. Any JSONException, such as a missing key
 * in one item, is printed and turns the whole result into null, dropping items already parsed.
 */
package com.welteren.jeunesse.utils;

import com.welteren.jeunesse.entity.AllNewsInfo;
import com.welteren.jeunesse.entity.ChatContentInfo;
import com.welteren.jeunesse.entity.JiuGongGe;
import com.welteren.jeunesse.entity.LeaveaMessageInfo;
import com.welteren.jeunesse.entity.LoopImageItem;
import com.welteren.jeunesse.entity.MyCollection;
import com.welteren.jeunesse.entity.Product;
import com.welteren.jeunesse.entity.ZhuanJiaInfo;
import com.welteren.jeunesse.entity.ZiLanMuBiaoTi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 解析工具类
 * */
public class PasarDataUtil {
	
	/**
	 * 最新新闻、新闻中心、公司动态--新闻资讯（最新）
	 * */
	public static ArrayList<AllNewsInfo> getNewNews(String data){
		// Stays null unless the reply has code "0" and a "data" key, so {"code":"1"} gives null
		// while {"code":"0","data":{}} gives an empty list.
		ArrayList<AllNewsInfo> newsList = null;
		try {
			// Malformed text throws JSONException here and the method returns null.
			JSONObject obj = new JSONObject(data);
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")) {
					JSONObject newdata = obj.getJSONObject("data");
					newsList = new ArrayList<AllNewsInfo>();
					// Without "datas" the empty list created above is returned, not null.
					if (newdata != null && newdata.has("datas")) {
						JSONArray array = newdata.getJSONArray("datas");
						int length = array.length();
						for (int i = 0; i < length; i++) {
							AllNewsInfo info = new AllNewsInfo();
							JSONObject json = array.getJSONObject(i);
							// All three keys are required in every item; one missing key makes the
							// whole call return null.
							info.setNewContext(json.getString("newContext"));
							info.setNewDate(json.getString("newDate"));
							info.setNewTitle(json.getString("newTitle"));
							newsList.add(info);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Reset so a partly filled list never reaches the caller.
			newsList = null;
		}
		return newsList;
	}
	
	/**
	 * 历史新闻
	 * */
	public static ArrayList<AllNewsInfo> getHistoryNesInfo(String data){
		// Starts as an empty list, so a non-"0" code or missing "data" returns an empty list,
		// unlike getNewNews which returns null.
		ArrayList<AllNewsInfo> newsList = new ArrayList<AllNewsInfo>();
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")) {
					// Here "data" must itself be an array; an object in its place throws and the
					// method returns null.
					JSONArray array = obj.getJSONArray("data");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						AllNewsInfo info = new AllNewsInfo();
						JSONObject json = array.getJSONObject(i);
						info.setNewContext(json.getString("newContext"));
						info.setNewDate(json.getString("newDate"));
						info.setNewTitle(json.getString("newTitle"));
						newsList.add(info);
					}
					return newsList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			newsList = null;
		}
		return newsList;
	}
	
	/**
	 * 主界面的栏目
	 * @param data 返回的json数据
	 * @return 返回栏目的数据信息
	 * */
	public static ArrayList<JiuGongGe> getHomeColumns(String data){
		// Null when "code" is missing or not "0".
		ArrayList<JiuGongGe> list = null;
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code)) {
					// There is no has("data") check, so a success reply without "data" throws and
					// the method returns null.
					JSONArray array = obj.getJSONArray("data");
					list = new ArrayList<JiuGongGe>();
					for (int i = 0; i < array.length(); i++) {
						JiuGongGe jiugongge = new JiuGongGe();
						JSONObject json = array.getJSONObject(i);
						jiugongge.setColumnsName(json.getString("columnsName"));
						jiugongge.setIcoPath(json.getString("icoPath"));
						// Numeric fields are read with getInt; a value that is not a number throws
						// and the whole list becomes null.
						jiugongge.setId(json.getInt("id"));
						jiugongge.setParentId(json.getInt("parentId"));
						jiugongge.setJurisdiction(json.getInt("jurisdiction"));
						jiugongge.setType(json.getInt("type"));
						jiugongge.setChildShowStyle(json.getInt("childShowStyle"));
						list.add(jiugongge);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * 主界面的九宫格栏目。
	 * @param obj 返回的josn内容
	 * @return  返回九宫格栏目的数据信息
	 * */
	public static ArrayList<JiuGongGe> getHomeItem(JSONObject obj){
		// Same mapping as getHomeColumns but on an already parsed object, with "size" also read;
		// obj must not be null, since a NullPointerException is not caught.
		ArrayList<JiuGongGe> list = null;
		try {
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code)) {
					JSONArray array = obj.getJSONArray("data");
					list = new ArrayList<JiuGongGe>();
					for (int i = 0; i < array.length(); i++) {
						JiuGongGe jiugongge = new JiuGongGe();
						JSONObject json = array.getJSONObject(i);
						jiugongge.setColumnsName(json.getString("columnsName"));
						jiugongge.setIcoPath(json.getString("icoPath"));
						jiugongge.setId(json.getInt("id"));
						jiugongge.setParentId(json.getInt("parentId"));
						jiugongge.setJurisdiction(json.getInt("jurisdiction"));
						jiugongge.setType(json.getInt("type"));
						jiugongge.setChildShowStyle(json.getInt("childShowStyle"));
						// "size" is required in every item only for this parser.
						jiugongge.setSize(json.getInt("size"));
						list.add(jiugongge);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	
	/**
	 * 子栏目的标题信息
	 * */
	public static ArrayList<ZiLanMuBiaoTi> getTitle(JSONObject obj){
		ArrayList<ZiLanMuBiaoTi> list = null;
		// The "code" check is outside the try. A malformed item gives null, as in the other parsers.
		if (obj.has("code")) {
			try {
				String code =  obj.getString("code");
				// Null for a non-"0" code or a missing "data"; an empty "data" array gives an
				// empty list.
				if ("0".equals(code) && obj.has("data")) {
					JSONArray array = obj.getJSONArray("data");
					list = new ArrayList<ZiLanMuBiaoTi>();
					for (int i = 0; i < array.length(); i++) {
						ZiLanMuBiaoTi info = new ZiLanMuBiaoTi();
						JSONObject result = array.getJSONObject(i);
						info.setColumnsName(result.getString("columnsName"));
						info.setId(result.getInt("id"));
						list.add(info);
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * 最新新闻、新闻中心、公司动态--新闻资讯（最新）
	 * */
	public static ArrayList<AllNewsInfo> getAllNewMesage(JSONObject obj){
		// Same contract as getNewNews, for a reply that is already parsed.
		ArrayList<AllNewsInfo> newsList = null;
		try {
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")) {
					JSONObject newdata = obj.getJSONObject("data");
					newsList = new ArrayList<AllNewsInfo>();
					if (newdata != null && newdata.has("datas")) {
						JSONArray array = newdata.getJSONArray("datas");
						int length = array.length();
						for (int i = 0; i < length; i++) {
							AllNewsInfo info = new AllNewsInfo();
							JSONObject json = array.getJSONObject(i);
							info.setNewContext(json.getString("newContext"));
							info.setNewDate(json.getString("newDate"));
							info.setNewTitle(json.getString("newTitle"));
							newsList.add(info);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			newsList = null;
		}
		return newsList;
	}
	
	/**
	 * 栏目标题
	 * @param data 服务器返回的json信息
	 * @return 返回栏目标题的名称和id信息
	 * */
	public static ArrayList<ZiLanMuBiaoTi> getZiLanMuInfo(String data){
		// Text counterpart of getTitle: null unless code is "0" and "data" is present, and null on
		// any parse error.
		ArrayList<ZiLanMuBiaoTi> list = null;
		try {
			JSONObject obj = new JSONObject(data);
			if ( obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")) {
					JSONArray array = obj.getJSONArray("data");
					list = new ArrayList<ZiLanMuBiaoTi>();
					for (int i = 0; i < array.length(); i++) {
						ZiLanMuBiaoTi info = new ZiLanMuBiaoTi();
						JSONObject result = array.getJSONObject(i);
						info.setColumnsName(result.getString("columnsName"));
						info.setId(result.getInt("id"));
						list.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * 产品列表
	 * */
	public static ArrayList<Product> getProductData(JSONObject obj){
		// Empty list when the code is not "0" or "data" or "datas" is missing; null only after a
		// JSONException.
		ArrayList<Product> product = new ArrayList<Product>();
		try {
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")) {
					JSONObject newdata = obj.getJSONObject("data");
					if (newdata != null && newdata.has("datas")) {
						JSONArray array = newdata.getJSONArray("datas");
						int length = array.length();
						for (int i = 0; i < length; i++) {
							Product pro = new Product();
							JSONObject json = array.getJSONObject(i);
							pro.setProductName(json.getString("productName"));
							pro.setId(json.getInt("id"));
							// The server key "imgPath" feeds setImagePath; all ten keys must be
							// present in every item.
							pro.setImagePath(json.getString("imgPath"));
							pro.setPrice(json.getString("price"));
							pro.setIsSales(json.getString("isSales"));
							pro.setIsShelves(json.getString("isShelves"));
							pro.setIntroduction(json.getString("introduction"));
							pro.setProductUrl(json.getString("productUrl"));
							pro.setColumnsType(json.getInt("columnsType"));
							pro.setVideoPath(json.getString("videoPath"));
							product.add(pro);
						}
						return product;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			product = null;
		}
		return product;
	}
	
	/**
	 * 专家坐堂宗旨
	 * */
	public static ArrayList<ZhuanJiaInfo> getSpecialistInfo(JSONObject obj){
		// Returns an empty list for a non-success reply or missing "datas", null on a parse error.
		ArrayList<ZhuanJiaInfo> specialists = new ArrayList<ZhuanJiaInfo>();
		try {
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")) {
					JSONObject newdata = obj.getJSONObject("data");
					if (newdata != null && newdata.has("datas")) {
						JSONArray array = newdata.getJSONArray("datas");
						int length = array.length();
						for (int i = 0; i < length; i++) {
							ZhuanJiaInfo specialist = new ZhuanJiaInfo();
							JSONObject json = array.getJSONObject(i);
							specialist.setId(json.getInt("id"));
							specialist.setProductName(json.getString("productName"));
							specialist.setIntroduction(json.getString("introduction"));
							specialist.setPrice(json.getString("price"));
							specialist.setContent(json.getString("content"));
							specialist.setImgPath(json.getString("imgPath"));
							specialists.add(specialist);
						}
						return specialists;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			specialists = null;
		}
		return specialists;
	}
	
	/**
	 * 我的中心-留言反馈
	 * */
	public static ArrayList<LeaveaMessageInfo> getLeaveMessageInfo(String data){
		// Same envelope and return rules as getSpecialistInfo, but starts from raw text.
		ArrayList<LeaveaMessageInfo> msginfo = new ArrayList<LeaveaMessageInfo>();
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")) {
					JSONObject newdata = obj.getJSONObject("data");
					if (newdata != null && newdata.has("datas")) {
						JSONArray array = newdata.getJSONArray("datas");
						int length = array.length();
						for (int i = 0; i < length; i++) {
							LeaveaMessageInfo info = new LeaveaMessageInfo();
							JSONObject json = array.getJSONObject(i);
							info.setContent(json.getString("content"));
							info.setCreatetime(json.getString("createtime"));
							info.setPosted(json.getString("posted"));
							// "status" must be numeric; the other fields are read as text.
							info.setStatus(json.getInt("status"));
							info.setReply(json.getString("reply"));
							info.setReplyTime(json.getString("replyTime"));
							msginfo.add(info);
						}
						return msginfo;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msginfo = null;
		}
		return msginfo;
	}
	
	/**
	 * 我的中心-我的收藏
	 * @param obj 返回的json数据
	 * @return 返回我收藏的内容
	 * */
	public static ArrayList<MyCollection> getMyCollectionInfo(JSONObject obj){
		// Null unless the code is "0" and "data" is present; "data" must be an array.
		ArrayList<MyCollection> list = null;
		try {
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")) {
					JSONArray array = obj.getJSONArray("data");
					list = new ArrayList<MyCollection>();
					for (int i = 0; i < array.length(); i++) {
						MyCollection info = new MyCollection();
						JSONObject result = array.getJSONObject(i);
						info.setCollectTime(result.getString("collectTime"));
						info.setProductName(result.getString("productName"));
						// The item's "productUrl" is stored through setContent.
						info.setContent(result.getString("productUrl"));
						info.setImgPath(result.getString("imgPath"));
						info.setReleaseTime(result.getString("releaseTime"));
						list.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	
	/**
	 * 专家坐堂
	 * */
	public static ArrayList<ZhuanJiaInfo> getZhuanJiaInfo(String data){
		// Empty list for a non-success reply, null on a parse error.
		ArrayList<ZhuanJiaInfo> list = new ArrayList<ZhuanJiaInfo>();
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")) {
					JSONArray array = obj.getJSONArray("data");
					int length = array.length();
					// An empty array skips to the final return, which yields the same empty list.
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							ZhuanJiaInfo info = new ZhuanJiaInfo();
							JSONObject json = array.getJSONObject(i);
							// The server key is "departmentsName"; it is stored through
							// setDepartmentsname.
							info.setDepartmentsname(json.getString("departmentsName"));
							info.setId(json.getInt("id"));
							list.add(info);
						}
						return list;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * 聊天室
	 * */
	public static ArrayList<ChatContentInfo> getChartInfo(String data,String userid){
		// userid must not be null, because equals is called on it for each item.
		ArrayList<ChatContentInfo> list = new ArrayList<ChatContentInfo>();
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")){
					JSONArray array = obj.getJSONArray("data");
					int length = array.length();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							ChatContentInfo info = new ChatContentInfo();
							JSONObject json = array.getJSONObject(i);
							// "msgType" is read as text and converted; a non-numeric value throws
							// NumberFormatException, which the JSONException handler does not
							// catch, so it reaches the caller.
							info.setCategory(Integer.valueOf(json.getString("msgType")));
							info.setUserName(json.getString("userName"));
							info.setUserType(json.getString("userType"));
							// Marks the message as the current user's when the item's "userId"
							// text equals userid, for example "42" and "42"; any other id gives
							// false.
							if (userid.equals(json.getString("userId"))) {
								info.setHost(true);
							}else{
								info.setHost(false);
							}
							// The "count" key must exist, but an empty value or the literal text
							// "null" leaves the sound length unset; "15" sets it to 15, and
							// non-numeric text throws NumberFormatException to the caller.
							if (json.getString("count") != null && !"null".equals(json.getString("count")) && !"".equals(json.getString("count"))) {
								info.setSoundLength(Integer.parseInt(json.getString("count")));
							}
							info.setMessage(json.getString("content"));
							// "seqNo" must be numeric, otherwise the whole result becomes null.
							info.setSeqNo(json.getInt("seqNo"));
							list.add(info);
						}
						return list;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	
	/**
	 * 获取首页重要消息
	 * */
	public static ArrayList<LoopImageItem> getImportantInfo(String data){
		// Empty list for a non-success reply or an empty array; null on a parse error.
		ArrayList<LoopImageItem> list = new ArrayList<LoopImageItem>();
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")){
					JSONObject data0 = obj.getJSONObject("data");
					// There is no has("datas") check, so a missing "datas" throws and returns null
					// rather than an empty list.
					JSONArray array = data0.getJSONArray("datas");
					int length = array.length();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							LoopImageItem info = new LoopImageItem();
							JSONObject json = array.getJSONObject(i);
							info.setImageUrl(json.getString("imageUrl"));
							info.setNewUrl(json.getString("newUrl"));
							list.add(info);
						}
						return list;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	
	/**
	 * 获取首页重要消息
	 * */
	public static ArrayList<LoopImageItem> getImportantData(JSONObject obj){
		// Same as getImportantInfo but on an already parsed object, and each item must also carry
		// "httpURL".
		ArrayList<LoopImageItem> list = new ArrayList<LoopImageItem>();
		try {
			if (obj.has("code")) {
				String code =  obj.getString("code");
				if ("0".equals(code) && obj.has("data")){
					JSONObject data0 = obj.getJSONObject("data");
					JSONArray array = data0.getJSONArray("datas");
					int length = array.length();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							LoopImageItem info = new LoopImageItem();
							JSONObject json = array.getJSONObject(i);
							info.setImageUrl(json.getString("imageUrl"));
							info.setNewUrl(json.getString("newUrl"));
							// Only this variant reads "httpURL"; a missing key makes the whole
							// call return null.
							info.setHttpURL(json.getString("httpURL"));
							list.add(info);
						}
						return list;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
