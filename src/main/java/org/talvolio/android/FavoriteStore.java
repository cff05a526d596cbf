/*
 * Loads a map from group type to favourite names once from the preferences, answers lookups from
 * memory, and writes the whole map back as JSON after each change. Lists are made on first use, so
 * every group type reads as a list, never null.
 */
package org.talvolio.android;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.AppUtils;

/**
 * Favourite names per group type (BSConfig.GroupType ordinal), kept in the preferences as JSON.
 */
public class FavoriteStore {
    public static final String FAVORITES_KEY = "favorites";

    /**
     * Keys are group-type ordinals as decimal strings, because JSON object keys are strings: type
     * 2 is stored under "2".
     */
    private final Map<String, List<String>> names;

    public FavoriteStore() {
        Map<String, List<String>> saved = new Gson().fromJson(AppUtils.getString(FAVORITES_KEY, "{}"),
                new TypeToken<Map<String, List<String>>>() {}.getType());
        // fromJson gives null when the stored text holds no JSON value, and an empty map is used
        // then.
        names = saved == null ? new HashMap<>() : saved;
    }

    /**
     * An unknown type gets an empty list that is kept but not saved; the caller gets the stored
     * list itself, so changes made to it are written only at the next add or remove.
     */
    public List<String> list(int groupType) {
        List<String> list = names.get(String.valueOf(groupType));
        if (list == null) {
            list = new ArrayList<>();
            names.put(String.valueOf(groupType), list);
        }
        return list;
    }

    /** The stored name, or null when it is not a favourite. */
    public String find(String name, int groupType) {
        return list(groupType).contains(name) ? name : null;
    }

    public int count(int groupType) {
        return list(groupType).size();
    }

    /**
     * A name already present is skipped, so no duplicates appear and nothing is written when
     * nothing changed.
     */
    public void add(String name, int groupType) {
        if (find(name, groupType) == null) {
            list(groupType).add(name);
            save();
        }
    }

    /**
     * Saves only when the name was there to remove.
     */
    public void remove(String name, int groupType) {
        if (list(groupType).remove(name)) {
            save();
        }
    }

    private void save() {
        AppUtils.putString(FAVORITES_KEY, new Gson().toJson(names));
    }
}
