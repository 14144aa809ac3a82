/*
 * Pairs the requested permissions with a result callback and combines their bits into one mask.
 */
package com.teldaria.bluecrew.domain.permissions

class PermissionRequest(val permissions: Array<Permission>, val result: (granted: Boolean) -> Unit) {
    /**
     * Adds each permission's bit, so CAMERA (2) plus SEND_SMS (32) gives 34.
     */
    val mask = permissions.fold(0) { permissionMask, permission ->
        permissionMask.plus(permission.mask)
    }
}
