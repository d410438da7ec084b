/*
 * Holds one Retrofit instance with a Gson converter, built on the first read of client.
 * App.mInstance must be set by then or the !! throws. getClient returns that same instance.
 */
package com.talteren.arijitsinghringtonesong.api

import com.talteren.arijitsinghringtonesong.R
import com.talteren.arijitsinghringtonesong.activity.App
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APIClient {
    // The catalogue's address is the base_url setting.
    @get:JvmName("client")
    val client: Retrofit? by lazy {
        Retrofit.Builder()
            .baseUrl(App.mInstance!!.getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun getClient(): Retrofit? = client
}
