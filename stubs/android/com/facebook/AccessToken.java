// Stand-in for the Facebook SDK's AccessToken (com.facebook, a sign-in service; not served).
package com.facebook;

public class AccessToken {
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
