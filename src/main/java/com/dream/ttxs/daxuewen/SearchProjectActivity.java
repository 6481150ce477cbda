package com.dream.ttxs.daxuewen;

import com.dream.ttxs.daxuewen.net.WrapperInterFace;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 搜索专业
 * 
 * The school search screen for majors: tapping a row returns RESULT_OK with the tapped School
 * under INTENT_KEY_EXTRA (SearchFilterActivity request code 4 reads its getName()).
 */
public class SearchProjectActivity extends SearchSchoolActivity {

	@Override
	protected String getKind() {
		return "专业";
	}

	@Override
	protected String searchByName(String name) throws JSONException, ConnectTimeoutException {
		// This is the same flow as the school search; only the request differs.
		return WrapperInterFace.searchProjectByName(name);
	}

	@Override
	protected String getReplyKey() {
		// The list of majors comes under "major".
		return "major";
	}
}
