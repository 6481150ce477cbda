/*
 * Tells the server that one kind of notice has been read, then clears the matching count in
 * MyApplication. A type of "1" clears questionNum, "2" clears unAnswerNum, and "3" clears
 * commentNum. Any other type that the server accepts clears nothing but still broadcasts. The
 * thread ends silently without a network. After a successful call it broadcasts
 * MainActivity.ACTION_UPDATE_NOTICE_NUM; on any failure it sends no broadcast.
 */
package com.dream.ttxs.daxuewen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.Utils;

import org.json.JSONObject;

public class UpdateNoticeNumThread extends Thread{

    private Context context;
    private String type;

    public UpdateNoticeNumThread(Context context, String type){
        this.context = context;
        this.type = type;
    }
    @Override
    public void run() {
        super.run();
        String message = context.getString(R.string.error_code_message_unknown);
        try {
            boolean hasNetwork = Utils.getNetWorkStatus(context);
            if(!hasNetwork){
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isSuccess=false;
        try {
            String result = WrapperInterFace.updateNoticeNum(MyApplication.user.getId(),type);
            JSONObject jsonObject;
            if(!TextUtils.isEmpty(result)){
                jsonObject = new JSONObject(result);
                if(jsonObject.has("app_return_flag")){
                    String status = jsonObject.getString("app_return_flag");
                    if("success".equals(status)){
                        isSuccess = true;

                        // The comparison is case-insensitive, but the type values are digits, so
                        // only the exact strings "1", "2" and "3" match.
                        if("1".equalsIgnoreCase(type)){
                            MyApplication.questionNum = 0;
                        }else if("2".equalsIgnoreCase(type)){
                            MyApplication.unAnswerNum = 0;
                        }else if("3".equalsIgnoreCase(type)){
                            MyApplication.commentNum = 0;
                        }
                    }else{
                        if(jsonObject.has("error_msg")){
                            message = jsonObject.getString("error_msg");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
        }

        if(isSuccess){
            context.sendBroadcast(new Intent(MainActivity.ACTION_UPDATE_NOTICE_NUM));
        }

    }
}
