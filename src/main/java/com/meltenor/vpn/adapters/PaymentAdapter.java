/*
 * Shows in-app billing products from a list given by the caller, one row each with price,
 * description and title. The count and items come from that list, not from ArrayAdapter's own
 * storage. Rows are reused through an ItemHolder kept in each view's tag.
 */
package com.meltenor.vpn.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltenor.vpn.R;

import java.util.ArrayList;

import ua.rallezo.in_app_billing.SkuDetails;

public class PaymentAdapter extends ArrayAdapter {

    ArrayList<SkuDetails> skuDetailsList;
    LayoutInflater inflater;

    public PaymentAdapter(Context context, int resource, ArrayList<SkuDetails> skuDetailsList) {
        // No objects are passed to the superclass, so its internal list stays empty. getCount and
        // getItem are overridden to read skuDetailsList instead, and that field is the caller's
        // list itself.
        super(context, resource);
        this.skuDetailsList = skuDetailsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return skuDetailsList.size();
    }

    @Override
    public SkuDetails getItem(int position) {
        return skuDetailsList.get(position);
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        ItemHolder holder;

        // A recycled view already carries its holder, so its three text views are found only when
        // the row is first inflated.
        if(convertView != null) {
            holder = (ItemHolder) convertView.getTag();
        } else {

            convertView = inflater.inflate(R.layout.item_payment_list, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        }

        SkuDetails skuDetails = skuDetailsList.get(position);
        holder.price.setText(skuDetails.getPrice());
        holder.description.setText(skuDetails.getDescription());
        holder.title.setText(skuDetails.getTitle());

        return convertView;
    }

    private class ItemHolder {
        TextView price;
        TextView description;
        TextView title;

        public ItemHolder(View v) {
            price = v.findViewById(R.id.price_text_view);
            description = v.findViewById(R.id.description_text_view);
            title = v.findViewById(R.id.title_text_view);
        }
    }
}
