// Stand-in for the WeChat SDK's WXMediaMessage: a shared item with its title, description and thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
    }

    public interface IMediaObject {
    }
}
