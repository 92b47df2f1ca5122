/* Stand-in (stubs/) for the sign-in SDK (a sign-in service, not rebuilt): the members PassportService calls. */
package com.evrovan.passportsdk.entity;

public class UserEntity {
    private String clientId;
    private String clientSecret;
    private String findPasswordReturnUrl;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setFindPasswordReturnUrl(String url) {
        this.findPasswordReturnUrl = url;
    }
}
