/*
 * Binds a list of AppItem entries into rows showing an icon, a name and a description, and reports
 * row clicks to an OnAppItemClickListener. Icons come from the application-wide ImageCache:
 * getView asks the cache for each icon and, when it is not ready yet, parks a weak reference to
 * the ImageView in pendingImages under a fresh load id. The cache later calls onImageLoaded, which
 * sets the icon only if the view still carries that id. The adapter registers itself with the
 * cache in its constructor, so unregisterImageCallback has to be called once the adapter is no
 * longer used.
 */
package com.iflytek.ui.viewentity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.adapter.BaseListAdapter;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryapplist.AppItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.TextUtil;
import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class AppListAdapter extends BaseListAdapter implements ImageCache.OnImageLoadListener {
    /**
     * 保存该Adapter对象中等待获取图片的控件。key值为图片加载编号，Value为图片显示控件当前的弱引用。<br>
     * 这里需要保存当前持有对应图片显示控件的弱引用，如果该ListView已经不再被引用，弱引用会被回收。
     */
    private final SparseArray<WeakReference<ImageView>> pendingImages = new SparseArray<WeakReference<ImageView>>();
    
    private Context context;
    private List<AppItem> appItems;
    private LayoutInflater inflater;
    private ImageCache imageCache;

    private OnAppItemClickListener listener;
    
    public AppListAdapter(Context context, List<AppItem> items,
            OnAppItemClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.appItems = items;
        this.listener = listener;
        
        imageCache = MyApplication.getInstance().getImageCache();
        // Registration lets the shared cache hold this adapter as a listener until
        // unregisterImageCallback runs.
        imageCache.registerOnImageLoadListener(this);
    }

    public void unregisterImageCallback() {
        if(null != imageCache) {
            imageCache.unregisterOnImageLoadListener(this);
        }
    }

    /**
     * 对象回收时回调。 此处必须释放注册图片加载回调句柄，以免此回调对象不被回收。 {@inheritDoc}
     */
    protected void finalize() throws Throwable {
        unregisterImageCallback();
        super.finalize();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked to index it.
        return null == appItems ? 0 : appItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AppItem; callers get the item through the click
        // callback instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static final class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView desc;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.app_item, null);
            holder.icon = (ImageView)view.findViewById(R.id.app_image);
            holder.name = (TextView)view.findViewById(R.id.app_name);
            holder.desc = (TextView)view.findViewById(R.id.app_desc);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        AppItem item = appItems.get(position);
        // A recycled row's icon still carries the load id of the item it showed before; cancelling
        // that request and dropping its pending entry keeps the old image from landing on the new
        // item.
        Integer prev_load_id = (Integer) holder.icon.getTag(R.id.ic__load_id);
        if (prev_load_id != null) {
            // 取消前一次的图片加载请求
            imageCache.cancel(prev_load_id);
            pendingImages.remove(prev_load_id);
        }
        
        Drawable image = null;
        String imageUrl = FreeFlowHelper.replaceHost(context, item.mAppIcon);
        // When the URL from FreeFlowHelper.replaceHost is blank, the default icon is shown and no
        // cache request or load id is created.
        if (TextUtil.isBlank(imageUrl)) {
            //空串，给个默认图标
            holder.icon.setImageResource(R.drawable.app_default_image);
        } else {
            Uri imageUri = Uri.parse(imageUrl);
            // Each request gets a new id, stored on the ImageView so that both onImageLoaded and
            // the next getView for this view can tell which request it is waiting for.
            int load_id = IdGenerator.getInstance().nextId();
            holder.icon.setTag(R.id.ic__load_id, load_id);
            holder.icon.setTag(R.id.ic__uri, imageUri);
            try {
                image = imageCache.loadImage(load_id, imageUri, 100, 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null result, including after an IOException, shows the default icon and leaves the
            // view waiting in pendingImages for onImageLoaded.
            if (null != image) {
                holder.icon.setImageDrawable(image);
            } else {
                holder.icon.setImageResource(R.drawable.app_default_image);
                // 缓存等待的异步刷新图片控件
                pendingImages.put(load_id,
                        new WeakReference<ImageView>(holder.icon));
            }
        }
        holder.name.setText(item.mAppName);
        holder.desc.setText(item.mAppDesc);
        // The click listener lives in the row's tag and is updated with the current position and
        // item, so a recycled row reports the item it now shows.
        AppItemClickListener appLis = (AppItemClickListener)view.getTag(R.id.adapter_clike_listener_tag);
        if(null == appLis) {
            appLis = new AppItemClickListener(position, item);
            view.setTag(R.id.adapter_clike_listener_tag, appLis);
        } else {
            appLis.update(position, item);
        }
        view.setOnClickListener(appLis);
        return view;
    }
    
    /**
     * Position and item are mutable so one instance can serve a row view across rebinds.
     */
    private class AppItemClickListener implements View.OnClickListener {
        int position;
        AppItem item;
        AppItemClickListener(int p, AppItem i) {
            position = p;
            item = i;
        }
        
        void update(int p, AppItem i) {
            position = p;
            item = i;
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onClickAppItem(position, item);
            }
        }
    }

    /**
     * 此方法在异步加载图片完成时回调，用来刷新界面图片显示。当前方法在UI线程中调用 {@inheritDoc}
     */
    public void onImageLoaded(int load_id, Uri uri, Drawable image) {
        WeakReference<ImageView> v = pendingImages.get(load_id);
        // Ids absent from pendingImages, such as those already handled or cancelled in getView,
        // are ignored.
        if (null != v) {
            ImageView imv = v.get();
            if (null == imv) {
                // ListView已无引用，已经被释放，这里只移除等待图片中文件的map表
                pendingImages.remove(load_id);
                return;
            }
            // If the view was rebound to a newer request its tag holds a newer id; for example a
            // pending id 7 against a tag of 9 drops the image for 7 so the row does not show the
            // wrong icon. The entry is removed either way.
            int tm_load_id = (Integer) imv.getTag(R.id.ic__load_id);
            if (load_id == tm_load_id) {
                imv.setImageDrawable(image);
            }
            pendingImages.remove(load_id);
        }
    }

    /**
     * Receives the row position and the AppItem bound to that row.
     */
    public interface OnAppItemClickListener {
        public void onClickAppItem(int position, AppItem item);
    }
}
