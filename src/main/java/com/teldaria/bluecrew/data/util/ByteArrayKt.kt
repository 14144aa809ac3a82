/*
 * Wraps byte arrays in a ByteBuffer; readShort decodes the first two bytes as big-endian.
 */
package com.teldaria.bluecrew.data.util

import java.nio.ByteBuffer

fun ByteArray.toByteBuffer(): ByteBuffer {
    return ByteBuffer.wrap(this)
}

fun ByteArray.readShort(): Short = toByteBuffer().short
