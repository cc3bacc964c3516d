/*
 * Flattens a list of Category objects into flat display entries for a RecyclerView and binds each
 * entry to one of three holders. rebuildItems turns the categories into entries. If the first
 * category has 4, 6 or at least 7 columns, it becomes a single icon block. Every other category
 * becomes a title entry followed by grid rows of four columns each. getItemViewType exposes each
 * entry's type so onCreateViewHolder and onBindViewHolder pick the matching holder. Column taps go
 * to the OnCategoryClickListener, which is handed to holders at bind time. refresh must be called
 * after the shared categories list changes.
 */
package com.iflytek.ui.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querycategorylist.Category;
import com.iflytek.http.protocol.querycolumnlist.Column;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.ImageLoader;
import com.iflytek.utility.ListUtils;
import com.iflytek.utility.ScreenUtils;
import com.iflytek.utility.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be an Activity: the constructor casts it to read the screen width, and the grid holder
     * uses it to load flag drawables.
     */
    private Context              context;
    /**
     * Held by reference, not copied, so changes made by the caller show up only after refresh
     * rebuilds the entries.
     */
    private ArrayList<Category>  categories;

    /**
     * The flat entry list that every RecyclerView callback indexes into, so position n always
     * means items.get(n).
     */
    private List<CategoryEntry>  items;

    private String[]             colors    = new String[] { "#f8aa64", "#a15ec9", "#58afcf", "#69bb7b", "#d08160", "#fcc244" };

    private LayoutInflater       inflater;

    /**
     * Pixel width applied to every category title view.
     */
    private int                  itemWidth;
    /**
     * Read at bind time, so a listener set after rows are bound reaches those rows only when they
     * are bound again.
     */
    private OnCategoryClickListener listener;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        // Inflates through the application context rather than the constructor's context.
        this.inflater = LayoutInflater.from(MyApplication.getInstance());
        this.context = context;
        this.categories = categories;
        // Screen width minus 30dp converted to pixels; for example, a 1080px screen at density 3
        // gives 1080 - 90 = 990px.
        this.itemWidth = ScreenUtils.createHelper((Activity) context).width - DensityUtil.dipToPx(30.0F, context);
        rebuildItems();
    }

    /**
     * Rebuilds entries in the existing list when there is one. Example: categories with 6 and 9
     * columns give one first-row entry, then a title plus rows at offsets 0, 4 and 8, for 5
     * entries in total.
     */
    private void rebuildItems() {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<CategoryEntry>();
        }
        // Checked before hasFirstRowLayout, which reads categories.get(0) and so relies on the
        // list being non-empty here.
        if (ListUtils.isNotEmpty(categories)) {
            int startPosition = 0;
            if (hasFirstRowLayout()) {
                items.add(CategoryEntry.firstRowEntry(categories.get(0)));
                // The first category is fully shown by its first-row block, so the loop skips it
                // and it gets no title or grid rows.
                startPosition = 1;
            }
            for (int index = startPosition, size = ListUtils.size(categories); index < size; index++) {
                Category category = categories.get(index);
                items.add(CategoryEntry.titleEntry(category));
                int rowIndex = 0;
                CategoryEntry entry = CategoryEntry.rowEntry(category, rowIndex);
                // rowEntry returns null once the row offset reaches the column count, so a
                // category with no columns gets only its title entry.
                while (entry != null) {
                    items.add(entry);
                    rowIndex++;
                    entry = CategoryEntry.rowEntry(category, rowIndex);
                }
            }
        }
    }

    /** The first category gets the special first-row layout only for 4, 6 or at least 7 columns. */
    private boolean hasFirstRowLayout() {
        if (categories == null || categories.get(0) == null || categories.get(0).cols == null) {
            return false;
        } else {
            return categories.get(0).cols.size() >= 7 || categories.get(0).cols.size() == 6
                    || categories.get(0).cols.size() == 4;
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1, 100 or 101, which onCreateViewHolder maps to the first-row, title and grid
        // layouts.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (CategoryEntry.TYPE_FIRST_ROW == viewType) {
            // Inflated without a parent, so the root view's layout_ attributes are not resolved
            // against the RecyclerView.
            View layout = inflater.inflate(R.layout.category_item_first_layout, null, false);
            holder = new FirstCategoryHolder(layout);
        } else if (CategoryEntry.TYPE_TITLE == viewType) {
            View layout = inflater.inflate(R.layout.category_item_layout_title, null, false);
            holder = new CategoryTitleHolder(layout);
        } else {
            View layout = inflater.inflate(R.layout.category_line_item, null, false);
            holder = new CategoryGridHolder(layout);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryEntry entry = ListUtils.get(items, position);
        // The casts below rely on getItemViewType having returned this same entry type when the
        // holder was created.
        if (entry.type == CategoryEntry.TYPE_FIRST_ROW) {
            FirstCategoryHolder firstRowHolder = (FirstCategoryHolder) holder;
            firstRowHolder.bind(entry.category, listener);
        } else if(entry.type == CategoryEntry.TYPE_TITLE){
            ((CategoryTitleHolder) holder).bind(entry.category, context, itemWidth);
        } else {
            CategoryGridHolder gridHolder = (CategoryGridHolder) holder;
            // offset is the index of this row's first column in category.cols.
            gridHolder.bind(context, entry.category, entry.offset, listener);
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener){
        this.listener = listener;
    }

    /**
     * Holds two alternative layouts: a large one with seven icons and a smaller one with up to six
     * icons, whose second line can be hidden.
     */
    private static class FirstCategoryHolder extends RecyclerView.ViewHolder {

        public View                largeLayout;
        public View                smallLayout;

        public SimpleDraweeView[] largeIcons = new SimpleDraweeView[7];
        public SimpleDraweeView[] smallIcons = new SimpleDraweeView[6];

        public View                secondLine;

        public FirstCategoryHolder(View itemView){
            super(itemView);
            largeLayout = itemView.findViewById(R.id.category_item_first_layout);
            largeIcons[0] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv1);
            largeIcons[1] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv2);
            largeIcons[2] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv3);
            largeIcons[3] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv4);
            largeIcons[4] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv5);
            largeIcons[5] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv6);
            largeIcons[6] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv7);

            smallLayout = itemView.findViewById(R.id.category_item_first_layout0);
            smallIcons[0] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv01);
            smallIcons[1] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv02);
            smallIcons[2] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv03);
            smallIcons[3] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv04);

            secondLine = itemView.findViewById(R.id.category_item_first_line2);

            smallIcons[4] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv05);
            smallIcons[5] = (SimpleDraweeView) itemView.findViewById(R.id.category_item_first_tv06);
        }

        public void bind(final Category category, final OnCategoryClickListener listener){
            final ArrayList<Column> columns  = new ArrayList<Column>();
            // An empty or null column list leaves the views exactly as a previous bind left them.
            if(category.cols == null || category.cols.isEmpty()){
                return ;
            }else if(category.cols.size() > 7){
                // Anything beyond seven columns is dropped because the large layout has only seven
                // icon slots.
                columns.addAll(category.cols.subList(0, 7));
            } else {
                columns.addAll(category.cols);
            }

            // Only sizes of 7, 6 and 4 change the views, matching the counts that
            // hasFirstRowLayout accepts.
            if (columns.size() >= 7){
                smallLayout.setVisibility(View.GONE);
                largeLayout.setVisibility(View.VISIBLE);

                SimpleDraweeView[] icons = largeIcons;
                for(int index=0; index<columns.size(); index++){
                    ImageLoader.display(icons[index], columns.get(index).covimg);

                    // Captures the loop index for the click closure; the listener is null-checked
                    // at click time.
                    final int i = index;
                    icons[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClickCategoryItem(category, columns.get(i));
                            }
                        }
                    });
                }
            } else if(columns.size() == 6){
                smallLayout.setVisibility(View.VISIBLE);
                secondLine.setVisibility(View.VISIBLE);
                largeLayout.setVisibility(View.GONE);
                SimpleDraweeView[] icons = smallIcons;
                for(int index=0; index<columns.size(); index++){
                    ImageLoader.display(icons[index], columns.get(index).covimg);

                    final int i = index;
                    icons[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClickCategoryItem(category, columns.get(i));
                            }
                        }
                    });
                }
            } else if(columns.size() == 4){
                smallLayout.setVisibility(View.VISIBLE);
                // Four columns fit on the first line of the small layout, so the second line is
                // hidden.
                secondLine.setVisibility(View.GONE);
                largeLayout.setVisibility(View.GONE);
                SimpleDraweeView[] icons = smallIcons;
                for(int index=0; index<4; index++){
                    ImageLoader.display(icons[index], columns.get(index).covimg);

                    final int i = index;
                    icons[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClickCategoryItem(category, columns.get(i));
                            }
                        }
                    });
                }
            }
        }

    }

    private static class CategoryTitleHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public CategoryTitleHolder(View itemView){
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.category_item_title_tv);
        }

        /**
         * Resets the layout params only when the width differs, which avoids a layout request on
         * every rebind of a recycled holder.
         */
        public void bind(Category category, Context context, int width){
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            if(layoutParams.width != width){
                layoutParams.width = width;
                titleView.setLayoutParams(layoutParams);
            }
            titleView.setText(category.name);
        }
    }


    /**
     * One display row: its view type, the category it draws from and, for grid rows, the index of
     * its first column.
     */
    private static class CategoryEntry {
        public static int TYPE_FIRST_ROW  = -1;
        public static int TYPE_TITLE = 100;
        public static int TYPE_COLUMN = 101;

        /** 类型 */
        int             type;

        /** 数据源 */
        Category        category;

        /** 偏移 */
        int             offset;

        static CategoryEntry firstRowEntry(Category category){
            CategoryEntry entry = new CategoryEntry();
            entry.type = TYPE_FIRST_ROW;
            entry.category = category;
            return entry;
        }

        static CategoryEntry titleEntry(Category category) {
            CategoryEntry entry = new CategoryEntry();
            entry.type = TYPE_TITLE;
            entry.category = category;
            return entry;
        }

        /**
         * Returns the grid row starting at column rowIndex * 4, or null once that start passes the
         * column count. With 9 columns, row 2 starts at 8 and is valid, while row 3 would start at
         * 12, which is at least 9, so it is null and ends the loop in rebuildItems.
         */
        static CategoryEntry rowEntry(Category category, int rowIndex) {
            int offset = rowIndex * 4;
            int size = ListUtils.size(category.cols);
            if (offset >= size) {
                return null;
            }
            CategoryEntry entry = new CategoryEntry();
            entry.offset = offset;
            entry.type = TYPE_COLUMN;
            entry.category = category;
            return entry;
        }

    }

    private static class CategoryGridHolder extends RecyclerView.ViewHolder {

        public TextView[] nameViews = new TextView[4];
        public ImageView[] flagViews = new ImageView[4];
        public View[] layoutViews = new View[4];

        public CategoryGridHolder(View itemView) {
            super(itemView);
            int index = 0;
            layoutViews[index] = itemView.findViewById(R.id.layout1);
            nameViews[index] = (TextView) itemView.findViewById(R.id.txt_category_name1);
            flagViews[index] = (ImageView) itemView.findViewById(R.id.img_category_flag1);

            index++;
            layoutViews[index] = itemView.findViewById(R.id.layout2);
            nameViews[index] = (TextView) itemView.findViewById(R.id.txt_category_name2);
            flagViews[index] = (ImageView) itemView.findViewById(R.id.img_category_flag2);

            index++;
            layoutViews[index] = itemView.findViewById(R.id.layout3);
            nameViews[index] = (TextView) itemView.findViewById(R.id.txt_category_name3);
            flagViews[index] = (ImageView) itemView.findViewById(R.id.img_category_flag3);

            index++;
            layoutViews[index] = itemView.findViewById(R.id.layout4);
            nameViews[index] = (TextView) itemView.findViewById(R.id.txt_category_name4);
            flagViews[index] = (ImageView) itemView.findViewById(R.id.img_category_flag4);
        }

        /**
         * Fills the four cells from columns offset to offset + 3. With 9 columns and offset 8,
         * only cell 0 gets a column.
         */
        public void bind(Context context, final Category category, int offset, final OnCategoryClickListener listener) {
            for (int i = 0; i < 4; i++) {
                final Column column = ListUtils.get(category.cols, offset + i);
                if (column != null) {
                    layoutViews[i].setVisibility(View.VISIBLE);
                    nameViews[i].setText(column.name);
                    // icontype "1" shows the new flag and "2" shows the hot flag; blank, "0" or
                    // any other value hides it.
                    if (!TextUtil.isBlank(column.icontype) && !"0".equals(column.icontype)) {
                        if("1".equals(column.icontype)){
                            flagViews[i].setVisibility(View.VISIBLE);
                            flagViews[i].setImageDrawable(context.getResources().getDrawable(R.drawable.icon_category_grid_new));
                        } else if("2".equals(column.icontype)){
                            flagViews[i].setVisibility(View.VISIBLE);
                            flagViews[i].setImageDrawable(context.getResources().getDrawable(R.drawable.icon_category_grid_hot));
                        } else{
                            flagViews[i].setVisibility(View.GONE);
                        }
                    } else {
                        flagViews[i].setVisibility(View.GONE);
                    }

                    // Click handlers are attached only when a listener exists.
                    if(listener != null){
                        layoutViews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onClickCategoryItem(category, column);
                            }
                        });
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the empty cell's space, so the filled cells
                    // of a short last row stay aligned with the full rows above. Clearing the
                    // handler stops taps on the empty cell.
                    layoutViews[i].setVisibility(View.INVISIBLE);
                    layoutViews[i].setOnClickListener(null);
                }
            }
        }

    }

    /**
     * Call after changing the categories list held by this adapter; the entries are derived only
     * in rebuildItems.
     */
    public void refresh() {
        rebuildItems();
        notifyDataSetChanged();
    }

    public static interface OnCategoryClickListener {

        public void onClickCategoryItem(Category category, Column column);
    }

}
