/*
 * Stands in for the Baidu location SDK's BDLocation (com.baidu.location), which Maven Central does
 * not serve. Type only: the oldest version's screens take it as the parameter of their
 * OnLocationUpdatedListener; no location is made up.
 */
package com.baidu.location;

public class BDLocation {
}
