/*
 * Declares the catalogue calls for Retrofit. songs and images are GETs with caller-built headers,
 * a key query and extra query pairs. filedownload fetches a given URL as a raw body.
 */
package com.talteren.arijitsinghringtonesong.api

import com.talteren.arijitsinghringtonesong.model.ImgDataVO
import com.talteren.arijitsinghringtonesong.model.RingDataVo
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface APIInterface {
    @GET("songs")
    fun getSongData(
        @HeaderMap headers: Map<String, String>,
        @Query("key") key: String,
        @QueryMap parameters: HashMap<String, Any>
    ): Call<RingDataVo>

    @GET("images")
    fun getImgData(
        @HeaderMap headers: Map<String, String>,
        @Query("key") key: String,
        @QueryMap parameters: HashMap<String, String>
    ): Call<ImgDataVO>

    @GET
    fun filedownload(@Url url: String?): Call<ResponseBody>
}
