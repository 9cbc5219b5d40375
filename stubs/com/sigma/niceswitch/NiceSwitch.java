// Stand-in for com.sigma.niceswitch (not served by any registry here): a switch view that reports
// its new state to one listener.
package com.sigma.niceswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class NiceSwitch extends Switch {
    public interface OnCheckedChangedListener {
        void onCheckedChanged(boolean checked);
    }

    public NiceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        setOnCheckedChangeListener((button, checked) -> listener.onCheckedChanged(checked));
    }
}
