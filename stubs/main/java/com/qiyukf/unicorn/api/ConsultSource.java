/*
 * Stand-in: where a customer-service session comes from (see Unicorn).
 */
package com.qiyukf.unicorn.api;

public class ConsultSource {

    public final String uri;
    public final String title;
    public final String custom;
    public long groupId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
