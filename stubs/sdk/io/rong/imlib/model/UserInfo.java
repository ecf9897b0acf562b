// Stand-in for the RongCloud IM SDK's UserInfo: the user a message content carries.
package io.rong.imlib.model;

public class UserInfo {
    final String userId;
    final String name;
    final String portrait;

    public UserInfo(String userId, String name, String portrait) {
        this.userId = userId;
        this.name = name;
        this.portrait = portrait;
    }
}
