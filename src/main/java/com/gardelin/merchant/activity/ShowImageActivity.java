package com.gardelin.merchant.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.gardelin.merchant.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowImageActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image);
        loadImage();
    }

    public void loadImage()
    {
        Bitmap bm;
        String url = getIntent().getStringExtra("images");
        
        if (url.contains("file://"))
        {
            String path = url.replace("file://", "");
            bm = BitmapFactory.decodeFile(path);
        }
        else
        {
            // loadImageSync blocks the calling thread until the image is loaded.
            bm = ImageLoader.getInstance().loadImageSync(url);
        }
        ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_photo.setImageBitmap(bm);
    }
}
