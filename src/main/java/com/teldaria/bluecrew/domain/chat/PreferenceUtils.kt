/*
 * Wraps SharedPreferences for batch writes and typed reads, and exposes one lazily opened private
 * store named BlueCrew whose changes are forwarded to a replaceable callback. putPrefs maps each
 * value by its runtime type, and doubles are stored as raw long bits that getDouble converts back.
 * Each batch is committed once with apply.
 */
package com.teldaria.bluecrew.domain.chat

import android.content.Context
import android.content.SharedPreferences
import com.teldaria.bluecrew.appContext

fun SharedPreferences.removePrefs(vararg params: String) {
    val editor = edit()
    // With no keys given, every entry in the store is removed.
    if (params.isNotEmpty()) {
        params.forEach { editor.remove(it) }
    } else {
        editor.clear()
    }
    editor.apply()
}

fun SharedPreferences.getStringPref(key: String) = getString(key, null)

fun SharedPreferences.putPrefs(vararg params: Pair<String, Any?>) {
    val editor = edit()
    for (p in params) {
        val value = p.second
        when (value) {
            // A null value deletes the key rather than storing anything.
            null -> editor.remove(p.first)
            is String -> editor.putString(p.first, value)
            is Int -> editor.putInt(p.first, value)
            is Float -> editor.putFloat(p.first, value)
            is Boolean -> editor.putBoolean(p.first, value)
            is Long -> editor.putLong(p.first, value)
            is Double -> editor.putDouble(p.first, value)
            is Set<*> -> editor.putStringSet(p.first, value as Set<String>)
            is Enum<*> -> editor.putString(p.first, value.name)
            else -> throw IllegalArgumentException("Param ${p.first} has invalid type ${value.javaClass.name}")
        }
    }
    editor.apply()
}

fun SharedPreferences.Editor.putDouble(key: String, value: Double): SharedPreferences.Editor =
    putLong(key, java.lang.Double.doubleToRawLongBits(value))

fun SharedPreferences.getDouble(key: String, defValue: Double): Double = when {
    // contains is checked first because the fallback long 0 would decode to 0.0 rather than
    // defValue.
    contains(key) -> java.lang.Double.longBitsToDouble(getLong(key, 0))
    else -> defValue
}

/**
 * Receives each changed key from the listener on prefs; leaving it null stops forwarding.
 */
var onPrefChanged: ((String?) -> Unit)? = null

// Held in a property so the registered listener stays strongly referenced
private val prefListener by lazy {
    SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        onPrefChanged?.invoke(key)
    }
}

val prefs: SharedPreferences by lazy {
    appContext.getSharedPreferences("BlueCrew", Context.MODE_PRIVATE).apply {
        // The listener is registered once, on the first access to prefs.
        registerOnSharedPreferenceChangeListener(prefListener)
    }
}
