/*
 * Checks and requests runtime permissions from a Conductor Controller, calling back at once when
 * everything is already granted. Otherwise only the missing permissions are wrapped in a
 * PermissionRequest and requested, using its mask as the request code. Only BaseController
 * subclasses also record the request in pendingPermissionRequests.
 */
package com.teldaria.bluecrew.ui.base.extensions

import com.bluelinelabs.conductor.Controller
import com.teldaria.bluecrew.domain.chat.hasPermission
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.domain.permissions.PermissionRequest
import com.teldaria.bluecrew.ui.base.BaseController

// Without an attached activity the permission counts as granted.
fun Controller.hasPermission(permission: Permission): Boolean {
    val activity = getActivity()
    return activity == null || activity.hasPermission(permission.permissionName)
}

fun Controller.requestPermissions(
    vararg permissions: Permission,
    result: (granted: Boolean) -> Unit
) {
    // With no activity attached, every permission counts as granted, so the request branch runs
    // only when there is an activity.
    if (permissions.all { hasPermission(it) }) {
        result(true)
    } else {
        // hasPermission is checked again per permission, so an empty vararg takes the first branch
        // and calls result(true).
        val request = PermissionRequest(permissions.filter { !hasPermission(it) }.toTypedArray(), result)
        val requestArray: Array<String> = request.permissions.map { it.permissionName }.toTypedArray()
        if (this is BaseController) {
            pendingPermissionRequests.add(request)
        }
        // request.mask is passed as the request code, so the value returned in the permission
        // result matches this request's mask.
        requestPermissions(requestArray, request.mask)
    }
}
