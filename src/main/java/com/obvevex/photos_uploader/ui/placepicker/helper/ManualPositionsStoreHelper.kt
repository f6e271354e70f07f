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
import java.io.ObjectInputStream

/**
 * Persists a map from media item id to a manually chosen position in the app's files directory,
 * with an in-memory copy kept after the first read or write.
 */
object ManualPositionsStoreHelper {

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
        // Once a store is cached, the file is never read again, so later changes to the file on
        // disk are not seen.
        if (lastUsedStore != null)
            return lastUsedStore

        var fis: FileInputStream? = null
        var objectInputStream: ObjectInputStream? = null
        var input: Input? = null

        // Locking on the application object serialises this read with saveStore and with the
        // sponsor store, which locks the same object.
        return synchronized(MyApplication.get()) {
            try {
                val filesDir = MyApplication.get().filesDir
                Log.d("MediaItemListCH", "Restoring...")

                val kryo = Kryo()
                val cacheFileName = getCacheFileName()

                val file = File(filesDir, cacheFileName)

                input = Input(FileInputStream(file))
                val readObject = kryo.readObject(input, HashMap::class.java)
                val hashMapSponsors = readObject as HashMap<Long, LatLng>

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
                // Only input is ever assigned here; the other two closes throw on the null and are
                // swallowed.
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
        // Throws if the item has no location.
        add(mediaItem.id, mediaItem.location!!)
    }

    fun add(id: Long, location: LatLng) {
        // The returned map is the cached instance, so the put below changes the cache before the
        // save runs, even if saving fails.
        var restoreStore = restoreStore()
        if (restoreStore == null) {
            restoreStore = HashMap<Long, LatLng>()
        }

        restoreStore[id] = location

        saveStore(restoreStore)
    }

    fun get(mediaItem: MediaItem): LatLng? {
        var restoreStore = restoreStore()
        if (restoreStore == null) {
            // The empty map is only used for this lookup and is not cached or saved.
            restoreStore = HashMap<Long, LatLng>()
        }

        return restoreStore[mediaItem.id]
    }

    private fun getCacheFileName(): String {
        return "manualPositionsStore.kryo.dump"
    }
}
