package com.obvevex.photos_uploader.itf_local.events

/**
 * dataChanged: the items themselves changed (a position was set), so the lists only redraw.
 */
class EventDataChangedManuallySoRefreshPleaseEvent(val dataChanged: Boolean = false)
