/*
 * Lets a merchant pick the weekdays the shop is open and returns them as a comma-separated string.
 * loadWeek reads the stored setting from the passed shop data and ticks each day named in it. From
 * then on, weekBuffer is the working text that every day tap edits in place, and weekString
 * mirrors it after each edit. formatWeek puts that text into Monday-to-Sunday order for the
 * preview and for the saved result, while the buffer keeps the order in which days were added.
 */
package com.gardelin.merchant.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelin.merchant.R;
import com.gardelin.merchant.activity.BaseActivity;
import com.gardelin.merchant.dto.ShopDto;
import com.gardelin.merchant.util.ViewUtils;
import com.gardelin.merchant.widget.ItemView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 商家的营业日期.
 */
public class BusiWeekActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView 	titleView,previewView,saveView;
	private ImageView 	backButton;
	private ShopDto shopDto;
	private ItemView mondayItem,tuesdayItem,wednesdayItem,thursdayItem,fridayItem,saturdayItem,sundayItem;
	/**
	 * Chosen day names separated by commas, in the order they were added. The tap handlers rely on
	 * its contents matching the ticked items.
	 */
	private StringBuffer weekBuffer;
	private String weekString;
	/**
	 * Scratch fields reused by each formatWeek call.
	 */
	String[] weekParts;
	ArrayList weekNumbers = new ArrayList();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_busiweek);
		myApplication.setUserData(null);
		initViews();
		loadWeek();
	}

	public void loadWeek(){
		shopDto = (ShopDto)getIntent().getSerializableExtra("shopDetailBean");
		// With no shop data or no stored week, nothing is ticked and the buffer stays null.
		if(shopDto != null 
				&& shopDto.data.getConfig().getBusi_week() != null){
			weekString = shopDto.data.getConfig().getBusi_week();
			weekBuffer = new StringBuffer(weekString);
			//处理显示日期
			weekString = weekBuffer.toString();
			// A day counts as open when its name appears anywhere in the stored text, so order and
			// separators do not matter here.
			mondayItem.setCheck(weekString.contains("周一"));
			tuesdayItem.setCheck(weekString.contains("周二"));
			wednesdayItem.setCheck(weekString.contains("周三"));
			thursdayItem.setCheck(weekString.contains("周四"));
			fridayItem.setCheck(weekString.contains("周五"));
			saturdayItem.setCheck(weekString.contains("周六"));
			sundayItem.setCheck(weekString.contains("周日"));
			previewView.setText(weekString);
		}
	}
	
	public void initViews() {
		View decorView = getWindow().getDecorView();
		titleView = ViewUtils.findView(decorView,R.id.tv_titleBar_name);
		previewView = ViewUtils.findView(decorView,R.id.tv_ggg);
		saveView = ViewUtils.findView(decorView,R.id.tv_save);
		backButton = ViewUtils.findView(decorView,
				R.id.iv_btn_back);
		mondayItem = ViewUtils.findView(decorView,R.id.item_monday);
		tuesdayItem = ViewUtils.findView(decorView,R.id.item_tuesday);
		wednesdayItem = ViewUtils.findView(decorView,R.id.item_wendsday);
		thursdayItem = ViewUtils.findView(decorView,R.id.item_thursday);
		fridayItem = ViewUtils.findView(decorView,R.id.item_friday);
		saturdayItem = ViewUtils.findView(decorView,R.id.item_saturday);
		sundayItem = ViewUtils.findView(decorView,R.id.item_sunday);
		
		mondayItem.findViewById(R.id.item_cb).setVisibility(View.VISIBLE);
		tuesdayItem.findViewById(R.id.item_cb).setVisibility(View.VISIBLE);
		wednesdayItem.findViewById(R.id.item_cb).setVisibility(View.VISIBLE);
		thursdayItem.findViewById(R.id.item_cb).setVisibility(View.VISIBLE);
		fridayItem.findViewById(R.id.item_cb).setVisibility(View.VISIBLE);
		saturdayItem.findViewById(R.id.item_cb).setVisibility(View.VISIBLE);
		sundayItem.findViewById(R.id.item_cb).setVisibility(View.VISIBLE);

		
		titleView.setText("营业星期");
		saveView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		saveView.setOnClickListener(this);
		mondayItem.setOnClickListener(this);
		tuesdayItem.setOnClickListener(this);
		wednesdayItem.setOnClickListener(this);
		thursdayItem.setOnClickListener(this);
		fridayItem.setOnClickListener(this);
		saturdayItem.setOnClickListener(this);
		sundayItem.setOnClickListener(this);
		

	}

	@Override
	public void onClick(View view) {
		// Created on demand so that taps still work when loadWeek found no stored week.
		if(weekBuffer == null){
			weekBuffer = new StringBuffer();
		}
		switch (view.getId()) {
		case R.id.iv_btn_back:
			finish();
			break;
		case R.id.tv_save:
			// Result code 200 with the "weekString" extra is set only when some day text exists;
			// otherwise the screen closes without result data.
			if(weekString != null 
					&& !TextUtils.isEmpty(weekString)){
				Intent newIntent = new Intent();
				newIntent.putExtra("weekString", formatWeek(weekString));
				setResult(200,newIntent);
			}
			finish();
			break;
		case R.id.item_monday:
			//点击周一的
			int mondayIndex = weekBuffer.toString().indexOf("一");
			if(mondayIndex == -1){//第一次未变过的
				mondayIndex = 1;
			}
			if(mondayItem.isChecked()){
				weekBuffer.delete(mondayIndex -1, mondayIndex + 2);
			}else{
				weekBuffer.insert(mondayIndex -1, "周一,");
			}
			weekString = weekBuffer.toString();
			
			// Flipped only after the buffer edit, because the branch above reads the old tick
			// state.
			mondayItem.setCheck(mondayItem.isChecked() ? false : true);

			previewView.setText(formatWeek(weekString));
			break;
		case R.id.item_tuesday:
			//点击周二的
			int tuesdayIndex = weekBuffer.toString().indexOf("二");
			if(tuesdayIndex == -1){//第一次未变过的
				tuesdayIndex = 1;
			}
			if(tuesdayItem.isChecked()){
				weekBuffer.delete(tuesdayIndex -1, tuesdayIndex + 2);
			}else{
				weekBuffer.insert(tuesdayIndex -1 , "周二,");
			}
			weekString = weekBuffer.toString();
			tuesdayItem.setCheck(tuesdayItem.isChecked() ? false : true);
			previewView.setText(formatWeek(weekString));
			break;
		case R.id.item_wendsday:
			//点击周三的
			int wednesdayIndex = weekBuffer.toString().indexOf("三");
			if(wednesdayIndex == -1){//第一次未变过的
				wednesdayIndex = 1;
			}
			if(wednesdayItem.isChecked()){
				weekBuffer.delete(wednesdayIndex -1, wednesdayIndex + 2);
			}else{
				weekBuffer.insert(wednesdayIndex -1, "周三,");
			}
			weekString = weekBuffer.toString();
			wednesdayItem.setCheck(wednesdayItem.isChecked() ? false : true);
			previewView.setText(formatWeek(weekString));
			break;
		case R.id.item_thursday:
			//点击周四的
			int thursdayIndex = weekBuffer.toString().indexOf("四");
			if(thursdayIndex == -1){//第一次未变过的
				thursdayIndex = 1;
			}
			if(thursdayItem.isChecked()){
				weekBuffer.delete(thursdayIndex -1, thursdayIndex + 2);
			}else{
				weekBuffer.insert(thursdayIndex -1, "周四,");
			}
			weekString = weekBuffer.toString();
			thursdayItem.setCheck(thursdayItem.isChecked() ? false : true);
			previewView.setText(formatWeek(weekString));
			break;
		case R.id.item_friday:
			//点击周五的
			int fridayIndex = weekBuffer.toString().indexOf("五");
			if(fridayIndex == -1){//第一次未变过的
				fridayIndex = 1;
			}
			if(fridayItem.isChecked()){
				weekBuffer.delete(fridayIndex -1, fridayIndex + 2);
			}else{
				weekBuffer.insert(fridayIndex -1, "周五,");
			}
			weekString = weekBuffer.toString();
			fridayItem.setCheck(fridayItem.isChecked() ? false : true);
			previewView.setText(formatWeek(weekString));
			break;
		case R.id.item_saturday:
			//点击周六的
			int saturdayIndex = weekBuffer.toString().indexOf("六");
			if(saturdayIndex == -1){//第一次未变过的
				saturdayIndex = 1;
			}
			if(saturdayItem.isChecked()){
				weekBuffer.delete(saturdayIndex -1, saturdayIndex + 2);
			}else{
				weekBuffer.insert(saturdayIndex -1, "周六,");
			}
			weekString = weekBuffer.toString();
			saturdayItem.setCheck(saturdayItem.isChecked() ? false : true);
			previewView.setText(formatWeek(weekString));
			break;
		case R.id.item_sunday:
			//点击周日的
			int sundayIndex = weekBuffer.toString().indexOf("日");
			if(sundayIndex == -1){//第一次未变过的
				sundayIndex = 1;
			}
			if(sundayItem.isChecked()){
				weekBuffer.delete(sundayIndex -1, sundayIndex + 2);
			}else{
				weekBuffer.insert(sundayIndex -1, "周日,");
			}
			weekString = weekBuffer.toString();
			sundayItem.setCheck(sundayItem.isChecked() ? false : true);
			previewView.setText(formatWeek(weekString));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Splits on commas. With two or more parts, each known name maps to a number, from Monday 1 to
	 * Sunday 7. The numbers are sorted ascending and the text is rebuilt with the last comma
	 * dropped. For example, "周日,周一,周三" gives 7, 1, 3, which sorts to 1, 3, 7 and becomes
	 * "周一,周三,周日". A single part comes back unchanged. String.split drops trailing empty strings,
	 * so "周三," also counts as one part and returns "周三". Unknown parts are skipped.
	 */
	public String formatWeek(String str){
		String result = "";
		weekParts = str.split(",");
		String weekStr = "";
		if(weekParts.length == 1){
			weekStr = weekParts[0];
		}else{
			weekNumbers.clear();
			for(int i = 0;i < weekParts.length; i ++){
				switch (weekParts[i]) {
				case "周日":
					weekNumbers.add(7);
					break;
				case "周一":
					weekNumbers.add(1);
					break;
				case "周二":
					weekNumbers.add(2);
					break;
				case "周三":
					weekNumbers.add(3);
					break;
				case "周四":
					weekNumbers.add(4);
					break;
				case "周五":
					weekNumbers.add(5);
					break;
				case "周六":
					weekNumbers.add(6);
					break;

				default:
					break;
				}
			}
			Object[]dayNumbers=weekNumbers.toArray();
			//升序排列
			Arrays.sort(dayNumbers);
			for(int i = 0 ; i < dayNumbers.length ; i ++){
				switch ((int)dayNumbers[i]) {
				case 7:
					result = result + "周日,";
					break;
				case 1:
					result = result + "周一,";
					break;
				case 2:
					result = result + "周二,";
					break;
				case 3:
					result = result + "周三,";
					break;
				case 4:
					result = result + "周四,";
					break;
				case 5:
					result = result + "周五,";
					break;
				case 6:
					result = result + "周六,";
					break;

				default:
					break;
				}
			}
			weekStr = result.substring(0, result.length() -1);
		}
		
		return weekStr;
	}
	
	
}
