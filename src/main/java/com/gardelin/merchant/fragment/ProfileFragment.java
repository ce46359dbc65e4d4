/*
 * Shows the merchant's name and avatar from the inherited preferences and opens the statistics and
 * new-message screens. Changing the avatar runs as a chain: a gallery pick, then the system crop,
 * then a circular bitmap saved to external storage, then a multipart upload. After that, a form
 * put sends the uploaded path, and finally the preference is updated and the avatar reloaded. Each
 * step starts only after the previous one succeeds. The static imageUri carries the chosen image
 * from cropImage into handleCropResult.
 */
package com.gardelin.merchant.fragment;

import com.gardelin.merchant.config.AppConfig;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.NewMessageActivity;
import com.gardelin.merchant.activity.statistics.StastisticsActivity;
import com.gardelin.merchant.fragment.base.BaseFragment;
import com.gardelin.merchant.dto.BaseDto;
import com.gardelin.merchant.dto.UploadDto;
import com.gardelin.merchant.util.BitmapUtils;
import com.gardelin.merchant.util.HttpUtils;
import com.gardelin.merchant.util.JsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    ImageView avatarView;
    TextView userNameView;

    RelativeLayout userLayout;
    RelativeLayout statisticsLayout;
    RelativeLayout newMessageLayout;

    private View rootView;
    /**
     * Static, so it is shared by every instance of this fragment and survives a new instance being
     * created.
     */
    protected static Uri imageUri = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, null, false);

        initViews();

        return rootView;
    }

    public void initViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.iv_touxiang);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);

        statisticsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_statistics);
        newMessageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_newMessage);

        userLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user);

        statisticsLayout.setOnClickListener(this);
        newMessageLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The user row starts the avatar change with a gallery pick (request 0).
        switch (v.getId()) {
            case R.id.rl_user:
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 0);
                break;

            case R.id.rl_statistics:
                startActivity(new Intent(getActivity(), StastisticsActivity.class));
                break;

            case R.id.rl_newMessage:
                startActivity(new Intent(getActivity(), NewMessageActivity.class));
                break;
        }
    }

    @Override
    public void refreshData() {
        // Falls back to an empty name when no login name is stored.
        userNameView.setText(preferences.getString("login_name", ""));

        // Without a stored image URL the avatar keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(preferences.getString("img", ""))) {
            // The image is scaled to 50x50 with center crop, and the placeholder shows while it
            // loads.
            Picasso.with(getActivity()).load(preferences.getString("img","http://www.baidu.com"))
                    .resize(50, 50)
                    .centerCrop()
                    .placeholder(R.drawable.shape_round_corner)
                    .into(avatarView);
        }


    }

    /**
     * Activity结果获取包括打开相机和相册，裁剪结果
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled pick or crop, is ignored, which ends the avatar
        // chain.
        if(resultCode ==  Activity.RESULT_OK){
            switch (requestCode){
                case 0:
                    // Request 0 is the gallery pick; its intent carries the chosen content Uri.
                    cropImage(data.getData());
                    break;
                case 1:
                    // Request 1 crops the Uri already held in the static imageUri.
                    cropImage(imageUri);
                    break;
                // Request 2 is the crop result started by cropImage; it is the only case that
                // checks data for null.
                case 2:
                    if (data != null) {
                        try {
                            handleCropResult(data);
                        } catch (Exception e) {
                            // Any failure while decoding, saving or starting the upload is only
                            // printed, so the user sees no message.
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 裁剪图片方法实现
     */
    protected void cropImage(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        // Stored so handleCropResult can pass the source Uri to BitmapUtils.toCircle.
        imageUri = uri;
        // The extras ask for a 1:1 crop scaled to 150x150. return-data makes the cropped bitmap
        // come back inside the result intent rather than as a file, and the result arrives as
        // request 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");//此处可以选择裁剪类型
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);// 输出图片大小
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    protected void handleCropResult(Intent picdata) throws FileNotFoundException{
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The cropped bitmap is read from the "data" extra that return-data asked for.
            Bitmap bmp = extras.getParcelable("data");
            Bitmap circle = BitmapUtils.toCircle(bmp, imageUri);
            saveAvatar(circle);
        }
    }

    private void saveAvatar(Bitmap bmp) throws FileNotFoundException {
        // The file goes in the external storage root, named after the current time in
        // milliseconds, so each save gets a new name; a null path stops the chain.
        String imagePath = BitmapUtils.saveBitmap(bmp, Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
        Log.e("imagePath", ""+imagePath);
        if (imagePath != null) {
            uploadAvatar(imagePath);
        }
    }

    private void uploadAvatar(String filePath) throws FileNotFoundException {
        File file = new File(filePath);
        // A missing or empty file shows a toast instead of starting any request.
        if(file.exists() && file.length()>0){
            showProgress("正在上传");
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // Putting a File into RequestParams makes the post a multipart upload with the part
            // named "file".
            params.put("file", file);
            client.post(AppConfig.serverUrl + "/merchant/hf/m/upload/uploadfile", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("uploadfile", new String(responseBody));
                    hideProgress();
                    final UploadDto uploadDto = JsonUtils.fromJson(new String(responseBody), UploadDto.class);
                    // Only a parsed reply with status 200 continues; otherwise no second request
                    // is sent.
                    if(uploadDto == null || uploadDto.status!= 200){
                        showError();
                        return ;
                    }
                    // The progress indicator is shown again because it was hidden just above,
                    // before the second request.
                    showProgress();
                    RequestParams params = new RequestParams();
                    // The second request sends the server-side path returned by the upload as
                    // "img".
                    params.put("img", uploadDto.data.getPath());
                    HttpUtils.putForm(AppConfig.serverUrl + "/merchant/"+"/hf/m/carrier/updateimg", params, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            Log.e("upload", response);
                            hideProgress();
                            BaseDto baseDto = JsonUtils.fromJson(response, BaseDto.class);
                            if(baseDto==null || baseDto.status != 200){
                                showToast(getString(R.string.error));
                                return ;
                            }
                            // 在更新网络数据成功后，再更新缓存图片
                            preferences.edit().putString("img", AppConfig.serverUrl + "/merchant/static" + uploadDto.data.getPath()).commit();
                            // The avatar is reloaded from the session's image URL with the same
                            // 50x50 sizing as refreshData.
                            Picasso.with(getActivity()).load(userSession.getImageUrl())
                                    .resize(50, 50)
                                    .centerCrop()
                                    .placeholder(R.drawable.shape_round_corner)
                                    .into(avatarView);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String response, Throwable error) {
                            Log.e("upload", "" + response);
                            hideProgress();
                            showToast("修改头像失败");
                        }

                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed upload only hides the progress indicator and shows no message.
                    hideProgress();
                }
            });
        }else {
            showToast("文件不存在");
        }
    }
}
