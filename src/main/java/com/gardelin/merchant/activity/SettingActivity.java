/*
 * Lets the merchant open or close the shop, flip a message-receive switch, open menu entries and
 * log out. onCreate builds the views, the menu list and its adapter in initViews, adds the entries
 * in loadMenu, and then fetches shop data with ShopRequest. The fetch callback parses the data,
 * and onShopLoaded sets the shared shopOpenState and the open or closed icon. Tapping the shop row
 * flips that state and its icons at once and, when the network is up, sends the new state through
 * setShopOpen. Its handler shows progress until the request ends.
 */
package com.gardelin.merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.callback.StringCallback;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.util.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.request.ShopRequest;
import com.gardelin.merchant.util.NetworkUtils;
import com.gardelin.merchant.util.ViewUtils;
import com.gardelin.merchant.service.MyService;
import com.gardelin.merchant.widget.ItemView;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener
{

    private ItemView itemShopState;
    private ImageView ivShopOpen, ivShopClose;
    private ListView lvMenu;
    private List<MenuItem> menuItems;
    private MenuAdapter menuAdapter;

    /**
     * One menu entry. targetClass holds a fully qualified activity class name, which the item
     * click starts by name.
     */
    private class MenuItem
    {
        String title;
        int code;
        int iconRes;
        String targetClass;

        public MenuItem(String title, int code, int iconRes, String targetClass)
        {
            this.title = title;
            this.code = code;
            this.iconRes = iconRes;
            this.targetClass = targetClass;
        }

    }

    private class MenuAdapter extends BaseAdapter
    {
        private Context context;
        private List<MenuItem> items;
        private LayoutInflater inflater;

        public MenuAdapter(Context context, List<MenuItem> items)
        {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Uses the usual holder reuse: a new row is inflated once and its title and icon are
         * looked up and stored as the tag. Recycled rows read that tag back, so only the icon and
         * text are reset for each position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_menu, null);
                holder.title = (TextView) convertView.findViewById(R.id.txt);
                holder.icon = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            MenuItem item = items.get(position);
            holder.icon.setImageResource(item.iconRes);
            holder.title.setText(item.title);
            return convertView;
        }

        class ViewHolder
        {
            TextView title;
            ImageView icon;
        }

    }

    /**
     * Needs initViews to run first, since menuItems and menuAdapter are created there. It appends
     * a single entry and notifies the adapter so the list redraws.
     */
    public void loadMenu()
    {
        menuItems.add(new MenuItem("关于我们", 0, R.drawable.img_about,
                AboutActivity.class.getName()));
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        initViews();
        loadMenu();
        // This must follow initViews, which assigns shopCallback.
        shopParser.fetch(this, shopCallback);
    }

    /**
     * Shared by every setShopOpen call. Progress shows when a request starts and hides on either
     * outcome; the response body is never read.
     */
    private ResponseHandlerInterface httpHandler = new TextHttpResponseHandler()
    {
        @Override
        public void onStart()
        {
            showProgress();
            super.onStart();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable)
        {
            hideProgress();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString)
        {
            hideProgress();
        }
    };
    ImageView ivBack;
    TextView tvTitle;
    public ItemView itemMessageReceive;
    public ImageView ivMessageOpen;
    public ImageView ivMessageClose;
    private StringCallback shopCallback;
    private ShopDto shopDto;
    ShopRequest shopParser = new ShopRequest();

    public void initViews()
    {
        View decorView = getWindow().getDecorView();
        itemShopState = (ItemView) findViewById(R.id.item_shop_state);
        ivBack = ViewUtils.findView(decorView, R.id.iv_btn_back);
        tvTitle = ViewUtils.findView(decorView, R.id.tv_titleBar_name);
        itemMessageReceive = ViewUtils.findView(decorView,
                R.id.item_message_receive);
        Button btnLogout = ViewUtils.findView(decorView, R.id.btn_logOut);
        ivMessageOpen = (ImageView) (itemMessageReceive.findViewById(R.id.iv_open));
        ivMessageClose = (ImageView) (itemMessageReceive.findViewById(R.id.iv_close));
        ivMessageOpen.setVisibility(View.VISIBLE);
        ivShopOpen = (ImageView) (itemShopState.findViewById(R.id.iv_open));
        ivShopClose = (ImageView) (itemShopState.findViewById(R.id.iv_close));
        ivShopClose.setVisibility(View.VISIBLE);
        ivMessageOpen.setOnClickListener(this);
        ivMessageClose.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        tvTitle.setText("设置");
        itemShopState.setOnClickListener(this);
        itemShopState.setClickable(true);

        shopCallback = new StringCallback()
        {
            @Override
            public void onResult(String response)
            {
                shopDto = shopParser.parseShop(response);
                // A null parse result or missing data leaves the icons as initViews set them:
                // closed icon shown and shopOpenState at 0.
                if (shopDto != null && shopDto.data != null)
                {
                    onShopLoaded();
                }
            }
        };
        lvMenu = (ListView) findViewById(R.id.listView);
        menuItems = new ArrayList<MenuItem>();
        menuAdapter = new MenuAdapter(this, menuItems);
        lvMenu.setAdapter(menuAdapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClassName(SettingActivity.this, menuItem.targetClass);
                startActivity(intent);
            }
        });
    }

    /**
     * Only a config state of exactly 1 shows the open icon; every other value shows the closed
     * icon. The raw value is stored as is, so a value other than 0 or 1 matches neither branch of
     * the shop-row click.
     */
    public void onShopLoaded()
    {
        shopOpenState = shopDto.data.getConfig().getState();
        ivShopOpen.setVisibility(shopOpenState == 1 ? View.VISIBLE : View.GONE);
        ivShopClose.setVisibility(shopOpenState == 1 ? View.GONE : View.VISIBLE);
    }

    private int shopStateFlag = 0;

    /**
     * Follows the shown shop icon, with 1 for open and 0 for closed. It stays 0 until the shop
     * data arrives.
     */
    private int shopOpenState = 0;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.item_shop_state:
            // The icons and shopOpenState flip before any request is made. With no network nothing
            // is sent, so the screen can show a state the server never received.
            if (shopOpenState == 0)
            {
                ivShopClose.setVisibility(View.GONE);
                ivShopOpen.setVisibility(View.VISIBLE);
                shopOpenState = 1;
                if (NetworkUtils.isNetworkConnected(SettingActivity.this))
                {
                    setShopOpen(true);
                }
            }
            else if (shopOpenState == 1)
            {
                ivShopClose.setVisibility(View.VISIBLE);
                ivShopOpen.setVisibility(View.GONE);
                shopOpenState = 0;
                if (NetworkUtils.isNetworkConnected(SettingActivity.this))
                {
                    setShopOpen(false);
                }
            }
            break;

        // Of the views with these ids, only the message-receive icons are registered with this
        // listener. These cases just swap that switch's icons on screen; nothing is sent or
        // stored.
        case R.id.iv_open:
            ivMessageOpen.setVisibility(View.GONE);
            ivMessageClose.setVisibility(View.VISIBLE);
            break;
        case R.id.iv_close:
            ivMessageClose.setVisibility(View.GONE);
            ivMessageOpen.setVisibility(View.VISIBLE);
            break;
        case R.id.btn_logOut:
            // Logout calls uploadPushId with null and an empty string, stops MyService, and then
            // has the application clear its cache and restart.
            uploadPushId(null, "");
            stopService(new Intent(SettingActivity.this, MyService.class));
            myApplication.clearCacheAndRestart();
            break;
        case R.id.iv_btn_back:
            finish();
            break;
        default:
            break;
        }
    }

    String selectedKey = null;

    /**
     * Sends a form PUT to serverUrl + /merchant/config. merchant_id comes from the "shopid"
     * preference, or 0 if absent, and state is 1 for open or 0 for closed.
     */
    public void setShopOpen(boolean open)
    {
        RequestParams params = new RequestParams();
        params.put("merchant_id", preferences.getInt("shopid", 0));
        params.put("state", open ? 1 : 0);
        HttpUtils.putForm(AppConfig.serverUrl + "/merchant/config", params, httpHandler);
    }
}
