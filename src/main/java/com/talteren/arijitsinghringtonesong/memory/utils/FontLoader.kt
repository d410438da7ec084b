package com.talteren.arijitsinghringtonesong.memory.utils

import android.content.Context
import android.graphics.Typeface

object FontLoader {
    private const val FONTS = "fonts"
    private val cache = HashMap<String, Typeface>()

    // Loads every font shipped under assets/fonts once, keyed by file name.
    fun loadFonts(context: Context) {
        for (name in context.assets.list(FONTS) ?: emptyArray()) {
            if (!cache.containsKey(name))
                cache[name] = Typeface.createFromAsset(context.assets, FONTS + "/" + name)
        }
    }
}
