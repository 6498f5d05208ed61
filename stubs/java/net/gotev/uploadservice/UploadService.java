package net.gotev.uploadservice;

import net.gotev.uploadservice.okhttp.OkHttpStack;

/**
 * Stand-in for the upload-service library (not served here): the settings App makes. No code of
 * the app starts an upload.
 */
public class UploadService {
    /**
     * These only hold values; nothing in this class reads them.
     */
    public static String NAMESPACE = "net.gotev";
    public static OkHttpStack HTTP_STACK;
}
