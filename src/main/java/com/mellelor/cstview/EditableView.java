/*
 * Base row view with a content area and an edit control, both named by required XML attributes.
 * The constructor only reads the two resource ids and throws if either is absent. onFinishInflate,
 * which runs once the children exist, looks them up along with the fixed icon, title and edit-icon
 * children and throws if any is missing. A click on the edit control reaches the listener from
 * setOnButtonClickListener unless the view is blocked, and the blocked flag also picks the edit
 * icon's tint. The view fields are null until onFinishInflate has run.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.interfaces.IntrButtonClickListener;

import ua.com.eva_integrator.app.R;

public abstract class EditableView extends LinearLayout {

    protected LinearLayout contentContainer;
    protected TextView titleView;
    protected ImageView icon, editIcon;
    /** The same views under the names the store, register and product rows read. */
    protected LinearLayout container;
    protected ImageView ivIndicator;
    protected TextView tvTitle;
    /**
     * Resource ids taken from the content and edit attributes; 0 means the attribute was absent,
     * which the constructor rejects.
     */
    private final int contentId;
    private final int editId;
    private View editView;

    protected IntrButtonClickListener clickListener;

    protected boolean blocked = false;

    //Constructor
    public EditableView(Context context, AttributeSet attrs){
        super(context, attrs);
        //Styled attributes
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, com.mellelor.R.styleable.EditableView, 0 ,0);
        //Retrieve content.
        int contentId = attributeArray.getResourceId(com.mellelor.R.styleable.EditableView_content, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException(
                    "The content attribute is required and must refer " +
                            "to a valid child.");
        }
        //Retrieve edit.
        int editId = attributeArray.getResourceId(com.mellelor.R.styleable.EditableView_edit, 0);
        if (editId == 0) {
            throw new IllegalArgumentException(
                    "The edit attribute is required and must refer " +
                            "to a valid child.");
        }
        //All good.
        this.contentId = contentId;
        this.editId = editId;
        //Recycle
        attributeArray.recycle();
    }

    /**
     * While blocked, clicks are dropped; otherwise they go to clickListener.
     */
    private void onEditClicked(View v){
        if(blocked) return;
        clickListener.onViewClick();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //Content
        contentContainer = findViewById(contentId);
        // The content child must exist and be a LinearLayout, since the lookup result is assigned
        // to a LinearLayout field.
        if (contentContainer == null) {
            throw new IllegalArgumentException(
                    "The content attribute must refer to an existing " +
                            "child.");
        }
        //Edit
        editView = findViewById(editId);
        if (editView == null) {
            throw new IllegalArgumentException(
                    "The edit attribute is must refer to an existing " +
                            "child.");
        }
        //Set click listener for edit.
        editView.setOnClickListener(this::onEditClicked);

        //Icon
        icon = findViewById(R.id.iv_icon);
        if (icon == null) {
            throw new IllegalArgumentException("The ivIcon not found.");
        }
        //Name
        titleView = findViewById(R.id.tv_title);
        if (titleView == null) {
            throw new IllegalArgumentException("The tvTitle not found.");
        }

        container = contentContainer;
        ivIndicator = icon;
        tvTitle = titleView;

        editIcon = findViewById(R.id.iv_edit);

        if(editIcon == null) throw new IllegalArgumentException("ImageView iv_edit is NULL.");
        // Applies the tint for the blocked value in effect at inflation, so a setBlockedSwitched
        // call made earlier still shows: inactive colour when blocked, secondary text colour
        // otherwise.
        editIcon.setColorFilter(blocked ? ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive) : ContextCompat.getColor(App.getInstance(), R.color.clTextSecondaryDark));
    }

    //setter for blocked value
    public void setBlockedSwitched(boolean blocked){
        //set value
        this.blocked = blocked;
        // Before inflation editIcon is null, so only the flag is stored and onFinishInflate
        // applies the tint later.
        if(editIcon != null) editIcon.setColorFilter(blocked ? ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive) : ContextCompat.getColor(App.getInstance(), R.color.clTextSecondaryDark));
    }

    public void setOnButtonClickListener(IntrButtonClickListener intrButtonClickListener) {
        this.clickListener = intrButtonClickListener;
    }
}
