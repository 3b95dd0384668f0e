/*
 * A Bmob cloud object for a welcome entry: an image file whose URL is resolved through a Context,
 * and a link URL.
 */
package com.jaltafen.ble.object;

import android.content.Context;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class Welcome extends BmobObject {

    private BmobFile image;
    private String linkUrl;

    /**
     * Throws a NullPointerException when no image is stored.
     */
    public String getImage(Context context) {
        return image.getFileUrl(context);
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public String toString() {
        return "Welcome{" +
                "image=" + image +
                ", linkUrl='" + linkUrl + '\'' +
                '}';
    }
}
