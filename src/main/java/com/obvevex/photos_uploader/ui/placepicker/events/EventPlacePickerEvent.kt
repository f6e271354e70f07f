/*
 * Event class whose constructor takes a LatLng position and declares no members.
 */
package com.obvevex.photos_uploader.ui.placepicker.events

import com.obvevex.photos_uploader.helper.LatLng

class EventPlacePickerEvent(position: LatLng)
