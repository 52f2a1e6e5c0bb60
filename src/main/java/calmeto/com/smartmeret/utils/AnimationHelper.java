/*
 * Animates power-flow arrows along four paths of image views by lighting one view at a time and
 * stepping the lit position every 300 ms. The constructor looks up the views and groups each path
 * into an array whose order sets the direction of travel. Each start method posts a
 * self-rescheduling Runnable to a shared Handler. The matching stop method cancels it, rewinds
 * that path's index and redraws the resting images. A boolean per path keeps a second start from
 * posting a duplicate loop. Both grid directions walk the same twelve views, in opposite orders.
 */
package calmeto.com.smartmeret.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import calmeto.com.smartmeret.R;

public class AnimationHelper
{
    private ImageView rightview1,rightview2,rightview3,rightview4,rightview5;
    private ImageView rightviewh1,rightviewh2,rightviewh3,rightviewh4,rightviewh5,rightviewh6,rightviewh7;
    /**
     * Five vertical views followed by the horizontal ones from h7 back to h1; the frame task
     * lights them in this order.
     */
    private ImageView[] gridinverArrows;
    /**
     * Same twelve views as gridinverArrows, reversed, so rightview5 sits at index 7 here and at
     * index 4 there.
     */
    private ImageView[] grid2inverterArrows;

    /**
     * Each flag is true while its path's Runnable is scheduled; start and stop test it so repeated
     * calls do nothing.
     */
    private boolean isGrid2InverterStart;
    private boolean isInverter2GridStart;
    private boolean isGen2InverterStart;
    private boolean isInverter2ConStart;

    /**
     * Delay in milliseconds before the first frame and between every later frame.
     */
    private int animationtime = 300;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this helper, and every
     * frame touches views on that thread.
     */
    private Handler handler = new Handler();

    private ImageView leftv01,leftv02,leftv03,leftv04,leftv05,leftv06,leftv07;//generator to inverter
    private ImageView lefth01,lefth02,lefth03,lefth04,lefth05;
    private ImageView[] geninverterArrows;
    /**
     * Position of the view to light on the next frame of the generator path; stop resets it to 0.
     */
    private int geninverterArrowsIndex = 0;
    private ImageView buttom_01,buttom_02,buttom_03,buttom_04,buttom_05;//inverter to com
    private ImageView[] COnInverterArrows;
    private int COnInverterArrowsIndex = 0;
    /**
     * Shared by the inverter-to-grid loop only; the reverse loop keeps its own grid2inverterindex.
     */
    private int gridArrowIndex = 0;
    private Context context;

    public AnimationHelper(Context context, View rootView)
    {
        this.context = context;
        initview(rootView);
    }



    /**
     * Must run before any start call, since the reset and frame methods index straight into the
     * arrays built here.
     */
    public void initview(View rootView)
    {
        rightview1 = rootView.findViewById(R.id.rightview1);
        rightview2 = rootView.findViewById(R.id.rightview2);
        rightview3 = rootView.findViewById(R.id.rightview3);
        rightview4 = rootView.findViewById(R.id.rightview4);
        rightview5 = rootView.findViewById(R.id.rightview5);

        rightviewh1 = rootView.findViewById(R.id.rightviewh1);
        rightviewh2 = rootView.findViewById(R.id.rightviewh2);
        rightviewh3 = rootView.findViewById(R.id.rightviewh3);
        rightviewh4 = rootView.findViewById(R.id.rightviewh4);
        rightviewh5 = rootView.findViewById(R.id.rightviewh5);
        rightviewh6 = rootView.findViewById(R.id.rightviewh6);
        rightviewh7 = rootView.findViewById(R.id.rightviewh7);

        //粒子移动动画
        gridinverArrows = new ImageView[]{
                rightview1,rightview2,rightview3,rightview4,rightview5,rightviewh7,rightviewh6,rightviewh5,rightviewh4,rightviewh3,rightviewh2,rightviewh1
        };

        //与上面相反的顺序
        grid2inverterArrows = new ImageView[]{
                rightviewh1,rightviewh2,rightviewh3,rightviewh4,rightviewh5,rightviewh6,rightviewh7,rightview5,rightview4,rightview3,rightview2,rightview1
        };

        lefth01 = rootView.findViewById(R.id.lefth01);
        lefth02 = rootView.findViewById(R.id.lefth02);
        lefth03 = rootView.findViewById(R.id.lefth03);
        lefth04 = rootView.findViewById(R.id.lefth04);
        lefth05 = rootView.findViewById(R.id.lefth05);
        leftv01 = rootView.findViewById(R.id.leftv01);
        leftv02 = rootView.findViewById(R.id.leftv02);
        leftv03 = rootView.findViewById(R.id.leftv03);
        leftv04 = rootView.findViewById(R.id.leftv04);
        leftv05 = rootView.findViewById(R.id.leftv05);
        leftv06 = rootView.findViewById(R.id.leftv06);
        leftv07 = rootView.findViewById(R.id.leftv07);
        //粒子移动动画
        geninverterArrows = new ImageView[]{
                leftv01,leftv02,leftv03,leftv04,leftv05,leftv06,leftv07,lefth01,lefth02,lefth03,lefth04,lefth05
        };

        buttom_01 = rootView.findViewById(R.id.buttom_01);
        buttom_02 = rootView.findViewById(R.id.buttom_02);
        buttom_03 = rootView.findViewById(R.id.buttom_03);
        buttom_04 = rootView.findViewById(R.id.buttom_04);
        buttom_05 = rootView.findViewById(R.id.buttom_05);
        //粒子移动动画
        COnInverterArrows = new ImageView[]{
                buttom_01,buttom_02,buttom_03,buttom_04,buttom_05
        };
    }

    /**
     * Resting state for the generator path: index 7 (lefth01) shows the left_low image and every
     * other view shows status_disable.
     */
    private void resetgen2InverterArrow()
    {
        for (int i = 0; i < geninverterArrows.length; i++) {
            ImageView arrow = geninverterArrows[i];
            if (i == 7) {
                arrow.setBackground(context.getResources().getDrawable(R.drawable.left_low));
            } else {
                arrow.setBackground(context.getResources().getDrawable(R.drawable.status_disable));
            }
        }
    }

    /**
     * The com path has no special view, so all five views go back to status_disable.
     */
    private void resetinverter2comArrow()
    {
        for (int i = 0; i < COnInverterArrows.length; i++) {
            ImageView arrow = COnInverterArrows[i];
            arrow.setBackground(context.getResources().getDrawable(R.drawable.status_disable));
        }
    }

    /**
     * Used by both grid directions; index 4 here is rightview5, the same view that sits at index 7
     * of the reversed array, so it returns to right_low either way.
     */
    private void resetGrid2InverterArrow()
    {
        for (int i = 0; i < gridinverArrows.length; i++) {
            ImageView arrow = gridinverArrows[i];
            if (i == 4) {
                arrow.setBackground(context.getResources().getDrawable(R.drawable.right_low));
            } else {
                arrow.setBackground(context.getResources().getDrawable(R.drawable.status_disable));
            }
        }
    }

    /**
     * The first frame is drawn only after animationtime, not at once.
     */
    public void startInverter2Grid()
    {
        if (!isInverter2GridStart) {
            isInverter2GridStart = true;
            handler.postDelayed(Inverter2gridTask, animationtime);
        }
    }

    /**
     * Removing the pending post is enough to end the loop, because each run reschedules itself
     * only after it draws.
     */
    public void stopInverter2Grid()
    {
        if (isInverter2GridStart) {
            handler.removeCallbacks(Inverter2gridTask);
            isInverter2GridStart = false;
            gridArrowIndex = 0;
            resetGrid2InverterArrow();
        }
    }

    /**
     * Lit position for the grid-to-inverter loop, counting through grid2inverterArrows.
     */
    private int grid2inverterindex = 0;

    public void startGrid2Inverter()
    {
        if (!isGrid2InverterStart) {
            isGrid2InverterStart = true;
            handler.postDelayed(grid2InverterTask, animationtime);
        }
    }

    /**
     * Resets through the same method as stopInverter2Grid because both arrays hold the same views.
     */
    public void stopGrid2Inverter()
    {
        if (isGrid2InverterStart) {
            handler.removeCallbacks(grid2InverterTask);
            isGrid2InverterStart = false;
            grid2inverterindex = 0;
            resetGrid2InverterArrow();
        }
    }


    /**
     * Same guard-then-post pattern as the grid paths, using gen2inverterTask.
     */
    public void startgen2Inverter()
    {
        if (!isGen2InverterStart) {
            isGen2InverterStart = true;
            handler.postDelayed(gen2inverterTask, animationtime);
        }
    }

    public void stopgen2Inverter() {
        if (isGen2InverterStart) {
            handler.removeCallbacks(gen2inverterTask);
            isGen2InverterStart = false;
            geninverterArrowsIndex = 0;
            resetgen2InverterArrow();
        }
    }

    /**
     * Starts the five-view com loop with the same delay.
     */
    public void startinverter2com() {
        if (!isInverter2ConStart) {
            isInverter2ConStart = true;
            handler.postDelayed(inverter2comTask, animationtime);
        }
    }

    public void stopinverter2com() {
        if (isInverter2ConStart) {
            handler.removeCallbacks(inverter2comTask);
            isInverter2ConStart = false;
            COnInverterArrowsIndex = 0;
            resetinverter2comArrow();
        }
    }

    /**
     * Each frame redraws all twelve views: the one at gridArrowIndex gets the lit image and the
     * rest get the dim one, with rightview5 using right_high/right_low instead of
     * status_enable/status_disable.
     */
    private Runnable Inverter2gridTask = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < gridinverArrows.length; i++) {
                ImageView arrow = gridinverArrows[i];
                if (gridArrowIndex == i) {
                    if (i ==4) {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.right_high));
                    } else {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.status_enable));
                    }
                } else {
                    if (i ==4) {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.right_low));
                    } else {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.status_disable));
                    }

                }
            }
            // Wraps after the last view: index 11 becomes 12, which is not below the length 12, so
            // it returns to 0 and the highlight starts again at rightview1.
            gridArrowIndex++;
            if (gridArrowIndex >= gridinverArrows.length) {
                gridArrowIndex = 0;
            }
            // Reposting this same Runnable keeps the loop going until stop removes it.
            handler.postDelayed(this, animationtime);
        }
    };

    /**
     * Same frame logic over the reversed array, so the highlight moves from rightviewh1 toward
     * rightview1; index 7 (rightview5) uses the right_* images.
     */
    private Runnable grid2InverterTask = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < grid2inverterArrows.length; i++) {
                ImageView arrow = grid2inverterArrows[i];
                if (grid2inverterindex == i) {
                    if (i == 7) {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.right_high));
                    } else {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.status_enable));
                    }
                } else {
                    if (i == 7) {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.right_low));
                    } else {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.status_disable));
                    }

                }
            }
            grid2inverterindex++;
            if (grid2inverterindex >= grid2inverterArrows.length) {
                grid2inverterindex = 0;
            }
            handler.postDelayed(this, animationtime);
        }
    };

    /**
     * Index 7 (lefth01) takes left_high when lit and left_low otherwise, matching
     * resetgen2InverterArrow.
     */
    private Runnable gen2inverterTask = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < geninverterArrows.length; i++) {
                ImageView arrow = geninverterArrows[i];
                if (geninverterArrowsIndex == i) {
                    if (i == 7) {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.left_high));
                    } else {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.status_enable));
                    }
                } else {
                    if (i == 7) {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.left_low));
                    } else {
                        arrow.setBackground(context.getResources().getDrawable(R.drawable.status_disable));
                    }
                }
            }
            geninverterArrowsIndex++;
            if (geninverterArrowsIndex >= geninverterArrows.length) {
                geninverterArrowsIndex = 0;
            }
            handler.postDelayed(this, animationtime);
        }
    };

    /**
     * Cycles positions 0 to 4; after buttom_05 is lit the index wraps to 0.
     */
    private Runnable inverter2comTask = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < COnInverterArrows.length; i++) {
                ImageView arrow = COnInverterArrows[i];
                if (COnInverterArrowsIndex == i) {
                    arrow.setBackground(context.getResources().getDrawable(R.drawable.status_enable));
                } else {
                    arrow.setBackground(context.getResources().getDrawable(R.drawable.status_disable));
                }
            }
            COnInverterArrowsIndex++;
            if (COnInverterArrowsIndex >= COnInverterArrows.length) {
                COnInverterArrowsIndex = 0;
            }
            handler.postDelayed(this, animationtime);
        }
    };
}
