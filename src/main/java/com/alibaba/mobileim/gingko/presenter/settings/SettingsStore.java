/*
 * Stores app-wide and per-account settings and refreshes a block of them from a remote JSON
 * config. Every getter and setter picks one of two backends by PrefsTools.isAsync: the PrefsTools
 * helpers, or a lazily opened private SharedPreferences file written with commit. Account-scoped
 * methods append the channel's account id to the key, so the same name is kept separately per
 * account. loadConfig seeds defaults until a fetch has succeeded and applies the stored image URL
 * patterns. When the last successful fetch is over a day old, or always in debug, it fetches the
 * config off-thread, stores the known keys and may start a splash image download.
 */
package com.alibaba.mobileim.gingko.presenter.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.image.ImageUrlWhitelist;
import com.alibaba.mobileim.channel.util.WXFileTools;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class SettingsStore implements SettingsManager {
    static final String TAG = SettingsStore.class.getSimpleName();

    /**
     * Supplies the account id for account-scoped keys and the server time for the splash check,
     * and is passed to the splash download.
     */
    ChannelSession channel;
    /**
     * Cached handle to the private preferences file; it stays null until the first
     * synchronous-path call to getPrefs opens it.
     */
    private SharedPreferences prefs;

    /**
     * The account id is not captured here; it is read from this channel at each account-scoped
     * call.
     */
    SettingsStore(ChannelSession channel) {
        this.channel = channel;
    }

    /**
     * 跟账号相关
     */
    public void putAccountBoolean(Context context, String key, boolean value) {
        Util.checkProcess();
        if (PrefsTools.isAsync) {
            // The key is the name followed by the account id, so "IfHintcnplugin1" for account id
            // "u1" is stored as "IfHintcnplugin1u1"; switching accounts changes which entry is
            // written.
            PrefsTools.setBooleanPrefs(context, key + channel.getAccountId(), value);
        } else {
            SharedPreferences.Editor editor = getPrefs(context).edit();

            editor.putBoolean(key + channel.getAccountId(), value);
            // commit writes to disk before returning; its boolean success result is not checked.
            editor.commit();
        }
    }

    /**
     * 跟账号相关
     */
    public void putAccountString(Context context, String key, String value) {
        Util.checkProcess();
        if (PrefsTools.isAsync) {
            PrefsTools.setStringPrefs(context, key + channel.getAccountId(), value);
        } else {
            SharedPreferences.Editor editor = getPrefs(context).edit();

            editor.putString(key + channel.getAccountId(), value);
            editor.commit();
        }
    }

    /**
     * Opens the file named "ywPrefsTools" once and reuses it, so only the context from the first
     * call is used and later contexts are ignored.
     */
    private SharedPreferences getPrefs(Context context) {
        if (prefs != null) {
            return prefs;
        }
        prefs = context.getSharedPreferences("ywPrefsTools",
                Context.MODE_PRIVATE);

        return prefs;
    }

    /**
     * Reads the same account-suffixed key the account setters write, and returns defaultValue when
     * the current account has no entry.
     */
    public String getAccountString(Context context, String key,
                                   String defaultValue) {

        Util.checkProcess();
        if (PrefsTools.isAsync) {
            return PrefsTools.getStringPrefs(context, key + channel.getAccountId(),
                    defaultValue);
        } else {
            return getPrefs(context).getString(key + channel.getAccountId(), defaultValue);
        }
    }

    /**
     * 跟账号无关
     */
    public void putInt(Context context, String key, int value) {
        // Account-independent setters use the key as given, so these entries are shared by every
        // account.
        if (PrefsTools.isAsync) {
            PrefsTools.setIntPrefs(context, key, value);
        } else {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * 跟账号无关
     */
    public void putLong(Context context, String key, long value) {
        if (PrefsTools.isAsync) {
            PrefsTools.setLongPrefs(context, key, value);
        } else {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * 跟账号无关
     */
    public void putBoolean(Context context, String key, boolean value) {
        if (PrefsTools.isAsync) {
            PrefsTools.setBooleanPrefs(context, key, value);
        } else {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * 跟账号无关
     */
    public void putString(Context context, String key, String value) {
        if (PrefsTools.isAsync) {
            PrefsTools.setStringPrefs(context, key, value);
        } else {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    @Override
    public int getInt(Context context, String key) {
        // A missing key reads as 0 here; callers that must tell an absent key from a stored zero
        // need getIntWithDefault.
        return getIntWithDefault(context, key, 0);
    }

    /**
     * Routes the read the same way the setters route writes, returning defaultValue for a missing
     * key.
     */
    public int getIntWithDefault(Context context, String key, int defaultValue) {
        if (PrefsTools.isAsync) {
            return PrefsTools.getIntPrefs(context, key, defaultValue);
        } else {
            return getPrefs(context).getInt(key, defaultValue);
        }
    }


    public long getLong(Context context, String key) {
        if (PrefsTools.isAsync) {
            return PrefsTools.getLongPrefs(context, key);
        } else {
            // On the synchronous path a missing key reads as 0, which loadConfig relies on to
            // detect that no fetch has been stored.
            return getPrefs(context).getLong(key, (long) 0);
        }
    }

    public String getString(Context context, String key) {
        if (PrefsTools.isAsync) {
            return PrefsTools.getStringPrefs(context, key);
        } else {
            // On the synchronous path a missing key reads as an empty string.
            return getPrefs(context).getString(key, "");
        }
    }

    /**
     * 加载在线配置
     */
    void loadConfig(final Context context) {
        // A timestamp of 0 is treated as never fetched, and that is the only case in which the
        // defaults below are written.
        long lastTime = getLong(context, "internal_config_timestamp");
        if (lastTime == 0) {//初始化默认值
            // Until a fetch stores a timestamp, this block runs on every call and rewrites the
            // same keys the remote config may later replace; 30 * 60 is stored as 1800 and 5 * 60
            // as 300.
            putInt(context, "BroadcastReceiverMaxLimite", 30);
            putInt(context, "PublicFeedsRequestPageSize", 10);
            putInt(context, "PublicFeedsRequestTimeInterval", 30 * 60);
            putBoolean(context, "PublicAudioMsgEnable", false);
            putBoolean(context, "PublicLocationMsgEnable", false);
            putString(context, "qrHost", "qr.im-service.example");
            putString(context, "qrPublicAccountHost", "http://m.im-service.example/channel/rgn/pub_account/");
            putInt(context, "AutoGetRecentContactInterval", 86400);
            putInt(context, "DisableBindPhone", 0);
            putInt(context, "StatusInMsgListInterval", 3600);
            putInt(context, "StatusInChattingDlgInterval", 5 * 60);
            putInt(context, "netCheckWhenLoginTimeOut", 1); // 登录时开启网络诊断

            // Stored as one comma-separated string of four entries, which the remote config may
            // replace as a whole.
            putString(context, "ShareSignatureWhitelist", "9efc7d05b932f5f7dabe8ba243f45495," +
                    "e24a952a4aff18c86f3c8b05ad04961f," +
                    "3fc3f78fa2e0e99655f3a13e2bee7fe9," +
                    "8ca618c94b2c45ea8e7a6424976d36aa");
        }
        // The startup patterns come from the stored values, so images are matched against the last
        // fetched regexes before, or without, a new fetch.
        ImageUrlWhitelist.setPatterns(getString(context, "CdnImageUrlRegex"), getString(context, "TribeImageUrlRegex"), getString(context, "MobileImImageUrlRegex"));//加载图片url白名单

        // The window is 24*60*60*1000 = 86,400,000 ms. With lastTime 0, the difference equals the
        // whole current epoch time, so a first run always fetches.
        if (IMChannel.DEBUG || System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000) {// 调试模式或缓存超过1天时重新加载
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    byte[] content;
                    // The request is synchronous, so it runs on a pool thread; a null result skips
                    // everything and leaves the timestamp unchanged, so the next call tries again.
                    content = HttpChannel.getInstance().syncRequestResource(HttpChannel.getWxConfiURL());
                    if (null != content) {
                        // The timestamp is stored before parsing, so a response that fails to
                        // parse still postpones the next fetch by a day.
                        putLong(context, "internal_config_timestamp", System.currentTimeMillis());

                        try {
                            // new String(content) decodes the bytes with the platform default
                            // charset.
                            final String result = new String(content);
                            if (IMChannel.DEBUG) {
                                WxLog.d(TAG, "asyncUpdateConfig:" + result);
                            }

                            // Only keys present in the response are written, and absent keys keep
                            // their stored or default values. A value of the wrong type makes the
                            // typed getter throw JSONException, which ends parsing; keys saved
                            // before it remain and later keys are not written.
                            JSONObject jsObj = new JSONObject(result);
                            if (jsObj.has("BroadcastReceiverMaxLimite")) {
                                putInt(context, "BroadcastReceiverMaxLimite", jsObj.getInt("BroadcastReceiverMaxLimite"));
                            }
                            if (jsObj.has("PublicFeedsRequestPageSize")) {
                                putInt(context, "PublicFeedsRequestPageSize", jsObj.getInt("PublicFeedsRequestPageSize"));
                            }
                            if (jsObj.has("PublicFeedsRequestTimeInterval")) {
                                putInt(context, "PublicFeedsRequestTimeInterval", jsObj.getInt("PublicFeedsRequestTimeInterval"));
                            }
                            if (jsObj.has("PublicAudioMsgEnable")) {
                                putBoolean(context, "PublicAudioMsgEnable", jsObj.getBoolean("PublicAudioMsgEnable"));
                            }
                            if (jsObj.has("PublicLocationMsgEnable")) {
                                putBoolean(context, "PublicLocationMsgEnable", jsObj.getBoolean("PublicLocationMsgEnable"));
                            }
                            if (jsObj.has("qrHost")) {
                                putString(context, "qrHost", jsObj.getString("qrHost"));
                            }
                            if (jsObj.has("qrPublicAccountHost")) {
                                putString(context, "qrPublicAccountHost", jsObj.getString("qrPublicAccountHost"));
                            }
                            if (jsObj.has("AutoGetRecentContactInterval")) {
                                putInt(context, "AutoGetRecentContactInterval", jsObj.getInt("AutoGetRecentContactInterval"));
                            }
                            if (jsObj.has("DisableBindPhone")) {
                                putInt(context, "DisableBindPhone", jsObj.getInt("DisableBindPhone"));
                            }
                            if (jsObj.has("StatusInMsgListInterval")) {
                                putInt(context, "StatusInMsgListInterval", jsObj.getInt("StatusInMsgListInterval"));
                            }
                            if (jsObj.has("StatusInChattingDlgInterval")) {
                                putInt(context, "StatusInChattingDlgInterval", jsObj.getInt("StatusInChattingDlgInterval"));
                            }
                            if (jsObj.has("netCheckWhenLoginTimeOut")) {
                                putInt(context, "netCheckWhenLoginTimeOut", jsObj.getInt("netCheckWhenLoginTimeOut"));
                            }
                            if (jsObj.has("ShareSignatureWhitelist")) {
                                putString(context, "ShareSignatureWhitelist", jsObj.getString("ShareSignatureWhitelist"));
                            }
                            // This key has no default above, so it stays unset until a response
                            // includes it.
                            if (jsObj.has("EnableChatHeadForAndroid")) {
                                putInt(context, "EnableChatHeadForAndroid", jsObj.getInt("EnableChatHeadForAndroid"));
                            }

                            //开屏广告
                            if (jsObj.has("ActivityStartTime")) {
                                // The start and end times are stored whenever present,
                                // independently of the splash entry below.
                                putLong(context, "ActivityStartTime", jsObj.getLong("ActivityStartTime"));
                            }
                            if (jsObj.has("ActivityEndTime")) {
                                putLong(context, "ActivityEndTime", jsObj.getLong("ActivityEndTime"));
                            }
                            // The splash URL is kept only while the server time is before
                            // ActivityEndTime; once that time passes, the stored URL is
                            // overwritten with an empty string. For example, with an end time of
                            // 1000, a server time of 999 stores the URL and may download it, while
                            // a server time of 1000 clears it.
                            if (jsObj.has("ActivityEndTime") && jsObj.has("ActivitySplashForAndroid")) {
                                if (channel.getServerTime() < jsObj.getLong("ActivityEndTime")) {
                                    putString(context, "ActivitySplashForAndroid", jsObj.getString("ActivitySplashForAndroid"));
                                    downloadResourceIfMissing(jsObj.getString("ActivitySplashForAndroid"));
                                } else {
                                    putString(context, "ActivitySplashForAndroid", "");
                                }
                            }

                            //缓存图片的host正则表达式白名单
                            String tribeUrl = "", cdnUrl = "", mobileImUrl = "";
                            // A regex absent from the response reaches setPatterns as an empty
                            // string while its stored value stays unchanged, so this call and the
                            // startup call can apply different patterns.
                            if (jsObj.has("CdnImageUrlRegex")) {
                                cdnUrl = jsObj.getString("CdnImageUrlRegex");
                                putString(context, "CdnImageUrlRegex", cdnUrl);
                            }
                            if (jsObj.has("TribeImageUrlRegex")) {
                                tribeUrl = jsObj.getString("TribeImageUrlRegex");
                                putString(context, "TribeImageUrlRegex", tribeUrl);
                            }
                            if (jsObj.has("MobileImImageUrlRegex")) {
                                mobileImUrl = jsObj.getString("MobileImImageUrlRegex");
                                putString(context, "MobileImImageUrlRegex", mobileImUrl);
                            }
                            // The argument order here (cdn, tribe, mobileIm) matches the
                            // order used at startup (cdn, tribe, mobileIm).
                            ImageUrlWhitelist.setPatterns(cdnUrl, tribeUrl, mobileImUrl);

                            //快捷用语
                            if (jsObj.has("ShortcutPhraseTimestamp")) {
                                putInt(context, "ShortcutPhraseTimestamp", jsObj.getInt("ShortcutPhraseTimestamp"));
                            }

                            //加载cnplugin提示文案
                            if (jsObj.has("Hintcnplugin1")) {
                                // The comparison uses the value stored for the current account,
                                // with "" returned when there is none.
                                String currentHintcnplugin1 = getAccountString(
                                        context, "Hintcnplugin1", "");
                                String hintcnplugin1 = jsObj.getString("Hintcnplugin1");
                                // The flag is set true only when the received hint is non-empty
                                // and differs from the stored one; an unchanged, empty or absent
                                // hint sets it false. For example, stored "a" and received "b"
                                // saves "b" with true, and receiving "b" again gives false.
                                if (!currentHintcnplugin1.equals(hintcnplugin1) && !TextUtils.isEmpty(hintcnplugin1)) {
                                    putAccountString(context, "Hintcnplugin1", hintcnplugin1);
                                    putAccountBoolean(context, "IfHintcnplugin1", true);
                                } else {
                                    putAccountBoolean(context, "IfHintcnplugin1", false);
                                }
                            } else {
                                putAccountBoolean(context, "IfHintcnplugin1", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * Downloads url into Constants.rootPath under a name derived from the URL, but only if the URL
     * is valid, external storage reports "mounted" and that file does not exist yet; an existing
     * file is never refreshed.
     */
    private void downloadResourceIfMissing(final String url) {
        if (URLUtil.isValidUrl(url)) {
            final String md5FileName = WXUtil.getMD5FileName(url);//md5(url)
            if ("mounted".equals(Environment.getExternalStorageState())
                    && !new File(Constants.rootPath, md5FileName).exists()) {//广告图片不存在时去下载
                WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

                    @Override
                    public void run() {
                        byte[] content = HttpChannel.getInstance()
                                .downloadFile(channel, url, null);
                        // A null or empty download writes no file, so a later config load with the
                        // same unexpired URL tries again.
                        if (null != content && content.length > 0) {
                            WXFileTools.writeFile(
                                    Constants.rootPath,
                                    md5FileName, content);
                        }
                    }
                });

            }
        }
    }

}
