/*
 * Fills the navigation drawer with icon-and-label rows. A tap passes the row's position, the item
 * count and the item's name to the registered listener, then closes the drawer from its start
 * edge. The tapped position is kept in index, and all rows are bound again.
 */
package com.calleria.user.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calleria.user.Models.NavigationItemsModels;
import com.calleria.user.R;

import java.util.ArrayList;

public class NavigationItemsAdapter extends RecyclerView.Adapter<NavigationItemsAdapter.MyViewHolder> {

    /**
     * Set through setNavigationItemClickListener, and a tap calls it directly.
     */
    private NavigationIteClickListener clickListener;
    Context mContext;
    ArrayList<NavigationItemsModels> mData;
    DrawerLayout mDrawer;
    /**
     * Stays -1 until the first tap, so no row counts as tapped before that.
     */
    int index = -1;

    public NavigationItemsAdapter(Context mContext, ArrayList<NavigationItemsModels> mData,DrawerLayout mDrawer) {
        this.mContext = mContext;
        this.mData = mData;
        this.mDrawer = mDrawer;
    }

    public void setNavigationItemClickListener(NavigationIteClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent's context rather than the stored mContext.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, parent, false);
            return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

            holder.mIcon.setImageResource(mData.get(position).getImageResource());
            holder.mIconText.setText(mData.get(position).getItemName());

        holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onNavItemClick(position,mData.size(),mData.get(position).getItemName());
                mDrawer.closeDrawer(GravityCompat.START);
                // The position is recorded after the listener runs and the drawer closes; the full
                // refresh then rebinds every row against it.
                index = position;
                notifyDataSetChanged();
            }
        });

        // When the tapped row is bound again, it only closes the drawer and keeps its current
        // background. Every other row is reset to white.
        if(index == position){
            mDrawer.closeDrawer(GravityCompat.START);
        }else{
            holder.mRootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mIconText;
        public ImageView mIcon;
        LinearLayout mRootLayout;

        public MyViewHolder(View view) {
            super(view);
           mRootLayout =  view.findViewById(R.id.rooLayoutDrawer);
           mIcon = view.findViewById(R.id.drawer_icon);
           mIconText = view.findViewById(R.id.drawer_text);
        }
    }

    /**
     * Receives the tapped position, the total item count and the item's name.
     */
    public interface NavigationIteClickListener
    {
        void  onNavItemClick(int position, int dataItemsSize,String name);
    }

}
