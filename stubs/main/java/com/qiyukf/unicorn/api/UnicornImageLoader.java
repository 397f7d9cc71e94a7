/*
 * Stand-in: the image loader that the app hands to the customer-service SDK (see Unicorn).
 */
package com.qiyukf.unicorn.api;

public interface UnicornImageLoader {

    /** Loads the image at uri; width and height 0 keep its own size. */
    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
