/*
 * Stand-in: one item to pay for in the channel's pay center (see DKPlatform).
 */
package com.duoku.platform.single.item;

public class GamePropsInfo {

    private final String propsId;
    private final String price;
    private final String title;
    private final String userData;
    private String thirdPay;

    public GamePropsInfo(String propsId, String price, String title, String userData) {
        this.propsId = propsId;
        this.price = price;
        this.title = title;
        this.userData = userData;
    }

    public void setThirdPay(String thirdPay) {
        this.thirdPay = thirdPay;
    }

    public String getPropsId() {
        return propsId;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    /** The order number that comes back with the payment. */
    public String getUserData() {
        return userData;
    }
}
