/*
 * An empty AppGlideModule; the annotation lets Glide generate its app-level API.
 */
package com.dalnolin.mmt.application

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyGlideModule : AppGlideModule() {
}
