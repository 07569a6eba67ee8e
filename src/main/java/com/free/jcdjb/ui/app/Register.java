/*
 * Registration form that validates account length, password length and password repeat, in that
 * order, and then creates the account with `AVUser.signUpInBackground`. Each failed rule shows its
 * own dialog, and only the first failing rule is reported. Success goes to `Login` and finishes
 * this screen. The agreement link opens `AgreementDetail` on top, leaving this form underneath.
 */
package com.free.jcdjb.ui.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVUser;

import com.free.jcdjb.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class Register extends Activity {
    private Button register_save_bt;
    private EditText register_account;
    private EditText register_password;
    private EditText register_password_repeat;
    private TextView has_account_link;
    private TextView agreement_detail_bt;
    private Button back_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_register);
        register_save_bt = findViewById(R.id.register_save_bt);
        register_account = findViewById(R.id.register_account);
        register_password = findViewById(R.id.register_password);
        register_password_repeat = findViewById(R.id.register_password_repeat);
        has_account_link = findViewById(R.id.has_account_link);
        agreement_detail_bt = findViewById(R.id.agreement_detail_bt);
        back_bt = findViewById(R.id.back_bt);

        ButtonListener bl = new ButtonListener();
        register_save_bt.setOnClickListener(bl);
        has_account_link.setOnClickListener(bl);
        agreement_detail_bt.setOnClickListener(bl);
        back_bt.setOnClickListener(bl);
    }

    /**
     * Builds a new `AVUser` from the two strings and signs it up asynchronously. Success toasts
     * `register_success`, opens `Login` and finishes. Every error, whatever its cause, shows the
     * same `service_exception` toast and leaves the form as it was.
     */
    private void register( String accountString, String passwordString) {
        AVUser user = new AVUser();// 新建 AVUser 对象实例
        user.setUsername(accountString);// 设置用户名
        user.setPassword(passwordString);// 设置密码

        user.signUpInBackground().subscribe(new Observer<AVUser>() {
            public void onSubscribe(Disposable disposable) {}
            public void onNext(AVUser user) {
                // 注册成功
                Toast.makeText(Register.this, getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Register.this, Login.class);
                startActivity(intent);
                finish();
            }
            public void onError(Throwable throwable) {
                Toast.makeText(Register.this, getResources().getString(R.string.service_exception), Toast.LENGTH_SHORT).show();

            }
            public void onComplete() {}
        });
    }

    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.register_save_bt){
                String accountString = register_account.getText().toString();
                String passwordString = register_password.getText().toString();
                String passwordRepeatString = register_password_repeat.getText().toString();

                // The account must be 1 to 30 characters inclusive. An empty field fails, 30
                // characters pass and 31 fail.
                if(!(accountString.length() >=1 && accountString.length() <=30 ) ){
                    new AlertDialog.Builder(Register.this)
                            .setTitle(getResources().getString(R.string.tip))//设置对话框标题
                            .setMessage(getResources().getString(R.string.register_account_invalid))//设置显示的内容
                            .setIcon(R.mipmap.ic_launcher)//设置显示的图标
                            .create().show();
                }else if(!(passwordString.length() >=8 && passwordString.length() <=15) ){
                    // Reached only with a valid account. The password must be 8 to 15 characters:
                    // "1234567" (7) fails, 15 characters pass and 16 fail.
                    new AlertDialog.Builder(Register.this)
                            .setTitle(getResources().getString(R.string.tip))//设置对话框标题
                            .setMessage(getResources().getString(R.string.register_password_invalid))//设置显示的内容
                            .setIcon(R.mipmap.ic_launcher)//设置显示的图标
                            .create().show();
                }else if(!(passwordString.equals(passwordRepeatString))){
                    // Compared exactly, and only after both length rules pass, so a mismatched
                    // short password reports the length error first.
                    new AlertDialog.Builder(Register.this)
                            .setTitle(getResources().getString(R.string.tip))//设置对话框标题
                            .setMessage(getResources().getString(R.string.register_repassword_invalid))//设置显示的内容
                            .setIcon(R.mipmap.ic_launcher)//设置显示的图标
                            .create().show();
                }else{
                    register(accountString,passwordString);
                }
            }else if(v.getId() == R.id.has_account_link){
                // For users who already have an account, the form is finished and `Login` takes
                // its place.
                Intent intent = new Intent();
                intent.setClass(Register.this, Login.class);
                startActivity(intent);
                finish();
            }else if(v.getId() == R.id.agreement_detail_bt){
                Intent intent = new Intent();
                intent.setClass(Register.this, AgreementDetail.class);
                // No `finish()`, so the form and anything typed into it remain below the agreement
                // screen.
                startActivity(intent);
            }else if(v.getId() == R.id.back_bt){
                Intent intent = new Intent();
                intent.setClass(Register.this, Login.class);
                // `FLAG_ACTIVITY_CLEAR_TOP` brings an existing `Login` in this task to the front
                // and clears every activity above it, this form included. If no `Login` is in the
                // task, a new one starts above this form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }
}
