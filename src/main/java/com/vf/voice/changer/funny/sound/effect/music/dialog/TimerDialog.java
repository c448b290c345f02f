/*
 * Shows a list dialog of five fixed timer choices, each with a check or uncheck icon. The
 * constructor receives the current choice and stores it in selectedIndex. The adapter reads
 * selectedIndex to mark one row, and show() scrolls to that row. Tapping a row passes its
 * position, 0 to 4, to the optional listener and then closes the dialog. The window is set up
 * before the content is attached, and its width is 48 dp less than the screen width.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;

public class TimerDialog extends Dialog {

    /**
     * Row position of the current choice; -1 means no timer and is drawn on row 0.
     */
    private int selectedIndex;

    public interface OnTimerSelectedListener {
        void onTimerSelected(int index);
    }

    /**
     * Labels are built from string resources once per dialog instance. A number is joined to a
     * unit with no space, so "10" plus the minutes string gives one label.
     */
    String[] timeOptions = {
            ApplicationEx.getInstance().getString(R.string.txt_no_timer),
            "10" + ApplicationEx.getInstance().getString(R.string.minutes),
            "30" + ApplicationEx.getInstance().getString(R.string.minutes),
            "1" + ApplicationEx.getInstance().getString(R.string.hour),
            "2" + ApplicationEx.getInstance().getString(R.string.hours)};

    private ListView timeListView;
    private OnTimerSelectedListener listener = null;

    public TimerDialog(Context context, int index) {
        super(context);
        selectedIndex = index;
        // requestWindowFeature must run before any content is set, or the framework throws, so
        // setupWindow comes before setContentView.
        setupWindow();
        View contentView = createContentView(context);
        int width = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(48);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, layoutParams);
    }

    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.dialog_relax_time_set, null);
        timeListView = (ListView) view.findViewById(R.id.lv_time_select);
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The listener receives the row position itself, so 0 is "no timer", 1 is 10
                // minutes and 4 is 2 hours. With no listener set, the dialog still closes.
                if (listener != null) listener.onTimerSelected(index);
                dismiss();
            }
        });
        timeListView.setAdapter(new BaseAdapter() {
            // An index of -1 (no timer set) marks the first option as selected
            private boolean isSelected(int position) {
                if (selectedIndex == -1 && position == 0)
                    return true;
                if (selectedIndex == position)
                    return true;
                return false;
            }

            public String getTitle(int position) {
                return timeOptions[position];
            }

            @Override
            public int getCount() {
                return timeOptions.length;
            }

            @Override
            public Object getItem(int i) {
                return getTitle(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Recycled rows reuse the ViewHolder kept in the tag, so findViewById runs only
                // when a row is first inflated.
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.item_relax_time_set, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.title.setText(getTitle(position));
                int drawableId = isSelected(position) ? R.drawable.ico_select_blue_check : R.drawable.ico_select_blue_uncheck;
                holder.icon.setImageResource(drawableId);
                return convertView;
            }

            class ViewHolder {
                private TextView title;
                private AppCompatImageView icon;

                public ViewHolder(View view) {
                    title = (TextView) view.findViewById(R.id.textView);
                    icon = (AppCompatImageView) view.findViewById(R.id.imageView);
                }
            }
        });
        return view;
    }

    private void setupWindow() {
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setListener(OnTimerSelectedListener l) {
        listener = l;
    }

    @Override
    public void show() {
        super.show();
        if (timeListView != null) {
            // Both calls place the stored row at the top of the list. This runs only after the
            // content view exists, which the constructor guarantees.
            timeListView.smoothScrollToPositionFromTop(selectedIndex, 0, 200);
            timeListView.setSelection(selectedIndex);
        }
    }
}
