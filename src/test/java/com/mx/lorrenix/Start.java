package com.mx.lorrenix;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/**
 * The app's start (mvn -q test -Dtest=Start): a phone with three apps that offer an accessibility
 * service, one switched on and one frozen; MainActivity is launched as the launcher does and each
 * row's texts are printed as the screen shows them.
 */
public class Start extends PhoneTest {

    @Test
    public void start() {
        install("com.example.reader", "读屏助手", false);
        install("com.example.clicker", "自动点击", false);
        install("com.example.cleaner", "清理大师", true);
        setServices("com.example.reader/com.example.reader.Service");
        RecyclerView list = launch().findViewById(R.id.rvApplist);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.tvAppName) + " | " + text(row, R.id.tvAppPackageName) + " | " + text(row, R.id.tvMsg));
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
