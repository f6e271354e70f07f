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
        // The object is serialized to the cache directory first and then renamed over the
        // destination, so the destination is not truncated while serializing.
        val kryo = Kryo()

        val tmp = MyApplication.get().cacheDir

        try {
            val writeTo = File(tmp, uniqueName)
            // If the write throws, the stream is left unclosed and the partial file stays in the
            // cache directory under uniqueName.
            val output = Output(FileOutputStream(writeTo))
            kryo.writeObject(output, thingToWrite)
            output.close()
            if (destFile.exists())
                destFile.delete()
            writeTo.renameTo(destFile)
        }
        finally {
            // This only succeeds when the cache directory is empty; with other files in it the
            // directory is kept.
            tmp.delete()
        }
    }
}
