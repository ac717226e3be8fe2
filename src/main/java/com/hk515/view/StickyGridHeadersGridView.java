package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The oldest version's grid with sticky section headers. Its screens give it a plain adapter (no
 * sections) inside a ScrollView, so it is measured at its full height, as MyGridView is.
 */
public class StickyGridHeadersGridView extends GridView {

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    // Sections: given a StickyGridHeadersBaseAdapter, each section's header takes a whole row (the
    // header in the first column, blank cells after it) and its cells follow, the last row filled
    // up with blank cells. Other adapters are shown as they are.
    // No initializer: GridView's constructor sets it (setNumColumns) before field initializers run.
    private int columns;

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        columns = Math.max(1, numColumns);
    }

    @Override
    public void setAdapter(android.widget.ListAdapter adapter) {
        super.setAdapter(adapter instanceof StickyGridHeadersBaseAdapter
                ? new SectionAdapter((StickyGridHeadersBaseAdapter) adapter) : adapter);
    }

    private final class SectionAdapter extends android.widget.BaseAdapter {

        private final StickyGridHeadersBaseAdapter sections;

        SectionAdapter(StickyGridHeadersBaseAdapter sections) {
            this.sections = sections;
        }

        @Override
        public void registerDataSetObserver(android.database.DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            ((android.widget.ListAdapter) sections).registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(android.database.DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            ((android.widget.ListAdapter) sections).unregisterDataSetObserver(observer);
        }

        private int rowsOf(int count) {
            return (count + columns - 1) / columns;
        }

        /** {header, cell index in the section (-1: the header cell, -2: blank), item index} */
        private int[] locate(int position) {
            int item = 0;
            for (int h = 0; h < sections.getNumHeaders(); h++) {
                int count = sections.getCountForHeader(h);
                if (position < columns) {
                    return new int[]{h, position == 0 ? -1 : -2, -1};
                }
                position -= columns;
                int size = rowsOf(count) * columns;
                if (position < size) {
                    return position < count ? new int[]{h, position, item + position} : new int[]{h, -2, -1};
                }
                position -= size;
                item += count;
            }
            return new int[]{-1, -2, -1};
        }

        @Override
        public int getCount() {
            int n = 0;
            for (int h = 0; h < sections.getNumHeaders(); h++) {
                n += columns + rowsOf(sections.getCountForHeader(h)) * columns;
            }
            return n;
        }

        @Override
        public Object getItem(int position) {
            int[] at = locate(position);
            return at[2] < 0 ? null : sections.getItem(at[2]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            int[] at = locate(position);
            return at[2] >= 0 && sections.isEnabled(at[2]);
        }

        @Override
        public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
            int[] at = locate(position);
            if (at[1] == -1) {
                return sections.getHeaderView(at[0], null, parent);
            }
            if (at[2] < 0) {
                android.view.View blank = new android.view.View(parent.getContext());
                blank.setLayoutParams(new android.widget.AbsListView.LayoutParams(1, 1));
                return blank;
            }
            return sections.getView(at[2], null, parent);
        }
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
