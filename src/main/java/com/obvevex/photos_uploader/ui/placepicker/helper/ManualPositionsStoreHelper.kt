/*
 * Keeps a map from media item id to a manually set LatLng, saved with Kryo to a file in the app's
 * files directory and cached in memory. Reads go through restoreStore, which returns the cached
 * map if it is set and otherwise deserializes the file. add restores the map, puts one entry and
 * calls saveStore, which writes the whole map and caches it. Both file operations lock on the
 * object MyApplication.get() returns.
 */
package com.obvevex.photos_uploader.ui.placepicker.helper

import android.util.Log
import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.helper.KryoHelper
import com.obvevex.photos_uploader.helper.LatLng
import com.obvevex.photos_uploader.model.MediaItem
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

object ManualPositionsStoreHelper {

    /**
     * Null until a restore or save succeeds. Once set, restoreStore returns this same instance, so
     * add changes it in place before writing.
     */
    @JvmStatic
    var lastUsedStore: HashMap<Long, LatLng>? = null

    fun saveStore(store: HashMap<Long, LatLng>) {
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

    fun restoreStore(): HashMap<Long, LatLng>? {
        // This check runs outside the lock, and once the cache is set the file is never read
        // again.
        if (lastUsedStore != null)
            return lastUsedStore

        var input: Input? = null

        return synchronized(MyApplication.get()) {
            try {
                val filesDir = MyApplication.get().filesDir
                Log.d("MediaItemListCH", "Restoring...")

                val kryo = Kryo()
                val cacheFileName = getCacheFileName()

                val file = File(filesDir, cacheFileName)

                input = Input(FileInputStream(file))
                val positions = kryo.readObject(input, HashMap::class.java) as HashMap<Long, LatLng>

                Log.d("MediaItemListCH", String.format("Done (from %s, %s)", file, positions.size))
                lastUsedStore = positions
                positions
            } catch (e: FileNotFoundException) {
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
        add(mediaItem.id, mediaItem.location!!)
    }

    /**
     * With no file the store starts empty: add(5, p) writes {5=p}, and saveStore caches that map
     * for later reads.
     */
    fun add(id: Long, location: LatLng) {
        var store = restoreStore()
        if (store == null) {
            store = HashMap<Long, LatLng>()
        }

        store[id] = location

        saveStore(store)
    }

    fun get(mediaItem: MediaItem): LatLng? {
        var store = restoreStore()
        // This empty map is not cached, so each get reads the file again until a save happens.
        if (store == null) {
            store = HashMap<Long, LatLng>()
        }

        return store[mediaItem.id]
    }

    private fun getCacheFileName(): String {
        return "manualPositionsStore.kryo.dump"
    }
}
