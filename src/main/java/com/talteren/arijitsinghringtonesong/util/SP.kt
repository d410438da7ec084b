/*
 * Keeps favorites, ring lists, image lists, two last-call date strings and a limit flag in one
 * private SharedPreferences file, with lists stored as Gson JSON arrays under fixed keys. Every
 * read and write goes through the companion's getSp, which opens the preferences once and caches
 * them in a static field shared by all instances. The list getters parse the stored array into a
 * mutable ArrayList and return an empty one when the key is absent. addFavorite and removeFavorite
 * read the whole list, change it in memory, then write the whole list back.
 */
package com.talteren.arijitsinghringtonesong.util

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import com.talteren.arijitsinghringtonesong.R
import com.talteren.arijitsinghringtonesong.model.Data
import com.talteren.arijitsinghringtonesong.model.RingDataVo
import com.google.gson.Gson
import java.io.File
import java.util.Arrays

/**
 * The constructor's context is used only by init. Each method takes its own context, but getSp
 * reads it only on the first call, before the preferences are cached.
 */
class SP(context: Context) {
        fun addFavorite(context: Context, datum: RingDataVo.Datum) {
            var favorites = getFavorites(context)
            if (favorites == null)
                favorites = ArrayList<RingDataVo.Datum>()
            // No duplicate check is made, so adding the same datum twice stores two entries.
            favorites.add(datum)
            saveFavorites(context, favorites)
        }

        fun removeFavorite(context: Context, datum: RingDataVo.Datum, pos: Int) {
            val favorites = getFavorites(context)
            if (favorites != null) {
                // Removes by position, not by matching the datum. pos must be inside the stored
                // list, or removeAt throws IndexOutOfBoundsException.
                favorites.removeAt(pos)
                saveFavorites(context, favorites)
            }
        }

        fun getFavorites(context: Context): ArrayList<RingDataVo.Datum> {
            var favorites: List<RingDataVo.Datum> = ArrayList<RingDataVo.Datum>()
            if (getSp(context)!!.contains(FAVORITES)) {
                val jsonFavorites = getSp(context)!!.getString(FAVORITES, null)
                val gson = Gson()
                // Gson is given a typed array class because the generic List type is erased at
                // runtime.
                val favoriteItems = gson.fromJson(jsonFavorites, Array<RingDataVo.Datum>::class.java)
                favorites = Arrays.asList(*favoriteItems)
                // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList that
                // callers can add to or remove from.
                favorites = ArrayList<RingDataVo.Datum>(favorites)
            }

            // The cast holds because both branches leave an ArrayList in favorites.
            return favorites as ArrayList<RingDataVo.Datum>
        }

        private fun saveFavorites(context: Context, favorites: List<RingDataVo.Datum>) {
            val gson = Gson()
            val jsonFavorites = gson.toJson(favorites)
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so a following getFavorites sees the new list.
            getSp(context)!!.edit().putString(FAVORITES, jsonFavorites).apply()
        }

        /**
         * Replaces the whole stored list; nothing is merged with the earlier value.
         */
        fun saveRings(context: Context, rings: List<RingDataVo.Datum>) {
            val gson = Gson()
            val jsonRings = gson.toJson(rings)
            getSp(context)!!.edit().putString(RINGS, jsonRings).apply()
        }

        fun saveImg(context: Context, images: List<Data>) {
            val gson = Gson()
            val jsonImages = gson.toJson(images)
            getSp(context)!!.edit().putString(IMG, jsonImages).apply()
        }

        fun getImg(context: Context): ArrayList<Data> {
            var images: List<Data> = ArrayList<Data>()
            if (getSp(context)!!.contains(IMG)) {
                val jsonImages = getSp(context)!!.getString(IMG, null)
                val gson = Gson()
                val imageItems = gson.fromJson(jsonImages, Array<Data>::class.java)
                images = Arrays.asList(*imageItems)
                images = ArrayList<Data>(images)
            }
            return images as ArrayList<Data>
        }

        fun getRings(context: Context): ArrayList<RingDataVo.Datum> {
            var rings: List<RingDataVo.Datum> = ArrayList<RingDataVo.Datum>()
            if (getSp(context)!!.contains(RINGS)) {
                val jsonRings = getSp(context)!!.getString(RINGS, null)
                val gson = Gson()
                val ringItems = gson.fromJson(jsonRings, Array<RingDataVo.Datum>::class.java)
                rings = Arrays.asList(*ringItems)
                rings = ArrayList<RingDataVo.Datum>(rings)
            }
            return rings as ArrayList<RingDataVo.Datum>
        }

        fun saveApiCallDate(context: Context, date: String?) {
            // Passing null to putString removes the key, so getlastApicallDate then returns an
            // empty string.
            getSp(context)!!.edit().putString(API_DATE, date).apply()
        }

        fun saveApiCallDateImg(context: Context, date: String?) {
            getSp(context)!!.edit().putString(API_DATE_IMG, date).apply()
        }

        /**
         * Returns the string exactly as it was saved. An empty string means no date has been
         * stored.
         */
        fun getlastApicallDate(context: Context): String {
            var date: String? = ""
            if (getSp(context)!!.contains(API_DATE))
                date = getSp(context)!!.getString(API_DATE, "")
            return date!!
        }

        fun getLastApiDateImg(context: Context): String {
            var date: String? = ""
            if (getSp(context)!!.contains(API_DATE_IMG))
                date = getSp(context)!!.getString(API_DATE_IMG, "")
            return date!!
        }


        /**
         * Reads false until savelimitReached has stored a value.
         */
        fun getLimitReached(context: Context): Boolean {
            return getSp(context)!!.getBoolean(LIMITREACHED, false)

        }

        fun savelimitReached(activity: AppCompatActivity, limitReached: Boolean) {
            getSp(activity)!!.edit().putBoolean(LIMITREACHED, limitReached).apply()
        }

    /**
     * Fills the shared cache only if getSp has not already done so, so later instances reuse the
     * same preferences.
     */
    init {

        if (sp == null) {
            sp = getSp(context)
        }
    }

    companion object {
        private const val SHARED_PREF_NAME = "efretrofit"
        private var mInstance: SP? = null
        private var sp: SharedPreferences? = null
        const val FAVORITES = "Product_Favorite"
        const val RINGS = "Product_Ring"
        const val IMG = "Product_Img"
        private const val API_DATE = "date"
        private const val API_DATE_IMG = "date_img"
        private const val LIMITREACHED = "limit"


        /**
         * Lazily creates a single instance. Once it exists, the context passed in later calls is
         * ignored. Synchronized stops two first callers from each creating an instance.
         */
        @Synchronized
        operator fun get(context: Context): SP? {
            if (mInstance == null) {
                mInstance = SP(context)
            }
            return mInstance
        }

        @Synchronized
        fun getSp(context: Context): SharedPreferences? {
            if (sp == null)
                sp = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            return sp
        }

        /**
         * Builds a path under the app's internal files directory, in a subfolder named by the
         * app_name string, and creates the folders if they are missing. The path is returned
         * whether or not mkdirs succeeds.
         */
        fun getFilePATH(context: Context): String {
            val dir =
                context.filesDir.toString() + File.separator + context.resources.getString(R.string.app_name)
            val file = File(dir)
            if (!file.exists()) {
                file.mkdirs()
            }
            return dir

        }
    }
}
