/*
 * Builds one list from two sources, web promotion entries first and app promotion entries after
 * them, where every row inflates a layout holding both a web section and an app section and hides
 * the one it does not use. Both sections load their images through the shared ImageCache:
 * loadPromotionImage tags the ImageView with a new load id, and onImageLoaded applies a finished
 * image only if that id still matches. Web rows show a red dot decided by isReddotVisible against
 * the stored QueryAppPromotionResult; clicking one marks the entry clicked and hides the dot. Row
 * clicks and the app download control report to an OnPromotionClickListener. The constructor
 * registers the adapter with the cache, so unregisterImageCallback must be called to release it.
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
import com.iflytek.http.protocol.queryapppromotion.AppPromotion;
import com.iflytek.http.protocol.queryapppromotion.QueryAppPromotionResult;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.IdGenerator;
import com.iflytek.utility.TextUtil;
import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class AppPromotionAdapter extends BaseListAdapter implements ImageCache.OnImageLoadListener {
    /**
     * 保存该Adapter对象中等待获取图片的控件。key值为图片加载编号，Value为图片显示控件当前的弱引用。
     */
    private final SparseArray<WeakReference<ImageView>> pendingImages = new SparseArray<WeakReference<ImageView>>();
    
    private Context context;
    
    /**
     * Entries shown first, at positions 0 up to their count minus one.
     */
    private List<AppPromotion> webPromotions;
    /**
     * Entries shown after all web entries.
     */
    private List<AppPromotion> appPromotions;
    /**
     * Read only by isReddotVisible, as a second list an item's dot must also be confirmed in.
     */
    private QueryAppPromotionResult result;
    private LayoutInflater inflater;
    private ImageCache imageCache;
    private OnPromotionClickListener listener;
    /**
     * Badge drawn to the right of an app name whose reddot flag matches "1"; its size is fixed
     * once at 20 by 11 dp converted to pixels.
     */
    private Drawable hotDrawable;
    private int badgeWidth;
    private int badgeHeight;
    
    public AppPromotionAdapter(Context context, List<AppPromotion> webPromotions, List<AppPromotion> appPromotions, QueryAppPromotionResult result,
            OnPromotionClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.webPromotions = webPromotions;
        this.appPromotions = appPromotions;
        this.result = result;
        this.listener = listener;
        hotDrawable = this.context.getResources().getDrawable(R.drawable.app_hot);
        badgeWidth = DensityUtil.dipToPx(20f, this.context);
        badgeHeight = DensityUtil.dipToPx(11f, this.context);
        
        imageCache = MyApplication.getInstance().getImageCache();
        // Registration lets the shared cache hold this adapter as a listener until
        // unregisterImageCallback runs.
        imageCache.registerOnImageLoadListener(this);
    }

    private void loadPromotionImage(int position, ImageView imageLayout,
            AppPromotion promotion) {
        // A recycled ImageView still carries the id of its previous request; cancelling it and
        // removing its pending entry stops the old image from arriving on the new entry.
        Integer prev_load_id = (Integer) imageLayout.getTag(R.id.ic__load_id);
        if (prev_load_id != null) {
            // 取消前一次的图片加载请求
            imageCache.cancel(prev_load_id);
            pendingImages.remove(prev_load_id);
        }
        
        Drawable image = null;
        String imageUrl = FreeFlowHelper.replaceHost(context, promotion.simg);
        // A blank URL from FreeFlowHelper.replaceHost shows the default image without creating a
        // load id.
        if (TextUtil.isBlank(imageUrl)) {
            //空串，给个默认图标
            imageLayout.setImageResource(R.drawable.app_default_img);
        } else {
            Uri imageUri = Uri.parse(imageUrl);
            // The new id is written to the view before loading, so onImageLoaded can later compare
            // it against the id it finishes.
            int load_id = IdGenerator.getInstance().nextId();
            imageLayout.setTag(R.id.ic__load_id, load_id);
            imageLayout.setTag(R.id.ic__uri, imageUri);
            try {
                image = imageCache.loadImage(load_id, imageUri, 100, 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null result, including after an IOException, shows the default image and queues a
            // weak reference to the view until onImageLoaded delivers the image.
            if (null != image) {
                imageLayout.setImageDrawable(image);
            } else {
                imageLayout.setImageResource(R.drawable.app_default_img);
                // 缓存等待的异步刷新图片控件
                pendingImages.put(load_id,
                        new WeakReference<ImageView>(imageLayout));
            }
        }
    }
    
    /**
     * 条目右上方是否需要显示小红点
     * */
    private boolean isReddotVisible(AppPromotion promotionItem) {
        // A dot needs the item's own reddot flag to match "1" by TextUtil.equalsIgnoreEmpty and no
        // earlier click. With no result or no lproms to check against, that alone decides.
        // Otherwise some entry of result.lproms equal to the item must also be flagged "1" and
        // unclicked; for example, if the only equal entry has hasClickedReddot set, the answer is
        // false.
        if(promotionItem == null) {
            return false;
        }
        if(TextUtil.equalsIgnoreEmpty("1", promotionItem.reddot)
                && !promotionItem.hasClickedReddot) {
            if(result == null || result.lproms == null) {
                return true;
            }
            for(AppPromotion item : result.lproms) {
                // Matching relies on AppPromotion.equals, so which lproms entry counts as the same
                // item depends on how that class defines equality.
                if(item != null && promotionItem.equals(item)) {
                    if(TextUtil.equalsIgnoreEmpty("1", item.reddot)
                            && !item.hasClickedReddot) {
                        return true;
                    }
                }
            }
        }
        return false;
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
        // Web and app entries share one index space; for example 3 web and 5 app entries give 8
        // rows, rows 0 to 2 web and rows 3 to 7 app. A null list counts as zero.
        return  (webPromotions == null? 0:webPromotions.size())
                + (appPromotions == null? 0:appPromotions.size());
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; the bound entry reaches callers through the click
        // callbacks.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row inflates both sections, so the holder keeps the views of both and getView toggles
     * their visibility.
     */
    private static final class PromotionViewHolder {
        public View webItemLayout;          //新闻
        public View webBlankView;           //新闻的上方的豆腐快
        public ImageView webImage;          //新闻的图片
        public TextView webName;            //新闻的名称
        public TextView webDesc;            //新闻的描述
        public ImageView webNewsIcon;       //新闻的小红点
        
        public View appItemLayout;          //app推荐
        public View appBlankView;           //app的上方豆腐块
        public ImageView appImage;          //app的图标
        public TextView appName;            //app的名称
        public TextView appDesc;            //app的描述
        public TextView appCloud;           //app下载
    }
    
    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        PromotionViewHolder holder;
        if (view == null) {
            holder = new PromotionViewHolder();
            view = inflater.inflate(R.layout.good_app_item, null);
            
            holder.appItemLayout = view.findViewById(R.id.app_item_layout);
            holder.appBlankView = view.findViewById(R.id.app_blank_view);
            holder.appImage = (ImageView)view.findViewById(R.id.app_image);
            holder.appCloud = (TextView)view.findViewById(R.id.app_cloude);
            holder.appName = (TextView)view.findViewById(R.id.app_name);
            holder.appDesc = (TextView)view.findViewById(R.id.app_desc);
            
            holder.webItemLayout = view.findViewById(R.id.web_item_layout);
            holder.webBlankView = view.findViewById(R.id.web_blank_view);
            holder.webImage = (ImageView)view.findViewById(R.id.web_image);
            holder.webNewsIcon = (ImageView)view.findViewById(R.id.web_news_iv);
            holder.webName = (TextView)view.findViewById(R.id.web_name);
            holder.webDesc = (TextView)view.findViewById(R.id.web_desc);
            
            view.setTag(holder);
        } else {
            holder = (PromotionViewHolder)view.getTag();
        }
        
        //------bind web view------------
        int webSize = webPromotions == null? 0:webPromotions.size();
        // Web section: only positions below the web count; the app section is hidden so a recycled
        // app row does not show through.
        if(webPromotions != null && position >= 0 && position < webSize) {
            holder.appItemLayout.setVisibility(View.GONE);
            holder.webItemLayout.setVisibility(View.VISIBLE);
            
            AppPromotion webItem = webPromotions.get(position);
            //top blank view
            if(position == 0) {
                holder.webBlankView.setVisibility(View.VISIBLE);
            } else {
                holder.webBlankView.setVisibility(View.GONE);
            }
            loadPromotionImage(position, holder.webImage, webItem);
            holder.webName.setText(webItem.name);
            holder.webDesc.setText(webItem.desc);
            
            // Visibility is set in both branches because a recycled row may still show the dot
            // from its previous entry.
            if (isReddotVisible(webItem)) {
                holder.webNewsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.webNewsIcon.setVisibility(View.GONE);
            }
            
            WebItemClickListener webClick = (WebItemClickListener) holder.webItemLayout.getTag(R.id.adapter_clike_listener_tag);
            if(null == webClick) {
                // The listener is given this row's dot view so a click can hide the dot at once,
                // before the list is rebound.
                webClick = new WebItemClickListener(position, webItem, holder.webNewsIcon);
                view.setTag(R.id.adapter_clike_listener_tag, webClick);
            } else {
                webClick.update(position, webItem);
            }
            holder.webItemLayout.setOnClickListener(webClick);
        }
        
        //-------bind app view-------
        if(appPromotions != null && appPromotions.size() > 0) {
            // App entries start after the web entries; for example with 3 web entries, position 4
            // maps to appPos 1. A position below the web count gives a negative appPos and leaves
            // the app section untouched.
            int appPos = position - (webPromotions == null? 0:webPromotions.size());
            if(appPos >= 0 && appPos < appPromotions.size()) {
                holder.appItemLayout.setVisibility(View.VISIBLE);
                holder.webItemLayout.setVisibility(View.GONE);
               
                AppPromotion appItem = appPromotions.get(appPos);
                // The blank block appears above the first app entry only, separating it from the
                // web entries.
                if(appPos == 0) {
                    holder.appBlankView.setVisibility(View.VISIBLE);
                } else {
                    holder.appBlankView.setVisibility(View.GONE);
                }
                loadPromotionImage(position, holder.appImage, appItem);
                holder.appName.setText(appItem.name);
                holder.appDesc.setText(appItem.desc);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // the badge size first; the else branch clears any badge left by a recycled row.
                if(TextUtil.equalsIgnoreEmpty("1", appItem.reddot)) {
                    if(null != hotDrawable) {
                        hotDrawable.setBounds(0,0,badgeWidth,badgeHeight);
                    }
                    holder.appName.setCompoundDrawables(null, null, hotDrawable, null);
                } else {
                    holder.appName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                AppPromotionItemClickListener appClick = (AppPromotionItemClickListener) holder.appItemLayout.getTag(R.id.adapter_clike_listener_tag);
                if(null == appClick) {
                    // Listeners receive the overall list position, not appPos; with 3 web entries
                    // the first app entry reports position 3.
                    appClick = new AppPromotionItemClickListener(position, appItem);
                    view.setTag(R.id.adapter_clike_listener_tag, appClick);
                } else {
                    appClick.update(position, appItem);
                }
                holder.appItemLayout.setOnClickListener(appClick);
                
                //app Item's download listener
                DownloadClickListener download = (DownloadClickListener) holder.appCloud.getTag(R.id.adapter_clike_listener_tag);
                if(null == download) {
                    download = new DownloadClickListener(position, appItem);
                    view.setTag(R.id.adapter_clike_listener_tag, appClick);
                } else {
                    download.update(position, appItem);
                }
                // The download control has its own listener, so a tap on it reports
                // onClickDownload with the same position and entry as the row.
                holder.appCloud.setOnClickListener(download);
            }
        }
        
        return view;
    }
    
    /**
     * Forwards a tap on the download control of an app row to onClickDownload.
     */
    private class DownloadClickListener implements View.OnClickListener {
        int position;
        AppPromotion promotion;
        DownloadClickListener(int p, AppPromotion pt) {
            position = p;
            promotion = pt;
        }
        void update(int p, AppPromotion pt) {
            position = p;
            promotion = pt;
        }
        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onClickDownload(position, promotion);
            }
        }
    }
    
    /**
     * Web row click handler that also clears the red dot of the row it was created for.
     */
    private class WebItemClickListener implements View.OnClickListener {
        int position;
        AppPromotion promotion;
        ImageView reddotView;
        WebItemClickListener(int p, AppPromotion pt, ImageView dotView) {
            position = p;
            promotion = pt;
            reddotView = dotView;
        }
        
        void update(int p, AppPromotion pt) {
            position = p;
            promotion = pt;
        }

        @Override
        public void onClick(View v) {
            // Marking the entry clicked makes isReddotVisible return false for it on later binds;
            // hiding the view makes the change visible without waiting for a rebind.
            promotion.hasClickedReddot = true;
            reddotView.setVisibility(View.GONE);
            if (null != listener) {
                listener.onClickWebItem(position, promotion);
            }
        }
    }
    
    /**
     * Forwards a tap on an app row to onClickAppItem.
     */
    private class AppPromotionItemClickListener implements View.OnClickListener {
        int position;
        AppPromotion promotion;
        AppPromotionItemClickListener(int p, AppPromotion pt) {
            position = p;
            promotion = pt;
        }
        
        void update(int p, AppPromotion pt) {
            position = p;
            promotion = pt;
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onClickAppItem(position, promotion);
            }
        }
    }

    /**
     * 此方法在异步加载图片完成时回调，用来刷新界面图片显示。当前方法在UI线程中调用 {@inheritDoc}
     */
    public void onImageLoaded(int load_id, Uri uri, Drawable image) {
        // Ids not in pendingImages, such as requests already handled or cancelled in
        // loadPromotionImage, are ignored.
        WeakReference<ImageView> v = pendingImages.get(load_id);
        if (null != v) {
            // ListView已无引用，已经被释放，这里只移除等待图片中文件的map表
            ImageView imv = v.get();
            if (null == imv) {
                pendingImages.remove(load_id);
                return;
            }
            // A view rebound to another entry carries a newer id, so a finished image for an older
            // id is dropped instead of replacing the current image. The entry is removed in both
            // cases.
            int tm_load_id = (Integer) imv.getTag(R.id.ic__load_id);
            if (load_id == tm_load_id) {
                imv.setImageDrawable(image);
            }
            pendingImages.remove(load_id);
        }
    }

    /**
     * Web row clicks, app row clicks and download taps each have their own callback; position is
     * the overall list position in all three.
     */
    public interface OnPromotionClickListener {
        public void onClickWebItem(int position, AppPromotion webItem);
        public void onClickAppItem(int position, AppPromotion appItem);
        public void onClickDownload(int position, AppPromotion item);
    }
}
