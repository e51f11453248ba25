/*
 * A floating menu panel that inflates its items, wires each to an action, and places itself beside
 * a floating point on the left or right half of the screen. The action items are the account
 * centre, a page link, feedback, account switching and guest binding. show() lays the panel out,
 * then refreshFloatMenu() slides every item by 42dp when the side changes, with restoreRight
 * tracking which side the offsets reflect. Each web action starts MFActivity with a view type
 * under "V" and a URL under "R". When the remote URL is empty, it shows a toast with the
 * warn_notice text instead. After a feedback click, the red-dot state is pushed to FloatManager.
 */
package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.Utils;
import com.dropbox.mfsdk.view.MFActivity;

public class MenuView extends LinearLayout {
    
    private Context mContext;
    private ImageView feedback_red_message;
    private TextView mTvAccount;
    private TextView mTvFs;
    private FrameLayout mTvFeedback;
    private TextView mTvChange;
    private FrameLayout flBind;

    /**
     * Side chosen by the last show(); it keeps its old value when left is exactly half the width.
     */
    private boolean mIsRight = false;

    /**
     * Toast text used by every web action whose target URL is empty; loaded once in init().
     */
    private String mDevNotice = "";

	/**
	 * Side the item offsets currently reflect. Starting at true means the first left-side show()
	 * shifts items right by 42dp, while the first right-side show() shifts nothing.
	 */
	boolean restoreRight = true;

    public MenuView(Context context) {
        super(context);
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here; the panel stays hidden until show() makes it visible.
     */
    private void init(Context context) {
        setVisibility(INVISIBLE);
        mContext = context;
        mDevNotice = ResourceUtils.getStringText(context, "warn_notice");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation, so the lookups run here rather than in
        // init().
        initView(mContext);
    }
    
    private void initView(final Context context) {
    	feedback_red_message = findViewById(ResourceUtils.getId(context, "feedback_red_message"));
        mTvAccount = findViewById(ResourceUtils.getId(context, "tv_account"));
        mTvAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserCenter();
            }
        });
        mTvFs = findViewById(ResourceUtils.getId(context, "tv_fs"));
        mTvFs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFs();
            }
        });
        mTvFeedback = findViewById(ResourceUtils.getId(context, "tv_feedback"));
        mTvFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
                // The dot is cleared before setTotalRed(), so FloatManager is told false after a
                // feedback click.
                feedback_red_message.setVisibility(INVISIBLE);
                setTotalRed();
            }
        });
        mTvChange = findViewById(ResourceUtils.getId(context, "tv_change"));
        mTvChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangeAccount();
                hide();
            }
        });
        
        flBind 			  = findViewById(ResourceUtils.getId(context, "fl_bind_account"));
        
        flBind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	bindAccount();
            }
        });
        
        // Switching is shown only when showChangeAccount is set, and binding also needs userType
        // "Visitor"; otherwise both keep the visibility the layout gives them.
        if(MFContext.showChangeAccount) {
        	mTvChange.setVisibility(View.VISIBLE);
        	if(MFContext.userType != null 
					&& MFContext.userType.equals("Visitor")) {
        		flBind.setVisibility(View.VISIBLE);
        	}
        }
        
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // UNSPECIFIED specs give the content's natural width, and 52dp is added on top. The cast
        // below needs the parent to be a FrameLayout, or it throws ClassCastException.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = getMeasuredWidth() + Utils.dip2px(getContext(), 52);
        setLayoutParams(lp);
    }

    /**
     * 绑定游客入口
     */
    public void setBindVisible(boolean visible){
    	// Nothing to toggle before onFinishInflate() has looked the entry up.
    	if(flBind == null){
    		return;
    	}
    	if(visible){
    		flBind.setVisibility(View.VISIBLE);
    	}else{
    		flBind.setVisibility(View.GONE);
    	}
    	 // Showing or hiding the entry changes the natural width, so the width is recomputed
    	 // exactly as on attach.
    	 measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                 MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
         FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
         lp.width = getMeasuredWidth() + Utils.dip2px(getContext(), 52);
         setLayoutParams(lp);
    }

    public void hide() {
        // GONE here, whereas init() starts the panel INVISIBLE.
        setVisibility(GONE);
    }

    public void show(int left, int top, int width) {
        setVisibility(VISIBLE);
        int menuLeft = left;
        // On the right half the panel is pulled left by its width minus 48dp. Example: left 1000,
        // width 1080, panel 600px, density 2 → 1000 − 600 + 96 = 496.
        if (left > width / 2) {//右边
            menuLeft = left - getWidth()+Utils.dip2px(getContext(), 48);
        	
        }
        // The right edge comes from the layout-params width set on attach, and the bottom from the
        // current height.
        layout(menuLeft, top, menuLeft + getLayoutParams().width, top + getHeight());
        if (left > width / 2) {
            mIsRight = true;
        } else if (left < width / 2) {
            mIsRight = false;
        }
        refreshFloatMenu(mIsRight);
        invalidate();
    }
    
    private void refreshFloatMenu(boolean isRight){
    	// Shifting only on a side change keeps repeated shows on one side from piling up offsets.
    	if(restoreRight == isRight){
    		return;
    	}
    	restoreRight = isRight;
    	// 42dp in pixels for the current density, e.g. 84px at density 2.
    	int longwidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,
                mContext.getResources().getDisplayMetrics()); 
    	if(isRight){
    		mTvAccount.setX(mTvAccount.getX()-longwidth);
    		mTvFeedback.setX(mTvFeedback.getX()-longwidth);
    		mTvFs.setX(mTvFs.getX()-longwidth);
    		flBind.setX(flBind.getX()-longwidth);
    		mTvChange.setX(mTvChange.getX()-longwidth);
    	}else{
    		mTvAccount.setX(mTvAccount.getX()+longwidth);
    		mTvFeedback.setX(mTvFeedback.getX()+longwidth);
    		mTvFs.setX(mTvFs.getX()+longwidth);
    		flBind.setX(flBind.getX()+longwidth);
    		mTvChange.setX(mTvChange.getX()+longwidth);
    	}
    }

    protected void openUserCenter() {
        if(!RemoteRequestUrl.User_Center.equals("")) {
        	// The cached token is appended to the URL together with dv_type=0 and the app id.
        	String token = ECache.get(mContext).getAsString("token");
	        Intent intent = new Intent(getContext(), MFActivity.class);
	        intent.putExtra("V", MFActivity.WEB);
	        intent.putExtra("R",RemoteRequestUrl.User_Center+"?token="+token+"&dv_type=0"+"&app_id="+ MFContext.appid);
	        // SINGLE_TOP reuses MFActivity when it is already on top instead of stacking a new
	        // one.
	        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        getContext().startActivity(intent);
	        hide();
        } else {
            Toast.makeText(getContext(),mDevNotice,Toast.LENGTH_SHORT).show();
        }
    }
    protected void openFs() {
        if(!RemoteRequestUrl.FB_Page.equals("")) {
	        Intent intent = new Intent(getContext(), MFActivity.class);
	        intent.putExtra("V", MFActivity.WEB);
	        intent.putExtra("R",RemoteRequestUrl.FB_Page);
	        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        getContext().startActivity(intent);
	        hide();
        } else {
            Toast.makeText(getContext(),mDevNotice,Toast.LENGTH_SHORT).show();
        }
    }
  //切换账号
    protected void openChangeAccount() {
    	// Switching is delegated to MF, then the panel closes.
    	MF.switchMFAccount(getContext());
	    hide();
    }
    /**
     * 绑定账号
     */
    protected void bindAccount() {
    	MF.bindMFAccount(getContext());
	    hide();
    }
    
    protected void openFeedback() {
    	// customerUrl() is evaluated again for each use below.
    	if(!RemoteRequestUrl.customerUrl().equals("")) {
        	String token = ECache.get(mContext).getAsString("token");
	        Intent feedback = new Intent(getContext(), MFActivity.class);
	        //0_原点对接 1_第三方对接
	        if (!"0".equals(UpdateInfo.cs_ctrl)) {
	        	feedback.putExtra("V", MFActivity.WEB_PROFILE);
		        feedback.putExtra("R",RemoteRequestUrl.customerUrl()+"?app_id="+MFContext.appid+"&app_name="+ Uri.encode(AppUtils.getAppName(getContext()))
		        		+"&sname="+Uri.encode(MFContext.SNAME)+"&role="+Uri.encode(MFContext.ROLE)+"&uid="+MFContext.UID+"&username="+Uri.encode(MFContext.username));
		        
	        } else {
	        	feedback.putExtra("V", MFActivity.WEB);
	        	feedback.putExtra("R",RemoteRequestUrl.customerUrl()+"?app_id="+MFContext.appid+ "&token="+token+"&device_type="+0);
	        	
	        }
	        feedback.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        getContext().startActivity(feedback);
	        hide();
        } else {
            Toast.makeText(getContext(),mDevNotice,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only this dot changes here; the total indicator is updated through setTotalRed().
     */
    public void showRedDot(boolean visible) {
    	if(visible) {
    		feedback_red_message.setVisibility(VISIBLE);
    	} else {
    		feedback_red_message.setVisibility(INVISIBLE);
    	}
        invalidate();
    }

    private void setTotalRed() {
        // Passes the dot's current visibility to the FloatManager singleton.
        FloatManager.getInstance().showRedTotal(feedback_red_message.getVisibility() == VISIBLE);
    }


}
