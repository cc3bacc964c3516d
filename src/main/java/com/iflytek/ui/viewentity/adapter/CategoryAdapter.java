/*
 * Shows category titles from the fifth entry of the given list onward as single-TextView rows,
 * each styled with the popup text appearance and item background.
 */
package com.iflytek.ui.viewentity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querycategory.QueryCategoryResult.CategoryItem;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private List<CategoryItem> categories;
    private LayoutInflater inflater; 
    public CategoryAdapter(Context context, List<CategoryItem> dataItems, CategoryItem firstItem) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.categories = dataItems;
    }
    
    @Override
    public int getCount() {
        int size = categories == null ? 0 : categories.size();
        // Four leading categories are skipped. For example, 10 categories give 6 rows.
        return size <= 4 ? 0 : size - 4;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the CategoryItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if(convertView == null) {
            view = (TextView) inflater.inflate(R.layout.homepage_more_category_item, null);
            convertView = view;
        } else {
            view = (TextView)convertView;
        }
        // Rows are offset by four to reach the entries getCount leaves out; row 0 shows
        // categories.get(4). Text appearance and background are set on every bind, including
        // recycled views.
        view.setText(categories.get(position+4).mTitle);
        view.setTextAppearance(context, R.style.homepage_popup_text_color);
        view.setBackgroundResource(R.drawable.homepage_category_popitem_bg);
        return convertView;
    }

}
