/*
 * Property delegate bound to one Calendar field constant. Reading or writing the delegated
 * property calls get or set for that field on the receiving Calendar, so one instance can serve
 * every Calendar.
 */
package com.teldaria.bluecrew.data.util

import java.util.Calendar

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class CalendarFieldDelegate(private val field: Int) : ReadWriteProperty<Calendar, Int> {
    override operator fun getValue(thisRef: Calendar, property: KProperty<*>): Int {
        return thisRef[field]
    }

    override operator fun setValue(thisRef: Calendar, property: KProperty<*>, value: Int) {
        thisRef[field] = value
    }

}
