/*
 * Loads settings from a bundled asset into ValueUtils and then notifies a listener. getConfigData
 * opens the asset stream, hands it to xmlAnalysis and closes it afterwards; xmlAnalysis walks the
 * pull-parser events, copies the text of three known elements into ValueUtils and calls the stored
 * callback once the document end is reached. The singleton keeps only the last callback passed in,
 * and onResult runs only when the asset opened and parsing finished without an exception.
 */
package com.dravelin.facelivedetection.data;

import android.content.Context;

import com.dravelin.facelivedetection.utils.LogUtil;
import com.dravelin.facelivedetection.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the asset dravelin_config.xml and pushes selected values into ValueUtils. It then signals
 * completion through the callback.
 */
public class XmlParserHelper {
    private static XmlParserHelper mXmlParserHelper;
    private String TAG = XmlParserHelper.class.getSimpleName();
    private XmlParserHelperCallback mXmlParserHelperCallback;

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static XmlParserHelper getInstance() {
        if (mXmlParserHelper == null) {
            mXmlParserHelper = new XmlParserHelper();
        }
        return mXmlParserHelper;
    }

    public void getConfigData(Context context, XmlParserHelperCallback xmlParserHelperCallback) {
        mXmlParserHelperCallback = xmlParserHelperCallback;
        InputStream is = null;
        // If the asset cannot be opened, the error is only printed, is stays null, nothing is
        // parsed and onResult is never called.
        try {
            is = context.getAssets().open("dravelin_config.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (is != null) {
            xmlAnalysis(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 内容解析
     *
     * @param inputStream 配置文件输入流
     */
    private void xmlAnalysis(InputStream inputStream) {
        // setRandomable and setActions are called through this instance, while
        // setSingleActionDectTime is called on the class.
        ValueUtils vu = new ValueUtils();

        try {
            //实例化一个XmlPullParserFactory对象。并用XmlPullParserFactory.newInstance()方法赋值
            //一定要try...catch起来，因为他的方法都会抛出异常
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            //获取XmlPullParser的实例
            XmlPullParser xmlPullParser = factory.newPullParser();
            //设置输入流 并指明编码方式
            xmlPullParser.setInput(inputStream, "UTF-8");

            //开始解析。获取解析的事件

            int eventType = xmlPullParser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_TAG://开始元素事件
                        String nodeName = xmlPullParser.getName();
                        if (!StringUtils.isStrEqual(nodeName, "config")) {
                            if (StringUtils.isStrEqual(nodeName, "isRandomable")) {
                                // nextText returns the element's text; parseBoolean yields true
                                // only for "true" in any letter case, so "yes" or an empty element
                                // sets false.
                                vu.setRandomable(Boolean.parseBoolean(xmlPullParser.nextText()));
                                LogUtil.i(TAG, " -- 101 -- isRandomable = " + ValueUtils.isRandomable());
                            }

                            if (StringUtils.isStrEqual(nodeName, "actions")) {
                                vu.setActions(xmlPullParser.nextText());
                                LogUtil.i(TAG, " -- 105 -- actions = " + ValueUtils.getActions());
                            }
                            if (StringUtils.isStrEqual(nodeName, "singleActionDectTime")) {
                                // A non-numeric value such as "8s" throws NumberFormatException,
                                // which ends the whole parse at the catch below, so later elements
                                // are skipped and onResult is not called.
                                ValueUtils.setSingleActionDectTime(Integer.parseInt(xmlPullParser.nextText()));
                            }
                    }

                    break;

                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }
            if(mXmlParserHelperCallback != null){
                mXmlParserHelperCallback.onResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface XmlParserHelperCallback {
        void onResult();
    }
}
