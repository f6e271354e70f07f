/*
 * Keeps a map from media item id to description text. It is saved with Kryo in the app's files
 * directory and kept in memory after the first load or save. restoreStore returns the in-memory
 * map when it is set, and otherwise reads the file. add changes that map and passes it to
 * saveStore, which writes it and makes it the cached copy. File access is locked on the
 * application object, which is the same lock the other two store helpers use.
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

object DescriptionStoreHelper {
    private fun getCacheFileName() = "descriptionsStore.kryo.dump"


    /**
     * In-memory copy of the map; once it is set, restoreStore returns this same instance and never
     * reads the file again.
     */
    @JvmStatic
    var lastUsedStore: HashMap<Long, String>? = null

    fun saveStore(store: HashMap<Long, String>) {
        synchronized(MyApplication.get()) {
            try {
                val filesDir = MyApplication.get().filesDir
                Log.d("MediaItemListCH", "Saving...")
                val file = getCacheFileName()
                KryoHelper.safeWrite(File(filesDir, file), file, store)
                Log.d("MediaItemListCH", "Done")
                lastUsedStore = store
            } catch (e: Exception) {
                Log.d("MediaItemListCH", "Error")
                e.printStackTrace()
            }
        }
    }

    /**
     * A missing file gives null without logging. Other read errors are logged and also give null,
     * and the cache stays unset, so the next call reads the file again.
     */
    fun restoreStore() : HashMap<Long, String>? {
        if (lastUsedStore != null)
            return lastUsedStore

        var result: HashMap<Long, String>? = null
        synchronized(MyApplication.get()) {
            var input: Input? = null
            try {
                val filesDir = MyApplication.get().filesDir
                Log.d("MediaItemListCH", "Restoring...")
                val kryo = Kryo()

                val file = getCacheFileName()
                val cacheFile = File(filesDir, file)
                input = Input(FileInputStream(cacheFile))
                result = kryo.readObject(input, HashMap<Long, String>()::class.java) as HashMap<Long, String>
                Log.d("MediaItemListCH", String.format("Done (from %s, %s)", cacheFile, result!!.size))
                lastUsedStore = result
            } catch (ignored: FileNotFoundException) {
            } catch (e: Exception) {
                Log.d("MediaItemListCH", "Error")
                e.printStackTrace()
            } finally {
                try {
                    input?.close()
                } catch (ignored: Exception) {
                }

            }
        }

        return result
    }


    /**
     * Throws if the item's description is null.
     */
    fun add(mediaItem: MediaItem) {
        add(mediaItem.id, mediaItem.description!!)
    }

    /**
     * restoreStore returns the cached instance, so the put changes the cache before the save. With
     * no map yet, a new one is created, saved, and becomes the cache.
     */
    fun add(id: Long, description: String) {
        val store = restoreStore() ?: HashMap<Long, String>()
        store[id] = description
        saveStore(store)
    }

    fun get(mediaItem:MediaItem) : String? {
        val store = restoreStore()?:HashMap<Long, String>()
        return store[mediaItem.id]
    }
}
