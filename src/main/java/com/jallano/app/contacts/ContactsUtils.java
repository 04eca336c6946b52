/*
 * Draws alphabet section headers for a RecyclerView of contacts sorted by sort letter. initPinyin
 * attaches one ItemDecoration that reads the same list the adapter shows. getItemOffsets reserves
 * a header-height gap above the first item and above every item whose sort letter differs from the
 * one before it. onDraw paints the letter in that gap, and onDrawOver paints a pinned header for
 * the first visible item at the top. The list must hold ContactInfo items in adapter order, and
 * the layout manager must be a LinearLayoutManager.
 */
package com.jallano.app.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ContactsUtils {
    private Context context;

    public ContactsUtils(Context context) {
        this.context = context;
    }

    public void initPinyin(final Context context, RecyclerView recyclerView, final List list) {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The paint and bounds are reused for every header. The header height of 30dp and the
            // text size of 16sp are converted to pixels once, when the decoration is built.
            Paint mPaint = new Paint();
            Rect mBounds = new Rect();
            /*标题高度*/
            Integer mTitleHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    context.getResources().getDisplayMetrics()));

            Integer titleFontSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                    context.getResources().getDisplayMetrics()));

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int startX = parent.getPaddingLeft();
                int endX = parent.getWidth() - parent.getPaddingRight();
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                            .getLayoutParams();
                    int position = params.getViewLayoutPosition();
                    // A layout position outside the list gets no header.
                    if (position > -1 && position < list.size()) {
                        if (position == 0) {//等于0肯定要有title的
                            drawTitleArea(c, startX, endX, view, params, position);
                        } else {//其他的通过判断
                            String currentLetter = ((ContactInfo) list.get(position)).getSortLetters();
                            String previousLetter = ((ContactInfo) list.get(position - 1)).getSortLetters();
                            // Uses the same rule as getItemOffsets, so a header is drawn only
                            // where space was reserved for it.
                            if (currentLetter != null && !currentLetter.equals(previousLetter)) {
                                drawTitleArea(c, startX, endX, view, params, position);
                            }
                        }
                    }
                }
            }

            private void drawTitleArea(Canvas c, int startX, int endX, View view, RecyclerView.LayoutParams params, int position) {
                mPaint.setColor(Color.parseColor("#f3f3f3"));
                // The strip fills the gap left above the view and ends at the view's top margin.
                c.drawRect(startX, view.getTop() - params.topMargin - mTitleHeight, endX, view.getTop() - params.topMargin, mPaint);

                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(titleFontSize);
                String text = ((ContactInfo) list.get(position)).getSortLetters();
                // A contact without a sort letter gets the empty header strip.
                if (text == null) return;
                mPaint.getTextBounds(text, 0, text.length(), mBounds);
                // The baseline sits half the strip height minus half the text height above the
                // strip bottom. With a 90px strip and 36px-tall text that is 27px, leaving 27px
                // above and below the text.
                c.drawText(text, view.getPaddingLeft(), view.getTop() - params.topMargin - (mTitleHeight / 2 - mBounds.height() / 2), mPaint);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
                //这个position一般就是在屏幕上看到的第一个位置
                int position = manager.findFirstVisibleItemPosition();
                if (position < 0 || position >= list.size()) {
                    return;
                }
                String str = ((ContactInfo) list.get(position)).getSortLetters();
                // A first visible contact without a sort letter gets no sticky header either.
                if (str == null) return;
                //因为要覆盖原来的title，所以高度相同
                View view = parent.findViewHolderForLayoutPosition(position).itemView;

                mPaint.setColor(Color.parseColor("#f3f3f3"));

                // Painted after the children, so this strip covers whatever header is scrolling
                // under the top edge and shows the first visible item's letter instead.
                c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                        parent.getRight() - parent.getPaddingRight(), parent.getPaddingTop() + mTitleHeight, mPaint);

                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(titleFontSize);
                //获取绘制文字宽高
                mPaint.getTextBounds(str, 0, str.length(), mBounds);
                // Uses the same centring as drawTitleArea, measured from the bottom of the pinned
                // strip.
                c.drawText(str, view.getPaddingLeft(),
                        parent.getPaddingTop() + mTitleHeight - (mTitleHeight / 2 - mBounds.height() / 2),
                        mPaint);
            }

            /*让原来的title有自己的预留空间*/
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                if (position > -1 && position < list.size()) {
                    if (position == 0) {
                        // Only the top offset is set; left, right and bottom stay zero.
                        outRect.set(0, mTitleHeight, 0, 0);
                    } else {
                        String currentLetter = ((ContactInfo) list.get(position)).getSortLetters();
                        if (currentLetter != null) {
                            if (!currentLetter.equals(((ContactInfo) list.get(position - 1)).getSortLetters())) {
                                outRect.set(0, mTitleHeight, 0, 0);
                                return;
                            }
                        }
                        // Items that continue the previous letter, or have no letter, get no gap.
                        outRect.set(0, 0, 0, 0);
                    }
                }
            }
        });
    }


}
