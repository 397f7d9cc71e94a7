/*
 * Holds the custom permission name declared for this application package.
 */
package com.jalveren.fyplatform;

public final class Manifest {
  public static final class permission {

    public static final String bd = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.jalveren.goldtoadfishg.bd";
  }
}
