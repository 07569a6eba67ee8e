/*
 * Collects a new "alliance" record from a form and saves it to the server under the current user.
 * The "src" extra, taken from UserAlliance's selected tab, decides both the spinner's choices and
 * data_type, which addData writes as dataType. The save button checks the tag length before
 * calling addData. The date button opens a picker whose callback fills input_date, and that text
 * is read at save time. After a successful save UserAlliance is started again, and the back button
 * returns to an existing UserAlliance.
 */
package com.free.jcdjb.ui.third;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;

import com.free.jcdjb.Constant;
import com.free.jcdjb.R;
import com.free.jcdjb.ui.util.CustomDatePickerDialogFragment;
import com.free.jcdjb.ui.util.LoginCheck;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserStrategyAdd extends FragmentActivity {
    private Button user_strategy_add_save_bt, data_picker_bt, back_bt;
    private TextView input_tag, input_date, input_content;
    private Spinner input_type;
    private ProgressBar m_progress;
    /**
     * Record type sent to the server; onCreate fixes it from src, and the spinner never changes
     * it.
     */
    private String data_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With null, FragmentActivity restores none of the fragments saved before recreation, such
        // as an open date picker, so the form starts without them.
        super.onCreate(null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.user_strategy_add);
        LoginCheck.check(this);

        user_strategy_add_save_bt = findViewById(R.id.user_strategy_add_save_bt);
        data_picker_bt = findViewById(R.id.data_picker_bt);
        back_bt = findViewById(R.id.back_bt);
        m_progress = findViewById(R.id.m_progress);

        input_tag =  findViewById(R.id.input_tag);
        input_type = findViewById(R.id.input_type);
        input_date = findViewById(R.id.input_date);
        input_content = findViewById(R.id.input_content);

        String src = getIntent().getStringExtra("src");

        //下拉菜单数据
        List<String> dataList=new ArrayList<>();
        // src must be non-null, because equals is called on it. TYPE2 gives four entries, type6 to
        // type9, and data_type TYPE2; TYPE3 gives type1 to type5 and TYPE3; any other value gives
        // type1 to type5 and TYPE1.
        if(src.equals(Constant.TYPE_ALLIANCE_TYPE2)){
            dataList.add(getResources().getString(R.string.type6));
            dataList.add(getResources().getString(R.string.type7));
            dataList.add(getResources().getString(R.string.type8));
            dataList.add(getResources().getString(R.string.type9));
            data_type = Constant.TYPE_ALLIANCE_TYPE2;
        } else {
            dataList.add(getResources().getString(R.string.type1));
            dataList.add(getResources().getString(R.string.type2));
            dataList.add(getResources().getString(R.string.type3));
            dataList.add(getResources().getString(R.string.type4));
            dataList.add(getResources().getString(R.string.type5));
            if(src.equals(Constant.TYPE_ALLIANCE_TYPE3)) {
                data_type = Constant.TYPE_ALLIANCE_TYPE3;
            } else {
                data_type = Constant.TYPE_ALLIANCE_TYPE1;
            }
        }
        ArrayAdapter<String> adapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, dataList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//设置下拉列表框的下拉选项样式
        input_type.setAdapter(adapter);//设置适配器

        ButtonListener listener=new ButtonListener();
        user_strategy_add_save_bt.setOnClickListener(listener);
        data_picker_bt.setOnClickListener(listener);
        back_bt.setOnClickListener(listener);
    }

    //服务,添加alliance记录
    private void addData(String tag, String type, String date, String content) {
        // The bar is shown here and hidden in both callbacks: INVISIBLE on success and GONE on
        // failure.
        m_progress.setVisibility(View.VISIBLE);
        AVObject alliance = new AVObject("alliance");
        // Both username and owner come from AVUser.getCurrentUser(), so a user must be logged in;
        // UserAlliance filters its list by this username and dataType.
        alliance.put("username",AVUser.getCurrentUser().getUsername());
        alliance.put("dataType", data_type);
        alliance.put("tag",tag);
        alliance.put("type",type);
        alliance.put("date",date);
        alliance.put("content",content);
        // Every record saved from this form has shared set to "1".
        alliance.put("shared","1");

        alliance.put("owner",AVUser.getCurrentUser());
        alliance.saveInBackground().subscribe(new Observer<AVObject>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(AVObject avObject) {
                //成功
                m_progress.setVisibility(View.INVISIBLE);
                Toast.makeText(UserStrategyAdd.this,getResources().getString(R.string.add_success),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(UserStrategyAdd.this, UserAlliance.class);
                // A new UserAlliance opens over this activity, which stays in place; that screen
                // starts on TYPE1 whatever data_type was just saved.
                startActivity(intent);
            }
            public void onError(Throwable throwable) {
                //失败
                m_progress.setVisibility(View.GONE);
                Toast.makeText(UserStrategyAdd.this,getResources().getString(R.string.service_exception),Toast.LENGTH_SHORT).show();
            }

            public void onComplete() {
            }
        });
    }


    //内部自定义点击事件
    class ButtonListener implements View.OnClickListener, CustomDatePickerDialogFragment.OnSelectedDateListener{
        /**
         * One day in milliseconds, 86,400,000, used to derive the picker's allowed range.
         */
        long day = 24*60*60*1000;

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.user_strategy_add_save_bt) {
                //处理tag为空或过长情况
                String tag_input = input_tag.getText().toString();
                int tag_length = tag_input.length();
                // Tags of 1 to 16 characters pass. An empty tag or one of 17 characters shows the
                // tip dialog, and nothing is saved.
                if(tag_length < 1 || tag_length > 16) {
                    new AlertDialog.Builder(UserStrategyAdd.this)
                            .setTitle(getResources().getString(R.string.tip))//标题
                            .setMessage(getResources().getString(R.string.tip_for_tag))//内容
                            .setIcon(R.mipmap.ic_launcher)//图标
                            .create().show();
                } else {
                    String tag = input_tag.getText().toString();
                    // getSelectedItem() returns the label shown in the spinner, so the stored type
                    // is that resource text, not a position.
                    String type = input_type.getSelectedItem().toString();
                    String date = input_date.getText().toString();
                    String content = input_content.getText().toString();
                    addData(tag, type, date, content);
                }
            } else if (v.getId() == R.id.data_picker_bt) {
                showDatePickDialog();
            } else if (v.getId() == R.id.back_bt) {
                Intent intent = new Intent(UserStrategyAdd.this,UserAlliance.class);
                // CLEAR_TOP finishes every activity above an existing UserAlliance in the task,
                // this one included, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        /**
         显示日期选择框
         */
        private void showDatePickDialog() {
            // 显示日期对话框
            CustomDatePickerDialogFragment datePicker = new CustomDatePickerDialogFragment();
            datePicker.setOnSelectedDateListener(this);
            Bundle bundle = new Bundle();
            // 日期
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTimeInMillis(System.currentTimeMillis());
            // Zeroing the time fields moves currentDate to the start of today, which the range
            // below counts from.
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);
            bundle.putSerializable(
                    "datepicker_current_date", currentDate);
            // 最小日期
            long minTimeMillis = currentDate.getTimeInMillis() - day*2;
            // 最大日期
            long maxTimeMillis = currentDate.getTimeInMillis() - day;
            Calendar minDate = Calendar.getInstance();
            minDate.setTimeInMillis(minTimeMillis);
            Calendar maxDate = Calendar.getInstance();
            maxDate.setTimeInMillis(maxTimeMillis);
            bundle.putSerializable("datepicker_start_date", minDate);
            bundle.putSerializable("datepicker_end_date", maxDate);
            datePicker.setArguments(bundle);
            datePicker.show(getSupportFragmentManager(), CustomDatePickerDialogFragment.class.getSimpleName());
        }

        @Override
        public void onSelectedDate(int year, int month, int day) {
            // One is added to month, so a callback with month 0 and day 5 writes year + "/1/5";
            // this text is what addData stores in "date".
            input_date.setText(year+"/"+(month+1)+"/"+day);
        }
    }
}
