/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.valvabex.pluginboard.communal;

public class CommonManager {
}
