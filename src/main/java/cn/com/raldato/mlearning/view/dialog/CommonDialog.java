/*
 * Shows a confirm-style dialog whose title, message, optional image, button labels and one- or
 * two-button mode are set through chained setters before display. The setters only store values.
 * onCreate inflates the layout, binds the views, copies the stored values into them and wires the
 * buttons to the listener. show() copies the values again after the framework has shown the
 * dialog, so setters called before a later show still reach the views. Button clicks only forward
 * to the listener and the dialog does not dismiss itself, so closing it is up to the listener.
 */
package cn.com.raldato.mlearning.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.raldato.mlearning.R;

public class CommonDialog extends Dialog {
    /**
     * Callbacks for the two buttons, run from the click handlers on the UI thread. Neither is
     * called when no listener is set.
     */
    public interface DialogListener {
        void onPositive();

        void onNegative();
    }

    /**
     * When true, updateViews hides the negative button and the divider, leaving only the positive
     * button.
     */
    private boolean singleButton = false;
    private Button negativeButton;
    private Button positiveButton;
    private TextView titleView;
    private TextView messageView;
    private View imageContainer;
    private ImageView iconView;
    private View divider;
    private String title;
    private String message;
    /**
     * String form of a URI, parsed with Uri.parse and shown in iconView. Null or empty hides the
     * whole image container.
     */
    private String imageUri;
    private String negativeText;
    private String positiveText;

    /**
     * Read at click time rather than captured in setListeners, so a listener set after onCreate
     * still receives the clicks.
     */
    public DialogListener listener;


    /**
     * Uses the CustomDialog style. The views exist only after onCreate has inflated the layout.
     */
    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);

    }

    private void setListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the dialog run without a listener, in which case a click
                // does nothing.
                if (listener != null)
                    listener.onPositive();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onNegative();

            }
        });
    }

    /**
     * Must run after setContentView, because the ids are looked up in the inflated
     * common_dialog_layout.
     */
    private void bindViews() {
        negativeButton = (Button) findViewById(R.id.negtive);
        positiveButton = (Button) findViewById(R.id.positive);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        imageContainer = findViewById(R.id.image);
        divider = findViewById(R.id.column_line);
        iconView = (ImageView) findViewById(R.id.image_icon);
    }

    /**
     * Pushes the stored fields into the views. An empty title or image collapses that view with
     * GONE. An empty message leaves whatever text messageView already holds, and empty button
     * texts fall back to fixed default labels. It writes to the views, so bindViews must have run
     * first.
     */
    private void updateViews() {
        if (!TextUtils.isEmpty(imageUri)) {
            iconView.setImageURI(Uri.parse(imageUri));
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message))
            messageView.setText(message);
        if (!TextUtils.isEmpty(positiveText))
            positiveButton.setText(positiveText);
        else
            positiveButton.setText("确定");
        if (!TextUtils.isEmpty(negativeText))
            negativeButton.setText(negativeText);
        else
            negativeButton.setText("取消");
        if (singleButton) {
            divider.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    public CommonDialog setImageUri(String uri) {
        this.imageUri = uri;
        return this;
    }

    public CommonDialog setIconRes(int iconRes) {
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public CommonDialog setListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CommonDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_layout);
        // Only touches outside the dialog are blocked here; setCancelable is left unchanged.
        setCanceledOnTouchOutside(false);
        // Order matters: views must be bound before updateViews writes to them and before
        // setListeners attaches the click handlers.
        bindViews();
        updateViews();
        setListeners();
    }

    public CommonDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void show() {
        // On the first call super.show() runs onCreate, so the views exist before updateViews runs
        // here. On later shows this applies values changed since the dialog was created.
        super.show();
        updateViews();
    }
}
