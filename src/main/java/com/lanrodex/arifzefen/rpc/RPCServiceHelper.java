/*
 * Builds the per-call parameter maps that callers pass to RPCService, and builds finished URLs for
 * shared song links, album art and media streams from RPCRequest endpoints.
 */
package com.lanrodex.arifzefen.rpc;

import com.lanrodex.arifzefen.abtesting.ABBitRate;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.common.util.AZUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RPCServiceHelper {

    /**
     * entityID is concatenated, so a null id is sent as the text "null". songIds is left out
     * entirely when null.
     */
    public static Map<String, String> getSyncDataParams(String timestamp, int syncType, Long entityID, String songIds) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("date", timestamp);
        params.put("sync_type", "" + syncType);
        params.put("entity_id", "" + entityID);

        if (songIds != null) {
            params.put("sids", songIds);
        }
        return params;
    }

    public static Map<String, String> getSyncCountParams(String timestamp) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ts", timestamp);
        return params;
    }


    public static Map<String, String> getPushImpressionParams(int pushId, int stage) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pushid", "" + pushId);
        params.put("stage", "" + stage);
        return params;
    }

    /**
     * The email is sent under the key "username". RPCService logs only parameter keys, so the
     * password does not reach the log.
     */
    public static Map<String, String> getUserLoginParams(String email, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", email);
        params.put("password", password);
        return params;
    }

    public static Map<String, String> getUserRegisterParams(String email, String password, String year, String gender) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", email);
        params.put("password", password);
        params.put("year", year);
        params.put("gender", gender);
        return params;
    }

    public static Map<String, String> getUserResetPasswordParams(String email) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        return params;
    }

    public static Map<String, String> getPlaylistSaveParams(String playlistName, String serializedPlaylist) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", playlistName);
        params.put("list", serializedPlaylist);
        return params;
    }

    public static Map<String, String> getPlaylistRemoveParams(String playlistName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", playlistName);
        return params;
    }


    /**
     * Goes straight to AZUtility.getFullURL rather than RPCService.getUri, so the link carries
     * only "sids" and none of the common device or user parameters.
     */
    public static String getSocialOpenSongUrl(int songID) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sids", "" + songID);

        return AZUtility.getFullURL(RPCRequest.SOCIAL_OPEN_SONG.getURL(), params).toString();
    }

    /**
     * Same link as getSocialOpenSongUrl, but "sids" holds the whole list as formatted by
     * Song.getSongsAsString.
     */
    public static String getSocialOpenSongsUrl(List<Song> songList) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sids", Song.getSongsAsString(songList));

        return AZUtility.getFullURL(RPCRequest.SOCIAL_OPEN_SONG.getURL(), params).toString();
    }


    public enum AlbumArtSource {
        ARTIST,
        ALBUM,
        ;
    }

    public enum AlbumArtType {
        ICON,
        COVER;
        ;
    }
    /**
     * ALBUM, COVER and 42 give the MEDIA_ALBUM_ART URL plus "/album_cover_42.png". Locale.ROOT
     * keeps the lowercasing independent of the device language; under a Turkish locale "ICON"
     * would otherwise lowercase with a dotless i.
     */
    public static String getAlbumArtUri(AlbumArtSource albumArtSourceType, AlbumArtType albumArtType, int albumArtID) {
        return RPCRequest.MEDIA_ALBUM_ART.getURL() + "/" + albumArtSourceType.name().toLowerCase(Locale.ROOT) + "_" + albumArtType.name().toLowerCase(Locale.ROOT) + "_" + albumArtID + ".png";
    }

    /**
     * Built through RPCService.getUri, so, unlike the social links, the stream URL carries all
     * common parameters. ab_test_bitrate is "1" when ABBitRate.inTestGroup() is true and "0"
     * otherwise.
     */
    public static String getMediaStream(int sid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("song_id", "" + sid);
        params.put("ab_test_bitrate", ABBitRate.inTestGroup() ? "1" : "0");
        return RPCService.getUri(RPCRequest.MEDIA_STREAM, params).toString();
    }

}
