/* Stand-in (stubs/) for the WeChat SDK (com.tencent.mm.sdk): the members the app calls. */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    /** the image file */
    public String imagePath;
}
