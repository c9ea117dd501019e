/*
 * Builds list dialogs on a BaseDialog.Builder. The setters are chained and each returns this. One
 * of the two item methods ends the chain by adding its content view and showing the dialog.
 * setListViewItem shows one text row per item and closes on the first tap.
 * setTextViewAndChekBoxItem shows a scrollable column of checkboxes, reports each toggle and
 * leaves confirmation to the Yes listener.
 */
package com.selroria.ipcall750.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.selroria.ipcall750.activity.BaseDialog;

/**
 * List dialogs on top of BaseDialog: a single-choice list or a list of checkboxes.
 * The last call (setListViewItem / setTextViewAndChekBoxItem) shows the dialog.
 */
public class BaseDialogUtils {
    private final Context context;
    /**
     * Shared by every setter; the item methods add their view to it and show it.
     */
    private final BaseDialog.Builder builder;

    public BaseDialogUtils(Context context) {
        this.context = context;
        builder = new BaseDialog.Builder(context);
    }

    public BaseDialogUtils setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    /** The Yes button's listener (the confirm of the checkbox list). */
    public BaseDialogUtils setYesListener(BaseDialog.YesListener listener) {
        builder.setYesListener(listener);
        return this;
    }

    public BaseDialogUtils setNoYes(boolean noYes) {
        builder.setNoYes(noYes);
        return this;
    }

    public BaseDialogUtils setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Sets the listener on the builder's dialog object itself, not through a builder setter.
        builder.getDialog().setOnDismissListener(listener);
        return this;
    }

    /** Shows the items as a list; a tap reports its index and closes the dialog. */
    public void setListViewItem(String[] items, final OnItemClickListen listener) {
        ListView list = new ListView(context);
        // simple_list_item_1 shows each string as one text row, and a row's position equals its
        // index in items.
        list.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, items));
        // The dialog is fetched before the click listener is made, so the anonymous listener can
        // dismiss it.
        final BaseDialog dialog = builder.addView(list).getDialog();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null listener is allowed; a tap then only closes the dialog.
                if (listener != null) {
                    listener.onClick(position);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /** Shows a checkbox per item; each change is reported, Yes runs the YesListener. */
    public void setTextViewAndChekBoxItem(String[] items, final onItemCheckedCHangeListener listener) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // item is final, so each checkbox's listener reports its own label string rather than an
        // index; with duplicate labels the listener cannot tell the boxes apart.
        for (final String item : items) {
            CheckBox box = new CheckBox(context);
            box.setText(item);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (listener != null) {
                        // Every change is reported, unchecking too; nothing here collects the set
                        // of checked items.
                        listener.onItemCheckedChange(item, isChecked);
                    }
                }
            });
            column.addView(box);
        }
        // Wrapped in a ScrollView so that a long item list scrolls inside the dialog.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        builder.addView(scroll).show();
    }

    public interface OnItemClickListen {
        void onClick(int which);
    }

    public interface onItemCheckedCHangeListener {
        void onItemCheckedChange(String item, boolean isChecked);
    }
}
