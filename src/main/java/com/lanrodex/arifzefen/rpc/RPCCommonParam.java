/*
 * Lists the parameters sent with every RPC call, each pairing its request key with a getValue body
 * that runs at call time. getCommonParams walks all constants and builds a new map each time, so
 * changing values such as the region or network type are read fresh on every request.
 */
package com.lanrodex.arifzefen.rpc;

import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.UserManager;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public enum RPCCommonParam {

    DEVICE_TYPE             ("device_type") {
        public String getValue() {
            return "android";
        }
    },
    DEVICE_MODEL            ("device_model") {
        public String getValue() {
            return AZGlobals.getDeviceModel();
        }
    },
    DEVICE_CLASS            ("device_class") {
        public String getValue() {
            return AZGlobals.sharedInstance().isTablet() ? "tablet" : "smartphone";
        }
    },
    OS_TYPE                 ("os_type") {
        public String getValue() {
            return "2";
        }
    },
    OS_VERSION              ("os_version") {
        public String getValue() {
            return AZGlobals.getAndroidVersion();
        }
    },
    APP_VERSION             ("app_version") {
        public String getValue() {
            return AZGlobals.sharedInstance().getAppVersion();
        }
    },
    APP_VERSION_CODE        ("app_version_code") {
        public String getValue() {
            return "" + AZGlobals.sharedInstance().getAppVersionCode();
        }
    },
    /**
     * Reads whatever LocationHelper.saveRegion last stored, so requests made before any region is
     * saved carry the field's initial value.
     */
    LOCATION_REGION         ("region") {
        public String getValue() {
            return "" + Constants.LOCATION_REGION;
        }
    },
    CONNECTION_TYPE         ("network_type") {
        public String getValue() {
            return "" + Constants.NETWORK_TYPE;
        }
    },
    /**
     * If fetching the user or its id throws an Exception, getCommonParams catches it and leaves
     * user_id out of the map.
     */
    USER_ID                 ("user_id") {
        public String getValue() {
            return "" + UserManager.sharedUserManager().getUser().getId();
        }
    },
    STORE                   ("store") {
        public String getValue() {
            return "google_play";
        }
    },
    UUID                    ("uuid") {
        public String getValue() {
            return AZGlobals.sharedInstance().getUUID();
        }
    };

    private static final String TAG = "com.lanrodex.zikister.RPC_COMMON_PARAM";

    private String key;


    RPCCommonParam(String _key) {
        key = _key;
    }

    /**
     * Returns the request key, which can differ from the constant's name, for example
     * CONNECTION_TYPE is sent as "network_type".
     */
    public String getkey() {
        return key;
    }

    public abstract String getValue();

    /**
     * Returns a new HashMap that the caller may change; RPCService.getFullParameters adds to it. A
     * constant whose getValue throws an Exception is logged and skipped, so the other keys are
     * still sent. An Error is not caught.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        for (RPCCommonParam commonParam: values()) {
            try {
                params.put(commonParam.getkey(), commonParam.getValue());
            } catch (Exception e) {
                Logger.e(TAG, "Failed loading base param " + commonParam.getkey(), e);
            }
        }
        return params;
    }
}
