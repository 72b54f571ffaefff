/*
 * Clocking describes one clocking point: its site coordinates, radius, time, image Uri and
 * remarks. It implements Parcelable, so Android can pass it between components. The secondary
 * constructor and writeToParcel must handle all fifteen fields in the same order and with the same
 * types. CREATOR is the entry point Android uses to rebuild instances.
 */
package com.norvazo.obvavik.Model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class Clocking(

    val clocking_location_name: String,

    val clocking_point_guid: String,

    val clocking_point_sequence: Int,

    val clocking_tag: String,

    val gps_check: String,

    val id: Int,

    val radius_distance_meters: Int,

    val site_latitude: Double,

    val site_longitude: Double,

    val clocking_time: String = "",

    val clocking_Image: Uri,

    val ishaveImage: Int = 0,

    val DATE: String = "",

    val network: String = "ON" ,
    val remarks: String = ""

) : Parcelable {
    /**
     * Each string is forced non-null with !!, so a parcel holding a null string or a missing Uri
     * throws NullPointerException here.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readDouble(),
        source.readDouble(),
        source.readString()!!,
        source.readParcelable<Uri>(Uri::class.java.classLoader)!!,
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(clocking_location_name)
        writeString(clocking_point_guid)
        writeInt(clocking_point_sequence)
        writeString(clocking_tag)
        writeString(gps_check)
        writeInt(id)
        writeInt(radius_distance_meters)
        writeDouble(site_latitude)
        writeDouble(site_longitude)
        writeString(clocking_time)
        // The Uri is stored as a nested Parcelable, so the reader has to supply Uri's class loader
        // to restore it.
        writeParcelable(clocking_Image, 0)
        writeInt(ishaveImage)
        writeString(DATE)
        writeString(network)
        writeString(remarks)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Clocking> = object : Parcelable.Creator<Clocking> {
            override fun createFromParcel(source: Parcel): Clocking = Clocking(source)
            override fun newArray(size: Int): Array<Clocking?> = arrayOfNulls(size)
        }
    }
}
