/*
 * Base callback that hides the loading indicator, either a LoadingDialog shown at construction or
 * a view supplied by the caller, whenever Volley answers. A successful reply is parsed into a
 * JsonResponse envelope. A result of "OK" passes the raw string to the subclass's processResponse;
 * any other result can show the server message and then calls processError. Transport failures go
 * to onErrorResponse instead, which shows the text chosen by VolleyErrorHelper.
 */
package com.quamedex.contentmanager.conn;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quamedex.contentmanager.beans.JsonResponse;
import com.quamedex.contentmanager.utils.JsonUtils;
import com.quamedex.contentmanager.utils.LoadingDialog;
import com.google.gson.reflect.TypeToken;

public abstract class ResponseListener  implements
        Response.Listener<String>, Response.ErrorListener, RequestQueue.RequestFinishedListener{

    private boolean showErrorMessage = false;
    private Context context;
    private LoadingDialog loadingDialog;
    private View customLoading;
    private static final String LOG_TAG = "ResponseListener";

    public ResponseListener(Context context){
        // The application context is kept for toasts and message lookup, so the listener holds no
        // Activity.
        this.context = context.getApplicationContext();
    }

    public ResponseListener(Context context, View customLoading){
        this(context);
        this.customLoading = customLoading;
    }

    /**
     * The dialog is built with the caller's own context, not the application context, and shown at
     * once. It stays up until a response or an error arrives.
     */
    public ResponseListener(Context context, boolean showLoading){
        this(context);
        if(showLoading){
            this.loadingDialog = new LoadingDialog(context);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.show();
        }
    }

    public ResponseListener(Context context, boolean showLoading, boolean showErrorMessage){
        this(context, showLoading);
        this.showErrorMessage = showErrorMessage;
    }

    /**
     * Has an effect only when the listener was built with showLoading true.
     */
    public void setOnCancelLoadingListener(DialogInterface.OnCancelListener onCancelListener){
        if(this.loadingDialog != null)
            this.loadingDialog.setOnCancelListener(onCancelListener);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        if(loadingDialog != null)
            this.loadingDialog.dismiss();
        if(customLoading != null)
            this.customLoading.setVisibility(View.GONE);

        String errorMessage = VolleyErrorHelper.getMessage(error, this.context);
        // The message can be null when a server error body has no "error" key and the VolleyError
        // has no message of its own.
        if(errorMessage!= null && !errorMessage.equals("")){
            Log.e(LOG_TAG, errorMessage);
            Toast.makeText(this.context.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponse(String response) {
        if(this.loadingDialog != null)
            this.loadingDialog.dismiss();
        if(this.customLoading!=null)
            this.customLoading.setVisibility(View.GONE);
        Log.d(LOG_TAG, "Respuesta: "+response);
        TypeToken<JsonResponse> ttr = new TypeToken<JsonResponse>(){};
        JsonResponse jsonResponse = JsonUtils.getJsonResponse(response, ttr);
        // Only the exact string "OK" counts as success; a missing result or any other value, such
        // as "ERROR", takes the error path.
        if(jsonResponse.result != null && jsonResponse.result.equals("OK"))
            processResponse(response);
        else{
            // The server message appears only when showErrorMessage was set, and only the
            // four-argument constructor sets it.
            if(this.showErrorMessage && jsonResponse.message != null && !jsonResponse.message.equals("")){
                Toast.makeText(this.context.getApplicationContext(), jsonResponse.message, Toast.LENGTH_LONG).show();
            }
            processError();
        }
    }

    /**
     * Receives the unparsed string so the subclass can read data with its own type.
     */
    public abstract void processResponse(String response);

    /**
     * By default a failed result is ignored; override this to react to it.
     */
    public void processError(){}

    @Override
    public void onRequestFinished(Request request) {
    }
}
