/*
 * Shows the registration agreement text in a scrollable `TextView`, with one back button.
 * `Register` opens this screen without finishing itself.
 */
package com.free.jcdjb.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.free.jcdjb.MainActivity;
import com.free.jcdjb.R;

public class AgreementDetail  extends Activity {
    private Button back_bt;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_register_agreement);
        back_bt = findViewById(R.id.back_bt);
        content = findViewById(R.id.content);

        ButtonListener bl = new ButtonListener();
        back_bt.setOnClickListener(bl);

        // Lets the `TextView` scroll its own text when it is longer than the view, without a
        // surrounding `ScrollView`.
        content.setMovementMethod(new ScrollingMovementMethod());
    }
    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.back_bt){
                // Back opens the home tab, AllianceIndex, in MainActivity. This screen is not
                // finished, so it stays on the back stack.
                Intent intent = new Intent(AgreementDetail.this, MainActivity.class);
                // The string "index" is the value `MainActivity` receives under `fragment_flag`.
                intent.putExtra("fragment_flag", "index");
                startActivity(intent);
            }
        }
    }
}
