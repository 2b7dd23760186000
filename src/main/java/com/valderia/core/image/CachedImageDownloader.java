/*
 * Downloads images over HTTP into an external cache folder and reports each result by its position
 * in the requested list. download stores the callback, then startDownloads splits the list: beans
 * whose cache file already has content go into cachedBeans at once, and each of the rest gets its
 * own task on the shared pool. Each task fetches the URL, buffers the body in memory and hands it
 * to saveToCache, which writes the file and adds the bean to cachedBeans. buildCacheFileName
 * derives one hashed file name per bean, and getImageCache and checkImageCacheValidity use it to
 * find or keep that file.
 */
package com.valderia.core.image;

import android.content.Context;

import com.valderia.core.SDKClientErrorCode;
import com.valderia.core.SdkErrorMap;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.valderia.core.utils.text.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * An instance holds the callback of the latest download call and the beans found in or written to
 * the cache since that call started.
 */
public class CachedImageDownloader implements ImageDownloader {

    private static final String TAG = "ImageLoader";

    /**
     * A cached pool creates threads as needed and reuses idle ones, so all uncached images of one
     * call download at the same time; being static, it is shared by every instance.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * This is used with matches(), so the whole URL must end in one of these extensions; the
     * pattern itself does not require a dot before them.
     */
    private static final Pattern IMAGE_PATTERN = Pattern.compile(".*?(gif|jpeg|png|jpg|bmp)");
    private final String cacheDir;
    /**
     * Filled on the calling thread for cache hits and from pool threads in saveToCache for
     * finished downloads, so it is a concurrent set.
     */
    private final Set<ImageDownloadBean> cachedBeans;
    /**
     * The callback of the latest download call; each task keeps the one of the call that started
     * it.
     */
    private Callback callback;

    public CachedImageDownloader(Context context) {
        // mkdirs also creates missing parent folders, and its result is only logged.
        cacheDir = context.getExternalCacheDir() + File.separator + "image_loader";
        File file = new File(cacheDir);
        if (!file.exists()) {
            LogUtil.i(TAG, "make image cache dir:" + file.mkdirs());
        }
        cachedBeans = Collections.newSetFromMap(new ConcurrentHashMap<ImageDownloadBean, Boolean>());
    }

    private void startDownloads(List<ImageDownloadBean> downloadBeans) {
        // The set is reset on every call, so getImageCacheSet reflects only the latest list.
        cachedBeans.clear();
        final Callback callback = this.callback;
        final int count = downloadBeans.size();
        for (int i = 0; i < count; i++) {
            final ImageDownloadBean downloadBean = downloadBeans.get(i);
            // The index is the position in the caller's list and is what the callbacks receive;
            // cache hits get no callback at all.
            final int index = i;
            String cacheFilePath = getImageCache(downloadBean);
            // getImageCache returns null for a missing or empty file, so both count as not cached
            // and are fetched again.
            if (StringUtil.isBlank(cacheFilePath)) {
                EXECUTOR.execute(() -> downloadInBackground(index, downloadBean, callback));
            } else {
                cachedBeans.add(downloadBean);
            }
        }
    }

    private void downloadInBackground(int index, ImageDownloadBean downloadBean, Callback callback) {
        downloadImage(index, downloadBean, callback);
    }

    @Override
    public void checkImageCacheValidity(List<ImageDownloadBean> imageDownloadBeans) {
        Set<String> retainFiles = new HashSet<>(imageDownloadBeans.size());
        for (ImageDownloadBean bean : imageDownloadBeans) {
            String fileName = buildCacheFileName(bean);
            File file = new File(cacheDir, fileName);
            if (file.exists()) {
                retainFiles.add(fileName);
            }
        }
        LogUtil.i(TAG, "retain cache files:" + retainFiles);
        File cacheDirFile = new File(cacheDir);
        if (cacheDirFile.exists()) {
            File[] files = cacheDirFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Any file in the folder whose name is not in retainFiles is deleted, so an
                    // empty list clears the whole cache.
                    if (file.exists()&&!retainFiles.contains(file.getName())) {
                        boolean deleted = file.delete();
                        LogUtil.i(TAG, "removeImageCache---name:" + file.getName() + "---res:" + deleted);
                    }
                }
            }
        }
    }

    @Override
    public void download(ImageDownloadBean downloadBean, Callback callback) {
        // The bean is wrapped in a one-element list, so its callbacks carry index 0.
        download(new ArrayList<ImageDownloadBean>() {{
            add(downloadBean);
        }}, callback);
    }

    @Override
    public String getImageCache(ImageDownloadBean bean) {
        File file = new File(cacheDir, buildCacheFileName(bean));
        // File.length() is 0 for a file that does not exist, so this one check rejects both
        // missing and empty files.
        if (file.length() > 0) {
            return file.getAbsolutePath();
        }
        return null;
    }

    @Override
    public Set<ImageDownloadBean> getImageCacheSet() {
        return cachedBeans;
    }

    @Override
    public void download(List<ImageDownloadBean> downloadBeans, Callback callback) {
        this.callback = callback;
        startDownloads(downloadBeans);
    }

    private void downloadImage(int index, ImageDownloadBean downloadBean, Callback callback) {

        LogUtil.i(TAG, "start download image---index:" + index + "---downloadBean:" + downloadBean);
        InputStream is = null;
        InputStream bais = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(downloadBean.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Only the connect timeout is set here; no read timeout is set.
            conn.setConnectTimeout(10 * 1000);
            int code = conn.getResponseCode();
            // Any status other than 200 is reported as a failure carrying the code and message,
            // and nothing is cached.
            if (code != HttpURLConnection.HTTP_OK) {
                if (callback != null) {
                    callback.fail(index, SdkErrorMap.newBuilder("SDKErrorDomainSDKClient").setCode(SDKClientErrorCode.BranelinSDKErrorCodeDownloadImageError).setMessage("code:" + code + "---msg:" + conn.getResponseMessage()).build());
                }
                return;
            }

            //获取图片流
            is = conn.getInputStream();
            // The whole body is held in memory before any byte is written to disk.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            //用数组装载数据
            // A read that fails, such as a dropped connection, is a failed download.
            while ((len = is.read(buffer)) > -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            bais = new ByteArrayInputStream(baos.toByteArray());
            // saveToCache returns the absolute file path, or null on any error, and null becomes a
            // fail callback.
            String cachePath = saveToCache(downloadBean, bais);
            if (callback != null) {
                if (!StringUtil.isBlank(cachePath)) {
                    callback.success(index, cachePath);
                } else {
                    callback.fail(index, SdkErrorMap.newBuilder("SDKErrorDomainSDKClient").setCode(SDKClientErrorCode.BranelinSDKErrorCodeDownloadImageError).setMessage("cache image fail").build());
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.fail(index, SdkErrorMap.newBuilder("SDKErrorDomainSDKClient").setCode(SDKClientErrorCode.BranelinSDKErrorCodeDownloadImageError).setMessage("download exception:" + e).build());
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Disconnecting also closes an error body left unread.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String buildCacheFileName(ImageDownloadBean bean) {
        StringBuilder sb = new StringBuilder();
        if (IMAGE_PATTERN.matcher(bean.getUrl()).matches()) {
            int slashIndex = bean.getUrl().lastIndexOf('/');
            int nameEnd = bean.getUrl().lastIndexOf('.');
            // A last path segment with no dot is taken whole.
            if (nameEnd < slashIndex) {
                nameEnd = bean.getUrl().length();
            }
            sb.append(bean.getUrl().substring(slashIndex + 1, nameEnd));
        }
        sb.append(bean.getFileName());
        String distName = MD5Util.getMD5String(sb.toString());
        LogUtil.i(TAG, "getFileNameFromUrl：" + sb + "---distName:" + distName);
        return distName;
    }

    /**
     * This is public, so callers can store a stream of their own; the bean joins cachedBeans only
     * after the whole stream has been written.
     */
    public String saveToCache(ImageDownloadBean downloadBean, InputStream bis) {
        FileOutputStream fos = null;
        try {
            String fileName = buildCacheFileName(downloadBean);
            File file = new File(cacheDir, fileName);
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            LogUtil.i(TAG, "cacheImage success：" + downloadBean);
            cachedBeans.add(downloadBean);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e(TAG, "cacheImage fail: " + downloadBean + "---" + e);
            // A partly written file would pass as cached, so it goes.
            new File(cacheDir, buildCacheFileName(downloadBean)).delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
