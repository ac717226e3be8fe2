package com.valvabex.pluginboard.vehicle.brower;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * 通用浏览器页面历史记录<br>
 * 页面访问时记录 {@link #trackPage(String)}<br>
 * 页面关闭时提交 {@link #commit()} <br>
 *
 */
class PageTracker
        extends
        AsyncTask<Void, Void, Boolean>
{

    /**
     * Target of the commit POST.
     */
    private static final String URL_PAGE_HISTORY = "http://www.baidu.com";

    private LinkedList<String> mHistory;

    public PageTracker()
    {
        mHistory = new LinkedList<String>();
    }

    /**
     * Returns true only on HTTP 200; network failures are logged and give false.
     */
    @Override
    protected Boolean doInBackground(Void... params)
    {
        HttpClient client = new DefaultHttpClient();

        // The request carries no body, so the tracked history is not sent.
        HttpPost postReguest = new HttpPost(URL_PAGE_HISTORY);

        try
        {
            HttpResponse postResponse = client.execute(postReguest);
            if (HttpStatus.SC_OK == postResponse.getStatusLine().getStatusCode())
            {
                return true;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
    }

    /**
     * add a loaded page url in current web view, nothing will be done until committed.
     * 
     * @param url
     */
    public void trackPage(String url)
    {
        // Urls accumulate in load order with duplicates kept.
        mHistory.add(url);
    }

    /**
     * send a POST request to {@link #URL_PAGE_HISTORY} on a background thread.
     */
    public void commit()
    {
        // execute on a thread pool on HONEYCOMB or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // From HONEYCOMB the plain execute() runs tasks serially, so the thread pool keeps
            // this post from queueing behind other AsyncTasks.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            execute();
        }
    }

    /**
     * 取出所有历史记录，拼成JSON数组字符串
     */
    private String generateHistoryString()
    {
        // Drains the history; polling stops at the first empty or null entry, so an empty url cuts
        // off everything after it.
        JSONArray array = new JSONArray();
        String t = mHistory.poll();
        while (!TextUtils.isEmpty(t))
        {
            array.put(t);
            t = mHistory.poll();
        }
        return array.toString();
    }
}
