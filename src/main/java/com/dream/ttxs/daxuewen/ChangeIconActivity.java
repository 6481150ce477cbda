/*
 * Shows a bottom-anchored dialog-style screen, as wide as the display, with three buttons. It
 * reports the user's choice to the activity that started it for a result. Choosing native returns
 * RESULT_OK with extra "changeicon" = 1. Choosing camera returns RESULT_OK with 2. Cancel returns
 * RESULT_CANCELED with no data.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class ChangeIconActivity extends Activity implements OnClickListener{
	private Button btnNative;
	private Button btnCamera;
	private Button btnCancel;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.change_icon_activity);
	    
	    // make the dialog activity's window goto the bottom of the screen
	    Window dialogWindow = getWindow();
        // Anchors the window to the bottom edge of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        
        //make the dialog activity's window width match the screen
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();
        WindowManager.LayoutParams param = dialogWindow.getAttributes();
        // Sets the window width to the display width in pixels. setAttributes below applies the
        // change.
        param.width = d.getWidth();
        dialogWindow.setAttributes(param);
        
	    initViews();
    }
    
	private void initViews(){
        btnNative= (Button)findViewById(R.id.change_icon_native);
        btnCamera= (Button)findViewById(R.id.change_icon_camera);
        btnCancel= (Button)findViewById(R.id.change_icon_cancel);
 
        btnNative.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
	}
    
    // @功能描述 ：  dialog's click actions
	@Override
	public void onClick(View v) {
	    try{
	    	Intent data = new Intent();
	    	switch (v.getId()){
		    	case R.id.change_icon_native: {
		    		// 1 tells the caller to pick from the device.
		    		data.putExtra("changeicon", 1);
		    		setResult(Activity.RESULT_OK,data);
		    		finish();
		        }
		        break;
		    	case R.id.change_icon_camera: {
		    		// 2 tells the caller to use the camera.
		    		data.putExtra("changeicon", 2);
	    		    setResult(Activity.RESULT_OK,data);
	    		    finish();
		        }
		        break;
		    	case R.id.change_icon_cancel: {
		    		// No Intent is attached, so the caller receives null data.
		    		setResult(Activity.RESULT_CANCELED);
		    		finish();
				    break;
		        }
	    	}
	    } catch (Exception e){
	    	// Exceptions are only printed, and the screen stays open.
	    	e.printStackTrace();
	    }
	}
}
