/*
 * Subclass of Gson's TypeToken that captures ResultListBean<Category> at runtime, so MainActivity
 * can parse its category response into typed Category items.
 */
package com.ixtelin.online;

import com.google.gson.reflect.TypeToken;
import com.ixtelin.online.data.Category;
import com.ixtelin.service.util.ResultListBean;

class CategoryTypeToken extends TypeToken<ResultListBean<Category>> {
        final MainActivity mainActivity;

        CategoryTypeToken(MainActivity main) {
            mainActivity = main;
        }
    }
