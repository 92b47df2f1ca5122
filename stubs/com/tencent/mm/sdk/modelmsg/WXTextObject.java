/* Stand-in (stubs/) for the WeChat SDK (com.tencent.mm.sdk): the members the app calls. */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    /** the text */
    public String text;
}
