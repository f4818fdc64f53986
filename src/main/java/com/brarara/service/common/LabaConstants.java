/*
 * Gathers the app's shared constants in one class: server error codes, string keys for intent
 * extras and stored settings, request codes, local folder names, and integer codes for task detail
 * types, instruction types, answer sources and third-party login targets. Nothing here computes
 * anything, and both sides of an exchange must use the same constant, so changing a value breaks
 * any pairing with a key or code already sent or stored.
 */
package com.brarara.service.common;

public class LabaConstants {

	/** Custom return code for App which start from 20000 **/

	/** Error Occurs when task assignment status is wrong **/
	public static final int ERROR_TASKS_ASSIGNMENT_STATUS_WRONG = 20203;

	/**
	 * Unlike the code above, this and ERROR_TOKEN_INVALID lie below 20000, outside the custom App
	 * range that comment describes.
	 */
	public static final int ERROR_TOKEN_EXPIRED = 10005;

	public static final int ERROR_TOKEN_INVALID = 10004;

	public static final int ERROR_ACCOUNTS_ACCOUNT_NOT_BINDED = 20302;


	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	public static final String SHARE_SECRET_KEY = "YOUR_SHARE_SECRET_KEY";

	public static final String ACCEPT = "application/json";

	public static final String SCOPE = "all";

	// 第三方登录
	public static final String IS_FROM_REG_PAGE = "isFromRegPage";

	public static final String ACTIONBAR_TITLE = "actionBarTitle";

	public static final int ACTION_BAR_HEIGHT = 45;

	public static final String USER_IMAGES_FOLDER = "wcs_customer_profile";

	public static final String UPLOAD_IMAGES_FOLDER = "wcs_up_images";

	/**
	 * 登录字段：设备ID
	 */
	public static final String USER_DEVICE_ID = "userDeviceId";

	/**
	 * 登录字段：是否通过wifi上传和下载
	 */
	public static final String IS_WIFI_UPLOAD_AND_DOWNLOAD = "is_wifi_upload_and_download";

	//固定的url替换
	public static final String LOCAL_SHARE_URL = "default";

//	数据存储库字段
	//离线状态下提交的附件，临时保存在本地，待提交的时候在统一提交。
	public static String WCS_LOCAL_FOLDER = ".wcs" ;//本地隐藏区
	/**
	 * This folder and the one below are not final, so any code can reassign them at runtime and
	 * every later reader sees the new name.
	 */
	public static String WCS_SUBMIT_IMAGE_FOLDER = "submit" ;//闪电购本地存储提交的图片
	public static String WCS_SHARED_IMAGE_FOLDER = "share" ;//闪电购本地存储分享的图片
	//定位城市名称
	public static final String GPS_CITY_NAME = "gpsCityName";
	//被选中的城市名称
	public static final String SELECT_CITY_NAME = "selectCityName";
	//被选中的城市ID
	public static final String SELECT_CITY_ID = "selectCityId";
	//切换城市提示
	public static final String SWITCH_CITY_ALERT = "seitchCityAlert";
	//是否更新城市
	public static final String IS_SHOW_CITY_DIALOG_TODAY = "isShowCityDialogToday";
	//是否是打开软件的时候加载
	public static final String IS_GET_HOT_CITY_TODAY = "isGetHotCityToday";
	//最后一次更新城市信息
	public static final String KEY_LAST_UPDATE_CITY = "lastUpdateCityKey";
	//最后一次获取热门城市
	public static final String KEY_LAST_GET_HOT_CITY = "lastGetHotCityKey";
	//离线热门城市
	public static final String OFFLINE_DATA_HOT_CITIES = "offline_data_hot_cities";
	//是否是推送消息跳转
	public static final String IS_PUSH_MESSAGE = "is_push_message";
	/**
	 * Its value differs from IS_FROM_REG_PAGE, so the two keys are not interchangeable: a flag put
	 * under one is not found under the other.
	 */
	public static final String IS_FROM_REGISTER_PAGE = "is_from_register_page";
	/**
	 * Extra keys are matched by exact string, so sender and receiver must both read these
	 * constants rather than retype the values.
	 */
	public static final String EXTRA_TASK_ID = "id";
	public static final String EXTRA_TASK_TITLE = "taskTitle";
	public static final String EXTRA_TASK_DATA_SOURCE = "taskDataSource";
	public static final String EXTRA_TASK_TYPE = "taskType";
	//是现场还是数据采集
	public static final String QA_TYPE = "QAType";
	public static final String EXTRA_TASK_DETAIL = "taskDetail";

	/**
	 * Request codes 1000 to 1003 stay distinct so a result handler can tell which request came
	 * back; a new code must not reuse one.
	 */
	public static final int IMAGE_CAPTURE = 1000;// 拍摄照片
	public static final int IMAGE_SELECT = 1001;// 选择文件
	public static final int IMAGE_CROP = 1002;// 截取照片
	public static final int IMAGE_CAPTURE_DO_TASK = 1003;// 执行任务

	///////////////////////////////////////////////////////intent传值////////////////////////////////////////////////////////////////
    /**
     * 请求码-- ActivityForResult使用
     */
    public static final String EXTRA_REQUEST_CODE = "requestCode";

    /**
     * 该变量代表评审的最小间隔天数
     */
    public static final String EXTRA_REVIEW_DURATION = "taskReviewDuration";

    public static final String EXTRA_STATUS = "status";

    public static final String EXTRA_ASSIGNMENT_ID = "assignmentId";

    public static final String EXTRA_HISTORY_ANSWER = "historyAnswer";

    public static final String EXTRA_ASSIGNMENT_EXCEPTION_FLAG = "assignmentExceptionFlag";

    public static final String EXTRA_TASK_PROJECT_CATEGORLES = "projectCateGorles";
	/**
	 * In Java date-pattern syntax HH is the 24-hour field, so one in the afternoon formats as 13,
	 * not 01.
	 */
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Task Detail Choice Item
	 */
	public static final int DETAIL_TYPE_INPUT_TEXTAREA = 1;
	/**
	 * Shares the value 1 with DETAIL_TYPE_INPUT_TEXTAREA, so answer flags and detail types must be
	 * compared only within their own group.
	 */
	public static final int DETAIL_ANSWER_OPTIONAL = 1;

	/**
	 * 照片/视频给用户带来的指导有2种：文字（plainText）、网页（webView）
	 */
	public static final int DETAIL_INSTRUC_TYPE_PLAIN_TEXT = 0;
	public static final int DETAIL_INSTRUC_TYPE_FROM_WEB = 1;

	public static final String EXTRA_OLD_QUESTION = "oldQuestion";

	public static final String WEB_VIEW_URL = "webViewUrl";

	public static final int DETAIL_TYPE_DATE = 13;

	public static final int DETAIL_TYPE_MUNDO = 88;

	//adjustResize
	public static final int DETAIL_TYPE_INPUT_TEXT = 2;
	/**
	 * Types 2 and 3, with 1 above, form the text-entry group the adjustResize comment marks; the
	 * choice types below sit under adjustPan.
	 */
	public static final int DETAIL_TYPE_NUMBER = 3;
	
	//adjustPan
	public static final int DETAIL_TYPE_ONE_IN_TWO = 10;
	public static final int DETAIL_TYPE_SINGLE_CHOICE = 11;
	public static final int DETAIL_TYPE_MULTIPLE_CHOICE = 12;
	
	//Capture
	public static final int DETAIL_TYPE_TAKE_VIDEO = 21;
	/**
	 * This group is not in numeric order (41 comes before 39) and leaves gaps, so pick a new value
	 * by checking every detail type, not by taking the next number.
	 */
	public static final int DETAIL_TYPE_GET_MAC_ADDRESS = 28;
	public static final int DETAIL_TYPE_NO_ACTION = 29;
	public static final int DETAIL_TYPE_WATCH_VIDEO = 30;
	public static final int DETAIL_TYPE_SCAN_CODE = 31;
	public static final int DETAIL_TYPE_GET_CURRENT_GPS = 32;
	public static final int DETAIL_TYPE_SCAN_CODE_NEEDCHECK = 33;
	public static final int DETAIL_TYPE_GET_CURRENT_GPS_WITH_TIME = 34;
	public static final int DETAIL_TYPE_WATCH_VIDEO_CALLURL = 41;
	public static final int DETAIL_TYPE_SCAN_CODE_WITH_TAKE_PIC = 39;
	public static final int DETAIL_TYPE_GET_DEVICE_INFO = 43;
	public static final int DETAIL_TYPE_HTML5_MULTIPLE_ACTIONS = 44;
	public static final int DETAIL_TYPE_AVD = 47;
	public static final int DETAIL_TYPE_SHARE_TO_ALL = 48;
	public static final int DETAIL_TYPE_ENHANCE_TAKE_PHONE = 49;
	/**
	 * 提交答案时source的种类：IOS_PHONE、IOS_IPAD、ANDROID、WEB。
	 */
	public static final int SOURCE_IPHONE = 0;
	/**
	 * One code per submitting platform, from 0 for iPhone to 3 for web.
	 */
	public static final int SOURCE_IPAD = 1;
	public static final int SOURCE_ANDROID = 2;
	public static final int SOURCE_WEB = 3;
	
	/**
	 * Values 1 to 3 each name one forward target; 0 is not among them.
	 */
	public static final int THIRD_PARTY_LOGIN_FORWERD_REGISTER = 1; // 注册
	public static final int THIRD_PARTY_LOGIN_FORWERD_SHARED = 2; // 分享
	public static final int THIRD_PARTY_LOGIN_FORWERD_SYNCH = 3; // 同步
	
	// 当第三方登录时，标识跳转的那个页面
	public static final String THIRD_PARTY_LOGIN_FORWERD = "thirdPartyLoginForwerd";
}
