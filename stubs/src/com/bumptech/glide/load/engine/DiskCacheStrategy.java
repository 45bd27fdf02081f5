// Stand-in for Glide (com.github.bumptech.glide), which no registry here serves: the cache choice
// the app passes; this stand-in keeps no cache, so it changes nothing.
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
    ALL
}
