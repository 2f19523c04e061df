/*
 * Shows a modal update dialog with a 0 to 100 progress bar and a status text, and its image stays
 * hidden until showSplash. The back key is swallowed, so only code can close it. setProgress and
 * setTxt need onCreate to have run first.
 */
package com.drasano.empires;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class VersionDialog extends Dialog{
    private ProgressBar bar;
    private TextView txt;
    private Context context;
    public VersionDialog(Context context) {
        super(context, R.style.versionDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_layout);
        bar = findViewById(R.id.progressBar);
        txt = findViewById(R.id.barTxt);
        bar.setMax(100);
        bar.setProgress(0);
        txt.setText("");
        ImageView iv=findViewById(R.id.imageView2);
        iv.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the user from closing the dialog mid-update.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Moves the bar to p out of ps, e.g. bytes done out of the total.
     */
    public void setProgress(int p, int ps){
        if (ps > 0) {
            // Multiplies in long so large byte counts don't overflow: 30,000,000 of 60,000,000
            // gives 50; a total of zero or less leaves the bar unchanged.
            bar.setProgress((int) (p * 100L / ps));
        }
    }

    public void setTxt(String text){
        txt.setText(text);
    }

    public void showSplash(){
        ImageView iv=findViewById(R.id.imageView2);
        iv.setVisibility(View.VISIBLE);
    }
}
