/*
 * Shared machinery for form requests whose JSON replies are cached as files on external storage.
 * fetch sends the subclass's getUrl and buildParams through HttpUtils.postForm and hands the raw
 * reply text to the StringCallback. A non-empty successful reply is then saved to a file named by
 * getCacheKey under PathConfig.shopDataDir. loadCached reads that file back through the subclass's
 * parse, so the last saved reply can be shown without the network. Subclasses read stored values
 * such as the shop id from the preferences opened in the constructor.
 */
package com.gardelin.merchant.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.config.PathConfig;
import com.gardelin.merchant.util.AppContextUtils;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.IoUtils;
import com.gardelin.merchant.util.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 所有请求的基类，网络请求全部继承此类
 *
 * @param <T> 请求解析类返回的数据类型
 */
public abstract class BaseRequest<T> {
    private final String tag = BaseRequest.class.getSimpleName();
    String cachedJson;
    protected SharedPreferences preferences;

    public BaseRequest() {
        if (preferences == null) {
            // Opens the private "merchant" preferences through the application context, so a
            // request can be built without an Activity.
            preferences = AppContextUtils.getAppContext().getSharedPreferences("merchant", Context.MODE_PRIVATE);
        }
    }

    /**
     * 开始请求网络
     */
    public void fetch(final Context context, final StringCallback callback) {
        requestNetwork(context, getUrl(), callback);
    }

    /**
     * 读取缓存
     *
     * @return 解析后的对象
     */
    public T loadCached() {
        // An absent file, unmounted storage or a read error leaves cachedJson null or empty, and
        // the method then returns null without calling parse.
        cachedJson = readFromFile(getCacheKey());
        if (!StringUtils.isEmpty(cachedJson)) {
            return parse(cachedJson);
        }
        return null;
    }

    /**
     * 解析请求下来的数据
     *
     * @param json 从网络或者缓存中获取的Json数据
     * @return 解析后的对象
     */
    public abstract T parse(String json);

    public abstract String getUrl();

    /**
     * 根据请求接参数列表构建请求参数
     *
     * @return 返回接参数对象
     */
    public abstract RequestParams buildParams();

    public abstract String getCacheKey();

    /**
     * 请求网络数据
     *
     * @param url      请求网络地址
     * @param callback 网络请求结果回调
     */
    private void requestNetwork(final Context context, String url, final StringCallback callback) {
        HttpUtils.postForm(url, buildParams(), new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The error is reported first, then the callback still runs with the error body.
                // That body may be null or a non-JSON payload, and nothing is cached.
                CommonUtils.handleHttpErrorOnly(tag, context, statusCode, responseString, throwable);
                callback.onResult(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A null or empty success body neither reaches the callback nor overwrites the
                // cache, so the caller gets no result at all. Otherwise the callback sees the
                // reply before it is written to disk.
                if (!StringUtils.isEmpty(responseString)) {
                    callback.onResult(responseString);
                    writeToFile(getCacheKey(), responseString);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                double base = (bytesWritten * 1.0) / (totalSize * 1.0);
                int percentage = (int) (base * 100);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * 缓存文件写入
     *
     * @param key  未使用，文件名取自 getCacheKey()
     * @param data 写入内容
     */
    public void writeToFile(String key, String data) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File file = new File(PathConfig.shopDataDir, getCacheKey());
        File outDir = file.getParentFile();
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        FileWriter writer = null;
        try {
            // FileWriter replaces earlier content, so each file holds only the latest reply. Write
            // errors are printed and swallowed.
            writer = new FileWriter(file);
            writer.write(data);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(writer);
        }
    }

    /**
     * 读取本地缓存数据
     *
     * @param key 缓存key，作为文件名
     */
    public String readFromFile(String key) {
        String json = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File file = new File(PathConfig.shopDataDir, key);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            StringBuffer sb = new StringBuffer();
            String lineString = null;
            // readLine drops line terminators and none are added back, so a multi-line file
            // returns as one line, which JSON tolerates. An exception mid-read leaves json null.
            while ((lineString = reader.readLine()) != null) {
                sb.append(lineString);
            }
            json = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(reader);
        }

        return json;
    }
}
