/*
 * Lays a list of themes out as pages of eight in a ViewPager, with each page a four-column grid,
 * plus a row of page-indicator dots. init copies the themes, marks the one matching the current
 * image URL as selected, splits them into pages, builds one grid and adapter per page, adds the
 * dots and binds the pager. Each build step reads the field the previous step set, so the order
 * inside init matters. The selection listener shared by all page adapters keeps at most one theme
 * selected across every page. One instance is shared via getInstance, and release drops its views
 * and lists.
 */
package com.app.yuewangame.theme;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.model.protocol.bean.ThemeB;
import com.app.yuewangame.adapter.ThemeGridAdapter;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeGridPager {
	
	private static ThemeGridPager instance =null;
	private List<ThemeB> themes;
	private List<ThemeGridAdapter> gridAdapters ;
	private List<View> gridViews;
	private  LinearLayout pointContainer;
	private List<ImageView> pointViews ;
	private ViewPager viewPager;
	private Context context;
	private List<List<ThemeB>> themeGroups;
	private int pageSize = 8;
	private ThemeChangeListener listener;
	private String selectedImageUrl;
	
	 public static ThemeGridPager getInstance(){
	        if(null==instance){
	            instance = new ThemeGridPager();
	        }
	        return instance;
	  }
	
	 /**
	  * A null or empty list returns at once and leaves any earlier state untouched. Matching
	  * themes are flagged on the caller's own objects before they are copied.
	  */
	 public void init(Context context,LinearLayout pointContainer,ViewPager viewPager,List<ThemeB> themes,String selectedImageUrl,boolean isEdit){
		 if(null==themes||themes.size()==0)
			 return ;
		 this.context = context;
		 this.pointContainer = pointContainer;
		 this.viewPager = viewPager;
		 this.themes = new ArrayList<>();
		 if(!TextUtils.isEmpty(selectedImageUrl)){
			 for(ThemeB theme:themes){
				 if(theme.getTheme_image_url().equals(selectedImageUrl)){
					 theme.setSeletor(true);
				 }
			 }
		 }
		 this.themes.addAll(themes);
		 splitIntoPages();
		 createGridViews(isEdit);
		 buildPointViews();
		 bindPager();
	 }
	 
	 /**
	  * Adapters receive the listener when they are built in init, so it must be set before init to
	  * reach them.
	  */
	 public void setListener(ThemeChangeListener listener){
		 this.listener = listener;
	 }
	 
	 /**
	  * Only the fields are cleared; the shared instance stays, and getAdapters returns null until
	  * init runs again.
	  */
	 public void release(){
		 listener = null;
		 context = null;
		 pointContainer  = null;
		 viewPager = null;
		 gridAdapters = null;
		 themeGroups = null;
		 pointViews = null;
		 themes = null;
		 gridViews = null;
	 }
	 
	private void splitIntoPages(){
		themeGroups = new ArrayList<>();
		int pageCount = 0;
		int total = themes.size();
		// Page count rounds up. For example, 13 themes gives 13/8 = 1 in integer division, plus
		// 0.1 is 1.1, and ceil makes it 2; 16 themes takes the first branch and gives 2.
		if(total%8==0){
			pageCount = total/8;
		}else{
			pageCount = (int) Math.ceil(total/8+0.1);
		}
		for(int i=0;i<pageCount;i++){
			themeGroups.add(getPageThemes(i));
		}
	}
	
	private List<ThemeB> getPageThemes(int page){
		// For example, with 13 themes page 1 starts at 8 and its end of 16 is clipped to 13, so it
		// holds five themes.
		int start = pageSize*page;
		int end = pageSize+start;
		if(end>themes.size()){
			end = themes.size();
		}
		List<ThemeB>groups = new ArrayList<ThemeB>();
		// If subList throws, the exception is swallowed and that page comes back empty.
		try {
			groups.addAll(themes.subList(start,end));
		} catch (Exception e) {
		}
		return groups;
	}
	
	public List<ThemeGridAdapter> getAdapters(){
		return gridAdapters;
	}
	
	private void createGridViews(boolean isEdit){
		gridAdapters = new ArrayList<ThemeGridAdapter>();
		gridViews = new ArrayList<View>();
		for(int i=0;i<themeGroups.size();i++){
			GridView grid = new GridView(this.context);
			List<ThemeB> themes = themeGroups.get(i);
			// Each adapter is told its page index, which clearPageSelection later uses to find the
			// page.
			ThemeGridAdapter adapter =new ThemeGridAdapter(this.context, themes,i,this.listener,isEdit);
			grid.setAdapter(adapter);
			gridAdapters.add(adapter);
			adapter.setSelectListener(selectionListener);
			// Four columns with eight items per page gives two rows on a full page.
			grid.setNumColumns(4);
			grid.setVerticalSpacing(20);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setCacheColorHint(0);
			grid.setVerticalScrollBarEnabled(false);
			grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
			grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));	
			grid.setGravity(Gravity.CENTER);
			gridViews.add(grid);
		}
		
	}
	
	private void buildPointViews(){
		pointViews = new ArrayList<ImageView>();
		// Dots are only added when there is more than one page; with one page pointViews stays
		// empty and page changes update nothing.
		if(themeGroups.size()>1){
			for(int i=0;i<themeGroups.size();i++){
				ImageView point = new ImageView(this.context);
				point.setImageResource(R.drawable.img_vp_point_normal);	
				LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT ,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				params.leftMargin = 10;
				params.rightMargin = 10;
				params.width = 20;
				params.height = 20;
				params.gravity = Gravity.CENTER_VERTICAL;
				pointContainer.addView(point, params);
				// The first page starts out marked as the current one.
				if(i==0){
					point.setImageResource(R.drawable.img_vp_point_presss);
				}
				pointViews.add(point);
			}
		}
	}
	
	 private void bindPager(){
		 viewPager.setAdapter(new GridPagerAdapter(gridViews));
		 viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageSelected(int page) {
					for(int i=0;i<pointViews.size();i++){
						if(page == i){
							pointViews.get(i).setImageResource(R.drawable.img_vp_point_presss);
						}else{
							pointViews.get(i).setImageResource(R.drawable.img_vp_point_normal);
						}
					}
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
	 } 
	 
	 /**
	  * Serves the grids built in createGridViews. No page is recreated; each view is added or
	  * removed on demand and itself serves as the page key.
	  */
	 public class GridPagerAdapter extends PagerAdapter{
			private List<View> pageViews;
			
			public GridPagerAdapter(List<View> pageViews) {
				this.pageViews = pageViews;
			}
			
			@Override
			public int getCount() {
				return pageViews.size();
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0==arg1;
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		}
	 
	
	 /**
	  * Shared by every page adapter to keep one selection across all pages.
	  */
	 private ThemeGridAdapter.ThemeSelectListener selectionListener = new ThemeGridAdapter.ThemeSelectListener() {
		
		@Override
		public void onThemeSelected(String imageUrl) {
			// Clears every selected theme whose URL differs from the chosen one, on any page,
			// refreshing that page's adapter for each theme it clears.
			for(int i=0;i<themeGroups.size();i++){
				for(int j=0;j<themeGroups.get(i).size();j++){
					ThemeB theme = themeGroups.get(i).get(j);
					if(null!=theme&&theme.isSeletor()&&!theme.getTheme_image_url().equals(imageUrl)){
						theme.setSeletor(false);
						gridAdapters.get(i).notifyDataSetChanged();
					}
				}
			}
			
		}
		
		@Override
		public void clearPageSelection(int page) {
			// Clears only the first selected theme found on the page and stops, which is enough as
			// long as each page holds at most one selection.
			for(int i=0;i<themeGroups.get(page).size();i++){
				if(themeGroups.get(page).get(i).isSeletor()){
					themeGroups.get(page).get(i).setSeletor(false);
					gridAdapters.get(page).notifyDataSetChanged();
					break;
				}
			}
			
		}
	};
}
