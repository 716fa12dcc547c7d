/*
 * Stores and loads playlists as JSON text in shared preferences. Loading rebuilds a map sorted by
 * numeric position, and saving replaces the whole stored text for that name.
 */
package com.jallerel.dlmf.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A playlist is kept as one JSON object string in the default preferences file, under
 * KEY_PLAYLIST_JSON_PREFIX + the playlist name. Its keys are positions ("0", "1", ...) and its
 * values are "title_bpm_name" entries.
 */
public class PlaylistJSON {

    public static final String KEY_PLAYLIST_JSON_PREFIX = "Key_Playlist_JSON_";

    /**
     * Compares position keys as numbers, so "10" follows "9".
     */
    private static final Comparator<String> POSITION_ORDER = new Comparator<String>() {
        @Override
        public int compare(String first, String second) {
            // Both keys must be decimal integers, as parseInt requires. By this order "2" sorts
            // before "10", and "01" equals "1", so two such keys fall onto one map entry.
            return Integer.compare(Integer.parseInt(first), Integer.parseInt(second));
        }
    };

    /**
     * The playlist in position order. A playlist never saved gives an empty map.
     */
    public static TreeMap<String, String> openPlaylistMapFromPrefs(String playlistName, Context context) {
        TreeMap<String, String> playlistMap = new TreeMap<>(POSITION_ORDER);
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String playlistJSON = preferences.getString(KEY_PLAYLIST_JSON_PREFIX + playlistName, null);
        if (playlistJSON != null) {
            try {
                JSONObject playlistObject = new JSONObject(playlistJSON);
                Iterator<String> keys = playlistObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    playlistMap.put(key, playlistObject.getString(key));
                }
            } catch (JSONException e) {
                // A failure is logged, not thrown; entries already put stay in the map, so an
                // error partway through leaves a partial playlist.
                Log.e("PlaylistJSON", "Can't read playlist " + playlistName + ": " + e.getMessage());
            }
        }
        return playlistMap;
    }

    public static void savePlaylistObjectViaJSON(String playlistName, Map<String, String> playlistMap, Context context) {
        // The JSON keys and values are the map's own. Position order is not kept in the text; the
        // comparator rebuilds it on load.
        JSONObject playlistObject = new JSONObject(playlistMap);
        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PLAYLIST_JSON_PREFIX + playlistName, playlistObject.toString());
        // apply writes in the background, but a load straight after still sees the new text,
        // because the in-memory preferences are updated at once.
        editor.apply();
    }
}
