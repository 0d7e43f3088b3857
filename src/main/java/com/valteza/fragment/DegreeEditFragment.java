/*
 * First step of the degree application form. The user picks one of five English levels, answers
 * yes or no on crime and cheating, sets a certificate date and types a score. The next-step button
 * packs these into a DegreeAppEditBean and opens DegreeEditFragment2 in ContainerActivity with the
 * bean stored under DEGREE_EDIT_BEAN. selectButton makes each button group single-choice. The date
 * lives in both calendar and date: it starts at the creation time in onCreate and is changed
 * through a bottom popup DatePicker that cannot go past that time and dims the window while open.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.user.DegreeAppEditBean;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.tools.Toasts;
import com.valteza.xmuedu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DegreeEditFragment extends ProgressFragment implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Bundle key for the bean; the screen that reads it must use the same key.
	 */
	public static final String DEGREE_EDIT_BEAN = "DegreeAppEditBean";
	private View contentView;// 填充布局
	private SimpleDateFormat format;//时间格式
	private Calendar calendar;
	private TextView et_date;
	/**
	 * Captured once in onCreate; it sets the starting date and the picker's latest allowed date.
	 */
	private long currentTimeMillis;
	/**
	 * The yyyy-MM-dd string sent as getCertificateDate; both picker listeners update it.
	 */
	private String date;
	/**
	 * Group lists used by selectButton; onCreateView refills them each time the view is built.
	 */
	private List<Button> englishs;
	private List<Button> crimeButtons;
	private List<Button> cheatButtons;
	/**
	 * Window attributes shared by showSelectDate, which sets alpha to 0.5, and the popup's
	 * dismiss, which restores it to 1.0.
	 */
	private WindowManager.LayoutParams lp;
	
	private Button english1,english2,english3,english4,english5;
	private Button crime1,crime2;
	private Button cheat1,cheat2;
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		format = new SimpleDateFormat("yyyy-MM-dd");
		currentTimeMillis = System.currentTimeMillis();
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis);
		date = format.format(new Date(currentTimeMillis));
		englishs = new ArrayList<>();
		crimeButtons = new ArrayList<>();
		cheatButtons = new ArrayList<>();
		
		// The activity is attached by onCreate, so getActivity is available here.
		lp = getActivity().getWindow().getAttributes();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.fragment_degreeapp_edit, container, false);// 加载布局
		// Clearing keeps a rebuilt view from leaving old, detached buttons in the groups.
		if(englishs!=null&&crimeButtons!=null&&cheatButtons!=null)
		{
			englishs.clear();
			crimeButtons.clear();
			cheatButtons.clear();
		}
		
		et_date = contentView.findViewById(R.id.et_englist_time);
	
		contentView.findViewById(R.id.btn_next_step).setOnClickListener(this);		
		english1 = contentView.findViewById(R.id.btn_english_pets3);
		english1.setOnClickListener(this);
		englishs.add(english1);
		english2 = contentView.findViewById(R.id.btn_english_pets4);
		english2.setOnClickListener(this);
		englishs.add(english2);
		english3 = contentView.findViewById(R.id.btn_english_pets5);
		english3.setOnClickListener(this);
		englishs.add(english3);
		english4 = contentView.findViewById(R.id.btn_english_cet4);
		english4.setOnClickListener(this);
		englishs.add(english4);
		english5 = contentView.findViewById(R.id.btn_english_cet6);
		english5.setOnClickListener(this);
		englishs.add(english5);		
		crime1 = contentView.findViewById(R.id.btn_crime_no);
		crime1.setOnClickListener(this);
		crimeButtons.add(crime1);
		crime2 = contentView.findViewById(R.id.btn_crime_yes);
		crime2.setOnClickListener(this);
		crimeButtons.add(crime2);
		cheat1 = contentView.findViewById(R.id.btn_cheat_no);
		cheat1.setOnClickListener(this);
		cheatButtons.add(cheat1);
		cheat2 = contentView.findViewById(R.id.btn_cheat_yes);
		cheat2.setOnClickListener(this);
		cheatButtons.add(cheat2);
		
		et_date.setText(format.format(new Date(currentTimeMillis)));
		et_date.setOnClickListener(this);

		// Defaults are the first English level, crime no and cheat no, so each group starts with
		// one button selected.
		selectButton(english1,englishs);
		selectButton(crime1,crimeButtons);
		selectButton(cheat1,cheatButtons);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Content goes into the ProgressFragment container only once the activity exists.
		setContentView(contentView);
		/*
		 * 在主线程里,执行 fragment的任何显示和界面更新等，都要写在 onActivityCreated之后。
		 * 会先执行onCreateView等回调方法，最后执行onActivityCreated回调方法！
		 */
		setContentShown(true);
		setContentEmpty(false);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.btn_next_step:
				DegreeAppEditBean degreeAppEditBean = new DegreeAppEditBean();
				degreeAppEditBean.englishLevel = getEnglishLevel();				
				degreeAppEditBean.getCertificateDate = date;				
				String etResult =((EditText)contentView.findViewById(R.id.et_englist_result)).getText().toString();
				degreeAppEditBean.isCrime = getIsCrime();
				degreeAppEditBean.isCheat = getIsCheat();
				// An empty level, date or score stops here with a toast, and no screen is opened.
				if(degreeAppEditBean.englishLevel==null||"".equals(degreeAppEditBean.englishLevel)||
						degreeAppEditBean.getCertificateDate==null||"".equals(degreeAppEditBean.getCertificateDate)||
						etResult==null||"".equals(etResult))
				{
					Toasts.showShort(getActivity(), "需要填写的内容不能为空");
					return;
				}
				// Text that is not a whole number within int range, such as 85.5, makes
				// Integer.parseInt throw NumberFormatException.
				degreeAppEditBean.result = Integer.parseInt(etResult);
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				intent.putExtra("className", DegreeEditFragment2.class.getName());
				intent.putExtra("title", getActivity().getString(R.string.degree_application));
				intent.putExtra("showHomeBtn", true);
				Bundle bundle =new Bundle();
				// putSerializable accepts only Serializable values, so DegreeAppEditBean must
				// implement Serializable.
				bundle.putSerializable(DEGREE_EDIT_BEAN, degreeAppEditBean);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.et_englist_time:
				showSelectDate();
				break;
			case R.id.btn_english_pets3:
				selectButton(english1,englishs);
				break;
			case R.id.btn_english_pets4:
				selectButton(english2,englishs);
				break;
			case R.id.btn_english_pets5:
				selectButton(english3,englishs);
				break;	
			case R.id.btn_english_cet4:
				selectButton(english4,englishs);
				break;
			case R.id.btn_english_cet6:
				selectButton(english5,englishs);
				break;
			case R.id.btn_crime_no:
				selectButton(crime1,crimeButtons);
				break;
			case R.id.btn_crime_yes:
				selectButton(crime2,crimeButtons);
				break;
			case R.id.btn_cheat_no:
				selectButton(cheat1,cheatButtons);
				break;
			case R.id.btn_cheat_yes:
				selectButton(cheat2,cheatButtons);
				break;
			default:
				break;
		}
	}
	/**
	 * Dialog version of date picking that writes into the same calendar, date and et_date as
	 * showSelectDate.
	 */
	void showDatePickerDialog()
	{
		new DatePickerDialog(getActivity(), 
				new DatePickerDialog.OnDateSetListener()
				{//绑定监听器
					@SuppressLint("NewApi")
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
					{
						// Calendar months and DatePicker's monthOfYear are both zero-based, so 0
						// means January and the value passes through unchanged.
						calendar.set(year, monthOfYear, dayOfMonth);
						date = format.format(calendar.getTime());
						et_date.setText(date);
					}
				},
			calendar.get(Calendar.YEAR), // 传入年份
			calendar.get(Calendar.MONTH), // 传入月份
			calendar.get(Calendar.DAY_OF_MONTH) // 传入天数
		).show();
	}
	@SuppressLint("NewApi")
	private void showSelectDate()
	{
		// This local contentView is the popup's layout and hides the form view held in the field
		// of the same name.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.date_picker,null);
		PopupWindow mPopWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true)
		{
			// Overriding dismiss restores full window opacity on every way the popup closes.
			@Override
			public void dismiss()
			{
				lp.alpha = 1.0f;
				getActivity().getWindow().setAttributes(lp);
				super.dismiss();
			}
		};
		mPopWindow.setContentView(contentView);
		mPopWindow.setFocusable(true);
		mPopWindow.setTouchable(true);		
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setAnimationStyle(R.style.AnimBottom);
		mPopWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(
				R.drawable.dialog_round_bg));
		// onTouch returns false, so the interceptor lets every touch through to normal handling.
		mPopWindow.setTouchInterceptor(this);
		
		DatePicker dpPicker = contentView.findViewById(R.id.dpPicker);
		// No date later than the fragment's creation time can be chosen.
		dpPicker.setMaxDate(currentTimeMillis);
		// Seeding from calendar makes the picker open on the last chosen date; each change is
		// written to date and et_date at once, with no confirm step.
		dpPicker.init(
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH), 
				new DatePicker.OnDateChangedListener()
				{					
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth)
					{
						calendar.set(year, monthOfYear, dayOfMonth);
						date = format.format(calendar.getTime());
						et_date.setText(date);
					}
				});
		
		// Dims the activity window behind the popup until dismiss resets alpha.
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);
		mPopWindow.showAtLocation(getView(),Gravity.BOTTOM, 0, 0);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}
	
	/**
	 * The first selected button in order wins; an empty string means none is selected, which the
	 * next-step check treats as missing.
	 */
	private String getEnglishLevel()
	{
		if(english1.isSelected())
			return "PETS_3";
		else if(english2.isSelected())
			return "PETS_4";
		else if(english3.isSelected())
			return "PETS_5";
		else if(english4.isSelected())
			return "CET_4";
		else if(english5.isSelected())
			return "CET_6";
		return "";
	}
	/**
	 * crime1 means no and crime2 means yes; if neither is selected, the answer is false.
	 */
	private boolean getIsCrime()
	{
		if(crime1.isSelected())
			return false;
		else if(crime2.isSelected())
			return true;
		return false;
	}
	private boolean getIsCheat()
	{
		if(cheat1.isSelected())
			return false;
		else if(cheat2.isSelected())
			return true;
		return false;
	}
	/**
	 * Clears every button in the group and then selects click. For example, tapping crime2
	 * deselects crime1.
	 */
	private void selectButton(View click,List<Button> buttons)
	{
		if(buttons==null)
			return;
		for(int i=0;i<buttons.size();i++)
		{
			buttons.get(i).setSelected(false);
		}
		click.setSelected(true);
	}
}
