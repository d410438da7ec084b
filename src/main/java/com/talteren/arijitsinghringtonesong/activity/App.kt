/*
 * Application subclass that publishes itself through a static reference when the process starts
 * and loads fonts before any activity runs. The numbered accessors each pass a local string and
 * key to util.decrypt and return the result. GalleryActivity reaches five of them through
 * mInstance to build request parameters and headers, so those calls depend on onCreate having set
 * mInstance first.
 */
package com.talteren.arijitsinghringtonesong.activity

import android.app.Application

import com.talteren.arijitsinghringtonesong.memory.utils.FontLoader
import com.talteren.arijitsinghringtonesong.util.util

class App : Application() {

    companion object {
        /**
         * Assigned once in onCreate and null before that, which is why callers reach it with safe
         * calls.
         */
        internal var mInstance: App? = null
    }

    /**
     * Declared for JNI, so its body lives in native code. That library must be loaded into the
     * process before any call, or the runtime throws UnsatisfiedLinkError.
     */
    private external fun stringFromJNIeobj10(): ByteArray


    /**
     * Every accessor below follows this pattern: it builds its key and input locally and returns
     * whatever util.decrypt produces. Callers in GalleryActivity then apply toString(), and some
     * also trim().
     */
    fun stringFromJNIeobj1():String {
        val k: String = (""  + "").removeSuffix("") as String
        var str = ""
        return util.decrypt(str,k)
    }
    fun stringFromJNIeobj2(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }

    fun stringFromJNIeobj3(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }

    fun stringFromJNIeobj4(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }

    fun stringFromJNIeobj5(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }


    fun stringFromJNIeobj6(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }

    fun stringFromJNIeobj7(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }

    fun stringFromJNIeobj8(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }

    fun stringFromJNIeobj9(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }


    fun stringFromJNIeobj11(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }



    fun stringFromJNIeobj12(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k).toString()
    }



    fun stringFromJNIeobj13(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }



    fun stringFromJNIeobj14(): String {

        val k: String = (""  + "").removeSuffix("") as String
        val str = ""
        return util.decrypt(str,k)
    }



    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity's onCreate, so assigning here makes
        // mInstance non-null for every screen in the process.
        mInstance = this
        // Fonts are loaded once per process start, before any activity shows text.
        FontLoader.loadFonts(this)

    }
}
