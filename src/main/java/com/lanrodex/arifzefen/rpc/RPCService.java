/*
 * Sends RPCRequest calls to Server after merging the common parameters with the caller's own.
 * jsonRequest returns parsed JSON using the endpoint's own method. request and requestAsync always
 * post, whatever the endpoint's requestType; requestAsync does so on a background thread through
 * AsyncHelper.
 */
package com.lanrodex.arifzefen.rpc;

import android.net.Uri;

import com.lanrodex.arifzefen.data.Server;
import com.lanrodex.common.util.AZUtility;
import com.lanrodex.common.util.AsyncHelper;
import com.lanrodex.common.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class RPCService {

    private static final String TAG = "com.lanrodex.zikister.RPC_SERVICE";

    public static JSONObject jsonRequest(RPCRequest rpcRequest, final Map<String, String> _params) {
        // only parameter names are logged, values may hold passwords
        Logger.w(TAG, "jsonRequest called for " + rpcRequest.getURL() + ", params: " + (_params == null ? null : _params.keySet()));
        return Server.loadJSON(rpcRequest.getURL(), getFullParameters(_params), rpcRequest.getRequestType());
    }

    public static void request(RPCRequest rpcRequest, final Map<String, String> _params) {
        Logger.w(TAG, "request called for " + rpcRequest.getURL() + ", params: " + (_params == null ? null : _params.keySet()));
        Server.post(rpcRequest.getURL(), getFullParameters(_params));
    }

    public static void requestAsync(final RPCRequest _rpcRequest, final Map<String, String> _params) {
        Logger.w(TAG, "requestAsync called for " + _rpcRequest.getURL() + ", params: " + (_params == null ? null : _params.keySet()));
        AsyncHelper.perform(new AsyncHelper.AsyncTaskAdapter() {
            @Override
            public void doInBackgroundThread() {
                // The parameters are merged on the background thread, so the common values are
                // read when the task runs, not when it was queued.
                Server.post(_rpcRequest.getURL(), getFullParameters(_params));
            }
        });
    }

    /**
     * The caller's entries overwrite common entries that share a key. With null, only the common
     * parameters are returned.
     */
    public static Map<String, String> getFullParameters(Map<String, String> _params) {
        Map<String, String> params = RPCCommonParam.getCommonParams();
        if (_params != null) {
            params.putAll(_params);
        }
        return params;
    }

    /**
     * Returns a Uri built by AZUtility.getFullURL from the endpoint URL and the merged parameters,
     * so common parameters travel with the link as well; getMediaStream relies on this.
     */
    public static Uri getUri(RPCRequest rpcRequest, Map<String, String> _params) {
        return AZUtility.getFullURL(rpcRequest.getURL(), getFullParameters(_params));
    }

}
