/*
 * Converts a Short into its two bytes in big-endian order.
 */
package com.teldaria.bluecrew.data.util

import java.nio.ByteBuffer

fun Short.toBytes(): ByteArray = ByteBuffer.allocate(Short.SIZE_BYTES).putShort(this).array()
