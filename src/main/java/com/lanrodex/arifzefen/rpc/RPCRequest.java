/*
 * Maps each server endpoint to a path under one fixed base URL and an HTTP method. The
 * one-argument constructor defaults the method to POST, so only the GET endpoints name it.
 */
package com.lanrodex.arifzefen.rpc;

import com.lanrodex.arifzefen.Constants;
import com.lanrodex.arifzefen.data.Server;

public enum RPCRequest {

    /**
     * Constants.API_LEVEL is joined into the path once, when the enum is initialised.
     */
    SYNC_DATA               ("sync/" + Constants.API_LEVEL + "/android/sync.php", Server.RequestType.GET),
    SYNC_DEVICE             ("sync/" + Constants.API_LEVEL + "/android/syncDevice.php"),
    SYNC_COUNT              ("sync/" + Constants.API_LEVEL + "/android/syncCounts.php", Server.RequestType.GET),
    SONG_LIKE               ("sync/" + Constants.API_LEVEL + "/android/syncLikeFlag.php"),
    PUSH_IMPRESSION         ("sync/" + Constants.API_LEVEL + "/android/logPushImpression.php"),
    USER_LOGIN              ("json/" + Constants.API_LEVEL + "/userLogin.php"),
    USER_REGISTER           ("json/" + Constants.API_LEVEL + "/userRegister.php"),
    USER_RESET_PASSWORD     ("json/" + Constants.API_LEVEL + "/userForgotPass.php"),
    MEDIA_STREAM            ("json/" + Constants.API_LEVEL + "/getSong.php", Server.RequestType.GET),
    MEDIA_ALBUM_ART         ("json/imgs", Server.RequestType.GET),
    PLAYLIST_SAVE           ("json/" + Constants.API_LEVEL + "/saveUserPlaylist.php"),
    PLAYLIST_REMOVE         ("json/" + Constants.API_LEVEL + "/removeUserPlaylist.php"),
    SOCIAL_OPEN_SONG        ("openSong.php", Server.RequestType.GET);

    private String path;
    /**
     * Package-private, so code in this package can read it without the getter.
     */
    Server.RequestType requestType;

    RPCRequest(String _path, Server.RequestType _requestType) {
        path =  _path;
        requestType = _requestType;
    }

    RPCRequest(String _path) {
        path =  _path;
        requestType = Server.RequestType.POST;
    }

    public String getPath() {
        return path;
    }

    public Server.RequestType getRequestType() {
        return requestType;
    }

    /**
     * USER_LOGIN, for example, resolves to the base URL followed by "json/", the API level and
     * "/userLogin.php".
     */
    public String getURL() {
        return "https://www.musicapp.example/" + getPath();
    }

}
