// Stand-in for the Facebook SDK's AccessToken: the login handed back by the host's login screen, with
// its user's id and name; the current one is kept in memory.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    final String userId, name;

    AccessToken(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return false;
    }
}
