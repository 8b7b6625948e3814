/*
 * Builds and shows a dialog with a date picker above a 24-hour time picker, starting at
 * initDateTime or at the current time. On confirm it writes the picked moment into the given
 * EditText in yyyy-MM-dd HH:mm form. One format object both parses the initial text and formats
 * the result, so text the dialog wrote can be passed back as initDateTime to reopen it at that
 * moment.
 */
package com.galrono.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.lidroid.xutils.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：选好后把"yyyy-MM-dd HH:mm"写进传入的输入框。
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	/**
	 * @param initDateTime 初始时间"yyyy-MM-dd HH:mm"，为null时用当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		Calendar calendar = Calendar.getInstance();
		if (initDateTime != null && !initDateTime.equals("")) {
			try {
				// Text that doesn't parse is only logged, and the calendar keeps the current time.
				calendar.setTime(format.parse(initDateTime));
			} catch (ParseException e) {
				LogUtils.d("initDateTime == " + initDateTime);
			}
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(activity);
		timePicker = new TimePicker(activity);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// DatePicker months count from 0 like Calendar.MONTH, so the value passes through
		// unchanged. No change listener is needed because the values are read when the user
		// confirms.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		// Cancel has no listener, so it only dismisses and leaves the field as it was; show() puts
		// the dialog on screen before it is returned.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("选择时间")
				.setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar c = Calendar.getInstance();
						c.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						String dateTime = format.format(c.getTime());
						LogUtils.d("dateTime == " + dateTime);
						inputDate.setText(dateTime);
					}
				})
				.setNegativeButton("取消", null)
				.show();
		return dialog;
	}
}
