/*
 * Collects the app's calls to its HTTP backend as static methods. Each one builds an endpoint from
 * a URL_ field, adds query or form parameters, sends them through a new MyHttpClient, and reduces
 * the JSON reply to a primitive, a bean, or the raw JSONObject, usually by reading its "value" or
 * "code" entry. The private helpers requestList and requestDetail map the array or object found at
 * a dotted path such as "value.userlist" into beans through one shared Jackson mapper. They return
 * null when the reply, the path or the parse fails. The URL_ fields and the private base prefix
 * are shared mutable state: checkBizcode can call switchBase, which rewrites them by reflection so
 * later calls go to a new server. The login methods end in afterLogin, which stores the user
 * locally and sets the application's current user, and uploadPosition reads that user later.
 */
package com.belbevik.camera.server;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.CluesBean;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.CommonBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.ContactItem;
import com.belbevik.camera.bean.ExtraInfo;
import com.belbevik.camera.bean.FolderManuBean;
import com.belbevik.camera.bean.HeadNewsBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.ManuMediasBean;
import com.belbevik.camera.bean.MsgNoticeBean;
import com.belbevik.camera.bean.MyGroupBean;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.ProgramBean;
import com.belbevik.camera.bean.RelatedBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.bean.TaskCalendarBean;
import com.belbevik.camera.bean.TaskNumBean;
import com.belbevik.camera.bean.UserBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.bean.WhereNode;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.constant.CommentType;
import com.belbevik.camera.constant.LoginResult;
import com.belbevik.camera.constant.OptResult;
import com.belbevik.camera.constant.WordRelatedType;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.utils.FileNameValuePair;
import com.belbevik.camera.utils.ImageUtils;
import com.belbevik.camera.utils.JSONUtils;
import com.belbevik.camera.utils.JacksonMapper;
import com.belbevik.camera.utils.MyHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 服务端的API接口
public class Server {
    /**
     * One Jackson mapper from JacksonMapper does every JSON-to-bean conversion in this class, so
     * any configuration it carries applies to all parsing below.
     */
    private static ObjectMapper mapper = JacksonMapper.getInstance();
    // 各URL_所用的地址, 见switchBase
    private static String base = CameraApplication.getInstance().getBaseUrl();

    /**
     * Every URL_ field is a public, non-final static String built at class load from the same base
     * URL. switchBase finds them through getFields by the URL_ prefix and rewrites them with
     * Field.set. Marking one final would make that set fail and switchBase throw
     * IllegalStateException. Making one private, or dropping the URL_ prefix, would leave it on
     * the old server after a switch.
     */
    public static String URL_LOGIN = CameraApplication.getInstance().getBaseUrl() + "auth/login";
    public static String URL_REGISTER = CameraApplication.getInstance().getBaseUrl() + "auth/register";
    public static String URL_LOGOUT = CameraApplication.getInstance().getBaseUrl() + "auth/logout";
    /**
     * Endpoint for loginByHash, which signs in from a stored hash instead of a password.
     */
    public static String URL_LOGIN_BY_HASH = CameraApplication.getInstance().getBaseUrl() + "auth/hash";

    /**
     * Used by changePass, which succeeds only when the reply's value is a positive integer.
     */
    public static String URL_CHANGE_PASS = CameraApplication.getInstance().getBaseUrl() + "user/editPwd";
    public static String URL_CHECK_PASS = CameraApplication.getInstance().getBaseUrl() + "auth/checkPwd";

    public static String URL_CHECK_BIZCODE = CameraApplication.getInstance().getBaseUrl() + "pub/bizcode";
    /**
     * sendSmsCode posts the phone number here and treats reply codes 1 and 2 as success.
     */
    public static String URL_SEND_SMS_CODE = CameraApplication.getInstance().getBaseUrl() + "auth/sendActiveSms";
    public static String URL_CHECK_PHONE_CODE = CameraApplication.getInstance().getBaseUrl() + "pub/checkPhoneCode";
    /**
     * activeAccount uses this when its tag is true and URL_ACTIVE_RESETPASSWORD otherwise; both
     * share one parameter set and one reply handling.
     */
    public static String URL_ACTIVE_ACCOUNT = CameraApplication.getInstance().getBaseUrl() + "auth/activeAccount";
    public static String URL_ACTIVE_RESETPASSWORD = CameraApplication.getInstance().getBaseUrl() + "auth/resetPassword";

    // home 主页数据
    public static String URL_HOME = CameraApplication.getInstance().getBaseUrl() + "home";
    /**
     * getContacts reads "value.userlist" from this endpoint, while getContactsJson returns the
     * same endpoint's raw reply with a loctime query.
     */
    public static String URL_GET_USERLIST = CameraApplication.getInstance().getBaseUrl() + "user";
    public static String URL_WHERE_LIST = CameraApplication.getInstance().getBaseUrl() + "user/place";
    public static String URL_USER_SEARCH = CameraApplication.getInstance().getBaseUrl() + "user/search";
    public static String URL_USER_SEARCH_PLACE = CameraApplication.getInstance().getBaseUrl() + "user/searchplace";
    /**
     * getContact appends the user id as a query string and parses the "value" object into a
     * ContactBean.
     */
    public static String URL_GET_USERINFO = CameraApplication.getInstance().getBaseUrl() + "user/info";
    /**
     * Multipart upload target for saveAvatar; the file goes under the "file" key.
     */
    public static String URL_EDIT_AVATAR = CameraApplication.getInstance().getBaseUrl() + "upload/avatar";
    public static String URL_EDIT_USERINFO = CameraApplication.getInstance().getBaseUrl() + "user/edit";

    /**
     * getTasksByType pages this endpoint ten items at a time using a lastid cursor.
     */
    public static String URL_TASKS_BY_TYPE = CameraApplication.getInstance().getBaseUrl() + "task";
    /**
     * URL_TASKS_ADD_DATA, URL_ADD_TASK_DATA_NEW and URL_ADD_TASK_MANU all hold the same
     * task/addData path. Each is a separate field, so editing one string does not change the
     * others.
     */
    public static String URL_TASKS_ADD_DATA = CameraApplication.getInstance().getBaseUrl() + "task/addData";
    public static String URL_GET_TASKS_MONTH = CameraApplication.getInstance().getBaseUrl() + "task/month";
    public static String URL_GET_TASKS_DAY = CameraApplication.getInstance().getBaseUrl() + "task/day";
    public static String URL_GET_TASKS_DEPARTMENT = CameraApplication.getInstance().getBaseUrl() + "task/byDepartment";
    /**
     * getTaskDetail reads the task object from here, keyed by id.
     */
    public static String URL_GET_TASKDETAILS = CameraApplication.getInstance().getBaseUrl() + "task/info";
    public static String URL_TASK_CALENDAR = CameraApplication.getInstance().getBaseUrl() + "task/calendar";
    public static String URL_TASK_NUM = CameraApplication.getInstance().getBaseUrl() + "task/num";
    /**
     * createTask posts here when the task has no positive rid and to URL_EDIT_TASK when it does.
     */
    public static String URL_ADD_TASK = CameraApplication.getInstance().getBaseUrl() + "task/add";
    public static String URL_EDIT_TASK = CameraApplication.getInstance().getBaseUrl() + "task/edit";
    public static String URL_TASK_MESSAGE = CameraApplication.getInstance().getBaseUrl() + "task/answer";
    public static String URL_TASK_REJECT = CameraApplication.getInstance().getBaseUrl() + "task/reject";
    public static String URL_TASK_PASS = CameraApplication.getInstance().getBaseUrl() + "task/pass";
    public static String URL_TASK_LEADER = CameraApplication.getInstance().getBaseUrl() + "task/leader";
    /**
     * Shared by getCommonContact, which adds a userid query, and getNearContact, which adds none.
     */
    public static String URL_TASK_AROUND = CameraApplication.getInstance().getBaseUrl() + "user/around";
    public static String URL_COMMON_USER = CameraApplication.getInstance().getBaseUrl() + "user/common";
    /**
     * savePartner sends the whole comma-joined partner list here for one task.
     */
    public static String URL_EDIT_PARTNER = CameraApplication.getInstance().getBaseUrl() + "task/editPartner";
    /**
     * saveExtra posts new extras here. saveExtraNew uses URL_ADD_TASK_DATA_NEW, and both use
     * URL_EDIT_TASK_DATA for extras that already have a rid.
     */
    public static String URL_ADD_TASK_DATA = CameraApplication.getInstance().getBaseUrl() + "task/addDataOld";
    public static String URL_ADD_TASK_DATA_NEW = CameraApplication.getInstance().getBaseUrl() + "task/addData";
    public static String URL_EDIT_TASK_DATA = CameraApplication.getInstance().getBaseUrl() + "task/editdata";
    /**
     * Both getManus overloads read article lists from here, one with type and lastid paging and
     * one with only the task id.
     */
    public static String URL_GET_TASK_MANUS = CameraApplication.getInstance().getBaseUrl() + "article";

    public static String URL_GET_ONE_TASK_MANUS = CameraApplication.getInstance().getBaseUrl() + "article/info";
    public static String URL_GET_TASK_MANUS_DEPARTMENT = CameraApplication.getInstance().getBaseUrl() + "article/byDepartment";
    public static String URL_ADD_COMMENT = CameraApplication.getInstance().getBaseUrl() + "article/addComment";
    /**
     * addManu posts articles here with a fixed type of 1 and a mediaids list of uploaded file ids.
     */
    public static String URL_ADD_MANU = CameraApplication.getInstance().getBaseUrl() + "article/add";
    /**
     * addProgressManu picks this for CommentType.NEWS_PROGRESS and URL_ADD_TASK_MANU for
     * CommentType.TASK_PROGRESS.
     */
    public static String URL_ADD_BURST_MANU = CameraApplication.getInstance().getBaseUrl() + "burst/addData";
    public static String URL_ADD_TASK_MANU = CameraApplication.getInstance().getBaseUrl() + "task/addData";
    /**
     * Besides its name, modifyManuPermission posts the authorize and typevalue fields here.
     */
    public static String URL_EDIT_MANU = CameraApplication.getInstance().getBaseUrl() + "article/edit";
    public static String URL_MANU_DELETE = CameraApplication.getInstance().getBaseUrl() + "article/del";
    /**
     * Single-file upload target for both uploadMedia overloads and for each picture in
     * saveExtraNew. The reply's value object carries the fileid that later requests list in
     * mediaids.
     */
    public static String URL_UPLOAD_ARTICLE = CameraApplication.getInstance().getBaseUrl() + "upload/article";
    public static String URL_TASK_SET_TOP = CameraApplication.getInstance().getBaseUrl() + "task/setTop";
    public static String URL_TASK_FINISH = CameraApplication.getInstance().getBaseUrl() + "task/finish";
    public static String URL_TASK_DELETE = CameraApplication.getInstance().getBaseUrl() + "task/del";
    public static String URL_TASK_COPY = CameraApplication.getInstance().getBaseUrl() + "task/copy";
    public static String URL_TASK_MOVE = CameraApplication.getInstance().getBaseUrl() + "task/move";
    public static String URL_GET_WAIT_TASKS = CameraApplication.getInstance().getBaseUrl() + "task/wait";
    public static String URL_GET_DYNAMIC_ICON = CameraApplication.getInstance().getBaseUrl() + "article/getIcon";

    /**
     * uploadPosition sends coordinates and the current user id here as a query string.
     */
    public static String URL_UPLOAD_POSITION = CameraApplication.getInstance().getBaseUrl() + "lbs/set";

    /**
     * getMsgNotice, readNotice and delMsgNotice use this endpoint and the next two; read takes an
     * id query, delete posts the id.
     */
    public static String URL_GET_MSG_NOTICE = CameraApplication.getInstance().getBaseUrl() + "msg/getNotification";
    public static String URL_READ_MSG_NOTICE = CameraApplication.getInstance().getBaseUrl() + "msg/markRead";
    public static String URL_DEL_MSG_NOTICE = CameraApplication.getInstance().getBaseUrl() + "msg/del";


    public static String URL_FEEDBACK = CameraApplication.getInstance().getBaseUrl() + "pub/feedback";
    /**
     * checkVersion appends its caller-built query text to this string verbatim.
     */
    public static String URL_CHECKVERSION = CameraApplication.getInstance().getBaseUrl() + "pub/checkVersion";
    public static String URL_PUSH_DATA = CameraApplication.getInstance().getBaseUrl() + "pub/setPushData";

    /**
     * getToken posts userid and username here and returns the "value.token" string.
     */
    public static String URL_CHAT_TOKEN = CameraApplication.getInstance().getBaseUrl() + "pub/chatToken";

    /**
     * getCluesNum asks here for a count since a timestamp and returns the "value" integer.
     */
    public static String URL_GET_CLUESNUM = CameraApplication.getInstance().getBaseUrl() + "clue/count";
    public static String URL_GET_CLUESLIST = CameraApplication.getInstance().getBaseUrl() + "clue";
    public static String URL_GET_CLUESDETAIL = CameraApplication.getInstance().getBaseUrl() + "clue/detail";
    public static String URL_GET_AROUNDLIST = CameraApplication.getInstance().getBaseUrl() + "clue/around";

    /**
     * getFolderAndTask returns this endpoint's raw reply for the caller to parse.
     */
    public static String URL_GET_FOLDER = CameraApplication.getInstance().getBaseUrl() + "task/folder";
    /**
     * uploadFolder sends every existing picture, video and audio file here under the repeated
     * "file[]" key.
     */
    public static String URL_UPLOAD_TO_FOLDER = CameraApplication.getInstance().getBaseUrl() + "upload/myfolder";

    public static String URL_ADD_NOTICE = CameraApplication.getInstance().getBaseUrl() + "notices/add";
    public static String URL_TASK_NOTICE = CameraApplication.getInstance().getBaseUrl() + "task/notices";
    /**
     * getNoticeAndTopic appends a date and returns the raw reply.
     */
    public static String URL_GET_NOTICE_TOPIC = CameraApplication.getInstance().getBaseUrl() + "home/leader";
    public static String URL_GET_WEATHER = CameraApplication.getInstance().getBaseUrl() + "weather";
    public static String URL_PARTNER_DETAIL = CameraApplication.getInstance().getBaseUrl() + "user/partner";

    public static String URL_TOP_NEWS = CameraApplication.getInstance().getBaseUrl() + "top";
    public static String URL_TOP_NEWS_DETAIL = CameraApplication.getInstance().getBaseUrl() + "top/detail";
    /**
     * getTextManus reads word drafts from here, filtered by type and program and paged by lastid
     * and number.
     */
    public static String URL_GET_MANUS = CameraApplication.getInstance().getBaseUrl() + "essay/getlist";
    public static String URL_GET_PROGRAM = CameraApplication.getInstance().getBaseUrl() + "essay/program";
    /**
     * addTextManu posts here when the draft already has a positive rid and to URL_ADD_DRAFT_MANUS
     * otherwise.
     */
    public static String URL_EDIT_DRAFT_MANUS = CameraApplication.getInstance().getBaseUrl() + "essay/edit";
    public static String URL_ADD_DRAFT_MANUS = CameraApplication.getInstance().getBaseUrl() + "essay/add";
    public static String URL_DELETE_DRAFT_MANUS = CameraApplication.getInstance().getBaseUrl() + "essay/del";
    public static String URL_DRAFT_DETAIL = CameraApplication.getInstance().getBaseUrl() + "essay/detail";
    public static String URL_DRAFT_SEARCH = CameraApplication.getInstance().getBaseUrl() + "essay/search";
    public static String URL_ESSAY_PUBLISH = CameraApplication.getInstance().getBaseUrl() + "essay/publish";
    public static String URL_ESSAY_RELATE = CameraApplication.getInstance().getBaseUrl() + "essay/relate";
    /**
     * quickPublishText posts the draft id, a type, an optional related id and a publish flag here.
     */
    public static String URL_ESSAY_QUICK_PUBLISH = CameraApplication.getInstance().getBaseUrl() + "essay/quickPublish";

    public static String URL_GET_COLUMN = CameraApplication.getInstance().getBaseUrl() + "program";
    public static String URL_GET_CLUE_COLUMN = CameraApplication.getInstance().getBaseUrl() + "clue/nav";

    public static String URL_RELATED_CONTENT = CameraApplication.getInstance().getBaseUrl() + "task/choose";

    public static String URL_NOTICE_DETAIL = CameraApplication.getInstance().getBaseUrl() + "notices/detail";
    /**
     * Shared by both getNotices overloads; only the two-argument one adds type, lastid and a fixed
     * page size of 10.
     */
    public static String URL_GET_NOTICE = CameraApplication.getInstance().getBaseUrl() + "notices";
    public static String URL_NOTICE_CONFIRM = CameraApplication.getInstance().getBaseUrl() + "notices/confirm";

    public static String URL_NOTICE_DEL = CameraApplication.getInstance().getBaseUrl() + "notices/del";

    /**
     * getBurstNewsList pages this list by lastid and number.
     */
    public static String URL_BURST_LIST = CameraApplication.getInstance().getBaseUrl() + "burst";
    public static String URL_BURST_DETAIL = CameraApplication.getInstance().getBaseUrl() + "burst/detail";
    public static String URL_ADD_BURST = CameraApplication.getInstance().getBaseUrl() + "burst/add";
    public static String URL_BURST_DEL = CameraApplication.getInstance().getBaseUrl() + "burst/del";
    public static String URL_BURST_DEL_DATA = CameraApplication.getInstance().getBaseUrl() + "burst/delData";
    /**
     * getBurstProgressValue polls here with a burst id and a last-seen time and returns the
     * "value" integer.
     */
    public static String URL_BURST_TIP = CameraApplication.getInstance().getBaseUrl() + "burst/tip";

    public static String URL_ADD_MESSAGE = CameraApplication.getInstance().getBaseUrl() + "comment/add";

    /**
     * getUser, getRecentUser and getMyGroup all call this endpoint with a department query.
     * getUser parses the reply as one ContactItem, the other two as arrays of different bean
     * types.
     */
    public static String URL_USER = CameraApplication.getInstance().getBaseUrl() + "user/getDepartmentUsers";
    public static String URL_CREATE_GROUP = CameraApplication.getInstance().getBaseUrl() + "user/createGroup";
    public static String URL_EDIT_GROUP = CameraApplication.getInstance().getBaseUrl() + "user/editGroup";
    public static String URL_DEL_GROUP = CameraApplication.getInstance().getBaseUrl() + "user/delGroup";


    /**
     * getTaskProgress reads its list straight from "value" here, while getBurstProgress reads
     * "value.data" from URL_BURST_PROGRESS.
     */
    public static String URL_TASK_PROGRESS = CameraApplication.getInstance().getBaseUrl() + "task/progress";
    public static String URL_BURST_PROGRESS = CameraApplication.getInstance().getBaseUrl() + "burst/progress";


    public static String URL_COMMENT_DETAIL = CameraApplication.getInstance().getBaseUrl() + "comment/detail";
    /**
     * getUploadList reads the "value.data" array from this endpoint.
     */
    public static String URL_MY_UPLOAD = CameraApplication.getInstance().getBaseUrl() + "article/back";


    /**
     * Private and not URL_-prefixed, so switchBase's scan of public fields never changes it.
     */
    private static String TAG = "Server";

    /**
     * Posts phone, password, the SMS code and a fixed os value to the register endpoint and
     * returns the reply as is. Unlike login it neither parses a user nor calls afterLogin, so the
     * caller must read the reply and sign in separately.
     */
    public static JSONObject register(String phone, String password, String code) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_REGISTER;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("os", "android"));
        JSONObject joRoot = httpClient.requestJson(url, params);

        Log.i(TAG, String.format("register, url: %s", url));
        Log.i(TAG, String.format("register, joRoot: %s", joRoot));
        return joRoot;
    }


    // 用户登录
    public static LoginResult login(Context context, String username, String password) {
        // Starts as UNKNOWN and stays so when the request returns nothing, or when the reply holds
        // neither a valid user nor an error text containing the password keyword.
        LoginResult result = LoginResult.UNKNOWN;

        // The do/while(false) gives the offline check a break that jumps straight to the return,
        // without nesting the rest of the method.
        do {
            // Checks connectivity first, so no client or request is created when Global reports no
            // network.
            if (!Global.isNetworkAvailable(context)) {
                result = LoginResult.NETWORK_UNAVAILABLE;
                break;
            }

            MyHttpClient httpClient = new MyHttpClient();
            String url = URL_LOGIN;

            ArrayList<NameValuePair> params = new ArrayList<>();
            // The "" + prefix turns a null argument into the text "null" rather than passing a
            // null value to the pair.
            params.add(new BasicNameValuePair("username", "" + username));
            params.add(new BasicNameValuePair("password", "" + password));
            params.add(new BasicNameValuePair("os", "android"));
            JSONObject joRoot = httpClient.requestJson(url, params);

            UserBean user = null;
            if (joRoot != null) {
                try {
                    // Any exception while extracting or parsing the value object is caught and
                    // leaves user null, which sends the flow to the error-text branch below.
                    user = mapper.readValue(JSONUtils.filterObject(joRoot, "value").toString(), UserBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A login counts only with a positive user id and a non-empty username.
                // loginByHash, activeAccount and afterLogin apply the same test.
                if (user != null && user.getUserid() > 0 && !TextUtils.isEmpty(user.getUsername())) {
                    result = LoginResult.SUCCESS;

                    afterLogin(context, user);
                } else {
                    // On failure the server's message is read from the same value entry. Only a
                    // message containing the localized login_keyword_pass text becomes
                    // PASSWORD_USER_INCORRECT; any other message leaves the result UNKNOWN.
                    String msg = JSONUtils.filterString(joRoot, "value");
                    if (msg != null && msg.contains(context.getString(R.string.login_keyword_pass))) {
                        result = LoginResult.PASSWORD_USER_INCORRECT;
                    }
                }
            }

            Log.i(TAG, String.format("login, url: %s", url));
            Log.i(TAG, String.format("login, joRoot: %s, result: %s", joRoot, result));
        } while (false);

        return result;
    }

    /**
     * Signs in with a stored hash and reuses login's parsing. It differs in the failure case: any
     * non-null reply without a valid user becomes HASH_EXPIRE, while a null reply stays UNKNOWN
     * and no network gives NETWORK_UNAVAILABLE.
     */
    public static LoginResult loginByHash(Context context, String hash) {
        LoginResult result = LoginResult.UNKNOWN;

        do {
            if (!Global.isNetworkAvailable(context)) {
                result = LoginResult.NETWORK_UNAVAILABLE;
                break;
            }

            MyHttpClient httpClient = new MyHttpClient();

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("hash", hash));

            JSONObject joRoot = httpClient.requestJson(URL_LOGIN_BY_HASH, params);
            UserBean user = null;
            if (joRoot != null) {
                try {
                    user = mapper.readValue(JSONUtils.filterObject(joRoot, "value").toString(), UserBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (user != null && user.getUserid() > 0 && !TextUtils.isEmpty(user.getUsername())) {
                    result = LoginResult.SUCCESS;

                    afterLogin(context, user);
                } else {
                    // No message is checked here, so an expired hash and any other server refusal
                    // are reported alike.
                    result = LoginResult.HASH_EXPIRE;
                }
            }

            Log.i(TAG, String.format("loginByHash, url: %s", URL_LOGIN_BY_HASH));
            Log.i(TAG, String.format("loginByHash, joRoot: %s", joRoot));
            Log.i(TAG, String.format("loginByHash, user: %s, result: %s", user, result));
        } while (false);

        return result;
    }

    /**
     * Posts name, password, phone and SMS code either to account activation (tag true) or to
     * password reset (tag false). On success it signs the user in through afterLogin. It returns
     * an OptResult whose message carries the server's text on failure.
     */
    public static OptResult activeAccount(Context context, String realname, String password, String mobile, String verifycode, boolean tag) {
        OptResult result = null;

        do {
            if (!Global.isNetworkAvailable(context)) {
                // When offline, the result is a failed OptResult carrying the localized
                // network_unavailable text, and no request is made.
                result = new OptResult(false, context.getString(R.string.network_unavailable));
                break;
            }

            MyHttpClient httpClient = new MyHttpClient();
            String url;
            if (tag) {
                url = URL_ACTIVE_ACCOUNT;
            } else {
                url = URL_ACTIVE_RESETPASSWORD;
            }

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("realname", "" + realname));
            params.add(new BasicNameValuePair("password", "" + password));
            params.add(new BasicNameValuePair("phone", "" + mobile));
            params.add(new BasicNameValuePair("code", "" + verifycode));
            JSONObject joRoot = httpClient.requestJson(url, params);

            UserBean user = null;
            // Created before the reply is checked, so a null reply returns this
            // default-constructed OptResult with neither success nor a message set.
            result = new OptResult();

            if (joRoot != null) {
                try {
                    user = mapper.readValue(JSONUtils.filterObject(joRoot, "value").toString(), UserBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (user != null && user.getUserid() > 0 && !TextUtils.isEmpty(user.getUsername())) {
                    result.setSuccess(true);
                    // The account is signed in only when the reply holds a valid user, so a failed
                    // activation or reset leaves the current user unchanged.
                    afterLogin(context, user);
                } else {
                    // Error text is taken from the same value entry that would otherwise hold the
                    // user object.
                    String msg = JSONUtils.filterString(joRoot, "value");
                    result.setMessage(msg);
                }
            }

            Log.i(TAG, String.format("activeAccount, url: %s", url));
            Log.i(TAG, String.format("activeAccount, phone: %s", mobile));
            Log.i(TAG, String.format("activeAccount, joRoot: %s, result: %s", joRoot, result));
        } while (false);

        return result;
    }


    // 登录后数据处理
    private static void afterLogin(Context context, UserBean user) {
        // Runs after every successful login path. It stamps the user as valid with the current
        // time in milliseconds, marks Global as connected, saves the user, then sets the
        // application's current user and stores the username under the logedMobile preference.
        Log.i(TAG, String.format("afterLogin, user: %s", user));

        // The cast requires the application context to be a CameraApplication; any other
        // Application class would throw ClassCastException here.
        CameraApplication application = (CameraApplication) context.getApplicationContext();

        // The same validity test as the callers, so a direct call with an incomplete user changes
        // no state.
        if (user != null && user.getUserid() > 0 && !TextUtils.isEmpty(user.getUsername())) {
            user.setLoginValid(1);
            user.setDateline(new Date().getTime());

            Global.CONNECTED = true;
            DbHelper.saveUser(user);
            // Saving comes first because the current user is read back from the database by
            // username; reading first would find no row or an older one.
            application.setCurrentUser(DbHelper.getUserByUsername(user.getUsername()));

            Global.setPref(context, "logedMobile", user.getUsername());
        }
    }

    // 退出登录
    public static boolean logout() {
        // Sends the logout request without parameters. Success means only that requestJson
        // produced an object; the reply's code and value are not examined.
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_LOGOUT;
        JSONObject joRoot = httpClient.requestJson(url);

        boolean result = false;
        if (joRoot != null) {
            result = true;
        }

        Log.i(TAG, String.format("logout, url: %s", url));
        Log.i(TAG, String.format("logout, joRoot: %s, result: %s", joRoot, result));

        return result;
    }

    // 修改密码
    public static boolean changePass(String oldPass, String newPass, String newPassRepeat, int firstset) {
        // Sends the new password, its repetition and the firstset flag. Success requires the
        // reply's value to be a positive integer; a missing reply reads as 0 and gives false.
        boolean result = false;

        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_CHANGE_PASS;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("password", "" + newPass));
        params.add(new BasicNameValuePair("repassword", "" + newPassRepeat));
        params.add(new BasicNameValuePair("firstset", "" + firstset));

        int id = JSONUtils.filterInt(httpClient.requestJson(url, params), "value", 0);
        if (id > 0) {
            result = true;
        }

        return result;
    }

    // 校验码验证
    public static String checkBizcode(Context context, String bizcode) {
        // Appends the business code to the check endpoint as a query string.
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_CHECK_BIZCODE + "?code=" + bizcode;

        JSONObject joRoot = httpClient.requestJson(url);
        int code = JSONUtils.filterInt(joRoot, "code", 0);
        String value = JSONUtils.filterString(joRoot, "value");

        // The value is returned only when the reply's code is exactly 1; any other code, or no
        // reply, gives null.
        String result = null;
        if (code == 1) {
            result = value;
        }

        // 连接信息动态切换
        if (result != null && result.startsWith("http://")) {
            Global.setPref(context, "bizcode", bizcode);
            Global.setPref(context, "apiPre", result);
            switchBase(result);
        }

        Log.i(TAG, String.format("checkBizcode, url: %s", url));
        Log.i(TAG, String.format("checkBizcode, joRoot: %s, result: %s", joRoot, result));
        return result;
    }


    // 各URL_改用新的地址, 不必重启
    public static void switchBase(String newBase) {
        // Field.get and Field.set take null as the receiver because every URL_ field is static.
        // getFields lists only public fields, so private members are never visited.
        try {
            for (Field url : Server.class.getFields()) {
                if (url.getName().startsWith("URL_")) {
                    // String.replace swaps every occurrence of the old base. Example: with base B
                    // and a field holding B + "auth/login", the field becomes newBase +
                    // "auth/login". A field that no longer contains B is left unchanged.
                    url.set(null, ((String) url.get(null)).replace(base, newBase));
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is rethrown unchecked. Fields already rewritten before the failure
            // keep their new value, and base is not updated.
            throw new IllegalStateException(e);
        }
        // Updated only after the loop, so every field was matched against the old prefix and the
        // next switch will search for this one.
        base = newBase;
    }

    // 发送短信验证码
    public static OptResult sendSmsCode(String mobile) {
        // Posts the phone number to the SMS endpoint. The reply code is copied into the result, so
        // callers can tell code 1 from code 2 even though both count as success.
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_SEND_SMS_CODE;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new FileNameValuePair("phone", mobile));
        JSONObject joRoot = httpClient.requestJson(url, params);

        int code = JSONUtils.filterInt(joRoot, "code", 0);
        String value = JSONUtils.filterString(joRoot, "value");

        OptResult result = new OptResult();
        // No reply gives code 0 through the filterInt default, so the send counts as failed and
        // the message comes from filterString on a null reply.
        result.setSuccess(code == 1 || code == 2);
        result.setCode(code);
        result.setMessage(value);

        Log.i(TAG, String.format("sendSmsCode, url: %s", url));
        Log.i(TAG, String.format("sendSmsCode, joRoot: %s, result: %s", joRoot, result));
        return result;
    }

    // 验证短信验证码
    public static OptResult checkPhoneCode(String mobile, String verifycode) {
        MyHttpClient httpClient = new MyHttpClient();
        // Both values pass through Uri.encode, so characters such as spaces or + reach the server
        // as percent escapes.
        String url = URL_CHECK_PHONE_CODE + "?phone=" + Uri.encode(mobile) + "&code=" + Uri.encode(verifycode);
        JSONObject joRoot = httpClient.requestJson(url);

        int code = JSONUtils.filterInt(joRoot, "code", 0);
        String value = JSONUtils.filterString(joRoot, "value");

        OptResult result = new OptResult();
        // Only code 1 counts as a valid code here, unlike sendSmsCode, which also accepts 2.
        result.setSuccess(code == 1);
        result.setMessage(value);

        Log.i(TAG, String.format("checkPhoneCode, url: %s", url));
        Log.i(TAG, String.format("checkPhoneCode, joRoot: %s, result: %s", joRoot, result));
        return result;
    }


    /**
     * Uploads the local file at avatarPath as a multipart "file" part and returns the reply's
     * value text; a failed upload returns what filterString gives for a null reply.
     */
    public static String saveAvatar(String avatarPath) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_EDIT_AVATAR;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new FileNameValuePair("file", "" + avatarPath));
        JSONObject joRoot = httpClient.upload(url, params);

        String avatarUrl = JSONUtils.filterString(joRoot, "value");

        Log.i(TAG, String.format("saveAvatar, url: %s", url));
        Log.i(TAG, String.format("saveAvatar, joRoot: %s, result: %s", joRoot, avatarUrl));
        return avatarUrl;
    }

    /**
     * Saves the contact's numbers: getTelephone fills the "phone" field and getPhone fills
     * "mobile". Success requires a positive integer in value.
     */
    public static boolean saveUserInfo(ContactBean contactBean) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_EDIT_USERINFO;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phone", "" + contactBean.getTelephone()));
        params.add(new BasicNameValuePair("mobile", "" + contactBean.getPhone()));
        JSONObject joRoot = httpClient.requestJson(url, params);

        boolean result = false;
        int id = JSONUtils.filterInt(joRoot, "value", 0);
        if (id > 0) {
            result = true;
        }

        Log.i(TAG, String.format("saveUserInfo, url: %s", url));
        Log.i(TAG, String.format("saveUserInfo, joRoot: %s, result: %s", joRoot, result));
        return result;
    }

    /**
     * Returns the users found at "value.userlist", or null when the request, the path or the
     * mapping fails. An empty array gives an empty list.
     */
    public static ArrayList<ContactBean> getContacts() {
        String url = URL_GET_USERLIST;
        ArrayList<ContactBean> list = requestList(url, "value.userlist", new TypeReference<ArrayList<ContactBean>>() {
        });
        Log.i(TAG, String.format("getContacts, url: %s", url));
        Log.i(TAG, String.format("getContacts, result: %s", list));

        return list;
    }

    /**
     * Returns the raw reply for the user list since loctime, appended as given, so the caller does
     * its own parsing.
     */
    public static JSONObject getContactsJson(String loctime) {
        String url = URL_GET_USERLIST + "?loctime=" + loctime;
        MyHttpClient httpClient = new MyHttpClient();
        return httpClient.requestJson(url);
    }

    /**
     * Fetches one user by id; requestDetail returns null on any failure.
     */
    public static ContactBean getContact(int userid) {
        ContactBean result = requestDetail(URL_GET_USERINFO + "?userid=" + userid, "value", ContactBean.class);
        Log.i(TAG, String.format("getContact, result: %s", result));

        return result;
    }

    /**
     * Asks the around endpoint for contacts tied to the given user; getNearContact calls the same
     * endpoint without the userid query.
     */
    public static ArrayList<ContactBean> getCommonContact(int userid) {
        String url = URL_TASK_AROUND + "?userid=" + userid;
        ArrayList<ContactBean> list = requestList(url, "value", new TypeReference<ArrayList<ContactBean>>() {
        });
        Log.i(TAG, String.format("getCommonContact, result: %s", list));
        return list;
    }

    /**
     * Same endpoint as getCommonContact but with no query, so the server decides which users it
     * returns.
     */
    public static ArrayList<ContactBean> getNearContact() {
        ArrayList<ContactBean> list = requestList(URL_TASK_AROUND, "value", new TypeReference<ArrayList<ContactBean>>() {
        });
        Log.i(TAG, String.format("getNearContact, result: %s", list));
        return list;
    }

    /**
     * Reads the "value" array of the common-user endpoint, or null on failure.
     */
    public static ArrayList<ContactBean> getCommonUsers() {
        ArrayList<ContactBean> list = requestList(URL_COMMON_USER, "value", new TypeReference<ArrayList<ContactBean>>() {
        });
        Log.i(TAG, String.format("getCommonUsers, result: %s", list));
        return list;
    }

    /**
     * Pages places by page number; the page size is left to the server.
     */
    public static ArrayList<WhereNode> getWhereList(int page) {
        String url = URL_WHERE_LIST + "?page=" + page;
        ArrayList<WhereNode> list = requestList(url, "value", new TypeReference<ArrayList<WhereNode>>() {
        });
        Log.i(TAG, String.format("getWhereNodeList, url: %s", url));
        Log.i(TAG, String.format("getWhereNodeList, result: %s", list));
        return list;
    }

    /**
     * isbusy=1 is always sent, and the keyword is percent-encoded with Uri.encode before it is
     * added to the query.
     */
    public static ArrayList<WhereNode> searchWhere(String keywords) {
        String url = URL_USER_SEARCH_PLACE + "?isbusy=1&keyword=" + Uri.encode(keywords);
        ArrayList<WhereNode> list = requestList(url, "value", new TypeReference<ArrayList<WhereNode>>() {
        });
        Log.i(TAG, String.format("searchWhere, url: %s", url));
        Log.i(TAG, String.format("searchWhere, result: %s", list));
        return list;
    }

    /**
     * Same query shape as searchWhere, but against the user search endpoint and parsed into
     * ContactBean.
     */
    public static ArrayList<ContactBean> searchUser(String keywords) {
        String url = URL_USER_SEARCH + "?isbusy=1&keyword=" + Uri.encode(keywords);
        ArrayList<ContactBean> list = requestList(url, "value", new TypeReference<ArrayList<ContactBean>>() {
        });
        Log.i(TAG, String.format("searchUser, url: %s", url));
        Log.i(TAG, String.format("searchUser, result: %s", list));
        return list;
    }

    /**
     * The date string is appended unencoded, so the caller must pass it in the format the endpoint
     * reads.
     */
    public static ArrayList<TaskBean> getTasksMonth(String date) {
        String url = URL_GET_TASKS_MONTH + "?date=" + date;
        ArrayList<TaskBean> list = requestList(url, "value", new TypeReference<ArrayList<TaskBean>>() {
        });
        Log.i(TAG, String.format("getTasksMonth, url: %s", url));
        Log.i(TAG, String.format("getTasksMonth, result222: %s", list));
        return list;
    }

    /**
     * Same shape as getTasksMonth, but against the day endpoint.
     */
    public static ArrayList<TaskBean> getTasksByDay(String mDate) {
        String url = URL_GET_TASKS_DAY + "?date=" + mDate;

        ArrayList<TaskBean> list = requestList(url, "value", new TypeReference<ArrayList<TaskBean>>() {
        });
        Log.i(TAG, String.format("getTasksDay, url: %s", url));
        Log.i(TAG, String.format("getTasksDay, result222: %s", list));
        return list;
    }

    /**
     * Fixes the page size at 20 and encodes only the keyword. Example: page 2 with keyword "a b"
     * produces "?page=2&number=20&keyword=a%20b&timeline=...&type=...", with timeline and type
     * inserted as given.
     */
    public static ArrayList<TaskBean> getTasksByDepartment(int page, String keyword, String timeline, String type) {
        String url = URL_GET_TASKS_DEPARTMENT + String.format("?page=%s&number=20&keyword=%s&timeline=%s&type=%s", page, Uri.encode(keyword), timeline, type);
        ArrayList<TaskBean> list = requestList(url, "value", new TypeReference<ArrayList<TaskBean>>() {
        });
        Log.i(TAG, String.format("getTasksByDepartment, url: %s", url));
        Log.i(TAG, String.format("getTasksByDepartment, result: %s", list));
        return list;
    }

    /**
     * A rid of exactly 0 returns null without a request; any other value, negative ones included,
     * is sent.
     */
    public static TaskBean getTaskDetail(int rid) {
        TaskBean result = null;
        if (rid != 0) {
            result = requestDetail(URL_GET_TASKDETAILS + "?id=" + rid, "value", TaskBean.class);
            Log.i(TAG, String.format("getTaskDetail, result: %s", result));
        }
        return result;
    }

    /**
     * Returns per-day calendar entries for the month passed as the date query, or null on failure.
     */
    public static ArrayList<TaskCalendarBean> getTaskCalendar(String month) {
        String url = URL_TASK_CALENDAR + "?date=" + month;
        ArrayList<TaskCalendarBean> list = requestList(url, "value", new TypeReference<ArrayList<TaskCalendarBean>>() {
        });
        Log.i(TAG, String.format("getTaskCalendar, url: %s", url));
        Log.i(TAG, String.format("getTaskCalendar, result: %s", list));
        return list;
    }

    /**
     * Reads the task counters object at "value"; the URL has no parameters.
     */
    public static TaskNumBean getTaskNum() {
        TaskNumBean result = requestDetail(URL_TASK_NUM, "value", TaskNumBean.class);
        Log.i(TAG, String.format("getTaskNum, url: %s", URL_TASK_NUM));
        Log.i(TAG, String.format("getTaskNum, result: %s", result));
        return result;
    }

    /**
     * Pages leader tasks ten at a time. lastid is the cursor the caller passes back to get the
     * next page.
     */
    public static ArrayList<TaskBean> getLeaderTasks(int type, int lastid) {
        ArrayList<TaskBean> list = requestList(URL_TASK_LEADER + "?type=" + type + "&lastid=" + lastid + "&number=" + 10, "value", new TypeReference<ArrayList<TaskBean>>() {
        });
        Log.i(TAG, String.format("getLeaderTasks, url: %s,type: %s ,lastid: %s", URL_TASK_LEADER, type, lastid));
        Log.i(TAG, String.format("getLeaderTasks, result: %s", list));
        return list;
    }


    /**
     * Sends a task to the server and returns the id found in the reply's value, or 0 when taskBean
     * is null or the reply lacks one. A positive rid edits that task with taskid; otherwise the
     * task is added with the uuid sent as tag.
     */
    public static int createTask(TaskBean taskBean, String uuid) {
        int rid = 0;
        if (taskBean == null) return rid;

        MyHttpClient httpClient = new MyHttpClient();

        ArrayList<NameValuePair> params = new ArrayList<>();
        String url;
        if (taskBean.getRid() > 0) {
            url = URL_EDIT_TASK;
            params.add(new BasicNameValuePair("taskid", "" + taskBean.getRid()));
        } else {
            url = URL_ADD_TASK;
            params.add(new BasicNameValuePair("tag", uuid));
        }
        params.add(new BasicNameValuePair("source", "" + taskBean.getSourceid()));
        params.add(new BasicNameValuePair("clueid", "" + taskBean.getClueid()));
        params.add(new BasicNameValuePair("type", "" + taskBean.getType()));
        params.add(new BasicNameValuePair("title", taskBean.getTitle()));
        params.add(new BasicNameValuePair("brief", taskBean.getBrief()));
        params.add(new BasicNameValuePair("allday", "" + taskBean.getAllday()));
        params.add(new BasicNameValuePair("start", "" + taskBean.getStart()));
        params.add(new BasicNameValuePair("end", "" + taskBean.getEnd()));

        // The receivers are those set by setReceiver ("id,id") and the partners not among them.
        String sPartners = taskBean.getReceiver() == null ? "" : taskBean.getReceiver();
        if (taskBean.getPartners() != null) {
            for (PartnerBean partner : taskBean.getPartners()) {
                // Wrapping both sides in commas makes the match exact per id. Example: receiver
                // "3,5" with partners 5, 7 and 7 gives "3,5,7": ",3,5," contains ",5,", the first
                // 7 is appended, and the second 7 is then found. Receiver "12" does not swallow
                // partner 1, since ",12," lacks ",1,".
                if (("," + sPartners + ",").contains("," + partner.getUid() + ",")) continue;
                if (!sPartners.isEmpty()) {
                    sPartners += ",";
                }
                sPartners += partner.getUid();
            }
        }
        params.add(new BasicNameValuePair("receiver", sPartners));

        params.add(new BasicNameValuePair("contactname", taskBean.getContactname()));
        params.add(new BasicNameValuePair("contactphone", taskBean.getContactphone()));
        params.add(new BasicNameValuePair("contactaddress", taskBean.getContactaddress()));
        // Title, brief and contact fields go in without the "" + prefix, so nulls reach
        // BasicNameValuePair as null values.
        JSONObject joRoot = httpClient.requestJson(url, params);

        // The reply's value is the task id on success; a missing reply gives 0.
        rid = JSONUtils.filterInt(joRoot, "value", 0);

        Log.i(TAG, String.format("createTask, joRoot: %s", joRoot));
        Log.i(TAG, String.format("createTask, url: %s, params: %s", url, params));
        Log.i(TAG, String.format("createTask, result: %s", rid));
        return rid;
    }


    // 任务反馈
    public static int submitMessage(int ownerid, int type, String content, String atuid) {
        // Posts a comment for the owner and type and returns the new id from value. An ownerid of
        // 0 or less returns 0 without a request.
        int rid = 0;

        do {
            // The break skips straight to the return with rid still 0.
            if (ownerid <= 0) break;

            MyHttpClient httpClient = new MyHttpClient();
            String url = URL_ADD_MESSAGE;

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("ownerid", "" + ownerid));
            params.add(new BasicNameValuePair("type", "" + type));
            params.add(new BasicNameValuePair("message", content));
            // atuid is passed as given; callers send the mentioned user ids here, or null for no
            // mention.
            params.add(new BasicNameValuePair("atuid", atuid));
            JSONObject joRoot = httpClient.requestJson(url, params);

            int id = JSONUtils.filterInt(joRoot, "value", 0);
            rid = id;

            Log.i(TAG, String.format("submitMessage, url: %s, params: %s", url, params));
            Log.i(TAG, String.format("submitMessage, result: %s", rid));
        } while (false);

        return rid;
    }

    // 驳回任务
    public static boolean rejectTask(int taskRid, String content) {
        // Rejects a task with the given reason; a non-positive task id returns false without
        // contacting the server.
        boolean result = false;

        do {
            if (taskRid <= 0) break;

            MyHttpClient httpClient = new MyHttpClient();
            String url = URL_TASK_REJECT;

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", "" + taskRid));
            params.add(new BasicNameValuePair("reason", content));
            JSONObject joRoot = httpClient.requestJson(url, params);

            int id = JSONUtils.filterInt(joRoot, "value", 0);
            // Success means the reply's value is a positive integer; the id is only logged.
            result = id > 0;

            Log.i(TAG, String.format("rejectTask, url: %s, params: %s", url, params));
            Log.i(TAG, String.format("rejectTask, result: %s", id));
        } while (false);

        return result;
    }

    // 通过任务
    public static boolean passTask(int taskRid) {
        // Approves a task; like rejectTask, a non-positive id returns false early and success
        // needs a positive value.
        boolean result = false;

        do {
            if (taskRid <= 0) break;

            MyHttpClient httpClient = new MyHttpClient();
            String url = URL_TASK_PASS;

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", "" + taskRid));
            JSONObject joRoot = httpClient.requestJson(url, params);

            int id = JSONUtils.filterInt(joRoot, "value", 0);
            result = id > 0;

            Log.i(TAG, String.format("passTask, url: %s, params: %s", url, params));
            Log.i(TAG, String.format("passTask, result: %s", id));
        } while (false);

        return result;
    }

    // 添加协办人
    public static boolean savePartner(TaskBean taskBean) {
        // Replaces the task's partner list with the uids joined by commas. A null bean, a
        // non-positive rid or a null partner list returns false without a request; an empty list
        // sends an empty partner string.
        boolean result = false;

        do {
            if (taskBean == null || taskBean.getRid() <= 0 || taskBean.getPartners() == null) {
                break;
            }

            MyHttpClient httpClient = new MyHttpClient();
            String url = URL_EDIT_PARTNER;

            String sPartners = "";
            // Unlike createTask, no duplicates are removed; uids 4, 4, 6 are sent as "4,4,6".
            for (PartnerBean partner : taskBean.getPartners()) {
                if (!sPartners.isEmpty()) {
                    sPartners += ",";
                }
                sPartners += partner.getUid();
            }

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("taskid", "" + taskBean.getRid()));
            params.add(new BasicNameValuePair("partner", "" + sPartners));

            JSONObject joRoot = httpClient.requestJson(url, params);
            int id = JSONUtils.filterInt(joRoot, "value", 0);
            result = id > 0;

            Log.i(TAG, String.format("savePartner, url: %s, params: %s", url, params));
            Log.i(TAG, String.format("savePartner, result: %s", id));
        } while (false);

        return result;
    }

    // 保存额外数据
    public static int saveExtra(Context context, int taskRid, ExtraInfo extra) {
        // Sends one task extra in a single multipart request. An extra with a positive rid goes to
        // the edit endpoint, any other to the old add endpoint. The article id from
        // "value.articleid" is returned, or 0.
        MyHttpClient httpClient = new MyHttpClient();
        String url;
        if (extra.getRid() > 0) {
            url = URL_EDIT_TASK_DATA;
        } else {
            url = URL_ADD_TASK_DATA;
        }

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("taskid", "" + taskRid));
        // Each text field gets the "" + prefix, so a null getter result is sent as the text
        // "null".
        params.add(new BasicNameValuePair("datatype", "" + extra.getType()));
        params.add(new BasicNameValuePair("message", "" + extra.getMessage()));
        params.add(new BasicNameValuePair("name", "" + extra.getName()));
        params.add(new BasicNameValuePair("phone", "" + extra.getPhone()));
        params.add(new BasicNameValuePair("address", "" + extra.getLinkaddress()));
        params.add(new BasicNameValuePair("place", "" + extra.getPlace()));
        // 上传图片
        if (extra.getPictures() != null) {
            for (PictureBean picture : extra.getPictures()) {
                // Null entries are skipped, and so is any picture whose original file is gone,
                // even if a compressed copy exists.
                if (picture == null) continue;

                File file = new File(picture.getPath());
                if (file.exists()) {
                    // A picture is compressed only once. Saving the compressed path makes a later
                    // retry reuse that file instead of compressing again.
                    if (TextUtils.isEmpty(picture.getCompPath())) {
                        String compressedPath = ImageUtils.compressImage(context, picture.getPath(), "");
                        Log.i(TAG, "compressedPath: " + compressedPath);
                        picture.setCompPath(compressedPath);
                        picture.save();
                    }

                    // The same "imgfile[]" key repeats once per picture, and the compressed copy
                    // is attached, not the original.
                    params.add(new FileNameValuePair("imgfile[]", "" + picture.getCompPath()));
                }
            }
        }
        // The videos value goes out as its string form, or the text "null" when there are none.
        params.add(new BasicNameValuePair("video", "" + extra.getVideos()));

        JSONObject joRoot = httpClient.upload(url, params);

        Log.i(TAG, String.format("saveExtra, url: %s, params: %s", url, params));
        Log.i(TAG, String.format("saveExtra, result: %s", joRoot));
        return JSONUtils.filterInt(joRoot, "value.articleid", 0);
    }

    /**
     * Uploads each new picture of a picture extra separately, then posts the extra with the
     * collected file ids as mediaids. It stores the returned article id and uploaded flag on the
     * extra and saves the extra locally whatever the outcome.
     */
    public static int saveExtraNew(Context context, int taskRid, ExtraInfo extra) {
        MyHttpClient httpClient = new MyHttpClient();
        String url;
        if (extra.getRid() > 0) {
            url = URL_EDIT_TASK_DATA;
        } else {
            url = URL_ADD_TASK_DATA_NEW;
        }
        String mediaids = "";
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("taskid", "" + taskRid));
        // The extra's own rid is sent as id, so it is 0 or less for a new extra.
        params.add(new BasicNameValuePair("id", "" + extra.getRid()));
        params.add(new BasicNameValuePair("datatype", "" + extra.getType()));
        params.add(new BasicNameValuePair("message", "" + extra.getMessage()));
        params.add(new BasicNameValuePair("name", "" + extra.getName()));
        params.add(new BasicNameValuePair("phone", "" + extra.getPhone()));
        params.add(new BasicNameValuePair("address", "" + extra.getLinkaddress()));
        params.add(new BasicNameValuePair("place", "" + extra.getPlace()));

        // Only extras of datatype 4 upload pictures and send mediaids; other types send the text
        // fields only.
        if (extra.getType() == 4 && extra.getPictures() != null) {
            // 上传图片
            for (PictureBean picture : extra.getPictures()) {
                if (picture == null) continue;

                File file = new File(picture.getPath());
                // A picture is skipped when its original file is missing or it is flagged with
                // isdel 1, so it drops out of mediaids.
                if (file.exists() && picture.getIsdel() != 1) {
                    // The compressed path is set in memory here and persisted only when
                    // picture.save runs in the upload branch.
                    if (TextUtils.isEmpty(picture.getCompPath())) {
                        final String compressedPath = ImageUtils.compressImage(context, picture.getPath(), "");
                        picture.setCompPath(compressedPath);
                    }

                    // A picture with a positive fileid was uploaded before, so its id is reused
                    // and nothing is sent again.
                    if (picture.getFileid() > 0) {
                        mediaids += "" + picture.getFileid() + ",";
                    } else {
                        ArrayList<NameValuePair> picParams = new ArrayList<>();
                        picParams.add(new BasicNameValuePair("datatype", "" + 4));
                        picParams.add(new FileNameValuePair("file", picture.getCompPath()));
                        // Each picture is sent alone to the article upload endpoint with datatype
                        // 4. The fileid, original name, path and thumbnail from the reply are
                        // stored on the picture and saved, so a retry takes the reuse branch
                        // above.
                        JSONObject joRoot = httpClient.upload(URL_UPLOAD_ARTICLE, picParams);

                        int fileid = JSONUtils.filterInt(joRoot, "value.fileid", 0);
                        String oname = JSONUtils.filterString(joRoot, "value.oname");
                        String pUrl = JSONUtils.filterString(joRoot, "value.path");
                        String thumbUrl = JSONUtils.filterString(joRoot, "value.thumb");

                        picture.setFileid(fileid);
                        picture.setOname(oname);
                        picture.setUrl(pUrl);
                        picture.setThumbUrl(thumbUrl);

                        picture.save();
                        // A failed upload leaves fileid 0 on the picture, so "0," is appended for
                        // it.
                        mediaids += "" + fileid + ",";
                    }
                }
            }
            // Every id keeps a trailing comma: fileids 8 and 9 give "8,9,". With no eligible
            // pictures the parameter is an empty string.
            params.add(new BasicNameValuePair("mediaids", mediaids));
        }

        // Sent through upload even when every part is plain text.
        JSONObject joRoot = httpClient.upload(url, params);

        int rid = JSONUtils.filterInt(joRoot, "value.articleid", 0);
        // The rid and uploaded flag change only on success, so a failed call leaves the extra as
        // new for the next attempt.
        if (rid > 0) {
            extra.setRid(rid);
            extra.setUploaded(1);
        }
        // Saved either way, so the local copy keeps any field changes even when the server call
        // fails.
        extra.save();

        return rid;
    }

    /**
     * Posts an article for a task, with the ids of files already uploaded by getUploadFile or
     * uploadMedia, and returns "value.articleid", or 0. manu must not be null, since its getters
     * are called directly.
     */
    public static int addManu(int taskRid, ManuBean manu, ArrayList<ManuMediasBean> list, String uuid) {
        int rid = 0;
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_ADD_MANU;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tag", uuid));
        params.add(new BasicNameValuePair("taskid", "" + taskRid));
        params.add(new BasicNameValuePair("datatype", "" + manu.getType()));
        // type is always 1 here; the media kind travels separately as datatype.
        params.add(new BasicNameValuePair("type", "" + 1));
        params.add(new BasicNameValuePair("brief", manu.getMessage()));
        params.add(new BasicNameValuePair("place", manu.getPlace()));
        // Without media, the mediaids parameter is left out entirely rather than sent empty.
        if (list != null && list.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).getFileid()).append(",");
            }
            // Each id is followed by a comma, and the last one is cut off. Example: file ids 8 and
            // 9 build "8,9," and send "8,9". The list order, pictures then videos then audios from
            // getUploadFile, is kept.
            params.add(new BasicNameValuePair("mediaids", sb.toString().substring(0, sb.length() - 1)));
            Log.i("mediaids", "=" + sb.toString());
        }
        JSONObject joRoot = httpClient.requestJson(url, params);
        Log.i(TAG, String.format("saveManu, url: %s, params: %s", url, params));
        Log.i(TAG, String.format("saveManu, result: %s", joRoot));
        rid = JSONUtils.filterInt(joRoot, "value.articleid", 0);
        return rid;
    }


    /**
     * Adds a progress entry to a task or a burst, chosen by type. sourceId is sent as articleid
     * and the uuid as tag. It returns "value.articleid", or 0.
     */
    public static int addProgressManu(int type, int sourceId, ManuBean manu, ArrayList<ManuMediasBean> list, String uuid) {
        int rid = 0;
        MyHttpClient httpClient = new MyHttpClient();
        ArrayList<NameValuePair> params = new ArrayList<>();

        String url = null;
        // Only CommentType.TASK_PROGRESS and CommentType.NEWS_PROGRESS select a URL; any other
        // type leaves url null.
        if (type == CommentType.TASK_PROGRESS) {
            url = URL_ADD_TASK_MANU;
        } else if (type == CommentType.NEWS_PROGRESS) {
            url = URL_ADD_BURST_MANU;
        }

        params.add(new BasicNameValuePair("tag", uuid));
        params.add(new BasicNameValuePair("articleid", "" + sourceId));
        params.add(new BasicNameValuePair("datatype", "" + manu.getType()));
        params.add(new BasicNameValuePair("message", manu.getMessage()));
        if (list != null && list.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).getFileid()).append(",");
            }
            // Joins ids as in addManu: "8,9," is trimmed to "8,9".
            params.add(new BasicNameValuePair("mediaids", sb.toString().substring(0, sb.length() - 1)));
            Log.i("mediaids", "=" + sb.toString().substring(0, sb.length() - 1));
        }
        JSONObject joRoot = httpClient.requestJson(url, params);

        Log.i(TAG, String.format("addProgressManu, url: %s, params: %s", url, params));
        Log.i(TAG, String.format("addProgressManu, result: %s", joRoot));
        rid = JSONUtils.filterInt(joRoot, "value.articleid", 0);
        return rid;
    }

    // 获取任务进度列表
    public static ArrayList<ManuBean> getManus(int taskRid, int type, int lastid) {
        // Pages a task's articles by type and a lastid cursor; the page size is left to the
        // server.
        ArrayList<ManuBean> list = requestList(URL_GET_TASK_MANUS + "?id=" + taskRid + "&type=" + type + "&lastid=" + lastid, "value", new TypeReference<ArrayList<ManuBean>>() {
        });
        Log.i(TAG, String.format("getManus, result: %s", list));
        return list;
    }

    /**
     * Same endpoint with only the task id, so paging and type filtering are left to the server.
     */
    public static ArrayList<ManuBean> getManus(int taskRid) {
        ArrayList<ManuBean> list = requestList(URL_GET_TASK_MANUS + "?id=" + taskRid, "value", new TypeReference<ArrayList<ManuBean>>() {
        });
        Log.i(TAG, String.format("getManus, result: %s", list));
        return list;
    }

    // 本部门的稿件(动态)
    public static ArrayList<ManuBean> getDepartmentManus(int page) {
        // Pages this department's articles by page number.
        ArrayList<ManuBean> list = requestList(URL_GET_TASK_MANUS_DEPARTMENT + "?page=" + page, "value", new TypeReference<ArrayList<ManuBean>>() {
        });
        Log.i(TAG, String.format("getDepartmentManus, result: %s", list));
        return list;
    }

    // 稿件详情
    public static ManuBean getManusByArticleId(int articleid) {
        // Fetches one article object by id and returns null on any failure.
        ManuBean manu = requestDetail(URL_GET_ONE_TASK_MANUS + "?id=" + articleid, "value", ManuBean.class);
        Log.i(TAG, String.format("getOneManu, result: %s", manu));
        return manu;
    }

    // 根据类型获取任务列表
    public static ArrayList<TaskBean> getTasksByType(int type, int lastid) {
        // Asks for ten tasks of the type after lastid; pass the last received id to get the next
        // page.
        ArrayList<TaskBean> list = requestList(URL_TASKS_BY_TYPE + "?number=10&lastid=" + lastid + "&type=" + type, "value", new TypeReference<ArrayList<TaskBean>>() {
        });
        Log.i(TAG, String.format("getTasksByType, result: %s", list));
        return list;
    }

    /**
     * Uploads every local media file of the article, pictures first, then videos, then audios,
     * each through uploadMedia with the article's type as datatype. Each result is recorded in the
     * database and returned in that order for mediaids. Missing files and failed uploads are
     * dropped, so the list can be shorter than the input, or empty.
     */
    public static ArrayList<ManuMediasBean> getUploadFile(Context context, ManuBean manu) {
        ArrayList<ManuMediasBean> list = new ArrayList<>();
        Log.i("manubean", "==" + manu);
        if (manu != null) {
            if (manu.getPictures() != null && !manu.getPictures().isEmpty()) {
                for (PictureBean picture : manu.getPictures()) {
                    ManuMediasBean manuMediasBean;

                    File file = new File(picture.getPath());
                    if (file.exists()) {
                        // Pictures are compressed once, and the path is saved so repeat calls
                        // reuse the same compressed file.
                        if (TextUtils.isEmpty(picture.getCompPath())) {
                            String compressedPath = ImageUtils.compressImage(context, picture.getPath(), "");
                            Log.i(TAG, "compressedPath: " + compressedPath);
                            picture.setCompPath(compressedPath);
                            picture.save();
                        }

                        // A compressed copy that does not exist on disk is skipped, leaving the
                        // picture out of the returned list.
                        File file2 = new File(picture.getCompPath());
                        if (!file2.exists()) {
                            Log.i(TAG, "compressed file is null: " + picture.getCompPath());
                            continue;
                        }
                        manuMediasBean = uploadMedia(manu.getType(), picture.getCompPath());

                        // Called before the null check, so a failed upload hands null to
                        // saveMediaFile.
                        DbHelper.saveMediaFile(manuMediasBean);

                        if (manuMediasBean != null) {
                            list.add(manuMediasBean);
                        }
                    }
                }
            }

            if (manu.getVideos() != null && !manu.getVideos().isEmpty()) {
                for (VideoBean video : manu.getVideos()) {
                    ManuMediasBean manuMediasBean;

                    // Videos and audios are uploaded from their original paths with no compression
                    // step.
                    File file = new File(video.getPath());
                    if (file.exists()) {
                        manuMediasBean = uploadMedia(manu.getType(), video.getPath());

                        DbHelper.saveMediaFile(manuMediasBean);

                        if (manuMediasBean != null) {
                            list.add(manuMediasBean);
                        }
                    }
                }
            }

            if (manu.getAudios() != null && !manu.getAudios().isEmpty()) {
                for (AudioBean audio : manu.getAudios()) {
                    ManuMediasBean manuMediasBean;

                    File file = new File(audio.getPath());
                    if (file.exists()) {
                        manuMediasBean = uploadMedia(manu.getType(), audio.getPath());

                        DbHelper.saveMediaFile(manuMediasBean);

                        if (manuMediasBean != null) {
                            list.add(manuMediasBean);
                        }
                    }
                }
            }
        }

        Log.i("media list", "==" + list);
        return list;
    }

    /**
     * Uploads one file to the article upload endpoint with the given datatype. It returns the
     * reply's value object mapped to a ManuMediasBean, whose fileid later requests list in
     * mediaids, or null when anything fails.
     */
    public static ManuMediasBean uploadMedia(int type, String path) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_UPLOAD_ARTICLE;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("datatype", "" + type));
        params.add(new FileNameValuePair("file", path));
        // The read timeout is raised to 30, in MyHttpClient's unit, because a single media file
        // can take long to send.
        httpClient.setSoTimeout(30);
        JSONObject joRoot = httpClient.upload(url, params);
        Log.i(TAG, String.format("upload article, result: %s", joRoot));

        JSONObject valueJson = null;
        if (joRoot != null) {
            try {
                // Only an object value is parsed. A string value, such as an error text, leaves
                // valueJson null, and a missing value throws JSONException, which is caught; both
                // cases return null.
                if (joRoot.get("value") instanceof JSONObject) {
                    valueJson = (JSONObject) joRoot.get("value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, String.format("upload article, value: %s", valueJson));
        ManuMediasBean manuMediasBean = null;
        if (valueJson != null) {
            try {
                // Parse errors are caught too, so callers get null rather than an exception.
                manuMediasBean = mapper.readValue(valueJson.toString(), new TypeReference<ManuMediasBean>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (manuMediasBean != null) Log.i(TAG, "medias == " + manuMediasBean.getFileid());
        }
        return manuMediasBean;
    }


    /**
     * Same as the two-argument uploadMedia, but hands position, totalNum and manuBean to
     * MyHttpClient.uploadMedia along with the request. The reply is handled identically.
     */
    public static ManuMediasBean uploadMedia(int position, int totalNum, ManuBean manuBean, int type, String path) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_UPLOAD_ARTICLE;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("datatype", "" + type));
        params.add(new FileNameValuePair("file", path));
        httpClient.setSoTimeout(30);
        JSONObject joRoot = httpClient.uploadMedia(position, totalNum, manuBean, url, params);
        Log.i(TAG, String.format("upload article, result: %s", joRoot));

        JSONObject valueJson = null;
        if (joRoot != null) {
            try {
                if (joRoot.get("value") instanceof JSONObject) {
                    valueJson = (JSONObject) joRoot.get("value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, String.format("upload article, value: %s", valueJson));
        ManuMediasBean manuMediasBean = null;
        if (valueJson != null) {
            try {
                manuMediasBean = mapper.readValue(valueJson.toString(), new TypeReference<ManuMediasBean>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (manuMediasBean != null) Log.i(TAG, "medias == " + manuMediasBean.getFileid());
        }
        return manuMediasBean;
    }

    // 删除稿件
    public static boolean deleteManu(int manuRid) {
        // Deletes an article by id. A non-positive id returns false without a request; otherwise
        // success means a positive integer in value.
        boolean result = false;

        do {
            if (manuRid <= 0) break;

            MyHttpClient httpClient = new MyHttpClient();
            String url = URL_MANU_DELETE + "?id=" + manuRid;

            JSONObject joRoot = httpClient.requestJson(url);
            int id = JSONUtils.filterInt(joRoot, "value", 0);
            result = id > 0;

            Log.i(TAG, String.format("deleteManu, url: %s", url));
            Log.i(TAG, String.format("deleteManu, result: %s", joRoot));
        } while (false);

        return result;
    }

    // 添加评论
    public static CommentBean addComment(int manuRid, String message, int userid) {
        // Posts a comment on an article and returns the comment object from the reply, or null.
        CommentBean bean = null;

        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_ADD_COMMENT;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("articleid", "" + manuRid));
        params.add(new BasicNameValuePair("message", "" + message));
        // A userid of 0 means no one is mentioned, so the atuid field is left out.
        if (userid != 0) {
            params.add(new BasicNameValuePair("atuid", "" + userid));
        }
        JSONObject joRoot = httpClient.requestJson(url, params);

        Log.i(TAG, String.format("addComment, url: %s, params: %s", url, params));
        Log.i(TAG, String.format("addComment, result: %s", joRoot));

        if (joRoot != null && joRoot.has("value")) {
            try {
                // The cast expects an object value. A string or other value throws
                // ClassCastException, which is caught here along with JSONException, leaving the
                // result null.
                JSONObject valueJson = (JSONObject) joRoot.get("value");
                if (!TextUtils.isEmpty(valueJson.toString())) {
                    try {
                        bean = mapper.readValue(valueJson.toString(), new TypeReference<CommentBean>() {
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }


    // 任务置顶
    public static String setTopTask(int taskRid) {
        // Returns the reply's value text unchanged; callers interpret it themselves.
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_TASK_SET_TOP + "?taskid=" + taskRid;
        String result = JSONUtils.filterString(httpClient.requestJson(url), "value");

        return result;
    }

    /**
     * Returns the reply's value as an int, with 0 when it is missing.
     */
    public static int finishTask(long taskRid) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_TASK_FINISH + "?taskid=" + taskRid;
        JSONObject joRoot = httpClient.requestJson(url);
        int result = JSONUtils.filterInt(joRoot, "value", 0);

        Log.i(TAG, String.format("finishTask, url: %s", url));
        Log.i(TAG, String.format("finishTask, joRoot: %s, result: %s", joRoot, result));
        return result;
    }

    /**
     * A non-positive id returns false without a request; otherwise a positive value in the reply
     * means deleted.
     */
    public static boolean deleteTask(long taskRid) {
        boolean result = false;

        do {
            if (taskRid <= 0) break;

            MyHttpClient httpClient = new MyHttpClient();
            String url = URL_TASK_DELETE + "?taskid=" + taskRid;
            int id = JSONUtils.filterInt(httpClient.requestJson(url), "value", 0);
            result = id > 0;
        } while (false);

        return result;
    }


    /**
     * Copies a task to the target date and returns the value integer, 0 on failure. toDate is
     * appended unencoded.
     */
    public static int copyTask(int taskRid, String toDate) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_TASK_COPY + "?id=" + taskRid + "&todate=" + toDate;
        JSONObject joRoot = httpClient.requestJson(url);
        int result = JSONUtils.filterInt(joRoot, "value", 0);

        Log.i(TAG, String.format("copyTask, url: %s, taskRid: %s, toDate: %s", url, taskRid, toDate));
        Log.i(TAG, String.format("copyTask, joRoot: %s, result: %s", joRoot, result));
        return result;
    }

    /**
     * Moves a task between two dates, appended as given, and returns the value integer, 0 on
     * failure.
     */
    public static int moveTask(int taskRid, String fromDate, String toDate) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_TASK_MOVE + "?id=" + taskRid + "&fromdate=" + fromDate + "&todate=" + toDate;
        JSONObject joRoot = httpClient.requestJson(url);
        int result = JSONUtils.filterInt(joRoot, "value", 0);

        Log.i(TAG, String.format("moveTask, url: %s, taskRid: %s, fromDate: %s, toDate: %s", url, taskRid, fromDate, toDate));
        Log.i(TAG, String.format("moveTask, joRoot: %s, result: %s", joRoot, result));
        return result;
    }

    /**
     * Sends coordinates with the current user's id. A current user must already be set by
     * afterLogin, since getUserid is called on it directly.
     */
    public static boolean uploadPosition(String lat, String lng) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_UPLOAD_POSITION + "?lat=" + lat + "&lng=" + lng + "&uid=" + CameraApplication.getInstance().getCurrentUser().getUserid();
        JSONObject joRoot = httpClient.requestJson(url);
        int code = JSONUtils.filterInt(joRoot, "code", 0);

        // Success here is judged by a positive reply code, not by the value entry the other
        // methods read.
        boolean result = code > 0;

        Log.i(TAG, String.format("uploadPosition, url: %s", url));
        Log.i(TAG, String.format("uploadPosition, joRoot: %s, result: %s", joRoot, result));
        return result;
    }

    // 密码校验
    public static boolean checkPass(String username, String password) {
        // Checks a username and password pair without signing in; true when the reply's value is a
        // positive integer.
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_CHECK_PASS;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", "" + username));
        params.add(new BasicNameValuePair("password", "" + password));
        JSONObject joRoot = httpClient.requestJson(url, params);

        Log.i(TAG, String.format("checkPass, url: %s", url));
        Log.i(TAG, String.format("checkPass, result: %s", joRoot));

        int id = JSONUtils.filterInt(joRoot, "value", 0);
        return id > 0;
    }

    /**
     * Posts feedback and returns the raw reply. The mcdoe argument is sent under the "code" key.
     */
    public static JSONObject feedback(String content, String mcdoe, String version, String platform) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_FEEDBACK;

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("code", "" + mcdoe));
        params.add(new BasicNameValuePair("version", "" + version));
        params.add(new BasicNameValuePair("content", "" + content));
        params.add(new BasicNameValuePair("platform", "" + platform));
        JSONObject joRoot = httpClient.requestJson(url, params);

        Log.i(TAG, String.format("feedback, url: %s, params: %s", url, params));
        Log.i(TAG, String.format("feedback, result: %s", joRoot));

        return joRoot;
    }

    /**
     * params is appended to the endpoint verbatim, so the caller must supply the leading "?" and
     * encode the values.
     */
    public static JSONObject checkVersion(String params) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_CHECKVERSION + params;

        JSONObject joRoot = httpClient.requestJson(url);

        Log.i(TAG, String.format("checkVersion, url: %s", url));
        Log.i(TAG, String.format("checkVersion, result: %s", joRoot));
        return joRoot;
    }

    /**
     * Reads the notice list with no paging parameters; see the two-argument overload for paging.
     */
    public static ArrayList<NoticeBean> getNotices() {
        String url = URL_GET_NOTICE;
        ArrayList<NoticeBean> result = requestList(url, "value", new TypeReference<ArrayList<NoticeBean>>() {
        });
        Log.i(TAG, String.format("getNotices,res: %s", result));
        return result;
    }


    /**
     * Returns message notifications from "value", or null when the request or parse fails.
     */
    public static ArrayList<MsgNoticeBean> getMsgNotice() {
        ArrayList<MsgNoticeBean> list = requestList(URL_GET_MSG_NOTICE, "value", new TypeReference<ArrayList<MsgNoticeBean>>() {
        });
        Log.i(TAG, "getMsgNotice==" + list);
        return list;
    }

    /**
     * Marks one notification read; true when the reply's value is a positive integer.
     */
    public static boolean readNotice(int noticeId) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_READ_MSG_NOTICE + "?id=" + noticeId;
        JSONObject joRoot = httpClient.requestJson(url);
        int id = JSONUtils.filterInt(joRoot, "value", 0);
        boolean result = id > 0;

        Log.i(TAG, String.format("readNotice, url: %s, noticeId: %s", url, noticeId));
        Log.i(TAG, String.format("readNotice, joRoot: %s, result: %s", joRoot, result));
        return result;
    }

    /**
     * Posts the notification id as a form field; success is the boolean in value, false when it is
     * missing.
     */
    public static boolean delMsgNotice(String noticeId) {
        MyHttpClient httpClient = new MyHttpClient();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", noticeId));
        String url = URL_DEL_MSG_NOTICE;
        JSONObject joRoot = httpClient.requestJson(url, params);

        boolean result = JSONUtils.filterBoolean(joRoot, "value", false);

        Log.i(TAG, String.format("delMsgNotice, url: %s, noticeId: %s", url, noticeId));
        Log.i(TAG, String.format("delMsgNotice, joRoot: %s, result: %s", joRoot, result));
        return result;
    }

    /**
     * Posts the push registration id with a fixed android platform value and returns the raw
     * reply.
     */
    public static JSONObject setPushData(String regId) {
        MyHttpClient httpClient = new MyHttpClient();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("registration_id", regId));
        params.add(new BasicNameValuePair("platform", "android"));

        JSONObject jsonObject = httpClient.requestJson(URL_PUSH_DATA, params);

        Log.i(TAG, String.format("setPushData, url: %s, params: %s, result: %s", URL_PUSH_DATA, params, jsonObject));

        return jsonObject;
    }

    /**
     * Fetches url, takes the array at the dotted filter path and maps it into T through the
     * TypeReference. It returns null when the request fails, the path holds no array, or the
     * mapping throws; an empty array gives an empty result.
     */
    private static <T> T requestList(String url, String filter, TypeReference<T> typeReference) {
        MyHttpClient httpClient = new MyHttpClient();
        JSONObject jsonObject = httpClient.requestJson(url);
        JSONArray jsonArray = JSONUtils.filterArray(jsonObject, filter);
        Log.i(TAG, "jsonArray==" + jsonArray);
        T result = null;

        if (jsonArray != null) {
            try {
                result = mapper.readValue(jsonArray.toString(), typeReference);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Fetches url and maps the object at the filter path into classOfT. When no object is found,
     * calling toString on null throws inside the try, so the method returns null just as on a
     * parse failure.
     */
    private static <T> T requestDetail(String url, String filter, Class<T> classOfT) {
        MyHttpClient httpClient = new MyHttpClient();
        JSONObject jsonObject = httpClient.requestJson(url);
        Log.i(TAG, "jsonObject==" + jsonObject);
        JSONObject joResult = JSONUtils.filterObject(jsonObject, filter);
        T result = null;
        try {
            result = mapper.readValue(joResult.toString(), classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "result==" + result);
        return result;
    }


    /**
     * Same as the url-only requestDetail, but sends params with the request.
     */
    private static <T> T requestDetail(String url, ArrayList<NameValuePair> params, String filter, Class<T> classOfT) {
        MyHttpClient httpClient = new MyHttpClient();
        JSONObject jsonObject = httpClient.requestJson(url, params);
        JSONObject joResult = JSONUtils.filterObject(jsonObject, filter);
        T result = null;
        try {
            result = mapper.readValue(joResult.toString(), classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as the previous overload, but maps through a TypeReference so generic result types can
     * be built.
     */
    private static <T> T requestDetail(String url, ArrayList<NameValuePair> params, String filter, TypeReference<T> typeReference) {
        MyHttpClient httpClient = new MyHttpClient();
        JSONObject jsonObject = httpClient.requestJson(url, params);
        JSONObject joResult = JSONUtils.filterObject(jsonObject, filter);
        T result = null;
        try {
            result = mapper.readValue(joResult.toString(), typeReference);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //聊天
    public static String getToken(Context context, String userid, String username) {
        // Posts the user's id and name and returns the "value.token" string from the reply.
        Log.i(TAG, "userid=" + userid + "username==" + username);
        MyHttpClient httpClient = new MyHttpClient();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("username", username));
        String token = JSONUtils.filterString(httpClient.requestJson(URL_CHAT_TOKEN, params), "value.token");
        Log.i(TAG, "token=" + token);
        return token;
    }

    /**
     * lasttime is sent as given; the method returns the count in value, or 0 on failure.
     */
    public static int getCluesNum(long timestamp) {
        String url = URL_GET_CLUESNUM + "?lasttime=" + timestamp;
        MyHttpClient httpClient = new MyHttpClient();
        int result = JSONUtils.filterInt(httpClient.requestJson(url), "value", 0);
        Log.i(TAG, "getCluesNum:url=" + url);
        Log.i(TAG, "getCluesNum:result=" + result);
        return result;
    }


    /**
     * Pages clues by type, a lastid cursor and a caller-chosen page size.
     */
    public static ArrayList<CluesBean> getCluesList(int type, int lastid, int number) {
        String url = URL_GET_CLUESLIST + "?type=" + type + "&lastid=" + lastid + "&number=" + number;
        Log.i(TAG, "getCluesList_url=" + url);
        ArrayList<CluesBean> list = requestList(url, "value", new TypeReference<ArrayList<CluesBean>>() {
        });
        Log.i(TAG, String.format("getCluesList, result: %s", list));
        return list;
    }

    /**
     * Fetches one clue object by id, or null on failure, without logging.
     */
    public static CluesBean getCluesDetail(int id) {
        String url = URL_GET_CLUESDETAIL + "?id=" + id;
        return requestDetail(url, "value", CluesBean.class);
    }

    /**
     * Returns places around the clue with this id from the "value" array.
     */
    public static ArrayList<WhereNode> getAroundList(int id) {
        String url = URL_GET_AROUNDLIST + "?id=" + id;
        ArrayList<WhereNode> result = requestList(url, "value", new TypeReference<ArrayList<WhereNode>>() {
        });
        Log.i(TAG, "getAroundList=" + result);
        return result;
    }

    /**
     * Returns the waiting-task count from value, 0 when the request fails.
     */
    public static int getWaitTasks() {
        MyHttpClient httpClient = new MyHttpClient();
        int result = JSONUtils.filterInt(httpClient.requestJson(URL_GET_WAIT_TASKS), "value", 0);
        Log.i(TAG, "getWaitTasks,result:" + result);
        return result;
    }

    /**
     * Returns the value text for the icon endpoint queried with the last-seen time.
     */
    public static String getLatestDynamic(long time) {
        MyHttpClient httpClient = new MyHttpClient();
        String path = JSONUtils.filterString(httpClient.requestJson(URL_GET_DYNAMIC_ICON + "?lasttime=" + time), "value");
        Log.i(TAG, "getLatestDynamic,result:" + path);
        return path;
    }

    /**
     * Returns the folder endpoint's raw reply, including null on failure.
     */
    public static JSONObject getFolderAndTask() {
        MyHttpClient httpClient = new MyHttpClient();
        return httpClient.requestJson(URL_GET_FOLDER);
    }

    /**
     * Posts the article id, authorize level and typevalue to the article edit endpoint and returns
     * the value text.
     */
    public static String modifyManuPermission(int articleId, int authory, String typevalue) {
        MyHttpClient httpClient = new MyHttpClient();
        ArrayList<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("articleid", "" + articleId));
        params.add(new BasicNameValuePair("authorize", "" + authory));
        params.add(new BasicNameValuePair("typevalue", typevalue));

        Log.i(TAG, String.format("modifyPermission,params: %s", params));
        return JSONUtils.filterString(httpClient.requestJson(URL_EDIT_MANU, params), "value");
    }

    /**
     * Sends all of a folder's existing pictures, videos and audios in one multipart request under
     * the repeated "file[]" key. Pictures go from their original paths, uncompressed. The value
     * object of the reply is returned as a ManuMediasBean, or null.
     */
    public static ManuMediasBean uploadFolder(FolderManuBean folder) {
        MyHttpClient httpClient = new MyHttpClient();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("datatype", "" + folder.getType()));
        params.add(new BasicNameValuePair("foldername", folder.getFoldername()));
        params.add(new BasicNameValuePair("message", folder.getMessage()));
        if (folder.getPictures() != null) {
            for (PictureBean picture : folder.getPictures()) {
                // Null entries and files missing on disk are skipped in all three loops.
                if (picture == null) continue;

                File file = new File(picture.getPath());
                if (file.exists()) {
                    params.add(new FileNameValuePair("file[]", "" + picture.getPath()));
                }
            }
        }

        if (folder.getVideos() != null) {
            for (VideoBean video : folder.getVideos()) {
                if (video == null) continue;

                File file = new File(video.getPath());
                if (file.exists()) {
                    params.add(new FileNameValuePair("file[]", "" + video.getPath()));
                }
            }
        }

        if (folder.getAudios() != null) {
            for (AudioBean audio : folder.getAudios()) {
                if (audio == null) continue;

                File file = new File(audio.getPath());
                if (file.exists()) {
                    params.add(new FileNameValuePair("file[]", "" + audio.getPath()));
                }
            }
        }

        JSONObject joRoot = httpClient.upload(URL_UPLOAD_TO_FOLDER, params);
        Log.i(TAG, String.format("upload to folder, result: %s", joRoot));
        JSONObject valueJson = null;
        if (joRoot != null) {
            try {
                if (joRoot.get("value") instanceof JSONObject) {
                    valueJson = (JSONObject) joRoot.get("value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, String.format("upload to folder, value: %s", valueJson));
        ManuMediasBean manuMediasBean = null;
        // When the reply had no object value, valueJson is null; the resulting
        // NullPointerException is caught and the method returns null.
        try {
            manuMediasBean = mapper.readValue(valueJson.toString(), new TypeReference<ManuMediasBean>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manuMediasBean;
    }

    /**
     * Appends the date as given and returns the raw reply.
     */
    public static JSONObject getNoticeAndTopic(String date) {
        MyHttpClient httpClient = new MyHttpClient();
        JSONObject joroot = httpClient.requestJson(URL_GET_NOTICE_TOPIC + "?date=" + date);
        Log.i(TAG, String.format("getNoticeAndTopic, value: %s", joroot));
        return joroot;
    }

    // 发布公告
    public static int addNotice(NoticeBean notice) {
        // Publishes a notice to the listed receivers and returns the new id from value, or 0 when
        // the notice is null or the request fails.
        int rid = 0;
        if (notice == null) return rid;

        MyHttpClient httpClient = new MyHttpClient();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "" + notice.getType()));
        params.add(new BasicNameValuePair("title", notice.getTitle()));
        // Type 0 sends the text content; any other type sends start and address instead, and no
        // content.
        if (notice.getType() == 0) {
            params.add(new BasicNameValuePair("content", notice.getContent()));
        } else {
            params.add(new BasicNameValuePair("start", "" + notice.getStart()));
            params.add(new BasicNameValuePair("address", "" + notice.getAddress()));
        }

        String receiver = "";
        if (notice.getReceiver() != null) {
            // Receiver user ids are joined with commas in list order; a null or empty list sends
            // an empty string.
            for (ContactBean partner : notice.getReceiver()) {
                if (!receiver.isEmpty()) {
                    receiver += ",";
                }
                receiver += partner.getUserid();
            }
        }
        params.add(new BasicNameValuePair("receiver", receiver));
        JSONObject joRoot = httpClient.requestJson(URL_ADD_NOTICE, params);

        rid = JSONUtils.filterInt(joRoot, "value", 0);

        Log.i(TAG, String.format("addNotice, joRoot: %s", joRoot));
        Log.i(TAG, String.format("addNotice, url: %s, params: %s", URL_ADD_NOTICE, params));
        Log.i(TAG, String.format("addNotice, result: %s", rid));
        return rid;
    }

    /**
     * Deletes a notice by id; true when value is a positive integer.
     */
    public static boolean deleteNotice(int noticeId) {
        MyHttpClient httpClient = new MyHttpClient();
        String url = URL_NOTICE_DEL + "?id=" + noticeId;
        JSONObject joRoot = httpClient.requestJson(url);
        int id = JSONUtils.filterInt(joRoot, "value", 0);
        boolean result = id > 0;

        Log.i(TAG, String.format("deleteNotice, url: %s, noticeId: %s", url, noticeId));
        Log.i(TAG, String.format("deleteNotice, joRoot: %s, result: %s", joRoot, result));
        return result;
    }


    // 获取天气
    public static JSONObject getWeather() {
        // Requests the weather endpoint with no parameters and returns the raw reply.
        MyHttpClient myHttpClient = new MyHttpClient();

        JSONObject joroot = myHttpClient.requestJson(URL_GET_WEATHER);
        Log.i(TAG, String.format("getWeather,weather:%s", joroot));
        return joroot;
    }

    /**
     * A taskid of 0 returns null without a request; otherwise the partners come from the nested
     * "value.list" array.
     */
    public static ArrayList<PartnerBean> getPartnerDeatil(long taskid) {
        ArrayList<PartnerBean> list = null;

        if (taskid != 0) {
            list = requestList(URL_PARTNER_DETAIL + "?taskid=" + taskid, "value.list", new TypeReference<ArrayList<PartnerBean>>() {
            });
            Log.i(TAG, "list==" + list);
        }
        return list;
    }

    // 主页数据
    public static JSONObject getHomeDetail(long toplasttime, long cluelasttime) {
        // Posts both last-seen times and returns the home endpoint's raw reply.
        MyHttpClient myHttpClient = new MyHttpClient();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("toplasttime", "" + toplasttime));
        params.add(new BasicNameValuePair("cluelasttime", "" + cluelasttime));
        Log.i(TAG, String.format("addNotice, url: %s, params: %s", URL_HOME, params));
        JSONObject joroot = myHttpClient.requestJson(URL_HOME, params);
        Log.i(TAG, String.format("getHomeDetail:%s", joroot));
        return joroot;
    }

    // 获取头条数据
    public static ArrayList<HeadNewsBean> getHeadNews(int type, int lastid, int number) {
        // Pages headline news by type, a lastid cursor and a caller-chosen size.
        String url = URL_TOP_NEWS + "?type=" + type + "&lastid=" + lastid + "&number=" + number;
        ArrayList<HeadNewsBean> list = requestList(url, "value", new TypeReference<ArrayList<HeadNewsBean>>() {
        });
        Log.i(TAG, String.format("getHeadNews, result: %s", list));
        return list;
    }

    // 获取头条详情
    public static HeadNewsBean getHeadNewsDetail(int newsId) {
        // Fetches one headline item by id, or null on failure.
        String url = URL_TOP_NEWS_DETAIL + "?&id=" + newsId;
        HeadNewsBean headNewsBean = requestDetail(url, "value", HeadNewsBean.class);
        Log.i(TAG, String.format("getHeadNewsDetail, result: %s", headNewsBean));
        return headNewsBean;
    }

    // 获取文字稿栏目
    public static ArrayList<ProgramBean> getTextProgram() {
        // Reads the program list for text drafts, with no parameters.
        ArrayList<ProgramBean> list = requestList(URL_GET_PROGRAM, "value", new TypeReference<ArrayList<ProgramBean>>() {
        });
        Log.i(TAG, String.format("getTextProgram, value: %s", list));
        return list;
    }

    // 获取文字稿列表
    public static ArrayList<WordBean> getTextManus(int type, int programId, int lastid, int number) {
        // Pages text drafts within one program and type; lastid and number work as in the other
        // cursor lists.
        String url = URL_GET_MANUS + "?type=" + type + "&programid=" + programId + "&lastid=" + lastid + "&number=" + number;
        Log.i(TAG, "getTextManus,url=" + url);
        ArrayList<WordBean> list = requestList(url, "value", new TypeReference<ArrayList<WordBean>>() {
        });
        Log.i(TAG, String.format("getTextManus, value: %s", list));
        return list;
    }

    // 添加文字稿
    public static int addTextManu(WordBean words) {
        // Saves a text draft and returns the value integer, or 0 for a null draft or a failed
        // request. A positive draft rid is sent as id to the edit endpoint; otherwise the draft
        // goes to the add endpoint.
        int i = 0;
        if (words == null) {
            return i;
        }

        MyHttpClient httpClient = new MyHttpClient();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        String url;
        if (words.getWordRid() > 0) {
            url = URL_EDIT_DRAFT_MANUS;
            params.add(new BasicNameValuePair("id", "" + words.getWordRid()));
        } else {
            url = URL_ADD_DRAFT_MANUS;
        }

        params.add(new BasicNameValuePair("content", words.getContent()));
        params.add(new BasicNameValuePair("title", words.getTitle()));

        JSONObject joRoot = httpClient.requestJson(url, params);


        i = JSONUtils.filterInt(joRoot, "value", 0);

        Log.i(TAG, String.format("addTextManu, url: %s, params: %s", url, params));
        Log.i(TAG, String.format("addTextManu, joRoot: %s", joRoot));
        return i;
    }

    // 快速发布
    public static String quickPublishText(WordBean words, int type, int reltated_id, String publish) {
        // Publishes a draft in one call and returns the reply's value text, or null when words is
        // null. The draft's rid is sent as articleid.
        String s = null;
        if (words == null) {
            return s;
        }

        MyHttpClient httpClient = new MyHttpClient();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        String url = URL_ESSAY_QUICK_PUBLISH;

        params.add(new BasicNameValuePair("type", "" + type));
        params.add(new BasicNameValuePair("articleid", "" + words.getWordRid()));

        // A related id is added only for the two WordRelatedType values checked here; any other
        // type sends no related id.
        if (type == WordRelatedType.NEWS.intValue()) {
            params.add(new BasicNameValuePair("taskid", "" + reltated_id));
        } else if (type == WordRelatedType.TASK.intValue()) {
            params.add(new BasicNameValuePair("burstid", "" + reltated_id));
        }
        params.add(new BasicNameValuePair("publish", publish));
        JSONObject joRoot = httpClient.requestJson(url, params);

        s = JSONUtils.filterString(joRoot, "value");

        Log.i(TAG, String.format("quickPublishText, url: %s, params: %s", url, params));
        Log.i(TAG, String.format("quickPublishText, joRoot: %s", joRoot));
        return s;
    }

    // 获取草稿详情
    public static WordBean getManuDetail(int rid) {
        // A rid of 0 returns null with no request; otherwise the draft object is read from value.
        WordBean wordBean = null;
        if (rid == 0) return null;

        wordBean = requestDetail(URL_DRAFT_DETAIL + "?id=" + rid, "value", WordBean.class);
        Log.i(TAG, String.format("getManuDetail : %s", wordBean));

        return wordBean;
    }

    // 删除草稿
    public static int delRemoteWords(WordBean wordBean) {
        // Deletes the draft whose rid is in wordBean and returns the value integer, 0 on failure
        // or for a null bean.
        int i = 0;
        if (wordBean == null) {
            return i;
        }

        String url = URL_DELETE_DRAFT_MANUS + "?id=" + wordBean.getWordRid();
        MyHttpClient httpClient = new MyHttpClient();
        JSONObject joRoot = httpClient.requestJson(url);
        i = JSONUtils.filterInt(joRoot, "value", 0);
        Log.i(TAG, String.format("addTextManu,url: %s", url));
        Log.i(TAG, String.format("addTextManu, joRoot: %s", joRoot));
        return i;
    }

    //草稿 搜索
    public static ArrayList<WordBean> searchDraftText(String keyword, int lastid, int number) {
        // The keyword is encoded with Uri.encode; lastid and number page the results.
        String url = URL_DRAFT_SEARCH + "?keyword=" + Uri.encode(keyword) + "&lastid=" + lastid + "&number=" + number;
        Log.i(TAG, "searchDraftText,url=" + url);
        ArrayList<WordBean> list = requestList(url, "value", new TypeReference<ArrayList<WordBean>>() {
        });
        Log.i(TAG, String.format("searchDraftText, value: %s", list));
        return list;
    }

    // 获取关联稿件
    public static ArrayList<RelatedBean> getRelatedContent(int lastid) {
        // Pages related content ten at a time after lastid.
        String url = URL_ESSAY_RELATE + "?&lastid=" + lastid + "&number=" + 10;
        Log.i(TAG, "getRelatedContent,url=" + url);
        ArrayList<RelatedBean> list = requestList(url, "value", new TypeReference<ArrayList<RelatedBean>>() {
        });
        Log.i(TAG, String.format("getRelatedContent, result: %s", list));
        return list;
    }

    /**
     * Returns the publish endpoint's raw reply unparsed.
     */
    public static JSONObject getEssayPublish() {
        MyHttpClient myHttpClient = new MyHttpClient();
        JSONObject joroot = myHttpClient.requestJson(URL_ESSAY_PUBLISH);
        Log.i(TAG, "getEssayPublish= " + joroot);
        return joroot;
    }

    // 文字稿栏目列表
    public static ArrayList<CommonBean> getColumns() {
        // Reads the program columns from "value" into plain CommonBean items.
        ArrayList<CommonBean> list = requestList(URL_GET_COLUMN, "value", new TypeReference<ArrayList<CommonBean>>() {
        });
        Log.i(TAG, String.format("getColumns, result: %s", list));
        return list;
    }

    // 更多公告
    public static ArrayList<NoticeBean> getNotices(int type, int lastid) {
        // Pages notices of a type ten at a time after lastid.
        String url = URL_GET_NOTICE + "?type=" + type + "&lastid=" + lastid + "&number=" + 10;
        Log.i(TAG, "getNotices,url=" + url);
        ArrayList<NoticeBean> list = requestList(url, "value", new TypeReference<ArrayList<NoticeBean>>() {
        });
        Log.i(TAG, String.format("getNotices, result: %s", list));
        return list;
    }

    // 公告详情
    public static NoticeBean getNoticeDetail(int noticeID) {
        // Always sends read=1 with the id, so fetching a notice's details also tells the server it
        // was read.
        String url = URL_NOTICE_DETAIL + "?id=" + noticeID + "&read=1";
        Log.i(TAG, "getNoticeDetail,url=" + url);
        NoticeBean notice = requestDetail(url, "value", NoticeBean.class);
        Log.i(TAG, String.format("getNoticeDetail, result: %s", notice));
        return notice;
    }

    // 公告确认
    public static boolean confirmNotice(int noticeId) {
        // Posts the id with read=1; success is the boolean in value, false when it is missing.
        MyHttpClient httpClient = new MyHttpClient();

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "" + noticeId));
        params.add(new BasicNameValuePair("read", "" + 1));
        return JSONUtils.filterBoolean(httpClient.requestJson(URL_NOTICE_CONFIRM, params), "value", false);
    }

    /**
     * Returns the clue navigation columns, or null on failure.
     */
    public static ArrayList<CommonBean> getClueColumn() {
        ArrayList<CommonBean> list = requestList(URL_GET_CLUE_COLUMN, "value", new TypeReference<ArrayList<CommonBean>>() {
        });
        Log.i(TAG, "getClueColumn = " + list);
        return list;
    }

    /**
     * Pages burst news by lastid and a caller-chosen number.
     */
    public static ArrayList<NewsBean> getBurstNewsList(int lastid, int number) {
        ArrayList<NewsBean> list = requestList(URL_BURST_LIST + "?lastid=" + lastid + "&number=" + number, "value", new TypeReference<ArrayList<NewsBean>>() {
        });
        Log.i(TAG, "list==" + list);
        return list;
    }

    /**
     * Fetches one burst item by rid, or null on failure.
     */
    public static NewsBean getNewsDetail(int rid) {
        NewsBean newsBean = requestDetail(URL_BURST_DETAIL + "?id=" + rid, "value", NewsBean.class);
        Log.i(TAG, "newsBean==" + newsBean);
        return newsBean;
    }

    // 热点进度的提醒
    public static int getBurstProgressValue(int burstid, long lasttime) {
        // Only a positive burstid makes a request; otherwise 0 is returned at once. The result is
        // the value integer for updates since lasttime.
        int value = 0;

        if (burstid > 0) {
            final MyHttpClient myHttpClient = new MyHttpClient();
            value = JSONUtils.filterInt(myHttpClient.requestJson(URL_BURST_TIP + "?burstid=" + burstid + "&lasttime=" + lasttime), "value", 0);
            Log.i(TAG, "getBurstProgressValue:=" + value);
        }

        return value;
    }

    // 根据rid删除一条热点
    public static boolean delOneNewsByRid(int rid) {
        // Deletes a whole burst by rid; true when value is a positive integer.
        MyHttpClient httpClient = new MyHttpClient();
        JSONObject jsonObject = httpClient.requestJson(URL_BURST_DEL + "?burstid=" + rid);
        Log.i(TAG, "delOneNewsByRid:" + jsonObject);
        int burstid = JSONUtils.filterInt(jsonObject, "value", 0);
        return burstid > 0;
    }

    // 删除内容
    public static boolean delOneNewsData(int rid) {
        // Deletes one data entry of a burst, sent as articleid; true when value is a positive
        // integer.
        MyHttpClient httpClient = new MyHttpClient();
        JSONObject jsonObject = httpClient.requestJson(URL_BURST_DEL_DATA + "?articleid=" + rid);
        Log.i(TAG, "delOneNewsData:" + jsonObject);
        int burstid = JSONUtils.filterInt(jsonObject, "value", 0);
        return burstid > 0;
    }

    // 添加热点
    public static int addNews(NewsBean newsBean, ArrayList<ManuMediasBean> list, String uuid) {
        // Posts a new burst with the uuid as tag and the file ids of already uploaded media. It
        // returns the value integer, or 0. newsBean must not be null.
        int rid = 0;
        MyHttpClient httpClient = new MyHttpClient();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tag", uuid));
        params.add(new BasicNameValuePair("title", newsBean.getTitle()));
        params.add(new BasicNameValuePair("content", newsBean.getContent()));
        params.add(new BasicNameValuePair("address", newsBean.getAddress()));
        params.add(new BasicNameValuePair("datatype", "" + newsBean.getDataType()));

        if (list != null && list.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).getFileid()).append(",");
            }
            // Ids are joined as in addManu: "8,9," becomes "8,9". An empty list omits the
            // parameter.
            params.add(new BasicNameValuePair("mediaids", sb.toString().substring(0, sb.length() - 1)));
            Log.i("mediaids", "=" + sb.toString());
        }

        JSONObject joRoot = httpClient.requestJson(URL_ADD_BURST, params);

        Log.i(TAG, String.format("addNews, url: %s, params: %s", URL_ADD_BURST, params));
        Log.i(TAG, String.format("addNews, result: %s", joRoot));

        rid = JSONUtils.filterInt(joRoot, "value", 0);
        return rid;
    }

    // 获取用户
    public static ContactItem getUser(int departmentId, int start) {
        // Reads the department's users from start onward as one ContactItem object, or null.
        ContactItem item = requestDetail(URL_USER + "?department=" + departmentId + "&start=" + start, "value", ContactItem.class);
        Log.i(TAG, "getuser=" + item);
        return item;
    }

    /**
     * Same URL as getUser without start, parsed as an array; returns null if the reply's value is
     * an object.
     */
    public static ArrayList<ContactBean> getRecentUser(int departmentId) {
        ArrayList<ContactBean> item = requestList(URL_USER + "?department=" + departmentId, "value", new TypeReference<ArrayList<ContactBean>>() {
        });
        Log.i(TAG, "getRecentUser=" + item);
        return item;
    }

    // 我的群组
    public static ArrayList<MyGroupBean> getMyGroup(int departmentId) {
        // Same URL and query as getRecentUser, but the "value" array is mapped into MyGroupBean.
        ArrayList<MyGroupBean> list = requestList(URL_USER + "?department=" + departmentId, "value", new TypeReference<ArrayList<MyGroupBean>>() {
        });
        Log.i(TAG, "getMyGroup=" + list);
        return list;
    }

    // 创建群组
    public static int createGroup(String title, String receiver) {
        // receiver is passed as given, already joined by the caller; the new group id from value
        // is returned, or 0.
        MyHttpClient httpClient = new MyHttpClient();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("receiver", receiver));
        JSONObject json = httpClient.requestJson(URL_CREATE_GROUP, params);

        Log.i(TAG, String.format("createGroup, url: %s, params: %s", URL_CREATE_GROUP, params));
        Log.i(TAG, String.format("createGroup, result: %s", json));

        int rid = 0;
        rid = JSONUtils.filterInt(json, "value", 0);
        Log.i(TAG, String.format("createGroup, rid: %s", rid));

        return rid;
    }

    /**
     * Resends the title and receivers for an existing group and returns the value integer, 0 on
     * failure.
     */
    public static int editGroup(int groupid, String title, String receiver) {
        MyHttpClient httpClient = new MyHttpClient();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("groupid", "" + groupid));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("receiver", receiver));
        JSONObject json = httpClient.requestJson(URL_EDIT_GROUP, params);

        Log.i(TAG, String.format("editGroup, url: %s, params: %s", URL_EDIT_GROUP, params));
        Log.i(TAG, String.format("editGroup, result: %s", json));

        int rid = 0;
        rid = JSONUtils.filterInt(json, "value", 0);
        Log.i(TAG, String.format("editGroup, rid: %s", rid));

        return rid;
    }

    /**
     * Deletes a group by id and returns the value integer, 0 on failure.
     */
    public static int delGroup(int groupId) {
        MyHttpClient httpClient = new MyHttpClient();
        JSONObject json = httpClient.requestJson(URL_DEL_GROUP + "?groupid=" + groupId);

        Log.i(TAG, String.format("delGroup, url: %s", URL_DEL_GROUP));
        Log.i(TAG, String.format("delGroup, result: %s", json));

        int rid = 0;
        rid = JSONUtils.filterInt(json, "value", 0);
        Log.i(TAG, String.format("delGroup, rid: %s", rid));

        return rid;
    }

    /**
     * Pages a task's progress entries by lastid and number from the top-level "value" array.
     */
    public static ArrayList<ManuBean> getTaskProgress(int articleid, int lastid, int number) {
        ArrayList<ManuBean> list = requestList(URL_TASK_PROGRESS + "?articleid=" + articleid + "&lastid=" + lastid + "&number=" + number, "value", new TypeReference<ArrayList<ManuBean>>() {
        });
        return list;

    }

    /**
     * Pages a burst's progress entries; they sit under "value.data" because the same reply also
     * carries "value.lasttime".
     */
    public static ArrayList<ManuBean> getBurstProgress(int articleid, int lastid, int number) {
        ArrayList<ManuBean> list = requestList(URL_BURST_PROGRESS + "?articleid=" + articleid + "&lastid=" + lastid + "&number=" + number, "value.data", new TypeReference<ArrayList<ManuBean>>() {
        });
        return list;
    }

    //获取时间
    public static long getBurstProgressTime(int articleid, int lastid, int number) {
        // Repeats the getBurstProgress request only to read "value.lasttime". The int from
        // filterInt is widened to long, and 0 means missing.
        String url = URL_BURST_PROGRESS + "?articleid=" + articleid + "&lastid=" + lastid + "&number=" + number;
        MyHttpClient httpClient = new MyHttpClient();
        return JSONUtils.filterInt(httpClient.requestJson(url), "value.lasttime", 0);
    }

    /**
     * Returns the comments for an owner and type from the "value" array, or null on failure.
     */
    public static ArrayList<CommentBean> getCommentList(int ownerid, int type) {
        ArrayList<CommentBean> list = requestList(URL_COMMENT_DETAIL + "?ownerid=" + ownerid + "&type=" + type, "value", new TypeReference<ArrayList<CommentBean>>() {
        });
        return list;
    }

    /**
     * Pages the user's uploads by lastid and number, taking the list from "value.data".
     */
    public static ArrayList<ManuBean> getUploadList(int lastid, int number) {
        ArrayList<ManuBean> list = requestList(URL_MY_UPLOAD + "?lastid=" + lastid + "&number=" + number, "value.data", new TypeReference<ArrayList<ManuBean>>() {
        });
        Log.i(TAG, "getUploadList=" + list);
        return list;
    }

}
