package com.midazo.ibet567.adapter

import android.content.Context

class MyPreference(context: Context) {
    private val prefs = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE)

    // the app's saved language code
    val loginCount: String?
        get() = prefs.getString("language", "en")
}
