/*
 * A bottom sheet of share actions that passes the view id of each tapped option to the host's
 * ShareListener. onAttach requires the host to implement ShareListener. A view handed over through
 * setContentView before setupDialog is placed in nativeContainer when it is free to attach.
 * setupDialog registers a callback on the sheet's behavior. When the sheet is hidden, that
 * callback drops the extra view, tells the host, and dismisses.
 */
package app.category;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.share.ShareListener;
import app.sms.SmsUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talsarix.smslibrary.R;

public class ShareBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach and used by the click handler and the hide callback.
     */
    ShareListener shareListener;
    /**
     * The field set by setContentView. It is separate from the local variable of the same name in
     * setupDialog.
     */
    private View contentView;
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // On hide the extra view is dropped so a later sheet does not reuse it, and
                    // the host is told before dismiss().
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        contentView = null;
                        Log.e(SmsUtils.appTag, "onStateChanged hidden:");
                        shareListener.onSheetHidden();
                        dismiss();
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.shareListener = (ShareListener) context;

        } catch (ClassCastException e) {
            // The exception is rethrown with the host's name, so the host must implement the
            // interface before it shows this sheet.
            throw new ClassCastException(context.toString()
                    + " must implement ShareInterface");
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // This local variable shadows the field. From here on, this.contentView means the extra
        // view.
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet, null);
        dialog.setContentView(contentView);
        TextView cancelText = contentView.findViewById(R.id.textView);
        cancelText.setOnClickListener(this);
        LinearLayout shareFacebook = contentView.findViewById(R.id.shareFacebook);
        LinearLayout shareWhatsapp = contentView.findViewById(R.id.shareWhatsapp);
        LinearLayout copyMessage = contentView.findViewById(R.id.copyMessage);
        LinearLayout editSms = contentView.findViewById(R.id.editSms);
        LinearLayout shareOther = contentView.findViewById(R.id.shareOther);
        LinearLayout nativeContainer = contentView.findViewById(R.id.nativeContainer);
        shareFacebook.setOnClickListener(this);
        editSms.setOnClickListener(this);
        shareWhatsapp.setOnClickListener(this);
        copyMessage.setOnClickListener(this);
        shareOther.setOnClickListener(this);
        // Only attach the extra view when it is not already attached elsewhere
        if (this.contentView != null) {
            nativeContainer.setVisibility(View.VISIBLE);
            Log.e(SmsUtils.appTag, "Count of child:" + nativeContainer.getChildCount());
            // The view is added only into an empty container, so a view already there is kept.
            if (nativeContainer.getChildCount() < 1) {

                // A view can have only one parent. If the extra view is attached elsewhere, the
                // container is hidden instead.
                if (this.contentView.getParent() == null) {
                    nativeContainer.addView(this.contentView);
                } else {
                    nativeContainer.setVisibility(View.GONE);
                }

            }

        } else {
            nativeContainer.setVisibility(View.GONE);
        }
        // The inflated content sits inside the sheet's view. The CoordinatorLayout params of that
        // parent view carry the sheet behavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The hide callback is registered only when the behavior is a BottomSheetBehavior.
        // Otherwise hiding does not notify the host.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
        }
    }

    @Override
    public void onClick(View view) {
        // Every option, including cancel, goes through this single call, and the host tells them
        // apart by view id.
        shareListener.onShareOptionSelected(view.getId());
    }

    /**
     * This must be called before the dialog is set up, because setupDialog reads the field only
     * once.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;

    }
}
