/*
 * Loads the guest open id, avatar URL and nickname from shared preferences into static fields,
 * once, when the class is first used.
 */
package app.helper;

import android.content.SharedPreferences;

public final class GuestPrefs {
    public static final GuestPrefs INSTANCE = new GuestPrefs();

    public static String openId;
    public static String avatarUrl;
    public static String nickname;

    static {
        // A missing preferences object gives empty strings instead of null. Later changes to the
        // preferences are not seen until these fields are reassigned.
        SharedPreferences openIdPrefs = PrefsHelper.getInstance().prefs;
        openId = openIdPrefs != null ? openIdPrefs.getString("guest_open_id", "") : "";
        SharedPreferences avatarPrefs = PrefsHelper.getInstance().prefs;
        avatarUrl = avatarPrefs != null ? avatarPrefs.getString("guest_avatar_url", "") : "";
        SharedPreferences nicknamePrefs = PrefsHelper.getInstance().prefs;
        nickname = nicknamePrefs != null ? nicknamePrefs.getString("guest_nickname", "") : "";
    }

}
