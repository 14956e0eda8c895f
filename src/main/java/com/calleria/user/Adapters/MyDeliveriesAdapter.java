/*
 * Shows the user's past deliveries, one row each, with price, order id, package size, pickup and
 * destination addresses, creation date and time, and distance. Tapping a row opens
 * DeliveryDetailsActivity. The row's model and the price text as displayed are passed along as
 * intent extras.
 */
package com.calleria.user.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calleria.user.Activities.DeliveryDetailsActivity;
import com.calleria.user.Models.MyDeliveriesDataModel;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyDeliveriesAdapter extends RecyclerView.Adapter<MyDeliveriesAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<MyDeliveriesDataModel> mDataList;

    public MyDeliveriesAdapter(Context mContext, ArrayList<MyDeliveriesDataModel> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.deliveries_item_layout, parent, false);
            return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
            DecimalFormat df2 = new DecimalFormat("##.00");
            // The pattern expects timestamps with milliseconds and an ISO offset, such as a
            // trailing Z or +05:00, and is handed to MyUtils for parsing createdAt.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault());
            final MyDeliveriesDataModel mDataOBj = mDataList.get(position);
            holder.mPrice.setText(mDataOBj.getPrice());
            holder.mOrderId.setText(mDataOBj.getOrder_id());
            holder.mPkgSize.setText(mDataOBj.getPkg_size());
            holder.mPickupAddress.setText(mDataOBj.getPickup_address());
            holder.mDestinationAddress.setText(mDataOBj.getDestination_address());
            // The same timestamp feeds both fields. Flags false, true fill the date view and true,
            // false fill the time view.
            holder.mDate.setText(MyUtils.getLocalDateTime(mDataOBj.getCreatedAt(), false, true,sdf));
            holder.mTime.setText(MyUtils.getLocalDateTime(mDataOBj.getCreatedAt(), true, false,sdf));

           String distance =  mDataOBj.getDistance();

           // The distance is shown exactly as the model stores it, with no formatting.
           holder.mDistance.setText(distance);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DeliveryDetailsActivity.class);
                // Passing the model as an extra requires MyDeliveriesDataModel to be Serializable
                // or Parcelable.
                intent.putExtra("deliveryObj",mDataOBj);
                // Sends the CharSequence currently shown in the price view, not a number.
                intent.putExtra("price",holder.mPrice.getText());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Caches the eight text views of a delivery row once per holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mOrderId, mPkgSize, mPickupAddress, mDestinationAddress, mDate, mTime,mPrice, mDistance;

        public MyViewHolder(View view) {
            super(view);
            mOrderId = view.findViewById(R.id.order_id);
            mPkgSize = view.findViewById(R.id.package_size_item);
            mPickupAddress = view.findViewById(R.id.pickup_address);
            mDestinationAddress = view.findViewById(R.id.destination_address);
            mDate = view.findViewById(R.id.date);
            mTime = view.findViewById(R.id.time_item);
            mPrice = view.findViewById(R.id.price_item);
            mDistance = view.findViewById(R.id.distance_item);
        }
    }
}
