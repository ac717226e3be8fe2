/*
 * Handles one synchronous real-time action and leaves everything else to Vehicle. When the first
 * option is "pb_saveToken", the client id and token are read from the nested array at index 1 and
 * handed to the executor's saveTooken, whose string is returned as is. Any other plugin name, and
 * every asynchronous execute call, goes to the superclass unchanged.
 */
package com.valvabex.pluginboard.vehicle.baseplugin;

import android.app.Activity;

import com.valvabex.cordova.CallbackContext;
import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.pluginboard.define.Plugin;
import com.valvabex.pluginboard.vehicle.Vehicle;
import com.valvabex.pluginboard.vehicle.VehicleExecutor;

import org.json.JSONArray;

public class LoginVehicle extends Vehicle
{

    public LoginVehicle(VehicleExecutor executor, Plugin plugin)
    {
        super(executor, plugin);
    }

    @Override
    public boolean execute(Activity cordova, String action, JSONArray args, CallbackContext callbackContext)
    {
        return super.execute(cordova, action, args, callbackContext);
    }

    @Override
    public String executeRealTime(LightCordovaActivity parent, String action, JSONArray options)
    {
        // The "" default means a missing or non-string first element is not treated as an error;
        // it simply falls through to the superclass branch.
        String plugin = options.optString(0, "");
        JSONArray params = options.optJSONArray(1);

        if (plugin.equals("pb_saveToken"))
        {
            // Expected shape: ["pb_saveToken", [clientId, token]], so client id is element 0 and
            // token element 1 of the nested array.
            String clientId = params.optString(0);
            String token = params.optString(1);
            return mExecutor.saveTooken(parent, clientId, token);
        }
        return super.executeRealTime(parent, action, options);
    }

}
