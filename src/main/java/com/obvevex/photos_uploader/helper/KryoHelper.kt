/*
 * Serializes an object with Kryo into a temp file named uniqueName in the cache directory, then
 * moves it over destFile. A failed write never touches the existing destFile. Callers writing
 * concurrently need distinct unique names, because they share that directory.
 */
package com.obvevex.photos_uploader.helper

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Output
import com.obvevex.photos_uploader.MyApplication

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

import kotlin.jvm.Throws

object KryoHelper {

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun safeWrite(destFile: File, uniqueName: String, thingToWrite: Any) {
        val kryo = Kryo()

        val tmp = MyApplication.get().cacheDir

        val writeTo = File(tmp, uniqueName)
        try {
            val output = Output(FileOutputStream(writeTo))
            // use closes the stream even when writeObject throws, so the finally block can remove
            // the temp file.
            output.use { kryo.writeObject(output, thingToWrite) }
            if (destFile.exists())
                destFile.delete()
            writeTo.renameTo(destFile)
        }
        finally {
            // A temp file that was not renamed (the write failed) is removed.
            writeTo.delete()
        }
    }
}
