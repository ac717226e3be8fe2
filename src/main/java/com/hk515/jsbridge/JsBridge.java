/*
 * Routes JavaScript prompt messages to Java handler methods found by reflection. register builds,
 * once per namespace, a map from method name to Method, drawn from a class's own declared methods
 * and those of its direct superclass, and keeps only methods whose first two parameters are
 * WebView and JSONObject. dispatch parses a message as a URI, looks up namespace and method, and
 * invokes the handler with a null receiver, so only static handlers can run. A JsCallback is
 * passed when the handler takes a third parameter. A namespace must be registered before dispatch
 * can reach it, and every failure ends in a Toast rather than an exception.
 */
package com.hk515.jsbridge;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.hk515.jsbridge.callback.JsCallback;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * js通信核心
 */
public class JsBridge {

    /**
     * Shared static state: namespace to (method name to Method), written by register and read by
     * dispatch.
     */
    private static Map<String, HashMap<String, Method>> handlerCache = new HashMap<String, HashMap<String, Method>>();

    //注册类
    public static void register(String namespace, Class clazz) {
        // Only the first registration of a namespace counts; registering another class under the
        // same name later is ignored.
        if (!handlerCache.containsKey(namespace)) {
            try {
                // Any reflection exception is only printed, so the namespace stays unregistered
                // and later dispatches to it show the missing-class toast.
                handlerCache.put(namespace, collectMethods(clazz));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //找到对应类中定义的有响应功能的方法集合
    private static HashMap<String, Method> collectMethods(Class clazz) {
        HashMap<String, Method> map = new HashMap<String, Method>();
        Method[] m = clazz.getDeclaredMethods();
        // Only the direct superclass is scanned, not further ancestors; because it is scanned
        // second, a superclass overload with a callback parameter replaces a subclass method of
        // the same name that lacks one.
        Method[] superMethods = clazz.getSuperclass().getDeclaredMethods();
        collectHandlers(m, map);
        collectHandlers(superMethods, map);
        return map;
    }

    //存集合
    private static void collectHandlers(Method[] m, HashMap<String, Method> map) {
        for (Method method : m) {
            String name = method.getName();
            if (name != null) {
                // getDeclaredMethods returns methods in no fixed order, so the condition below
                // keeps a longer overload whichever way round the two arrive, while a second
                // two-argument method of the same name is skipped.
                Class<?>[] arguments = method.getParameterTypes();
                //参数满足webView和jsonObject的就加入集合
                if (arguments != null && arguments.length >= 2
                        && arguments[0] == WebView.class && arguments[1] == JSONObject.class
                        && (arguments.length > 2 || !map.containsKey(name))) {
                    // of overloads the one with a callback is kept; dispatch calls each in its own form
                    map.put(name, method);
                }
            }
        }
    }

    //外部调用该方法JS传数据给Android端
    public static String dispatch(WebView webView, String message) {
        // If the message lacks the HKJSBridge prefix these defaults remain, and the lookup of the
        // empty class name fails with a toast.
        String methodName = "";
        String className = "";
        String data = "{}";
        String callbackId = "";

        //命名规则判断和解析
        if (!TextUtils.isEmpty(message) && message.startsWith("HKJSBridge")) {
            Uri uri = Uri.parse(message);
            className = uri.getHost();
            // A URI without a port yields -1 here, which becomes "-1" and later means no callback.
            callbackId = Integer.toString(uri.getPort());
            data = uri.getQuery();
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Every slash is removed, so a path of "/a/b" becomes the method name "ab".
                methodName = path.replace("/", "");
            }

        }
        //注册的类不存在，就给出toast提示
        if (handlerCache.containsKey(className)) {
            HashMap<String, Method> map = handlerCache.get(className);
            //注册类中方法不存在，就给出toast提示
            if (map == null || map.size() == 0 || !map.containsKey(methodName)) {
                Toast.makeText(webView.getContext(), "Android侧没有定义接口[" + methodName + "]，请检查接口参数名称是否有误！", Toast.LENGTH_SHORT).show();
            } else {
                Method method = map.get(methodName);

                if (method != null) {
                    try {
                        //反射实现具体方法并传数据回调
                        if (method.getParameterTypes().length == 2) {
                            // The null receiver means the handler must be static, otherwise invoke
                            // throws and the catch below shows the error toast.
                            method.invoke(null, webView, new JSONObject(data));
                        } else {
                            // The callback is null when the page gave no callback function,
                            // because then its URI has no port.
                            method.invoke(null, webView, new JSONObject(data),
                                    "-1".equals(callbackId) ? null : new JsCallback(webView, callbackId));
                        }
                    } catch (Exception e) {
                        // JSON parse failures and any exception thrown inside the handler both end
                        // here.
                        Toast.makeText(webView.getContext(), "执行异常，请检查传入参数是否有误！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(webView.getContext(), "Android侧没有定义该方法，请检查接口参数名称是否有误！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(webView.getContext(), "Android侧没有定义类名[" + className + "]，请检查参数类名是否有误！", Toast.LENGTH_SHORT).show();
        }
        // Always null; ProgressChromeClient passes this to JsPromptResult.confirm.
        return null;
    }
}
