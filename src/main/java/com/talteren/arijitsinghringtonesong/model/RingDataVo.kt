/*
 * Body of the songs call: a status code and a list of Datum songs. Both types are Serializable, so
 * they can be put in an Intent or a Bundle.
 */
package com.talteren.arijitsinghringtonesong.model

import java.io.Serializable

class RingDataVo : Serializable {
    var statuscode: Int? = null
    var data: ArrayList<Datum>? = null

    class Datum : Serializable {
        var id: String? = null
        var name: String? = null
        var sequence: String? = null
        var ringurl: String? = null
        var imageurl: String? = null
        var duration: Long? = null
    }
}
