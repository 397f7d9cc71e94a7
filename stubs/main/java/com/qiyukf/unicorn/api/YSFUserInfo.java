/*
 * Stand-in: the user that the customer-service session is for (see Unicorn).
 */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    public String userId;
    public String authToken;
    /** The user's fields as a JSON array text. */
    public String data;
}
