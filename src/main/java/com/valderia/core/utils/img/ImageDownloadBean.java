/*
 * Holds an image URL and a cache file name as an immutable value; equality and hashing cover both
 * fields, so equal beans count as one element in a hash set.
 */
package com.valderia.core.utils.img;

import java.util.Objects;

/**
 * One image to download: where it is, and the name its cache file is made from.
 */
public class ImageDownloadBean {
    private final String url;
    private final String fileName;

    public ImageDownloadBean(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageDownloadBean)) {
            return false;
        }
        ImageDownloadBean other = (ImageDownloadBean) o;
        // Objects.equals lets null fields match: two beans with null URLs and the same file name
        // are equal.
        return Objects.equals(url, other.url) && Objects.equals(fileName, other.fileName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, fileName);
    }

    @Override
    public String toString() {
        return "ImageDownloadBean{url=" + url + ", fileName=" + fileName + "}";
    }
}
