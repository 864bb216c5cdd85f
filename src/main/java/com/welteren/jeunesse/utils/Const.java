/*
 * Shared request and result codes, server endpoints and cross-screen objects. The endpoint strings
 * are built from URL or CLOD_URL, and those ending in "=" or "/" expect the caller to append an
 * account, id or paging value. photoUri is the one file that CallSystemTools uses for camera and
 * crop output, so each capture replaces the last. The two Handler fields are mutable statics left
 * null until some screen assigns one, so users must check for null first.
 */
package com.welteren.jeunesse.utils;

import android.net.Uri;
import android.os.Handler;

/**
 * 常量
 */
public class Const {

    /**
     * Codes for startActivityForResult and handler messages; the values must stay distinct within
     * any switch that compares them.
     */
    public static final int UPDATE_USER_INFO_RESULT = 100;

    /**
     * Compared with a status value in server responses to detect success.
     */
    public static final int RETURN_OK = 200;//成功

    /**
     * Used as message codes, not request codes.
     */
    public static final int CLOSE_INPUT = 1;
    public static final int CLOSE_MORE_OPERATE = 2;

    public static final int SHOW_CAMERA = 18;// 点击拍照
    public static final int SHOW_CAMERA_RESULT = 19;// 拍照结果

    public static final int SHOW_ALL_PICTURE = 20;// 查看所有照片
    public static final int SHOW_PICTURE_RESULT = 21;// 查看所有图片结果

    /**
     * Shares the value 18 with SHOW_CAMERA, so code that compares request codes cannot tell these
     * two apart.
     */
    public static final int REQUEST_CODE_CAMERA=18;//拍照标识

    public static final int RECHARGE_RESULT=300;

    /**
     * Paired with SHOW_SELECT_PICTURE_RESULT as a request and result code.
     */
    public static final int SHOW_SELECT_PICTURE = 22;// 选择图片后看大图
    public static final int SHOW_SELECT_PICTURE_RESULT = 23;// 选择图片后看大图结果

    /**
     * Base for every API endpoint below; CLOD_URL is the server root and is also the image prefix
     * in ADUtils.loadImage.
     */
    public final static String URL = "http://203.0.113.10:8080/adminportal/api";

    /** 关于我们 */
    public static final String ABOUT_US = URL + "/company/findAll";

    /** 版本更新 */
    public static final String UPDATE_URL = URL + "/company/version";
    /** 服务器根地址 */
    public static final String CLOD_URL = "http://203.0.113.10:8080/adminportal";

    /** 充值 */
    public static  final String RECHARGE_URL=CLOD_URL+"/pay/index.html?account=";
    /**
     * The caller appends the account value after "account=".
     */
    public static final String LOGIN=URL+"/userInfo/login?account=";
    /** 最新消息 */
    public static final String NEW_NEWS = URL + "/news/getIndexNews/0?newTypeId=0&isDisplay=1";

    /** 历史消息 */
    public static final String HISTORY_NEWS = URL + "/news/findAll/";

    /** 重要消息 */
    public static final String IMPORTANT_NEWS = URL
            + "/news/findBatch/0/10?newTypeId=1&isDisplay=0&orderField=id&orderType=asc";

    /** 查询科室 */
    public static final String QUERY_KESHI = URL + "/departments/findAll";

    /** 获取产品库信息 */
    public static final String PRODUCT = URL + "/product/findBatch/0/100?columnsId=";

    /** 访问的产品存储 */
    public static final String saveFileName = "jeunesse";

    /** 付款说明 */
    public static final String COMPANY_INFO = URL + "/company/get/7000";


    /**
     * Web pages, built on CLOD_URL rather than the API base.
     */
    public static final String REGISTER_URL = CLOD_URL
            + "/register.html";
    public static final String LONGIN_URL = CLOD_URL + "/account.html";

    /** 查询新闻的接口 */
    public static final  String  FIND_NEWS = URL+"/news/findBatch/0/1?newTypeId=0&isDisplay=0&orderField=t_newdate&orderType=desc";
    /**
     * 增加收藏
     */
    public static final String ADDCOLLECTION =URL+"/userProduct/add";
    /**
     * 获取留言
     */
    public static final String GETMYMESSAGE=URL+"/suggest/findBatch/";
    /**
     * 增加留言
     */
    public static final String ADDMESSAGE=URL+"/suggest/addSuggest";
    /**
     * 个人信息修改
     */
    public static final String MODIFY=URL+"/userInfo/modify";

    /** 九宫格 */
    public static final String JIUGONGGE = URL + "/columns/getIndexColumns?param=";

    /**
     * 注册
     */
    public static final String ZHUCE=URL+"/userInfo/register";

    /**
     * 子栏目
     */
    public static final String ZILANMU=URL+"/columns/findAll?parentId=";


    /**
     * 更新用户信息
     */
    public static final String MODIFYUSER=URL+"/userInfo/modifyUser";

    /**
     * 获取首页所有信息
     */
    public static final String ALLINFO=URL+"/columns/getIndexPage";

    /**
     * 获取我的收藏
     */
    public static final String MYCOLLECTION=URL+"/userProduct/getProducts/";

    /**
     * 修改用户信息
     */
    public static final String UPDATA_USERINFO=URL+"/userInfo/modify";

    /**
     *聊天发送信息
     */
    public static final String CHAT_SEND=URL+"/chitchat/sendMsg";

    /**
     * 聊天数据库
     */
    public static final String CHAT_DATA="chat_data";

    /**
     * 聊天查询
     */
    public static final String CHAT_QUERY=URL+"/chitchat/receiveMsg";

    /**
     * 关闭软键盘
     */
    public static Handler handlerInput = null;

    /**
     * 关闭加载中...
     */
    public static final String ACTION_CLOSE_LOADING="ACTION_CLOSE_LOADING";

    //图片存储路径
    public static final Uri photoUri = Uri.parse("file:///sdcard/android/data/temp.jpg");

    /**
     * 点击摄像图片
     */
    public static Handler handler = null;
}
