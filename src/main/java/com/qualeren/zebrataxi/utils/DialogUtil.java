/*
 * Builds and shows four kinds of untitled dialog from layout resources: a progress spinner, an OK
 * message, a yes/no question and a text prompt. Each builder fills the views in its layout, wires
 * the buttons to dismiss the dialog, shows it at once and returns it so the caller can dismiss it
 * later. The two callback interfaces carry the user's choice or typed answer back to the caller.
 */
package com.qualeren.zebrataxi.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.ui.ExButton;
import com.qualeren.zebrataxi.ui.ExEditText;
import com.qualeren.zebrataxi.ui.ExTextView;

public class DialogUtil {
	public interface YesNoDialogCallback {
		public void yesAction();
		public void noAction();
	}
	
	public static interface PromptCallback {
		public void onPromptResult(String answer);
	}

	/**
	 * The spinner has no button and no dismiss logic, so the caller must keep the returned dialog
	 * and dismiss it.
	 */
	public static final Dialog buildProgressSpinnerDialog(Context context,String progressMessage) {		
		final Dialog dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);
		
		Window window = dialog.getWindow();
		
		// The window fills the screen width and sizes its height to the content. The transparent
		// background lets the layout's own shape show instead of the default dialog frame.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ExTextView progressText = (ExTextView)window.findViewById(R.id.progress_text);
		progressText.setText(progressMessage);
	
		dialog.show();
		
		return dialog;		
	}
	
	public static final Dialog buildOkDialog(Context context, String message,String title) {
		final Dialog dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ok);
		
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ExTextView titleView = (ExTextView)window.findViewById(R.id.dialog_title);
		// The title must not be null. An empty string hides the title view, so the message stands
		// alone.
		if(!title.equals("")) {
			titleView.setText(title);
		}else titleView.setVisibility(View.GONE);
		
		ExTextView messageView = (ExTextView)window.findViewById(R.id.dialog_text);
		messageView.setText(message);
		
		ExButton ok = (ExButton)window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.show();
		
		return dialog;
	}
	
	
	public static final Dialog buildYesNoDialog(Context context,String message,String title, final YesNoDialogCallback callback) {
		final Dialog dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yes_no);
		
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ExTextView titleView = (ExTextView)window.findViewById(R.id.dialog_title);
		if(!title.equals("")) {
			titleView.setText(title);
		}else titleView.setVisibility(View.GONE);
		
		ExTextView messageView = (ExTextView)window.findViewById(R.id.dialog_text);
		messageView.setText(message);
		
		// Both buttons share one listener and are told apart by view id.
		OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.yes:
					callback.yesAction();
					break;
					
				case R.id.no: 
					callback.noAction();
					break;
				}
				// Dismisses only after the callback has run, whichever button was pressed. If the
				// dialog is cancelled by other means, no listener is set here, so neither
				// yesAction nor noAction runs.
				dialog.dismiss();
			}
		};
		
		ExButton yes = (ExButton)window.findViewById(R.id.yes);
		yes.setOnClickListener(listener);
		ExButton no = (ExButton)window.findViewById(R.id.no);
		no.setOnClickListener(listener);
		
		dialog.show();
		
		return dialog;
	}
	
	public static final Dialog buildPromptDialog(Context context,String title,String message,final PromptCallback callback) {
		final Dialog dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_prompt);
		
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ExTextView titleView = (ExTextView)window.findViewById(R.id.dialog_title);
		if(!title.equals("")) {
			titleView.setText(title);
		}else titleView.setVisibility(View.GONE);
		
		ExTextView messageView = (ExTextView)window.findViewById(R.id.dialog_text);
		messageView.setText(message);
		
		final ExEditText prompt = (ExEditText)window.findViewById(R.id.dp_input_text);
		
		ExButton ready = (ExButton)window.findViewById(R.id.ready);
		ready.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the typed text as a String; empty input gives "". Closing the dialog
				// without pressing the ready button never calls onPromptResult.
				callback.onPromptResult(String.valueOf(prompt.getText()));				
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
		return dialog;
	}
}
