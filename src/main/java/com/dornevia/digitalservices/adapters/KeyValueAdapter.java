/*
 * Lists KeyValue pairs as tappable text rows and reports a tapped row back to the activity that
 * hosts the list. Each row shows the pair's name. A tap calls the host's SetValue with the
 * adapter's key, the pair's id and its name, so one picker layout can fill several fields of one
 * form. The host is found by testing the context against four activity classes in turn.
 */
package com.dornevia.digitalservices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.employee_activities.AddNewDDActivity;
import com.dornevia.digitalservices.employee_activities.AddNewRDActivity;
import com.dornevia.digitalservices.member_activities.CreateDepositActivity;
import com.dornevia.digitalservices.member_activities.UpdateProfileActivity;
import com.dornevia.digitalservices.pojos.KeyValue;

import java.util.List;

public class KeyValueAdapter extends RecyclerView.Adapter<KeyValueAdapter.KeyValueVH> {

    Context context;
    List<KeyValue> list;
    /**
     * Passed back unchanged with every pick, so the host can tell which of its fields the list was
     * opened for.
     */
    int key;

    public KeyValueAdapter(Context context, List<KeyValue> list, int key) {
        this.context = context;
        this.list = list;
        this.key = key;
    }

    class KeyValueVH extends RecyclerView.ViewHolder {

        TextView textView;

        KeyValueVH(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.dialog_text);
        }
    }

    @NonNull
    @Override
    public KeyValueVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new KeyValueVH(LayoutInflater.from(context).inflate(R.layout.dilaog_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull KeyValueVH holder, int position) {
        final String id = list.get(position).getId();
        final String name = list.get(position).getName();
        holder.textView.setText(name);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A context that is none of these four classes makes the tap do nothing, so a new
                // host screen needs its own branch here.
                if (context instanceof CreateDepositActivity) {
                    ((CreateDepositActivity) context).SetValue(key, id, name);
                } else if (context instanceof UpdateProfileActivity) {
                    ((UpdateProfileActivity) context).SetValue(key, id, name);
                } else if (context instanceof AddNewDDActivity) {
                    ((AddNewDDActivity) context).SetValue(key, id, name);
                } else if (context instanceof AddNewRDActivity) {
                    ((AddNewRDActivity) context).SetValue(key, id, name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
