/*
 * Stand-in: the pay center's card-game switch (see DKPlatform).
 */
package com.duoku.platform.single.item;

public class DKCMMdoData {

    private static boolean cardgameFlag;

    public static void setCardgameFlag(boolean flag) {
        cardgameFlag = flag;
    }
}
