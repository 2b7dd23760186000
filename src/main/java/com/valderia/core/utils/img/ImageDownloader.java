package com.valderia.core.utils.img;

import com.valderia.core.SdkErrorMap;

import java.util.List;
import java.util.Set;

/**
 * Downloads images into a cache and reports each by its position in the caller's list.
 */
public interface ImageDownloader {
    interface Callback {
        void success(int index, String path);

        void fail(int index, SdkErrorMap error);
    }

    void checkImageCacheValidity(List<ImageDownloadBean> imageDownloadBeans);

    void download(ImageDownloadBean bean, Callback callback);

    void download(List<ImageDownloadBean> beans, Callback callback);

    String getImageCache(ImageDownloadBean bean);

    Set<ImageDownloadBean> getImageCacheSet();
}
