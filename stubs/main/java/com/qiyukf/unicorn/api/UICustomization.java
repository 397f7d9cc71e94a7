/*
 * Stand-in: the customer-service SDK's look (see Unicorn).
 */
package com.qiyukf.unicorn.api;

public class UICustomization {

    /** The agent's avatar, as a URI for the image loader. */
    public String leftAvatar;
}
