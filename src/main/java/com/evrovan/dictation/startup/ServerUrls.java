package com.evrovan.dictation.startup;

/**
 * The app's server addresses. Each takes the encrypted query and its signature, already URL
 * encoded.
 */
public class ServerUrls {

    private static final ServerUrls instance = new ServerUrls();

    public static ServerUrls getInstance() {
        return instance;
    }

    public String formatPingback(String seed, String digest) {
        return String.format("https://dictation.example/app/pingback?seed=%s&digest=%s", seed, digest);
    }

    public String formatShareLink(String param, String sign) {
        return String.format("https://dictation.example/app/sharelink?param=%s&sign=%s", param, sign);
    }

    public String formatCheckUpdate(String data, String signature) {
        return String.format("https://dictation.example/app/checkupdate?data=%s&signature=%s", data, signature);
    }

    /**
     * What the file server holds of a record's upload.
     */
    public String formatUpload(String parames, String sig) {
        return String.format("https://files.example/append?parames=%s&sig=%s", parames, sig);
    }
}
