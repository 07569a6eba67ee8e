/*
 * Login screen that checks for empty input and then signs in through LeanCloud's `AVUser.logIn`.
 * On success it marks the application as logged in, opens `MainActivity` with `fragment_flag`
 * "user" and finishes itself. On failure it hides the progress bar and maps the error message to a
 * toast. The register and back buttons also finish this screen, so Login does not stay on the back
 * stack after leaving by any route.
 */
package com.free.jcdjb.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.leancloud.AVUser;

import com.free.jcdjb.Constant;
import com.free.jcdjb.MainActivity;
import com.free.jcdjb.MyLeanCloudApp;
import com.free.jcdjb.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class Login extends Activity {
    private Button login_bt;
    private Button register_bt;
    private Button back_bt;
    private EditText account;
    private EditText password;

    /**
     * In this file it is only ever hidden, in the login error callback.
     */
    private ProgressBar m_progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_login);
        account = findViewById(R.id.account);
        password  = findViewById(R.id.password);

        login_bt = findViewById(R.id.login_bt);
        register_bt = findViewById(R.id.register_bt);
        back_bt = findViewById(R.id.back_bt);

        m_progress = findViewById(R.id.m_progress);

        ButtonListener bl = new ButtonListener();
        login_bt.setOnClickListener(bl);
        register_bt.setOnClickListener(bl);
        back_bt.setOnClickListener(bl);
        // Puts the cursor in the account field when the screen opens.
        account.requestFocus();
    }

    private void login( String accountString, String passwordString) {
        // The result arrives through the observer: `onNext` carries the signed-in user, and
        // `onError` is called when the call fails.
        AVUser.logIn(accountString, passwordString).subscribe(new Observer<AVUser>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }
            @Override
            public void onNext(AVUser aVUser) {
                ((MyLeanCloudApp)getApplication()).setNum(Constant.LOGIN);
                Toast.makeText(Login.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(Login.this, MainActivity.class);
                intent.putExtra("fragment_flag","user");
                startActivity(intent);
                // Removes Login from the back stack, so pressing Back in `MainActivity` does not
                // return to the form.
                finish();
            }
            @Override
            public void onError(Throwable throwable) {
                m_progress.setVisibility(View.GONE);
                // Errors are told apart by substrings of the message. Text containing "not find
                // user" or "mismatch" gets a localized toast, and any other message is shown as it
                // is; an error without a message shows service_exception.
                String message = throwable.getMessage() != null ? throwable.getMessage() : getResources().getString(R.string.service_exception);
                if(message.contains("not find user")){
                    Toast.makeText(Login.this, getResources().getString(R.string.login_account_notexist), Toast.LENGTH_SHORT).show();
                }else if(message.contains("mismatch")){
                    Toast.makeText(Login.this, getResources().getString(R.string.login_password_invalid), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(Login.this, message, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onComplete() {

            }
        });
    }

    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.login_bt){
                String accountString = account.getText().toString();
                String passwordString = password.getText().toString();
                // Empty account or password stops here with `login_cannot_empty`, and no request
                // is made. The null checks cannot trigger, because `toString()` already produced
                // both strings.
                if(accountString == null || passwordString == null|| accountString.equals("")|| passwordString.equals("")){
                    Toast.makeText(Login.this, getResources().getString(R.string.login_cannot_empty), Toast.LENGTH_SHORT).show();
                }else{
                    login(accountString, passwordString);
                }
            }else if(v.getId() == R.id.register_bt){
                Intent intent = new Intent();
                intent.setClass(Login.this, Register.class);
                startActivity(intent);
                // Register replaces Login rather than stacking on it.
                finish();
            }else if(v.getId() == R.id.back_bt){
                Intent intent = new Intent();
                // Unlike a successful login, this opens `MainActivity` without a `fragment_flag`
                // extra.
                intent.setClass(Login.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
