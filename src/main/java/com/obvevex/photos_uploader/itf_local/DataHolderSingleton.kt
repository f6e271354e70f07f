/*
 * Holds one shared, in-memory list of local media items and refills it in the background.
 * fillMediaItemArrayListAsync posts a loading event on the main thread, then loads the items away
 * from it through LocalPhotoLoader. It swaps them into the list and finally posts a loaded event,
 * so subscribers should read the list only after that second event.
 */
package com.obvevex.photos_uploader.itf_local

import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.itf_local.events.EventDataLoadedInDataHolderSingletonEvent
import com.obvevex.photos_uploader.itf_local.events.EventDataLoadingInDataHolderSingletonEvent
import com.obvevex.photos_uploader.model.MediaItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

object DataHolderSingleton {
    var mediaItemArrayList = ArrayList<MediaItem>()

    fun fillMediaItemArrayListAsync() {
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                EventBus.getDefault()
                    .post(EventDataLoadingInDataHolderSingletonEvent())
            }
            val mediaItemArrayList =
                LocalPhotoLoader.load(MyApplication.get())
            // Clear and addAll change the same list instance, so code already holding the
            // reference sees the new contents.
            DataHolderSingleton.mediaItemArrayList.clear()
            DataHolderSingleton.mediaItemArrayList.addAll(
                mediaItemArrayList
            )
            withContext(Dispatchers.Main) {
                EventBus.getDefault()
                    .post(EventDataLoadedInDataHolderSingletonEvent())
            }
        }
    }
}
