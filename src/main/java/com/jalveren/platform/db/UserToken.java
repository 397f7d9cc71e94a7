/*
 * Plain holder for one cached user. DBHelper derives the table from these fields, and
 * UserDataCache reads and writes columns with the same names, so renaming a field changes the
 * schema.
 */
package com.jalveren.platform.db;

/**
 * 已登录用户（表 UserToken）
 */
public class UserToken {

    private int userId;
    private String md5PWD;
    private String nickname;
    private String accountName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMd5PWD() {
        return md5PWD;
    }

    public void setMd5PWD(String md5PWD) {
        this.md5PWD = md5PWD;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
