/*
 * Keeps the signed-in user's state, saves and reloads the login name in a small settings file, and
 * turns server JSON replies into the typed holder classes declared inside this class. ParseGetData
 * is the entry point: it reads the shared "result" and "msg" fields, then picks a private parser
 * from the interface name and stores that parser's object or list in ParsedData.obj. The parsers
 * read fields through JSONGetString and JSONGetInt, and pass post text through ParseWebContent,
 * which swaps emoticon names in image tags for drawable resource ids. The cached Html.ImageGetter
 * turns those ids back into drawables using the static context set by the constructor, so an
 * instance must be constructed before the getter is used. Static helpers for date trimming, star
 * signs, truncating post text and checking email addresses complete the class.
 */
package wj.pinke;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainDataMan {
	
	/**
	 * Shared reference to one instance; nothing in this class assigns it, so it stays null until
	 * set from outside.
	 */
	public static MainDataMan g_mainDataMan = null;
	
	/**
	 * Login state of the current user; isLogin becomes true only through SetUserLogined, while
	 * ReadSettingsFromFile fills loginName alone and leaves isLogin false.
	 */
	class LoginInfo{
		boolean isLogin = false;
		String loginName = null;
		String uid = null;
	};
	
	// 页面请求启动插值
	public static final int REQUEST_CODE_LOGIN_CLOSE = 10;
	public static final int REQUEST_CODE_MAIN_CLOSE = 11;
	
	/**
	 * Static, so the most recently constructed instance's context is the one the cached image
	 * getter uses when it loads drawables.
	 */
	private static Context mContext = null;
	
	/**
	 * Besides storing the context, clears the cached image getter so that the next
	 * GetImageGetterFromAssets call builds a new one.
	 */
	public MainDataMan(Context context)
	{
		mContext = context;
		g_imageGatter = null;
	}

	/**
	 * 接口返回解析后数据
	 */
	
    class ParsedData{
    	/**
    	 * Starts as the parse-error code, so a reply whose JSON can't be read reports failure
    	 * without any extra step.
    	 */
    	int result = RESULT_PARSE_ERROR;
    	String msg = null;
    	/**
    	 * Its runtime type depends on the interface name given to ParseGetData: for example
    	 * ArrayList<ParsedWeiboInfo> for the post lists, ParsedUserInfo for "user_info",
    	 * ParsedLogin for "login" and "register", and null for interfaces that return only result
    	 * and msg.
    	 */
    	Object obj = null;
    }
    class ParsedLogin{
		String uid = null;
	}

	/**
	 * Filled by ParseUserInfo from the "userinfo" object; the integer fields fall back to 0 when
	 * their text isn't a whole number.
	 */
	class ParsedUserInfo {
		String nickname = null;
		String realname = null;
		String sign = null;
		String headpic_small = null;
		String headpic_big = null;
		int gender = 0;
		String birth = null;
		int groupnums = 0;
		int att_nums = 0;
		int mic_nums = 0;
		String province1 = null;
		String city1 = null;
		String addr1 = null;
		String province2 = null;
		String city2 = null;
		String addr2 = null;
		String province1_name = null;
		String city1_name = null;
		String province2_name = null;
		String city2_name = null;
		String mobile = null;
		String email = null;
		String interest = null;
		int isatt = 0;
	}

	/**
	 * One post in a list; for brand activity lists ParseWeiboList moves the activity picture, name
	 * and content into headpic, nickname and mcontent so the same item type can show them, and
	 * mcontent always ends up with emoticon names replaced by drawable ids.
	 */
	class ParsedWeiboInfo {
		String mid = null;
		String uid = null;
		String cid = null;
		int u_type = 0;
		String mcontent = null;
		String inserttime = null;
		String mtcontent = null;
		int transmidnum = 0;
		int commentnum = 0;
		int sourcefrom = 0;
		int codeid = 0;
		String pic_small = null;
		String headpic = null;
		String nickname = null;
		String starttime = null;
		String endtime = null;
		String activity_name = null;
		String activity_content = null;
	}

	/**
	 * A single user's posts plus that user's head picture and nickname, read from the reply's
	 * "date" object.
	 */
	class ParsedSingleUserWeiboList {
		String mheadpic = null;
		String mnickname = null;
		ArrayList<ParsedWeiboInfo> weibo_list = null;
	}

	/**
	 * One comment on a post; content has already been passed through ParseWebContent.
	 */
	class ParsedWeiboComment {
		int id = 0;
		String typeid = null;
		String postuid = null;
		String posttype = null;
		String uid = null;
		String uid_type = null;
		String tuid = null;
		String tuid_type = null;
		String postid = null;
		String username = null;
		String content = null;
		String inserttime = null;
		String isdelete = null;
		String floor = null;
	}

	/**
	 * Item of the brand store list; fensis and top are kept as text here, while
	 * ParsedBrandStoreDetail parses the same keys as integers.
	 */
	class ParsedBrandStoreInfo {
		String id = null;
		String uid = null;
		String logo = null;
		String group_name = null;
		String group_type_name = null;
		String fensis = null;
		String inserttime = null;
		String top = null;
	}

	/**
	 * Full details of one brand store, read from a "grouplist" object (an object here, not an
	 * array as in the store list).
	 */
	class ParsedBrandStoreDetail {
		String id = null;
		String uid = null;
		String group_name = null;
		String group_address = null;
		String group_type_name = null;
		String group_telephone = null;
		String group_mobile = null;
		String inserttime = null;
		String logo = null;
		String description = null;
        int top = 0;
        int fensis = 0;
        int micronums = 0;
        int isatt = 0;
        /**
         * Filled by ParseUserWeiboList from the "microlist" array inside the store object; empty,
         * not null, when that array is missing.
         */
        ArrayList<ParsedWeiboInfo> microlist = null;
	}

	class ParsedMallGoodInfo {
		String id = null;
		String goodname = null;
		int integral = 0;
		String starttime = null;
		String endtime = null;
		String gooddesc = null;
		String firstpic = null;
		String pic_big = null;
	}

	/**
	 * Points, addresses and goods list from the "microblogList" object; goodlist is created before
	 * the goods array is read, so it is empty rather than null when that array is absent.
	 */
	class ParsedMallInfo {
		int useableintegral = 0;
		String addr1 = null;
		String addr2 = null;
		String mobile = null;
		ArrayList<ParsedMallGoodInfo> goodlist = null;
	}

	/**
	 * starttime and endtime hold only the first ten characters of the server value, as cut by
	 * ParseDateFromTime.
	 */
	class ParsedTicketInfo {
		String code = null;
		String actname = null;
		String actpic = null;
		String group_name = null;
		String starttime = null;
		String endtime = null;
		String logo = null;
		String desc = null;
	}

	class ParsedUMsgItem {
		int id = 0;
		String fuid = null;
		int fuidtype = 0;
		String tuid = null;
		int tuidtype = 0;
		int mtype = 0;
		String mcontent = null;
		String ctime = null;
	}

	/**
	 * Conversation with one user: both nicknames plus the message items; messagelist is never null
	 * after parsing, only possibly empty.
	 */
	class ParsedUserMessage {
		String fnickname = null;
		String tnickname = null;
		String theadpic = null;
		ArrayList<ParsedUMsgItem> messagelist = null;
	}

	class ParsedMsgUserItem {
		String fuid = null;
		String tuid = null;
		String mcontent = null;
		String ctime = null;
		String sfuid_mheadpic = null;
		String sfuid_nickname = null;
		String stuid_mheadpic = null;
		String stuid_nickname = null;
	}

	/**
	 * Conversation summaries with the total count the server reports, which can differ from the
	 * number of items parsed.
	 */
	class ParsedMessageUser {
		int totalcount = 0;
		ArrayList<ParsedMsgUserItem> messagelist = null;
	}

	/**
	 * bid is read only for brand store messages; for user system messages it stays null.
	 */
	class ParsedMsgSystemItem {
		String id = null;
		String bid = null;
		String mcontent = null;
		String ctime = null;
		String sfuid_mheadpic = null;
		String sfuid_nickname = null;
	}
	
	/**
	 * Shared by province, city and area replies; ParseDistrictSyncCity picks which array to read.
	 */
	class ParsedDistrictCityInfo {
	       int id = 0;
	       String code = null;
	       String name = null;
	}
	
	/**
	 * id and status fall back to 0 when their text isn't a whole number.
	 */
	class ParsedBrandDistrictInfo{
	        int id = 0;
	        String province = null;
	        String city = null;
	        String area = null;
	        String name = null;
	        String ctime = null;
	        int status = 0;
	  }
	
	class ParsedUserBrandStroeInfo {
	        String uid = null;
	        String att_uid = null;
	        String id = null;
	        String group_name = null;
	       String logo = null;
	}
	
	class ParsedBrandGroupInfo {
	      String id = null;
	      String uid = null;
	      String group_name = null;
	      String group_address = null;
	      String logo = null;
	}
	
	class ParsedUserFriendsInfo {
	     String uid = null;
	     String att_uid = null;
	     String nickname = null;
	     String headpic_small = null;
	     String sign = null;
	}
	
	class ParsedUserFriendsATInfo {
	       String nickname = null;
	       String headpic_small = null;
	       String att_uid = null;
	}	
	/**
	 * One named group of friends for the mention list; user_list is created for every group and
	 * stays empty when the group has no "user_list" array.
	 */
	class ParsedUserFriendsATList {
		String group = null;
		ArrayList<ParsedUserFriendsATInfo> user_list = null;
	}
	
	class ParsedBrandFansInfo {
		 String id = null;
		 String uid = null;
		 String beatt_uid = null;
		 int beatt_type = 0;
		 String beatt_nickname = null;
		 String beatt_datetime = null;
		 int beatt_orderby = 0;
	}
	

    // 标示请求结果，

	public static final int RESULT_PARSE_ERROR	 	= 10; // 解析错误
	
    public static final int CONSTANT_SOURCEFROM_WEB = 0; 		// 标示广场列表微博来源为网络
    public static final int CONSTANT_SOURCEFROM_PHONE = 1; 		// 标示广场列表微博来源为手机


	// 用户登录信息
	public LoginInfo m_loginInfo = new LoginInfo();

    public static final int CONSTANT_GENDER_BOY = 0;
    public static final int CONSTANT_GENDER_GIRL = 1;
    
	private final String FILE_SETTINGS = "settings.txt";
	
	/**
	 * Selector values passed to ParseWeiboList; they choose which extra fields are read and
	 * whether items are reshaped for brand activities.
	 */
	private int 	WEIBOLIST_TYPE_PKBLOG = 0;							// 请求微博列表类型为泡客广场
    private int     WEIBOLIST_TYPE_BRANDBLOG = 1;							// 请求微博列表类型为品牌广场
    private int     WEIBOLIST_TYPE_BRANDTOPIC = 2;						// 请求微博列表类型为品牌活动
    private int     WEIBOLIST_TYPE_USERBLOG = 3;							// 请求微博列表类型为用户微博

	public static final int CONSTANT_WEIBOTYPE_USER = 1; 	// 标识为普通用户
	public static final int CONSTANT_WEIBOTYPE_BRAND = 2;	// 标识为品牌用户
	

	/**
	 * Marks the user as logged in; this and nothing else in the class sets isLogin to true.
	 */
	public void SetUserLogined(String uname, String uid)
	{
		m_loginInfo.isLogin = true;
		m_loginInfo.loginName = uname;
		m_loginInfo.uid = uid;
	}
	
	public void SetSelectedArea(String areaId, String areaName){}
	
	public void SetSelectedDistrict(String districtId, String districtName){}
	
	/**
	 * Reads settings.txt from the SD card line by line and applies key=value pairs; only
	 * "LoginName" is recognized. Returns true whenever the file could be read, even if no key
	 * matched, and false when the card or file is unavailable.
	 */
	public boolean ReadSettingsFromFile()
	{
		boolean result = false;
		
		if(FileUtils.isSDAvailable()){
			// A null buffer means the file couldn't be read; the method then returns false and
			// leaves the login info untouched.
			byte[] buffer = FileUtils.readBufferFromSD( FileUtils.APPDIR + FILE_SETTINGS );
			if(buffer != null){
				int len = buffer.length;
				int curLen = 0;
				int startIndex = 0;
				boolean isOneLine = false;
				
				// startIndex marks the start of the current line; a line ends at a newline byte
				// (10) or at the last byte of the buffer.
				for(int i=0; i<len; i++){
					if(i < (len - 1)){
						if(buffer[i] == 10){ // "\n"
							isOneLine = true;
						}
					}else{
						// At the last byte the line is forced to end and i jumps to len so that
						// curLen counts that byte; the loop's own increment then moves i past len
						// and ends the loop.
						isOneLine = true;
						i = len;
					}
					
					if(isOneLine){
						curLen = i - startIndex;
						
						// Drops a trailing carriage return (13) so CR LF files give the same text
						// as LF files; e.g. "LoginName=bob\r" followed by a newline at i = 14
						// gives curLen 14, trimmed to 13.
						if(curLen > 0 && buffer[i - 1] == 13){ // "\r"
							curLen--;
						}
						
						// Lines of three characters or fewer are skipped, so a valid entry needs
						// at least four characters; "a=bc" is read, "a=b" is not.
						if(curLen > 3){
							String text = new String(buffer, startIndex, curLen);
							int flagIndex = text.indexOf("=");
							// Requires an "=" after at least one character; a line starting with
							// "=" has no key and is ignored. Only the first "=" splits, so later
							// ones stay in the value.
							if(flagIndex > 0){
								String keyText = text.substring(0, flagIndex);
								keyText = keyText.trim();
								String valueText = text.substring(flagIndex+1, text.length());
								valueText = valueText.trim();
								
								// An empty value or the text "null" in any letter case leaves the
								// stored name unchanged, which matches SaveSeetingsToFile writing
								// "LoginName=null" when no name is set.
								if (valueText.length()>0 && !"null".equalsIgnoreCase(valueText)){ 
									if("LoginName".equals(keyText)){
										m_loginInfo.loginName = valueText;									
									}
								}							
							}
						}
						isOneLine = false;
						startIndex = i + 1;
					}
				}
				
				// Reached for any readable file, including an empty one.
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Overwrites settings.txt with the single LoginName line; returns false without writing when
	 * the SD card is unavailable, otherwise whatever FileUtils reports for the write.
	 */
	public boolean SaveSeetingsToFile()
	{
		boolean result = false;
		
		if(FileUtils.isSDAvailable()){			
			StringBuffer sb = new StringBuffer();
			
			// A null login name is written as the text "null", which ReadSettingsFromFile skips on
			// the next load.
			sb.append("LoginName=" + m_loginInfo.loginName + "\r\n");
			
			result = FileUtils.write2SDFromBuffer( FileUtils.APPDIR + FILE_SETTINGS, sb.toString() );
		}
		
		return result;
	}
	
	/**
	 * 解析接口返回json字符串
	 * @param jsonString json字符串
	 * @param interfaceStr 返回json的接口类型
	 * @return 解析后返回对象
	 */
	public ParsedData ParseGetData(String jsonString, String interfaceStr){
		
		// The returned object is never null; on any failure result holds RESULT_PARSE_ERROR and
		// obj stays null unless it was set before the failure.
		ParsedData retData = new ParsedData();
		long startTime = System.currentTimeMillis();
		
		// Any JSONException from the reply itself, from the result/msg reads, or from a parser
		// that lets exceptions out ends here and turns the whole reply into a parse error.
		try {
			// 开始解析
			JSONObject obj = new JSONObject(jsonString);
			// The value is read as text; a missing key throws, while a value that isn't a whole
			// number, such as "ok", keeps RESULT_PARSE_ERROR.
			retData.result = JSONGetInt(obj, "result", RESULT_PARSE_ERROR);
			// A missing "msg" key throws and the catch below overwrites the result already read,
			// so replies must carry both keys.
			retData.msg = JSONGetString(obj, "msg");
			

			// Handled before the main chain; in that chain "login" and "register" reach only the
			// result-and-msg branch, which does nothing, so the ParsedLogin stays in obj.
			if("login".equals(interfaceStr) || "register".equals(interfaceStr)){
				retData.obj = ParseLogin(obj);
			} 
			
			// Exactly one branch runs for a given name; several names share a parser, and the
			// boolean or int argument selects the variant, e.g. "message_brand_store" passes true
			// so ParseMessageSystem also reads "bid".
			if("user_info".equals(interfaceStr)){
				retData.obj = ParseUserInfo(obj);
			}else if("weibo_list".equals(interfaceStr)){
				retData.obj =  ParseWeiboList(obj, WEIBOLIST_TYPE_PKBLOG);
			}else if("brand_weibo_list".equals(interfaceStr)){
				retData.obj =  ParseWeiboList(obj, WEIBOLIST_TYPE_BRANDBLOG);
			}else if("brand_activity_list".equals(interfaceStr)){
				retData.obj =  ParseWeiboList(obj, WEIBOLIST_TYPE_BRANDTOPIC);
			}else if("single_user_weibo_list".equals(interfaceStr)){
				retData.obj =  ParseSingleUserWeiboList(obj);
			}else if("single_weibo_comment".equals(interfaceStr)){
				retData.obj =  ParseWeiboComment(obj);
			}else if("brand_store_list".equals(interfaceStr)){
				retData.obj =  ParseBrandStoreList(obj);
			}else if("mall_info".equals(interfaceStr)){
				retData.obj =  ParseMallInfo(obj);
			}else if("ticket".equals(interfaceStr)){
				retData.obj =  ParseTicket(obj);
			}else if("single_user_message".equals(interfaceStr)){
				retData.obj =  ParseUserMessage(obj);
			}else if("message_user".equals(interfaceStr)){
				retData.obj =  ParseMessageUser(obj);
			}else if("message_system".equals(interfaceStr)){
				retData.obj =  ParseMessageSystem(obj,false);				
			}else if("message_brand_store".equals(interfaceStr)){
				retData.obj =  ParseMessageSystem(obj,true);			
			}else if("district_sync_province".equals(interfaceStr) || "province".equals(interfaceStr)){
				retData.obj =  ParseDistrictSyncCity(obj,0);	
            }else if("district_sync_city".equals(interfaceStr) || "city".equals(interfaceStr)){
               retData.obj =  ParseDistrictSyncCity(obj,1);       
            }else if("district_sync_area".equals(interfaceStr)){
                   retData.obj =  ParseDistrictSyncCity(obj,2);       
             }else if("brand_district".equals(interfaceStr)){
                   retData.obj =  ParseBrandDistrict(obj);          
             }else if("brand_store_detail".equals(interfaceStr)){
                   retData.obj =  ParseBrandStoreDetail(obj); 
             }else if("brand_group_list".equals(interfaceStr) || "user_brand_interest".equals(interfaceStr)){
                   retData.obj =  ParseBrandGroupList(obj); 
             }else if("user_brand_store".equals(interfaceStr)){
                   retData.obj =  ParseUserBrandStore(obj);    
             }else if("user_friends".equals(interfaceStr)){
                   retData.obj =  ParseUserFriends(obj); 
             }else if("user_friends_at".equals(interfaceStr)){
                   retData.obj =  ParseUserFriendsAT(obj);        
             }else if("brand_betattention_list".equals(interfaceStr)){
                   retData.obj =  ParseBrandFansList(obj);     
             }else if("hangye_leibie".equals(interfaceStr)){
                   retData.obj =  ParseHangyeLeibie(obj);                    	                      
             }else if("login".equals(interfaceStr) || "register".equals(interfaceStr) || 
                     "reset_passwd".equals(interfaceStr) || "comment_recive".equals(interfaceStr) ||
                     "follow".equals(interfaceStr) || "new_weibo".equals(interfaceStr) ||
                     "signature_update".equals(interfaceStr) || "message_recive".equals(interfaceStr) ||
                     "user_update".equals(interfaceStr) || "photo_update".equals(interfaceStr) ||
                     "get_ticket".equals(interfaceStr) || "batch_follow".equals(interfaceStr) ||
                     "goods_exchange".equals(interfaceStr) || "forgetpassword".equals(interfaceStr) ||
                     "add_integral".equals(interfaceStr) || "feedback".equals(interfaceStr)){
               // 这些接口只返回 result 和 msg
           }else{
        	   // An unlisted name is only logged; result and msg are still returned and obj stays
        	   // null.
        	   System.out.println("parse json: unknow interface : " + interfaceStr);
           }			
			
		} catch (JSONException e1) {
			// 返回结果解析出错
			retData.result = RESULT_PARSE_ERROR;
			System.out.println("parse json error: " + e1.getMessage());
		}
		
		// The elapsed time covers the JSON construction and the chosen parser, and is printed with
		// the result code and message.
		long usedMillis = System.currentTimeMillis() - startTime;
		System.out.println("r:" + retData.result + " msg:" + retData.msg + " parse time:" + usedMillis);
		
		return retData;
	}
	
	
	/**
	 * Reads a field as text; a missing key throws JSONException, and the text "null" in any letter
	 * case comes back as a Java null, so callers can't tell that text from an absent value.
	 */
	public static String JSONGetString(JSONObject obj, String name) throws JSONException{
		
		String value = obj.getString(name);
		
		if("null".equalsIgnoreCase(value)){
			value = null;
		}
		
		return value;
	}
	
	/**
	 * Parses the field's text with ParseInt; "12" gives 12, while "12.5", "abc" or a "null" value
	 * give defaultValue. A missing key still throws.
	 */
	public static int JSONGetInt(JSONObject obj, String name, int defaultValue) throws JSONException{
		
		int retValue = defaultValue;
		String value = JSONGetString(obj, name);
		
		if(value != null){
			retValue = ParseInt(value, defaultValue);
		}
		
		return retValue;		
	}
	
	// 用户登录接口解析
	private ParsedLogin ParseLogin(JSONObject obj) throws JSONException{
		// Reads only "uid"; if it is missing the exception reaches ParseGetData and the whole
		// reply counts as a parse error.
		ParsedLogin data = new ParsedLogin();
		data.uid = JSONGetString(obj,"uid");
		return data;
	}
	
	// 用户信息接口解析
	private ParsedUserInfo ParseUserInfo(JSONObject obj) throws JSONException{
		// getJSONObject throws when "userinfo" is absent, and so does any missing key inside it,
		// since every field is read through the throwing helpers; either way ParseGetData reports
		// a parse error.
		ParsedUserInfo data = new ParsedUserInfo();
		JSONObject json = obj.getJSONObject("userinfo");
		if  (json!= null) {
    		data.nickname = JSONGetString(json,"nickname");
    		data.realname= JSONGetString(json,"realname");
    		data.sign= JSONGetString(json,"sign");
    		data.headpic_small= JSONGetString(json,"headpic_small");
    		data.headpic_big= JSONGetString(json,"headpic_big");
    		data.gender= JSONGetInt(json,"gender", 0);
    		data.birth = JSONGetString(json,"birth");
    		data.groupnums= JSONGetInt(json,"groupnums", 0);
    		data.att_nums= JSONGetInt(json,"att_nums", 0);
    		data.mic_nums= JSONGetInt(json,"mic_nums", 0);
    		data.province1= JSONGetString(json,"province1");
    		data.city1= JSONGetString(json,"city1");
    		data.addr1= JSONGetString(json,"addr1");
    		data.province2= JSONGetString(json,"province2");
    		data.city2= JSONGetString(json,"city2");
    		data.addr2= JSONGetString(json,"addr2");
    		data.province1_name= JSONGetString(json,"province1_name");
    		data.city1_name= JSONGetString(json,"city1_name");
    		data.province2_name= JSONGetString(json,"province2_name");
    		data.city2_name= JSONGetString(json,"city2_name");
    		data.mobile = JSONGetString(json,"mobile");
    		data.email = JSONGetString(json,"email");
    		data.interest= JSONGetString(json,"interest");
    		data.isatt= JSONGetInt(json,"isatt", 0);
		}
		return data;
	}
	
	// 微博列表接口解析
	private ArrayList<ParsedWeiboInfo> ParseWeiboList(JSONObject objFull, int type){		
		// Returns an empty list, never null, when "weibo_list" is missing or isn't an array; an
		// item with any missing key is logged and dropped while the other items are kept.
		ArrayList<ParsedWeiboInfo> data = new ArrayList<ParsedWeiboInfo>();
		JSONArray ja = null;		
		try {
			ja = objFull.getJSONArray("weibo_list");
		} catch (JSONException e) {
			
		}
		if  (ja!= null) {
    		int length = ja.length();
    		System.out.println("count:" + length);
    		for (int i=0; i<length;i++){
    			try {
    				// Every key read below must exist in the item, otherwise JSONGetString throws
    				// and the item is skipped.
    				JSONObject obj = ja.getJSONObject(i);
    				ParsedWeiboInfo item = new ParsedWeiboInfo();
    				item.mid= JSONGetString(obj,"mid");
    				item.uid= JSONGetString(obj,"uid");
    				item.cid= JSONGetString(obj,"cid");
    				item.u_type= JSONGetInt(obj,"u_type", 0);
    				item.mcontent= JSONGetString(obj,"mcontent");
    				item.inserttime= JSONGetString(obj,"inserttime");
    				item.mtcontent= JSONGetString(obj,"mtcontent");
    				item.transmidnum= JSONGetInt(obj,"transmidnum", 0);
    				item.commentnum= JSONGetInt(obj,"commentnum", 0);
    				item.codeid= JSONGetInt(obj,"codeid", 0);
    				item.sourcefrom= JSONGetInt(obj,"sourcefrom", 0);
    				item.pic_small= JSONGetString(obj,"pic_small");

                    // Only the square list reads author head picture and nickname, and only the
                    // activity list reads dates and activity text; brand and user post lists take
                    // neither branch and leave those fields null.
                    if(type == WEIBOLIST_TYPE_PKBLOG) {
                       item.headpic = JSONGetString(obj,"headpic");
                       item.nickname = JSONGetString(obj,"nickname");
                    }else if(type == WEIBOLIST_TYPE_BRANDTOPIC){
                       // Dates are cut to their first ten characters, e.g. "2013-05-01 10:00:00"
                       // becomes "2013-05-01".
                       item.starttime = ParseDateFromTime(JSONGetString(obj,"starttime"));
                       item.endtime = ParseDateFromTime(JSONGetString(obj,"endtime"));
                       item.activity_name = JSONGetString(obj,"activity_name");
                       item.activity_content = JSONGetString(obj,"activity_content");
                       
                       // fake data for weibo item adapter
                       item.headpic = item.pic_small;
                       // After this, headpic shows the activity picture, no post picture is shown,
                       // and nickname and mcontent show the activity name and content.
                       item.pic_small = null;
                       item.nickname = item.activity_name;
                       item.mcontent = item.activity_content;
                    }  
                    
                    // Forwarded text is joined to the post text before conversion, so "hi" with
                    // mtcontent "there" becomes "hi @there" and emoticon tags in both parts are
                    // converted in the next step.
                    if(item.mtcontent != null && item.mtcontent.length() > 0) {
                    		item.mcontent = item.mcontent + " @" + item.mtcontent;
                    }
                    
                    // Rewrites emoticon image tags to carry drawable ids that the ImageGetter from
                    // GetImageGetterFromAssets can load.
                    item.mcontent = ParseWebContent(item.mcontent);
                    
                    
    				data.add(item);
				} catch (JSONException e1) {
					// Only this item is lost; parsing continues with the next index.
					System.out.println("parse weibo list error: " + e1.getMessage());
				}    				
    		}
        }		
		return data;
	}
	
	// 微博列表接口解析
	private ArrayList<ParsedWeiboInfo> ParseUserWeiboList(JSONObject objFull, boolean isMicroList){		
		// Reads fewer fields than ParseWeiboList and never reshapes items; isMicroList picks the
		// "microlist" array used inside store details instead of "weibo_list".
		ArrayList<ParsedWeiboInfo> data = new ArrayList<ParsedWeiboInfo>();
		JSONArray ja = null;		
		try {
		    // A missing array under either key is caught, and the method returns an empty list.
		    if(isMicroList) {
		        ja = objFull.getJSONArray("microlist");
		    }else {
		        ja = objFull.getJSONArray("weibo_list");
		    }
		} catch (JSONException e) {
			
		}
		if  (ja!= null) {
    		int length = ja.length();
    		System.out.println("count:" + length);
    		for (int i=0; i<length;i++){
    			try {
    				JSONObject obj = ja.getJSONObject(i);
    				
    				ParsedWeiboInfo item = new ParsedWeiboInfo();

    				item.mid= JSONGetString(obj,"mid");
    				item.uid= JSONGetString(obj,"uid");
    				item.mcontent= JSONGetString(obj,"mcontent");
    				item.inserttime= JSONGetString(obj,"inserttime");
    				item.mtcontent= JSONGetString(obj,"mtcontent");
    				item.sourcefrom= JSONGetInt(obj,"sourcefrom", 0);
                    item.transmidnum= JSONGetInt(obj,"transmidnum", 0);
                    item.commentnum= JSONGetInt(obj,"commentnum", 0);

                    if(item.mtcontent != null && item.mtcontent.length() > 0) {
                		item.mcontent = item.mcontent + " @" + item.mtcontent;
                    }
                        
                    item.mcontent = ParseWebContent(item.mcontent);                                        
                    
    				data.add(item);
				} catch (JSONException e1) {
					System.out.println("parse weibo list error: " + e1.getMessage());
				}    				
    		}
        }		
		return data;
	}
	
	   // 用户微博列表接口解析
    private ParsedSingleUserWeiboList ParseSingleUserWeiboList(JSONObject obj) throws JSONException{
        // The post list is parsed first and can't throw, but a missing "date" object then throws
        // and ParseGetData discards the whole result as a parse error.
        ParsedSingleUserWeiboList data = new ParsedSingleUserWeiboList();
        data.weibo_list = ParseWeiboList(obj, WEIBOLIST_TYPE_USERBLOG);        
        
        // The user's head picture and nickname come from an object named "date".
        JSONObject json = obj.getJSONObject("date");
        if  (json!= null) {            
            data.mheadpic = JSONGetString(json,"mheadpic");
            data.mnickname = JSONGetString(json,"mnickname");
        }
        return data;
    }
    
    // 微博评论列表解析
    private ArrayList<ParsedWeiboComment> ParseWeiboComment(JSONObject objFull){        
        // Returns an empty list when "comment_list" is missing; an item lacking any key read here
        // is skipped.
        ArrayList<ParsedWeiboComment> data = new ArrayList<ParsedWeiboComment>();
        JSONArray ja = null;        
        try {            
            ja = objFull.getJSONArray("comment_list");
        } catch (JSONException e) {
            
        }
        if  (ja!= null) {
            int length = ja.length();
            System.out.println("count:" + length);
            for (int i=0; i<length;i++){
                try {
                    JSONObject obj = ja.getJSONObject(i);
                    ParsedWeiboComment item = new ParsedWeiboComment();
                    item.id = JSONGetInt(obj, "id", 0);
                    item.typeid = JSONGetString(obj, "typeid");
                    item.postuid = JSONGetString(obj, "postuid");
                    item.posttype = JSONGetString(obj, "posttype");
                    item.uid = JSONGetString(obj, "uid");
                    item.uid_type = JSONGetString(obj, "uid_type");
                    item.tuid = JSONGetString(obj, "tuid");
                    item.tuid_type = JSONGetString(obj, "tuid_type");
                    item.postid = JSONGetString(obj, "postid");
                    item.username = JSONGetString(obj, "username");
                    // Comment text gets the same emoticon conversion as post text, so the same
                    // ImageGetter can show it.
                    item.content = ParseWebContent(JSONGetString(obj, "content"));
                    item.inserttime = JSONGetString(obj, "inserttime");
                    item.isdelete = JSONGetString(obj, "isdelete");
                    item.floor = JSONGetString(obj, "floor");
 
                    data.add(item);
                } catch (JSONException e1) {
                    System.out.println("parse weibo comment error: " + e1.getMessage());
                }

            }
        }
        return data;
    }
	
    // 品牌专区圈子列表解析
	private ArrayList<ParsedBrandStoreInfo> ParseBrandStoreList(JSONObject objFull){       
		// Reads the "grouplist" array; a missing array gives an empty list and an incomplete item
		// is skipped.
		ArrayList<ParsedBrandStoreInfo> data = new ArrayList<ParsedBrandStoreInfo>();
		JSONArray ja = null;		
		try {
			ja = objFull.getJSONArray("grouplist");
		} catch (JSONException e) {
			
		}
		if  (ja!= null) {
    		int length = ja.length();
    		System.out.println("count:" + length);
    		for (int i=0; i<length;i++){
    			try {
    				JSONObject obj = ja.getJSONObject(i);
    				ParsedBrandStoreInfo item = new ParsedBrandStoreInfo();			
    				item.id = JSONGetString(obj, "id");
    				item.uid = JSONGetString(obj, "uid");
    				item.logo = JSONGetString(obj, "logo");
    				item.group_name = JSONGetString(obj, "group_name");
    				item.group_type_name = JSONGetString(obj, "group_type_name");
    				item.fensis = JSONGetString(obj, "fensis");
    				item.inserttime = JSONGetString(obj, "inserttime");
    				item.top = JSONGetString(obj, "top");		   				
    				data.add(item);
				} catch (JSONException e1) {
					System.out.println("parse brand store list error: " + e1.getMessage());
				}    				
    		}
        }		
		return data;
	}
	
	  // 品牌专区圈子明细解析
    private ParsedBrandStoreDetail ParseBrandStoreDetail(JSONObject objFull) throws JSONException{    	
		// Unlike the list parsers, a missing "grouplist" object or any missing key in it throws,
		// making the whole reply a parse error.
		ParsedBrandStoreDetail data = new ParsedBrandStoreDetail();
		// The key is the same as the store list's, but here it must hold a single object.
		JSONObject json = objFull.getJSONObject("grouplist");
		if  (json!= null) {
    		data.id = JSONGetString(json, "id");
    		data.uid = JSONGetString(json, "uid");
    		data.group_name = JSONGetString(json, "group_name");
    		data.group_address = JSONGetString(json, "group_address");
    		data.group_type_name = JSONGetString(json, "group_type_name");
    		data.group_telephone = JSONGetString(json, "group_telephone");
    		data.group_mobile = JSONGetString(json, "group_mobile");
    		data.inserttime = JSONGetString(json, "inserttime");
    		data.logo = JSONGetString(json, "logo");
    		data.description = JSONGetString(json, "description");
    		data.fensis  = JSONGetInt(json, "fensis", 0);
    		data.top = JSONGetInt(json, "top", 0);
    		data.micronums = JSONGetInt(json, "micronums", 0);
    		data.isatt = JSONGetInt(json, "isatt", 0);		   				
    		// The store's posts sit inside the store object itself under "microlist".
    		data.microlist = ParseUserWeiboList(json, true);
        }		
		return data;
	}
    
	
	// 会员尚品请求接口解析
	private ParsedMallInfo ParseMallInfo(JSONObject objFull) throws JSONException {      
	    // A missing "microblogList" object or any missing top-level key in it throws; problems in
	    // the goods array are only logged.
	    ParsedMallInfo data = new ParsedMallInfo();
        JSONObject json = objFull.getJSONObject("microblogList");
		if  (json!= null) {
    		data.useableintegral = JSONGetInt(json, "useableintegral", 0);
    		data.addr1 = JSONGetString(json, "addr1");
    		data.addr2 = JSONGetString(json, "addr2");
    		data.mobile = JSONGetString(json, "mobile");
    		
    		// Created before the array lookup so callers get an empty list, not null, when no
    		// goods are sent.
    		data.goodlist = new ArrayList<ParsedMallGoodInfo>();
    		JSONArray ja = null;
    		try {
    			// The goods array is read under the key "goodlis" exactly as written; any other
    			// spelling counts as missing and leaves goodlist empty.
    			ja = json.getJSONArray("goodlis");
    		} catch (JSONException e) {
    			
    		}
    		if  (ja!= null) {
        		int length = ja.length();
        		System.out.println("count:" + length);
        		for (int i=0; i<length;i++){
        			try {
        				JSONObject obj = ja.getJSONObject(i);
        				ParsedMallGoodInfo item = new ParsedMallGoodInfo();			
        				item.id = JSONGetString(obj, "id");
        				item.goodname = JSONGetString(obj, "goodname");
        				item.integral = JSONGetInt(obj, "integral", 0);
        				// Validity dates keep only their first ten characters.
        				item.starttime = ParseDateFromTime(JSONGetString(obj, "starttime"));
        				item.endtime = ParseDateFromTime(JSONGetString(obj, "endtime"));
        				item.gooddesc = JSONGetString(obj, "gooddesc");
        				item.firstpic = JSONGetString(obj, "firstpic");
        				item.pic_big = JSONGetString(obj, "pic_big");		   				
        				data.goodlist.add(item);
    				} catch (JSONException e1) {
    					System.out.println("parse mall info error: " + e1.getMessage());
    				}    				
        		}
            }
        }		
		return data;
	}
	
	
	// 用户消费券接口解析
	private ArrayList<ParsedTicketInfo> ParseTicket(JSONObject objFull){       
		// Reads "ticketList"; returns an empty list when absent, and an item missing any key is
		// skipped.
		ArrayList<ParsedTicketInfo> data = new ArrayList<ParsedTicketInfo>();
		JSONArray ja = null;		
		try {
			ja = objFull.getJSONArray("ticketList");
		} catch (JSONException e) {
			
		}
		if  (ja!= null) {
    		int length = ja.length();
    		System.out.println("count:" + length);
    		for (int i=0; i<length;i++){
    			try {
    				JSONObject obj = ja.getJSONObject(i);
    				ParsedTicketInfo item = new ParsedTicketInfo();			
    				item.code = JSONGetString(obj, "code");
    				item.actname = JSONGetString(obj, "actname");
    				item.actpic = JSONGetString(obj, "actpic");
    				item.group_name = JSONGetString(obj, "group_name");
    				item.starttime = ParseDateFromTime(JSONGetString(obj, "starttime"));
    				item.endtime = ParseDateFromTime(JSONGetString(obj, "endtime"));
    				item.logo = JSONGetString(obj, "logo");
    				item.desc = JSONGetString(obj, "desc");		   				
    				data.add(item);
				} catch (JSONException e1) {
					System.out.println("parse ticket error: " + e1.getMessage());
				}    				
    		}
        }		
		return data;
	}
	
	// 用户私信列表接口解析
    private ParsedUserMessage ParseUserMessage(JSONObject obj) throws JSONException{    	
		// The three nickname and head picture keys are required and throw when absent; the message
		// array is optional.
		ParsedUserMessage data = new ParsedUserMessage();
		data.fnickname = JSONGetString(obj, "fnickname");
		data.tnickname = JSONGetString(obj, "tnickname");
		data.theadpic = JSONGetString(obj, "theadpic");
		
		// Set before the lookup so messagelist is empty, never null, when the array is missing.
		data.messagelist = new ArrayList<ParsedUMsgItem>();
		JSONArray ja = null;
		try {
			ja = obj.getJSONArray("messagelist");
		} catch (JSONException e) {
			
		}
		if  (ja!= null) {
    		int length = ja.length();
    		System.out.println("count:" + length);
    		for (int i=0; i<length;i++){
    			try {
    				JSONObject json = ja.getJSONObject(i);
    				ParsedUMsgItem item = new ParsedUMsgItem();			
    				item.id = JSONGetInt(json, "id", 0);
    				item.fuid = JSONGetString(json, "fuid");
    				item.fuidtype = JSONGetInt(json, "fuidtype", 0);
    				item.tuid = JSONGetString(json, "tuid");
    				item.tuidtype = JSONGetInt(json, "tuidtype", 0);
    				item.mtype = JSONGetInt(json, "mtype", 0);
    				item.mcontent = JSONGetString(json, "mcontent");
    				item.ctime = JSONGetString(json, "ctime");
    				data.messagelist.add(item);
				} catch (JSONException e1) {
					System.out.println("parse user message error: " + e1.getMessage());
				}    				
    		}
        }		
		return data;
	}
    
 // 用户私信列表接口解析
    private ParsedMessageUser ParseMessageUser(JSONObject obj) throws JSONException{    	
		// totalcount is required as a key but falls back to 0 when its text isn't a whole number;
		// the message array is optional.
		ParsedMessageUser data = new ParsedMessageUser();		
		
		data.totalcount = JSONGetInt(obj, "totalcount", 0);
		
		data.messagelist = new ArrayList<ParsedMsgUserItem>();
		JSONArray ja = null;
		try {
			ja = obj.getJSONArray("messagelist");
		} catch (JSONException e) {
			
		}
		if  (ja!= null) {
    		int length = ja.length();
    		System.out.println("count:" + length);
    		for (int i=0; i<length;i++){
    			try {
    				JSONObject json = ja.getJSONObject(i);
    				ParsedMsgUserItem item = new ParsedMsgUserItem();	
    				item.fuid = JSONGetString(json, "fuid");
    				item.tuid = JSONGetString(json, "tuid");
    				item.mcontent = JSONGetString(json, "mcontent");
    				item.ctime = JSONGetString(json, "ctime");
    				item.sfuid_mheadpic = JSONGetString(json, "sfuid_mheadpic");
    				item.sfuid_nickname = JSONGetString(json, "sfuid_nickname");
    				item.stuid_mheadpic = JSONGetString(json, "stuid_mheadpic");
    				item.stuid_nickname = JSONGetString(json, "stuid_nickname");
    				data.messagelist.add(item);
				} catch (JSONException e1) {
					System.out.println("parse message user error: " + e1.getMessage());
				}    				
    		}
        }		
		return data;
	}
	
	   // 用户系统消息列表接口解析
	   // 品牌系统消息列表接口解析
    private  ArrayList<ParsedMsgSystemItem> ParseMessageSystem(JSONObject obj, boolean isGroup){    	
		// Shared by user and brand store system messages; isGroup adds the "bid" key, which then
		// becomes required for each item.
		ArrayList<ParsedMsgSystemItem> data = new ArrayList<ParsedMsgSystemItem>();
		JSONArray ja = null;		
		try {
			ja = obj.getJSONArray("messagelist");
		} catch (JSONException e) {
			
		}
		if  (ja!= null) {
    		int length = ja.length();
    		System.out.println("count:" + length);
    		for (int i=0; i<length;i++){
    			try {
    				JSONObject json = ja.getJSONObject(i);
    				ParsedMsgSystemItem item = new ParsedMsgSystemItem();			
    				item.id = JSONGetString(json, "id");
    				// With isGroup true an item without "bid" is dropped; with false, bid stays
    				// null.
    				if(isGroup) {
    				    item.bid = JSONGetString(json, "bid");
    				}
    				item.mcontent = JSONGetString(json, "mcontent");
    				item.ctime = JSONGetString(json, "ctime");
    				item.sfuid_mheadpic = JSONGetString(json, "sfuid_mheadpic");
    				item.sfuid_nickname = JSONGetString(json, "sfuid_nickname");
    				data.add(item);
				} catch (JSONException e1) {
					System.out.println("parse message system error: " + e1.getMessage());
				}    				
    		}
        }		
		return data;
	}
	
	   // District Sync Infos.(Province, city and area infos.)
    // 区域查询接口 (省)
    // 区域查询接口 (市)
	   // 区域查询接口 (区)
       // 区域查询 省(接口)
       // 区域查询 市(接口)
    private ArrayList<ParsedDistrictCityInfo> ParseDistrictSyncCity(JSONObject obj, int type){       
        // type picks the array: 0 reads "province_list", 1 "city_list", 2 "area_list"; any other
        // value leaves ja null and returns an empty list.
        ArrayList<ParsedDistrictCityInfo> data = new ArrayList<ParsedDistrictCityInfo>();
        JSONArray ja = null;        
        try {
            if(type == 0) {
               ja = obj.getJSONArray("province_list");
            }else if(type == 1){
               ja = obj.getJSONArray("city_list");
            }else if(type == 2){
               ja = obj.getJSONArray("area_list");
            }
        } catch (JSONException e) {
            
        }
        if  (ja!= null) {
            int length = ja.length();
            System.out.println("count:" + length);
            for (int i=0; i<length;i++){
                try {
                    JSONObject json = ja.getJSONObject(i);
                    ParsedDistrictCityInfo item = new ParsedDistrictCityInfo();         
                    item.id = JSONGetInt(json, "id", 0);
                    item.code = JSONGetString(json, "code");
                    item.name = JSONGetString(json, "name");                       
                    data.add(item);
                } catch (JSONException e1) {
                    System.out.println("parse district city error: " + e1.getMessage());
                }                   
            }
        }       
        return data;
    }
    
    // 品牌专区抽奖区域请求接口
    private ArrayList<ParsedBrandDistrictInfo> ParseBrandDistrict(JSONObject obj){       
        // Reads the "grouplist" array into district entries; a missing array gives an empty list.
        ArrayList<ParsedBrandDistrictInfo> data = new ArrayList<ParsedBrandDistrictInfo>();
        JSONArray ja = null;        
        try {            
               ja = obj.getJSONArray("grouplist");            
        } catch (JSONException e) {
            
        }
        if  (ja!= null) {
            int length = ja.length();
            System.out.println("count:" + length);
            for (int i=0; i<length;i++){
                try {
                    JSONObject json = ja.getJSONObject(i);
                    ParsedBrandDistrictInfo item = new ParsedBrandDistrictInfo();         
                    item.id = JSONGetInt(json, "id", 0);
                    item.province = JSONGetString(json, "province");
                    item.city = JSONGetString(json, "city");
                    item.area = JSONGetString(json, "area");
                    item.name = JSONGetString(json, "name");   
                    item.ctime = JSONGetString(json, "ctime");
                    item.status = JSONGetInt(json, "status", 0); 
                    
                    data.add(item);
                } catch (JSONException e1) {
                    System.out.println("parse brand district error: " + e1.getMessage());
                }                   
            }
        }       
        return data;
    }
    
    // 用户品牌专区圈子信息更新
    private ArrayList<ParsedUserBrandStroeInfo> ParseUserBrandStore(JSONObject obj){       
        // Reads "groupList" with a capital L, unlike the "grouplist" key used by the store list
        // and district parsers.
        ArrayList<ParsedUserBrandStroeInfo> data = new ArrayList<ParsedUserBrandStroeInfo>();
        JSONArray ja = null;        
        try {            
               ja = obj.getJSONArray("groupList");            
        } catch (JSONException e) {
            
        }
        if  (ja!= null) {
            int length = ja.length();
            System.out.println("count:" + length);
            for (int i=0; i<length;i++){
                try {
                    JSONObject json = ja.getJSONObject(i);
                    ParsedUserBrandStroeInfo item = new ParsedUserBrandStroeInfo();         
                    item.uid = JSONGetString(json, "uid");
                    item.att_uid = JSONGetString(json, "att_uid");
                    item.id = JSONGetString(json, "id");
                    item.group_name = JSONGetString(json, "group_name");
                    item.logo = JSONGetString(json, "logo");         
                    
                    data.add(item);
                } catch (JSONException e1) {
                    System.out.println("parse user brand store error: " + e1.getMessage());
                }                   
            }
        }       
        return data;
    }

    // 品牌圈子智能推荐
    private ArrayList<ParsedBrandGroupInfo> ParseBrandGroupList(JSONObject obj){       
        // Used for both "brand_group_list" and "user_brand_interest"; both replies are read from
        // the "groupList" array.
        ArrayList<ParsedBrandGroupInfo> data = new ArrayList<ParsedBrandGroupInfo>();
        JSONArray ja = null;        
        try {            
               ja = obj.getJSONArray("groupList");            
        } catch (JSONException e) {
            
        }
        if  (ja!= null) {
            int length = ja.length();
            System.out.println("count:" + length);
            for (int i=0; i<length;i++){
                try {
                    JSONObject json = ja.getJSONObject(i);
                    ParsedBrandGroupInfo item = new ParsedBrandGroupInfo();         
                    item.id = JSONGetString(json, "id");
                    item.uid = JSONGetString(json, "uid");
                    item.group_name = JSONGetString(json, "group_name");
                    item.group_address = JSONGetString(json, "group_address");
                    item.logo = JSONGetString(json, "logo");         
                    
                    data.add(item);
                } catch (JSONException e1) {
                    System.out.println("parse brand group list error: " + e1.getMessage());
                }                   
            }
        }       
        return data;
    }
    
    // 用户好友列表
    private ArrayList<ParsedUserFriendsInfo> ParseUserFriends(JSONObject obj){       
        // Reads "friendList"; the same key holds grouped entries in the mention-list reply, which
        // ParseUserFriendsAT reads instead.
        ArrayList<ParsedUserFriendsInfo> data = new ArrayList<ParsedUserFriendsInfo>();
        JSONArray ja = null;        
        try {            
               ja = obj.getJSONArray("friendList");            
        } catch (JSONException e) {
            
        }
        if  (ja!= null) {
            int length = ja.length();
            System.out.println("count:" + length);
            for (int i=0; i<length;i++){
                try {
                    JSONObject json = ja.getJSONObject(i);
                    ParsedUserFriendsInfo item = new ParsedUserFriendsInfo();         
                    item.uid = JSONGetString(json, "uid");
                    item.att_uid = JSONGetString(json, "att_uid");
                    item.nickname = JSONGetString(json, "nickname");
                    item.headpic_small = JSONGetString(json, "headpic_small"); 
                    item.sign = JSONGetString(json, "sign");
                    
                    data.add(item);
                } catch (JSONException e1) {
                    System.out.println("parse user friends error: " + e1.getMessage());
                }                   
            }
        }       
        return data;
    }    

    // @好友
    private ArrayList<ParsedUserFriendsATList> ParseUserFriendsAT(JSONObject obj){       
        // Two levels: each "friendList" entry is a group with its own "user_list" array; errors in
        // one user drop only that user, a missing "group" key drops the whole group.
        ArrayList<ParsedUserFriendsATList> data = new ArrayList<ParsedUserFriendsATList>();
        JSONArray ja = null;        
        try {            
               ja = obj.getJSONArray("friendList");            
        } catch (JSONException e) {
            
        }
        if  (ja!= null) {
            int length = ja.length();
            System.out.println("count:" + length);
            for (int i=0; i<length;i++){
                try {
                    JSONObject json = ja.getJSONObject(i);
                    ParsedUserFriendsATList item = new ParsedUserFriendsATList();    
                    // Created up front so a group without users still appears with an empty list.
                    item.user_list = new ArrayList<ParsedUserFriendsATInfo> ();
                    
                    item.group = JSONGetString(json, "group");
                    
                    JSONArray jaUser = null;  
                    try {            
                           // A missing "user_list" is caught here, so the group is still added
                           // below.
                           jaUser = json.getJSONArray("user_list");            
                    } catch (JSONException eUserList) {
                        
                    }
                    if  (jaUser!= null) {
                        int lengthUser = jaUser.length();
                        System.out.println("count:" + lengthUser);
                        for (int j=0; j<lengthUser;j++){
                             try {            
                                  JSONObject user_json = jaUser.getJSONObject(j);
                                  ParsedUserFriendsATInfo userItem = new ParsedUserFriendsATInfo();
                                  
                                  userItem.nickname = JSONGetString(user_json, "nickname");
                                  userItem.headpic_small = JSONGetString(user_json, "headpic_small");
                                  userItem.att_uid = JSONGetString(user_json, "att_uid");  
                                  
                                  item.user_list.add(userItem);
                             }catch (JSONException eUser) {
                                  // Only this user is skipped; the group keeps the users parsed so
                                  // far.
                                  System.out.println("parse user friends at (user_list) error: " + eUser.getMessage());
                             }
                       }
                    }
                    // Added after its users are parsed, so group order follows the reply.
                    data.add(item);
                } catch (JSONException e1) {
                    System.out.println("parse user friends at error: " + e1.getMessage());
                }                   
            }
        }       
        return data;
    }      
    
    // 品牌粉丝列表
    private ArrayList<ParsedBrandFansInfo> ParseBrandFansList(JSONObject obj){       
        // Reads "beattentionedList"; numeric fields fall back to 0 when their text isn't a whole
        // number.
        ArrayList<ParsedBrandFansInfo> data = new ArrayList<ParsedBrandFansInfo>();
        JSONArray ja = null;        
        try {            
               ja = obj.getJSONArray("beattentionedList");            
        } catch (JSONException e) {
            
        }
        if  (ja!= null) {
            int length = ja.length();
            System.out.println("count:" + length);
            for (int i=0; i<length;i++){
                try {
                    JSONObject json = ja.getJSONObject(i);
                    ParsedBrandFansInfo item = new ParsedBrandFansInfo();    
                    
                    item.id = JSONGetString(json, "id");
                    item.uid = JSONGetString(json, "uid");
                    item.beatt_uid = JSONGetString(json, "beatt_uid");
                    item.beatt_type = JSONGetInt(json, "beatt_type", 0);
                    item.beatt_nickname = JSONGetString(json, "beatt_nickname");
                    item.beatt_datetime = JSONGetString(json, "beatt_datetime");
                    item.beatt_orderby = JSONGetInt(json, "beatt_orderby",0) ;
                                        
                    data.add(item);
                } catch (JSONException e1) {
                    System.out.println("parse brand fans list error: " + e1.getMessage());
                }                   
            }
        }       
        return data;
    }      
    
    // 行业类别查询接口
    private ArrayList<String> ParseHangyeLeibie(JSONObject obj){       
        // Returns just the "name" of each entry in "list", in order.
        ArrayList<String> data = new ArrayList<String>();
        JSONArray ja = null;        
        try {            
               ja = obj.getJSONArray("list");            
        } catch (JSONException e) {
            
        }
        if  (ja!= null) {
            int length = ja.length();
            System.out.println("count:" + length);
            for (int i=0; i<length;i++){
                try {
                    JSONObject json = ja.getJSONObject(i);
                    // A name whose text is "null" adds a null element, while an entry without
                    // "name" is skipped.
                    data.add(JSONGetString(json, "name"));
                } catch (JSONException e1) {
                    System.out.println("parse hangye leibie error: " + e1.getMessage());
                }                   
            }
        }       
        return data;
    }
    
	/**
	 * 解析字符串为整形
	 * @param value 字符串值
	 * @param defaultValue 默认返回的值
	 * @return 解析后值,如失败则返回默认值
	 */
	public static int ParseInt(String value, int defaultValue){
		// Any failure, including null or text with spaces such as " 7", returns defaultValue;
		// "007" gives 7.
		int ret = defaultValue;
		try {
			ret = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return ret;
	}

	// Parse Date from Time
	public static String ParseDateFromTime(String time) {
	    // Keeps the first ten characters, e.g. "2013-01-02 08:30:00" gives "2013-01-02"; null or
	    // shorter text is returned as is.
	    String result = time;
	    if(time != null && time.length() > 10) {
		result = time.substring(0, 10);
	    }
	    return result;
	}
	
	public static boolean IsValidDate(String data){
	    // Accepts any text of at least four characters that doesn't start with "0000":
	    // "0000-00-00" is false, "2013" is true, "abc" is false.
	    boolean isValid = false;
	    if(data != null && data.length() >= 4 && data.indexOf("0000") != 0){
                isValid = true;
            }	   
	    return isValid;
	}
	
	/**
	 * Emoticon names; the name at index m is paired with the drawable id at the same index of
	 * all_expression_resid.
	 */
	private static final String[] all_expression_name ={
	    "呵呵","嘻嘻","哈哈","可爱","可怜","挖鼻屎","吃惊","害羞","挤眼","闭嘴",
        "鄙视","爱你","泪","偷笑","亲亲","生病","太开心","懒得理你","右哼哼","左哼哼",
        "嘘","衰","委屈","吐","打哈气","抱抱","怒","疑问","馋嘴","拜拜",
        "思考","汗","困","睡觉","钱","失望","酷","花心","哼","鼓掌",
        "晕","悲伤","抓狂","黑线","阴险","怒骂","心","伤心","猪头","ok",
        "耶","good","不要","赞","来","弱","蜡烛","钟","蛋糕","话筒"         
	};
	
	/**
	 * Drawable ids parallel to all_expression_name; 60 entries on each side.
	 */
	private static final int[] all_expression_resid =  {
	        R.drawable.smilea_thumb, R.drawable.tootha_thumb,R.drawable.laugh, R.drawable.tza_thumb,R.drawable.kl_thumb,R.drawable.kbsa_thumb, 
	        R.drawable.cj_thumb, R.drawable.shamea_thumb,R.drawable.zy_thumb, R.drawable.bz_thumb,R.drawable.bs2_thumb, R.drawable.lovea_thumb, 
	        R.drawable.sada_thumb, R.drawable.heia_thumb,R.drawable.qq_thumb, R.drawable.sb_thumb,R.drawable.mb_thumb,R.drawable.ldln_thumb, 
	        R.drawable.yhh_thumb, R.drawable.zhh_thumb,R.drawable.x_thumb, R.drawable.cry,R.drawable.wq_thumb, R.drawable.t_thumb,
	        R.drawable.k_thumb, R.drawable.bba_thumb,R.drawable.angrya_thumb, R.drawable.yw_thumb,R.drawable.cza_thumb, R.drawable.b88_thumb,
	        R.drawable.sk_thumb, R.drawable.sweata_thumb,R.drawable.sleepya_thumb, R.drawable.sleepa_thumb,R.drawable.money_thumb, R.drawable.sw_thumb,
	        R.drawable.cool_thumb, R.drawable.hsa_thumb,R.drawable.hatea_thumb, R.drawable.gza_thumb,R.drawable.dizzya_thumb, R.drawable.bs_thumb,
	        R.drawable.crazya_thumb, R.drawable.h_thumb,R.drawable.yx_thumb, R.drawable.nm_thumb,R.drawable.hearta_thumb, R.drawable.unheart,
	        R.drawable.pig, R.drawable.ok_thumb,R.drawable.ye_thumb, R.drawable.good_thumb,R.drawable.no_thumb, R.drawable.z2_thumb,
	        R.drawable.come_thumb, R.drawable.sad_thumb,R.drawable.lazu_thumb, R.drawable.clock_thumb,R.drawable.cake, R.drawable.m_thumb
	};

    // search Web Content to replace for expression_id
	public static String ParseWebContent(String src) {
	    // Scans for emoticon tags of the form <img src="name"/> and replaces a known name with the
	    // decimal text of its drawable id; unknown names and other tags stay unchanged. Returns
	    // null for null input.
	    String dst = null;
	    if(src != null){
	        StringBuffer newsb = new StringBuffer(src);
	        
	        int index = 0;
	        // Ten characters; the emoticon name starts this far after the tag's start.
	        int start_len = "<img src=\"".length();
	        
	        while(index >= 0){
        	   index = newsb.indexOf("<img src=\"", index);
        	   if(index >= 0){
        	     boolean isFind = false;
        	     int endIndex = newsb.indexOf("\"/>", index + start_len);
        	     // Accepts only names of 1 to 10 characters: for <img src="abc"/> at index 0,
        	     // endIndex is 13 and 13 - 0 lies in (10, 20]. An empty or longer name, or a tag
        	     // closed any other way, is left as is.
        	     if(endIndex > 0 && (endIndex - index) <= (start_len + 10) && (endIndex - index) > start_len){
        	        
        		   String exp_name = newsb.substring(index + start_len , endIndex);
        		   
        		   // replace expression src
        		   int exp_len = all_expression_name.length;
        		   // Limits the search to the shorter of the two arrays so an index can't run past
        		   // either one.
        		   if(exp_len > all_expression_resid.length) {
        		       exp_len = all_expression_resid.length;
        		   }
        		   
        		   for(int m = 0; m < exp_len; m++) {
        		       if(all_expression_name[m].equals(exp_name)) {
        		           // The id is written as decimal text, which the ImageGetter's ParseInt
        		           // turns back into the resource id.
        		           String src_exp = "" + all_expression_resid[m];
        		           
        		           newsb.replace(index + start_len, endIndex, src_exp);
        		           isFind = true;
        		           break;
        		       }        		         
        		   }
        		   
        	    }
        	    
             	// After a replacement the search resumes at the position the closing quote had
             	// before replacement; otherwise it moves just past the tag opening so the same tag
             	// isn't matched again.
             	if(isFind){
             		index = endIndex;
                }else{
                	index = index + start_len;
                }
        	 }
	       }
	       
	       dst =  newsb.toString();
	   }
       return dst;
	}
	
	
	// 微博内容显示的表情长度默认为1，，将此处的表情进行调整，表情字符串长度平均为 len = "<img src=\"\" /> "
	// 获取子字符串时，应排除表情的截断，以免出现无效表情
	public static String  GetSubWebContent(String src, int maxLen) {
		
		// Shortens text to maxLen visible characters, counting each well-formed emoticon tag as
		// one character, and appends "......" when cut. Null text or maxLen 0 or less returns
		// null; text that fits is returned unchanged.
		String retStr = null;
		
		if(src != null && maxLen > 0) {
			int srcLen = src.length();
			
			if(srcLen > maxLen) {
				int offLen  = 0;
				int start_len = "<img src=\"".length();
				int end_len = "\"/>".length();
				int index = 0;
				
				// The window end maxLen + offLen grows as tags are found, so tags are counted only
				// while they start inside the visible part.
				while(index >= 0 && index < maxLen + offLen){
		        	   index = src.indexOf("<img src=\"", index);
		        	   if(index >= 0 && index < maxLen + offLen){     	     
		        	     int endIndex = src.indexOf("\"/>", index + start_len);
		        	     if(endIndex > 0 && (endIndex - index) <= (start_len + 10) && (endIndex - index) > start_len){	        	        
		        		       // Adds the tag's full length minus one. For "ab<img src="X"/>cdef"
		        		       // with a two-character name X and maxLen 4: the tag at 2 is 15
		        		       // characters, offLen becomes 14, the cut is at 18 and the result
		        		       // keeps "ab", the tag and "c".
		        		       offLen = offLen + (endIndex - index) + end_len - 1;	        		           
		        		       index = endIndex;
		        	     }else{
		        	    	   index = index + start_len;
		        	     }
		               }
		   	    }

				// If the widened cut reaches or passes the end, nothing is removed and no ellipsis
				// is added.
				if((maxLen + offLen) < srcLen){
				   retStr = src.substring(0, maxLen + offLen) + "......";
				}else{
					retStr = src;
				}	   
			}else{
				retStr = src;
			}
	    }
		
		return retStr;
	}
	
	//星座名称
	public static final String ConstellationsName[] = {"白羊座", "金牛座", "双子座","巨蟹座",
		"狮子座", "处女座","天秤座","天蝎座","射手座", "摩羯座","水瓶座","双鱼座"};
    
    //anyDate 格式为"2013-01-02", 星座
    public static String GetConstellationByDate(String anyDate) {
		// Expects exactly ten characters such as "2013-01-02" and reads the month and day from
		// fixed positions; other lengths give "".
		String Constellation = "";
		
		if(anyDate != null && anyDate.length() == 10) {
			// A non-numeric part parses as 0; month 0 matches no case in GetConstellationByMD, so
			// the result is "".
			int month = ParseInt(anyDate.substring(5, 7), 0);
			int day = ParseInt(anyDate.substring(8, 10), 0);
			
			Constellation = GetConstellationByMD(month, day);
		}
		
		return Constellation;
	}

    // month must between 1~12, day must between 1~31, constellation
	public static String GetConstellationByMD(int month, int day) {
		// Each month is split at a cutoff day: days on or after it get the sign that starts in
		// that month, earlier days the one that ends there; month values outside 1 to 12 return
		// "".
		String Constellation = "";
		
		if(month == 3) {
			// March 21 gives index 0, March 20 gives index 11.
			Constellation = ((day>=21)?ConstellationsName[0]:ConstellationsName[11]);
		}else if(month == 4) {
			Constellation = ((day>=21)?ConstellationsName[1]:ConstellationsName[0]);
		}else if(month == 5) {
			Constellation = ((day>=21)?ConstellationsName[2]:ConstellationsName[1]);
		}else if(month == 6) {
			Constellation = ((day>=22)?ConstellationsName[3]:ConstellationsName[2]);
		}else if(month == 7) {
			Constellation = ((day>=23)?ConstellationsName[4]:ConstellationsName[3]);
		}else if(month == 8) {
			Constellation = ((day>=23)?ConstellationsName[5]:ConstellationsName[4]);
		}else if(month == 9) {
			Constellation = ((day>=23)?ConstellationsName[6]:ConstellationsName[5]); 
		}else if(month == 10) {
			Constellation = ((day>=23)?ConstellationsName[7]:ConstellationsName[6]);
		}else if(month == 11) {
			Constellation = ((day>=22)?ConstellationsName[8]:ConstellationsName[7]);
		}else if(month == 12) {
			Constellation = ((day>=22)?ConstellationsName[9]:ConstellationsName[8]);
		}else if(month == 1) {
			// January splits at day 20: "2013-01-02" has day 2 and gives index 9.
			Constellation = ((day>=20)?ConstellationsName[10]:ConstellationsName[9]);
		}else if(month == 2) {
			Constellation = ((day>=19)?ConstellationsName[11]:ConstellationsName[10]);
		}
		
		return Constellation;
	}
	
	// Get Image Getter From aasets
	private static Html.ImageGetter g_imageGatter = null;
	
	/**
	 * Creates the getter once and reuses it until the constructor clears the cache; the getter
	 * reads the static context when each image is requested, so that context must already be set.
	 */
	public static Html.ImageGetter GetImageGetterFromAssets() {
		if(g_imageGatter == null){
			g_imageGatter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    
                	// The source holds the decimal drawable id written by ParseWebContent;
                	// anything non-numeric becomes 0.
                	int id = ParseInt(source, 0);
                    
                	Drawable d = null;
                	
                	// A source of 0 or less yields a null drawable; only a positive id is looked
                	// up.
                	if (id > 0) {
                		d = mContext.getResources().getDrawable(id);
                    
                    	if(d != null) {
                       	   // Bounds set to the drawable's intrinsic size so it is drawn at its
                       	   // natural width and height.
                       	   d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    	} 
                	} 
                	
                    return d;
                }
            };
		}
		
    	return g_imageGatter;
	}
	
	
	public static final int PAGE_ITEM_COUNT = 15;

	public static boolean isEmail(String email){
	       String str="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	       Pattern p = Pattern.compile(str);
	       Matcher m = p.matcher(email);
	       
	       return m.matches();
	   }

	//品牌推荐
	public String[]m_tempDidCodes = null;//区域CODE对应 SAVE
	public String[] m_tempDidNames = null;//区域CODE为NAME SAVE
}
