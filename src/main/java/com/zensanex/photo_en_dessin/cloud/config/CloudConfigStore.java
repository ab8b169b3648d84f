/*
 * Holds remote configuration parameters as a flat map of strings, loaded at construction from a
 * cache file and refreshed over HTTP. getInstance creates one shared store. refresh starts a
 * ParamsFetchTask on the TaskExecutor pool and passes this store to it; onLoaded or onError then
 * clear the in-flight flag. A response that parses replaces the map, is written back to the cache
 * file and notifies every listener in the queue. The typed getters read values by block and item
 * name and fall back to a default, 0 or null when a key is missing or malformed.
 */
package com.zensanex.photo_en_dessin.cloud.config;

import android.content.Context;
import android.text.TextUtils;

import com.zensanex.photo_en_dessin.cloud.params.CloudParamsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudConfigStore implements CloudLoader {
	private static String url = "http://config.example/conf_params";
	private static CloudConfigStore instance = null;
	/**
	 * Static, so one in-flight fetch is tracked for the whole process; refresh returns false while
	 * it is set.
	 */
	private static volatile boolean fetching = false;
	private File cacheFile;
	private ParamsFetchTask fetchTask;
	private Map<String, String> params;
	private Queue<CloudParamsManager.ParamsChangeListener> listeners;

	public static synchronized CloudConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new CloudConfigStore(context);
		}
		return instance;
	}

	private CloudConfigStore(Context context) {
		this.cacheFile = context.getFileStreamPath("cloud_params");
		this.listeners = new ConcurrentLinkedQueue<CloudParamsManager.ParamsChangeListener>();
		String json = null;
		if (this.cacheFile != null && this.cacheFile.exists()) {
			json = FileUtils.readString(this.cacheFile, "utf-8");
		}
		parse(json);
	}

	public final boolean refresh() {
		if (fetching) {
			return false;
		}
		fetching = true;
		// Cancels any task still referenced before a new one replaces it.
		if (this.fetchTask != null) {
			this.fetchTask.cancel();
		}
		this.fetchTask = new ParamsFetchTask(url, this);
		TaskExecutor.getExecutor().execute(this.fetchTask);
		return true;
	}

	@Override
	public final void onLoaded(Object response) {
		this.fetchTask = null;
		fetching = false;
		// Only a non-null response that parses replaces the params, is cached and is announced;
		// otherwise the current map and cache file stay unchanged.
		if (response != null && parse((String) response)) {
			FileUtils.writeString((String) response, this.cacheFile, "UTF-8");
			if (this.listeners != null) {
				for (CloudParamsManager.ParamsChangeListener listener : this.listeners) {
					listener.onParamsChanged();
				}
				return;
			}
		}
	}

	@Override
	public final void onError() {
		this.fetchTask = null;
		fetching = false;
	}

	/**
	 * Flattens a JSON object of blocks into "block_item" keys; keeps the old
	 * params when the JSON cannot be parsed.
	 */
	private boolean parse(String jsonString) {
		boolean parsed = false;
		if (jsonString == null) {
			return false;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(jsonString);
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String blockName = iterator.next();
				if (blockName != null) {
					// getJSONObject throws if a top-level value is not an object, and the catch
					// then discards the whole map.
					JSONObject block = json.getJSONObject(blockName);
					Iterator<String> itemNames = block.keys();
					while (itemNames.hasNext()) {
						String itemName = itemNames.next();
						if (itemName != null) {
							// Non-string values come back in string form, so a number 1 becomes
							// "1" and an array becomes JSON text that getList and listContains
							// parse again.
							String itemValue = block.optString(itemName);
							if (itemValue != null) {
								paramsMap.put(key(blockName, itemName), itemValue);
							}
						}
					}
				}
			}
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
			paramsMap = null;
		}
		if (paramsMap != null) {
			// The old map is replaced only after the whole document parsed, so a failed parse
			// never leaves a partial map.
			this.params = paramsMap;
			parsed = true;
		}
		return parsed;
	}

	private String lookup(String blockName, String name) {
		if (this.params != null) {
			return this.params.get(key(blockName, name));
		}
		return null;
	}

	public final boolean getBoolean(String blockName, String item, boolean defValue) {
		String value = lookup(blockName, item);
		boolean result = defValue;
		if (value != null) {
			// Only the exact string "1" is true, so "true" or "0" both give false; the default is
			// used only when the key is absent.
			result = "1".equals(value);
		}
		return result;
	}

	public final int getInt(String blockName, String item) {
		String value = lookup(blockName, item);
		// A missing or non-numeric value yields 0.
		int result = 0;
		if (value != null) {
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
		return result;
	}

	public final List<String> getList(String blockName, String item) {
		String value = lookup(blockName, item);
		// Stays null when the key is missing or its value is not JSON array text.
		List<String> result = null;
		if (value != null) {
			try {
				JSONArray array = new JSONArray(value);
				int length = array.length();
				result = new ArrayList<String>(length);
				int i = 0;
				while (i < length) {
					result.add(array.getString(i));
					i = i + 1;
				}
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}
		return result;
	}

	public final boolean listContains(String blockName, String item, String testItem) {
		String strValue = lookup(blockName, item);
		if (strValue != null) {
			try {
				JSONArray jsonArray = new JSONArray(strValue);
				int length = jsonArray.length();
				int i = 0;
				while (i < length) {
					if (TextUtils.equals(jsonArray.getString(i), testItem)) {
						return true;
					}
					i = i + 1;
				}
				return false;
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * For block "ads" and item "on" the key is "ads_on"; String.valueOf turns a null block name
	 * into "null".
	 */
	private static String key(String blockName, String name) {
		return new StringBuilder(String.valueOf(blockName)).append("_").append(name).toString();
	}
}
