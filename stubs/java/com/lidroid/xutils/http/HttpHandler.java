// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler (not on Maven Central). The app only
// declares a field of this type and never sets it, so no member is needed.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
