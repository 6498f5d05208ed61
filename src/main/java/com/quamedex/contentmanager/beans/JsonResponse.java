/*
 * Generic envelope holding time, result, message and a typed data payload. ResponseListener counts
 * only a result of "OK" as success.
 */
package com.quamedex.contentmanager.beans;

public class JsonResponse<T> {
    public String time;
    public String result;
    public String message;
    public T data;

    @Override
    public String toString() {
        return "JsonResponse{" +
                "time='" + time + '\'' +
                ", result='" + result + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
