/*
 * Shows a ProgressDialog with a custom loading layout in place of the platform layout. The static
 * ctor makes the dialog indeterminate and not cancelable, then shows it at once. Showing it runs
 * onCreate, which binds the message view. setMessage depends on that binding, so it must only be
 * called after the dialog has been shown once.
 */
package com.bit.shwavan.manthan2015;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

public class LoadEventDialog extends ProgressDialog {
    private Context mContext;
    private ProgressBar mProgress;
    private TextView mMessageView;

    public LoadEventDialog(Context context) {
        super(context);
        mContext = context;
    }

    public static LoadEventDialog ctor(Context context)
    {
        LoadEventDialog dialog = new LoadEventDialog(context);



        dialog.setIndeterminate(true);
        // Not cancelable, so neither the back key nor outside touches close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the content view that ProgressDialog set up, so the base class's own message
        // and progress views are not on screen.
        setContentView(R.layout.loading_layout);

        GoogleProgressBar mProgress = (GoogleProgressBar) findViewById(R.id.progressbar);
        mMessageView = (TextView)findViewById(R.id.message);




    }



    /**
     * Sets the progress dialog's message to display. If the
     * message is null or blank, the message view is hidden.
     *
     * @param message to set on the progress dialog.
     */
    @Override
    public void setMessage(CharSequence message) {
        // mMessageView is still null before the first show, so calling this earlier throws
        // NullPointerException; blank or null text hides the view.
        if (message != null)
        {
            if(!message.toString().trim().equals(""))
            {
                mMessageView.setText(message);
                mMessageView.setVisibility(View.VISIBLE);
            }
            else
            {
                mMessageView.setVisibility(View.GONE);
            }
        }
        else {
            mMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
