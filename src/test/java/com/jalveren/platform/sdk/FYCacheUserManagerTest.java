/*
 * Tests the cached login in FYCacheUserManager, stored in the user token database that the @Before
 * step opens. A saved user comes back field by field, and a later save with fewer fields keeps the
 * rest. A save with userid "0" clears userid and account to empty strings.
 */
package com.jalveren.platform.sdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.platform.db.DBHelper;
import com.jalveren.platform.db.UserToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FYCacheUserManagerTest {

    @Before
    public void openDatabase() {
        // as FYActivity.initUserTokenDB does at start
        DBHelper.initHelper("usertoken.db", 1, new Class[]{UserToken.class}, RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedUserComesBackAndUserIdZeroClearsIt() {
        // userid, password, nickname and account must each come back exactly as stored.
        FYCacheUserManager.setCacheUserInfo("{\"userid\":\"42\",\"password\":\"pw\",\"nickname\":\"Nick\",\"account\":\"acc\"}");
        JSONObject cached = JSON.parseObject(FYCacheUserManager.getCacheUserInfo());
        assertEquals("42", cached.getString("userid"));
        assertEquals("pw", cached.getString("password"));
        assertEquals("Nick", cached.getString("nickname"));
        assertEquals("acc", cached.getString("account"));

        // a later login replaces only the fields it sends
        FYCacheUserManager.setCacheUserInfo("{\"userid\":\"43\",\"nickname\":\"Other\"}");
        cached = JSON.parseObject(FYCacheUserManager.getCacheUserInfo());
        assertEquals("43", cached.getString("userid"));
        assertEquals("acc", cached.getString("account"));

        // userid "0" acts as a logout: the id and the account both come back as empty strings, not
        // as missing keys.
        FYCacheUserManager.setCacheUserInfo("{\"userid\":\"0\"}");
        cached = JSON.parseObject(FYCacheUserManager.getCacheUserInfo());
        assertEquals("", cached.getString("userid"));
        assertEquals("", cached.getString("account"));
    }
}
