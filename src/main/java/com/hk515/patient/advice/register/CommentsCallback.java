/*
 * Fills DocRegisterActivity's comment list from each reply, and stops the pull-to-refresh spinner
 * on every outcome. The activity's isLoadingMore flag chooses between replacing and appending. The
 * adapter is built on the first reply; after that the same comments list is changed and the
 * adapter is only notified.
 */
package com.hk515.patient.advice.register;

import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/** A page of the doctor's reviews for DocRegisterActivity: a top load replaces, a bottom load appends. */
class CommentsCallback extends HttpCallback {

    private final DocRegisterActivity activity;

    CommentsCallback(DocRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // Stopped first, so a reply with null data still ends the refresh.
        activity.refreshLayout.setRefreshing(false);
        // Cleared before parsing, so a top load whose result holds no comments leaves the list
        // empty.
        if (!activity.isLoadingMore) {
            activity.comments.clear();
        }
        GetEntity.getDoctorServiceCommentList(result, activity.comments);
        if (data != null) {
            // For example, totalCount 12 shows "12条". When data is null the bar keeps its earlier
            // text.
            activity.commentBar.setRightText(data.optInt("totalCount") + "条");
        }
        if (activity.commentAdapter == null) {
            // The adapter is an inner class of the activity, which is why it is built with
            // activity.new.
            activity.commentAdapter = activity.new SchedulingAdapter(activity.comments, DocRegisterActivity.TYPE_COMMENT);
            activity.commentList.setAdapter(activity.commentAdapter);
        } else {
            activity.commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        activity.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(String msg) {
        activity.refreshLayout.setRefreshing(false);
    }
}
