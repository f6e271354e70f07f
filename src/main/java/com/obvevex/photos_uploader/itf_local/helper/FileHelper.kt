package com.obvevex.photos_uploader.itf_local.helper

import android.content.Context
import java.io.File

object FileHelper {
    /**
     * Writes the bytes into a new file of the cache directory, named prefix...extension.
     */
    @JvmStatic
    fun writeIntoTempFile(context: Context, byteArray: ByteArray, prefix: String, extension: String): File {
        // The name is prefix, a random number, then ".extension". The prefix needs at least 3
        // characters, or createTempFile throws. The file is not deleted here.
        val file = File.createTempFile(prefix, ".$extension", context.cacheDir)
        file.writeBytes(byteArray)
        return file
    }
}
