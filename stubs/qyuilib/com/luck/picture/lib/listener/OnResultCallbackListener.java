/*
 * Stand-in written for this app of the gallery picker's result listener
 * (com.luck.picture.lib.listener.OnResultCallbackListener): not generic, because the app
 * implements it on the raw type.
 */
package com.luck.picture.lib.listener;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * onCancel has an empty default here, while in the library it is abstract.
 */
public interface OnResultCallbackListener {

    void onResult(List<LocalMedia> result);

    /**
     * The user left the picker without choosing.
     */
    default void onCancel() {
    }
}
