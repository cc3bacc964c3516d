/*
 * Holds one reply to a comment in public fields plus an optional ring item, filled either field by
 * field after the empty constructor or from a fastjson object in which each key sets one field.
 * format turns the user name, optional replied-to name and content into one styled string,
 * colouring the names and the text. It also makes the names and the content clickable unless
 * Sysnote reports its bug mode. It returns null when the content is blank, so callers must check
 * before using the result.
 */
package com.iflytek.http.protocol.queryalbumcomment;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.querydymlist.Sysnote;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.utility.ClickableTextSpan;
import com.iflytek.utility.TextUtil;

import java.io.Serializable;

/**
 * 回复实体
 * 
 */
public class ReComment implements Serializable
{
    /**
     * Fixed serialization version; changing it stops earlier serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * 评论ID
     */
    public String mCommentId;
    
    /**
     * 根节点ID
     */
    public String mRootId;
    
    /**
     * 用户ID
     */
    public String mUserId;
    
    /**
     * 用户头像
     */
    public String mUserHead;
    
    /**
     * 用户名称
     */
    public String mUserName;
    
    /**
     * Filled from the "usertype" key.
     */
    public String mUserType;
    
    /**
     * 被回复的用户ID
     */
    public String mCommentedUserId;
    
    /**
     * 被回复用户名称
     */
    public String mCommentedUserName;
    
    /**
     * 被回复用户类型
     */
    public String mCommentedUserType;
    
    /**
     * 回复的内容
     */
    public String mContent;
    
    /**
     * 回复的图片地址
     */
    public String mImgUrl;
    
    /**
     * 回复的缩略图地址
     */
    public String mSImgUrl;
    
    /**
     * 回复的创建时间
     */
    public String mCreatedTime;
    
    /**
     * 彩铃
     */
    public RingResItem mRingItem;
    
    /**
     * <p>
     * 初始化对象
     * </p>
     */
    public ReComment()
    {
        
    }
    
    /**
     * <p>
     * 从JSONOBJECT初始化
     * </p>
     * 
     * @param json
     */
    public ReComment(JSONObject json)
    {
        // Each field is set only when its key exists, so absent keys leave the field null; a key
        // present with a null value also yields null.
        if (json.containsKey("commentid"))
        {
            mCommentId = json.getString("commentid");
        }
        
        if (json.containsKey("rootid"))
        {
            mRootId = json.getString("rootid");
        }
        
        if (json.containsKey("userid"))
        {
            mUserId = json.getString("userid");
        }
        
        if (json.containsKey("userhead"))
        {
            mUserHead = json.getString("userhead");
        }
        
        if (json.containsKey("username"))
        {
            mUserName = json.getString("username");
        }
        
        if (json.containsKey("usertype"))
        {
            mUserType = json.getString("usertype");
        }
        
        if (json.containsKey("commenteduserid"))
        {
            mCommentedUserId = json.getString("commenteduserid");
        }
        
        if (json.containsKey("commentedusername"))
        {
            mCommentedUserName = json.getString("commentedusername");
        }
        
        if (json.containsKey("commentusertype"))
        {
            mCommentedUserType = json.getString("commentusertype");
        }
        
        if (json.containsKey("content"))
        {
            mContent = json.getString("content");
        }
        
        if (json.containsKey("imageurl"))
        {
            mImgUrl = json.getString("imageurl");
        }
        
        if (json.containsKey("simgurl"))
        {
            mSImgUrl = json.getString("simgurl");
        }
        
        if (json.containsKey("createdtime"))
        {
            mCreatedTime = json.getString("createdtime");
        }
        
        if (json.containsKey("ringitem"))
        {
            // getJSONObject can return null when the key maps to null; the check below then leaves
            // mRingItem null instead of building an empty item.
            JSONObject ringJsonObj = json.getJSONObject("ringitem");
            if (null != ringJsonObj)
            {
                mRingItem = new RingResItem(ringJsonObj);
            }
        }
    }
    
    /**
     * 
     * <p>
     * 按回复类型格式化
     * </p>
     * 
     * 1.显示格式：用户1名称：评论内容；用户1名称回复用户2名称：评论内容
     * 2.用户名称与评论内容可点击（系统存在相关缺陷时不可点击）
     * 
     * @param context
     * @param userClickLinkListener
     * @param commentedUserClickLinkListener
     * @param contentClickLinkListener
     * @param view
     * @return 内容为空时返回null
     */
    public CharSequence format(Context context, View.OnClickListener userClickLinkListener,
            View.OnClickListener commentedUserClickLinkListener, View.OnClickListener contentClickLinkListener, View view)
    {
        // Stays null on the blank-content branch and is returned as is.
        SpannableString ss = null;
        if (TextUtil.isBlank(mContent))
        {
            // 内容为空，不格式化
        }
        else if (TextUtil.isBlank(mCommentedUserName))
        {
            // 显示格式：用户1名称：评论内容+超链接；
            String stringFormat = "%1$s : %2$s";
            // Example: name "Tom" and content "hi" give "Tom : hi", length 8.
            String us = String.format(stringFormat, mUserName, mContent);
            ss = new SpannableString(us);
            
            // Spans are added only for a non-blank name; otherwise the plain formatted text is
            // returned without styling.
            if (TextUtil.isNotBlank(mUserName))
            {
                int index0 = 0;
                int index1;
                int index2 = mUserName.length();
                // Adding 3 skips the " : " separator, so for "Tom : hi" the content span runs from
                // 6 to 8.
                int index3 = index2 + 3;
                int index4 = us.length();
                
                // In bug mode no clickable spans are set, so the text is only coloured and ignores
                // taps.
                if(!Sysnote.isSysNodeBugModel())
                {
	                ss.setSpan(new ClickableTextSpan(userClickLinkListener, view, "#00000000", "#dddddd"), index0,
	                        index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                ss.setSpan(new ClickableTextSpan(contentClickLinkListener, view, "#00000000", "#f1f1f1"), index3,
	                        index4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                
                }
                
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)),
                        index0, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                // The indices shift so the text colour runs from the end of the name to the end of
                // the string, covering the separator and the content: 3 to 8 for "Tom : hi".
                index1 = index2;
                index2 = index3;
                index3 = index4;
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_text_color)),
                        index1, index3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
        }
        else
        {
            // 用户1名称回复用户2名称：评论内容，超链接
            String stringFormat = "%1$s 回复 %2$s : %3$s";
            // Example: "Tom", "Ann" and "hi" give "Tom 回复 Ann : hi", length 15.
            String us = String.format(stringFormat, mUserName, mCommentedUserName, mContent);
            ss = new SpannableString(us);
            // Both names must be non-blank before any span is set; otherwise the string is
            // returned unstyled.
            if (TextUtil.isNotBlank(mUserName) && TextUtil.isNotBlank(mCommentedUserName))
            {
                int index0 = 0;
                int index1 = mUserName.length();
                // For the example, index1 is 3 and index2 is 7, where "Ann" starts.
                int index2 = index1 + 4; // " 回复 " 的长度
                int index3 = index2 + mCommentedUserName.length();
                // Skipping " : " gives index3 10, index4 13 and index5 15 for the example, so the
                // content span covers "hi".
                int index4 = index3 + 3;
                int index5 = us.length();
                // The three clickable spans each have their own listener: the user name, the
                // replied-to name and the content.
                if(!Sysnote.isSysNodeBugModel())
                {
	                ss.setSpan(new ClickableTextSpan(userClickLinkListener, view, "#00000000", "#dddddd"), index0,
	                        index1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                ss.setSpan(new ClickableTextSpan(commentedUserClickLinkListener, view, "#00000000", "#dddddd"),
	                        index2, index3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                ss.setSpan(new ClickableTextSpan(contentClickLinkListener, view, "#00000000", "#f1f1f1"), index4,
	                        index5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)),
                        index0, index1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Starting at index1 + 1 skips the space after the first name, so the text colour
                // covers "回复 " (4 to 7) and that space keeps the default colour.
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_text_color)),
                        index1 + 1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_user_color)),
                        index2, index3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Covers the separator and the content, 10 to 15 in the example.
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_text_color)),
                        index3, index5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
        }
        // Null only when the content was blank; otherwise the formatted string, styled or not.
        return ss;
    }
}
