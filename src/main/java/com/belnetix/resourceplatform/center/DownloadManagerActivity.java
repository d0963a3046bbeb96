/*
 * Shows a two-page download manager: page 0 lists downloads still in progress and page 1 lists
 * finished ones, each page held by its own fragment inside a ViewPager. Both lists come from the
 * application object and are changed in place here; entries are moved between them, checked,
 * unchecked and removed. A radio group and the pager keep each other on the same page. An edit
 * mode shows per-row checkboxes and a toolbar with select-all and delete. Deletion runs on a
 * DeleteCourseThread, which reports back through DownloadManagerHandler so a toast can be shown on
 * the UI thread.
 */
package com.belnetix.resourceplatform.center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.center.adapter.DownloadFinishedItemAdapter;
import com.belnetix.resourceplatform.center.adapter.DownlodRunningItemAdapter;
import com.belnetix.resourceplatform.model.DeleteCourseThread;
import com.belnetix.resourceplatform.model.DownloadModelInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManagerActivity extends FragmentActivity {
	
	private ImageView imgBtnBack;
	
	private TextView txtBtnDelete;
	
	private TextView txtBtnSelectAll;
	
	private LinearLayout linearLayoutSelectToolBar;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. The activity is
	 * constructed on the main thread, so handleMessage runs there even when DeleteCourseThread
	 * sends the message from its background thread.
	 */
	DownloadManagerHandler downloadManagerHandler = new DownloadManagerHandler();
	
	/**
	 * Both lists are fetched from the application in onCreate and edited in place by this class.
	 * An entry sits in one list or the other: running entries in state 6 are moved across rather
	 * than copied.
	 */
	private List<DownloadModelInfo> downloadModelInfoList;
	private List<DownloadModelInfo> downloadFinishedModelInfoList;
	
	private RadioButton radioBtnDownloadFinished;
	
	private RadioButton radioBtnDownloadRunning;
	
	private RadioGroup radioGroupDownload;
	
	private CheckBox edit;

	/**
	 * These values are both ViewPager positions and indexes into fragments. The casts in the click
	 * and page listeners depend on the running fragment being added first and the finished
	 * fragment second.
	 */
	public static final int DOWNLOAD_RUNNING_FRAGMENT_ITEM_INDEX = 0;
	public static final int DOWNLOAD_FINISHED_FRAGMENT_ITEM_INDEX = 1;
	
	/**
	 * Count of checked entries per list, compared against list size to decide what select-all
	 * does. Being static, they outlive this activity instance and are not reset when a new one is
	 * created.
	 */
	public static int downloadRunningSelectedCount = 0;
	public static int downloadFinishedSelectedCount = 0;
	
	private ViewPager viewPager;  //对应的viewPager
	private List<Fragment> fragments = new ArrayList<Fragment>();//Tab页面列表
	/**
	 * getCount and getItem read fragments on every call, so the list must be filled before
	 * setAdapter is called in onCreate.
	 */
	private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		  
        @Override  
        public int getCount() {  
            return fragments.size();  
        }  
  
        @Override  
        public Fragment getItem(int position) {  
            return fragments.get(position);  
        }  
    };  
	
	
	 /**
	  * Returns null until onCreate has run.
	  */
	 public TextView getTxtBtnDelete() {
		return txtBtnDelete;
	}

	public TextView getTxtBtnSelectAll() {
		return txtBtnSelectAll;
	}



	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        ResourcePlatformApplication application = ((ResourcePlatformApplication) this.getApplication());
			 this.downloadModelInfoList = application.getDownloadModelInfoList();
			 this.downloadFinishedModelInfoList = application.getDownloadFinishedModelInfoList();
			 
	        setContentView(R.layout.activity_download_manager);
	        
	        // The order of these adds fixes which page each index shows; see the index constants.
	        fragments.add(new DownloadRunningFragment());
			fragments.add(new DownloadFinishedFragment());

	        this.imgBtnBack = (ImageView)this.findViewById(R.id.navi_back);
	        imgBtnBack.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					DownloadManagerActivity.this.finish();
				}
			});
	        
	        this.radioBtnDownloadFinished = (RadioButton)this.findViewById(R.id.radioBtnDownloadFinished);
	        this.radioBtnDownloadRunning = (RadioButton)this.findViewById(R.id.radioBtnDownloadRunning);
	    	this.radioGroupDownload = (RadioGroup)this.findViewById(R.id.radioGroupDownload);
	    	this.edit = (CheckBox)this.findViewById(R.id.edit);
	    	this.txtBtnDelete = (TextView)this.findViewById(R.id.txtBtnDelete);
	    	this.txtBtnSelectAll = (TextView)this.findViewById(R.id.txtBtnSelectAll);
	    	
	    	this.linearLayoutSelectToolBar = (LinearLayout)this.findViewById(R.id.linearLayoutSelectToolBar); 


	    		
	    	radioGroupDownload.setOnCheckedChangeListener(myOncheckedChangeListener);
	      
	    	viewPager = (ViewPager)this.findViewById(R.id.viewPager);  
	    	viewPager.setAdapter(adapter);  
	    	viewPager.setOnPageChangeListener(myOnPageChangeListener);         
	    	// With only two pages, a limit of 2 keeps both fragments' views attached. This lets
	    	// the activity's findViewById reach either list view, whichever page is shown.
	    	viewPager.setOffscreenPageLimit(2);  
	        
        
		//Iterate through running Course Model Info List, and move the finished models to the finished list
		
  	    Iterator<DownloadModelInfo> iter = downloadModelInfoList.iterator();
		
		while(iter.hasNext())
		{
			DownloadModelInfo d = iter.next();
			// state 6: download finished
			if(d.getDownloadState()==6)
							{
								// Removing through the iterator keeps the loop valid. For the
								// standard java.util lists, calling list.remove during the loop
								// would throw ConcurrentModificationException.
								iter.remove();
								downloadFinishedModelInfoList.add(d);
							}
			
		}

		
		
		// Select-all acts as a toggle on the current page. If every entry is already counted as
		// selected, it clears them all; otherwise it checks them all and sets the counter to the
		// list size.
		this.txtBtnSelectAll.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				int currentItem = viewPager.getCurrentItem();
				boolean selectValue;
				
				
				switch(currentItem)
				{
				
				case DownloadManagerActivity.DOWNLOAD_RUNNING_FRAGMENT_ITEM_INDEX:
					
					// Example: with 3 entries and a counter of 3, every entry is unchecked and the
					// counter becomes 0. With 3 entries and a counter of 1, all are checked and
					// the counter becomes 3. An empty list has size 0, which equals a counter of
					// 0, so it takes the clearing branch.
					if(downloadModelInfoList.size()==downloadRunningSelectedCount)
					
					{	
							selectValue = false;
							downloadRunningSelectedCount = 0;
						
						
					}else
					{
						selectValue = true;
						downloadRunningSelectedCount = downloadModelInfoList.size();
					}
					
					
					
					Iterator<DownloadModelInfo> iter1 = downloadModelInfoList.iterator();
					
					while(iter1.hasNext())
					{	
						DownloadModelInfo d = iter1.next();
						d.setCheckBoxChecked(selectValue);

					}

							DownloadRunningFragment fragment = 
								(DownloadRunningFragment)fragments.get(currentItem);
							fragment.SendMessage();
							fragment.SendMessageUpdate();
					
							
					break;
					
					
				case DownloadManagerActivity.DOWNLOAD_FINISHED_FRAGMENT_ITEM_INDEX:
	
					
					if(downloadFinishedModelInfoList.size()==downloadFinishedSelectedCount)
						
							{	
								selectValue = false;
								downloadFinishedSelectedCount = 0;
							}else
							{
								selectValue = true;
								downloadFinishedSelectedCount = downloadFinishedModelInfoList.size();
							}
							
							
							
							Iterator<DownloadModelInfo> iter2 = downloadFinishedModelInfoList.iterator();
							
							while(iter2.hasNext())
							{	
								DownloadModelInfo d = iter2.next();
								d.setCheckBoxChecked(selectValue);
							}
							
					DownloadFinishedFragment fragment2 = 
							(DownloadFinishedFragment)fragments.get(currentItem);
						fragment2.SendMessageUpdate();
					
					break;
				}


			}

		});
		
		
		// Deletes the checked entries of the current page and then redraws that page. If the page
		// is left empty, it also leaves edit mode.
		this.txtBtnDelete.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				int currentItem = viewPager.getCurrentItem();
				List<DownloadModelInfo> deleteModelList;
				switch(currentItem)
				{
				
				case DownloadManagerActivity.DOWNLOAD_RUNNING_FRAGMENT_ITEM_INDEX:
	
					// Acts only when the counter records at least one selection; the entries'
					// checkbox flags are scanned only after that.
					if(downloadRunningSelectedCount>0)
					{	
						deleteModelList = new ArrayList<DownloadModelInfo>();
						Iterator<DownloadModelInfo> iter = downloadModelInfoList.iterator();
							while(iter.hasNext())
							{
								DownloadModelInfo d = iter.next();	
									if(d.isCheckBoxChecked())
									{		
											// state 1: still downloading, stop the task instead of deleting
											if(d.getDownloadState()==1)
											{
												d.StopTask();
											}
											else
											{
												deleteModelList.add(d);
											}
											// Every checked entry leaves the running list. An
											// entry that was stopped is not added to
											// deleteModelList, so DeleteCourseThread never
											// receives it.
											iter.remove();
									}							
							}
							
								if( deleteModelList.size() > 0 )
								{
									// The actual deletion runs on its own thread. The handler lets
									// that thread post HANDLER_MESSAGE_DELETE_SUCCESS back, which
									// shows the toast.
									new DeleteCourseThread(deleteModelList,downloadManagerHandler).start();
								}
								
							
							// All checked entries were removed above, so no selections remain on
							// this page.
							downloadRunningSelectedCount = 0;
									
							DownloadRunningFragment fragment = 
								(DownloadRunningFragment)fragments.get(currentItem);
							fragment.SendMessage();
							fragment.SendMessageUpdate();
							
							// With nothing left to select, this repeats the edit button's cancel
							// steps: it hides the checkboxes and toolbar, clears the fragment's
							// edit state and restores the label.
							if(downloadModelInfoList.size()==0)
							{
								ListView listViewDownloadRunning = (ListView)findViewById(R.id.listViewDownloadRunning);
								DownlodRunningItemAdapter downlodRunningItemAdapter = (DownlodRunningItemAdapter)listViewDownloadRunning.getAdapter();
								downlodRunningItemAdapter.setShowCheckBox(false);

								linearLayoutSelectToolBar.setVisibility(View.GONE);
								fragment.setIsEditState(false);
								edit.setText(R.string.edit);
							}
	
					}				
					
	
					break;
					
					
				case DownloadManagerActivity.DOWNLOAD_FINISHED_FRAGMENT_ITEM_INDEX:
					
					if(downloadFinishedSelectedCount>0)
					{	
						deleteModelList = new ArrayList<DownloadModelInfo>();
						Iterator<DownloadModelInfo> iter2 = downloadFinishedModelInfoList.iterator();
						while(iter2.hasNext())
						{
							DownloadModelInfo d = iter2.next();	
							// Unlike the running page, the download state is not checked here;
							// every checked finished entry is removed and queued for deletion.
							if(d.isCheckBoxChecked())
							{
								iter2.remove();
								deleteModelList.add(d);
							}							
						}
						
						
						if( deleteModelList.size() > 0 )
						{
							new DeleteCourseThread(deleteModelList,downloadManagerHandler).start();
						}

						
						downloadFinishedSelectedCount = 0;
						
						DownloadFinishedFragment fragment2 = 
							(DownloadFinishedFragment)fragments.get(currentItem);
						fragment2.SendMessageUpdate();
						
						if(downloadFinishedModelInfoList.size()==0)
						{
							ListView listViewDownloadFinished = (ListView)findViewById(R.id.listViewDownloadFinished);
							DownloadFinishedItemAdapter downlodFinishedItemAdapter = (DownloadFinishedItemAdapter)listViewDownloadFinished.getAdapter();
							downlodFinishedItemAdapter.setShowCheckBox(false);

							linearLayoutSelectToolBar.setVisibility(View.GONE);
							fragment2.setIsEditState(false);
							edit.setText(R.string.edit);
						}
					}

					break;
				}
				
			}
		});
		
		// Toggles edit mode for the current page. It does nothing when that page's list is empty,
		// so edit mode cannot be entered on an empty page.
		this.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    
				int currentItem = viewPager.getCurrentItem();
				
				
				switch(currentItem)
				{
				case DownloadManagerActivity.DOWNLOAD_RUNNING_FRAGMENT_ITEM_INDEX:
					
					if(downloadModelInfoList.size()>0)
					{
					
						DownloadRunningFragment fragment = (DownloadRunningFragment)fragments.get(currentItem);
						ListView listViewDownloadRunning = (ListView)findViewById(R.id.listViewDownloadRunning);
						DownlodRunningItemAdapter downlodRunningItemAdapter = (DownlodRunningItemAdapter)listViewDownloadRunning.getAdapter();
						
						// The fragment's edit flag is the single source for which way to toggle.
						// The adapter's checkbox visibility, the toolbar and the button label are
						// set to match it.
						if(fragment.isEditState())
						{	
								downlodRunningItemAdapter.setShowCheckBox(false);
								linearLayoutSelectToolBar.setVisibility(View.GONE);
								fragment.setIsEditState(false);
								edit.setText(R.string.edit);
							
						}else
						{	
							
								downlodRunningItemAdapter.setShowCheckBox(true);
								linearLayoutSelectToolBar.setVisibility(View.VISIBLE);
								fragment.setIsEditState(true);
								edit.setText(R.string.cancel);
						}
							
						// Redraws the rows so the checkboxes appear or disappear at once.
						downlodRunningItemAdapter.notifyDataSetChanged();
					}						
					break;
					
				case DownloadManagerActivity.DOWNLOAD_FINISHED_FRAGMENT_ITEM_INDEX:
					
					if(downloadFinishedModelInfoList.size()>0)
					{
						DownloadFinishedFragment fragment = (DownloadFinishedFragment)fragments.get(currentItem);
						ListView listViewDownloadFinished = (ListView)findViewById(R.id.listViewDownloadFinished);
						
						DownloadFinishedItemAdapter downlodFinishedItemAdapter = (DownloadFinishedItemAdapter)listViewDownloadFinished.getAdapter();
						
						if(fragment.isEditState())
						{	
								downlodFinishedItemAdapter.setShowCheckBox(false);
								linearLayoutSelectToolBar.setVisibility(View.GONE);
								fragment.setIsEditState(false);
								edit.setText(R.string.edit);
							
						}else
						{	
							
								downlodFinishedItemAdapter.setShowCheckBox(true);
								linearLayoutSelectToolBar.setVisibility(View.VISIBLE);
								fragment.setIsEditState(true);
								edit.setText(R.string.cancel);
						}
							
						downlodFinishedItemAdapter.notifyDataSetChanged();
					}
					break;
				}
				
			}
		});
	    
	    
	}
	
    
    /**
     * A tap on a radio button moves the pager. setBottomCheck handles the opposite direction when
     * the user swipes.
     */
    private RadioGroup.OnCheckedChangeListener myOncheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radioBtnDownloadRunning:
                	viewPager.setCurrentItem(0);
                    break;
                case R.id.radioBtnDownloadFinished:
                	viewPager.setCurrentItem(1);
                    break;
            }
        }
    };
    
    
    private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
     
        }

        // When a page becomes current, that page is put back to normal mode with checkboxes
        // hidden. The other list's checks and counter are cleared, so each page starts with no
        // selection.
        @Override
        public void onPageSelected(int position) {
        	
            // Checking the radio button fires onCheckedChanged. That calls setCurrentItem with the
            // page already shown.
            setBottomCheck(position);

            ListView listViewDownloadRunning;
            DownlodRunningItemAdapter downlodRunningItemAdapter;
            ListView listViewDownloadFinished;
            DownloadFinishedItemAdapter downlodFinishedItemAdapter;
            switch (position) {
                case 0:
                	listViewDownloadRunning = (ListView)findViewById(R.id.listViewDownloadRunning);
						if(listViewDownloadRunning==null)
						{
							Log.v("etah_debug","listViewDownloadRunning==null");
						}
							downlodRunningItemAdapter = (DownlodRunningItemAdapter)listViewDownloadRunning.getAdapter();
							DownloadRunningFragment fragment = (DownloadRunningFragment)fragments.get(0);
							fragment.setIsEditState(false);
							edit.setText(R.string.edit);
							txtBtnSelectAll.setText(R.string.select_all);
							downlodRunningItemAdapter.setShowCheckBox(false);
							linearLayoutSelectToolBar.setVisibility(View.GONE);
							downlodRunningItemAdapter.notifyDataSetChanged();
							
							// Example: after switching from the finished page with 2 of 4 entries
							// checked, all 4 are unchecked and downloadFinishedSelectedCount
							// returns to 0. Select-all or delete there then starts from an empty
							// selection.
							Iterator<DownloadModelInfo> iter = downloadFinishedModelInfoList.iterator();
							while(iter.hasNext())
							{
									DownloadModelInfo d = iter.next();
									d.setCheckBoxChecked(false);
							}
							downloadFinishedSelectedCount = 0;
							fragment.SendMessageUpdate();
                    
              
                    break;
                case 1:
                	listViewDownloadFinished = (ListView)findViewById(R.id.listViewDownloadFinished);
						if(listViewDownloadFinished==null)
						{
							Log.v("etah_debug","listViewDownloadFinished==null");
						}
						downlodFinishedItemAdapter = (DownloadFinishedItemAdapter)listViewDownloadFinished.getAdapter();
						DownloadFinishedFragment fragment2 = (DownloadFinishedFragment)fragments.get(1);
						fragment2.setIsEditState(false);
						edit.setText(R.string.edit);
						txtBtnSelectAll.setText(R.string.select_all);
						downlodFinishedItemAdapter.setShowCheckBox(false);
						linearLayoutSelectToolBar.setVisibility(View.GONE);
						downlodFinishedItemAdapter.notifyDataSetChanged();
						
						Iterator<DownloadModelInfo> iter2 = downloadModelInfoList.iterator();
						while(iter2.hasNext())
						{
								DownloadModelInfo d = iter2.next();
								d.setCheckBoxChecked(false);
						}
						downloadRunningSelectedCount = 0;
						fragment2.SendMessageUpdate();
						
                    								
               
                    break;
            }
            
            
            
        }

        @Override
        public void onPageScrollStateChanged(int state) {
          
        }
    };

	    /**
	     * Any index other than 0 or 1 leaves both radio buttons as they are.
	     */
	    private void setBottomCheck(int index) {
	        switch (index) {
            case 0:
            	radioBtnDownloadRunning.setChecked(true);
                break;
            case 1:
            	radioBtnDownloadFinished.setChecked(true);
                break;
	        }
    }
	    
	    
	    
	    
	/**
	 * Does the same move as onCreate: each running entry in state 6 is appended to the end of the
	 * finished list, in running-list order. It does not notify either fragment, so the pages are
	 * not redrawn here.
	 */
	public  void updateList()
	{
	//Iterate through running Course Model Info List, and move the model to Finished Modelinfo list 
			      
	    Iterator<DownloadModelInfo> iter = downloadModelInfoList.iterator();
		
		while(iter.hasNext())
		{
			DownloadModelInfo d = iter.next();
			if(d.getDownloadState()==6)
			{
								iter.remove();
								downloadFinishedModelInfoList.add(d);
				}
		}


	}
	    
	
	
	/**
	 * Only logs; the shared lists and the static counters keep their contents after the activity
	 * is gone.
	 */
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		Log.v("etah_debug","DownloadManagerActivity Destroyed");
	}
	/**
	 * Declared as an inner, non-static class so handleMessage can call the enclosing activity's
	 * getApplicationContext. Messages with any what other than HANDLER_MESSAGE_DELETE_SUCCESS are
	 * ignored.
	 */
	public  class DownloadManagerHandler extends Handler
	{
			public static final int HANDLER_MESSAGE_DELETE_SUCCESS = 0;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==HANDLER_MESSAGE_DELETE_SUCCESS)
				{
					Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
				}
			}
	}
}
