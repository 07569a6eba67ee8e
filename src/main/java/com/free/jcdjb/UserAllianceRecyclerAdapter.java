/*
 * Lists a user's alliance records from LeanCloud in user_item_list rows, each showing a shortened
 * tag, the type and the date. Each row has two buttons: the first opens AllianceDetail for the
 * row's objectId. The second shows a confirm dialog, and on confirm a ShareThread marks that
 * record as shared on the server and toasts the outcome back on the UI thread. Cancelling only
 * toasts a cancellation message. The list is held by reference, so the caller owns it and must
 * notify the adapter after changing it.
 */
package com.free.jcdjb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;

import com.free.jcdjb.ui.second.AllianceDetail;
import com.free.jcdjb.ui.third.UserAlliance;

import java.util.List;

public class UserAllianceRecyclerAdapter extends RecyclerView.Adapter<UserAllianceRecyclerAdapter.UserAllianceViewHolder> {

    /**
     * Typed as UserAlliance rather than Context because ShareThread calls runOnUiThread on it. The
     * same field also inflates rows, builds dialogs and starts activities.
     */
    private UserAlliance mContext;
    private List<AVObject> mList;

    public UserAllianceRecyclerAdapter(UserAlliance context, List<AVObject> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public UserAllianceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false leaves attaching to the RecyclerView, while parent still supplies the
        // layout params.
        return new UserAllianceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.user_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(UserAllianceViewHolder holder, final int position) {
        // "tag" must be a non-null CharSequence. For example, a 10-character tag is shown as its
        // first 8 characters.
        CharSequence s = (CharSequence) mList.get(position).get("tag") ;
        if(s.length()>8){
            s=s.subSequence(0,8);
        }
        holder.tag.setText(s);
        holder.type.setText((CharSequence) mList.get(position).get("type"));
        holder.date.setText((CharSequence) mList.get(position).get("date"));
        // Captures the bound position and opens the detail screen for the record at that index
        // when clicked.
        holder.bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AllianceDetail.class);
                intent.putExtra("objectId",mList.get(position).getObjectId());
                mContext.startActivity(intent);
            }
        });
        // Sharing asks for confirmation first, and nothing is written unless the positive button
        // is pressed.
        holder.bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read when the share button is clicked and declared final so that the dialog's
                // inner listener can pass it to the thread.
                final String objectId = mList.get(position).getObjectId();
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.share))
                        .setMessage(mContext.getResources().getString(R.string.share_tip))
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // save() blocks on the network, so it runs on its own thread,
                                // which toasts its outcome when the save is done.
                                new ShareThread(objectId).start();

                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                               // Cancelling writes nothing; it only tells the user that the share
                               // was dropped.
                               Toast.makeText(mContext,mContext.getResources().getString(R.string.share_cancel),Toast.LENGTH_SHORT).show();
                            }
                        }).create().show();

            }
        });
    }

    @Override
    public int getItemCount() {
        // Backed directly by the shared list, so an empty list produces no rows.
        return mList.size();
    }

    class UserAllianceViewHolder extends RecyclerView.ViewHolder {
        private TextView tag;
        private TextView type;
        private TextView date;
        /**
         * bt1 opens the detail screen and bt2 starts the share flow.
         */
        private Button bt1,bt2;

        public UserAllianceViewHolder(View itemView) {
            super(itemView);
            tag = itemView.findViewById(R.id.user_alliance_relative_tag);
            type = itemView.findViewById(R.id.user_alliance_relative_type);
            date = itemView.findViewById(R.id.user_alliance_relative_date);
            bt1 = itemView.findViewById(R.id.user_alliance_relative_bt1);
            bt2 = itemView.findViewById(R.id.user_alliance_relative_bt2);
        }
    }

    /**
     * 分享线程
     */
    class ShareThread extends Thread{

        /**
         * Id of the "alliance" row to update, fixed when the thread is created.
         */
        private String objectId;

        public ShareThread(String objectId) {
            this.objectId = objectId;
        }

        /**
         * Only "shared" is written, set to the string "2". createWithoutData refers to the
         * existing "alliance" row by id without fetching it, so other fields stay untouched. A
         * failed save toasts service_exception instead of share_success.
         */
        @Override
        public void run() {
            AVObject alliance = AVObject.createWithoutData("alliance", objectId);
            alliance.put("shared","2");
            // Assumes success and is replaced only when save throws.
            int message = R.string.share_success;
            try {
                alliance.save();
            } catch (RuntimeException e) {
                // Only RuntimeException is caught, which is how a failed save arrives here, and
                // the user still gets a toast.
                message = R.string.service_exception;
            }
            // Resolves the text on this background thread so that the posted Runnable only has to
            // show it.
            final String text = mContext.getResources().getString(message);
            // A Toast must be shown from the UI thread, so the result is posted there through the
            // activity.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext,text,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
