/*
 * Callback with two boolean results, one for a bind and one for an unbind (onOutBind).
 */
package com.milelio.share.listener;

public interface IBindListener {

    public void onBind(boolean isBind);

    public void onOutBind(boolean isSucess);
}
