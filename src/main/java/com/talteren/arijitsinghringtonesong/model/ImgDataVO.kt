/*
 * Body of the images call; data stays null when absent.
 */
package com.talteren.arijitsinghringtonesong.model

class ImgDataVO {
    var data: ArrayList<Data>? = null
}
