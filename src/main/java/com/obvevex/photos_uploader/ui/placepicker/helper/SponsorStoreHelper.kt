package com.obvevex.photos_uploader.ui.placepicker.helper

import android.util.Log
import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.helper.KryoHelper
import com.obvevex.photos_uploader.model.MediaItem
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.ObjectInputStream

/**
 * Persists a map from media item id to sponsor text, with the same caching and locking as the
 * manual positions store.
 */
object SponsorStoreHelper {

    @JvmStatic
    var lastUsedStore: HashMap<Long, String>? = null

    fun saveStore(store: HashMap<Long, String>) {
        synchronized(MyApplication.get()) {
            try {
                val filesDir = MyApplication.get().filesDir
                Log.d("MediaItemListCH", "Saving...")
                val cacheFileName = getCacheFileName()
                KryoHelper.safeWrite(File(filesDir, cacheFileName), cacheFileName, store)
                Log.d("MediaItemListCH", "Done")
                lastUsedStore = store

            } catch (e: Exception) {
                Log.d("MediaItemListCH", "Error")
                e.printStackTrace()
            }
        }
    }

    fun restoreStore(): HashMap<Long, String>? {
        // After the first successful read or save, callers get this shared instance rather than a
        // fresh copy.
        if (lastUsedStore != null)
            return lastUsedStore

        var fis: FileInputStream? = null
        var objectInputStream: ObjectInputStream? = null
        var input: Input? = null

        // Shares the application-object lock with the manual positions store, so reads and writes
        // of both files never overlap.
        return synchronized(MyApplication.get()) {
            try {
                val filesDir = MyApplication.get().filesDir
                Log.d("MediaItemListCH", "Restoring...")

                val kryo = Kryo()
                val cacheFileName = getCacheFileName()

                val file = File(filesDir, cacheFileName)

                input = Input(FileInputStream(file))
                val readObject = kryo.readObject(input, HashMap::class.java)
                val hashMapSponsors = readObject as HashMap<Long, String>

                Log.d("MediaItemListCH", String.format("Done (from %s, %s)", file, hashMapSponsors.size))
                lastUsedStore = hashMapSponsors
                hashMapSponsors
            } catch (e: FileNotFoundException) {
                null
            } catch (e: Exception) {
                Log.d("MediaItemListCH", "Error")
                e.printStackTrace()
                null
            } finally {
                // Only input is opened; the null stream closes throw and are ignored.
                try {
                    objectInputStream!!.close()
                } catch (ignore: Exception) {
                }

                try {
                    fis!!.close()
                } catch (ignore: Exception) {
                }

                try {
                    input?.close()
                } catch (ignore: Exception) {
                }
            }
        }
    }

    fun add(mediaItem: MediaItem) {
        // Throws if the item has no sponsor.
        add(mediaItem.id, mediaItem.sponsor!!)
    }

    fun add(id: Long, location: String) {
        var restoreStore = restoreStore()
        if (restoreStore == null) {
            restoreStore = HashMap<Long, String>()
        }

        // Mutating the cached map means the new entry is visible in memory even when the save
        // below fails.
        restoreStore[id] = location

        saveStore(restoreStore)
    }

    fun get(mediaItem: MediaItem): String? {
        var restoreStore = restoreStore()
        if (restoreStore == null) {
            restoreStore = HashMap<Long, String>()
        }

        return restoreStore[mediaItem.id]
    }

    private fun getCacheFileName(): String {
        return "sponsorsStore.kryo.dump"
    }
}
