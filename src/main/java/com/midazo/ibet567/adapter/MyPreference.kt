/*
 * Reads the "language" entry of the app-private MyPreference file, giving "en" when nothing is
 * stored there.
 */
package com.midazo.ibet567.adapter

import android.content.Context

class MyPreference(context: Context) {
    private val prefs = context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE)

    val language: String?
        get() = prefs.getString("language", "en")
}
