/*
 * Holds one plugin execution request: the caller Activity, the ids, the data and the callback to
 * report to. The first constructor builds an inner request with host info. The second builds an
 * outer one with head style, account relation and extra info, and mIsOuter records which
 * constructor was used.
 */
package com.valvabex.pluginboard.portals;

import android.app.Activity;

import com.valvabex.pluginboard.vehicle.VehicleExecutor;

/**
 * 单挑任务描述
 */
class ExecuteInfo
{

    public boolean mIsOuter;

    public Activity mCtx;

    public String mSpileId;

    public String mHeadStyleId;

    public String mAccRelationInfo;

    public String mData;

    public String mExtraInfo;

    public VehicleExecutor.HostInfo mHostInfo;

    public Portals.PAFPluginCallback mCallback;

    public boolean mIsDone = false;

    public ExecuteInfo(Activity ctx, String spileid, String data,
                       VehicleExecutor.HostInfo hi, Portals.PAFPluginCallback callback){
        mIsOuter = false;
        mCtx = ctx;
        mSpileId = spileid;
        mData = data;
        mHostInfo = hi;
        mCallback = callback;

    }

    public ExecuteInfo(Activity ctx, String spileid, String headstyle, String accInfo,
                       String data, String extra, Portals.PAFPluginCallback callback){
        mIsOuter = true;
        mCtx = ctx;
        mSpileId = spileid;
        mHeadStyleId = headstyle;
        mAccRelationInfo = accInfo;
        mData = data;
        mExtraInfo = extra;
        mCallback = callback;
    }

    /**
     * Marks the task finished and drops the Activity and callback references so they are not held
     * after completion.
     */
    public void done(){
        mIsDone = true;

        mCtx = null;
        mCallback = null;
    }

    public boolean isDone(){
        return mIsDone;
    }

}
