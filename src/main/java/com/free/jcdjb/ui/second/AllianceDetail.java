/*
 * Shows the tag, type, date and content of one "alliance" object whose objectId arrives as the
 * "objectId" intent extra. onCreate binds the four text views and the back button. It then builds
 * a data-less reference from that id and fetches it in the background with its owner included.
 * onNext fills the views from the fetched object, and the back button finishes this activity.
 */
package com.free.jcdjb.ui.second;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVObject;

import com.free.jcdjb.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AllianceDetail extends Activity {
    Button back_bt;
    TextView alliance_detail_tag, alliance_detail_type,alliance_detail_date,alliance_detail_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alliance_detail);

        alliance_detail_tag = findViewById(R.id.alliance_detail_tag);
        alliance_detail_type = findViewById(R.id.alliance_detail_type);
        alliance_detail_date = findViewById(R.id.alliance_detail_date);
        alliance_detail_content = findViewById(R.id.alliance_detail_content);
        back_bt = findViewById(R.id.back_bt);

        ButtonListener bl = new ButtonListener();
        back_bt.setOnClickListener(bl);

        // The id is the only input; the object is built from it without data, and the fetch below
        // loads the fields.
        String objectId = getIntent().getStringExtra("objectId");
        AVObject alliance = AVObject.createWithoutData("alliance", objectId);
        // Fetching with "owner" loads the object's fields plus the linked owner, though only the
        // four string fields are displayed.
        alliance.fetchInBackground("owner").subscribe(new Observer<AVObject>() {
            public void onSubscribe(Disposable disposable) { }
            public void onNext(AVObject alliance) {
                // 获取成功，显示详情
                alliance_detail_tag.setText(alliance.getString("tag"));
                alliance_detail_type.setText(alliance.getString("type"));
                alliance_detail_date.setText(alliance.getString("date"));
                alliance_detail_content.setText(alliance.getString("content"));
            }
            // On failure the four text views keep their layout text and service_exception is toasted.
            public void onError(Throwable throwable) {
                Toast.makeText(AllianceDetail.this, getResources().getString(R.string.service_exception), Toast.LENGTH_SHORT).show();
            }
            public void onComplete() {
            }
        });
    }
    class ButtonListener implements View.OnClickListener
    {
        public void onClick(View e)
        {
            if (e.getId() == R.id.back_bt) {
                // finish returns to whichever screen launched this one, unlike LogAdd's back
                // button, which starts MainActivity.
                AllianceDetail.this.finish();
            }
        }
    }
}
