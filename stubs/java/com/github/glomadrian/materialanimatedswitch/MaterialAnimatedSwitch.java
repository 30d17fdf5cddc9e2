package com.github.glomadrian.materialanimatedswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the MaterialAnimatedSwitch library (not served by the registry): a switch shown in
 * green when on and grey when off; a tap toggles it and tells the listener.
 */
public class MaterialAnimatedSwitch extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    public MaterialAnimatedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
                if (listener != null) {
                    listener.onCheckedChanged(checked);
                }
            }
        });
    }

    /** Shows the state without telling the listener. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        setBackgroundColor(checked ? 0xFF2ECC71 : 0xFFAAAAAA);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
