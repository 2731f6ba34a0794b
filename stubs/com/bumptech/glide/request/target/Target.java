// Stand-in for Glide's Target, which is not served here: what a load goes into; listeners only get
// it passed on.
package com.bumptech.glide.request.target;

/**
 * Unlike Glide's Target, this declares no methods.
 */
public interface Target<R> {
}
