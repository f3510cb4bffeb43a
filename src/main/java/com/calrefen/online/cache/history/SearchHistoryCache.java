package com.calrefen.online.cache.history;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.service.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The words the user has searched for, newest first and each once, kept as one JSON array in the
 * "search_history" preferences so they outlast the app. One instance per application.
 */
public class SearchHistoryCache {
    private static final String PREFERENCE_NAME = "search_history";
    private static final String KEY_TAGS = "history_tags";
    private static SearchHistoryCache instance;

    /** The history itself; callers read it directly. */
    public List<String> tags;
    private final Context context;
    private final PreferenceWrapper preferences;

    private SearchHistoryCache(Context context) {
        this.context = context;
        preferences = new PreferenceWrapper(context, PREFERENCE_NAME);
        // When fromJson gives null, for example on first run, the history starts empty below.
        tags = JSONUtils.fromJson(preferences.getString(KEY_TAGS), new TypeToken<List<String>>() {
        });
        if (tags == null) {
            tags = new ArrayList<String>();
        }
    }

    public static SearchHistoryCache getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Rebuilt only when the application context differs, rereading the history from
        // preferences.
        if (instance == null || instance.context != appContext) {
            instance = new SearchHistoryCache(appContext);
        }
        return instance;
    }

    /**
     * Puts the word first; an earlier search for the same word is dropped.
     */
    public void addHistoryTag(String tag) {
        // remove(Object) drops only the first equal entry, which is the only one because each word
        // is kept once. Example: [b, a] plus a gives [a, b].
        tags.remove(tag);
        tags.add(0, tag);
        // The whole list is rewritten on every add.
        preferences.putString(KEY_TAGS, JSONUtils.toJson(tags));
    }

    public void clear() {
        tags.clear();
        // The key is removed rather than an empty array being stored, so the next load starts with
        // a fresh list.
        preferences.remove(KEY_TAGS);
    }
}
