/*
 * Feeds a list view with one row per alarm: zero-padded hour and minute, an AM/PM label, the
 * repeat days as text and an on/off switch. The list is kept by reference, so changes to it appear
 * once the owner calls notifyDataSetChanged. Switch changes come back to this adapter, which reads
 * the row position from the switch's tag. It forwards that position and the new state to the
 * OnCheckListener set through setOnCheckListener.
 */
package com.vellenia.aromadiffuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.bean.AlarmBean;
import com.vellenia.aromadiffuser.untils.CalendarUtil;
import com.vellenia.aromadiffuser.untils.SelectorContanst;
import com.vellenia.aromadiffuser.weidget.SwitchButton;

import java.util.List;

public class AlarmListViewAdapter extends BaseAdapter implements SwitchButton.OnCheckedChangeListener{

    private Context mContext;
    private List<AlarmBean> alarmBeanList;
    private OnCheckListener listener;

    public AlarmListViewAdapter(Context context, List<AlarmBean> alarmBeanList) {
       this.mContext = context;
       this.alarmBeanList = alarmBeanList;
    }

    @Override
    public int getCount() {
        return alarmBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return alarmBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {

        Holder holder;
        AlarmBean alarmBean = alarmBeanList.get(position);
        int ap = 0;
        // Rows are recycled: a row is inflated and its views cached in a Holder only when
        // convertView is null, otherwise the cached Holder is reused.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.alarm_item_view, parent, false);
            holder.hourText = (TextView) convertView.findViewById(R.id.hour_text);
            holder.muniteText = (TextView) convertView.findViewById(R.id.minute_text);
            holder.apText = (TextView) convertView.findViewById(R.id.ap_text);
            holder.setMode = (TextView) convertView.findViewById(R.id.set_mode);
            holder.timeSwitch1 = (SwitchButton) convertView.findViewById(R.id.time_switch1);
            holder.work_model = (TextView) convertView.findViewById(R.id.work_model);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Values under 10 get a leading zero, e.g. hour 7 becomes "07" while 15 stays "15".
        String hour =  alarmBean.getHour() < 10? "0"+ alarmBean.getHour() : alarmBean.getHour() +"";
        String minute = alarmBean.getMinute() < 10? "0"+ alarmBean.getMinute():alarmBean.getMinute() +"";
        holder.hourText.setText(hour);
        holder.muniteText.setText(minute);
        // The stored hour is treated as 24-hour; the returned index picks the label from the AM_PM
        // list.
        ap = CalendarUtil.getAmOrPmWith24Hour(alarmBean.getHour());
        holder.apText.setText(SelectorContanst.getAM_PM().get(ap));
        // The tag is reset on every bind because a recycled switch may have shown another row;
        // onCheckedChanged reads it to find the position.
        holder.timeSwitch1.setTag(position);
        holder.timeSwitch1.setOnCheckedChangeListener(this);
        if (alarmBean.isOpen()) {
            holder.timeSwitch1.setChecked(true);
        } else {
            holder.timeSwitch1.setChecked(false);
        }
        // The repeat bit mask is turned into display text by CalendarUtil.
        String repeat =  CalendarUtil.getWeekString( mContext, alarmBean.repeat );
        holder.setMode.setText(repeat);
        return convertView;

    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean checked) {
        // The position comes from the tag set in getView; with no listener set, the change is
        // dropped.
        final Integer position = (Integer) button.getTag();
        if (this.listener != null) {
            this.listener.onSwitchClick(position, checked);
        }
    }

    /**
     * Caches a row's views so findViewById runs once per inflated row.
     */
    class Holder {
        TextView hourText, muniteText;
        TextView apText;
        TextView setMode, work_model;
        SwitchButton timeSwitch1;
        int size;

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }


    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the row position and the new switch state.
     */
    public interface OnCheckListener{
       void onSwitchClick(int position, boolean checked);
    }


}
