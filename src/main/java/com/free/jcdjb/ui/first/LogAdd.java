/*
 * Collects one log entry (tag, type, date and content) from a form and saves it to LeanCloud as an
 * "alliance" object tied to the current user. onCreate binds the views and hands all three buttons
 * to one ButtonListener. That listener checks the tag before addData saves the entry, opens the
 * date picker whose choice is written back into input_date, or returns to MainActivity. addData
 * shows m_progress while the save runs in the background. On success it goes to the same
 * MainActivity screen the back button opens; on failure it stays on the form.
 */
package com.free.jcdjb.ui.first;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.free.jcdjb.Constant;
import com.free.jcdjb.MainActivity;
import com.free.jcdjb.R;
import com.free.jcdjb.ui.util.CustomDatePickerDialogFragment;
import com.free.jcdjb.ui.util.LoginCheck;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;

public class LogAdd extends FragmentActivity {
    private Button log_add_save_bt, data_picker_bt, back_bt ;
    private TextView input_tag, input_date, input_content;
    private Spinner input_type;
    private ProgressBar m_progress;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 输入法弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.log_add);
        LoginCheck.check(this);

        log_add_save_bt = findViewById(R.id.log_add_save_bt);
        data_picker_bt = findViewById(R.id.data_picker_bt);

        back_bt = findViewById(R.id.back_bt);
        m_progress = findViewById(R.id.m_progress);
        input_tag = findViewById(R.id.input_tag);
        input_type = findViewById(R.id.input_type);
        input_date = findViewById(R.id.input_date);
        input_content = findViewById(R.id.input_content);

        // One listener instance serves all three buttons and also receives the picker's date
        // callback, so onClick chooses its branch by the clicked view's id.
        ButtonListener bl = new ButtonListener();
        log_add_save_bt.setOnClickListener(bl);
        data_picker_bt.setOnClickListener(bl);
        back_bt.setOnClickListener(bl);
    }

    class ButtonListener implements View.OnClickListener, CustomDatePickerDialogFragment.OnSelectedDateListener
    {
        /**
         * Distance in milliseconds on each side of today's midnight that bounds the range handed
         * to the date picker in showDatePickDialog.
         */
        long halfRangeInMilli=1471228928 ;
        public void onClick(View e)
        {
            if (e.getId() == R.id.log_add_save_bt)
            {
                String tag_test = input_tag.getText().toString() ;
                // The tag must be 1 to 16 characters inclusive: an empty tag or a 17-character tag
                // only opens the tip dialog and nothing is saved, while a 16-character tag passes.
                if(tag_test.length()<1 || tag_test.length()>16 )
                {
                    new AlertDialog.Builder(LogAdd.this)
                            .setTitle(getResources().getString(R.string.tip))
                            .setMessage(getResources().getString(R.string.tip_for_tag))
                            .setIcon(R.mipmap.ic_launcher)
                            .create()
                            .show();
                }else{
                    String tag = input_tag.getText().toString() ;
                    // No check is made on type, date or content; date is whatever text input_date
                    // holds, set by onSelectedDate when the picker has been used.
                    String type = input_type.getSelectedItem().toString() ;
                    String date = input_date.getText().toString() ;
                    String content = input_content.getText().toString() ;
                    addData(tag, type, date, content);
                }
            }
            else if (e.getId() == R.id.data_picker_bt)
            {
                showDatePickDialog() ;
            }else if (e.getId() == R.id.back_bt)
            {
                Intent intent = new Intent(LogAdd.this, MainActivity.class);
                intent.putExtra("fragment_flag", "log");
                // CLEAR_TOP brings an existing MainActivity to the front and removes activities
                // above it, this one included; the "log" extra is passed for MainActivity to read.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        private void showDatePickDialog() {

            CustomDatePickerDialogFragment dialogFragment = new CustomDatePickerDialogFragment();
            // The fragment reports the chosen date back through onSelectedDate on this same
            // listener.
            dialogFragment.setOnSelectedDateListener(this);

            Bundle bundle = new Bundle();

            // 当前系统日历设置为控件的当前日
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // 将系统日历小时、分、秒、毫秒设置为0
            calendar.set(Calendar.HOUR_OF_DAY,0) ;
            calendar.set(Calendar.MINUTE,0) ;
            calendar.set(Calendar.SECOND,0 );
            calendar.set(Calendar.MILLISECOND,0 );
            // The current, start and end dates all go into the fragment's arguments as Calendar
            // objects under these three keys.
            bundle.putSerializable("datepicker_current_date", calendar);

            // If halfRangeInMilli were 86,400,000, start and end would fall at yesterday's and
            // tomorrow's midnight.
            long startTimeInMillis = calendar.getTimeInMillis() - halfRangeInMilli;
            long endTimeInMillis = calendar.getTimeInMillis() + halfRangeInMilli;

            // Each bound gets its own Calendar, so the midnight Calendar already stored as the
            // current date keeps its value.
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(startTimeInMillis);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(endTimeInMillis);

            bundle.putSerializable("datepicker_start_date", startCalendar);
            bundle.putSerializable("datepicker_end_date", endCalendar);

            dialogFragment.setArguments(bundle);
            dialogFragment.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
        }
        @Override
        public void onSelectedDate(int year, int month, int day) {
            // The month value gets 1 added before display, so a month of 0 is written as 1; year,
            // month and day are joined with slashes and no zero padding.
            input_date.setText(year+"/"+ (month+1)+"/"+day);
        }

    }

    private void addData(String tag, String type, String date, String content) {

        // The bar stays visible until onNext or onError hides it.
        m_progress.setVisibility(View.VISIBLE);
        AVObject avo = new AVObject("alliance");
        // The user is stored twice, as a username string, which LogIndex filters on, and as an
        // "owner" pointer to the user object.
        avo.put("username", AVUser.getCurrentUser().getUsername());
        // dataType marks the entry as a log entry; LogIndex lists entries by their dataType.
        avo.put("dataType", Constant.TYPE_ALLIANCE_TYPE4);
        avo.put("tag", tag);
        avo.put("type", type);
        avo.put("date", date);
        avo.put("content", content);

        avo.put("owner", AVUser.getCurrentUser());
        // saveInBackground delivers the saved object to onNext on success or a Throwable to
        // onError on failure; the Disposable from onSubscribe is not kept.
        avo.saveInBackground().subscribe(new Observer<AVObject>() {
            public void onSubscribe(Disposable disposable) {}
            public void onNext(AVObject avo) {
                m_progress.setVisibility(View.INVISIBLE);
                Toast.makeText(LogAdd.this, getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                // Success navigates the same way as the back button, so the user lands on
                // MainActivity with the "log" extra.
                Intent intent = new Intent();
                intent.setClass(LogAdd.this, MainActivity.class);
                intent.putExtra("fragment_flag", "log");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            public void onError(Throwable throwable) {
                // 保存失败
                m_progress.setVisibility(View.GONE);
                Toast.makeText(LogAdd.this, getResources().getString(R.string.service_exception), Toast.LENGTH_SHORT).show();
            }
            public void onComplete() {}
        });
    }
}
