/*
 * Lazily builds one shared Gson with a fixed, zone-offset date pattern.
 */
package com.teldaria.bluecrew.domain.chat

import com.google.gson.Gson
import com.google.gson.GsonBuilder

val gson: Gson by lazy {
    GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .create()
}
