/*
 * Shows the shop's current logo and replaces it with an image picked from the gallery. The picked
 * image is decoded, written to a file in external storage and uploaded. The address returned by
 * the upload is then saved as the shop's logo with a second request. Progress is shown from the
 * start of the upload until either request ends. On success, the new image is displayed and
 * RESULT_OK is set.
 */
package com.gardelin.merchant.activity.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.dto.UploadDto;
import com.gardelin.merchant.util.BitmapUtils;
import com.gardelin.merchant.util.CommonUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import cz.msebera.android.httpclient.Header;

/**
 * Shop images. Shows the shop's picture (the logo of the record under "shopDetailBean"); "添加"
 * picks an image from the gallery, uploads it and saves its address as the shop's logo.
 */
public class ShopImgActivity extends BaseActivity implements android.view.View.OnClickListener {

    private ImageView backButton, shopImage;
    private TextView titleText, addText;
    /**
     * Read once in onCreate. It supplies the logo shown at start and the manager_id that saveLogo
     * sends.
     */
    private ShopDto shopData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_shop_img);
        // The views are bound before showImage runs, so shopImage exists when Picasso loads into
        // it.
        initViews();
        shopData = (ShopDto) getIntent().getSerializableExtra("shopDetailBean");
        showImage(shopData.data.getLogo());
    }

    public void initViews() {
        View rootView = this.getWindow().getDecorView();
        titleText = ViewUtils.findView(rootView, R.id.tv_titleBar_name);
        addText = ViewUtils.findView(rootView, R.id.tv_save);
        backButton = ViewUtils.findView(rootView, R.id.iv_btn_back);
        shopImage = ViewUtils.findView(rootView, R.id.iv_shop_img);
        titleText.setText("店铺图片");
        addText.setText("添加");
        addText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        addText.setOnClickListener(this);
    }

    private void showImage(String url) {
        // An empty or null URL leaves the image view as the layout defines it. Otherwise the
        // placeholder shows until the load finishes.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(url).placeholder(R.drawable.shape_round_corner).into(shopImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_back:
                this.finish();
                break;
            case R.id.tv_save:
                // With no connection, the tap does nothing and shows no message.
                if (NetworkUtils.isNetworkConnected(this)) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Request code 1 is the one onActivityResult accepts.
                    startActivityForResult(intent, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, a cancelled pick, or a result without a URI ends here quietly.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            // The decoded bitmap is re-saved under a name made from the current time in
            // milliseconds, so each pick gets a new file. A null path means the save failed.
            String imagePath = BitmapUtils.saveBitmap(bmp, Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
            if (imagePath == null) {
                showToast("文件不存在");
                return;
            }
            uploadImage(new File(imagePath));
        } catch (Exception e) {
            showToast("文件不存在");
        }
    }

    /**
     * RequestParams.put with a File declares FileNotFoundException, which is why this method
     * throws it. The caller's catch turns it into a toast.
     */
    private void uploadImage(File file) throws FileNotFoundException {
        // The progress dialog stays up through the upload and saveLogo. Every branch that ends the
        // chain hides it.
        showProgress("正在上传");
        RequestParams params = new RequestParams();
        params.put("file", file);
        new AsyncHttpClient().post(AppConfig.serverUrl + "/merchant/hf/m/upload/uploadfile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                UploadDto uploadDto = JsonUtils.fromJson(new String(responseBody), UploadDto.class);
                // A successful HTTP status is not enough. The body must parse as UploadDto with
                // status 200, otherwise the upload is treated as failed.
                if (uploadDto == null || uploadDto.status != 200) {
                    hideProgress();
                    showErrorToast();
                    return;
                }
                // The full address is the server URL, then "/merchant/static", then the returned
                // path. For example, a path "/a/b.png" gives serverUrl +
                // "/merchant/static/a/b.png".
                saveLogo(AppConfig.serverUrl + "/merchant/static" + uploadDto.data.getPath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgress();
                showErrorToast();
            }
        });
    }

    /**
     * Puts a form of manager_id and the new logo address to the merchant resource. It runs only
     * after a successful upload.
     */
    private void saveLogo(final String url) {
        RequestParams params = new RequestParams();
        params.put("manager_id", shopData.data.getManager_id());
        params.put("logo", url);
        HttpUtils.putForm(AppConfig.serverUrl + "/merchant/merchant", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                hideProgress();
                showToast("上传成功");
                showImage(url);
                // The activity stays open, so the caller receives RESULT_OK when the user later
                // leaves with the back button.
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                hideProgress();
                CommonUtils.handleHttpError(tag, ShopImgActivity.this, statusCode, response, error);
            }
        });
    }
}
