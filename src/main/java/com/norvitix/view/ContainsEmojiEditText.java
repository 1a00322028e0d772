/*
 * An EditText subclass that adds no behavior of its own: each of the three constructors hands its
 * arguments to EditText and keeps the given Context in a field.
 */
package com.norvitix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ContainsEmojiEditText extends EditText {
    private Context context;

    public ContainsEmojiEditText(Context context) {
        super(context);
        this.context = context;
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

}
