// Stand-in for the QQ SDK's UiError: why a QQ operation failed.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
    public String errorDetail;
}
