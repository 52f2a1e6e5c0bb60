/*
 * Binds Meterplantbean.Plant entries to plant rows with name, address, the day's consumption,
 * generation, purchase and sale figures, a plant picture and a status dot. Views are inflated and
 * cached in a Viewholder tag on first use; each getView reads the plant at that position and
 * rewrites the texts. The picture is loaded with Picasso when the bean has a URL, and the status
 * drawable is chosen from a fixed set of codes.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.Meterplantbean;
import calmeto.com.smartmeret.utils.Utils;

import java.util.List;

public class PlantlistAdapter extends BaseAdapter {
    /**
     * Read directly by getCount and getItem, so it must be non-null.
     */
    private List<Meterplantbean.Plant> plantdata;
    private Context context;

    public PlantlistAdapter(List<Meterplantbean.Plant> plantdata, Context context) {
        this.plantdata=plantdata;
        this.context=context;
    }

    @Override
    public int getCount() {
        return plantdata.size();
    }

    @Override
    public Object getItem(int position) {
        return plantdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if(convertView==null){
            viewholder=new Viewholder();
            convertView=LayoutInflater.from(context).inflate(R.layout.venderplant_item,null);
            viewholder.day_contv= (TextView) convertView.findViewById(R.id.daycon_tv);
            viewholder.day_gentv= (TextView) convertView.findViewById(R.id.daygen_tv);
            viewholder.nametv= (TextView) convertView.findViewById(R.id.plantname);
            viewholder.day_soldtv= (TextView) convertView.findViewById(R.id.daysold_tv);
            viewholder.day_purtv= (TextView) convertView.findViewById(R.id.daypur_tv);
            viewholder.location_tv= (TextView) convertView.findViewById(R.id.location_tv);
            viewholder.imgview= (ImageView) convertView.findViewById(R.id.plantview);
            viewholder.statusiv = (ImageView) convertView.findViewById(R.id.status);
            convertView.setTag(viewholder);
        }
        else {
            viewholder= (Viewholder) convertView.getTag();
        }
        Meterplantbean.Plant fi = plantdata.get(position);
        if(fi!=null){
            viewholder.nametv.setText(fi.plantName);
            // Each daily figure passes through Utils.decimalDeal and gets a " kWh" suffix.
            viewholder.day_contv.setText(Utils.decimalDeal(fi.daily_consumed) +" kWh");
            viewholder.location_tv.setText(fi.address);
            viewholder.day_gentv.setText((Utils.decimalDeal(fi.energy_today))+" kWh");
            viewholder.day_purtv.setText((Utils.decimalDeal(fi.daily_purchased))+" kWh");
            viewholder.day_soldtv.setText((Utils.decimalDeal(fi.daily_sold)+" kWh"));

            // With a URL, Picasso loads it scaled by fit() to the ImageView, showing plant_img1
            // while loading and when loading fails; without one the same drawable is set directly,
            // so either branch replaces a recycled row's old picture.
            if(!Utils.isnull(fi.picBig)) {
                Picasso.with(context).load(fi.picBig).fit().placeholder(R.drawable.plant_img1).error(R.drawable.plant_img1).into(viewholder.imgview);
            }else
            {
                viewholder.imgview.setImageResource(R.drawable.plant_img1);
            }
            //normal
            if (fi.status==0){
                // Only codes 0, 1, 4 and 7 set a drawable; any other code sets nothing, so a
                // recycled row keeps the previous plant's dot.
                viewholder.statusiv.setBackground(context.getResources().getDrawable(R.drawable.nomral_plant));
                //unline
            }else if(fi.status==1){
                viewholder.statusiv.setBackground(context.getResources().getDrawable(R.drawable.unline_plant));
            }else if(fi.status ==4){
                viewholder.statusiv.setBackground(context.getResources().getDrawable(R.drawable.blueyuandian));
                //warning
            }else if(fi.status ==7){
                viewholder.statusiv.setBackground(context.getResources().getDrawable(R.drawable.tixing_plant));
            }
        }


        return convertView;
    }

    /**
     * Caches the row's views in the tag so rebinding a recycled row skips the lookups.
     */
    class  Viewholder
    {
        TextView nametv,day_gentv,day_contv,day_purtv,day_soldtv,location_tv;
     ImageView imgview, statusiv;
    }
}
