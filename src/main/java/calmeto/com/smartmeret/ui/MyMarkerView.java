/*
 * Chart marker that shows one whole-number value from the touched entry: the high of a candle
 * entry, or the x of any other entry. Each refresh sets the text with grouping separators and
 * hides the text view when the value rounds to zero.
 */
package calmeto.com.smartmeret.ui;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import calmeto.com.smartmeret.R;

public class MyMarkerView extends MarkerView {

    private TextView tvContent;


    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        // The layout passed in must contain a TextView with id tvContent.
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Candle entries show their high rather than their x.
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            // Zero decimals with grouping, so 1234.6 is shown as "1,235".
            tvContent.setText("" +Utils.formatNumber(ce.getHigh(), 0, true));
            // Formats the value again without grouping separators and hides the marker when it
            // rounds to zero.
            if (Float.parseFloat(Utils.formatNumber(ce.getHigh(), 0, false))==0){
                tvContent.setVisibility(INVISIBLE);

            }else {
                tvContent.setVisibility(VISIBLE);
            }
        } else {

            // Other entries show their x, so 0.4 formats as "0" and the text is hidden.
            tvContent.setText("" +Utils.formatNumber(e.getX(), 0, true));
            if (Float.parseFloat(Utils.formatNumber(e.getX(), 0, false))==0){
                tvContent.setVisibility(INVISIBLE);
            }else {
                tvContent.setVisibility(VISIBLE);
            }
        }
    }

}
