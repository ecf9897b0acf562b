/*
 * Pairs a tag string with a token string in public mutable fields.
 */
package com.obvanor.sns.tencent.cloud;

public class TagTokenPair {
    public String tag;
    public String token;

    public TagTokenPair(String tag, String token) {
        this.tag = tag;
        this.token = token;
    }
}
