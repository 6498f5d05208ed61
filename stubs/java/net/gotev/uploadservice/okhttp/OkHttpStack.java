package net.gotev.uploadservice.okhttp;

/**
 * Stand-in for the upload-service library's OkHttp stack (not served here): App selects it.
 */
public class OkHttpStack {
}
