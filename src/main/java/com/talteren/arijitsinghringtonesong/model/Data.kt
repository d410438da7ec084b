/*
 * One gallery entry as Gson fills it; GalleryAdapter loads image.
 */
package com.talteren.arijitsinghringtonesong.model

class Data {
    var image: String? = null
}
