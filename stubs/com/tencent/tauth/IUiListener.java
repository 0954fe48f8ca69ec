// Stand-in for the QQ Connect SDK's IUiListener (com.tencent.tauth, not served by any registry here):
// the answer of the QQ app to a share, as the share handlers receive it.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
