/*
 * Lets the user pick a map position for a media item and returns it to the caller.
 * getIntentForData packs the item id and an optional start position into extras, onCreate reads
 * them and requests the map asynchronously, and onMapReady places the start marker and installs
 * click listeners. A map tap replaces the marker, and tapping a marker finishes with RESULT_OK
 * carrying the id and coordinates, which the caller reads with getMediaItemIdFromIntent and
 * getPositionFromIntent.
 */
package com.obvevex.photos_uploader.ui.placepicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R

class SimplePlacePickerActivity : AppCompatActivity(), OnMapReadyCallback {
    private var mMap: GoogleMap? = null

    /**
     * Stays -1 when the starting intent has no extras, and is sent back unchanged in the result.
     */
    private var mMediaItemId: Long = -1
    private var mInitLatitude: Double? = null
    private var mInitLongitude: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_place_picker)
        setTitle(getString(R.string.select_position))

        val intent: Intent = getIntent()
        val extras: Bundle? = intent.extras
        if (extras != null) {
            mMediaItemId = extras.getLong("media_item_id")
            // getDouble returns 0.0 for a missing key, so when getIntentForData got a null
            // position these become 0.0, not null.
            mInitLatitude = extras.getDouble("init_latitude")
            mInitLongitude = extras.getDouble("init_longitude")
        }

        val satelliteButton: View = findViewById(R.id.satellite_button)
        satelliteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mMap != null) {
                    // Flips between normal and hybrid; any type other than normal also switches to
                    // normal.
                    mMap!!.setMapType(if (mMap!!.getMapType() == GoogleMap.MAP_TYPE_NORMAL) GoogleMap.MAP_TYPE_HYBRID else GoogleMap.MAP_TYPE_NORMAL)
                }
            }
        })

        val mapFragment = supportFragmentManager.findFragmentById(R.id.fragment) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // The my-location layer is enabled only if the permission is already granted; no request
        // is made here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap!!.setMyLocationEnabled(true)
        }

        // Add a marker at init position and move the camera
        if (mInitLatitude != null && mInitLongitude != null && mInitLatitude != 0.0 && mInitLongitude != 0.0) {
            val position: LatLng = LatLng(mInitLatitude!!, mInitLongitude!!)
            mMap!!.addMarker(MarkerOptions().position(position))
            mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))
            MyApplication.toastSomething(R.string.tap_marker_to_confirm, "info")
        }

        mMap!!.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(position: LatLng) {
                addMarker(LatLng(position.latitude, position.longitude))
            }
        })

        mMap!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
            // Any marker, the start one or a tapped one, confirms the choice; returning true
            // consumes the click so the map's default marker handling does not run.
            override fun onMarkerClick(marker: Marker): Boolean {
                val intent = Intent()
                intent.putExtra("media_item_id", mMediaItemId)
                intent.putExtra("selected_latitude", marker.position.latitude)
                intent.putExtra("selected_longitude", marker.position.longitude)
                setResult(RESULT_OK, intent)
                finish()
                return true
            }
        })
    }

    private fun addMarker(position: LatLng) {
        // clear removes every marker, the start one included, so at most one marker is on the map.
        mMap!!.clear()
        mMap!!.addMarker(MarkerOptions().position(position))
        MyApplication.toastSomething(R.string.tap_marker_to_confirm, "info")
    }

    companion object {
        fun getIntentForData(activity: Activity?, position: com.obvevex.photos_uploader.helper.LatLng?, mediaItemId: Long): Intent {
            val intent = Intent(activity, SimplePlacePickerActivity::class.java)
            intent.putExtra("media_item_id", mediaItemId)

            if (position != null) {
                intent.putExtra("init_latitude", position.latitude)
                intent.putExtra("init_longitude", position.longitude)
            }

            return intent
        }

        fun getMediaItemIdFromIntent(intent: Intent): Long {
            return intent.getLongExtra("media_item_id", -1)
        }

        fun getPositionFromIntent(intent: Intent): com.obvevex.photos_uploader.helper.LatLng? {
            // -1.0 marks a missing extra: a result with no selected coordinates yields null, and
            // so does a real coordinate of exactly -1.0.
            val latitude = intent.getDoubleExtra("selected_latitude", -1.0)
            val longitude = intent.getDoubleExtra("selected_longitude", -1.0)

            var position: com.obvevex.photos_uploader.helper.LatLng? = null
            if (latitude != -1.0 && longitude != -1.0) {
                position = com.obvevex.photos_uploader.helper.LatLng(latitude, longitude)
            }

            return position
        }
    }
}
