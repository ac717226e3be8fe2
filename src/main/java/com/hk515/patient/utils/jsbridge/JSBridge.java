/*
 * Keeps a static registry that maps a JavaScript-side class name to the methods of a Java class
 * whose first two parameters are WebView and JSONObject, and dispatches call strings from a page
 * to those methods. A class must be registered before callJava can reach it. callJava parses the
 * string as a URI, finds the class by host and the method by path, then invokes it statically with
 * the query as JSON. Lookup misses and invocation failures show a Toast instead of throwing.
 */
package com.hk515.patient.utils.jsbridge;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.hk515.jsbridge.callback.JsCallback;

/**
 * 对hybird层针对js部分的统一处理
 */
public class JSBridge {
	/**
	 * The outer key is the host of the call URI and the inner key is the method name, so overloads
	 * that share a name keep only one entry.
	 */
	private static Map<String, HashMap<String, Method>> methodMp = new HashMap<String, HashMap<String, Method>>();
	public static final String HK_JSBRIDGE = "HKJSBridge";

	/**
	 * 注册js类名，以及对应类名下的方法
	 * 
	 * @param jsClassName
	 *            要执行的js类名称
	 * @param clazz
	 *            java层的类名称
	 */
	public static void register(String jsClassName, Class clazz) {
		// A name that is already registered keeps its first class, and later registrations under
		// that name are ignored.
		if (!methodMp.containsKey(jsClassName)) {
			try {
				methodMp.put(jsClassName, getAllMethod(clazz));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 将clazz中参数以WebView、JSONObject开头的方法放到map中
	private static HashMap<String, Method> getAllMethod(Class clazz) {
		HashMap<String, Method> map = new HashMap<String, Method>();
		Method[] methods = clazz.getDeclaredMethods();
		for (Method m : methods) {
			String methodName = m.getName();
			if (methodName != null) {
				Class[] params = m.getParameterTypes();
				if (params != null && params.length >= 2 && params[0] == WebView.class
						&& params[1] == JSONObject.class) {
					map.put(methodName, m);
				}
			}
		}
		return map;
	}




	// 解析H5传来的调用串并分发到对应的java方法，找不到时给出提示
	public static String callJava(WebView webView, String str) {
		String methodName = "";
		String className = "";
		String param = "{}";
		String port = "";
		// HKJSBridge://className:port/methodName?param
		if (!TextUtils.isEmpty(str) && str.startsWith(HK_JSBRIDGE)) {
			Uri uri = Uri.parse(str);
			className = uri.getHost();
			port = Integer.toString(uri.getPort());
			param = uri.getQuery();

			String path = uri.getPath();
			if (!TextUtils.isEmpty(path)) {
				// Removes every slash, so "/getInfo" becomes "getInfo".
				methodName = path.replace("/", "");
			}
		}
		if (methodMp.containsKey(className)) {
			HashMap<String, Method> ms = methodMp.get(className);
			if (ms != null && ms.size() != 0 && ms.containsKey(methodName)) {
				Method method = ms.get(methodName);
				if (method != null) {
					try {
						// With no port the method gets two arguments, otherwise it also gets a
						// JsCallback for that port; the null receiver requires static methods.
						if ("-1".equals(port)) {
							method.invoke(null, webView, new JSONObject(param));
						} else {
							method.invoke(null, webView, new JSONObject(param),
									new JsCallback(webView, port));
						}
					} catch (Exception e) {
						// JSON parse errors and reflection failures, including an argument count
						// mismatch, all end here.
						Toast.makeText(
								webView.getContext().getApplicationContext(),
								"H5侧传参有误，请检查传入参数！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							webView.getContext().getApplicationContext(),
							"Android侧没有定义该方法，请检查接口参数名称是否有误！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						webView.getContext().getApplicationContext(),
						"Android侧没有定义接口[" + methodName + "]，请检查接口参数名称是否有误！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(
					webView.getContext().getApplicationContext(),
					"Android侧没有定义类名[" + className + "]，请检查参数类名是否有误！",
					Toast.LENGTH_SHORT).show();
		}
		return null;
	}

}
