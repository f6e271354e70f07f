/*
 * Keeps one list of MediaItem per type key, serialized with Kryo into a file in the app's files
 * directory. Saving and restoring each lock on the application object, so two of these calls never
 * run their file work at the same time. add, addAll and removeAll each restore the current list,
 * change it in memory and save it back. A missing file is treated the same as an empty list, and
 * read or write errors are logged, not thrown.
 */
package com.obvevex.photos_uploader.itf_state

import android.util.Log

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.helper.KryoHelper
import com.obvevex.photos_uploader.model.MediaItem

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

object MediaItemListCacheHelper {

    private fun getCacheFileName(type: String): String {
        // The type is lowercased, so "Video" and "video" share one file,
        // mediaItemArrayList.kryo.video.dump.
        return String.format("mediaItemArrayList.kryo.%s.dump", type.toLowerCase())
    }

    fun clearCachedMediaItemArrayList(type: String) {
        // An empty list is written rather than the file being deleted, so cachedExists stays true
        // and restore returns an empty list, not null.
        saveCachedMediaItemArrayList(ArrayList(), type)
    }

    fun saveCachedMediaItemArrayList(mediaItemArrayList: ArrayList<MediaItem>, type: String) {
        synchronized(MyApplication.get()) {
            try {
                val filesDir = MyApplication.get().filesDir
                Log.d("MediaItemListCH", "Saving...")
                val cacheFileName = getCacheFileName(type)
                // A copy of the caller's list is written, so later changes the caller makes to its
                // own list do not affect what is saved.
                KryoHelper.safeWrite(File(filesDir, cacheFileName), cacheFileName, ArrayList<MediaItem>(mediaItemArrayList))
                Log.d("MediaItemListCH", "Done")
            } catch (e: Exception) {
                // The error is swallowed, so callers are never told that the save failed.
                Log.d("MediaItemListCH", "Error")
                e.printStackTrace()
            }
        }
    }

    fun restoreCachedMediaItemArrayList(type: String): ArrayList<MediaItem>? {
        var input: Input? = null
        synchronized(MyApplication.get()) {
            try {
                val filesDir = MyApplication.get().filesDir
                Log.d("MediaItemListCH", "Restoring...")
                val kryo = Kryo()
                val cacheFileName = getCacheFileName(type)
                val file = File(filesDir, cacheFileName)
                input = Input(FileInputStream(file))
                // The cast to ArrayList<MediaItem> is unchecked, so element types are not verified
                // here.
                val mediaItemArrayList = kryo.readObject(input, ArrayList::class.java) as ArrayList<MediaItem>
                Log.d("MediaItemListCH", String.format("Done (from %s, %s)", file, mediaItemArrayList.size))
                return mediaItemArrayList
            } catch (e: FileNotFoundException) {
                // No cache written yet for this type
                return null
            } catch (e: Exception) {
                // A damaged or unreadable file also returns null, so callers cannot tell it apart
                // from a missing cache.
                Log.d("MediaItemListCH", "Error")
                e.printStackTrace()
                return null
            } finally {
                // input stays null when the FileInputStream could not be opened, and any error
                // from close is ignored.
                if (input != null) {
                    try {
                        input!!.close()
                    } catch (e: Exception) {
                    }

                }
            }
        }
    }

    /**
     * Only checks that the file is present. It does not take the lock or read the contents.
     */
    fun cachedExists(type: String): Boolean {
        val filesDir = MyApplication.get().filesDir
        val cacheFileName = getCacheFileName(type)
        val file = File(filesDir, cacheFileName)
        val exists = file.exists()
        Log.d("MediaItemListCH", String.format("Exists: %s (from %s)", exists, file))
        return exists
    }

    fun add(key: String, mediaItem: MediaItem) {
        var mediaItemArrayList: ArrayList<MediaItem>? = restoreCachedMediaItemArrayList(key)
        // When nothing is cached yet, the list starts empty, so the first add creates the file.
        if (mediaItemArrayList == null) {
            mediaItemArrayList = ArrayList<MediaItem>()
        }
        mediaItemArrayList.add(mediaItem)
        saveCachedMediaItemArrayList(mediaItemArrayList, key)
    }
    fun removeAll(key: String, mediaItemArrayList: ArrayList<MediaItem>) {
        var list: ArrayList<MediaItem>? = restoreCachedMediaItemArrayList(key)
        if (list == null) {
            list = ArrayList<MediaItem>()
        }
        // Uses MediaItem equality and removes every element equal to any item in the given list.
        list.removeAll(mediaItemArrayList)
        saveCachedMediaItemArrayList(list, key)
    }
    fun addAll(key: String, mediaItemArrayList: ArrayList<MediaItem>) {
        var list: ArrayList<MediaItem>? = restoreCachedMediaItemArrayList(key)
        if (list == null) {
            list = ArrayList<MediaItem>()
        }
        list.addAll(mediaItemArrayList)
        saveCachedMediaItemArrayList(list, key)
    }
}
