/*
 * Base for the app's fragment activities: onCreate locks the screen to portrait, appends seven
 * zero Integer slots to mSlots, copies the current user's id from UserInfoManager into userId, and
 * then calls the subclass's initLayout followed by the onInitComplete hook. Helpers look views up
 * by id to attach an OnBaseClickListener bound to this activity or to set text. Two methods pick
 * the enter and exit transition animations. The Back key finishes the activity and plays the exit
 * animation instead of reaching the framework's default key handling.
 */
package com.hk515.common;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.entity.UserInfo;
import com.hk515.patient.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivityNew extends FragmentActivity  {
    public List mSlots;
    /**
     * Stays 0 when UserInfoManager has no user during onCreate, so 0 means no user was found.
     */
    protected long userId;//用户id

    public BaseActivityNew(){
        mSlots = new ArrayList();
    }

    /**
     * Static, so one value is shared by every subclass instance; nothing in this class reads or
     * writes it.
     */
    public static boolean sIsForeground = false;

    // 保存状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected abstract void initLayout();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //固定为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //初始化slot
        for (int i = 0; i < 7; i++) {
            mSlots.add(Integer.valueOf(0));
        }

        UserInfo user = UserInfoManager.getInstance(this).getUserInfo();
        if(user != null){
            userId = user.getUserID();
        }

        // initLayout runs after userId is set, so layouts can use it; it must set the content view
        // before bindClickListener or setTextById are used, since both look views up with
        // findViewById.
        initLayout();
        onInitComplete();
    }

    /**
     * The id must name a Button in the current layout; another widget type throws
     * ClassCastException and a missing id throws NullPointerException.
     */
    public void bindClickListener(int res) {
        ((Button) findViewById(res)).setOnClickListener(new OnBaseClickListener(this));
    }

    public void setTextById(int res, String text) {
        ((TextView) findViewById(res)).setText(text);
    }


    public void onInitComplete() {}


    public void animateEnter(){
        // overridePendingTransition applies to the transition just requested, so call this right
        // after startActivity or finish.
        overridePendingTransition(R.anim.anim_enter, R.anim.enter);
    }

    public void animateExit(){
        overridePendingTransition(R.anim.enter, R.anim.anim_exit);
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent){
        boolean flag = false;
        switch(paramInt){
            case KeyEvent.KEYCODE_BACK:
                // finish comes first so the exit animation set next applies to this activity
                // closing; Back never reaches super.onKeyDown.
                finish();
                animateExit();
                break;
            default:
                flag = super.onKeyDown(paramInt, paramKeyEvent);
                break;
        }
        return flag;
    }

}
