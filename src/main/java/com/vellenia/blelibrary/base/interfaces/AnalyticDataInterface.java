package com.vellenia.blelibrary.base.interfaces;

/**
 * Matches a command's reply: a notification on notifiUuId() whose hex starts with getTopString()
 * is handed to analyticData.
 */
public interface AnalyticDataInterface<T> {
    String notifiUuId();

    T analyticData(String data);

    String getTopString();

    interface ReturnDataInterface<T> {
        void returnData(T data);
    }
}
