/*
 * Wraps one SharedPreferences file that the constructor opens by name. Typed getters fall back to
 * fixed defaults when no preferences object is present, and putAll and getAll convert between
 * ContentValues and stored types. The single-value writers, remove and clear each commit their
 * change at once. The preferences field is set by the constructors and is protected, so subclasses
 * see the same object.
 */
package com.ixtelin.online.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * 操作SharedPreferences的包装类
 * 
 */
public class PreferenceWrapper {

    protected SharedPreferences preferences;
    
    /** sharedPreferences中的默认值 */
    public static final int DEFAULT_MODE = Context.MODE_PRIVATE; //创建文件后，只能自己访问，其他应用访问不了
    /** 空字符串 */
    private static final String EMPTY_STRING = "";
    /** 启用状态 */
    public static final boolean ENABLED = true;
    
    /**
     * Get the value of the preference associated to key
     * @param key preference name
     * @return if exist the value of this preference, otherwise false
     */
    public boolean getBoolean(String key) {
    	// Delegates with false as the default.
    	return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
    	// When preferences is null the result is false even if defValue is true.
    	boolean bResult = false;
    	if (this.preferences != null) {
    		bResult = this.preferences.getBoolean(key, defValue);
    	}
        return bResult;
    }
    /**
     * 根据key来获取配置文件值。
     * 
     * @param key
     * @return 配置文件中对应字符串值，默认为空字符串
     */
    public String getString(String key) {
        // The empty string is both the fallback when preferences is null and the default for a
        // missing key.
        String strResult = EMPTY_STRING;
        if (this.preferences != null) {
            strResult = this.preferences.getString(key, strResult);
        }
        return strResult;
    }
    
    /**
     * 获取key对应的value
     * @param key
     * @param defValue
     * @return
     */
    public String getString(String key, String defValue) {
        String strResult = defValue;
        if (this.preferences != null) {
            strResult = this.preferences.getString(key, defValue);
        }
        return strResult;
    }
    
    /**
     * 根据key来获取配置文件值。
     * 
     * @param key
     * @return int类型的值，默认为0
     */
    public int getInt(String key) {
        // A missing key and a missing preferences object both give 0.
        int nResult = 0;
        if (this.preferences != null) {
            nResult = this.preferences.getInt(key, 0);
        }
        return nResult;
    }
    
    public int getInt(String key, int defValue) {
        int nResult = defValue;
        if (this.preferences != null) {
            nResult = this.preferences.getInt(key, defValue);
        }
        return nResult;
    }

    /**
     * 根据key来获取配置文件值。
     * 
     * @param key
     * @return long类型的值，默认为0
     */
    public long getLong(String key) {
    	// A missing key and a missing preferences object both give 0.
    	long longRet = 0;
        if (this.preferences != null) {
        	longRet = this.preferences.getLong(key, 0);
        }
        return longRet;
    }

    /**
     * 构造函数
     * @param context
     *            全局上下文
     * @param name
     *            偏好设置中文件名称
     */
    public PreferenceWrapper(Context context, String name) {
        // A null context is rejected at once rather than at the first read.
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.preferences = context.getSharedPreferences(name, DEFAULT_MODE);
    }
    
    /**
     * Same as the two-argument constructor, but the caller's mode is passed through to
     * getSharedPreferences.
     */
    public PreferenceWrapper(Context context, String name, int mode) {
    	if (context == null) {
    		throw new NullPointerException("context is null!");
    	}
    	this.preferences = context.getSharedPreferences(name, mode);
    }
    
    /**
     * contentValues must be non-null because its value set is read directly.
     */
    public boolean putAll(ContentValues contentValues) {
    	boolean bResult = false;
        if (this.preferences != null) {
            SharedPreferences.Editor editor = this.preferences.edit(); 
            if (editor != null) {  
            	Set<Map.Entry<String, Object>> valueset = contentValues.valueSet();
			   for (Map.Entry<String, Object> entry : valueset) {
				   Object oValue = null;
				   String sKey = entry.getKey();
				   oValue = entry.getValue();
				   // Short and Byte are widened to int and Double is narrowed to float, which may
				   // lose precision; any other type, including a null value, is skipped without
				   // error.
				   if (oValue instanceof String) {
					   editor.putString(sKey, String.valueOf(oValue));
				   } else if (oValue instanceof Integer 
						   || oValue instanceof Short 
						   || oValue instanceof Byte) {
					   editor.putInt(sKey, ((Number) oValue).intValue());
				   } else if (oValue instanceof Long) {
					   editor.putLong(sKey, (Long) oValue);
				   } else if (oValue instanceof Float 
						   || oValue instanceof Double) {
					   editor.putFloat(sKey, ((Number) oValue).floatValue());
				   } else if (oValue instanceof Boolean) {
					   editor.putBoolean(sKey, (Boolean) oValue);
				   }
			   }
			   // All entries go through one editor, so they are written by a single synchronous
			   // commit whose result is returned; false is also returned when there are no
			   // preferences.
			   bResult =  editor.commit();
           }
        }
        return bResult;
    }
    
    public ContentValues getAll() {
    	// Stays null when there are no preferences, so callers must check the result for null.
    	ContentValues contentValues = null; 
        if (this.preferences != null) {  
            @SuppressWarnings("unchecked")  
            Map<String, Object> all = (Map<String, Object>)this.preferences.getAll();  
            if (all != null) {  
            	contentValues = new ContentValues();
			   for (Map.Entry<String, Object> entry : all.entrySet()) {
				   Object oValue = null;
				   String sKey = entry.getKey();
				   oValue = entry.getValue();
				   // Stored values come back as String, Integer, Long, Float or Boolean;
				   // string-set values match no branch and are left out.
				   if (oValue instanceof String) {
					   contentValues.put(sKey, String.valueOf(oValue));
				   } else if (oValue instanceof Integer 
						   || oValue instanceof Short 
						   || oValue instanceof Byte) {
					   contentValues.put(sKey, (Integer) oValue);
				   } else if (oValue instanceof Long) {
					   contentValues.put(sKey, (Long) oValue);
				   } else if (oValue instanceof Float 
						   || oValue instanceof Double) {
					   contentValues.put(sKey, (Float) oValue);
				   } else if (oValue instanceof Boolean) {
					   contentValues.put(sKey, (Boolean) oValue);
				   }
			   }
            }
        }
        return contentValues;
    }

    /**
     * 向偏好设置中增加或更新信息
     * @param key
     *            key
     * @param value
     *            value
     */
    public void putString(String key, String value) {
        // Unlike the getters, the writers use preferences without a null check, so they need the
        // file the constructor opened.
        SharedPreferences.Editor editor = this.preferences.edit(); 
        if (editor != null) {  
            // commit writes synchronously, and its boolean result is not passed back to the
            // caller.
            editor.putString(key, value)  
               .commit(); 
        }
    }
    
    public void putBoolean(String key, boolean isEnabled) {
    	SharedPreferences.Editor editor = this.preferences.edit(); 
        if (editor != null) {  
            editor.putBoolean(key, isEnabled)  
               .commit(); 
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = this.preferences.edit(); 
        if (editor != null) {  
            editor.putInt(key, value)  
               .commit(); 
        }
    }

    /**
     * 判断某个key的value是否存在
     * @param key
     *            key
     * @return key对应的value是否存在
     */
    public boolean contains(String key) {
        boolean blResult = false;
        if (this.preferences != null) {
            blResult = this.preferences.contains(key);
        }
        return blResult;
    }

    public void remove(String key) {
        // Removing an absent key still commits and leaves the file unchanged.
        SharedPreferences.Editor editor = this.preferences.edit(); 
        if (editor != null) {  
            editor.remove(key)  
               .commit();  
        }
    }
    
    public void clear() {
        SharedPreferences.Editor editor = this.preferences.edit(); 
        if (editor != null) {  
            // Empties every key in this file, not just the keys written through this wrapper.
            editor.clear();  
            editor.commit(); 
        }
    }
}
