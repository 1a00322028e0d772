/*
 * Turns a list of subject records into list rows, picking one of five row layouts for each record.
 * The choice depends on where its sign-up count (baoming_count) sits against up to three
 * thresholds (u_count1..u_count3), each paired with a price (price1..price3). getItemViewType
 * classifies a record into a layout. getView inflates that layout once per recycled view, caches
 * its child views in a typed holder stored as the view's tag, and fills in names, prices, counts,
 * tier rows and strike-through from the record. Each row also gets a click handler that opens
 * GrouponDetailActivity for the record's id. getItemViewType and getView test the same
 * comparisons, so a change to the bands in one must be made in the other.
 */
package com.norvitix.activity.groupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.GrouponSubjectBeen;
import com.norvitix.util.MoneyFormatUtil;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

public class GrouponSubjectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference as passed in. A null list makes getCount report zero rows, so
     * getItemViewType and getView are never called, and those two index the list without a null
     * check.
     */
    private List<GrouponSubjectBeen> subjects;
    /**
     * These five values are compile-time constants, which lets getView use them as switch case
     * labels. They run 0 to 4 with no gaps, matching the count returned by getViewTypeCount.
     */
    private final int typeOne = 0;
    private final int typeTwo = 1;
    private final int typeThree = 2;
    private final int typeFour = 3;
    private final int typeFive = 4;

    public GrouponSubjectAdapter(Context context, List<GrouponSubjectBeen> subjects) {
        this.context = context;
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        return subjects != null ? subjects.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        // Only a null list and a negative index give null. An index at or past the size goes
        // straight to List.get.
        if(subjects == null || index < 0) return null;
        return subjects.get(index);
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as its id.
        return id;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (typeOne to typeFive).
        // ListView keeps a separate recycle pool per type and expects every type id to be below
        // this count.
        return 5;
    }

    // Picks the layout from how the sign-up count compares with the tier thresholds
    @Override
    public int getItemViewType(int position) {
        final GrouponSubjectBeen subject = subjects.get(position);
        // max is the highest threshold, whatever order the three are stored in. A count equal to
        // max no longer gets typeFive.
        int max = Math.max(subject.u_count3, Math.max(subject.u_count2, subject.u_count1));
        // A zero count is tested first, so it gets typeFour even if a threshold is also zero.
        if (subject.baoming_count == 0){
            return typeFour;
        }else {
            // A count strictly between two adjacent thresholds gets typeOne. With thresholds 10,
            // 20 and 30, counts of 15 and 25 both land here.
            if(subject.baoming_count > subject.u_count1 && subject.baoming_count < subject.u_count2){
                return typeOne;
            }else if (subject.baoming_count > subject.u_count2 && subject.baoming_count < subject.u_count3){
                return typeOne;
            }else if (subject.baoming_count < subject.u_count1){
                return typeTwo;
            }else if (subject.baoming_count == subject.u_count1 && subject.baoming_count < max){
                return typeFive;
            }else if (subject.baoming_count == subject.u_count2 && subject.baoming_count < max){
                return typeFive;
            }else{
                return typeThree;
            }
        }
    }

    /**
     * Records which layout its view was inflated from, so getView can cast a recycled view's tag
     * back to the right holder subclass.
     */
    static class ViewHolder{
        int viewType;
    }
    /**
     * Child views of the typeOne layout. price, price1, price2 and num1..num3 are filled for
     * whichever of the two bands the count falls in.
     */
    static class ViewHolderOne extends ViewHolder{
        ImageView image;
        TextView name;
        TextView price;
        TextView price1;
        TextView price2;
        TextView num1;
        TextView num2;
        TextView num3;
        TextView submit;
    }

    /**
     * Child views of the typeTwo layout: the remaining count, the first price, the current count
     * and the first threshold.
     */
    static class ViewHolderTwo extends ViewHolder{
        ImageView image;
        TextView name;
        TextView num;
        TextView price1;
        TextView num1;
        TextView num2;
        TextView submit;
    }

    /**
     * Child views of the typeThree layout. Its three tier rows change visibility, background,
     * colour and strike-through depending on which threshold is highest.
     */
    static class ViewHolderThree extends ViewHolder{
        ImageView image;
        TextView name;
        TextView price;
        TextView price1;
        TextView price2;
        TextView price3;
        TextView num;
        TextView num1;
        TextView num2;
        TextView num3;
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
        TextView submit;
    }

    /**
     * Child views of the typeFour layout. Only the first threshold and its price are filled.
     */
    static class ViewHolderFour extends ViewHolder{
        ImageView image;
        TextView name;
        TextView num;
        TextView price1;
        TextView num1;
        TextView submit;
    }

    /**
     * Child views of the typeFive layout, showing the tier just reached and the next one.
     */
    static class ViewHolderFive extends ViewHolder{
        ImageView image;
        TextView name;
        TextView price;
        TextView price1;
        TextView price2;
        TextView num1;
        TextView num2;
        TextView submit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null only in the default branch, which no value returned by getItemViewType
        // selects.
        ViewHolder holder = null;
        View view = convertView;
        int viewType = getItemViewType(position);
        // A null convertView means no recycled row is available. The code inflates the layout for
        // this type, looks up each child view once, and stamps the holder with its type.
        if (view == null){
            switch (viewType){
                case typeOne:
                    ViewHolderOne cache = new ViewHolderOne();
                    // Passing false makes inflate use the parent's layout params without adding
                    // the row to the parent; ListView adds the row itself.
                    view = LayoutInflater.from(context).inflate(R.layout.item_groupon_subject_one,parent,false);
                    cache.image = (ImageView) view.findViewById(R.id.item_groupon_subject_one_image);
                    cache.name = (TextView) view.findViewById(R.id.item_groupon_subject_one_name);
                    cache.price = (TextView) view.findViewById(R.id.item_groupon_subject_one_price);
                    cache.price1 = (TextView) view.findViewById(R.id.item_groupon_subject_one_price1);
                    cache.price2 = (TextView) view.findViewById(R.id.item_groupon_subject_one_price2);
                    cache.num1 = (TextView) view.findViewById(R.id.item_groupon_subject_one_num1);
                    cache.num2 = (TextView) view.findViewById(R.id.item_groupon_subject_one_num2);
                    cache.num3 = (TextView) view.findViewById(R.id.item_groupon_subject_one_num3);
                    cache.submit = (TextView) view.findViewById(R.id.item_groupon_subject_one_submit);
                    cache.viewType = typeOne;
                    holder = cache;
                    break;

                case typeTwo:
                    ViewHolderTwo cache2 = new ViewHolderTwo();
                    view = LayoutInflater.from(context).inflate(R.layout.item_groupon_subject_two,parent,false);
                    cache2.image = (ImageView) view.findViewById(R.id.item_groupon_subject_two_image);
                    cache2.name = (TextView) view.findViewById(R.id.item_groupon_subject_two_name);
                    cache2.num = (TextView) view.findViewById(R.id.item_groupon_subject_two_num);
                    cache2.price1 = (TextView) view.findViewById(R.id.item_groupon_subject_two_price1);
                    cache2.num1 = (TextView) view.findViewById(R.id.item_groupon_subject_two_num1);
                    cache2.num2 = (TextView) view.findViewById(R.id.item_groupon_subject_two_num2);
                    cache2.submit = (TextView) view.findViewById(R.id.item_groupon_subject_two_submit);
                    cache2.viewType = typeTwo;
                    holder = cache2;
                    break;

                case typeThree:
                    ViewHolderThree cache3 = new ViewHolderThree();
                    view = LayoutInflater.from(context).inflate(R.layout.item_groupon_subject_three,parent,false);
                    cache3.image = (ImageView) view.findViewById(R.id.item_groupon_subject_three_image);
                    cache3.name = (TextView) view.findViewById(R.id.item_groupon_subject_three_name);
                    cache3.price = (TextView) view.findViewById(R.id.item_groupon_subject_three_price);
                    cache3.price1 = (TextView) view.findViewById(R.id.item_groupon_subject_three_price1);
                    cache3.price2 = (TextView) view.findViewById(R.id.item_groupon_subject_three_price2);
                    cache3.price3 = (TextView) view.findViewById(R.id.item_groupon_subject_three_price3);
                    cache3.num = (TextView) view.findViewById(R.id.item_groupon_subject_three_num);
                    cache3.num1 = (TextView) view.findViewById(R.id.item_groupon_subject_three_num1);
                    cache3.num2 = (TextView) view.findViewById(R.id.item_groupon_subject_three_num2);
                    cache3.num3 = (TextView) view.findViewById(R.id.item_groupon_subject_three_num3);
                    cache3.layout1 = (LinearLayout) view.findViewById(R.id.item_groupon_subject_three_layout1);
                    cache3.layout2 = (LinearLayout) view.findViewById(R.id.item_groupon_subject_three_layout2);
                    cache3.layout3 = (LinearLayout) view.findViewById(R.id.item_groupon_subject_three_layout3);
                    cache3.submit = (TextView) view.findViewById(R.id.item_groupon_subject_three_submit);
                    cache3.viewType = typeThree;
                    holder = cache3;
                    break;

                case typeFour:
                    ViewHolderFour cache4 = new ViewHolderFour();
                    view = LayoutInflater.from(context).inflate(R.layout.item_groupon_subject_four,parent,false);
                    cache4.image = (ImageView) view.findViewById(R.id.item_groupon_subject_four_image);
                    cache4.name = (TextView) view.findViewById(R.id.item_groupon_subject_four_name);
                    cache4.num = (TextView) view.findViewById(R.id.item_groupon_subject_four_num);
                    cache4.price1 = (TextView) view.findViewById(R.id.item_groupon_subject_four_price1);
                    cache4.num1 = (TextView) view.findViewById(R.id.item_groupon_subject_four_num1);
                    cache4.submit = (TextView) view.findViewById(R.id.item_groupon_subject_four_submit);
                    cache4.viewType = typeFour;
                    holder = cache4;
                    break;

                case typeFive:
                    ViewHolderFive cache5= new ViewHolderFive();
                    view = LayoutInflater.from(context).inflate(R.layout.item_groupon_subject_five,parent,false);
                    cache5.image = (ImageView) view.findViewById(R.id.item_groupon_subject_five_image);
                    cache5.name = (TextView) view.findViewById(R.id.item_groupon_subject_five_name);
                    cache5.price = (TextView) view.findViewById(R.id.item_groupon_subject_five_price);
                    cache5.price1 = (TextView) view.findViewById(R.id.item_groupon_subject_five_price1);
                    cache5.price2 = (TextView) view.findViewById(R.id.item_groupon_subject_five_price2);
                    cache5.num1 = (TextView) view.findViewById(R.id.item_groupon_subject_five_num1);
                    cache5.num2 = (TextView) view.findViewById(R.id.item_groupon_subject_five_num2);
                    cache5.submit = (TextView) view.findViewById(R.id.item_groupon_subject_five_submit);
                    cache5.viewType = typeFive;
                    holder = cache5;
                    break;

                default:break;
            }
            // Tagging the view with its holder lets later calls that recycle this view skip
            // inflation and the findViewById lookups.
            view.setTag(holder);
        }else {
            // ListView only hands back a view of the same type as this position, so this holder's
            // viewType matches the value computed above.
            holder = (ViewHolder) view.getTag();
        }

        final GrouponSubjectBeen subject = subjects.get(position);
        // Binding switches on the holder's stored type and re-tests the comparisons from
        // getItemViewType, so each case's inner branches line up with the band that chose the
        // layout.
        switch (holder.viewType){
            case typeOne:
                ViewHolderOne viewHolderOne = (ViewHolderOne) holder;
                ImageDisplayUtils.displayUnscaled(viewHolderOne.image, subject.cpp_detail_image);
                // String.replace removes every literal occurrence of cpp_detail_name from
                // car_detail_name. With "X" and "X Y", the text becomes "X" + " " + " Y".
                viewHolderOne.name.setText(subject.cpp_detail_name+" "+subject.car_detail_name.replace(subject.cpp_detail_name,""));
                // For the band between the first and second thresholds: price and price1 show
                // price1, price2 shows the next tier with a fixed suffix, and num1..num3 show the
                // lower threshold, the count and the upper threshold. For example, thresholds 10
                // and 20 with a count of 15 show 10, 15 and 20.
                if(subject.baoming_count > subject.u_count1 && subject.baoming_count < subject.u_count2){
                    viewHolderOne.price.setText(MoneyFormatUtil.formatAmount(subject.price1));
                    viewHolderOne.price1.setText(MoneyFormatUtil.formatAmount(subject.price1));
                    viewHolderOne.price2.setText(MoneyFormatUtil.formatAmount(subject.price2)+"万");
                    viewHolderOne.num1.setText(subject.u_count1 + "");
                    viewHolderOne.num2.setText(subject.baoming_count + "");
                    viewHolderOne.num3.setText(subject.u_count2 + "");
                }else if(subject.baoming_count > subject.u_count2 && subject.baoming_count < subject.u_count3){
                    viewHolderOne.price.setText(MoneyFormatUtil.formatAmount(subject.price2)+"");
                    viewHolderOne.price1.setText(MoneyFormatUtil.formatAmount(subject.price2)+"");
                    viewHolderOne.price2.setText(MoneyFormatUtil.formatAmount(subject.price3)+"万");
                    viewHolderOne.num1.setText(subject.u_count2+"");
                    viewHolderOne.num2.setText(subject.baoming_count+"");
                    viewHolderOne.num3.setText(subject.u_count3+"");
                }
                break;

            case typeTwo:
                ViewHolderTwo viewHolderTwo = (ViewHolderTwo) holder;
                ImageDisplayUtils.displayUnscaled(viewHolderTwo.image,subject.cpp_detail_image);
                viewHolderTwo.name.setText(subject.cpp_detail_name+" "+subject.car_detail_name.replace(subject.cpp_detail_name,""));
                // Shows how many sign-ups are still needed to reach the first threshold. With a
                // threshold of 10 and a count of 4, this is "6".
                viewHolderTwo.num.setText(""+(subject.u_count1-subject.baoming_count));
                viewHolderTwo.price1.setText(MoneyFormatUtil.formatAmount(subject.price1) + "万");
                viewHolderTwo.num1.setText(subject.baoming_count+"");
                viewHolderTwo.num2.setText(subject.u_count1+"");
                break;

            case typeThree:
                ViewHolderThree viewHolderThree = (ViewHolderThree) holder;
                ImageDisplayUtils.displayUnscaled(viewHolderThree.image, subject.cpp_detail_image);
                viewHolderThree.name.setText(subject.cpp_detail_name+" "+subject.car_detail_name.replace(subject.cpp_detail_name,""));
                // The count is shown with trailing spaces appended to the text.
                viewHolderThree.num.setText(subject.baoming_count+"    ");
                // Computed the same way as in getItemViewType. Which threshold equals max decides
                // how many tier rows are shown.
                int max = Math.max(subject.u_count3, Math.max(subject.u_count2, subject.u_count1));
                // When the third threshold is highest, all three rows are visible. The first two
                // are greyed and struck through, the third is highlighted, and the headline price
                // comes from price3. For example, thresholds 10, 20 and 30 with a count of 30.
                // Strike-through is set with a bitwise OR here and cleared with AND NOT in the
                // other branches, because a recycled typeThree view may still carry flags from
                // another row.
                if (max == subject.u_count3){
                    viewHolderThree.layout1.setVisibility(View.VISIBLE);
                    viewHolderThree.layout2.setVisibility(View.VISIBLE);
                    viewHolderThree.layout3.setVisibility(View.VISIBLE);
                    viewHolderThree.layout1.setBackgroundResource(R.drawable.background_text_gray_box);
                    viewHolderThree.layout2.setBackgroundResource(R.drawable.background_text_gray_box);
                    viewHolderThree.layout3.setBackgroundResource(R.drawable.background_text_light_green_box);

                    viewHolderThree.price.setText(MoneyFormatUtil.formatAmount(subject.price3));
                    viewHolderThree.price1.setText(MoneyFormatUtil.formatAmount(subject.price1) + "万");
                    viewHolderThree.price1.setPaintFlags(viewHolderThree.price1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolderThree.price1.setTextColor(context.getResources().getColor(R.color.hint_color));
                    viewHolderThree.num1.setTextColor(context.getResources().getColor(R.color.hint_color));
                    viewHolderThree.num1.setText("满"+subject.u_count1+"人");
                    viewHolderThree.num1.setPaintFlags(viewHolderThree.num1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    viewHolderThree.price2.setText(MoneyFormatUtil.formatAmount(subject.price2) + "万");
                    viewHolderThree.price2.setPaintFlags(viewHolderThree.price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolderThree.price2.setTextColor(context.getResources().getColor(R.color.hint_color));
                    viewHolderThree.num2.setTextColor(context.getResources().getColor(R.color.hint_color));
                    viewHolderThree.num2.setText("满"+subject.u_count2+"人");
                    viewHolderThree.num2.setPaintFlags(viewHolderThree.num2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    // price3 and num3 never get strike-through in any branch, so only their text
                    // and colour are set.
                    viewHolderThree.price3.setText(MoneyFormatUtil.formatAmount(subject.price3) + "万");
                    viewHolderThree.num3.setText("满"+subject.u_count3+"人");
                    viewHolderThree.price3.setTextColor(context.getResources().getColor(R.color.price_down));
                    viewHolderThree.num3.setTextColor(context.getResources().getColor(R.color.price_down));
                }else if(max == subject.u_count2) {
                    viewHolderThree.layout1.setVisibility(View.VISIBLE);
                    viewHolderThree.layout2.setVisibility(View.VISIBLE);
                    viewHolderThree.layout3.setVisibility(View.INVISIBLE);

                    viewHolderThree.layout1.setBackgroundResource(R.drawable.background_text_gray_box);
                    // layout3 keeps whatever background it had before, since it is hidden in this
                    // branch.
                    viewHolderThree.layout2.setBackgroundResource(R.drawable.background_text_light_green_box);

                    viewHolderThree.price.setText(MoneyFormatUtil.formatAmount(subject.price2));
                    viewHolderThree.price1.setText(MoneyFormatUtil.formatAmount(subject.price1) + "万");
                    viewHolderThree.price1.setPaintFlags(viewHolderThree.price1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolderThree.num1.setText("满"+subject.u_count1+"人");
                    viewHolderThree.num1.setPaintFlags(viewHolderThree.num1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolderThree.price1.setTextColor(context.getResources().getColor(R.color.hint_color));
                    viewHolderThree.num1.setTextColor(context.getResources().getColor(R.color.hint_color));

                    viewHolderThree.price2.setText(MoneyFormatUtil.formatAmount(subject.price2) + "万");
                    viewHolderThree.num2.setText("满"+subject.u_count2+"人");
                    viewHolderThree.price2.setTextColor(context.getResources().getColor(R.color.price_down));
                    // Clears the strike that the all-three-tiers branch may have left on a
                    // recycled view, so the current tier reads as active.
                    viewHolderThree.price2.setPaintFlags(viewHolderThree.price2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolderThree.num2.setPaintFlags(viewHolderThree.num2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolderThree.num2.setTextColor(context.getResources().getColor(R.color.price_down));
                } else {
                    // When only the first threshold is highest, one row is shown and highlighted,
                    // and the headline price comes from price1.
                    viewHolderThree.layout1.setVisibility(View.VISIBLE);
                    viewHolderThree.layout2.setVisibility(View.INVISIBLE);
                    viewHolderThree.layout3.setVisibility(View.INVISIBLE);

                    viewHolderThree.layout1.setBackgroundResource(R.drawable.background_text_light_green_box);
                    viewHolderThree.price.setText(MoneyFormatUtil.formatAmount(subject.price1));
                    viewHolderThree.price1.setText(MoneyFormatUtil.formatAmount(subject.price1) + "万");
                    viewHolderThree.num1.setText("满"+subject.u_count1+"人");
                    viewHolderThree.price1.setTextColor(context.getResources().getColor(R.color.price_down));
                    // price1 and num1 may still carry strike-through from an earlier row bound
                    // through another branch, so it is cleared here.
                    viewHolderThree.price1.setPaintFlags(viewHolderThree.price1.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolderThree.num1.setPaintFlags(viewHolderThree.num1.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolderThree.num1.setTextColor(context.getResources().getColor(R.color.price_down));
                }
                break;

            case typeFour:
                ViewHolderFour viewHolderFour = (ViewHolderFour) holder;
                ImageDisplayUtils.displayUnscaled(viewHolderFour.image, subject.cpp_detail_image);
                viewHolderFour.name.setText(subject.cpp_detail_name+" "+subject.car_detail_name.replace(subject.cpp_detail_name,""));
                // The count is always zero for typeFour, so this shows u_count1, the same number
                // as num1.
                viewHolderFour.num.setText((subject.u_count1-subject.baoming_count)+"");
                viewHolderFour.price1.setText(MoneyFormatUtil.formatAmount(subject.price1) +"万");
                viewHolderFour.num1.setText(subject.u_count1+"");
                break;

            case typeFive:
                ViewHolderFive viewHolderFive = (ViewHolderFive) holder;
                ImageDisplayUtils.displayUnscaled(viewHolderFive.image, subject.cpp_detail_image);
                viewHolderFive.name.setText(subject.cpp_detail_name+" "+subject.car_detail_name.replace(subject.cpp_detail_name,""));
                // A count exactly on the first threshold shows price1 as current and price2 as
                // next, with num1 and num2 the reached and next thresholds. For example,
                // thresholds 10, 20 and 30 with a count of 10 show 10 and 20.
                if(subject.baoming_count == subject.u_count1){
                    viewHolderFive.price.setText(MoneyFormatUtil.formatAmount(subject.price1) +"");
                    viewHolderFive.price1.setText(MoneyFormatUtil.formatAmount(subject.price1) +"");
                    viewHolderFive.price2.setText(MoneyFormatUtil.formatAmount(subject.price2) +"万");
                    viewHolderFive.num1.setText(subject.u_count1+"");
                    viewHolderFive.num2.setText(subject.u_count2+"");
                } else if (subject.baoming_count == subject.u_count2){
                    viewHolderFive.price.setText(MoneyFormatUtil.formatAmount(subject.price2));
                    viewHolderFive.price1.setText(MoneyFormatUtil.formatAmount(subject.price2));
                    viewHolderFive.price2.setText(MoneyFormatUtil.formatAmount(subject.price3) +"万");
                    viewHolderFive.num1.setText(subject.u_count2+"");
                    viewHolderFive.num2.setText(subject.u_count3+"");
                }

                break;

            default:break;
        }


        // A new listener is set on every bind and captures this position's subject. A recycled row
        // therefore opens the record it now shows, not the one it was inflated for. The record's
        // id is passed under the "id" extra.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,GrouponDetailActivity.class);
                intent.putExtra("id",subject.id);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
