package com.hk515.patient.common.baseModule.request;

/**
 * JsonCallback whose success is handled in onSuccessWithData, the method BaseHttpManager calls
 * with the response's data object, the whole response and its message.
 */
public interface JsonCallbackWithData extends JsonCallback {
}
