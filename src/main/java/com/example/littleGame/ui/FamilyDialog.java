/*
 * Shows a confirmation dialog with a message and two image buttons, and passes each button's click
 * to a callback set by the caller. The caller sets the message and callbacks before showing it.
 * onCreate then inflates the layout, finds the views, copies the message into its text view, wires
 * the touch and click listeners, and centers the window, in that order, because each step uses
 * views found by an earlier one. Both buttons shrink on press and grow back on release through one
 * shared animation field.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanex.txmxyy.R;

import java.lang.ref.WeakReference;

public class FamilyDialog extends Dialog {
	private ImageView yes;
	private ImageView no;
	private TextView message;
	private String yesStr;
	private String noStr;
	private onNoClickListener noOnClickListener;
	private String titleStr;
	private String messageStr;
	private Window window = null; 
	private Animation animation;
	private WeakReference<Context> mContextReference ;
	public interface onYesOnClickListener {
		public void onYesClick();
	}
	public interface onNoClickListener {
		public void onNoClick();
	}





    
	public FamilyDialog(Context context) {
		super(context, R.style.CustomDialog); 
		mContextReference= new WeakReference<Context>(context);
	}

    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_family);
		// Touches outside the window don't dismiss it, so closing is left to the button callbacks
		// or the back key.
		setCanceledOnTouchOutside(false);
		initView();
		initData();
		initEvent();
		windowDeploy() ;
	}
	
	@SuppressWarnings("deprecation")
	private DisplayMetrics getMetrics(){
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContextReference.get()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        return metrics;
    }
	
	/**
	 * Converts density-independent pixels to whole pixels, adding 0.5 so the cast rounds to
	 * nearest instead of truncating: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 px, and at
	 * density 2.0, 10.25 dp gives 20.5 + 0.5 = 21 px.
	 */
	public static int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	} 
	
	private void initView() {
		yes = findViewById(R.id.yes);
		no = findViewById(R.id.no);
		message = findViewById(R.id.message);
	}

	private void initData() {
		// A null message leaves the layout's own text in the view.
		if (messageStr != null) {
			message.setText(messageStr);
		}
	}

	private void initEvent() {

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback may be absent, so a tap with no listener set does nothing.
				if (yesOnClickListener != null) {
					yesOnClickListener.onYesClick();
				}
			}
		});
		
		// Returning false below leaves the event unconsumed, so the click listener above still
		// receives the tap after the scale animation starts.
		yes.setOnTouchListener(new View.OnTouchListener() { 

        	@Override 
        	public boolean onTouch(View v, MotionEvent event) { 

        		if(event.getAction() == MotionEvent.ACTION_DOWN){ 

        		// The animation is reloaded on every press and stored in the field shared by both
        		// buttons; each view keeps the instance it was started with, so overwriting the
        		// field does not stop a running animation.
        		animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down); 

        		v.startAnimation(animation); 
        		} 
        		if(event.getAction() == MotionEvent.ACTION_UP){ 

        		animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up); 

        		v.startAnimation(animation); 
        		} 
        		if(event.getAction() == MotionEvent.ACTION_MOVE){ 

        		} 

        		return false; 
        	} 
        });


		// Same press feedback as the yes button, also returning false so the no click listener
		// below still fires.
		no.setOnTouchListener(new View.OnTouchListener() { 

        	@Override 
        	public boolean onTouch(View v, MotionEvent event) { 

        		if(event.getAction() == MotionEvent.ACTION_DOWN){ 

        		animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down); 

        		v.startAnimation(animation); 
        		} 
        		if(event.getAction() == MotionEvent.ACTION_UP){ 

        		animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up); 

        		v.startAnimation(animation); 
        		} 
        		if(event.getAction() == MotionEvent.ACTION_MOVE){ 

        		} 

        		return false; 
        	} 
        }); 

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noOnClickListener != null) {
					noOnClickListener.onNoClick();
				}
			}
		});
  }
	
	private void windowDeploy() {
		window = getWindow();
		// The window comes from the Dialog itself rather than from the weakly held context.
		window.setGravity(Gravity.CENTER);
	}
	

    private onYesOnClickListener yesOnClickListener;

    /**
     * A null str leaves any earlier label in place, while the listener is always replaced, so
     * passing a null listener clears the callback.
     */
    public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesOnClickListener = onYesOnClickListener;
    }

    public void setNoOnClickListener(String str, onNoClickListener onNoClickListener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnClickListener = onNoClickListener;
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }

    /**
     * Only the value held when onCreate runs reaches the screen, so call this before the first
     * show; later calls change the field but not the visible text.
     */
    public void setMessage(String message) {
        this.messageStr = message;
    }

}
