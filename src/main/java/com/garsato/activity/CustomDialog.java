/*
 * Builds a fixed-layout dialog that can show an animated image, a message with a second promo
 * line, and a close button wired to one listener. Callers chain the Builder setters to store text,
 * an image resource id and the listener, then call create(). create() inflates
 * R.layout.alertdialog into a new dialog themed with R.style.Theme_dialog and fills only the views
 * whose inputs were supplied. Each create() call builds a fresh dialog from the Builder's current
 * fields, so one Builder can produce several dialogs.
 */
package com.garsato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {
	
	
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        new ContextThemeWrapper(context, theme==0?R.style.Theme_dialog:theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
    	
    	/**
    	 * Holds the image view found during create(); it is set only when create() runs with a
    	 * non-zero image id.
    	 */
    	private ImageView ad_anim;

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Drawable resource id for the animated image; the default of 0 makes create() skip the
         * image view entirely.
         */
        private int ImageID;
        /**
         * Second line of text, shown in the promMessage view only when a message is also set.
         */
        private String pro_message;

        /**
         * Called from the close button's click with which set to -1, the value of
         * DialogInterface.BUTTON_POSITIVE; if it is null, that button gets no click handler.
         */
        DialogInterface.OnClickListener   
   		positiveButtonClickListener;   


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the message of alert dialog
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the message of alert dialog
         */
        public Builder setMessage(int message) {
            // The int overloads resolve the resource id right away through the stored context and
            // keep only the resulting text, so later locale changes don't affect a built dialog.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the title of a alert dialog
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the title of a alert dialog
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        /**
         * Sets the promo line, which create() displays only if a message was set as well.
         */
        public Builder setPro(int pro) {
            this.pro_message = (String) context.getText(pro);
            return this;
        }
        public Builder setPro(String pro) {
            this.pro_message = pro;
            return this;
        }

        /**
         * Ignores the given view; the dialog always uses its own layout
         */
        public Builder setContentView(View v) {
            return this;
        }

        /**
         * Set the content of positive button
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener onClickListener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = onClickListener;
            return this;
        }

        /**
         * Set the content of positive button
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener onClickListener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = onClickListener;

            return this;
        }

        /**
         * Set the text of negative button; the listener is not used
         */
        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener onClickListener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
  
            return this;
        }

        /**
         * Set the text of negative button; the listener is not used
         */
        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener onClickListener) {
            this.negativeButtonText = negativeButtonText;
          
            return this;
        }
        public Builder setImage(int imageID) {
        	this.ImageID = imageID;
        	return this;
        }

        //Create a customer dialog
        public CustomDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Create a instance of a customer dialog, and set theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Theme_dialog);
            // Must run before any content is added, because requestWindowFeature throws once the
            // window's content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            RelativeLayout dialogView =	(RelativeLayout) inflater.inflate(R.layout.alertdialog, null);
            // The content is as wide as the window and a fixed 250 tall, in raw pixels since
            // LayoutParams takes pixel sizes.
            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.MATCH_PARENT,250));       
            
            // For example, setImage with a real drawable id gives a non-zero value, so the image
            // is shown and the R.drawable.anim animation runs on it; setFillAfter keeps the view
            // at the animation's final state instead of snapping back.
            if(ImageID != 0){
            	
            	ad_anim = (ImageView) dialogView.findViewById(R.id.ad_anim);
            	ad_anim.setImageResource(ImageID);
            	Animation anim = AnimationUtils.loadAnimation(context, R.drawable.anim);
            	anim.setFillAfter(true);
            	ad_anim.startAnimation(anim);
            }
            
            
            // Set the message
            if (message != null) {
                // The message and promo views are filled together, so with a null message both
                // keep their layout text even if a promo string was supplied.
                TextView msgText = (TextView) dialogView.findViewById(R.id.shareMessage);
                msgText.setText(message);
                TextView proText = (TextView) dialogView.findViewById(R.id.promMessage);
                proText.setText(pro_message);
            }
             

            // Set the positive button
            if (positiveButtonClickListener != null) {
                // The listener is attached to the ad_close image button, so tapping it calls the
                // positive listener with this dialog and -1; nothing here dismisses the dialog, so
                // that is up to the listener.
                ImageButton comfirm = (ImageButton) dialogView .findViewById(R.id.ad_close);
                comfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                    	positiveButtonClickListener.onClick(dialog,-1);
                    }
                });
            }

            dialog.setContentView(dialogView, new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.MATCH_PARENT,250));
            return dialog;
        }


    }
}
