/*
 * Shows each service as an image and a title, and hands a tapped service to the hosting
 * WalletReportActivity. Rows come from EServiceData objects: the image is a drawable resource id
 * and the title is plain text. The adapter keeps the list it is given and reads it again on every
 * bind and count.
 */
package com.dornevia.digitalservices.e_service.eadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.digitalservices.R;
import com.dornevia.digitalservices.e_service.epojo.EServiceData;
import com.dornevia.digitalservices.wallet.WalletReportActivity;

import java.util.List;

public class EServiceAdapter extends RecyclerView.Adapter<EServiceAdapter.EServiceVH> {

    Context context;
    List<EServiceData> list;

    public EServiceAdapter(Context context, List<EServiceData> list) {
        this.context = context;
        this.list = list;
    }

    class EServiceVH extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;

        EServiceVH(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.eservice_image);
            textView = itemView.findViewById(R.id.eservice_title);
        }
    }

    @NonNull
    @Override
    public EServiceVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EServiceVH(LayoutInflater.from(context).inflate(R.layout.eservice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EServiceVH holder, int position) {
        final EServiceData data = list.get(position);
        holder.imageView.setImageResource(data.getImage());
        holder.textView.setText(data.getTitle());
        // The context is cast to WalletReportActivity, so hosting this adapter in any other
        // activity throws ClassCastException on tap. The item's id is passed as both the first and
        // the third argument.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WalletReportActivity) context).onSelectService(data.getId(), data.getTitle(), data.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
