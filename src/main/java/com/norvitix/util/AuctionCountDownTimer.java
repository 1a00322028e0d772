/*
 * Shows a countdown as text on each tick of Android's CountDownTimer. Four days or more appear as
 * a day count with a day suffix, and anything less as padded hours, minutes and seconds. The text
 * goes either to the one TextView passed in, or in list mode to the view found by tag inside a
 * parent ViewGroup, after it is saved in the item's oldTime field. Every update goes through
 * setColor or setDayColor, which lay spans over the digit groups.
 */
package com.norvitix.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.entity.AuctionListBeen;

import java.util.List;

public class AuctionCountDownTimer extends CountDownTimer {
    private Context context;
    private TextView timeView;
    private List<AuctionListBeen> auctionList;
    private String itemTag;
    private ViewGroup  listParent;
    private int itemPosition;
    /**
     * Scratch values that each onTick call overwrites; nothing carries over between ticks.
     */
    private long remainingSeconds=0,secondsRemainder=0,secondsPart=0,quotient=0,minutesPart=0;

    public AuctionCountDownTimer(long millisInFuture, long countDownInterval, TextView timeView,Context context) {
        super(millisInFuture, countDownInterval);
        this.timeView=timeView;
        this.context=context;
    }
    public AuctionCountDownTimer(long millisInFuture, long countDownInterval,String itemTag,ViewGroup listParent,Context context,
                                 List<AuctionListBeen> auctionList,int itemPosition) {
        super(millisInFuture, countDownInterval);
        this.context=context;
        this.itemTag=itemTag;
        this.listParent=listParent;
        this.auctionList=auctionList;
        this.itemPosition=itemPosition;
    }

    /**
     * The mode depends on timeView. The first constructor sets it; the second leaves it null and
     * supplies the list fields instead. In list mode an empty list skips both the oldTime write
     * and the view update, and itemPosition must be a valid index. A null from findViewWithTag, as
     * when the row is no longer inside the parent, skips only the view update.
     */
    private void adText(String txt){
        if(timeView!=null){
            timeView.setText(setColor(txt));
        }else{
            if(auctionList.size()!=0){
                auctionList.get(itemPosition).oldTime=txt;
                TextView tv=  (TextView) listParent.findViewWithTag(itemTag);
                if(tv!=null){
                    tv.setText(setColor(txt));
                }
            }
        }
    }
    /**
     * Uses the same routing as adText, but for the day-count text, whose length varies.
     */
    private void adDayText(String txt){
        if(timeView!=null){
            timeView.setText(setDayColor(txt));
        }else{
            if(auctionList.size()!=0){
                auctionList.get(itemPosition).oldTime=txt;
                TextView tv=  (TextView) listParent.findViewWithTag(itemTag);
                if(tv!=null){
                    tv.setText(setDayColor(txt));
                }
            }
        }

    }

    @Override
    public void onFinish() {
        adText(" 00  :  00  :  00 ");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        remainingSeconds=millisUntilFinished/1000;
        // 345600 seconds is four days. For example, 400000 seconds gives 400000/86400 = 4, so the
        // text is " 4  天".
        if(remainingSeconds>=4*60*60*24){   //大于等于4天
            adDayText(" "+(int)(remainingSeconds/(60*60*24))+"  天");
        }else if(remainingSeconds<60){   //不足一分钟
            adText(" 00  :  00  :  "+(remainingSeconds<10?"0"+remainingSeconds:remainingSeconds)+" ");
        }else if(remainingSeconds<60*60){  //不足一个小时
            secondsRemainder=remainingSeconds%60;
            quotient=remainingSeconds/60;
            if(secondsRemainder==0){
                adText(" 00  :  "+(quotient<10?"0"+quotient:quotient)+"  :  00 ");
            }else{
                adText(" 00  :  "+(quotient<10?"0"+quotient:quotient)+"  :  "+(secondsRemainder<10?"0"+secondsRemainder:secondsRemainder)+" ");
            }
        }else{  //超过一个小时
            // Hours here run from 1 to 95, so every field fits two digits and the text keeps the
            // 18-character layout that setColor needs. For 3725 seconds, the remainder is 125 and
            // the hours are 1; then the minutes are 2 and the seconds 5, giving " 01  :  02  :  05
            // ". The zero-remainder branches print the same layout as the general branch.
            secondsRemainder=remainingSeconds%(60*60);
            quotient=remainingSeconds/(60*60);
            if(secondsRemainder==0){
                adText(" "+(quotient<10?"0"+quotient:quotient)+"  :  00  :  00 ");
            }else if(secondsRemainder<60){
                adText(" "+(quotient<10?"0"+quotient:quotient)+"  :  00  :  "+(secondsRemainder<10?"0"+secondsRemainder:secondsRemainder)+" ");
            }else{
                secondsPart=secondsRemainder%60;
                minutesPart=secondsRemainder/60;
                if(secondsPart==0){
                    adText(" "+(quotient<10?"0"+quotient:quotient)+"  :  "+(minutesPart<10?"0"+minutesPart:minutesPart)+"  :  00 ");
                }else{
                    adText(" "+(quotient<10?"0"+quotient:quotient)+"  :  "+(minutesPart<10?"0"+minutesPart:minutesPart)+"  :  "+(secondsPart<10?"0"+secondsPart:secondsPart)+" ");
                }
            }
        }
    }


    /**
     * Assumes the 18-character layout " HH  :  MM  :  SS ". The spans [0,4), [7,11) and [14,18)
     * each cover one two-digit field with its padding and leave the colons outside. A shorter text
     * would make setSpan throw.
     */
    private SpannableString setColor(String s){
        SpannableString sp = new SpannableString(s);
        sp.setSpan(new ClickSpan(context) {
            @Override
            public void onClick(View widget) {
            }
        }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickSpan(context) {
            @Override
            public void onClick(View widget) {

            }
        },7,11,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickSpan(context) {
            @Override
            public void onClick(View widget) {

            }
        },14,18,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
    /**
     * The first span covers the day count, which is everything but the last two characters. The
     * second covers those two characters, drawing them in R.color.text_color without underline.
     * For " 4  天", which has length 5, the split falls at index 3.
     */
    private SpannableString setDayColor(String s){
        SpannableString sp = new SpannableString(s);
        sp.setSpan(new ClickSpan(context) {
            @Override
            public void onClick(View widget) {

            }
        },0,s.length()-2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);  //无下划线
                ds.setColor(context.getResources().getColor(R.color.text_color));
            }
        };
        sp.setSpan(clickableSpan,s.length()-2,sp.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

}
