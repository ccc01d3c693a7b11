/*
 * Shows Room rows with a name, an on/off switch image and a countdown of the time left in the
 * room's scan window, and reports switch taps to an outside listener by adapter position. Each
 * bind compares the current time with Room.scan_ontime against SofaConfig.onTime, and turns
 * scanEnable off on the Room once the window has passed. The switch view carries its Room as tag,
 * so one shared View.OnClickListener can find the row through getPosition.
 */
package com.alvenor.sofa.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.alvenor.sofa.R;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.SofaConfig;

import java.util.List;

public class ScanSwitchListAdapter extends RecyclerArrayAdapter<Room> {


    /**
     * Optional receiver of switch taps; while it is null, taps are ignored.
     */
    private onClickListener myOnClickListener;

    public ScanSwitchListAdapter(Context context) {
        super(context);
    }

    public ScanSwitchListAdapter(Context context, List<Room> items) {
        super(context, items);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_scan_switch);
    }

    class ViewHolder extends BaseViewHolder<Room> {
        TextView tv_name;
        TextView tv_seconds;
        ImageView iv_switch;

        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            tv_name = $(R.id.tv_name);
            tv_seconds = $(R.id.tv_seconds);
            iv_switch = $(R.id.iv_switch);
        }

        @Override
        public void setData(final Room data) {
            super.setData(data);
            tv_name.setText(data.name);
            // The countdown is computed once per bind, so the text moves only when the row is
            // rebound.
            if (data.scanEnable) {
                long pastTime = System.currentTimeMillis() - data.scan_ontime;
                if (pastTime > SofaConfig.onTime) {
                    tv_seconds.setText("");
                    // Writes back to the Room itself, so later binds show it as off without timing
                    // it again.
                    data.scanEnable = false;
                    iv_switch.setImageResource(R.mipmap.bt_off_n);
                } else {
                    tv_seconds.setText(timeParse(SofaConfig.onTime - pastTime));
                    iv_switch.setImageResource(R.mipmap.bt_on_n);
                }
            } else {
                tv_seconds.setText("");
                iv_switch.setImageResource(R.mipmap.bt_off_n);
            }
            // The tag lets the shared listener recover this Room without a listener per holder.
            iv_switch.setTag(data);
            iv_switch.setOnClickListener(onClickListener);
        }
    }


    public interface onClickListener {
        void click(int pos);
    }

    public void setOnClickListener(onClickListener myOnClickListener) {

        this.myOnClickListener = myOnClickListener;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Room room = (Room) v.getTag();
            if (myOnClickListener != null) {
                myOnClickListener.click(getPosition(room));
            }
        }
    };

    public String timeParse(long duration) {
        String time = "";
        // Rounded to the nearest second first, so 59500 ms carries into the minutes: "01:00".
        duration = Math.round(duration / 1000f) * 1000L;
        // Example: 125400 ms rounds to 125000, giving 2 minutes and a 5000 ms remainder, so
        // "02:05"; 100 minutes or more print three or more minute digits.
        long minute = duration / 60000;
        long seconds = duration % 60000;
        long second = Math.round((float) seconds / 1000);
        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";
        if (second < 10) {
            time += "0";
        }
        time += second;
        return time;
    }
}
