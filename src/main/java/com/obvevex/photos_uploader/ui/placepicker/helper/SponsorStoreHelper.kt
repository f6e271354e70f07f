/*
 * Keeps a map from media item id to a sponsor string, saved with Kryo to its own file in the app's
 * files directory and kept in memory after first use. restoreStore returns the cached map or
 * deserializes the file. add puts one entry into that map, and saveStore writes the full map back
 * and makes it the cache. File access in both methods is synchronized on the object
 * MyApplication.get() returns.
 */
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

object SponsorStoreHelper {

    /**
     * Callers share this object, because restoreStore returns it directly, so changes made through
     * that map alter the cache.
     */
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
        if (lastUsedStore != null)
            return lastUsedStore

        // Declared outside the try so that finally can close the stream whether the read succeeded
        // or failed.
        var input: Input? = null

        return synchronized(MyApplication.get()) {
            try {
                val filesDir = MyApplication.get().filesDir
                Log.d("MediaItemListCH", "Restoring...")

                val kryo = Kryo()
                val cacheFileName = getCacheFileName()

                val file = File(filesDir, cacheFileName)

                input = Input(FileInputStream(file))
                val hashMapSponsors = kryo.readObject(input, HashMap::class.java) as HashMap<Long, String>

                Log.d("MediaItemListCH", String.format("Done (from %s, %s)", file, hashMapSponsors.size))
                lastUsedStore = hashMapSponsors
                hashMapSponsors
            } catch (e: FileNotFoundException) {
                // A missing file means nothing has been saved yet, and null tells callers to start
                // from an empty map.
                null
            } catch (e: Exception) {
                Log.d("MediaItemListCH", "Error")
                e.printStackTrace()
                null
            } finally {
                try {
                    input?.close()
                } catch (ignore: Exception) {
                }
            }
        }
    }

    fun add(mediaItem: MediaItem) {
        // The !! throws if the item has no sponsor, before the store is touched.
        add(mediaItem.id, mediaItem.sponsor!!)
    }

    fun add(id: Long, sponsor: String) {
        var store = restoreStore()
        if (store == null) {
            store = HashMap<Long, String>()
        }

        store[id] = sponsor

        saveStore(store)
    }

    fun get(mediaItem: MediaItem): String? {
        var store = restoreStore()
        if (store == null) {
            store = HashMap<Long, String>()
        }

        return store[mediaItem.id]
    }

    private fun getCacheFileName(): String {
        return "sponsorsStore.kryo.dump"
    }
}
