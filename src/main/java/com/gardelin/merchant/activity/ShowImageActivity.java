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
            // displayImage loads off the main thread and shows the image when it arrives.
            ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.iv_photo));
            return;
        }
        ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_photo.setImageBitmap(bm);
    }
}
