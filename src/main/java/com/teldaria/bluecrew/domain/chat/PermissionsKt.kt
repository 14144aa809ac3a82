/*
 * Checks whether the app holds a runtime permission, given either as an Android permission string
 * or as a Permission reduced to its permissionName.
 */
package com.teldaria.bluecrew.domain.chat

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.teldaria.bluecrew.domain.permissions.Permission

fun Context.hasPermission(permission: String): Boolean =
        ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun Context.hasPermission(permission: Permission): Boolean {
    val androidPermission = permission.permissionName
    return hasPermission(androidPermission)
}
