/*
 * Builds and sends every HTTP request the app makes to its question-and-answer backend, and
 * returns each raw reply string unparsed. Every method joins BASE_URL with an endpoint path, puts
 * its arguments into a fresh HashMap under the key names the server expects, and hands both to
 * JsonParseToString. getVerifyCode, getUserTypeList and getAPKVersion use the GET helper; all the
 * others use the POST helper. No method reads or changes any field besides the constants, so calls
 * need no particular order and share no state. Declared JSONException and ConnectTimeoutException
 * pass straight through to the caller, who must handle them.
 */
package com.dream.ttxs.daxuewen.net;

import java.util.HashMap;

import android.net.Uri;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 该类为纯静态类 ，基于 JsonParseToString 的封装类 ， 用于提供所有Json数据访问接口的访问与封装
 */
@SuppressWarnings("deprecation")
public class WrapperInterFace {

	public static final String BASE_URL = "http://app.campus-qa.example/";
	public static final String BASE_URL_WEB = "http://www.campus-qa.example/";
	/**
	 * Not final, so other code can reassign it at runtime; it is a String to match the String
	 * versionNum parameters taken below.
	 */
	public static String DEFAULT_VERSION_NUM = "0";


	/**
	 * Only this request carries its argument in the query string, so Uri.encode percent-encodes
	 * the phone number first. For example, "+86 138" becomes "%2B86%20138"; otherwise '+' could be
	 * read back as a space and the space would break the URL.
	 */
	public static String getVerifyCode(String phone) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/get_verifi_code?phone=" + Uri.encode(phone);
		String result = JsonParseToString.getStingWebServiceGet(urlString);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * openid is upper-cased before it is stored, so a null openid throws NullPointerException even
	 * for a plain user-name login. Callers that have no openid must pass a non-null value such as
	 * an empty string.
	 */
	public static String login(String userName, String password, String openid, String type) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/login";
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type);
		params.put("user_name", userName);
		params.put("password", password);
		params.put("openid", openid.toUpperCase());
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Sends only phone and password; no verification code is included in this request.
	 */
	public static String registerByPhoneNum(String phone, String password) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/register_phone";
		HashMap<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("password", password);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * A GET with no parameters. It returns the user-type list offered at registration, as the raw
	 * server string.
	 */
	public static String getUserTypeList() throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/register_get_user_type";
		String result = JsonParseToString.getStingWebServiceGet(urlString);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * middleschoolId is sent under "middle_school_id", the same key that editBaseUserInfo uses.
	 * HashMap accepts null values, so a null argument is still put into the map; what the POST
	 * helper does with it depends on JsonParseToString.
	 */
	public static String completeUserInfo(String userId, String userType, String middleschoolId, String schoolName,
										  String majorName) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/register_perfect";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("user_type", userType);
		params.put("middle_school_id", middleschoolId);
		params.put("school_name", schoolName);
		params.put("major_name", majorName);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * openid is upper-cased exactly as in login, so both requests send the same form of one id.
	 * The same null precondition applies here.
	 */
	public static String registerByQQ(String nickName, String openid) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/register_qq";
		HashMap<String, String> params = new HashMap<>();
		params.put("nick_name", nickName);
		params.put("openid", openid.toUpperCase());
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * The user id goes in the POST body, not the URL, even though this request only reads data.
	 */
	public static String getUserInfo(String userId) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/center_info";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Sends only the user id; any once-per-day rule is enforced by the server, since the request
	 * itself carries no date.
	 */
	public static String daySign(String userId) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/day_sign";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String applyConsult(String userId) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/apply_consult";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * currentNum is forwarded as given, without parsing or range checks. The same holds for every
	 * paged list below, so its meaning as an offset or page number is decided by the server.
	 */
	public static String getMyQuestionList(String userId, String currentNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/my_question";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("current_num", currentNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String getMyAnswerList(String userId, String currentNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/my_answer";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("current_num", currentNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String getMyCommentList(String userId, String currentNum, boolean isReceived) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/";
		urlString += isReceived ? "my_get_comment" : "my_send_comment";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("current_num", currentNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String getMyUnAnswerList(String userId, String currentNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/no_answer_question";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("current_num", currentNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * type is passed through unchanged as "type"; the set of valid values is decided by the
	 * server.
	 */
	public static String getQuestionRewardList(String type, String currentNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/question_type";
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type);
		params.put("current_num", currentNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Takes the same school and major fields as completeUserInfo but posts them to a different
	 * endpoint, and it sends no user type.
	 */
	public static String editBaseUserInfo(String userId, String schoolId, String schoolName, String majorName) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/edit_base_info";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("middle_school_id", schoolId);
		params.put("school_name", schoolName);
		params.put("major_name", majorName);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * goodAts is sent as a single string under "goods_at", so any list must already be joined into
	 * one value by the caller.
	 */
	public static String editGoodAt(String userId, String goodAts) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/edit_goods_at";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("goods_at", goodAts);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * The nickname is sent under the key "name", not "nick_name" as in registerByQQ.
	 */
	public static String editUserNickName(String userId, String nickName) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/edit_name";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("name", nickName);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Uses the "api_common" prefix, and so does searchProjectByName; these search lookups send no
	 * user id.
	 */
	public static String searchSchoolByName(String schoolName) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_common/search_school_by_name";
		HashMap<String, String> params = new HashMap<>();
		params.put("school_name", schoolName);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * projectName is sent under "major_name", so the project searched here is a major.
	 */
	public static String searchProjectByName(String projectName) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_common/search_major_by_name";
		HashMap<String, String> params = new HashMap<>();
		params.put("major_name", projectName);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Links a push registration id to a user. The request goes to the "api_push" prefix, the only
	 * one of its kind in this class.
	 */
	public static String uploadRegisterId(String userId, String registerId) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_push/upload_registration_id";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("registration_id", registerId);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Sends the same two parameters as updateNoticeNum. This one goes to the "get" endpoint and
	 * reads the count, while updateNoticeNum posts to the "update" endpoint.
	 */
	public static String getNoticeNum(String userId, String type) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/get_notice_num";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("type", type);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String updateNoticeNum(String userId, String type) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/update_notice_num";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("type", type);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String getAPKVersion() throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "?optype=UP";
		String result = JsonParseToString.getStingWebServiceGet(urlString);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * version_num is the only parameter here, as it is for several catalogue requests below.
	 * Callers pass the version they already hold, and the server decides what to return from it.
	 */
	public static String getRegionList(String versionNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_core/get_region";
		HashMap<String, String> params = new HashMap<>();
		params.put("version_num", versionNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String getMiddleSchoolListByCity(String cityId) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_common/get_middle_school_by_city";
		HashMap<String, String> params = new HashMap<>();
		params.put("city_id", cityId);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Sends only version_num and no user id, even though the path is "my_apply"; getMyTools
	 * follows the same pattern.
	 */
	public static String getMyApps(String versionNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/my_apply";
		HashMap<String, String> params = new HashMap<>();
		params.put("version_num", versionNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String getMyTools(String versionNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_u/my_tool";
		HashMap<String, String> params = new HashMap<>();
		params.put("version_num", versionNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String getGoodAtList(String versionNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_find/get_good_at";
		HashMap<String, String> params = new HashMap<>();
		params.put("version_num", versionNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * All five keys are always put into the map, even when an argument is null or empty. The value
	 * passed as type is sent under "user_type".
	 */
	public static String searchConsultantList(String type, String goodAtId, String college, String major, String currentNum)
			throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_find/search";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_type", type);
		params.put("good_at_id", goodAtId);
		params.put("college", college);
		params.put("major", major);
		params.put("current_num", currentNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String getAdversitermentAList(String versionNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_find/get_ad";
		HashMap<String, String> params = new HashMap<>();
		params.put("version_num", versionNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}


	public static String getConsultType(String versionNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_find/get_consult_type";
		HashMap<String, String> params = new HashMap<>();
		params.put("version_num", versionNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * consultTypeId is sent under the plain key "type", not "consult_type".
	 */
	public static String getConsultantList(String consultTypeId, String currentNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_consult/get_data";
		HashMap<String, String> params = new HashMap<>();
		params.put("type", consultTypeId);
		params.put("current_num", currentNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * The consultant's id is sent under "user_id", so the server looks up answers written by that
	 * user.
	 */
	public static String getConsultantAnswerList(String consultantId, String currentNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_consult/get_answer_by_user_id";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", consultantId);
		params.put("current_num", currentNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * The answer id is sent under "consult_id". userId identifies the user who adopts the answer.
	 */
	public static String adoptAnswer(String userId, String answerId) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_consult/accept";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("consult_id", answerId);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * consultId is sent as "user_id", so the argument must be a user id, not an id of a
	 * consultation record.
	 */
	public static String getConsultInfo(String consultId) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_consult/get_consult_info_by_user_id";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", consultId);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}


	/**
	 * The server keys are short names: consultId becomes "to_uid", price "pay_coin", category
	 * "cat" and detail "cnt". Price goes out as a string in whatever format the caller gives.
	 */
	public static String askQuestion(String type, String userId, String consultId, String price, String category,
                                     String detail) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_consult/ask";
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type);
		params.put("user_id", userId);
		params.put("to_uid", consultId);
		params.put("pay_coin", price);
		params.put("cat", category);
		params.put("cnt", detail);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * current_num is added only when type equals "2", ignoring case. For example, type "1" sends
	 * only {type=1} and currentNum is dropped, while type "2" with "20" sends both keys.
	 */
	public static String getAnswerList(String type, String currentNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_answer/get_data";
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type);
		if ("2".equalsIgnoreCase(type))
			params.put("current_num", currentNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Sends the answer id under "consult_id" and the question id under "question_id"; both go in
	 * every request.
	 */
	public static String getAnswerInfo(String type, String answerId, String questionId) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_answer/get_answer_info";
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type);
		params.put("consult_id", answerId);
		params.put("question_id", questionId);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Sends no user id; the extra content is attached by question id alone.
	 */
	public static String askQuestionAdd(String questionId, String content) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_consult/ask_add_cnt";
		HashMap<String, String> params = new HashMap<>();
		params.put("question_id", questionId);
		params.put("add_cnt", content);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * The giver is sent as "user_id" and the receiver as "to_uid", the same receiver key that
	 * askQuestion uses.
	 */
	public static String sendFlow(String fromUserId, String toUserId) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_consult/give_flower";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", fromUserId);
		params.put("to_uid", toUserId);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * score is forwarded as a string with no range check, so any limit on its value is applied by
	 * the server.
	 */
	public static String giveComment(String userId, String answerId, String score, String content) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_consult/give_comment";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("consult_id", answerId);
		params.put("score", score);
		params.put("content", content);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Sends exactly the same parameters as answerQuickQuestion; the two differ only in the
	 * endpoint path, "answer_question" here and "gotit_question" there.
	 */
	public static String answerNormalQuestion(String consultId, String questionId, String content) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_consult/answer_question";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", consultId);
		params.put("question_id", questionId);
		params.put("cnt", content);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	public static String answerQuickQuestion(String consultId, String questionId, String content) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_consult/gotit_question";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", consultId);
		params.put("question_id", questionId);
		params.put("cnt", content);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Uses the "api_set" prefix, unlike getAPKVersion, which queries the host root with
	 * "optype=UP".
	 */
	public static String checkUpdate(String versionNum) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_set/check_update";
		HashMap<String, String> params = new HashMap<>();
		params.put("version_num", versionNum);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}

	/**
	 * Content is sent under "content" as given, with no length check or trimming before the POST.
	 */
	public static String feedback(String userId, String content) throws JSONException, ConnectTimeoutException {
		String urlString = BASE_URL + "api_set/suggest";
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("content", content);
		String result = JsonParseToString.getStingWebServicePost(urlString, params);
		if (result == null)
			result = null;
		return result;
	}
}
