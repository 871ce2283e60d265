/*
 * A dialog with no title bar and a transparent window background that shows a title and body text
 * from its layout. Callers fill it through the setters, can give the body and the close button one
 * shared background color, and can append an image view to the body. The close button is the only
 * wired view, and a click on it dismisses the dialog.
 */
package com.meltenor.vpn.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltenor.vpn.R;

public class InfoDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout body;
    private TextView text;
    private TextView title;
    private ImageButton close;

    public InfoDialog(Context context) {
        super(context);
        // requestFeature must come before setContentView, because the platform throws if a window
        // feature is requested after content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_dialog);
        // A transparent window background keeps the default dialog frame from drawing behind the
        // layout's own background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs after setContentView so that findViewById can reach the inflated children; every
        // setter below relies on these fields being set here.
        initViews();
    }

    private void initViews() {
        this.text = findViewById(R.id.tv_text);
        this.title = findViewById(R.id.tv_title);
        this.close = findViewById(R.id.ib_close);
        this.body = findViewById(R.id.body_of_dialog);

        this.close.setOnClickListener(this);
    }

    public void setColor(int color) {
        this.body.setBackgroundColor(color);
        this.close.setBackgroundColor(color);
    }

    public void setText(String string) {
        this.text.setText(string);
    }

    public void setTitle(String string) {
        this.title.setText(string);
    }

    public void addBanner(ImageView view){
        // Adds the view with default layout params, so each call adds another child to the body.
        this.body.addView(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_close:
                this.dismiss();
                break;
        }
    }
}
