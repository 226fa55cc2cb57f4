/*
 * Builds a context whose configuration copies the given context's configuration but sets its
 * locale from a language code such as "in".
 */
package com.midazo.ibet567.adapter

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

object WrapperLanguage {

    fun wrap(context: Context, language: String): ContextWrapper {
        // Works on a copy, so the caller's configuration object keeps its old locale.
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(language))
        return ContextWrapper(context.createConfigurationContext(config))
    }
}
